/*
 * Reports whether the default camera can be opened by actually opening it: an exception or a null
 * result means unavailable, and an opened camera is released before returning.
 */
package com.calvatix.scorpion.social_android.util;

import android.hardware.Camera;

public class Utils {
    public static boolean isCameraAvailable() {
        Camera mCamera = null;
        boolean isCameraAvailable = true;
        try {
            mCamera = Camera.open();
        } catch (Exception e) {
            isCameraAvailable = false;
        }
        // Camera.open() returns null when there is no back-facing camera
        if (mCamera == null) isCameraAvailable = false;
        if (isCameraAvailable) mCamera.release();
        return isCameraAvailable;
    }
}
