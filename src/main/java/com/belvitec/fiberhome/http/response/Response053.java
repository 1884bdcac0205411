/*
 * Reply carrying answers, reusing Response048.Answer, plus the current date string.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

public class Response053 extends BaseResponse {
	public ResultMap1 resultMap;

	public class ResultMap1 {
		public List<Response048.Answer> answerList;
		public String currentDate;
	}
}
