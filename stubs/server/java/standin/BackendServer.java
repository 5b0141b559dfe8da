package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend server, which can't be had here: a small HTTP server on 127.0.0.1
 * that answers the actions the app calls ({@code /app/app!<action>.action}, {@code /app/salesman_app!...},
 * {@code /master/branch_payapp_master!...}: any {@code /<x>!<action>.action}) from the data in {@link Data},
 * plus a few plain pages and files.
 *
 * Areas plug in through a class {@code standin.<Area>Actions} with {@code static void register(BackendServer, Data)}
 * ({@link #standard()} registers each). {@link #on} adds a handler for an action; the handler added last is
 * asked first, and one that returns null leaves the request to the handlers added before it (so an area can take
 * over one variant of a shared action). Handlers run one at a time, holding the Data lock.
 */
public class BackendServer {

    public interface Handler {
        /** The reply body, or null when this handler does not answer this request. */
        String handle(Request r) throws Exception;
    }

    /** Thrown by a handler: the reply becomes {"code":code,"message":message}. */
    public static class Fail extends RuntimeException {
        public final String code;

        public Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Compact JSON, nulls kept ("data":null is tested by some screens), no HTML escaping. */
    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static final Pattern ACTION = Pattern.compile("/[^!]*!(\\w+)\\.action");

    private static class Page {
        final String type;
        final Function<Request, byte[]> body;

        Page(String type, Function<Request, byte[]> body) {
            this.type = type;
            this.body = body;
        }
    }

    private final Data data;
    private final Map<String, Deque<Handler>> actions = new HashMap<>();
    private final Map<String, Page> pages = new LinkedHashMap<>();
    private HttpServer http;
    private ExecutorService pool;
    /** Print one line per request (the command-line server does). */
    public boolean log;

    public BackendServer(Data data) {
        this.data = data;
    }

    /** A server over the seed data with every area registered. */
    public static BackendServer standard() {
        Data d = Data.load();
        BackendServer s = new BackendServer(d);
        StartActions.register(s, d);
        ShopActions.register(s, d);
        PayActions.register(s, d);
        OrderActions.register(s, d);
        MiscActions.register(s, d);
        CouponActions.register(s, d);
        return s;
    }

    public Data data() {
        return data;
    }

    public synchronized void on(String action, Handler h) {
        actions.computeIfAbsent(action, a -> new ArrayDeque<>()).addFirst(h);
    }

    /** A page or file at a path; the function returns null for "not found". */
    public synchronized void page(String path, String contentType, Function<Request, byte[]> body) {
        pages.put(path, new Page(contentType, body));
    }

    public synchronized BackendServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        pool.shutdownNow();
        http = null;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "127.0.0.1:port": what the app's server-address setting (prefs "user", key "url") takes. */
    public String address() {
        return "127.0.0.1:" + port();
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] out;
        try {
            Request r = new Request(ex);
            if (log) System.out.println(r);
            Matcher m = ACTION.matcher(r.path);
            synchronized (data) {
                if (m.matches()) {
                    String reply = answer(m.group(1), r);
                    out = reply == null ? null : reply.getBytes(StandardCharsets.UTF_8);
                } else {
                    Page p = findPage(r.path);
                    out = p == null ? null : p.body.apply(r);
                    if (p != null) type = p.type;
                }
            }
            if (out == null) {
                status = 404;
                type = "text/plain;charset=UTF-8";
                out = ("not found: " + r.path).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            type = "text/plain;charset=UTF-8";
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    private synchronized String answer(String action, Request r) throws Exception {
        Deque<Handler> hs = actions.get(action);
        if (hs == null) return null;
        for (Handler h : hs) {
            String reply;
            try {
                reply = h.handle(r);
            } catch (Fail f) {
                reply = reply(f.code, f.getMessage(), null);
            }
            if (reply != null) return reply;
        }
        return null;
    }

    private synchronized Page findPage(String path) {
        return pages.get(path);
    }

    /** {"code":code,"message":message,"data":data}; data left out when null. */
    public static String reply(String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return GSON.toJson(o);
    }

    /** Success: {"code":"0","message":"成功","data":data} (data null is written as "data":null). */
    public static String ok(JsonElement data) {
        return reply("0", "成功", data == null ? JsonNull.INSTANCE : data);
    }

    public static String fail(String code, String message) {
        return reply(code, message, null);
    }

    /** Starts the server on the port given (default 8086) until the process is ended. */
    public static void main(String[] args) throws IOException {
        BackendServer s = standard();
        s.log = true;
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        System.out.println("Stand-in backend listening on http://" + s.address()
                + "  (enter " + s.address() + " as the app's server address)");
    }
}
