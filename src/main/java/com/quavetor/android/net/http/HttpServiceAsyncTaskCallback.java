/*
 * An async task callback whose completion delivers the response as a JSONObject.
 */
package com.quavetor.android.net.http;

import org.json.JSONObject;

public interface HttpServiceAsyncTaskCallback extends BaseHttpServiceAsyncTaskCallback{
    void onComplete(JSONObject result);
}
