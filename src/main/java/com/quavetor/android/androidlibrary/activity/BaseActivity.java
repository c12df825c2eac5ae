/*
 * Base activity that creates a RequestProxy in onCreate and runs the initialize hook on the first
 * onStart of each instance. It sends Volley requests through that proxy, passing this activity
 * along. setSimpleTopTitleBar fills the action bar's custom title layout and wires its back button
 * to onBackPressed.
 */
package com.quavetor.android.androidlibrary.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.quavetor.android.androidlibrary.R;
import com.quavetor.android.androidlibrary.net.RequestProxy;

public class BaseActivity extends Activity {

    /**
     * Kept per instance, so a recreated activity runs initialize again.
     */
    private boolean initialized;

    private RequestProxy requestProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestProxy = new RequestProxy();
    }

    /**
     * Does nothing when the activity has no action bar.
     */
    protected void setSimpleTopTitleBar(String title) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.layout_simple_actionbar);
            TextView topTitle = (TextView) actionBar.getCustomView().findViewById(R.id.top_bar_title_text);
            topTitle.setText(title);
            actionBar.getCustomView().findViewById(R.id.top_bar_back_button).setVisibility(View.VISIBLE);
            actionBar.getCustomView().findViewById(R.id.top_bar_back_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!initialized) {
            initialize();
            initialized = true;
        }
    }

    /**
     * Empty hook that runs after onCreate, so overrides can use views set up there.
     */
    protected void initialize() {

    }

    /**
     * Needs onCreate to have run first, because the proxy is created there.
     */
    protected void executeRequest(Request<?> request) {
        requestProxy.executeRequest(this, request);
    }

}
