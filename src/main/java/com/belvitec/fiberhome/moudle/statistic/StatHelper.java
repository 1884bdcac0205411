/*
 * Records statistics and decides when to upload them. Each recording method builds a StatModel and
 * queues it on the background processor rather than writing it itself. Counter records carry a
 * count, and the others carry a JSON value built from a StatType holder. init must run first to
 * load the last upload time, and triggleUpload compares against it to start StatTransaction's
 * upload at most once per 24 hours while a network is available.
 */
package com.belvitec.fiberhome.moudle.statistic;

import android.content.Context;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.common.FhBgThread.BgProcessor;
import com.belvitec.fiberhome.database.StatModel;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.PreferenceUtils;

public class StatHelper {
    /**
     * Epoch milliseconds of the last upload start, shared by init and triggleUpload and mirrored
     * in the preference.
     */
    public static long lastStatTime;

    public static void init(Context context)
    {
        //获得最后上传统计数据的时间
        lastStatTime = PreferenceUtils.getPrefLong(context, "pref_last_stat_time", 0);
        // A stored 0 means no upload has been recorded yet, so the clock starts now and the first
        // upload waits a full day.
        if (lastStatTime == 0)
        {
            lastStatTime = System.currentTimeMillis();
            PreferenceUtils.setPrefLong(context, "pref_last_stat_time", lastStatTime);
        }
    }

    public static void increase(int type)
    {
        StatModel item = new StatModel();
        item.setType(type);
        item.setCnt(1);
        BgProcessor.getInst().enqueueTrans(101, item);
    }

    /**
     * cnt should be positive, because StatTransaction.processTrasaction treats only cnt > 0 as a
     * counter to be summed.
     */
    public static void increase(int type, int cnt)
    {
        StatModel item = new StatModel();
        item.setType(type);
        item.setCnt(cnt);
        BgProcessor.getInst().enqueueTrans(101, item);
    }

    /**
     * Sets only a JSON value holding both times, with no count.
     */
    public static void addEnterItem(long startTime, long endTime)
    {
        StatModel item = new StatModel();
        item.setType(StatConstants.GLOBAL_BACKGROUND);

        StatType.EnterApp enterItem = new StatType.EnterApp();
        enterItem.startTime = startTime;
        enterItem.endTime = endTime;
        item.setValue(GsonUtils.toJson(enterItem));
        BgProcessor.getInst().enqueueTrans(101, item);
    }

    /***
     *
     * @param newId 新闻id
     * @param type 新闻类型，定义在StatConstants的INFO_TYPE_*
     * @param shareType 分享类型，定义在StatConstants的SHATE_TYPE_*
     */
    public static void addInfoShare(String newId, int type, int shareType)
    {
        StatModel item = new StatModel();
        item.setType(StatConstants.MAIN_PAGE_SHARE);

        StatType.InfoShare infoShare = new StatType.InfoShare();
        infoShare.newsId = newId;
        infoShare.infoType = type;
        infoShare.type = shareType;
        item.setValue(GsonUtils.toJson(infoShare));

        BgProcessor.getInst().enqueueTrans(101, item);
    }

    public static void addEnterChat(long groupId, long intoGroupTime, long outGroupTime)
    {
        StatModel item = new StatModel();
        item.setType(StatConstants.QUANZI_ENTER);

        StatType.ExitChat exitChat = new StatType.ExitChat();
        exitChat.groupId = groupId;
        exitChat.intoGroupTime = intoGroupTime;
        exitChat.outGroupTime = outGroupTime;
        item.setValue(GsonUtils.toJson(exitChat));

        BgProcessor.getInst().enqueueTrans(101, item);
    }

    public static void addMenuItem(int menuId)
    {
        StatType.MenuFilter filter = new StatType.MenuFilter();
        filter.filterId = menuId;
        filter.time = System.currentTimeMillis();
        StatModel item = new StatModel();
        item.setType(StatConstants.SELECT_MENU);
        item.setValue(GsonUtils.toJson(filter));
        BgProcessor.getInst().enqueueTrans(101, item);
    }

    public static void triggleUpload()
    {
        long curTime = System.currentTimeMillis();

        // 24*3600*1000 is 86,400,000 ms, well inside int range. For example, a last upload at
        // 1,000 and a current time of 86,401,000 differ by exactly one day, so the upload runs.
        if (curTime - lastStatTime >= 24*3600*1000 && NetUtils.hasNetwork(MyApplication.getContext()))
        {
            // The time is saved before uploading, so a failed upload is not retried until another
            // day has passed.
            lastStatTime = curTime;
            PreferenceUtils.setPrefLong(MyApplication.getContext(), "pref_last_stat_time", lastStatTime);
            StatTransaction.uploadTransaction();
        }
    }
}
