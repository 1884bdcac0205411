/*
 * Request subclass carrying a list of ProgramData pairs, each an id and a count; final msgId is
 * APP304.
 */
package com.belvitec.fiberhome.http.request;

import java.util.List;

/**
 * 加油接口
 *
 */
public class Request304 extends Request{
	public final String msgId = "APP304";

	public static class ProgramData{
		public int id; // 栏目ID
		public int refuelCount; // 标语条数

		/**
		 * This is the only constructor, so each entry must be built with both values.
		 */
		public ProgramData(int id, int refuelCount) {
			this.id = id;
			this.refuelCount = refuelCount;
		}
	}
	// 栏目ID列表
	public List<ProgramData> programData;
}
