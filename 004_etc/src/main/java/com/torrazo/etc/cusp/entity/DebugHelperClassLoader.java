/*
 * Serves only names found in a given set of jar files, while reading the class bytes and resources
 * through a separate system class loader. The constructor indexes every entry of each jar, and
 * recursively of the jars named in their manifest Class-Path. findClass and findResource then
 * consult that index. Standard ClassLoader delegation still asks the parent first, so these
 * lookups apply only to names the parent cannot supply.
 */
package com.torrazo.etc.cusp.entity;

import com.torrazo.etc.cusp.common.CuspEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

/**
 * Class loader that only serves the classes and resources listed in the given jar files
 * (and the jars on their class paths), taking their contents from the system class loader.
 */
public class DebugHelperClassLoader extends ClassLoader {

    private ClassLoader systemClassLoader;
    private Set<String> jarNames = new HashSet<String>();
    
    public DebugHelperClassLoader(URL urls[], ClassLoader systemClassLoader, ClassLoader parent) {
        super(parent);
        this.systemClassLoader = systemClassLoader;
        boolean win32 = CuspEnvironment.isWin32();
        for (URL url : urls) {
            String fileName;
            fileName = url.getFile();
            // On Windows, file URLs give paths like "/C:/lib/a.jar", so the leading slash is
            // removed to get a usable file name.
            if (win32) {
                // chop initial "/" on win32
                fileName = fileName.substring(1);
            }
            addNamesFromJar(new File(fileName));
        }
    }

    /**
     * An unreadable jar or manifest is skipped silently, which leaves its names out of the index.
     * Class-Path entries are space-separated and resolved against the directory of the jar that
     * lists them.
     */
    private void addNamesFromJar(File file) {
        try {
            JarFile jarFile = new JarFile(file);
            Enumeration<? extends ZipEntry> i = jarFile.entries();
            while (i.hasMoreElements()) {
                ZipEntry entry = i.nextElement();
                String binaryName = entry.getName();
                jarNames.add(binaryName);
            }
            try {
                Manifest mf = jarFile.getManifest();
                String jarClassPath = null;
                if (mf != null) {
                    Attributes attr = mf.getMainAttributes();
                    if (attr != null) {
                        jarClassPath = attr.getValue(Attributes.Name.CLASS_PATH);
                    }
                }
                if (jarClassPath != null) {
                    for (String cpName : jarClassPath.split(" ")) {
                        addNamesFromJar(new File(file.getParentFile(), cpName));   
                    }
                }
            } catch (IOException e) {
            }
            jarFile.close();
        } catch (IOException e) {
        }   
    }
    
    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        // For example, "com.x.Helper" becomes "com/x/Helper.class", the form in which jar entry
        // names were recorded.
        String urlName = name.replace('.', '/').concat(".class");
        if (jarNames.contains(urlName)) {
            return copyClassFromParent(name, urlName);
        }
        throw new ClassNotFoundException(name);
    }
    
    /**
     * The bytes are read from the system class loader but defined here, so the resulting class
     * belongs to this loader. The buffer grows whenever available() reports more bytes than fit.
     */
    private Class<?> copyClassFromParent(String name, String urlName) throws ClassNotFoundException  {
        InputStream in = systemClassLoader.getResourceAsStream(urlName);
        try {
            byte[] classData = new byte[in.available()];
            int avail;
            int count = 0;
            while ((avail = in.available()) > 0) {
                if (count + avail > classData.length) {
                    byte[] newClassData = new byte[count + avail];
                    System.arraycopy(classData, 0, newClassData, 0, count);
                    classData = newClassData;
                }
                count += in.read(classData, count, avail);
            }
            return defineClass(name, classData, 0, count);
        } catch (IOException e) {
            throw new ClassNotFoundException("Error copying " + name);
        }
        
    }
    
    @Override
    protected URL findResource(String urlName) {
        if (jarNames.contains(urlName)) {
            return systemClassLoader.getResource(urlName);
        } else {
            return null;
        }
    }
      
}
