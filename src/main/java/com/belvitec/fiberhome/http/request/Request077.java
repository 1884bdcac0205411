/*
 * Request with final msgId APP077. It mixes an emails array, a List of Long ids and single String
 * id, userId and name fields.
 */
package com.belvitec.fiberhome.http.request;

import java.util.List;

public class Request077 extends Request{
    public final String msgId = "APP077";
    public String[] emails;
    public List<Long> ids;
    public String id;
    public String userId;
    public String name;




}
