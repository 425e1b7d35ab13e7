/*
 * Parses query parameters from a URL string into ContentValues and looks them up by key regardless
 * of case. getParams produces the map that getValue searches.
 */
package com.obterix.move.download;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class UrlChecker {

    private UrlChecker() {
    }

    /**
     * 根据地址获取参数
     */
    public static final ContentValues getParams(String url) {
        // Stays null unless at least one parameter is parsed, so URLs without usable parameters
        // give null, not an empty map.
        ContentValues map = null;
        if (!TextUtils.isEmpty(url)) {
            String[] urlSplit = url.split("\\?");
            // Only the text between the first and second ? is read. Example: for
            // p?x=1&y=a=b&x=2&=3&z the result is x=1 and y=a=b; the second x is dropped as a
            // duplicate, =3 has an empty key, and z has no =.
            if (urlSplit != null && urlSplit.length > 0 && urlSplit.length >= 2 && !TextUtils.isEmpty(urlSplit[1])) {
                String[] paramSplit = urlSplit[1].split("\\&");
                String[] keyValue;
                if (paramSplit != null && paramSplit.length > 0) {
                    for (int i = 0; i < paramSplit.length; i++) {
                        if (!TextUtils.isEmpty(paramSplit[i]) && paramSplit[i].indexOf("=") != -1) {
                            // The limit of 2 keeps any further = inside the value.
                            keyValue = paramSplit[i].split("=", 2);
                            if (keyValue == null || TextUtils.isEmpty(keyValue[0])) {
                                continue;
                            } else {
                                if (map == null) {
                                    map = new ContentValues();
                                }
                                if (!map.containsKey(keyValue[0])) {
                                    map.put(keyValue[0], keyValue.length >= 2 ? keyValue[1] : "");
                                }
                            }
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * 获取值（键名不区分大小写）
     */
    public static final String getValue(String key, ContentValues map) {
        // Compares lower-cased keys in the default locale and returns the first match's value as a
        // string, or null when the key is empty, the map is null or empty, or nothing matches.
        String value = null;
        if (!TextUtils.isEmpty(key) && map != null && map.size() > 0) {
            Set<Map.Entry<String, Object>> entries = map.valueSet();
            if (entries != null) {
                for (Map.Entry<String, Object> entry : entries) {
                    if (entry != null && !TextUtils.isEmpty(entry.getKey())
                            && entry.getKey().toLowerCase(Locale.getDefault()).equals(key.toLowerCase(Locale.getDefault()))) {
                        value = entry.getValue().toString();
                        break;
                    }
                }
            }
        }
        return value;
    }

}
