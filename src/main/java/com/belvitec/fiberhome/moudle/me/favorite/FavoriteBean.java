package com.belvitec.fiberhome.moudle.me.favorite;

import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.http.response.Response078;

import java.io.Serializable;

/**
 * 一条收藏（FAVORITES_LIST 的列表项）。
 * type：1 资讯，2 活动，3 文字，4 语音，5 视频资讯，7 小视频，8 图片，9 长视频，10 链接，11 文件；
 * 资讯/活动类的内容在 newsInfo，消息类的内容是收藏时提交的 chat
 */
@SuppressWarnings("serial")
public class FavoriteBean implements Serializable {
    public String id;
    public int type;
    public String title;
    public String targetId;
    public String createdate;
    public NewInfo newsInfo;
    public Response078.Chat chat;

    public Object getFavoriteObj() {
        return type == 1 || type == 2 || type == 5 ? newsInfo : chat;
    }
}
