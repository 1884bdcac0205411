/*
 * Request subclass with userid, groupid, imageName and imageContent; msgId has no default, so
 * callers set it.
 */
package com.belvitec.fiberhome.http.request;

public class RequestPic extends Request {

	public String msgId;
	public String userid;
	public String groupid;
	public String imageName;
	public String imageContent;

}
