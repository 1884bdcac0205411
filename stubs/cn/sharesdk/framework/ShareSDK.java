// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): no social network; hands out platforms by name and keeps what was shared.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ShareSDK {
    /** Everything shared so far: the share params plus "platform" (the platform name), oldest first. */
    public static final List<HashMap<String, Object>> SHARED = Collections.synchronizedList(new ArrayList<HashMap<String, Object>>());

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
