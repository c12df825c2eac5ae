/*
 * Fragment that shows a row of equal-width tabs, with one child fragment per tab in a shared
 * container and a cursor bar that slides under the selected tab. onCreateView must run before
 * initView or the bar helpers, because they all look up views in rootView. initView takes the
 * activity and the tab list from the fragment arguments when the constructor did not set them. It
 * then builds one tab per item and shows the first tab. A tab click passes the tab's index, stored
 * as the view id, to showTab. showTab swaps fragments in one transaction and animates the cursor
 * from the old index to the new one.
 */
package com.quavetor.android.androidlibrary.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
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
import com.quavetor.android.androidlibrary.utility.ScreenUtility;

import java.util.List;

public class SlideTabFragment extends Fragment
{
    /**
     * Index of the tab now shown; showTab uses it as the start position of the cursor animation
     * before overwriting it.
     */
    private int currentSelected = 0;

    protected View rootView;

    private View cursor;

    /**
     * Screen width divided by the tab count with integer division; for example 1080 pixels and 7
     * tabs give 154 each, leaving 2 pixels unused.
     */
    private int tabContainerWidth;

    protected Activity fragmentActivity;

    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Each wrapper supplies a tab title and the fragment shown for that tab.
     */
    protected List<SlideTabFragmentWrapper> fragmentItemList;

    public SlideTabFragment()
    {
    }

    /**
     * Setting the activity here means initPage does not read it from the arguments.
     */
    public SlideTabFragment(Activity currentFragmentActivity)
    {
        this.fragmentActivity = currentFragmentActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.layout_slide_tab_fragment, container, false);

        return rootView;
    }

    protected void addTopBar(View topBar)
    {
        this.addTopBar(topBar, 0);
    }

    /**
     * rootView must already exist, so call this after onCreateView; index 0 puts the bar above the
     * other content.
     */
    protected void addTopBar(View topBar, int index)
    {
        ViewGroup rootContainer = (ViewGroup) rootView.findViewById(R.id.root_container);
        rootContainer.addView(topBar, index);
    }

    protected void addTopTitleBar(String title)
    {
        addTopTitleBar(title, false);
    }

    /**
     * Appended after the existing children, so it ends up below the tab content.
     */
    protected void addBottomBar(View bar)
    {
        ViewGroup rootContainer = (ViewGroup) rootView.findViewById(R.id.root_container);
        rootContainer.addView(bar);
    }

    /**
     * Inflates with fragmentActivity, so the activity must be known by then, either from the
     * constructor or from an earlier initView.
     */
    protected void addTopTitleBar(String title, boolean showBackButton)
    {
        ViewGroup rootContainer = (ViewGroup) rootView.findViewById(R.id.root_container);
        View topBar = View.inflate(fragmentActivity, R.layout.layout_simple_actionbar, null);

        TextView topBarTitleText = (TextView) topBar.findViewById(R.id.top_bar_title_text);
        topBarTitleText.setText(title);

        // The back button is hidden unless requested; when shown, it delegates to the activity's
        // back handling.
        if (showBackButton)
        {
            View topBarBackButton = topBar.findViewById(R.id.top_bar_back_button);
            topBarBackButton.setVisibility(View.VISIBLE);
            topBarBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    fragmentActivity.onBackPressed();
                }
            });
        }

        rootContainer.addView(topBar, 0);
    }

    public void initView()
    {
        initPage();
    }

    private void initPage()
    {
        // Values set through the constructor or fields win over the arguments; arguments are read
        // only for what is still null.
        if (fragmentActivity == null)
        {
            fragmentActivity = (Activity) getArguments().get("fragmentActivity");
        }

        if (fragmentItemList == null)
        {
            fragmentItemList = (List<SlideTabFragmentWrapper>) getArguments().get("items");
        }

        ViewGroup tabBarContainer = (ViewGroup) rootView.findViewById(R.id.slide_tab_bar_container);

        int[] widthHeight = ScreenUtility.getDisplay(fragmentActivity);
        // The first element of widthHeight is treated as the width; an empty item list throws
        // ArithmeticException here.
        tabContainerWidth = widthHeight[0] / fragmentItemList.size();

        // One LayoutParams object is shared by every tab, so all tabs get the same width.
        LinearLayout.LayoutParams containerLayoutParam = new LinearLayout.LayoutParams(tabContainerWidth, LinearLayout.LayoutParams.MATCH_PARENT);

        View.OnClickListener listener = new OnSlideTabClickListener();

        int i = 0;
        for (SlideTabFragmentWrapper item : fragmentItemList)
        {
            View slideTab = LayoutInflater.from(fragmentActivity).inflate(R.layout.slide_tab_bar_item, null);
            slideTab.setLayoutParams(containerLayoutParam);
            TextView slideTabTitle = (TextView) slideTab.findViewById(R.id.slide_tab_title);
            slideTabTitle.setText(item.getTitle());
            // the tab index is stored as the view id so the click listener can find the tab
            slideTabTitle.setId(i);
            // All tabs share one listener, which reads the index back from the view id.
            slideTabTitle.setOnClickListener(listener);

            tabBarContainer.addView(slideTab);

            ++i;
        }

        cursor = (ImageView) rootView.findViewById(R.id.cursor);
        // The cursor is one tab wide and 4 dp tall, pinned to the bottom of its parent.
        RelativeLayout.LayoutParams cursorLayoutParam = new RelativeLayout.LayoutParams(
                tabContainerWidth, ScreenUtility.dp2pix(fragmentActivity, 4.0F));
        cursorLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        cursor.setLayoutParams(cursorLayoutParam);

        // Shows the first tab on start; currentSelected is still 0, so the cursor starts and stays
        // at position 0.
        showTab(0);
    }

    /**
     * Fragments are added only the first time they are selected and are only shown or hidden after
     * that, so an inactive tab keeps its state. Every change goes into one committed transaction.
     */
    private void showTab(int index)
    {
        FragmentTransaction ft = fragmentActivity.getFragmentManager().beginTransaction();
        for (int i = 0; i < fragmentItemList.size(); i++) {
            Fragment fragment = fragmentItemList.get(i).getFragment();
            if (i == index)
            {
                if (!fragment.isAdded())
                {
                    ft.add(R.id.slide_tab_container, fragment);
                }
                ft.show(fragment);
            } else
            {
                if (fragment.isAdded())
                {
                    ft.hide(fragment);
                }
            }
        }
        ft.commit();

        // Moves the cursor by whole tab widths over one second; with a width of 360, going from
        // tab 0 to tab 2 animates translationX from 0 to 720.
        ObjectAnimator cursorAnimator = ObjectAnimator.ofFloat(cursor, "translationX",
                tabContainerWidth * currentSelected, tabContainerWidth * index).setDuration(1000);

        // Updated after the animator is built, because the start value needs the old index.
        currentSelected = index;

        // With AnticipateInterpolator the cursor first moves slightly backwards before sliding to
        // the target.
        cursorAnimator.setInterpolator(new AnticipateInterpolator());
        cursorAnimator.start();
    }

    private class OnSlidePageChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageSelected(int position)
        {
            Fragment fragment = fragmentItemList.get(position).getFragment();
            if (fragment.isAdded())
            {
            }
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }
    }

    private FragmentTransaction obtainFragmentTransaction()
    {
        return fragmentActivity.getFragmentManager().beginTransaction();
    }

    private class OnSlideTabClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // The view id is the tab index assigned in initPage.
            showTab(view.getId());
        }
    }

    /**
     * Pager adapter with one page per item and the item's title as the page title.
     */
    public class SectionsPagerAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return fragmentItemList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return fragmentItemList.get(position).getTitle();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Adds the item fragment's view to the pager container and returns the fragment itself
            // as the page key.
            container.addView(fragmentItemList.get(position).getFragment().getView());
            return fragmentItemList.get(position).getFragment();
        }
    }
}
