/*
 * Runs a barcode scanning screen. It sets up the camera manager and viewfinder, opens the camera
 * once the preview surface exists, and hands each decoded result to handleDecode. The hasSurface
 * flag and the captureHandler field are shared between the lifecycle methods and the SurfaceHolder
 * callbacks, so the camera opens either in onResume (surface already there) or in surfaceCreated,
 * and onPause tears both down. A decoded string triggers a beep and a vibration, is re-decoded
 * unless it came from a QR code, and goes through an internal Handler to either a view intent or
 * ScanResultsActivity, after which the screen finishes.
 */
package com.calvatix.scorpion.social_android.view.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.util.Utils;
import com.calvatix.scorpion.social_android.view.activity.ui.Base3Activity;
import com.calvatix.scorpion.social_android.zxing.camera.CameraManager;
import com.calvatix.scorpion.social_android.zxing.decoding.CaptureActivityHandler;
import com.calvatix.scorpion.social_android.zxing.decoding.InactivityTimer;
import com.calvatix.scorpion.social_android.zxing.view.ViewfinderView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * 扫码界面：打开相机预览并显示取景框，扫描成功后提示音、振动，并根据扫描内容跳转
 */

public class QCCodeActivity extends Base3Activity implements SurfaceHolder.Callback {

    private CaptureActivityHandler captureHandler;
    private ViewfinderView viewfinderView;
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer beepPlayer;
    private boolean playBeep;
    private boolean vibrate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ic_zxing_layout);
        // Must run after setContentView, because it looks up the viewfinder view; the camera check
        // only shows a warning toast, and setup continues either way.
        initCamera();
        configureTitleBar("二维码扫描", true, false);
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化相机
     */
    private void initCamera() {
        if (!Utils.isCameraAvailable()) {
            Toast.makeText(this, "当前相机不可使用", Toast.LENGTH_SHORT).show();
        }
        // 初始化 CameraManager
        CameraManager.init(getApplication());
        // Starts false; surfaceCreated sets it and surfaceDestroyed clears it, and onResume reads
        // it to decide between opening the camera now and waiting for the callback.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // When the screen resumes with its surface still alive, surfaceCreated does not fire
        // again, so the camera is opened here directly.
        if (hasSurface) {
            openCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        // The beep is enabled only in normal ringer mode; silent or vibrate mode turns it off, and
        // the check runs again on every resume.
        playBeep = true;
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // The player is built only once; later resumes reuse the prepared player.
        initBeepSound();
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Shutting down and dropping the handler makes openCamera build a fresh one on the next
        // resume; the camera driver is closed after that.
        if (captureHandler != null) {
            captureHandler.shutdown();
            captureHandler = null;
        }
        CameraManager.getInstance().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (beepPlayer != null) {
            beepPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * 打开相机
     */
    private void openCamera(SurfaceHolder surfaceHolder) {
        // If the driver cannot be opened, no capture handler is created, so decoding never starts
        // and getHandler keeps returning null.
        try {
            CameraManager.getInstance().openDriver(surfaceHolder);
        } catch (IOException | RuntimeException ioe) {
            return;
        }
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated surfaceCreated from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Null until the camera opens successfully, and null again after onPause.
     */
    public Handler getHandler() {
        return captureHandler;
    }

    public void drawViewfinder() {
        viewfinderView.clearResultBitmap();
    }

    /**
     * 解读处理
     */
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String resultString = result.getText();
        if (resultString != null) {
            // Non-QR results are treated as text whose UTF-8 bytes were read as ISO-8859-1. Each
            // char is turned back into one byte and the bytes are decoded as UTF-8; for example,
            // the two characters with codes 0xC3 and 0xA9 become the single character é. QR
            // results are passed on unchanged.
            if (!"QR_CODE".equals(result.getBarcodeFormat().toString())) {
                try {
                    resultString = new String(resultString.getBytes("ISO-8859-1"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            processResult(resultString);
        }
    }


    //地址类型 启动相应activity
    private void processResult(String result) {
        if (result != null) {
            if (result.startsWith("http://") || result.startsWith("https://")) {
                handler.obtainMessage(1, result).sendToTarget();
            }else if (result.startsWith("www.")) {
                String address = "http://"+result;
                handler.obtainMessage(1, address).sendToTarget();
            }else {
                handler.obtainMessage(0, result).sendToTarget();
            }
        }
    }

    //处理扫描结果的message
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Created with the no-argument constructor while the activity is built on the main
            // thread, so messages run on that thread's looper; both branches finish the scanner
            // after starting the next screen.
            switch (msg.what) {
                case 0:
                    String result = (String) msg.obj;
                    Intent intent = new Intent(QCCodeActivity.this,ScanResultsActivity.class);
                    intent.putExtra("CONTENT", result);
                    startActivity(intent);
                    finish();
                    break;
                case 1:
                    Uri uri = Uri.parse((String)msg.obj);
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW,uri);
                    startActivity(viewIntent);
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void initBeepSound() {
        // playBeep must already be set by onResume; if opening or preparing the raw sound fails,
        // beepPlayer stays null and playBeepAndVibrate skips the sound.
        if (playBeep && beepPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                // Both channels play at ten percent volume.
                beepPlayer.setVolume(0.10f, 0.10f);
                beepPlayer.prepare();
            } catch (IOException e) {
                beepPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        // The vibration lasts 200 milliseconds; vibrate is set true on every resume and nothing
        // shown clears it.
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(200L);
        }
    }

    /**
     * 提示音播放完后回到开头
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

}
