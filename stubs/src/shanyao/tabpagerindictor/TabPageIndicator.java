// Stand-in for TabPageIndicator (shanyao tabpagerindictor), which no registry serves.
package shanyao.tabpagerindictor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends LinearLayout {
    // Tabs always share the width equally, the one mode callers ask for.
    public enum IndicatorMode {
        MODE_WEIGHT_NOEXPAND_SAME
    }

    private final Paint paint = new Paint();
    private final float density = getResources().getDisplayMetrics().density;
    private int current;
    private int dividerColor;
    private int dividerPadding;
    private int underlineColor;
    private int indicatorColor;
    private int textColor;
    private int textColorSelected;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setViewPager(final ViewPager viewPager) {
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                update();
            }
        });
        current = viewPager.getCurrentItem();
        update();
    }

    /**
     * The mode is ignored here, unlike the library, which offers more than one IndicatorMode and
     * lays out the tabs by the mode chosen.
     */
    public void setIndicatorMode(IndicatorMode mode) {
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setDividerPadding(int padding) {
        dividerPadding = padding;
        invalidate();
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        update();
    }

    public void setTextColorSelected(int color) {
        textColorSelected = color;
        update();
    }

    private void update() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == current ? textColorSelected : textColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - density, getWidth(), height, paint);
        paint.setColor(dividerColor);
        for (int i = 1; i < getChildCount(); i++) {
            int x = getChildAt(i).getLeft();
            canvas.drawLine(x, dividerPadding, x, height - dividerPadding, paint);
        }
        if (current < getChildCount()) {
            View tab = getChildAt(current);
            paint.setColor(indicatorColor);
            canvas.drawRect(tab.getLeft(), height - 3 * density, tab.getRight(), height, paint);
        }
    }
}
