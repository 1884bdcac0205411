// Stand-in for the Baidu map SDK (com.baidu.mapapi.SDKInitializer): nothing to set up for the stand-in map.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
