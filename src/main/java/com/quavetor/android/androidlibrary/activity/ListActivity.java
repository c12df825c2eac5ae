/*
 * Abstract activity that hosts one list fragment. onCreate sets a container layout, and the first
 * onStart calls initView and then initData through BaseActivity's initialize hook. Subclasses can
 * insert a top bar with addTopBar and hand their fragment to initFragmentView, which stores it and
 * adds it to the fragment container.
 */
package com.quavetor.android.androidlibrary.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quavetor.android.androidlibrary.R;
import com.quavetor.android.androidlibrary.fragment.ListFragment;

/**
 * 列表类Fragment的上层容器
 */
public abstract class ListActivity<T> extends BaseActivity {

    protected Context mContext;

    protected ListFragment<T> listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);
        mContext = this;
    }

    @Override
    protected void initialize() {
        // initView runs before initData, so data loading can use the views it created.
        initView();
        initData();
    }

    protected abstract void initView();

    protected abstract void initData();

    protected ViewGroup addTopBar() {
        // Inflated without a parent and returned, so the caller can set the bar's title or
        // buttons.
        ViewGroup view = (ViewGroup) View.inflate(this, R.layout.layout_simple_actionbar, null);
        addTopBar(view);
        return view;
    }

    protected void addTopBar(ViewGroup view) {
        ViewGroup root = (ViewGroup) findViewById(R.id.root_container);
        // Index 0 puts the bar above the fragment container, at full width and its own height.
        root.addView(view, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    protected void initFragmentView(ListFragment<T> fragment) {
        listFragment = fragment;
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, fragment);
        // The commit is applied later, so the fragment's views may not exist yet when this
        // returns.
        fragmentTransaction.commit();
    }

}
