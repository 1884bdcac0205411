/*
 * Wraps one shared Gson instance for JSON conversion; a parse failure is logged together with the
 * JSON and becomes null instead of an exception.
 */
package com.belvitec.fiberhome.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtils {
    /**
     * A single Gson is reused because Gson instances are thread-safe.
     */
    private static final Gson gson = new Gson();

    /**
     * 解析失败时返回null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtil.e("GsonUtils", "json解析失败:" + json);
            return null;
        }
    }

    /**
     * This overload takes a Type for generic targets such as lists, which a Class cannot describe.
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            LogUtil.e("GsonUtils", "json解析失败:" + json);
            return null;
        }
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
