/*
 * Answer submission request with caller-set msgId, userId, activityId, an examDate int and a list
 * of Answer pairs.
 */
package com.belvitec.fiberhome.http.request;

import java.util.List;

public class Request018 extends Request {

    public String msgId;
    public String userId;
    public String activityId;
    public List<Answer> answerList;
    public int  examDate;

    /**
     * One chosen option per topic, compared by value rather than by reference.
     */
    public static class Answer{
        public String topicId;
        public String optionId;

        /**
         * Returns true only when the other object is an Answer whose topicId and optionId are both
         * non-null and equal to this one's. For example, an answer with topic t1 and option o2
         * equals another t1/o2 answer, but not a t1/o3 one. An argument with a null optionId is
         * never equal, even to an answer that also has null fields.
         */
        @Override
        public boolean equals(Object obj) {
            if(obj==null||!(obj instanceof Answer))
                return false;
            Answer a = (Answer)obj;
            if(a.topicId==null || a.optionId==null || !a.topicId.equals(topicId) || !a.optionId.equals(optionId))
                return false;
            return true;
        }

    }
}
