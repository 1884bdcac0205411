/*
 * Request under msgId GET_ANWSER_PARSE with a list of integer question ids, an objectId and a
 * userId, all set by the caller.
 */
package com.belvitec.fiberhome.http.request;

import java.util.List;

public class GET_ANWSER_PARSE extends Request {
    public String msgId = "GET_ANWSER_PARSE";
    public List<Integer> questionId;
    public String objectId;
    public String userId;
}
