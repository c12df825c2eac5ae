// Stand-in for PagerBottomTabStrip 1.x (me.majiajie), which no registry serves.
package me.majiajie.pagerbottomtabstrip.listener;

public interface OnTabItemSelectListener {
    void onSelected(int index, Object tag);

    void onRepeatClick(int index, Object tag);
}
