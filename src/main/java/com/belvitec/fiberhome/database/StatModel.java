/*
 * Stores one usage-statistics record locally through DataSupport. A record has a numeric type tag
 * and either a counter with the time its counting began or a string value in place of a count.
 */
package com.belvitec.fiberhome.database;

import com.belvitec.opensource.litepal.crud.DataSupport;

/**
 * 使用统计记录(本地数据库):计数类(cnt>0,按小时累加)或取值类(value)
 */
public class StatModel extends DataSupport {
    private long id;
    /** 统计类型 */
    private int type;
    /** 计数 */
    private int cnt;
    /** 计数开始时间 */
    private long time;
    /** 取值 */
    private String value;

    /**
     * There is no setter for id, so callers cannot assign the row id.
     */
    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
