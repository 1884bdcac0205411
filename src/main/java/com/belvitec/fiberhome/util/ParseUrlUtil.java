/*
 * Splits the part of a URL after '?' into a key-value map. A null URL or a URL without '?' yields
 * an empty map that the caller can modify.
 */
package com.belvitec.fiberhome.util;

import java.util.HashMap;
import java.util.Map;

public class ParseUrlUtil {
    /**
     * 解析url中?后面的参数为键值对
     */
    public static Map<String, String> URLRequest(String url) {
        Map<String, String> map = new HashMap<String, String>();
        if (url == null) {
            return map;
        }
        int index = url.indexOf('?');
        if (index < 0) {
            return map;
        }
        // Example: "a?x=1&y&x=2" gives {x=2, y=""}. Empty pairs are skipped, and a repeated key
        // keeps its last value.
        for (String pair : url.substring(index + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            } else if (pair.length() > 0) {
                map.put(pair, "");
            }
        }
        return map;
    }
}
