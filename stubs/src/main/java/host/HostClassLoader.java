// Stand-in for Fabric Loader's Knot class loader: game classes are defined here from the
// class path bytes, passed through the Mixin transformer; all else comes from the parent.
package host;

import java.io.IOException;
import java.io.InputStream;

public final class HostClassLoader extends ClassLoader {
    static { registerAsParallelCapable(); }

    private static final String[] GAME = {"net.minecraft.", "com.mojang.blaze3d.", "com.mojang.math.",
        "net.fabricmc.", "com.terraformersmc.", "io.github.evmefen.", "host.game."};

    public HostClassLoader(ClassLoader parent) {
        super("game", parent);
    }

    public static boolean isGame(String name) {
        for (String p : GAME) if (name.startsWith(p)) return true;
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isGame(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] b;
                try {
                    b = bytes(name);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                if (b == null) throw new ClassNotFoundException(name);
                b = HostMixinService.transform(name, b);
                String pkg = name.substring(0, Math.max(0, name.lastIndexOf('.')));
                if (getDefinedPackage(pkg) == null) {
                    try {
                        definePackage(pkg, null, null, null, null, null, null, null);
                    } catch (IllegalArgumentException raced) {}
                }
                c = defineClass(name, b, 0, b.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    /** The untransformed bytes of a class (dotted name) on the class path, or null. */
    byte[] bytes(String name) throws IOException {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }
}
