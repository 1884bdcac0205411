/*
 * Request subclass with userId, a list of string ids, a long groupId and a crossPlatform flag;
 * final msgId is BATCH_FORWARD.
 */
package com.belvitec.fiberhome.http.request;

import java.util.List;

public class RequestBatchRedirect extends Request {
	public final String msgId = "BATCH_FORWARD";
	public String userId;
	public List<String> ids;
	public long groupId;
	public boolean crossPlatform;  // 是否跨平台转发
}
