/*
 * Handles taps on the apply entry of SocialCardFragment by showing one fixed short toast. It makes
 * no navigation or network call.
 */
package com.calvatix.socialsecurity.sunshine.app.view.fragment.main;

import android.view.View;
import android.widget.Toast;

final class ApplyClickListener implements View.OnClickListener {
    private final SocialCardFragment fragment;

    private ApplyClickListener(SocialCardFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(SocialCardFragment fragment) {
        return new ApplyClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(fragment.getContext(), "该功能暂未开通", Toast.LENGTH_SHORT).show();
    }
}
