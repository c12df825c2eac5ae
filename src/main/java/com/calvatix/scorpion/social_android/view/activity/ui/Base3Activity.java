/*
 * Base activity for the app's screens. It watches connectivity broadcasts for its whole life and
 * shows or hides a red "no network available" banner. It also offers helpers that configure a
 * shared title bar. Subclasses must call setContentView before configureTitleBar or any other
 * helper, since each helper looks up views in the inflated layout. The banner view is bound only
 * in configureTitleBar.
 */
package com.calvatix.scorpion.social_android.view.activity.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.TextView;

import com.calvatix.scorpion.social_android.R;
import com.quavetor.android.androidlibrary.utility.LogUtility;

public class Base3Activity extends AppCompatActivity {
    /**
     * Null until configureTitleBar runs; the receiver checks for null, so broadcasts that arrive
     * earlier only log.
     */
    private TextView netHintView;

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only connectivity changes are acted on, matching the single action in the filter
            // registered in onCreate.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                LogUtility.d("网络状态已改变");
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                // A null active network, or one not available, counts as offline.
                if (info != null && info.isAvailable()) {
                    LogUtility.d("当前网络名称:" + info.getTypeName());

                    if (null != netHintView) {
                        // Going back online hides the banner and clears its text.
                        netHintView.setVisibility(View.GONE);
                        netHintView.setText(null);
                    }
                } else {
                    LogUtility.d("没有可用的网络");
                    if (null != netHintView) {
                        netHintView.setVisibility(View.VISIBLE);
                        netHintView.setText("没有可用的网络");
                        netHintView.setTextSize(18f);
                        netHintView.setTextColor(Color.RED);
                    }
                }
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity. This runs before the subclass inflates its layout.
        registerReceiver(networkReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
    }

    /**
     * The flags are boxed Booleans unboxed in the ternaries, so a null argument throws. The banner
     * is bound here too, so screens that skip this call never show it.
     */
    protected void configureTitleBar(String title, Boolean showHomeButton, Boolean showMenuButton) {
        ((AppCompatTextView) findViewById(R.id.action_title)).setText(title);
        findViewById(R.id.action_home).setVisibility(showHomeButton ? View.VISIBLE : View.GONE);
        findViewById(R.id.action_menu).setVisibility(showMenuButton ? View.VISIBLE : View.GONE);
        netHintView = (TextView)findViewById(R.id.net_hint);
    }

    /**
     * Each helper from here on expects the current layout to contain the matching title-bar view
     * id.
     */
    protected void setCloseAllVisible(boolean isVisible) {
        findViewById(R.id.action_close_all).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    protected void setCloseAllListener(View.OnClickListener listener) {
        findViewById(R.id.action_close_all).setOnClickListener(listener);
    }

    protected void setHomeListener(View.OnClickListener listener) {
        findViewById(R.id.action_home).setOnClickListener(listener);
    }

    protected void setMenuText(String text) {
        ((TextView) findViewById(R.id.action_menu)).setText(text);
    }

    protected void setMenuListener(View.OnClickListener listener) {
        findViewById(R.id.action_menu).setOnClickListener(listener);
    }
}
