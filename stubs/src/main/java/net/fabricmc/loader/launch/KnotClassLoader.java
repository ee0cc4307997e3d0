// Stand-in for Fabric Loader's class loader: defines each game and mod class itself, after passing its
// bytes through the transformer that Mixin offers to MixinService. Platform and library classes come
// from the parent.
package net.fabricmc.loader.launch;

import java.io.IOException;
import java.io.InputStream;

final class KnotClassLoader extends ClassLoader {
    static final KnotClassLoader INSTANCE = new KnotClassLoader();
    private static final String[] PLATFORM = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "com.google.",
            "org.spongepowered.", "org.objectweb.", "org.joml.", "net.fabricmc."};

    private KnotClassLoader() {
        super(Knot.class.getClassLoader());
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                byte[] bytes;
                try {
                    bytes = isPlatform(name) ? null : bytes(name);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                if (bytes == null) {
                    return super.loadClass(name, resolve);
                }
                bytes = MixinService.transformer.transformClassBytes(name, name, bytes);
                type = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(type);
            }
            return type;
        }
    }

    private static boolean isPlatform(String name) {
        for (String prefix : PLATFORM) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** The class file of a class named with dots or slashes, or null when the class path lacks it. */
    byte[] bytes(String name) throws IOException {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }
}
