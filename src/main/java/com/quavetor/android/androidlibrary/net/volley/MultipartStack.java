/*
 * An HttpStack that sends only MultipartRequest instances, as a POST through Apache HttpClient.
 * For any other request it returns null without sending anything. For a multipart request it
 * builds the entity, merges the headers, forces the User-Agent and runs the POST synchronously on
 * the calling thread.
 */
package com.quavetor.android.androidlibrary.net.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;
import com.quavetor.android.androidlibrary.net.MultipartRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class MultipartStack implements HttpStack {
    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        HttpResponse response = null;
        if(request instanceof MultipartRequest){
                // A new DefaultHttpClient is created for each request, so no connections or
                // cookies are shared between calls.
                HttpClient client = new DefaultHttpClient();

                // Sets up the request.
                String postUrl=request.getUrl();
                HttpPost httpPost = new HttpPost(postUrl);
                MultipartRequest multipartRequest=(MultipartRequest)request;
                // The multipart entity must be built before getRequestEntity is read on the next
                // step. Otherwise there is no entity to attach.
                multipartRequest.buildMultipartEntity();

                httpPost.setEntity(multipartRequest.getRequestEntity());
                // Volley's additional headers first, then the request's own, as Volley's stacks do.
                Map<String, String> headers = new HashMap<>(additionalHeaders);
                // putAll runs after the copy, so on a name clash the request's value replaces
                // Volley's. For example, a Content-Type present in both maps ends up as the
                // request's value.
                headers.putAll(request.getHeaders());
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    httpPost.setHeader(header.getKey(), header.getValue());
                }
                // This is set after the merged headers, so it overrides any User-Agent supplied by
                // Volley or by the request.
                httpPost.setHeader("User-Agent","Android");
                response = client.execute(httpPost);
                // Get the response
                response.getEntity();
        }
        return response;
    }
}
