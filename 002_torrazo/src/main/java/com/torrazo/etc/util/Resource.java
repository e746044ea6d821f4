package com.torrazo.etc.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.w3c.dom.Element;

/**
 * A file named by a <code>&lt;resource name="..." [package="..."]/&gt;</code> element of an XML
 * entity description. With a package the file is the class path resource "package/name";
 * otherwise the name is resolved against the URL of the XML document (or, without one, tried on
 * the class path and then as a file).
 */
public class Resource {

    private final String name;
    private final String packagePath;
    private final URL base;

    public Resource(Element resourceElement, URL xmlpath) {
        this.name = resourceElement.getAttribute("name");
        // DOM getAttribute returns "" for a missing attribute, so packagePath is never null, and
        // an empty one means no package.
        this.packagePath = resourceElement.getAttribute("package");
        this.base = xmlpath;
    }

    /**
     * The file name without any directory part, e.g. "alt_cusp_package.vhd".
     */
    public String getLeafName() {
        // Backslashes count as separators too: "dir\x.vhd" gives "x.vhd". A name without a
        // separator comes back whole.
        String n = name.replace('\\', '/');
        return n.substring(n.lastIndexOf('/') + 1);
    }

    /**
     * Opens the resource for reading.
     *
     * @throws IOException when the resource cannot be found or opened
     */
    public InputStream openStream() throws IOException {
        ClassLoader loader = Resource.class.getClassLoader();
        if (packagePath.length() > 0) {
            // The package "a.b" with the name "x.vhd" gives "a/b/x.vhd". ClassLoader paths take no
            // leading slash.
            String path = packagePath.replace('.', '/') + "/" + name;
            InputStream in = loader.getResourceAsStream(path);
            if (in == null) {
                throw new IOException("Resource " + path + " not found");
            }
            return in;
        }
        if (base != null) {
            // A relative name resolves against the directory of the XML document, and an absolute
            // URL replaces it.
            return new URL(base, name).openStream();
        }
        InputStream in = loader.getResourceAsStream(name);
        // A missing file throws FileNotFoundException, an IOException. The name is relative to the
        // working directory.
        return in != null ? in : new FileInputStream(name);
    }

    @Override
    public String toString() {
        return packagePath.length() > 0 ? packagePath + "/" + name : name;
    }
}
