/*
 * Response body for department members or directory search. Each UserInfo extends the shared user
 * type with a select flag.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

/**
 * 部门成员/通讯录搜索结果
 */
@SuppressWarnings("serial")
public class Response073 extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap {
		public List<UserInfo> objList;
	}

	/**
	 * 用户信息, 外加选择成员时的选中状态
	 */
	public static class UserInfo extends com.belvitec.fiberhome.http.response.UserInfo {
		public boolean select;

		public UserInfo() {
		}

		/**
		 * Builds an entry from id, name and email only. select starts false.
		 */
		public UserInfo(String id, String name, String email) {
			this.id = id;
			this.name = name;
			this.email = email;
		}

		/**
		 * Equality and hash use id only, so a list or set lookup finds a member whatever its
		 * select state. A null id equals nothing.
		 */
		@Override
		public boolean equals(Object o) {
			return o instanceof UserInfo && id != null && id.equals(((UserInfo) o).id);
		}

		@Override
		public int hashCode() {
			return id == null ? 0 : id.hashCode();
		}
	}
}
