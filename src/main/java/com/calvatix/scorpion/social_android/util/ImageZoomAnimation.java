/*
 * Zooms an ImageView's picture from its spot on screen to fill the activity's content frame, and
 * zooms it back when the enlarged copy is tapped. A full-size overlay is added to the frame and
 * given a start position and scale that exactly cover the source. It is then animated to the
 * frame's origin at scale 1 while the source is hidden. The shared static currentAnimator lets
 * each new zoom, and each tap, cancel whatever is still running first.
 */
package com.calvatix.scorpion.social_android.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v7.widget.ContentFrameLayout;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class ImageZoomAnimation {

    /**
     * Set while a zoom-in or zoom-out runs; every listener here clears it on end or cancel, so a
     * non-null value means there is something to cancel.
     */
    private static Animator currentAnimator;
    private static ImageView zoomImageView;

    /**
     * The view must be an ImageView and the activity's content view a ContentFrameLayout, or the
     * casts below throw ClassCastException.
     */
    public static void zoomImage(View view, Activity mActivity) {
        startZoomAnimation(view, mActivity);
    }

    private static void startZoomAnimation(final View target, Activity activity) {
        //停止动画
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        ContentFrameLayout decor = (ContentFrameLayout) (activity.findViewById(android.R.id.content));
        /**
         * 创建全屏的ImageView
         */
        zoomImageView = new ImageView(target.getContext());
        // MATCH_PARENT makes the overlay's unscaled size equal the content frame, which is the
        // size finalBounds describes and scale 1 reaches.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        zoomImageView.setLayoutParams(params);
        zoomImageView.setImageDrawable(((ImageView) target).getDrawable());
        decor.addView(zoomImageView);

        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();

        // Both rectangles come back in screen coordinates; subtracting the frame's global offset
        // moves them into the frame's own coordinates, which a child's X and Y use.
        target.getGlobalVisibleRect(startBounds);
        decor.getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);
        float startScale;
        // The side that fits is matched, and startBounds grows on the other axis to the frame's
        // aspect ratio. For a 1080x1920 frame and a 200x100 source, 0.5625 is not above 2.0, so
        // the else branch gives startScale = 200/1080 ≈ 0.185, startHeight ≈ 355.6 and deltaHeight
        // ≈ 127.8.
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
// 按高度缩放，横向扩展起始区域
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            // The compound assignment narrows the float back to int, dropping the fraction.
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
// 按宽度缩放，纵向扩展起始区域
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;

        }

        target.setAlpha(0f);
        zoomImageView.setVisibility(View.VISIBLE);

        // A top-left pivot keeps the top-left corner at X/Y while scaling, so X and Y can use
        // startBounds.left and top directly.
        zoomImageView.setPivotX(0f);
        zoomImageView.setPivotY(0f);
        final AnimatorSet set = new AnimatorSet();
        set
                .play(ObjectAnimator.ofFloat(zoomImageView,
                        View.X, startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(zoomImageView,
                        View.Y,startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(zoomImageView,
                        View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(zoomImageView,
                        View.SCALE_Y, startScale, 1f));
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                currentAnimator = null;
            }
        });
        set.start();
        currentAnimator = set;

        // ofFloat with one value animates from the property's current value, so a tap during the
        // zoom-in shrinks back from wherever that animation was cancelled.
        zoomImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentAnimator != null) {
                    currentAnimator.cancel();
                }
                zoomImageView.setBackgroundColor(Color.TRANSPARENT);
                // Animate the four positioning/sizing properties in parallel,
                // back to their original values.
                AnimatorSet zoomOutSet = new AnimatorSet();
                zoomOutSet.play(ObjectAnimator.ofFloat(zoomImageView, View.X, startBounds.left))
                        .with(ObjectAnimator.ofFloat(zoomImageView,
                                View.Y, startBounds.top))
                        .with(ObjectAnimator
                                .ofFloat(zoomImageView,
                                        View.SCALE_X, startScale))
                        .with(ObjectAnimator
                                .ofFloat(zoomImageView,
                                        View.SCALE_Y, startScale));
                zoomOutSet.setInterpolator(new DecelerateInterpolator());
                // End and cancel both restore the source and hide the overlay, so an interrupted
                // zoom-out still leaves the source visible.
                zoomOutSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        target.setAlpha(1f);
                        zoomImageView.setVisibility(View.GONE);
                        currentAnimator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        target.setAlpha(1f);
                        zoomImageView.setVisibility(View.GONE);
                        currentAnimator = null;
                    }
                });
                zoomOutSet.start();
                currentAnimator = zoomOutSet;
            }
        });
    }
}
