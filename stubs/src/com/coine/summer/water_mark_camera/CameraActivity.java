// Stand-in for the water_mark_camera library (com.coine.summer), which no registry serves; with no camera, the photo is a plain picture stamped with the time and the water-mark text.
package com.coine.summer.water_mark_camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraActivity extends Activity {
    private static final int WIDTH = 480;
    private static final int HEIGHT = 640;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.LTGRAY);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setTextSize(28);
        canvas.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), 20, HEIGHT - 20, paint);
        String waterMark = getIntent().getStringExtra("waterMark");
        if (waterMark != null) {
            canvas.drawText(waterMark, 20, HEIGHT - 60, paint);
        }
        String path = ImageTools.saveBitmap(new File(getCacheDir(), "camera.jpg").getPath(), null, bitmap);
        if (path == null) {
            setResult(1);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("IMG_PATH", path).putExtra("PIC_WIDTH", WIDTH)
                    .putExtra("PIC_HEIGHT", HEIGHT));
        }
        finish();
    }
}
