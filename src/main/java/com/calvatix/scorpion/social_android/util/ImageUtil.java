/*
 * Saves a bitmap either to the system image store or as a JPEG in the app cache directory.
 */
package com.calvatix.scorpion.social_android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        // insertImage yields null when the insert fails, which gives false.
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null) != null;
    }

    public static File saveBitmapToFile(Context context, Bitmap bitmap, String name) {
        // A cached file of the same name is overwritten. Quality 100 keeps the most detail.
        File file = new File(context.getCacheDir(), name + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The file is returned even after an IOException, so it may be missing or partial.
        return file;
    }
}
