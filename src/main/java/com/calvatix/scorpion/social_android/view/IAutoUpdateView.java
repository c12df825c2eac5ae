package com.calvatix.scorpion.social_android.view;

import android.content.Context;

/**
 * Update screen: shows messages, supplies a context and is told when an update starts.
 */
public interface IAutoUpdateView {

    void showMessage(String m);
    Context getViewContext();

    void onUpdateStart();
}
