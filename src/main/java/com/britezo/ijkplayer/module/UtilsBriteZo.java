/*
 * Two static helpers: checkIsLive tells rtmp or rtsp URLs apart from others by their scheme
 * prefix, and getMapFromJSON flattens a JSON object's top-level entries into a string map.
 */
package com.britezo.ijkplayer.module;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class UtilsBriteZo {

    /**
     * 是否直播地址（rtmp、rtsp）
     */
    public static boolean checkIsLive(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase(Locale.ROOT);
        return lower.startsWith("rtmp://") || lower.startsWith("rtsp://");
    }

    /**
     * JSON转换为Map，null时为空Map
     */
    public static Map<String, String> getMapFromJSON(JSONObject json) {
        Map<String, String> map = new HashMap<String, String>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString stores each value as text, and the HashMap keeps no key order.
                map.put(key, json.optString(key));
            }
        }
        return map;
    }
}
