package com.example.yidongfa.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;

/**
 * JSON text to objects with Gson.
 */
public class DataFactory {

    private static final Gson gson = new Gson();

    /** A JSON array to a list of clazz. */
    public static <T> ArrayList<T> jsonToArrayList(String json, Class<T> clazz) {
        ArrayList<T> list = new ArrayList<>();
        JsonArray array = gson.fromJson(json, JsonArray.class);
        if (array != null) {
            for (JsonElement e : array) list.add(gson.fromJson(e, clazz));
        }
        return list;
    }

    /** A JSON object to one clazz. */
    public static <T> T getInstanceByJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
