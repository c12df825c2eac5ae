/*
 * Draws the scanning overlay over the camera preview. It dims everything outside the framing
 * rectangle taken from CameraManager, then draws either a result bitmap inside that rectangle or
 * green corner marks, a moving scan line, a hint text and candidate points. Points arrive from the
 * decoder thread through addPossibleResultPoint into a set that each onDraw takes and replaces.
 * While no result bitmap is set, every draw schedules the next redraw 10 ms later, and that is
 * what moves the scan line.
 */
package com.calvatix.scorpion.social_android.zxing.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.zxing.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;

/**
 * 扫码取景框
 */
@SuppressLint("DrawAllocation")
public final class ViewfinderView extends View {
    /**
     * Screen density, set in the constructor. It is static, so every instance shares the value
     * from the last one built. It scales the corner length, the hint text size and the hint
     * offset.
     */
    private static float density;
    private int cornerLength; // 扫描框四角的边长
    /**
     * Margin between the framing rectangle and the drawn frame. At 0, every drawn edge lies on the
     * rectangle itself.
     */
    private int padding = 0;
    /**
     * Top edge of the scan line in px. It advances 5 px per draw and wraps back to the frame top.
     */
    private int scanLineY;

    private final int maskColor;
    private final int resultColor;
    private Paint paint;
    private Bitmap resultBitmap;
    private final int possibleResultColor;
    /**
     * Points reported since the last draw. onDraw swaps in a fresh set and keeps the old one as
     * lastPossibleResultPoints for one more frame.
     */
    private Collection<ResultPoint> possibleResultPoints;
    private Collection<ResultPoint> lastPossibleResultPoints;
    /**
     * Set on the first draw that has a frame, so the scan line is placed at the frame top only
     * once and not on every redraw.
     */
    boolean boundsSet;

    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        density = context.getResources().getDisplayMetrics().density;
        // At density 2 this is 30 px. The corner bars drawn in onDraw are 10 px thick.
        cornerLength = (int) (15 * density);
        paint = new Paint();
        maskColor = ContextCompat.getColor(context, R.color.viewfinder_mask);
        resultColor = ContextCompat.getColor(context, R.color.result_view);
        possibleResultColor = ContextCompat.getColor(context, R.color.possible_result_points);
        possibleResultPoints = new HashSet<>(5);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A null rectangle draws nothing and posts no redraw, so the animation starts only when
        // something else invalidates the view.
        Rect frame = CameraManager.getInstance().getFramingRect();
        if (frame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        if (!boundsSet) {
            scanLineY = frame.top - padding;
            boundsSet = true;
        }

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // Four bands cover everything outside the frame: one above it, one left and one right of
        // it between its top and bottom, and one below it. The +1 makes the right and bottom bands
        // start just past the frame's right and bottom edges.
        canvas.drawRect(0, 0, width + 2 * padding, frame.top - padding, paint);
        canvas.drawRect(0, frame.top - padding, frame.left - padding, frame.bottom + padding + 1, paint);
        canvas.drawRect(frame.right + padding + 1, frame.top - padding, width + 2 * padding, frame.bottom + padding + 1, paint);
        canvas.drawRect(0, frame.bottom + padding + 1, width + 2 * padding, height + 2 * padding, paint);

        // While a result bitmap is shown, no redraw is posted, so the scan animation stays stopped
        // until clearResultBitmap.
        if (resultBitmap != null) {
            // Draw the opaque result bitmap over the scanning rectangle
            paint.setAlpha(255);
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
        } else {
            // Draw scan corner
            paint.setColor(Color.GREEN);
            // Each corner is two bars: one cornerLength long and 10 px thick along the top or
            // bottom edge, and one along the side. At density 2, the top-left corner covers x
            // 0..30, y 0..10 plus x 0..10, y 0..30, measured from the frame's top-left.
            canvas.drawRect(frame.left - padding, frame.top - padding, frame.left
                    - padding + cornerLength, frame.top - padding + 10, paint);
            canvas.drawRect(frame.left - padding, frame.top - padding, frame.left
                    - padding + 10, frame.top - padding + cornerLength, paint);
            canvas.drawRect(frame.right + padding - cornerLength, frame.top - padding, frame.right
                    + padding, frame.top - padding + 10, paint);
            canvas.drawRect(frame.right + padding - 10, frame.top - padding, frame.right
                    + padding, frame.top - padding + cornerLength, paint);
            canvas.drawRect(frame.left - padding, frame.bottom + padding - 10, frame.left
                    - padding + cornerLength, frame.bottom + padding, paint);
            canvas.drawRect(frame.left - padding, frame.bottom + padding - cornerLength, frame.left
                    - padding + 10, frame.bottom + padding, paint);
            canvas.drawRect(frame.right + padding - cornerLength, frame.bottom + padding - 10,
                    frame.right + padding, frame.bottom + padding, paint);
            canvas.drawRect(frame.right + padding - 10, frame.bottom + padding - cornerLength,
                    frame.right + padding, frame.bottom + padding, paint);

            // Draw scan line
            scanLineY += 5;
            // Wraps the line once it reaches the bottom. For a frame from top 100 to bottom 400,
            // the line runs 105, 110 and so on up to 400, then resets to 100.
            if (scanLineY >= frame.bottom + padding) {
                scanLineY = frame.top - padding;
            }
            // The line is 6 px tall, centred on scanLineY and inset 5 px from each side of the
            // frame.
            canvas.drawRect(frame.left - padding + 5, scanLineY - 3, frame.right + padding - 5,
                    scanLineY + 3, paint);

            // Draw hint
            paint.setColor(Color.WHITE);
            paint.setTextSize(14 * density);
            // Alpha is set after setColor because setColor replaces the alpha too. The hint ends
            // up white at quarter opacity.
            paint.setAlpha(0x40);
            paint.setTypeface(Typeface.create("System", Typeface.NORMAL));
            // Centres the text on the frame by subtracting half its measured width from the
            // frame's middle x. The baseline sits 40 dp below the frame.
            canvas.drawText(getResources().getString(R.string.scan_text),
                    (frame.left + frame.right) / 2
                            - paint.measureText(getResources().getString(R.string.scan_text))/2,
                            frame.bottom + padding + 40 * density, paint);

            // Swaps in a fresh set before drawing, so points the decoder adds meanwhile go to the
            // next frame, and the taken set becomes lastPossibleResultPoints. An empty set instead
            // drops the previous points.
            Collection<ResultPoint> currentPossible = possibleResultPoints;
            Collection<ResultPoint> currentLast = lastPossibleResultPoints;
            if (currentPossible.isEmpty()) {
                lastPossibleResultPoints = null;
            } else {
                possibleResultPoints = new HashSet<>(5);
                lastPossibleResultPoints = currentPossible;
                paint.setAlpha(255);
                paint.setColor(possibleResultColor);
                // The decoder thread may still be adding to this set (see addPossibleResultPoint).
                synchronized (currentPossible) {
                    for (ResultPoint point : currentPossible) {
                        // Point coordinates are treated as offsets from the frame's top-left
                        // corner.
                        canvas.drawCircle(frame.left - padding + point.getX(), frame.top - padding + point.getY(), 6, paint);
                    }
                }
            }
            // Points from the previous frame are drawn once more as smaller circles. The next
            // frame replaces or clears them.
            if (currentLast != null) {
                paint.setAlpha(127);
                paint.setColor(possibleResultColor);
                synchronized (currentLast) {
                    for (ResultPoint point : currentLast) {
                        canvas.drawCircle(frame.left - padding + point.getX(), frame.top - padding + point.getY(), 3, paint);
                    }
                }
            }

            // Request another update at the animation interval, but only
            // repaint the laser line, not the entire viewfinder mask.
            postInvalidateDelayed(10L, frame.left - padding,
                    frame.top - padding, frame.right + padding,
                    frame.bottom + padding);
        }
    }

    /**
     * Clearing the result lets the next draw return to the scan view. invalidate triggers that
     * draw, which restarts the 10 ms redraw loop.
     */
    public void clearResultBitmap() {
        resultBitmap = null;
        invalidate();
    }

    /**
     * Points collect here until the next onDraw takes the whole set. Called on the decoder
     * thread, so the set is locked while adding, as onDraw locks it while drawing.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        // Reads the field once, so the lock and the add both use the same set even if onDraw swaps
        // the field in between.
        Collection<ResultPoint> points = possibleResultPoints;
        synchronized (points) {
            points.add(point);
        }
    }
}
