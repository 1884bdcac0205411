/*
 * Holds one pushed or chat message as a flat record: sender and receiver details, group data, type
 * codes, text, times, links and images. All are public fields with Java defaults until assigned.
 * chatList nests further PushBean records, so one message can carry the entries of a multi-person
 * chat, each with the same fields. toString prints only createdate, messagetype, chatid, content,
 * fileurl, username and contenttype.
 */
package com.belvitec.fiberhome.model;

import java.util.List;

public class PushBean {

    /**
     * createms is a long while createdate and createDate are strings, so comparing these times
     * needs parsing first.
     */
    public long createms ;

    public String categoryid ;

    /**
     * 显示在ActionBar中
     */
    public String groupname ;

    public long groupid ;

    public String address ;

    /**
     * This array stays null until set, so check it before reading its length.
     */
    public String[] groupimg ;

    public int grouptype ;

    public int groupcount ;

    public double lat ;

    public double lon ;

    /**
     * "3",//关注3 取消4
     */
    public String actType ;

    public String index ;

    /**
     * true为家人 false为粉丝
     */
    public boolean isFamily ;

    /**
     * family and isFamily are separate flags, and nothing here keeps them in step.
     */
    public boolean family ;

    public boolean isRecommend ;

    public String endDate ;

    public int type ;

    public int contenttype ;

    /**
     * 语音消息为1，联系人分享为2，位置消息会议室为3,
     扫描二维码 为4,点击声音为4,语音为5
     */
    public int noticetype ;

    public int notifyType ;

    /**
     * 公告类型 fiberhome 1  guanjia 2 fensi 3
     */
    public int messagetype ;

    /**
     * chatid and prevChatId are longs that stay 0 when not set.
     */
    public long chatid ;

    public long prevChatId ;

    /**
     * 0: 一般的新闻 type=28, messagetype;
     * 1:Topic详情页面
     * 2.活动详情页
     * 3.相亲详情页页面
     */
    public int pullType;

    /**
     * 消息内容
     */
    public String content ;
    /**
     * 发送时间 使用
     */
    public String createdate ;

    /**
     * createDate and createdate are separate fields that differ only in case; setting one leaves
     * the other null.
     */
    public String createDate ;

    /**
     * 当前时间戳
     */
    public long currentdate;
    /**
     * 是否是管家回传的更改的id
     */
    public boolean isoriginal ;
    /**
     * 公告类型ID
     */
    public String columnid ;

    /**
     * 接受者信息
     */
    public Long receiver ;

    public String txpic;
    public String mobile;

    /**
     * 缩略图
     */
    public String fileurl ;

    /**
     * 返回后台的跳转链接
     */

    public String notifycontent ;

    /**
     * 返回消息jumpurl
     */
    public String url;

    /**
     * 接受头像
     */
    public String receiverpic ;

    /**
     * 通知内容
     */
    public String notifytitle ;

    /**
     * 公告内容
     */
    public String noticemsg ;

    public boolean isLuckyDraw;

    public long userid ;

    public String username ;

    public String relation ;

    public int jobstatus ;


    public String defalutcompanyid ;

    public String orderid ;

    public String firstchar ;

    public boolean isshare ;

    /**
     * 跳图集的标识
     */
    public boolean isAtlas;

    public String titleImage;

    /**
     * 是否是长消息体
     */

    public boolean isLongMessage;

    /**
     * 标题
     */
    public String title;



    public String id;

    public String source;

    /**
     * 多人聊天显示消息体
     */
    public List<PushBean> chatList ;


    @Override
    public String toString() {
        return "PushBean [createdate=" + createdate + ", messagetype="
                + messagetype + ", chatid=" + chatid + ", content=" + content
                + ", fileurl=" + fileurl + ", username=" + username
                + ", contenttype=" + contenttype + "]";
    }
}
