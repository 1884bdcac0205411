/*
 * Models a news reply whose result is a list of ChannelItem entries. Both toString methods nest
 * the inner result, so printing a response also prints each item through its own toString.
 */
package com.belvitec.fiberhome.http.response;

import com.belvitec.fiberhome.model.ChannelItem;

import java.util.List;

public class Response050 {
	public int code;
	public String message;
	public ResultMap2 resultMap;
	public static class ResultMap2{
		public List<ChannelItem> newsList;
		@Override
		public String toString() {
			return "ResultMap2 [ChannelItem=" + newsList + "]";
		}
	}
	@Override
	public String toString() {
		return "Response050 [code=" + code + ", message=" + message
				+ ", resultMap=" + resultMap + "]";
	}
}
