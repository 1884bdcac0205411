/*
 * Request subclass with userid, clientid and alias, and no msgId field of its own.
 */
package com.belvitec.fiberhome.http.request;

public class RequestCid extends Request {
	public String userid;
	public String clientid;
	public String alias; //工号bit
}
