// Stand-in for the MSP base SDK's JSON helper (com.heytap.msp.sdk.base.common.util.JsonUtil), on Gson.
// A text that does not parse gives null, as the callers expect.
package com.heytap.msp.sdk.base.common.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Map;

public final class JsonUtil {
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String beanToJson(Object bean) {
        return GSON.toJson(bean);
    }

    public static <T> T jsonToBean(String json, Class<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String mapToJson(Map<?, ?> map) {
        return GSON.toJson(map);
    }
}
