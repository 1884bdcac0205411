/*
 * Plain field holders that StatHelper serializes with Gson into a StatModel value, and that
 * uploads use to wrap counter rows.
 */
package com.belvitec.fiberhome.moudle.statistic;

public class StatType {
    public static class EnterApp
    {
        public long startTime;
        public long endTime;
    }

    public static class InfoShare
    {
        public String newsId;
        /**
         * Holds an INFO_TYPE_* code from addInfoShare.
         */
        public long infoType;
        //StatConstants中定义的SHATE_TYPE_*
        public int type;
    }

    public static class ExitChat
    {
        public long groupId;
        public long intoGroupTime;
        public long outGroupTime;
    }

    public static class MenuFilter
    {
        public int filterId;
        public long time;
    }

    /**
     * A counter row as sent: its row time and summed count.
     */
    public static class CommonCnt
    {
        public long time;
        public int cnt;
    }
}
