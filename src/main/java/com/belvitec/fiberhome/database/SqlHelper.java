/*
 * Supplies a fixed SQL WHERE fragment for local message queries.
 */
package com.belvitec.fiberhome.database;

/**
 * 拼接查询条件
 */
public class SqlHelper {

    /**
     * 未被本地删除的消息(QuanZiChatMessage.localState为0)
     */
    public static String getnotDeleteMsgCond() {
        return "localState = 0";
    }
}
