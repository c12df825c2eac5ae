/*
 * Posts scanned QR content, taken from the "CONTENT" extra, as a plain-text body to a decoding
 * endpoint. If the response is an http or https URL with a host, it opens in the layout's WebView;
 * any other response, a timeout or another error shows a toast instead. The action bar's up button
 * closes the activity.
 */
package com.calvatix.scorpion.social_android.view.activity;

import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavetor.android.androidlibrary.utility.LogUtility;
import com.calvatix.scorpion.social_android.R;
import com.quavetor.android.androidlibrary.net.RequestCenter;

import java.util.HashMap;
import java.util.Map;

public class ScanResultsActivity extends BaseActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        configureActionBar();
        loadScanResult();
    }

    private void configureActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("扫描结果");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishes on the up arrow, then still falls through to the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }


    private void loadScanResult() {
        final String contents = getIntent().getStringExtra("CONTENT");
        LogUtility.d(contents);
        // A Volley StringRequest whose error listener separates timeouts from all other errors;
        // both only show a toast.
        StringRequest request = new StringRequest(Request.Method.POST, "https://service.example:7080/api/desqr", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                forwardResult(response);
            }

            private void forwardResult(String result) {
                showResultInWebView(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError) {
                    Toast.makeText(ScanResultsActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ScanResultsActivity.this, "未能识别此二维码", Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            // The body is the raw scanned text from String.getBytes, which uses the platform
            // default charset, paired with a text/plain header.
            @Override
            public byte[] getBody() throws AuthFailureError {
                return contents.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "text/plain");
                return headers;
            }
        };
        RequestCenter.addRequest(request, this);
    }


    private void showResultInWebView(String result) {
        if (!isWebUrl(result)) {
            Toast.makeText(ScanResultsActivity.this, "未能识别此二维码", Toast.LENGTH_SHORT).show();
            return;
        }
        WebView webView = (WebView) findViewById(R.id.qr_web);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // SSL errors cancel the page load instead of proceeding.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        // JavaScript alerts appear as toasts instead of dialogs; returning true marks them as
        // handled.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Toast.makeText(ScanResultsActivity.this, message, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        webView.loadUrl(result);
    }

    /**
     * Returns false for null. The input is trimmed, the scheme is compared without regard to case,
     * and the host must be present and non-empty.
     */
    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && uri.getHost() != null && !uri.getHost().isEmpty();
    }
}
