/*
 * Inflates the fragment_hot_question layout as this fragment's whole view, with no state,
 * listeners or data loading; attachToRoot is false because the fragment manager adds the returned
 * view to the container itself.
 */
package com.calvatix.scorpion.social_android.view.fragment.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.view.fragment.BaseFragment;

public class HotQuestionFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hot_question, container, false);
    }
}
