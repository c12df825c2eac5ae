/*
 * Parses JSON text into a typed object with one shared Jackson mapper; the TypeReference keeps
 * generic arguments that a plain Class would lose.
 */
package com.quavetor.android.utility;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JsonUtility {
    /**
     * Fields with no matching property are skipped instead of failing the parse.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static <T> T parse(String json, TypeReference<T> typeReference) throws IOException {
        return mapper.readValue(json, typeReference);
    }
}
