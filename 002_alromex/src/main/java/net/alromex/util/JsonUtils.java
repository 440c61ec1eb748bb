/*
 * Gson builder that leaves HTML characters unescaped, allows NaN and infinities, and registers
 * JsonExtraTypeAdapterFactory with Gson's default exclusion rules.
 */
package net.alromex.util;

import com.google.gson.GsonBuilder;
import com.google.gson.internal.Excluder;

public class JsonUtils {

    public static GsonBuilder getCustomGsonBuilder() {
        return new GsonBuilder()
                .disableHtmlEscaping()
                .serializeSpecialFloatingPointValues()
                .registerTypeAdapterFactory(new JsonExtraTypeAdapterFactory(Excluder.DEFAULT));
    }
}
