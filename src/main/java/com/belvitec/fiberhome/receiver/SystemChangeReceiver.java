/*
 * On each connectivity-change broadcast, checks NetUtils.hasNetwork and posts a NetworkEvent
 * carrying NETWORK_CONNECTED or NETWORK_DISCONNECTED to the default EventBus. Other broadcast
 * actions are ignored.
 */
package com.belvitec.fiberhome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.util.NetUtils;

import de.greenrobot.event.EventBus;

/**
 * 网络连接变化时通知界面（圈子页显示"未连接"）
 */
public class SystemChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            EventBus.getDefault().post(new Event.NetworkEvent(NetUtils.hasNetwork(context)
                    ? Event.NETWORK_CONNECTED : Event.NETWORK_DISCONNECTED));
        }
    }
}
