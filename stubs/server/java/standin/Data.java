package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The stand-in server's data: every {@code *.json} of the seed folder (system property {@code standin.seed},
 * default {@code stubs/server/seed}) merged into one object: start.json first, then the others by name;
 * arrays under the same top-level key are concatenated, objects merged (a later file wins per key).
 * In the seed text {@code {today}}, {@code {today-N}} and {@code {today+N}} stand for a date (yyyy-MM-dd)
 * relative to the day the server loads it. Changes live in memory; the server holds this object's lock
 * while a handler runs, and tests that change data at run time can do so inside {@code synchronized (data)}.
 */
public class Data {
    private static final Pattern TODAY = Pattern.compile("\\{today([+-]\\d+)?\\}");
    /** The app's date format. */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final JsonObject root = new JsonObject();

    public static Data load() {
        return new Data(Paths.get(System.getProperty("standin.seed", "stubs/server/seed")));
    }

    public Data(Path seedDir) {
        List<Path> files;
        try (Stream<Path> s = Files.list(seedDir)) {
            files = s.filter(f -> f.toString().endsWith(".json")).sorted((a, b) -> {
                boolean sa = a.getFileName().toString().equals("start.json");
                boolean sb = b.getFileName().toString().equals("start.json");
                return sa != sb ? (sa ? -1 : 1) : a.compareTo(b);
            }).collect(Collectors.toList());
            for (Path f : files) merge(new JsonParser().parse(dates(Files.readString(f, StandardCharsets.UTF_8))).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException("seed folder " + seedDir.toAbsolutePath(), e);
        }
    }

    private static String dates(String text) {
        Matcher m = TODAY.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int days = m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", ""));
            m.appendReplacement(sb, LocalDate.now().plusDays(days).toString());
        }
        return m.appendTail(sb).toString();
    }

    private void merge(JsonObject o) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement old = root.get(e.getKey());
            if (old != null && old.isJsonArray() && e.getValue().isJsonArray()) {
                old.getAsJsonArray().addAll(e.getValue().getAsJsonArray());
            } else if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) {
                for (Map.Entry<String, JsonElement> f : e.getValue().getAsJsonObject().entrySet())
                    old.getAsJsonObject().add(f.getKey(), f.getValue());
            } else {
                root.add(e.getKey(), e.getValue());
            }
        }
    }

    /** The live array under a top-level key (created empty when absent). */
    public synchronized JsonArray list(String key) {
        if (!root.has(key)) root.add(key, new JsonArray());
        return root.getAsJsonArray(key);
    }

    /** The live object under a top-level key (created empty when absent). */
    public synchronized JsonObject obj(String key) {
        if (!root.has(key)) root.add(key, new JsonObject());
        return root.getAsJsonObject(key);
    }

    /** The live objects of list(key) whose field equals value (all of them when field is null). */
    public synchronized List<JsonObject> all(String key, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : list(key)) {
            JsonObject o = e.getAsJsonObject();
            if (field == null || (value != null && value.equals(s(o, field)))) found.add(o);
        }
        return found;
    }

    /** The first live object of list(key) whose field equals value, or null. */
    public synchronized JsonObject find(String key, String field, String value) {
        List<JsonObject> found = all(key, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** A field as text (numbers too), or null when absent or JSON null. */
    public static String s(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Now as "yyyy-MM-dd HH:mm:ss", the date format of the app's data. */
    public static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** Now, or a second past the newest modifyDate in list(key) when that is later (the app syncs from the newest change). */
    public synchronized String changeDate(String key) {
        String now = now();
        for (JsonObject x : all(key, null, null)) {
            String m = s(x, "modifyDate");
            if (m != null && m.compareTo(now) >= 0) now = LocalDateTime.parse(m, TIME).plusSeconds(1).format(TIME);
        }
        return now;
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    static boolean empty(String t) {
        return t == null || t.isEmpty();
    }

    /** Text for an HTML page. */
    static String esc(String t) {
        return String.valueOf(t).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** A new login token for the user, remembered in the object "tokens" (token -> username). */
    public synchronized String newToken(String username) {
        String token = UUID.randomUUID().toString().replace("-", "");
        obj("tokens").addProperty(token, username);
        return token;
    }

    /** The user of a request that carries username and a token issued to that user by userLogin;
     *  otherwise the request fails with code "-3" (the code the app's screens take as "logged in elsewhere"). */
    public synchronized JsonObject user(Request r) {
        String u = r.p("username"), t = r.p("token");
        JsonObject user = find("users", "username", u);
        if (user == null || t == null || !u.equals(s(obj("tokens"), t)))
            throw new BackendServer.Fail("-3", "账号已在别的地方登录，请重新登录");
        return user;
    }
}
