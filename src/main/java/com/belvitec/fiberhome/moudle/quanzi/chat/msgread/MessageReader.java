package com.belvitec.fiberhome.moudle.quanzi.chat.msgread;

import com.belvitec.fiberhome.model.PushBean;
import com.belvitec.fiberhome.util.LogUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 消息读取线程
 */

public class MessageReader extends Thread {

    /** The {@link BlockingQueue} holding messages for processing. */
    private BlockingQueue<PushBean> pendingMessageQueue = new LinkedBlockingQueue<>();

    /** 接受消息转发给下一个队列 */
    public void receiveMessage(final PushBean messageData) {
        // The queue is unbounded, so add never blocks the caller.
        pendingMessageQueue.add(messageData);
    }

    /**
     * Called by the "Message Receiver Thread" to start processing the messages from the blocking
     * queues.
     */
    @Override
    public void run() {
        for (; ; ) {
            try {

                // Blocks until a bean arrives. Interrupts are only logged and the loop continues.
                PushBean msgData = pendingMessageQueue.take();

                try {
                    // Processing errors are logged and the bean is skipped, so one bad bean does
                    // not end the thread.
                    MessageProcessor.processMessage(msgData);

                } catch (Exception e) {
                    LogUtil.d( "数据解析异常: " + e.getMessage());
                }

            }  catch (final InterruptedException e)
            {
                LogUtil.d("message reader interrupted.");
            }
        }
    }
}
