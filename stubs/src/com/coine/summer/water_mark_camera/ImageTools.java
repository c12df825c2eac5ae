// Stand-in for the water_mark_camera library (com.coine.summer), which no registry serves.
package com.coine.summer.water_mark_camera;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTools {
    // Writes the bitmap as a JPEG at path; returns the path, or null when it can't be written.
    public static String saveBitmap(String path, Object options, Bitmap bitmap) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return path;
        } catch (IOException e) {
            return null;
        }
    }
}
