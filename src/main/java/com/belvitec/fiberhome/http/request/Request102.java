/*
 * Request whose final msgId is assigned APP102 in the constructor. Any added constructor must also
 * assign it, or the class will not compile.
 */
package com.belvitec.fiberhome.http.request;

import java.util.List;

public class Request102 extends Request {
    public final String msgId ;
    public String name;
    public List<String> ids;

    public Request102() {
        msgId = "APP102";
    }
}
