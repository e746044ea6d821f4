/*
 * Turns a helper specification string into an IEntityHelper. Keywords map to DefaultHelper.
 * Otherwise the string names a jar and optionally a class, and a class loader is built over that
 * jar and every jar reachable through its manifest paths. The class is then loaded and
 * instantiated. Loaders are cached per jar through weak references, and any failure yields null
 * rather than an exception.
 */
package com.torrazo.etc.cusp.entity;

import com.torrazo.etc.cusp.common.CuspEnvironment;
import com.torrazo.etc.cusp.defaulthelper.DefaultHelper;
import com.torrazo.etc.cusp.helper.IEntityHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Creates an entity helper object from an entity description.
 *
 */

public class EntityHelperFactory
{

    /**
     * Keyed by the resolved jar file. Once nothing else holds a loader it can be collected, and
     * the next request for that jar builds a fresh one.
     */
    private static Map<File, WeakReference<ClassLoader>> helperLoaders =
        new HashMap<File, WeakReference<ClassLoader>>();
    
    /**
     * Collects jar URLs in discovery order, starting jar first. The set also stops the recursion
     * when jars list each other.
     */
    private static class URLFollower {
        
        private Set<URL> urls;
        private File quartusHome;
        
        private URLFollower() {
            urls = new LinkedHashSet<URL>();
            quartusHome = CuspEnvironment.getQuartusHome();
        }
        
        /**
         * Adds a file, and everything in its class path.
         */
        private void addJarUrls(File file) {
            // Missing files and directories are ignored. The canonical path makes one jar reached
            // through two relative paths count once.
            if (!file.exists() || !file.isFile()) return;
            URL url;
            try {
                file = file.getCanonicalFile();
                url = file.toURL();
                if (urls.contains(url)) return;
                urls.add(url);
            } catch (MalformedURLException e1) {
                return;
            } catch (IOException e) {
                return;
            }
            String jarClassPath = null;
            String quartusJarPath = null;
            try {
                JarFile jarFile;
                jarFile = new JarFile(file);
                Manifest mf = jarFile.getManifest();
                if (mf != null) {
                    Attributes attr = mf.getMainAttributes();
                    if (attr != null) {
                        jarClassPath = attr.getValue(Attributes.Name.CLASS_PATH);
                        quartusJarPath = attr.getValue(new Attributes.Name("Quartus-Class-Path"));
                    }
                }
                jarFile.close();
            } catch (IOException e) {
            }
            // Class-Path names resolve against the jar's own directory, while the second
            // attribute's names resolve against the home directory from CuspEnvironment.
            if (jarClassPath != null) {
                for (String cpName : jarClassPath.split(" ")) {
                    addJarUrls(new File(file.getParentFile(), cpName));   
                }
            }
            if (quartusJarPath != null) {
                for (String cpName : quartusJarPath.split(" ")) {
                    addJarUrls(new File(quartusHome, cpName));   
                }
            }
        }
        
        public URL [] getUrls () {
            return urls.toArray(new URL[urls.size()]);
        }
        
    }
    
    /**
     * An entity helper.  The string looks like this
     * filename?classname
     *   filename is the relative or absolute pathname of a .jar file
     *      relative names are resolved against sourceDir
     *   classname is the name of the helper class
     *      if missing, it is taken from the Helper-Class attribute of the jar's manifest
     * 
     * It can also be "none" (no helper), "default" or "defines" (the built-in helper).
     */
     
    public static IEntityHelper loadHelper (File sourceDir, String helperClassName)
    {
        if(helperClassName==null || helperClassName.equals("none")) {
            return null;
        }
        if (helperClassName.equals ("default")) {
            return new DefaultHelper(false);
        }
        if (helperClassName.equals ("defines")) {
            return new DefaultHelper(true);
        }
        // "lib/h.jar?com.x.Helper" gives jar and class. "lib/h.jar" or "lib/h.jar?" gives one
        // part, because trailing empty strings are dropped, so the class comes from the manifest.
        // "a?b?c" gives three parts and returns null.
        String [] args = helperClassName.split("\\?");
        if(args.length<1 || args.length >2)
            return null;
        
        final String className;
        File factoryFile;
        
        factoryFile = new File(args[0].trim());
        if (!factoryFile.isAbsolute())
            factoryFile = new File(sourceDir,  args[0].trim());

        if (args.length == 1) {
            className = getHelperName(factoryFile);   // gets Helper-Class attribute
        } else {
            className = args[1].trim();
        }

        if (className == null)
            return null;

        try
        {
            final ClassLoader loader;
            // obtain jar loader
            synchronized (EntityHelperFactory.class) {
                WeakReference<ClassLoader> loaderRef = helperLoaders.get(factoryFile);
                ClassLoader loader2 = loaderRef != null ? loaderRef.get() : null;
                if (loader2 == null) {
                    // create class loader for the helper's jar
                    URLFollower follower = new URLFollower();
                    follower.addJarUrls(factoryFile);
                    URL [] urls = follower.getUrls();
                    ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader ();
                    String leafName = factoryFile.getName();
                    // A marker resource named from the jar's leaf name, if the system class loader
                    // finds it, selects DebugHelperClassLoader instead of a URLClassLoader over
                    // the collected URLs.
                    boolean debugMode = systemClassLoader.getResource (leafName+".in-eclipse") != null;
                    ClassLoader parentClassLoader = EntityHelperFactory.class.getClassLoader();
                    if(!debugMode)
                        loader2  = new URLClassLoader (urls, parentClassLoader);
                    else
                        loader2  = new DebugHelperClassLoader (urls, systemClassLoader, parentClassLoader);
                    // put it into the cache
                    helperLoaders.put(factoryFile, new WeakReference<ClassLoader>(loader2));
                }
                // success
                loader = loader2;
            }
            // Passing true runs the class's static initialisers. A class that is not an
            // IEntityHelper gives null instead of a cast failure.
            Class<?> helperClass = Class.forName (className, true, loader);
    
            if(!IEntityHelper.class.isAssignableFrom(helperClass))
                return null;
            else {
                return (IEntityHelper) helperClass.newInstance();
            }
        }
        catch (Throwable ex)
        {
            // Catching Throwable turns any load, link or constructor failure into null.
            return null;    // class didn't load or load factory
        }
    }

    /**
     * Reads the Helper-Class attribute from the jar
     */
    
    private static String getHelperName (File file)
    {
        // Returns the Helper-Class main attribute, or null for a missing manifest or unreadable
        // jar. The finally block closes the jar on every path.
        try {
            JarFile jar = new JarFile (file);
            try {
                Manifest mf = jar.getManifest ();
                if (mf == null)
                    return null;        // no manifest
                Attributes attr = mf.getMainAttributes ();
                if (attr == null)
                    return null;
                return attr.getValue ("Helper-Class");
            } finally {
                try {
                    jar.close ();
                } catch (IOException e) {
                }
            }
        } catch (IOException e) {
            return null;
        }

    }
}
