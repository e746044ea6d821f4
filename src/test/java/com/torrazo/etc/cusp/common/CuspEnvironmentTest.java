/*
 * Checks that CuspEnvironment.getCuspHome finds the installation folder when its path contains a
 * space. The test lays out an installation under a temporary folder: include/alt_cusp.h and
 * bin/cusp.jar, with the compiled CuspEnvironment class copied into the jar. A class loader takes
 * that class, and the lookup of its own class file, from the jar instead of from the parent. The
 * method is then called reflectively on the class loaded this way.
 */
package com.torrazo.etc.cusp.common;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The CusP home of an installation: the folder two levels above the jar that holds CuspEnvironment.
 */
public class CuspEnvironmentTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void homeIsFoundInAFolderWithASpace() throws Exception
    {
        // "my quartus" puts a space in the path, which the jar's URL carries as %20.
        File home = new File(folder.getRoot(), "my quartus/cusp");
        new File(home, "include").mkdirs();
        new File(home, "include/alt_cusp.h").createNewFile();
        new File(home, "bin").mkdirs();
        File jar = new File(home, "bin/cusp.jar");
        final String cname = CuspEnvironment.class.getName().replace('.', '/') + ".class";
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry(cname));
            URL classFile = CuspEnvironment.class.getResource("CuspEnvironment.class");
            Files.copy(new File(classFile.toURI()).toPath(), out);
        }
        // CuspEnvironment, and the URL it asks for itself, come from the installed jar.
        URL[] urls = {jar.toURI().toURL()};
        ClassLoader loader = new URLClassLoader(urls, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
            {
                // Only CuspEnvironment is loaded child-first; every other class is delegated, so
                // the test and the loaded class share the parent's types.
                if (!name.equals(CuspEnvironment.class.getName()))
                    return super.loadClass(name, resolve);
                Class<?> c = findLoadedClass(name);
                return c != null ? c : findClass(name);
            }

            @Override
            public URL getResource(String name)
            {
                // Asking for its own class file must resolve into the jar, so getCuspHome sees the
                // installed jar's location.
                return name.equals(cname) ? findResource(name) : super.getResource(name);
            }
        };
        Class<?> installed = loader.loadClass(CuspEnvironment.class.getName());
        Object cuspHome = installed.getMethod("getCuspHome").invoke(null);
        // Both sides are made canonical, so differently spelled paths to the same folder compare
        // equal.
        assertEquals(home.getCanonicalFile(), ((File) cuspHome).getCanonicalFile());
    }
}
