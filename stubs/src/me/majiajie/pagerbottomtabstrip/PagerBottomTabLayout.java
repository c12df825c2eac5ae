// Stand-in for PagerBottomTabStrip 1.x (me.majiajie), which no registry serves.
package me.majiajie.pagerbottomtabstrip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectListener;

public class PagerBottomTabLayout extends LinearLayout {
    private OnTabItemSelectListener listener;
    private int selected;

    public PagerBottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Builder builder() {
        removeAllViews();
        return new Builder();
    }

    public void addTabItemClickListener(OnTabItemSelectListener listener) {
        this.listener = listener;
    }

    private void select(int index) {
        selected = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(i == index ? 1f : 0.5f);
        }
    }

    public class Builder {
        public Builder addTabItem(int icon, final String text) {
            final int index = getChildCount();
            TextView tab = new TextView(getContext());
            tab.setText(text);
            tab.setGravity(Gravity.CENTER);
            tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index == selected) {
                        if (listener != null) {
                            listener.onRepeatClick(index, text);
                        }
                    } else {
                        select(index);
                        if (listener != null) {
                            listener.onSelected(index, text);
                        }
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            return this;
        }

        public PagerBottomTabLayout build() {
            select(0);
            return PagerBottomTabLayout.this;
        }
    }
}
