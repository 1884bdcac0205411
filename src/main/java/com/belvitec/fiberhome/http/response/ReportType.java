/*
 * Response body listing report reasons. Each reason carries only a name and is Serializable.
 */
package com.belvitec.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

/**
 * 举报原因列表
 */
@SuppressWarnings("serial")
public class ReportType extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap {
		public List<ReportTypeBean> reasonList;
	}

	public static class ReportTypeBean implements Serializable {
		public String name;
	}
}
