package com.calvatix.scorpion.social_android.view;

import android.content.Context;

/**
 * Update screen: offers an update found at its download address, supplies a context and is told
 * when there is no update.
 */
public interface IAutoUpdateView {

    void offerUpdate(String downloadUrl);
    Context getViewContext();

    void onNoUpdate();
}
