/*
 * Title-bar screen with one WebView that loads the detailUrl extra; Back closes it.
 */
package com.calvatix.scorpion.social_android.view.activity.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvatix.scorpion.social_android.R;

/**
 * Shows the page named by the "detailUrl" extra.
 */
public class SimpleWebActivity extends Base3Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_web);
        // The title stays fixed whatever page is shown.
        configureTitleBar("详情", true, false);
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = (WebView) findViewById(R.id.simple_web_view);
        // Keeps navigation in this view. JavaScript stays off, the WebView default, so pages that
        // need scripts will not run them.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("detailUrl"));
    }
}
