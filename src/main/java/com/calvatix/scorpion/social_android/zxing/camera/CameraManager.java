/*
 * Owns the one Camera for the scanner. init creates the single instance, and openDriver opens the
 * camera and starts a preview on the given surface. requestPreviewFrame hands out one frame per
 * call, and closeDriver stops and releases the camera, so frames can only be requested between
 * openDriver and closeDriver.
 */
package com.calvatix.scorpion.social_android.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 相机管理：打开/关闭相机，提供取景框位置和预览帧
 */
public final class CameraManager {

    /**
     * Null until init; later init calls keep the first context.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Rect framingRect;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager getInstance() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // Opening again while the camera is held does nothing.
        if (camera == null) {
            camera = Camera.open();
            // Camera.open with no argument returns null when the device has no back-facing camera.
            if (camera == null) {
                throw new IOException("no back-facing camera");
            }
            camera.setPreviewDisplay(holder);
            // Rotates only the on-screen preview; the frame bytes sent by requestPreviewFrame keep
            // the sensor's orientation.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.startPreview();
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Cleared so a later openDriver opens the camera again.
            camera = null;
        }
    }

    /**
     * 屏幕中部的正方形取景框，边长为屏幕短边的 3/5
     */
    public Rect getFramingRect() {
        // Computed once and cached. On a 1080 x 1920 screen, size = 1080 * 3 / 5 = 648, left =
        // (1080 - 648) / 2 = 216 and top = (1920 - 648) / 3 = 424. That gives Rect(216, 424, 864,
        // 1072), centred across and above the vertical middle.
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 5;
            int left = (metrics.widthPixels - size) / 2;
            int top = (metrics.heightPixels - size) / 3;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }

    /**
     * 下一帧预览数据以 message(arg1 宽, arg2 高, obj NV21 数据) 发给 handler
     */
    public void requestPreviewFrame(final Handler handler) {
        // One-shot, so each call yields at most one frame, sent with what 0; the receiver must
        // call again for the next.
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                handler.obtainMessage(0, size.width, size.height, data).sendToTarget();
            }
        });
    }
}
