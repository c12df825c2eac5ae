/*
 * Reads the installed app's version name from PackageManager and sends it as a query parameter in
 * a plain GET-style StringRequest to the version endpoint. The raw String reply goes to onResponse
 * and any network error goes to errorListener, both through RequestCenter.
 */
package com.calvatix.scorpion.social_android.biz.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.calvatix.scorpion.social_android.biz.IAutoUpdateBiz;
import com.quavetor.android.androidlibrary.net.RequestCenter;

public class AutoUpdateBizImpl implements IAutoUpdateBiz {
    @Override
    public void checkUpdate(Context context, Response.Listener<String> onResponse, Response.ErrorListener errorListener) {
        StringRequest request;
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName;
        try {
            // The version name comes from the package's own PackageInfo, so the query always
            // reports the build that is actually installed.
            packageInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            versionName = packageInfo.versionName;
            request = new StringRequest("https://pension-api.example:8084/api/app/version?appName=Social-Android&appVersion=" +versionName, onResponse, errorListener);
            RequestCenter.addRequest(request, this);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
