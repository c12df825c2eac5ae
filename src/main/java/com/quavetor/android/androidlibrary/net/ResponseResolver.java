/*
 * Converts response text into a result; set on HttpRequest, it replaces JsonUtility parsing.
 */
package com.quavetor.android.androidlibrary.net;

import java.io.IOException;

public interface ResponseResolver<T> {
    T convert(String json) throws IOException;
}
