/*
 * Response body carrying pulled chat messages as a list of PushBean entries inside resultMap.
 */
package com.belvitec.fiberhome.http.response;

import com.belvitec.fiberhome.model.PushBean;

import java.util.List;

/**
 * 拉取的缺失/离线消息, finished 为 false 时还有未拉完的
 */
@SuppressWarnings("serial")
public class GetChatMsgResp extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap {
		public boolean finished;
		public List<PushBean> objList;
	}
}
