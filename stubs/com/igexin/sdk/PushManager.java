// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager): no push service; gives this install a client id.
package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private final String clientId = UUID.randomUUID().toString().replace("-", "");

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts the push service (none here). */
    public void initialize(Context context) {
    }

    public String getClientid(Context context) {
        return clientId;
    }

    public String getVersion(Context context) {
        return "2.10.2.0";
    }

    /** Sends the receipt of a pass-through message; accepted. */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return true;
    }
}
