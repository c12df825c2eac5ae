/*
 * Holds the process-wide Volley queues, image loaders and the request and response settings as
 * static state. init must run first: the getters for queue and loaders throw IllegalStateException
 * before it, and the add methods drop requests. Ordinary requests go to a default queue and
 * uploads to a second queue built on MultipartStack. The two configuration getters create defaults
 * when init was never given any.
 */
package com.quavetor.android.androidlibrary.net;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.quavetor.android.androidlibrary.net.cache.BitmapLruCache;
import com.quavetor.android.androidlibrary.net.volley.MultipartStack;

public class RequestCenter {
    private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader;
    private static ImageLoader mLocalImageLoader;
    private static RequestConfiguration mRequestConfiguration;
    private static ResponseConfiguration mResponseConfiguration;
    private static RequestQueue mMultipartRequestQueue;

    private RequestCenter() {
    }

    public static void init(Context context) {
        init(context, new RequestConfiguration(), new ResponseConfiguration());
    }

    public static void init(Context context, RequestConfiguration requestConfiguration, ResponseConfiguration responseConfiguration) {
        mRequestConfiguration = requestConfiguration;
        mResponseConfiguration = responseConfiguration;
        // Queue for ordinary requests and for both image loaders.
        mRequestQueue = Volley.newRequestQueue(context);
        // Separate queue whose HTTP stack is MultipartStack, used by addUploadRequest.
        mMultipartRequestQueue = Volley.newRequestQueue(context, new MultipartStack());
        int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        //使用内存的1/8作为图片缓存
        int cacheSize = 1024 * 1024 * memClass / 8;
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(cacheSize));
        // Nothing is cached: each lookup decodes the file from disk, and a null decode makes
        // ImageLoader fetch through mRequestQueue.
        mLocalImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                url = url.substring(url.indexOf("file://") + 7);
                return BitmapFactory.decodeFile(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                // do nothing
            }
        });
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    /**
     * The tag is set only when non-null; before init the request is not queued.
     */
    public static void addRequest(Request<?> request, Object tag) {
        if (tag != null) {
            request.setTag(tag);
        }

        if (mRequestQueue != null) {
            mRequestQueue.add(request);
        }
    }

    /**
     * Same as addRequest but for the multipart queue.
     */
    public static void addUploadRequest(Request<?> request, Object tag) {
        if (tag != null) {
            request.setTag(tag);
        }

        if (mMultipartRequestQueue != null) {
            mMultipartRequestQueue.add(request);
        }
    }

    /**
     * Cancels only in the main queue; uploads in the multipart queue keep running. Throws
     * NullPointerException before init.
     */
    public static void cancelAll(Object tag) {
        mRequestQueue.cancelAll(tag);
    }

    public static ImageLoader getImageLoader() {
        if (mImageLoader != null) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }

    public static ImageLoader getLocalImageLoader() {
        if (mLocalImageLoader != null) {
            return mLocalImageLoader;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }

    /**
     * Creates a default configuration if init was not given one.
     */
    public static RequestConfiguration getRequestConfiguration() {
        if (mRequestConfiguration == null) {
            mRequestConfiguration = new RequestConfiguration();
        }
        return mRequestConfiguration;
    }

    public static ResponseConfiguration getResponseConfiguration() {
        if (mResponseConfiguration == null) {
            mResponseConfiguration = new ResponseConfiguration();
        }
        return mResponseConfiguration;
    }
}
