/*
 * Parses JSON into a given class with one shared Gson instance and turns parse errors into null,
 * so callers must check the result.
 */
package com.renrelin.discount.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GsonUtil {
    private static final Gson gson = new Gson();

    /**
     * 解析失败返回null
     */
    public static <T> T json2Bean(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
