/*
 * Shows two feedback lists as swipeable pages under a fixed-mode tab strip. A ViewPager backed by
 * a FragmentPagerAdapter serves a prebuilt list holding MineFeedbackFragment and
 * HotQuestionFragment. The TabLayout is then bound to that pager so that tab taps and swipes stay
 * in step.
 */
package com.calvatix.scorpion.social_android.view.activity.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.view.fragment.ui.HotQuestionFragment;
import com.calvatix.scorpion.social_android.view.fragment.ui.MineFeedbackFragment;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends Base3Activity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        configureTitleBar("问题反馈", true, false);
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.this.finish();
            }
        });

        setupTabs();

    }

    private void setupTabs(){
        TabLayout tabs = (TabLayout) findViewById(R.id.feedback_tabs);

        String[] titles = new String[]{
                "我的问题",
                "热门问题"
        };

        tabs.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager below clears these tabs and rebuilds them from the adapter's page
        // titles, so the labels the user sees come from getPageTitle.
        tabs.addTab(tabs.newTab().setText(titles[0]));
        tabs.addTab(tabs.newTab().setText(titles[1]));

        ViewPager feedbackPager = (ViewPager) findViewById(R.id.feedback_view_pager);

        // The fragment order must match the titles array: index 0 pairs with titles[0] and index 1
        // with titles[1].
        final List<Fragment> fragments = new ArrayList<>();
        fragments.add(new MineFeedbackFragment());
        fragments.add(new HotQuestionFragment());

        feedbackPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when the fragment manager has no fragment
                // for that position yet. The instances are therefore created once up front and
                // handed out by index.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

        });

        tabs.setupWithViewPager(feedbackPager);
    }

}
