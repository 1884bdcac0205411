/*
 * Response body for shuttle route details. Every BusInfo field is a string, and the list of stops
 * is in way.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

/**
 * 班车线路详情
 */
@SuppressWarnings("serial")
public class Response024 extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap {
		public List<BusInfo> routeDetails;
	}

	public static class BusInfo {
		public String groupid;
		public String carnum;
		/**
		 * 途经站点, 以 "-" 分隔
		 */
		public String way;
		public String moring;
		public String night;
		public String carhead;
		public String carheadphone;
		public String license;
	}
}
