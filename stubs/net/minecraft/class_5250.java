// Stand-in for Minecraft's MutableText / MutableComponent (intermediary class_5250).
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class class_5250 implements class_2561 {
    // Either a literal (key == null) or a translation key with its arguments.
    public String literal;
    public String key;
    public Object[] args;
    public final List<class_2561> siblings = new ArrayList<>();

    public class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args == null ? new Object[0] : args;
    }

    public static class_5250 literal(String text) {
        return new class_5250(text == null ? "" : text, null, null);
    }

    public static class_5250 translatable(String key, Object[] args) {
        return new class_5250(null, key, args);
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder();
        if (key == null) {
            sb.append(literal);
        } else {
            sb.append(format(Language.get(key), args));
        }
        for (class_2561 sibling : siblings) {
            sb.append(sibling == null ? "null" : sibling.getString());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getString();
    }

    // Substitutes %s, %d and %N$s placeholders; %% is a literal percent sign.
    static String format(String pattern, Object[] args) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                i++;
                continue;
            }
            char n = pattern.charAt(i + 1);
            if (n == '%') {
                out.append('%');
                i += 2;
            } else if (n == 's' || n == 'd') {
                out.append(argString(args, next++));
                i += 2;
            } else {
                int j = i + 1;
                while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
                if (j > i + 1 && j + 1 < pattern.length() && pattern.charAt(j) == '$'
                        && (pattern.charAt(j + 1) == 's' || pattern.charAt(j + 1) == 'd')) {
                    int index = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                    out.append(argString(args, index));
                    i = j + 2;
                } else {
                    out.append(c);
                    i++;
                }
            }
        }
        return out.toString();
    }

    private static String argString(Object[] args, int index) {
        // An index past the last argument gives an empty string in this stub. Minecraft treats it
        // as a formatting error and shows the translated pattern without substituting anything.
        if (index < 0 || index >= args.length) return "";
        Object arg = args[index];
        if (arg instanceof class_2561 text) return text.getString();
        return String.valueOf(arg);
    }

    // en_us translations: every assets/<ns>/lang/en_us.json on the classpath, read once, plus the few
    // vanilla keys the GUI stand-ins show (vanilla's own language file is not available here).
    public static final class Language {
        private static volatile Map<String, String> table;

        private Language() {
        }

        public static String get(String key) {
            String value = table().get(key);
            return value != null ? value : key;
        }

        private static Map<String, String> table() {
            Map<String, String> t = table;
            if (t == null) {
                synchronized (Language.class) {
                    if (table == null) table = load();
                    t = table;
                }
            }
            return t;
        }

        private static Map<String, String> load() {
            Map<String, String> map = new HashMap<>();
            map.put("gui.done", "Done");
            map.put("gui.yes", "Yes");
            map.put("gui.no", "No");
            map.put("gui.cancel", "Cancel");
            map.put("options.on", "ON");
            map.put("options.off", "OFF");
            map.put("options.generic_value", "%s: %s");
            map.put("chat.link.confirm", "Are you sure you want to open the following website?");
            map.put("chat.link.confirmTrusted", "Do you want to open this link or copy it to your clipboard?");
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = class_5250.class.getClassLoader();
            try {
                Enumeration<URL> roots = loader.getResources("assets");
                Set<String> namespaces = new LinkedHashSet<>();
                while (roots.hasMoreElements()) {
                    namespaces.addAll(listNamespaces(roots.nextElement()));
                }
                for (String ns : namespaces) {
                    for (URL url : Collections.list(loader.getResources("assets/" + ns + "/lang/en_us.json"))) {
                        readInto(url, map);
                    }
                }
            } catch (Exception ignored) {
                // A missing or unreadable language file leaves keys untranslated.
            }
            return map;
        }

        private static List<String> listNamespaces(URL assets) {
            List<String> out = new ArrayList<>();
            try {
                if ("file".equals(assets.getProtocol())) {
                    File[] dirs = new File(assets.toURI()).listFiles(File::isDirectory);
                    if (dirs != null) {
                        for (File d : dirs) out.add(d.getName());
                    }
                } else {
                    URLConnection conn = assets.openConnection();
                    if (conn instanceof JarURLConnection jar) {
                        JarFile file = jar.getJarFile();
                        for (JarEntry e : Collections.list(file.entries())) {
                            String name = e.getName();
                            if (name.startsWith("assets/") && name.endsWith("/lang/en_us.json")) {
                                String rest = name.substring("assets/".length());
                                String ns = rest.substring(0, rest.indexOf('/'));
                                if (!out.contains(ns)) out.add(ns);
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
                // Skip roots that cannot be listed.
            }
            return out;
        }

        private static void readInto(URL url, Map<String, String> map) {
            try (InputStream in = url.openStream()) {
                JsonElement root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                if (!root.isJsonObject()) return;
                JsonObject obj = root.getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) map.put(e.getKey(), e.getValue().getAsString());
                }
            } catch (Exception ignored) {
                // An unreadable file adds no keys.
            }
        }
    }
}
