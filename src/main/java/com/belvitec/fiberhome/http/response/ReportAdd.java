/*
 * Response body for submitting a report. resultMap is left untyped as Object.
 */
package com.belvitec.fiberhome.http.response;

/**
 * 举报提交; resultMap 不为空表示已举报过
 */
@SuppressWarnings("serial")
public class ReportAdd extends BaseResponse {
	public Object resultMap;
}
