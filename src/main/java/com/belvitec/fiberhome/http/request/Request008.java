/*
 * Broad request type whose msgId the caller sets, so each use fills only the fields that its
 * message needs. Every scalar here is a String, including index, type and topNum, so numeric
 * values must be turned into text first. answerList uses Topic.Answer, not Request018.Answer.
 * userInfoList carries a list of string-to-string maps.
 */
package com.belvitec.fiberhome.http.request;

import com.belvitec.fiberhome.model.Topic;

import java.util.List;
import java.util.Map;

public class Request008 extends Request{
    public String msgId;
    public String userId;
    public String newsId;
    public String content;
    public String orgId;
    public String condition;
    public String familyName;
    public List<String> imageUrl;
    public String currentDate;
    public String name;
    public String pic;
    public String department;
    public String imageName;
    public String imageContent;
    public String picContent;
    public String activityId;
    public String categoryId;
    public List<Topic.Answer> answerList;
    public List<Map<String,String>> userInfoList;
    public String mobile;
    public String relation;
    public String picName;
    public String picDesc;
    public String intro;
    public String sex;
    public String title;
    public String objectId;
    public String familyId;
    public String index;
    public String targetType;
    public String targetId;
    public String commentId;
    public String adminId;
    public String type;
    public String topNum;
}
