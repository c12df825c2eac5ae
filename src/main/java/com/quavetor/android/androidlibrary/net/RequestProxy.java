/*
 * Queues a request through RequestCenter only when AndroidNetworkUtility reports a connection.
 * Each request is tagged with this proxy, so RequestCenter.cancelAll with this instance cancels
 * all it has queued in the main queue.
 */
package com.quavetor.android.androidlibrary.net;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.quavetor.android.androidlibrary.R;
import com.quavetor.android.androidlibrary.utility.AndroidNetworkUtility;

public class RequestProxy {
    /**
     * 执行网络请求
     */
    public void executeRequest(Context context, Request<?> request) {
        int result = AndroidNetworkUtility.getNetType(context);
        // No connection shows a toast, and the request is not queued.
        if (result == AndroidNetworkUtility.UNCONNECTED) {
            Toast.makeText(context, R.string.common_label_network_failure, Toast.LENGTH_LONG).show();
        } else {
            RequestCenter.addRequest(request, this);
        }
    }
}
