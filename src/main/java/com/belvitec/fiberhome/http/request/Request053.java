/*
 * Paged request for a topic within an activity; index and pagesize are Strings.
 */
package com.belvitec.fiberhome.http.request;

public class Request053 extends Request {

    public String msgId;
    public String topicId;//话题id
    public String activityId;//活动ID
    public String index;
    public String pagesize;
}
