/*
 * Answers DexFile.entries() from the class path. It asks the class loader for every location of
 * the ARouter routes folder, reads directory listings and jar entries, and keeps only the classes
 * directly in that package. It returns them as dotted class names in sorted order.
 */
package com.velrivex.youyu.testing;

import dalvik.system.DexFile;
import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDexFile;

/**
 * Robolectric has no dex files, so ARouter's ClassUtils.getFileNameByPackageName() (which opens
 * the APK with new DexFile(path).entries()) finds nothing. This shadow answers entries() with the
 * classes of package com.alibaba.android.arouter.routes found on the test classpath (the
 * arouter-compiler output / hand-written routes in target/classes, plus arouter-api's own).
 */
@Implements(DexFile.class)
public class ShadowRouteDexFile extends ShadowDexFile {
    private static final String ROUTES = "com/alibaba/android/arouter/routes";

    @Implementation
    protected Enumeration<String> entries() throws IOException {
        // The TreeSet drops a name found in two locations and keeps the order the same from run to
        // run.
        TreeSet<String> names = new TreeSet<>();
        Enumeration<URL> dirs = ShadowRouteDexFile.class.getClassLoader().getResources(ROUTES);
        while (dirs.hasMoreElements()) {
            URL url = dirs.nextElement();
            // A file URL is a classes directory. listFiles returns null when the path is not a
            // readable directory, and that location is then skipped.
            if ("file".equals(url.getProtocol())) {
                File[] files = new File(url.getPath()).listFiles();
                if (files == null) continue;
                for (File f : files) {
                    add(names, ROUTES + "/" + f.getName());
                }
            } else if ("jar".equals(url.getProtocol())) {
                // For a jar, every entry of the whole jar is read, and add() keeps only the routes
                // ones.
                JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                    add(names, e.nextElement().getName());
                }
            }
        }
        return Collections.enumeration(names);
    }

    private static void add(TreeSet<String> names, String path) {
        // Only a .class file directly inside the routes folder passes. For example,
        // .../routes/Foo.class becomes com.alibaba.android.arouter.routes.Foo, while
        // .../routes/sub/Bar.class is skipped because of its further slash.
        if (path.startsWith(ROUTES + "/") && path.endsWith(".class")
                && path.indexOf('/', ROUTES.length() + 1) < 0) {
            names.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
        }
    }
}
