// Stand-in for the init manager's JSON helper (com.ixnetia.initmanager, not in this repo), not served.
package com.ixnetia.initmanager.Utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * 取 Json 对象中一个键的值
 */
public class GsonUtils {

    /**
     * @return 该键的值，没有该键时为 null
     */
    public static String getValue(String json, String key) {
        JsonElement value = JsonParser.parseString(json).getAsJsonObject().get(key);
        return value == null ? null : value.getAsString();
    }
}
