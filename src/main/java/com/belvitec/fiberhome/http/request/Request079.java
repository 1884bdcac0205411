/*
 * Request preset to msgId APP079 with an id, an int limit and a list of ids.
 */
package com.belvitec.fiberhome.http.request;

import java.util.List;

public class Request079 extends Request{
    public String msgId = "APP079";

    public String id;//会话ID
    public int limit;//条数
    public List<String> ids;



}
