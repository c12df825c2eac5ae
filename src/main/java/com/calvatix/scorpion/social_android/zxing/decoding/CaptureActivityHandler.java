/*
 * Runs a decode loop across two threads: this handler on the thread that constructs it, and
 * decodeHandler on its own HandlerThread. The constructor asks CameraManager for a frame addressed
 * to decodeHandler. decode tries to read a code and posts DECODE_SUCCEEDED or DECODE_FAILED back
 * here. A failure requests the next frame, while a success hands the Result to QCCodeActivity and
 * requests nothing more. CameraManager must be initialised and its camera open before
 * construction.
 */
package com.calvatix.scorpion.social_android.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.calvatix.scorpion.social_android.view.activity.QCCodeActivity;
import com.calvatix.scorpion.social_android.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * 在解码线程中解析预览帧，成功后把结果交给 QCCodeActivity，失败则请求下一帧
 */
public final class CaptureActivityHandler extends Handler {

    private static final int DECODE_SUCCEEDED = 1;
    private static final int DECODE_FAILED = 2;

    private final QCCodeActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;

    public CaptureActivityHandler(QCCodeActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.activity = activity;
        // Only non-null settings become hints; with an empty map the reader tries its default
        // formats.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (decodeFormats != null) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread.start();
        // Every message on the decode thread is taken as a frame: obj the bytes, arg1 width, arg2
        // height, as requestPreviewFrame sends them.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                decode((byte[]) message.obj, message.arg1, message.arg2);
            }
        };
        activity.drawViewfinder();
        CameraManager.getInstance().requestPreviewFrame(decodeHandler);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == DECODE_SUCCEEDED) {
            activity.handleDecode((Result) message.obj, null);
        } else {
            // Any other message, in practice DECODE_FAILED, restarts the cycle with a fresh
            // one-shot frame request.
            CameraManager.getInstance().requestPreviewFrame(decodeHandler);
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // The crop is the whole frame (0, 0, width, height), read from the leading luminance
            // plane of the NV21 data; false means not mirrored.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
        } catch (ReaderException e) {
            // 本帧没有可识别的码
        } finally {
            // Reset in finally so state from this attempt, found or not, never carries into the
            // next frame.
            reader.reset();
        }
        // Posted through this handler, so the outcome is handled on its thread, not the decode
        // thread.
        obtainMessage(result != null ? DECODE_SUCCEEDED : DECODE_FAILED, result).sendToTarget();
    }

    public void shutdown() {
        // Stops the decode looper and waits for the thread, so no decode runs afterwards; pending
        // outcomes are then dropped.
        decodeThread.quit();
        try {
            decodeThread.join();
        } catch (InterruptedException e) {
            // 继续关闭
        }
        removeCallbacksAndMessages(null);
    }
}
