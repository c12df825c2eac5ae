/*
 * Builds the "Mine" screen. It sets the header title, hides the home and menu actions, and hosts
 * two child pages in a ViewPager under a TabPageIndicator. The page fragments and their tab titles
 * come from two parallel collections that the pager adapter reads by index.
 */
package com.calvatix.scorpion.social_android.view.fragment.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.view.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import shanyao.tabpagerindictor.TabPageIndicator;

public class MineFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container,false);

        AppCompatTextView actionTitle = view.findViewById(R.id.action_title);
        // The header views belong to this fragment's own layout, so the title and the hidden
        // actions apply only to this screen.
        actionTitle.setText("我的");

        view.findViewById(R.id.action_home).setVisibility(View.GONE);
        view.findViewById(R.id.action_menu).setVisibility(View.GONE);

        setupViewPager(view);
        return view;
    }

    private void setupViewPager(View view) {
        ViewPager viewPager = view.findViewById(R.id.vp_view);
        TabPageIndicator tabs = view.findViewById(R.id.tabs);

        // Both page fragments are created each time the view is built and are held by the
        // adapter's list.
        final List<Fragment> fragments = new ArrayList<>();

        fragments.add(new MineInfoFragment());
        fragments.add(new MyAgencyInfoFragment());

        // Must stay the same length and order as fragments: getCount reads the fragment list, but
        // getPageTitle indexes this array.
        final String[] titles = {"我的信息", "我帮办的"};

        // The child fragment manager is used because the pages are nested inside this fragment
        // rather than the activity.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int index) {
                return fragments.get(index);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }


            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

        };
        viewPager.setAdapter(adapter);

        // The indicator is bound after the adapter is set, so it can read the page count and
        // titles from it.
        tabs.setViewPager(viewPager);

        // 设置背景颜色
        tabs.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        // 设定标题等宽布局模式
        tabs.setIndicatorMode(TabPageIndicator.IndicatorMode.MODE_WEIGHT_NOEXPAND_SAME);
        // 设置分隔线颜色为透明
        tabs.setDividerColor(Color.TRANSPARENT);
        // 设置分隔线 Padding 值
        tabs.setDividerPadding(10);
        // 设置底部线条颜色
        tabs.setUnderlineColor(getResources().getColor(R.color.colorPrimary));
        // 设置底部指示器颜色
        tabs.setIndicatorColor(Color.parseColor("#ffffff"));

        // Selected tab text is white; unselected tab text is a lighter grey.
        tabs.setTextColorSelected(Color.parseColor("#ffffff"));
        tabs.setTextColor(Color.parseColor("#D8D8D8"));

    }
}
