/*
 * Lazily created singleton that owns the single MessageReader thread, started in its constructor,
 * and routes each PushBean to a dispatcher that feeds that reader. The constructor calls
 * setSingleMode, so the single dispatcher exists and readMessage takes its first branch. The
 * per-group pool is used only while that dispatcher is null. Every dispatcher shares the same
 * reader, so all messages end up in one queue.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat.msgread;

import android.annotation.SuppressLint;

import com.belvitec.fiberhome.model.PushBean;

import java.util.HashMap;
import java.util.Map;

public class MessageManager {
    private static MessageManager instance;

    private MessageReader messageReader;

    @SuppressLint("UseSparseArrays")
    private Map<Long , MessageDispatcher> msgDispatcherPool = new HashMap<>();

    //消息管理中心中的默认调度器，其上 groupid 无意义
    private MessageDispatcher singleMsgDispatcher;

    public static MessageManager getInstance(){
        if (instance == null) {
            synchronized (MessageManager.class) {
                if ( instance == null) {
                    instance = new MessageManager();
                }
            }
        }
        return instance;
    }

    private MessageManager() {
        messageReader = new MessageReader();
        messageReader.start();
        // After this call singleMsgDispatcher is non-null, and nothing shown here clears it.
        setSingleMode();
    }

    /**
     * 指定整个应用中只使用单一调度器进行消息调度
     */
    public void  setSingleMode() {
        if ( singleMsgDispatcher == null )
            singleMsgDispatcher = new MessageDispatcher( messageReader );
    }

    /**
     * 由具体的消息来读取决定使用哪个 dispatcher 来排队
     * @param pushBean : the msg to read
     */
    public void readMessage( final PushBean pushBean ) {

        if ( singleMsgDispatcher != null ) {
            singleMsgDispatcher.dispatch( pushBean );
        } else {
            // The pool is keyed by groupid, and a dispatcher is created on a group's first message
            // and reused after that.
            MessageDispatcher messageDispatcher = msgDispatcherPool.get(pushBean.groupid);
            if (null == messageDispatcher) {
                messageDispatcher = new MessageDispatcher(pushBean.groupid,messageReader);
                msgDispatcherPool.put(pushBean.groupid,messageDispatcher);
            }
            messageDispatcher.dispatch(pushBean);
        }
    }

    public String getThreadState() {
        // Reports the Thread.State name, e.g. WAITING while the reader is blocked on an empty
        // queue.
        return null == messageReader ? "not exist" : messageReader.getState().toString();
    }


}
