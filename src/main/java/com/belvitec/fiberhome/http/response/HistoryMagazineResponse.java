/*
 * Response body for past issues. Each Magazine entry carries an id, an issue number and a cover
 * image URL, and MagazineListResponse.Magazine extends it.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;
import java.util.Map;

/**
 * 往期杂志, magazineList 每项为 {年份: 该年的各期}
 */
@SuppressWarnings("serial")
public class HistoryMagazineResponse extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap {
		public List<Map<String, List<Magazine>>> magazineList;
	}

	public static class Magazine {
		public String id;
		public int periods;
		public String coverimage;
	}
}
