/*
 * Reads a paged list response into a ListResultWrapper. JsonUtility parses the string into a
 * ClientResponse whose data holds a total count and a list of maps. ReflectionUtility then turns
 * each map into an object of the class that getGenericTypeClass reports for this resolver. The
 * total and the converted items are wrapped together, with the items in their original order.
 */
package com.quavetor.android.androidlibrary.net.json;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.gson.internal.LinkedTreeMap;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.entity.ListResultWrapper;
import com.quavetor.android.androidlibrary.net.ResponseResolver;
import com.quavetor.android.utility.JsonUtility;
import com.quavetor.android.utility.ReflectionUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListResultWrapperResolver<T> implements ResponseResolver<ListResultWrapper<T>>{
    @Override
    public ListResultWrapper<T> convert(String s) throws IOException {
        // The code needs getData() and its content to be non-null. Both are dereferenced without
        // checks.
        ClientResponse<ListResultWrapper<LinkedTreeMap<String,String>>> clientResponse
                =JsonUtility.parse(s,new TypeReference<LinkedTreeMap<String,String>>(){});

        Long count=clientResponse.getData().getTotalElements();
        // The list is sized to the content count, so filling it never makes it grow. An empty
        // content list gives an empty result that still carries the total.
        List<T> content=new ArrayList<T>(clientResponse.getData().getContent().size());
        for(LinkedTreeMap<String,String> map:clientResponse.getData().getContent()){
            // Each element is resolved against this instance's generic type class. The map's
            // string values become the fields of the new object.
            content.add((T)ReflectionUtility.mapToOjbect(map,ReflectionUtility.getGenericTypeClass(this)));
        }
        ListResultWrapper<T> result = new ListResultWrapper<>(count,content);
        return result;
    }
}
