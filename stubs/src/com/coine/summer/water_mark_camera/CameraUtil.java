// Stand-in for the water_mark_camera library (com.coine.summer), which no registry serves.
package com.coine.summer.water_mark_camera;

import android.app.Activity;
import android.content.Intent;

public class CameraUtil {
    private static final CameraUtil instance = new CameraUtil();

    public static CameraUtil getInstance() {
        return instance;
    }

    // The result comes back to activity.onActivityResult with request code 0.
    public void camera(Activity activity, Object options, String waterMark, boolean frontCamera) {
        activity.startActivityForResult(new Intent(activity, CameraActivity.class).putExtra("waterMark", waterMark), 0);
    }
}
