package com.belvitec.fiberhome.http.request;

import java.util.List;

/**
 * Multi-purpose request whose msgId the caller sets, with many optional fields left null.
 * categoryId is a single String, while categoryIds is a list of integers. isSelf and isQRCode are
 * false unless set.
 */
public class Request007 extends Request{
    public String msgId;
    public List<String> emails;
    public String department;
    public String name;
    public String userId;
    public String newsId;
    public String id;
    public String categoryId;
    public List<Integer> categoryIds;
    public String adminId;
    public List<String> ids;
    public String shuttleId;
    public boolean isSelf;
    public boolean isQRCode;
}
