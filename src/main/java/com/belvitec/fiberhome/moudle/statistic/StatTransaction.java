/*
 * Stores queued statistics in the local LitePal table and later sends the whole table to the
 * statistics server. processTrasaction merges counters into hourly rows per type and saves valued
 * records as they come. uploadTransaction runs on a new thread: it reads every row, groups the
 * rows by type into the request's DataStat lists and posts the JSON. Its callback then clears the
 * table and reports the outcome to TCAgent and the log.
 */
package com.belvitec.fiberhome.moudle.statistic;

import com.tendcloud.tenddata.TCAgent;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.StatModel;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.REQ_USER_BEHAVIOR_COLLECTION;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.opensource.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

public class StatTransaction {
    /**
     * Accepts any object but acts only on a StatModel; anything else is ignored.
     */
    public static void processTrasaction(Object data)
    {
        if (data instanceof StatModel)
        {
            StatModel item = (StatModel)data;

            if (item.getCnt() > 0)
            {
                // Takes the latest row of the same type by id, since merging only ever extends the
                // newest row.
                List<StatModel> items = DataSupport.order("id desc").where("type = ?", String.valueOf(item.getType())).find(StatModel.class);
                if (items == null || items.size() == 0)
                {
                    StatModel newItem = new StatModel();
                    newItem.setType(item.getType());
                    newItem.setCnt(item.getCnt());
                    newItem.setTime(System.currentTimeMillis());
                    newItem.save();
                }
                else
                {
                    StatModel newItem = items.get(0);
                    long curTime = System.currentTimeMillis();

                    // Rows bucket counts by hour from their creation time. For example, a row made
                    // at 10:00 with cnt 3 becomes 4 after an increase at 10:40. An increase at
                    // 11:05, more than 3,600,000 ms later, opens a new row with cnt 1.
                    if (curTime - newItem.getTime() > 60*60*1000)
                    {
                        newItem = new StatModel();
                        newItem.setType(item.getType());
                        newItem.setCnt(item.getCnt());
                        newItem.setTime(System.currentTimeMillis());
                        newItem.save();
                    }
                    else
                    {
                        // update(id) writes the summed count back to the existing row instead of
                        // inserting a new one.
                        newItem.setCnt(newItem.getCnt() + item.getCnt());
                        newItem.update(newItem.getId());
                    }
                }
            }
            else
            {
                // Value records keep only their type and JSON value, one row per event, with no
                // time or count set here.
                StatModel newItem = new StatModel();
                newItem.setType(item.getType());
                newItem.setValue(item.getValue());
                newItem.save();
            }
        }
    }

    public static void uploadTransaction() {
        // The database read and serialization run on a new thread, so the caller returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.error("11:"+System.currentTimeMillis());
                List<StatModel> items = DataSupport.findAll(StatModel.class);
                LogUtil.error("22:"+System.currentTimeMillis());

                List<REQ_USER_BEHAVIOR_COLLECTION.DataStat> stats = new ArrayList<>();

                // Reused flag: it is set when an existing group takes the row, then reset before
                // the next row.
                boolean isTypeExist = false;
                // One holder is reused for every counter row, but it is serialized to a string
                // right away, so later rows do not alter earlier entries.
                StatType.CommonCnt commonCnt = new StatType.CommonCnt();
                // Groups keep first-seen order. For example, rows A(cnt 2), A(cnt 1), B(value v)
                // give [A: two CommonCnt JSON strings, B: [v]].
                for (StatModel oneItem : items) {
                    if (oneItem.getCnt() > 0) {
                        commonCnt.time = oneItem.getTime();
                        commonCnt.cnt = oneItem.getCnt();
                        for (REQ_USER_BEHAVIOR_COLLECTION.DataStat oneType : stats) {
                            if (oneType.type == oneItem.getType()) {
                                oneType.dataList.add(GsonUtils.toJson(commonCnt));
                                isTypeExist = true;
                            }
                        }

                        if (isTypeExist)
                            isTypeExist = false;
                        else {
                            REQ_USER_BEHAVIOR_COLLECTION.DataStat oneType = new REQ_USER_BEHAVIOR_COLLECTION.DataStat();
                            oneType.type = oneItem.getType();
                            oneType.dataList = new ArrayList<>();
                            oneType.dataList.add(GsonUtils.toJson(commonCnt));
                            stats.add(oneType);
                        }
                    } else {
                        // Value rows contribute their stored JSON string unchanged.
                        for (REQ_USER_BEHAVIOR_COLLECTION.DataStat oneType : stats) {
                            if (oneType.type == oneItem.getType()) {
                                oneType.dataList.add(oneItem.getValue());
                                isTypeExist = true;
                                break;
                            }

                        }

                        if (isTypeExist)
                            isTypeExist = false;
                        else {
                            REQ_USER_BEHAVIOR_COLLECTION.DataStat oneType = new REQ_USER_BEHAVIOR_COLLECTION.DataStat();
                            oneType.type = oneItem.getType();
                            oneType.dataList = new ArrayList<>();
                            oneType.dataList.add(oneItem.getValue());
                            stats.add(oneType);
                        }
                    }
                }

                // Nothing is posted when the table is empty.
                if (stats.size() != 0) {
                    REQ_USER_BEHAVIOR_COLLECTION post = new REQ_USER_BEHAVIOR_COLLECTION();
                    post.userId = MyApplication.getApplication().getUserId_2();
                    post.data = stats;
                    String postJson = GsonUtils.toJson(post);

                    // Posts over 1,000,000 characters are still sent; their length is only
                    // reported as a TCAgent event.
                    if (postJson.length() > 1000000) {
                        TCAgent.onEvent(MyApplication.getContext(), "统计数据长度", postJson.length() + "");
                    }
                    MyHttpUtils.post(false, false,
                            MyApplication.getContext(),
                            Servers.server_network_statistic,
                            postJson,
                            new MyHttpUtils.RequestCallback() {
                                @Override
                                public void success(String result) {
                                    // The table is cleared whenever this callback runs, before the
                                    // result is checked, so rows are not resent even when the
                                    // server reports failure.
                                    DataSupport.deleteAll(StatModel.class);
                                    // A null result or an unparsable body counts as failure, code
                                    // 0 as success, and any other code as failure with the
                                    // server's message. Failures go to both TCAgent and the log.
                                    if (result == null) {
                                        TCAgent.onEvent(MyApplication.getContext(), "上传统计失败");
                                        LogUtil.error("统计失败");
                                    } else {
                                        ResponseCommon commonResult = GsonUtils.fromJson(result, ResponseCommon.class);
                                        if (commonResult == null) {
                                            TCAgent.onEvent(MyApplication.getContext(), "上传统计失败");
                                            LogUtil.error("统计失败, 数据异常");
                                        } else if (commonResult.code == 0)
                                            LogUtil.debug("统计成功");
                                        else {
                                            TCAgent.onEvent(MyApplication.getContext(), "上传统计失败" + commonResult.message);
                                            LogUtil.error("统计失败：" + commonResult.message);
                                        }
                                    }
                                }
                            });
                }
            }
        }).start();

    }
}
