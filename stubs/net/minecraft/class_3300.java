// Stand-in for Minecraft's ResourceManager (intermediary class_3300).
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * Resources come only from the classpath's assets folders, not from the stack of resource packs
 * that the game's manager reads.
 */
public interface class_3300 extends class_5912 {
    // findResources(startingPath, pathFilter): every assets/<ns>/<startingPath>/... file whose id passes the filter;
    // ids carry the full path below the namespace.
    Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate);

    // Client resources read from the classpath (assets/<namespace>/<path>) through a class loader; the context
    // class loader of the calling thread when none is given.
    class Classpath implements class_3300 {
        public final ClassLoader loader;

        public Classpath(ClassLoader loader) {
            this.loader = loader;
        }

        public Classpath() {
            this(null);
        }

        private ClassLoader loader() {
            if (loader != null) return loader;
            ClassLoader context = Thread.currentThread().getContextClassLoader();
            return context != null ? context : class_3300.class.getClassLoader();
        }

        private static String location(class_2960 id) {
            return "assets/" + id.method_12836() + "/" + id.method_12832();
        }

        @Override
        public Optional<class_3298> method_14486(class_2960 id) {
            ClassLoader cl = loader();
            String path = location(id);
            if (cl.getResource(path) == null) return Optional.empty();
            return Optional.of(new class_3298(() -> {
                InputStream in = cl.getResourceAsStream(path);
                if (in == null) throw new IOException("Resource vanished: " + path);
                return in;
            }));
        }

        @Override
        public Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate) {
            Map<class_2960, class_3298> found = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
            String prefix = startingPath.endsWith("/") ? startingPath : startingPath + "/";
            try {
                Enumeration<URL> roots = loader().getResources("assets/");
                while (roots.hasMoreElements()) {
                    URL root = roots.nextElement();
                    if ("file".equals(root.getProtocol())) {
                        scanDirectory(new File(URLDecoder.decode(root.getPath(), StandardCharsets.UTF_8)).toPath(), prefix, allowedPathPredicate, found);
                    } else if ("jar".equals(root.getProtocol())) {
                        URLConnection connection = root.openConnection();
                        if (connection instanceof JarURLConnection jarConnection) {
                            scanJar(jarConnection.getJarFile(), prefix, allowedPathPredicate, found);
                        }
                    }
                }
            } catch (IOException ignored) {
                // An unreadable classpath entry contributes nothing.
            }
            return found;
        }

        private void add(String relative, String prefix, Predicate<class_2960> filter, Map<class_2960, class_3298> found) {
            int slash = relative.indexOf('/');
            if (slash <= 0) return;
            String namespace = relative.substring(0, slash);
            String path = relative.substring(slash + 1);
            if (!path.startsWith(prefix)) return;
            class_2960 id = class_2960.method_60655(namespace, path);
            // On a duplicate id the first classpath root scanned wins; in the game a
            // higher-priority pack's file replaces a lower one's.
            if (found.containsKey(id) || !filter.test(id)) return;
            method_14486(id).ifPresent(resource -> found.put(id, resource));
        }

        private void scanDirectory(Path assets, String prefix, Predicate<class_2960> filter, Map<class_2960, class_3298> found) throws IOException {
            if (!Files.isDirectory(assets)) return;
            try (Stream<Path> files = Files.walk(assets)) {
                files.filter(Files::isRegularFile).forEach(file ->
                        add(assets.relativize(file).toString().replace(File.separatorChar, '/'), prefix, filter, found));
            }
        }

        private void scanJar(JarFile jar, String prefix, Predicate<class_2960> filter, Map<class_2960, class_3298> found) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                if (!entry.isDirectory() && name.startsWith("assets/")) {
                    add(name.substring("assets/".length()), prefix, filter, found);
                }
            }
        }
    }
}
