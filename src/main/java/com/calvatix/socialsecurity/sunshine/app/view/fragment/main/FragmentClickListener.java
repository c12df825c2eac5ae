/*
 * Sends every click, with the MainFragment captured at creation, to the static
 * MainFragment.handleClick. MainFragment decides what each view does.
 */
package com.calvatix.socialsecurity.sunshine.app.view.fragment.main;

import android.view.View;

final class FragmentClickListener implements View.OnClickListener {
    private final MainFragment fragment;

    private FragmentClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MainFragment fragment) {
        return new FragmentClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        MainFragment.handleClick(this.fragment, v);
    }
}
