package com.belvitec.fiberhome.model;

import java.io.Serializable;

/**
 * Activity record. Counts and times such as selectcount, familycount and endtime are Strings as
 * sent, while topictype, status and urltype are int codes listed in the field comments.
 */
@SuppressWarnings("serial")
public class ActivityInfo implements Serializable {

	public String id;
	public String titleimage;
	public String activityimage;
	public String name;
	public String digest; // 标题
	public int topictype; // 活动类型 //红包:8 ：投票:4,投票可能已经删除了5 : 报名:6 一定要相亲
							// : 互动 7 包括投票 红包 书法 跳转到不同界面 1 红包详情 2 投票 ：4 5 3 报名表单界面
							// ：2 6 4报名详情 7 一定要相 6
	public String content;
	public String ordertime;
	public int votecount;
	public String createdate;
	public String address;
	public int imagecount;
	public String endtime;
	public String mobile;
	public String linkman;
	public String begintime;
	public String applybegin;
	public String applyend;
	public String userid;
	public String examtime;
	public String fields;
	public String groupto;
	public boolean iscomment;
	public boolean isinnershare;
	public boolean isshare;
	public boolean isshowpeople;
	public boolean isradomexam;
	public int participant;
	public int status;
	/**
	 * 活动申请人头像
	 */
	public String userpic;
	public String joindate;
	public int typeid;
	/**
	 * 一定要相亲选择的数量
	 */
	public String selectcount;
	/**
	 * 各信息显示的优先级 管理员： 家属：优先级 管理员：消息》活动 招商：消息》活动 用户：动态》活动 分公司： 活动 》动态
	 * >消息
	 */
	public String attention;
	/**
	 * 根据urltype和userid为0动态（user），userid不为0企业动态（company），urltype不为0系统消息（system），三者都为0
	 * 分公司活动（branch）
	 */
	public int urltype;

	/**
	 * A String, unlike the int counts votecount and participant.
	 */
	public String familycount;

	/**
	 * 一定要相亲首发时间，取票吗
	 */
	public String pickuptime;
	
	public int maxother ;//11人活动最大人数
}
