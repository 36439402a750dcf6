package com.renratro.android.obfuscated;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Reads a JSON array body into a List of the given class.
 */
public class ListResponse<T> extends SingleObjectResponse<List<T>> {
    public ListResponse(Class<T> clazz) {
        this(clazz, new Gson());
    }

    public ListResponse(Class<T> clazz, Gson gson) {
        super(TypeToken.getParameterized(List.class, clazz).getType(), gson);
    }
}
