// Stand-in for Compressor's 1.x API (Compressor.getDefault), which no registry serves; 2.x dropped it.
package id.zelory.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Compressor {
    private static final int MAX_SIDE = 816;
    private final File cacheDir;

    private Compressor(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
    }

    public static Compressor getDefault(Context context) {
        return new Compressor(context);
    }

    public Bitmap compressToBitmap(File imageFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getPath(), options);
        options.inSampleSize = 1;
        // Unlike Compressor 1.x, which scales to fit a fixed box, this only subsamples by powers
        // of two: a 4000-pixel side decodes at inSampleSize 4, as 1000 pixels.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imageFile.getPath(), options);
    }

    public File compressToFile(File imageFile) {
        cacheDir.mkdirs();
        File out = new File(cacheDir, imageFile.getName());
        try (FileOutputStream stream = new FileOutputStream(out)) {
            compressToBitmap(imageFile).compress(Bitmap.CompressFormat.JPEG, 80, stream);
        } catch (IOException e) {
            return imageFile;
        }
        return out;
    }
}
