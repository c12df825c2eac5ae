/*
 * Builds a Volley request whose body is either form-encoded parameters or, in RAW mode, a JSON
 * string or caller-supplied raw text, and whose response text is parsed into T. Parameters and
 * headers sit in maps that callers fill before the request is queued; getBody, getParams and
 * getHeaders read them when the request is sent. parseNetworkResponse decodes the bytes with the
 * response charset and converts them through a set ResponseResolver or JsonUtility. A null result
 * becomes a VolleyError; otherwise deliverResponse hands T to the listener.
 */
package com.quavetor.android.androidlibrary.net;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ClearCacheRequest;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;
import com.quavetor.android.utility.JsonUtility;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest<T> extends Request<T> {
    /**
     * The tag is taken from ClearCacheRequest, so this class logs under that name.
     */
    private static final String TAG = ClearCacheRequest.class.getSimpleName();

    /**
     * Gets parsed results, and its generic superclass is what convert reads to find the target
     * type when no resolver is set.
     */
    private final Response.Listener<T> mListener;

    /**
     * Values may be any object or a String[]; null values are skipped by every serializer here.
     */
    protected final Map<String, Object> params = new HashMap<>();
    protected final Map<String, String> headers = new HashMap<>();

    /**
     * FORM is the default; only RAW changes the body in this class.
     */
    protected PostType postType = PostType.FORM;
    /**
     * In RAW mode a non-null value is sent as-is and params are ignored.
     */
    protected String rawParameter;

    private ResponseResolver jsonResolver;

    public HttpRequest(int method, String url, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    /**
     * Defaults to POST with no error listener.
     */
    public HttpRequest(String url, Response.Listener<T> listener) {
        this(url, listener, null);
    }

    public HttpRequest(int method, String url, Response.Listener<T> listener) {
        this(method, url, listener, null);
    }

    /**
     * HttpServiceListener is passed twice, serving as both the success and the error listener.
     */
    public HttpRequest(int method, String url, HttpServiceListener<T> listener) {
        this(method, url, listener, listener);
    }

    public HttpRequest(String url, HttpServiceListener<T> listener) {
        this(url, listener, listener);
    }

    public HttpRequest(String url, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        this(Method.POST, url, listener, errorListener);
    }

    /**
     * 配置判定提交数据方式
     */
    public void setPostType(PostType postType) {
        this.postType = postType;
    }

    public void setJsonResolver(ResponseResolver jsonResolver) {
        this.jsonResolver = jsonResolver;
    }

    /**
     * In RAW mode the body is rawParameter if set, otherwise params as JSON; every other mode uses
     * Volley's form encoding of getParams.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            byte[] body = null;
            if (postType.equals(PostType.RAW)) {
                if (rawParameter == null) {
                    try {
                        body = new ObjectMapper().writeValueAsString(params).getBytes(getParamsEncoding());
                    } catch (JsonProcessingException e) {
                        // If Jackson cannot serialize, the params are rebuilt with each value
                        // turned into a string, e.g. {"ids": "[1, 2]"}.
                        e.printStackTrace();

                        JSONObject object = new JSONObject();
                        for (Map.Entry<String, Object> entry : params.entrySet()) {
                            Object value = entry.getValue();
                            if (value == null) {
                                continue;
                            }

                            // Array values are cast to String[], so only String arrays may be
                            // stored as params.
                            if (value.getClass().isArray()) {
                                object.put(entry.getKey(), Arrays.toString((String[]) value));
                            } else {
                                object.put(entry.getKey(), value.toString());
                            }
                        }
                        body = object.toString().getBytes(getParamsEncoding());
                    }
                } else {
                    body = rawParameter.getBytes(getParamsEncoding());
                }
            } else {
                body = super.getBody();
            }

            return body;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + getParamsEncoding(), e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getBodyContentType() {
        // RAW bodies are labelled plain text even when they hold JSON.
        return postType.equals(PostType.RAW) ? "text/plain;charset=UTF-8" : super.getBodyContentType();
    }

    /**
     * 处理异常错误
     */
    private VolleyError processError(T t) {
        VolleyError error = null;
        if (t == null) {
            error = new VolleyError("服务器无响应");
        } else {
            Log.i(TAG, String.valueOf(t));
        }

        return error;
    }

    /**
     * Goes through getHeaders, so a subclass override of getHeaders receives the header.
     */
    public void putHeader(String key, String value) {
        try {
            getHeaders().put(key, value);
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    /**
     * Flattens params to strings for Volley's form body; a String[] {"a","b"} becomes "[a, b]".
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }

            if (value.getClass().isArray()) {
                map.put(entry.getKey(), Arrays.toString((String[]) value));
            } else {
                map.put(entry.getKey(), value.toString());
            }
        }
        return map;
    }

    public void setParam(String key, Object values) {
        params.put(key, values);
    }

    public void setParam(String key, Object[] values) {
        params.put(key, values);
    }

    public void setParam(Map<String, Object> params) {
        this.params.putAll(params);
    }

    public void removeParam(String key) {
        params.remove(key);
    }

    public String getRawParameter() {
        return rawParameter;
    }

    public void setRawParameter(String rawParameter) {
        this.rawParameter = rawParameter;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            // Uses the charset from the Content-Type header and falls back to the platform default
            // if it is unknown.
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }
        Log.d(TAG, json);
        T result = convert(json);
        if (result == null) {
            // A parse failure or a resolver returning null ends here, with the raw text in the
            // message.
            return Response.error(new VolleyError("数据解析出错. 数据内容:" + json));
        } else {
            VolleyError error = processError(result);
            if (error != null) {
                return Response.error(error);
            } else {
                // The cache entry is derived from the response headers.
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            }
        }
    }

    /**
     * A set resolver takes precedence over JsonUtility, which parses into the listener's declared
     * type. An IOException is logged and gives null.
     */
    private T convert(String json) {
        T result = null;
        try {
            if (jsonResolver != null) {
                // The cast is unchecked, so the resolver must return a T.
                result = (T) jsonResolver.convert(json);
            } else {
                // T is erased here, so the type comes from the listener's type argument, as in
                // new HttpServiceListener<ClientResponse<Foo>>() {...}.
                final Type listenerType = mListener.getClass().getGenericSuperclass();
                result = JsonUtility.parse(json, new TypeReference<T>(){
                    @Override
                    public Type getType() {
                        // Example: for a listener created as new HttpServiceListener<Foo>() {...}
                        // this gives Foo; a listener whose superclass has no type argument gives
                        // Object.class.
                        return listenerType instanceof ParameterizedType
                                ? ((ParameterizedType) listenerType).getActualTypeArguments()[0] : Object.class;
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    /**
     * Returns the live map, so changes made through it alter the body that is sent.
     */
    public Map<String, Object> getParameters() {
        return params;
    }

    /**
     * MULTIMART is acted on only by MultipartRequest; here it behaves like FORM.
     */
    public static enum PostType {FORM, RAW, MULTIMART;}
}
