/*
 * Builds a fixed set of three card pages. Each page inflates the same card layout and gets a label
 * and a gradient background chosen by its position. The page object the pager tracks is the view
 * itself, which is added to the container on creation and removed on destroy.
 */
package com.calvatix.scorpion.social_android.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvatix.scorpion.social_android.R;

public class VerticalPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;

    public VerticalPagerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Fixed at three, matching the three branches in instantiateItem.
        return 3;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = inflater.inflate(R.layout.stack_card_item, container, false);

        // Positions run from 0 to 2, so the modulo returns the position unchanged and default is
        // not reached. Position 1, for example, gets the middle gradient.
        switch (position % 3) {
            case 0:
                ((TextView) view.findViewById(R.id.card_type_text)).setText("社保卡");
                view.findViewById(R.id.card_main_container).setBackgroundResource(R.drawable.blue_lighter_gradient);
                break;
            case 1:
                ((TextView) view.findViewById(R.id.card_type_text)).setText("医保卡");
                view.findViewById(R.id.card_main_container).setBackgroundResource(R.drawable.blue_gradient);
                break;
            case 2:
                ((TextView) view.findViewById(R.id.card_type_text)).setText("储蓄卡");
                view.findViewById(R.id.card_main_container).setBackgroundResource(R.drawable.blue_deeper_gradient);
                break;
            default:
                break;
        }

        if (container.indexOfChild(view) == -1) {
            container.addView(view);
        }

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page and its key are the same view, as returned by instantiateItem.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
