/*
 * Turns a response string into T. It first checks that the string is a JSON object with org.json,
 * and only then binds it to the TypeReference with JsonUtility.
 */
package com.quavetor.android.androidlibrary.net.json;

import com.fasterxml.jackson.core.type.TypeReference;
import com.quavetor.android.androidlibrary.net.ResponseResolver;
import com.quavetor.android.utility.JsonUtility;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The TypeReference passed in is kept for the whole life of the resolver, so one instance always
 * resolves to the same target type.
 */
public class JsonResolver<T> implements ResponseResolver<T>{
    private TypeReference<T> typeReference;

    public JsonResolver(TypeReference<T> typeReference) {
        this.typeReference=typeReference;
    }

    @Override
    public T convert(String s) {
        // Falls back to the raw string when it is not a JSON object
        Object object=s;
        // If the string is not a JSON object, the JSONException is caught and the unparsed string
        // is returned cast to T. If binding fails with an IOException, the result is null.
        try {
            new JSONObject(s);
            object= JsonUtility.parse(s,typeReference);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            s=null;
            object=null;
        }
        return (T)object;
    }

}
