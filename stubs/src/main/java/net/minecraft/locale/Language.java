// Stand-in for Minecraft's Language: en_us only, read from every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public abstract class Language {
    private static volatile Language instance;

    public abstract String getOrDefault(String key, String fallback);

    public abstract boolean has(String key);

    public String getOrDefault(String key) { return getOrDefault(key, key); }

    public static Language getInstance() {
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) {
                // Built once from every namespace on the class path; Minecraft's default language
                // reads only its own en_us file.
                if (instance == null) instance = fromClassPath(Language.class.getClassLoader());
                l = instance;
            }
        }
        return l;
    }

    /** Every assets/&lt;ns&gt;/lang/en_us.json the loader can see, merged; later files win on clashes. */
    public static Language fromClassPath(ClassLoader loader) {
        Map<String, String> table = new HashMap<>();
        for (String ns : namespaces(loader)) {
            try {
                Enumeration<URL> files = loader.getResources("assets/" + ns + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (InputStream in = files.nextElement().openStream()) {
                        JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        // Values are stored exactly as written; Minecraft's loader rewrites %d and
                        // %f style placeholders to %s.
                        o.entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new Language() {
            public String getOrDefault(String key, String fallback) { return table.getOrDefault(key, fallback); }
            public boolean has(String key) { return table.containsKey(key); }
        };
    }

    /** The folder names under assets/ in every class path root (directories and jars). */
    public static List<String> namespaces(ClassLoader loader) {
        java.util.Set<String> out = new java.util.TreeSet<>();
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL u = roots.nextElement();
                if (u.getProtocol().equals("file")) {
                    try (Stream<Path> s = Files.list(Path.of(u.toURI()))) {
                        s.filter(Files::isDirectory).forEach(p -> out.add(p.getFileName().toString()));
                    }
                } else if (u.getProtocol().equals("jar")) {
                    JarURLConnection c = (JarURLConnection) u.openConnection();
                    c.setUseCaches(false);
                    try (JarFile jar = c.getJarFile()) {
                        jar.stream().map(e -> e.getName()).filter(n -> n.startsWith("assets/"))
                           .map(n -> n.substring(7)).filter(n -> n.indexOf('/') > 0)
                           .forEach(n -> out.add(n.substring(0, n.indexOf('/'))));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not list assets on the class path", e);
        }
        return List.copyOf(out);
    }
}
