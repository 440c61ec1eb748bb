package net.alromex.util;

import com.google.gson.Gson;

/**
 * One shared Gson for the program's JSON state and messages: the custom settings of
 * {@link JsonUtils} with the board type adapters of {@link GsonSgfConfig}.
 */
public class GsonHelpers {

    private static final Gson gson = GsonSgfConfig.configGson(JsonUtils.getCustomGsonBuilder()).create();

    private GsonHelpers() {
    }

    /**
     * Null or empty text gives null; malformed JSON throws JsonSyntaxException.
     */
    public static <T> T fromJson(String json, Class<T> c) {
        return gson.fromJson(json, c);
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }
}
