/*
 * Wraps one shared Gson instance for converting objects, lists and JSON strings.
 */
package com.beltavan.itlms.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Gson 解析工具
 */
public class JsonUtils {

    /**
     * Gson instances are thread-safe, so one static instance serves every call.
     */
    private static final Gson gson = new Gson();

    /**
     * json 转对象，null 或空串返回 null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * 对象转 json
     */
    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * json 数组转 List，null 或空串返回 null
     */
    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        // Builds the runtime type List<clazz>, since erasure leaves List<T> without an element
        // type; without it Gson would produce maps instead of clazz objects.
        Type type = TypeToken.getParameterized(List.class, clazz).getType();
        return gson.fromJson(json, type);
    }
}
