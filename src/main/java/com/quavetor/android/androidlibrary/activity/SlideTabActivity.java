/*
 * Tabbed activity with a row of equal-width tab titles, a sliding underline cursor and one
 * fragment per tab in a shared container. The tab list comes from a subclass or from the intent's
 * "items" extra. initPage builds the titles and the cursor and shows the first tab; it needs the
 * layout that onCreate sets. Clicking a title calls showTab with its index, which shows that tab's
 * fragment, hides the others and animates the cursor from the old tab to the new one.
 */
package com.quavetor.android.androidlibrary.activity;

import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavetor.android.androidlibrary.R;
import com.quavetor.android.androidlibrary.fragment.SlideTabFragmentWrapper;
import com.quavetor.android.androidlibrary.utility.ScreenUtility;

import java.util.List;

/**
 * 滑块切换式的Tab页
 */
public class SlideTabActivity extends Activity {

    /**
     * A subclass can set this before initPage; otherwise initPage reads it from the intent.
     */
    protected List<SlideTabFragmentWrapper> fragmentItemList;

    /**
     * Underline under the selected title, set in initPage and moved through translationX.
     */
    private View cursor;

    /**
     * Width in px of each tab title. It is also the cursor's width and its step per tab index.
     */
    private int tabContainerWidth;

    private boolean initialized;

    /**
     * Tab shown last. The next cursor animation starts from this index.
     */
    private int currentSelected = 0;

    private SectionsPagerAdapter mSectionsPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_slide_tab_fragment);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!initialized) {
            initialize();
            initialized = true;
        }
    }

    protected void initialize() {

    }

    protected void addTopBar(View topBarView) {
        // Index 0 places the view first in the root container, above the tabs.
        addTopBar(topBarView, 0);
    }

    protected void addTopBar(View topBarView, int position) {
        ViewGroup root = (ViewGroup) findViewById(R.id.root_container);
        root.addView(topBarView, position);
    }

    protected void addTopTitleBar(String title) {
        addTopTitleBar(title, false);
    }

    /**
     * Without an action bar nothing happens. The back button is shown and wired only when canBack
     * is true.
     */
    protected void addTopTitleBar(String title, boolean canBack) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.layout_simple_actionbar);
            TextView topTitle = (TextView) actionBar.getCustomView().findViewById(R.id.top_bar_title_text);
            topTitle.setText(title);
            if (canBack) {
                actionBar.getCustomView().findViewById(R.id.top_bar_back_button).setVisibility(View.VISIBLE);
                actionBar.getCustomView().findViewById(R.id.top_bar_back_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
            }
        }
    }

    protected void addBottomBar(View bottomBarView) {
        ViewGroup root = (ViewGroup) findViewById(R.id.root_container);
        // Appended as the last child of the root container, below the existing content.
        root.addView(bottomBarView);
    }

    protected void initPage() {
        if (fragmentItemList == null) {
            // The extra must hold a serialized List of SlideTabFragmentWrapper; the cast is
            // unchecked.
            fragmentItemList = (List<SlideTabFragmentWrapper>) getIntent().getSerializableExtra("items");
        }
        // An empty list returns before the width division below, which would otherwise divide by
        // zero.
        if (fragmentItemList == null || fragmentItemList.isEmpty()) {
            return;
        }
        // add all the tabs
        ViewGroup tabBarContainer = (ViewGroup) findViewById(R.id.slide_tab_bar_container);
        // Splits the first value from ScreenUtility.getDisplay evenly across the tabs. For 1080
        // over 3 tabs this gives 360 px. Integer division drops any remainder: 1080 over 7 gives
        // 154 px, 1078 px in all.
        tabContainerWidth = ScreenUtility.getDisplay(this)[0] / fragmentItemList.size();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tabContainerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        OnSlideTabClickListener onSlideTabClickListener = new OnSlideTabClickListener();
        int index = 0;
        for (SlideTabFragmentWrapper itemWrapper: this.fragmentItemList) {
            View item = LayoutInflater.from(this).inflate(R.layout.slide_tab_bar_item, null);
            item.setLayoutParams(layoutParams);
            TextView itemTitle = (TextView) item.findViewById(R.id.slide_tab_title);
            itemTitle.setText(itemWrapper.getTitle());
            // The view id becomes the tab index (0, 1, 2 and so on), which OnSlideTabClickListener
            // passes to showTab.
            itemTitle.setId(index);
            itemTitle.setOnClickListener(onSlideTabClickListener);
            tabBarContainer.addView(item);
            index++;
        }
        // add slider
        cursor = (ImageView) findViewById(R.id.cursor);
        // The cursor is one tab wide and 4 dp tall, pinned to the bottom of its parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tabContainerWidth, ScreenUtility.dp2pix(this, 4f));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        cursor.setLayoutParams(params);
        // Starts on the first tab. currentSelected is already 0, so the cursor animates from 0 to
        // 0.
        showTab(0);
    }

    private void showTab(int position) {
        // add fragments and hide non-selected ones
        final FragmentTransaction fragmentTransaction = obtainFragmentTransaction();
        for (int idx = 0; idx < fragmentItemList.size(); idx++) {
            Fragment fragment = fragmentItemList.get(idx).getFragment();
            if (idx == position) {
                // A fragment is added only the first time its tab is shown. After that it is only
                // shown and hidden, so it keeps its state and views.
                if (!fragment.isAdded()) {
                    fragmentTransaction.add(R.id.slide_tab_container, fragment);
                }
                fragmentTransaction.show(fragment);
            } else {
                // Fragments whose tab was never shown were never added, so only added ones are
                // hidden.
                if (fragment.isAdded()) {
                    fragmentTransaction.hide(fragment);
                }
            }
        }
        fragmentTransaction.commit();
        // slide the cursor from the previously selected tab to the new one
        ObjectAnimator cursorAnimator = ObjectAnimator.ofFloat(cursor, "translationX", tabContainerWidth * currentSelected, tabContainerWidth * position)
                .setDuration(1000);
        currentSelected = position;
        // AnticipateInterpolator pulls the cursor back slightly before moving it forward over the
        // one second.
        cursorAnimator.setInterpolator(new AnticipateInterpolator());
        cursorAnimator.start();
    }

    private FragmentTransaction obtainFragmentTransaction() {
        // A new transaction is made on each call because a committed one cannot be reused.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        return fragmentTransaction;
    }

    public class SectionsPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return fragmentItemList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentItemList.get(position).getTitle();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(fragmentItemList.get(position).getFragment().getView());
            return fragmentItemList.get(position).getFragment();
        }
    }

    private class OnSlideTabClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            // initPage set each title's view id to its tab index.
            showTab(view.getId());
        }
    }

    private class OnSlidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Fragment fragment = fragmentItemList.get(position).getFragment();
            if (fragment.isAdded()) {

            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
