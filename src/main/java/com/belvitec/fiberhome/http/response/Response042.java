/*
 * Response body for activity participants, with a total count and one ObjList per person.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

/**
 * 活动参与人员
 */
@SuppressWarnings("serial")
public class Response042 extends BaseResponse {
	public ResultMap1 resultMap;

	public static class ResultMap1 {
		public int count;
		public List<ObjList> objList;
	}

	public static class ObjList {
		/**
		 * 用户 id
		 */
		public String id;
		public String userid;
		public String name;
		public String mobile;
		public String txpic;

		/**
		 * Equality uses id alone, so two entries with the same id match even if userid or name
		 * differ. An entry with a null id matches nothing.
		 */
		@Override
		public boolean equals(Object o) {
			return o instanceof ObjList && id != null && id.equals(((ObjList) o).id);
		}

		/**
		 * A null id hashes to 0, and otherwise the hash comes from id only, in line with equals.
		 */
		@Override
		public int hashCode() {
			return id == null ? 0 : id.hashCode();
		}
	}
}
