/*
 * Loads an image from a resource located by ResourceLoader. It returns null when the resource is
 * missing or cannot be read as an image.
 */
package com.torrazo.dspbuilder.util;

import com.torrazo.etc.util.ResourceLoader;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class IconLoader {

    private IconLoader() {
    }

    public static Image getImageFromResource(String resource, String suffix) {
        Image image = null;
        InputStream imageIn = ResourceLoader.resourceStream(resource, suffix);
        if (imageIn != null) {
            try {
                // ImageIO.read also returns null when no registered reader recognizes the format,
                // so null covers that case as well.
                image = ImageIO.read(imageIn);
            } catch (IOException e) {
                image = null;
            }
        }
        return image;
    }
}
