/*
 * Shows one text in the fragment_placeholder layout; newInstance stores the text in the fragment's
 * arguments and onCreateView reads it back, so instances must come from newInstance.
 */
package com.calvatix.scorpion.social_android.view.fragment.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvatix.scorpion.social_android.R;

/**
 * One banner page showing the text it was created with.
 */
public class PlaceholderFragment extends Fragment {

    private static final String ARG_TEXT = "text";

    /**
     * Uses arguments rather than a constructor parameter, because the framework recreates
     * fragments with the no-argument constructor and restores their arguments.
     */
    public static PlaceholderFragment newInstance(String text) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_placeholder, container, false);
        ((TextView) view.findViewById(R.id.placeholder_text)).setText(getArguments().getString(ARG_TEXT));
        return view;
    }
}
