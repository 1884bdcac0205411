/*
 * Response body for one magazine issue. The issue reuses MagazineListResponse.Magazine and is
 * followed by its table of contents as string maps and optional organizer details.
 */
package com.belvitec.fiberhome.http.response;

import java.util.HashMap;
import java.util.List;

/**
 * 某一期杂志的详情
 */
@SuppressWarnings("serial")
public class GetMagazineDetail extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap {
		public MagazineListResponse.Magazine magazine;
		/**
		 * 目录, 每项含 title 等
		 */
		public List<HashMap<String, String>> articleList;
		/**
		 * 是否显示主办方信息
		 */
		public boolean isShow;
		/**
		 * Organizer holds only strings: company name, address, email, phone and companyinter.
		 */
		public Organizer organizer;

		public static class Organizer {
			public String companyname;
			public String companyaddr;
			public String companyemail;
			public String companyinter;
			public String companyphone;
		}
	}
}
