/*
 * Standalone response, not a BaseResponse subclass, whose ResultMap describes one chat or group
 * (chatid, names, intro, notice text, flags, group images and groupcount) along with its QuanInfo
 * list. Each of the three QuanInfo constructors sets only the fields it takes and leaves the rest
 * at their defaults.
 */
package com.belvitec.fiberhome.http.response;

import android.text.TextUtils;

import java.util.List;

public class Response079
{

    public int code;

    public String message;

    public ResultMap resultMap;

    public static class ResultMap
    {
        public List<QuanInfo> objList;

        public long chatid;

        public int type;

        public String email;

        public boolean isGroup;

        public String name;

        public String intro;

        public String createdate;

        public boolean isTop;

        public boolean isNick;

        public String shuttleId;

        public String noticemsg;

        public String groupname;
        
        public String[] groupimg;
        
        public int groupcount;
    }

    public static class QuanInfo
    {
        public static final long ID_ALL = -1;

        public String name;

        public String id;

        public String txpic;

        public boolean sign;

        public int jobstatus;
        
        public boolean isenabled;
        
        public String index;

        public QuanInfo(String name)
        {
            this.name = name;
        }

        public QuanInfo(String name, String id)
        {
            this.name = name;
            this.id = id;
        }

        public QuanInfo(String id, boolean sign, String name, String txpic)
        {
            this.id = id;
            this.sign = sign;
            this.name = name;
            this.txpic = txpic;
        }

        /**
         * True only when o is a QuanInfo, this id is non-empty and the two ids are equal. Name,
         * sign and txpic are ignored, so ids "12" and "12" match whatever the names are. An item
         * with a null or empty id equals nothing, not even itself.
         */
        @Override
        public boolean equals(Object o)
        {
            if (o != null && o instanceof QuanInfo)
            {
                QuanInfo quan = (QuanInfo) o;
                if (!TextUtils.isEmpty(id) && id.equals(quan.id))
                {
                    return true;
                }
            }
            return false;
        }
    }
}
