/*
 * Builds a payment request URL from the intent extras and the stored token, and loads it in a
 * WebView with JavaScript on. The payer is resolved first, then each parameter is added only when
 * it has text.
 */
package com.calvatix.scorpion.social_android.view.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.AgencyProcessBean;
import com.calvatix.scorpion.social_android.bean.FlexibleAccountInfo;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.view.activity.ui.Base3Activity;

/**
 * Opens the payment page for the chosen insurance type and amount, for the payer named by the
 * extras (agencyBean, then memberInfo, then isDb/toIdNumber) or else for the logged-in user.
 */
public class WebActivity extends Base3Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        configureTitleBar("保费缴纳", true, false);
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String isDb = getIntent().getStringExtra("isDb");
        String toIdNumber = getIntent().getStringExtra("toIdNumber");
        AgencyProcessBean agencyBean = (AgencyProcessBean) getIntent().getSerializableExtra("agencyBean");
        FlexibleAccountInfo memberInfo = (FlexibleAccountInfo) getIntent().getSerializableExtra("memberInfo");
        // agencyBean wins over memberInfo, and either one overrides the isDb and toIdNumber
        // extras. For example, an agencyBean whose idNumber is X together with an extra isDb of 0
        // gives the page isDb=1 and toIdNumber=X.
        if (agencyBean != null) {
            isDb = "1";
            toIdNumber = agencyBean.getIdNumber();
        } else if (memberInfo != null) {
            isDb = "1";
            toIdNumber = memberInfo.getIdNumber();
        }

        Uri.Builder builder = Uri.parse("https://pension.example/api/userPayPension/pay").buildUpon();
        // With no stored token the token parameter is left out rather than sent empty.
        appendParam(builder, "token", AppSingleton.getInstance().getToken());
        appendParam(builder, "payType", getIntent().getStringExtra("payType"));
        appendParam(builder, "actualMoney", getIntent().getStringExtra("actualMoney"));
        appendParam(builder, "insuranceType", getIntent().getStringExtra("insuranceType"));
        appendParam(builder, "isDb", isDb);
        appendParam(builder, "toIdNumber", toIdNumber);

        WebView webView = (WebView) findViewById(R.id.pay_web);
        // Scripts are enabled for this page only; SimpleWebActivity keeps the default.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link and redirect navigation inside this view instead of
        // handing it to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(builder.build().toString());
    }

    private static void appendParam(Uri.Builder builder, String key, String value) {
        // Null and empty values are both skipped; appendQueryParameter percent-encodes what is
        // kept.
        if (!TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(key, value);
        }
    }
}
