/*
 * Statistics message preset to msgId PostStatistic, holding one list of CntStat entries and one
 * list of DataStat entries. Each CntStat is a type and count pair, and each DataStat is a type
 * with a list of strings. Unlike most classes here it has no superclass.
 */
package com.belvitec.fiberhome.http.request;

import java.util.List;

public class PostStatistic {
    public String msgId = "PostStatistic";
    //点击统计
    public List<CntStat> cntStats;
    //通话统计
    public List<DataStat> dataStats;

    public static class CntStat{

        public int type;
        public int count;

        /**
         * The cnt argument is stored in the count field.
         */
        public CntStat(int type, int cnt){
            this.type =  type;
            this.count = cnt;
        }
    }

    public static class DataStat{
        public int type;
        public List<String> dataList;

    }

}
