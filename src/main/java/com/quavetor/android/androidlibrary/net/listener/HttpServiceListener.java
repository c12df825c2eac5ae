/*
 * Connects Volley's success and error listeners to HttpServiceHandler, so one object can be passed
 * to a Volley request as both listeners. Start and cancel do nothing here. Subclasses must supply
 * the done and fail handlers.
 */
package com.quavetor.android.androidlibrary.net.listener;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public abstract class HttpServiceListener<T> implements Response.ErrorListener, Response.Listener<T>,HttpServiceHandler<T> {

    @Override
    public void callHttpServiceDidStart() {
    }
    @Override
    public abstract void callHttpServiceDidDone(T dataObject);
    @Override
    public void callHttpServiceDidCancel() {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every Volley error is reported with code -1. A timeout gets a fixed message. Other
        // errors pass on Volley's message, which can be null.
        if(error instanceof TimeoutError){
            callHttpServiceDidFail(-1,"Time out.");
        }else{
            callHttpServiceDidFail(-1,error.getMessage());
        }
    }

    @Override
    public void onResponse(T response) {
        callHttpServiceDidDone(response);
    }

}
