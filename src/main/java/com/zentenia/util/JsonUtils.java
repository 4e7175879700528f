package com.zentenia.util;

import com.draratra.driver95128.model.Response;
import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON 转换工具，基于 Gson
 */
public class JsonUtils {

    /**
     * A Gson instance is thread-safe, so one is shared by all callers.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * type is the full generic type, e.g. new TypeToken&lt;List&lt;AppMenu&gt;&gt;(){}.getType().
     * Malformed JSON throws JsonSyntaxException; empty text gives null.
     */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    /**
     * Parses a server reply of the shape {ret, msg, data}; type is the whole Response type, e.g.
     * new TypeToken&lt;Response&lt;ResponseMap&gt;&gt;(){}.getType().
     */
    public static <T> Response<T> toResponse(String json, Type type) {
        // Works like fromJson. A type that is not a Response ends in a ClassCastException here.
        return GSON.fromJson(json, type);
    }
}
