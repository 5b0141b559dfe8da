/*
 * Collects each R.java constant as "type/name" to hex id, scans the res folders for the resources
 * they define and the ids their XML files create with @+id, then writes values/public.xml. It
 * emits an id item for each created id that R.java lists and a public line for each defined
 * resource that R.java numbers. Sorted sets keep the output order the same on every run.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.Stream;

/**
 * Build step: writes values/public.xml (and the id items it needs) so that aapt gives every resource
 * that res/ defines the id the committed R.java holds for it.
 * Args: R.java, output res folder, then every res folder that aapt reads.
 */
public class PublicXml {
    public static void main(String[] args) throws IOException {
        Map<String, String> ids = new LinkedHashMap<>(); // "type/name" -> 0x7f...
        String type = null;
        Pattern cls = Pattern.compile("public static final class (\\w+) \\{");
        Pattern field = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+);");
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            Matcher c = cls.matcher(line);
            if (c.find()) { type = c.group(1); continue; }
            Matcher f = field.matcher(line);
            // Fields seen before any class header have no type and are dropped, and styleable
            // constants are left out of the map.
            if (f.find() && type != null && !type.equals("styleable")) ids.put(type + "/" + f.group(1), f.group(2));
        }
        Set<String> defined = new TreeSet<>();
        Set<String> madeIds = new TreeSet<>();
        Pattern valueEntry = Pattern.compile("<(string|color|dimen|style|integer|bool|array|string-array|integer-array|attr|item)\\s+(?:type=\"(\\w+)\"\\s+)?name=\"([^\"]+)\"(?:\\s+type=\"(\\w+)\")?");
        Pattern plusId = Pattern.compile("@\\+id/(\\w+)");
        for (int i = 2; i < args.length; i++) try (Stream<Path> files = Files.walk(Paths.get(args[i]))) {
            // Iterating the stream through an Iterable lets Files.readString throw IOException out
            // of main, which a forEach lambda could not do.
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Qualifiers after the first dash are cut, so drawable-hdpi/icon.png and
                // drawable/icon.png both count as drawable/icon.
                String dir = p.getParent().getFileName().toString().split("-")[0];
                String name = p.getFileName().toString();
                if (dir.equals("values")) {
                    Matcher m = valueEntry.matcher(Files.readString(p, StandardCharsets.UTF_8));
                    while (m.find()) {
                        // A type attribute before or after name wins over the tag: <item type="id"
                        // name="x"> counts as id/x, and <string name="s"> counts as string/s.
                        String t = m.group(2) != null ? m.group(2) : m.group(4) != null ? m.group(4) : m.group(1);
                        if (t.endsWith("array")) t = "array";
                        defined.add(t + "/" + m.group(3));
                    }
                } else {
                    // The name ends at the first dot, so a nine-patch "bg.9.png" gives
                    // drawable/bg.
                    defined.add(dir + "/" + name.substring(0, name.indexOf('.')));
                    if (name.endsWith(".xml")) {
                        Matcher m = plusId.matcher(Files.readString(p, StandardCharsets.UTF_8));
                        while (m.find()) madeIds.add(m.group(1));
                    }
                }
            }
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : madeIds) {
            if (ids.containsKey("id/" + id)) {
                out.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
                defined.add("id/" + id);
            }
        }
        for (String key : defined) {
            // R.java turns dots into underscores, so style/Theme.Main is looked up as
            // style/Theme_Main, while the public line keeps the dotted name.
            String value = ids.get(key.replace('.', '_'));
            // Resources that R.java does not list get no public line, and aapt numbers them
            // freely.
            if (value == null) continue;
            String[] tn = key.split("/");
            out.append("    <public type=\"").append(tn[0]).append("\" name=\"").append(tn[1]).append("\" id=\"").append(value).append("\"/>\n");
        }
        out.append("</resources>\n");
        Path values = Paths.get(args[1], "values");
        Files.createDirectories(values);
        Files.writeString(values.resolve("public.xml"), out.toString(), StandardCharsets.UTF_8);
    }
}
