/*
 * Queues incoming pushes and hands them to the reader thread in batches, 500 ms after the most
 * recent arrival. Each dispatch cancels the pending flush on the main handler and reposts it, so a
 * steady stream of pushes keeps postponing the flush. On flush, ordinary messages are sorted by
 * createms and read first, then the revoke-cache entries in arrival order. When more than 20
 * entries are waiting, a start broadcast goes out and a matching end broadcast follows the flush.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat.msgread;

import android.content.Intent;
import android.os.Handler;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.model.PushBean;
import com.belvitec.fiberhome.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 该类负责消息的排队管理
 */
public class MessageDispatcher {

    private MessageReader messageReader;
    public long groupId;

    private List<PushBean> blockedMsgCache = new ArrayList<>();
    private List<PushBean> blockedRevokeCache = new ArrayList<>();
    /**
     * The long difference is reduced to its sign rather than cast to int, so large gaps cannot
     * overflow, e.g. createms 1000 vs 2000 gives -1000, which becomes -1.
     */
    private final Comparator<PushBean> pushBeanComparator = new Comparator<PushBean>() {
        @Override
        public int compare(PushBean lhs, PushBean rhs) {
            long comp = lhs.createms - rhs.createms;
            return comp > 0 ? 1 : comp < 0 ? -1 : 0;
        }
    };

    public MessageDispatcher(long groupId, MessageReader messageReader) {
        this.groupId = groupId;
        this.messageReader = messageReader;
    }

    public MessageDispatcher(MessageReader messageReader) {
        this.messageReader = messageReader;
    }

    public void dispatch(PushBean pushBean) {

        // Pushes with messagetype 7 and noticetype 3 are held apart, so they are read after every
        // ordinary message in the same batch.
        if (pushBean.messagetype == 7 && pushBean.noticetype == 3) {
            blockedRevokeCache.add(pushBean);
        } else {
            blockedMsgCache.add(pushBean);
        }

        // Both caches count toward the limit, so the 21st waiting entry triggers the start
        // broadcast, and so does every later dispatch while the count stays above 20.
        boolean isMoreMessage = blockedMsgCache.size() + blockedRevokeCache.size() > 20;

        if (isMoreMessage) {
            Intent intent = new Intent("com.belvitec.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_START");
            MyApplication.getApplication().sendBroadcast(intent);
        }

        Handler handler = MyApplication.getMainHandler();
        // Removing before reposting makes the delay restart on each push: pushes at 0, 300 and 600
        // ms give a single flush at 1100 ms.
        handler.removeCallbacks(runMessageDelayDeal);
        handler.postDelayed(runMessageDelayDeal, 500);

    }



    private final Runnable runMessageDelayDeal = new Runnable() {

        @Override
        public void run() {

            LogUtil.d("total msg in cache:[" + (blockedRevokeCache.size()+blockedMsgCache.size()) + "]");

            // Computed before draining because both caches are empty afterwards; this pairs the
            // end broadcast with the start broadcast.
            boolean isMoreMessage = blockedRevokeCache.size() + blockedMsgCache.size() > 20;

            Collections.sort(blockedMsgCache,pushBeanComparator);

            // Removing through the iterator empties the cache as each message is handed over.
            for (Iterator<PushBean> iml = blockedMsgCache.iterator(); iml.hasNext();) {
                PushBean p = iml.next();
                readMessage(p);
                iml.remove();
            }

            for (Iterator<PushBean> imn = blockedRevokeCache.iterator(); imn.hasNext();) {
                PushBean p = imn.next();
                readMessage(p);
                imn.remove();
            }

            if (isMoreMessage) {
                Intent intent = new Intent("com.belvitec.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_END");
                MyApplication.getApplication().sendBroadcast(intent);
            }

        }
    };


    private void readMessage(final PushBean pushBean) {
        // With no reader, the message is logged and dropped, but still removed from the cache.
        if (messageReader == null) {
            LogUtil.d("messageReader is null");
        } else {
            messageReader.receiveMessage(pushBean);
        }
    }
}
