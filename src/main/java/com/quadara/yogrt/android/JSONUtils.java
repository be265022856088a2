/*
 * Converts objects to and from JSON through one shared Gson instance. Gson instances are
 * thread-safe, so the static field can serve every caller.
 */
package com.quadara.yogrt.android;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON to and from objects with Gson
 */
public class JSONUtils {
    private static final Gson mGson = new Gson();

    public static String toJson(Object object) {
        return mGson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> tclass) {
        return mGson.fromJson(json, tclass);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> fromJsonList(String json, Class<T> tclass) {
        // A plain List.class would lose the element type and give maps instead of objects, so the
        // List<T> type is built at run time, e.g. List<ProductInfo> for ProductInfo.class.
        return (List<T>) mGson.fromJson(json, TypeToken.getParameterized(List.class, tclass).getType());
    }
}
