package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request to the stand-in backend: method, path, the Host it was sent to, and the parameters of
 * the query string and of an x-www-form-urlencoded (UTF-8) body, GET and POST alike.
 */
public class Request {
    public final String method;
    public final String path;
    public final String host;
    public final Map<String, List<String>> params = new LinkedHashMap<>();

    Request(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath();
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort();
        parse(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) parse(body);
        }
    }

    private void parse(String text) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    /** The first value of a parameter, or null when it was not sent. */
    public String p(String name) {
        List<String> v = params.get(name);
        return v == null ? null : v.get(0);
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    /** An integer parameter; def when it is absent, empty or not a number. */
    public int i(String name, int def) {
        try {
            return Integer.parseInt(p(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** "http://host:port" as the client addressed this server (for absolute URLs in replies). */
    public String base() {
        return "http://" + host;
    }

    @Override
    public String toString() {
        return method + " " + path + " " + params;
    }
}
