/*
 * Request sent under msgId USER_BEHAVIOR_COLLECTION, holding a userId and a list of DataStat
 * entries. This nested DataStat has the same fields as PostStatistic.DataStat but is a separate
 * type, so entries cannot be moved between the two lists.
 */
package com.belvitec.fiberhome.http.request;

import java.util.List;

public class REQ_USER_BEHAVIOR_COLLECTION extends Request {

    public String msgId = "USER_BEHAVIOR_COLLECTION";
    public String userId;
    public List<DataStat> data;

    public static class DataStat{
        public int type;
        public List<String> dataList;
    }
}
