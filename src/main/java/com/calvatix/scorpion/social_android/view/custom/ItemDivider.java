/*
 * RecyclerView decoration that reserves space under each item and paints the divider drawable
 * there, spanning the list width inside its padding.
 */
package com.calvatix.scorpion.social_android.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemDivider extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public ItemDivider(Context context, @DrawableRes int resId) {
        divider = ContextCompat.getDrawable(context, resId);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            // Drawn under every visible child, the last one included. A child ending at 200 with a
            // 2 px drawable gets bounds from 200 to 202.
            int top = parent.getChildAt(i).getBottom();
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Matches the height drawn in onDraw, so the reserved gap and the painted line coincide.
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }
}
