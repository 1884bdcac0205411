/*
 * Collects sign-up details for an activity, one card per participant, and posts them to the
 * server. The intent supplies the ActivityInfo and the list of fields. addView builds a card with
 * one labelled input per field, and the add button appends more cards up to a limit taken from
 * familycount. The commit button walks every card in order, checks the required and maximum-length
 * rules, and passes the values to uploadData, which opens the activity detail screen on success.
 * Cards slide left to reveal a delete button, and MyListener moves the open card back when another
 * card starts sliding.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.http.response.ResultMap;
import com.belvitec.fiberhome.model.ActivityInfo;
import com.belvitec.fiberhome.model.OutDoor;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import com.belvitec.fiberhome.moudle.me.SlidingLeftViewGroup;
import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.MyTextUtils;
import com.belvitec.fiberhome.util.ScreenUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OutdoorEnterActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout addUserView;
    private TitleView titleView;
    /**
     * One entry per card, in display order; the commit step reads the cards in this order.
     */
    private List<OutDoor> outDoorList = new ArrayList<OutDoor>();

    /**
     * Counter for card ids; each card and its delete button share the next value.
     */
    private int i = 0;
    private ActivityInfo activityInfo;
    private TextView attention;
    /**
     * Number of configured fields, which sets both the number of rows per card and the card
     * height.
     */
    private int fieldSize;
    private List<ResultMap.MyField> fieldList;
    private FrameLayout footer_view;
    private View rootView;
    /**
     * The card currently slid open, or null.
     */
    private SlidingLeftViewGroup mSlidingItem;


    @Override
    protected int setContentViewResId() {
        return R.layout.activity_outdoorenter;
    }

    @Override
    protected void initView() {
        titleView = (TitleView) findViewById(R.id.titleView);

        addUserView = (LinearLayout) findViewById(R.id.activity_outdoor_adduser_rootview);
        attention = (TextView) findViewById(R.id.outdoor_join_attention);
        footer_view = (FrameLayout) findViewById(R.id.footer_view);
        rootView = findViewById(R.id.root_view);
        findViewById(R.id.activity_outdoor_add_user).setOnClickListener(this);
        findViewById(R.id.activity_outdoor_commit).setOnClickListener(this);

        // Both extras are required; the field list drives every card built below.
        activityInfo = (ActivityInfo) getIntent().getExtras().getSerializable("activityInfo");
        fieldList = (List<ResultMap.MyField>) getIntent().getExtras().getSerializable("fieldList");
        addLeftReturnMenu();

        attention.setText(activityInfo.attention);
        fieldSize = fieldList.size();
        // Builds the first card, subject to the same limit as the add button.
        addView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // A gap of more than 100 px between the window's root view and rootView,
                        // as when the soft keyboard shrinks the content, hides the footer;
                        // otherwise the footer is shown.
                        int heightDiff = rootView.getRootView().getHeight()
                                - rootView.getHeight();
                        if (heightDiff > 100) {
                            footer_view.setVisibility(View.GONE);
                        } else {
                            footer_view.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void addView() {
        try {
            // A new card is allowed only while count + 2 <= familycount. With familycount 3, cards
            // 1 and 2 are added and a third is refused. A missing or non-numeric familycount is
            // swallowed by the catch and imposes no limit.
            if (outDoorList.size() + 2 > Integer.parseInt(activityInfo.familycount)) {
                ToastUtil.showShort(context,"家属数量已达到上限");
                return;
            }
        } catch (Exception e) {

        }
        final OutDoor outDoor = new OutDoor();
        View chlid = View.inflate(context, R.layout.layout_activity_add_user, null);


        // The same counter value goes on the card, its delete button and the OutDoor record, so
        // the delete handler can find the card from the button's id.
        chlid.setId(i);
        outDoor.viewid = i;
        outDoor.childView = chlid;
        LinearLayout addViewLayout = (LinearLayout) chlid.findViewById(R.id.data_view);
        final Button delete = (Button) chlid.findViewById(R.id.delete);
        delete.setId(i);
        outDoor.deleteid = i;
        i++;

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the card whose deleteid matches the pressed button. When only one card
                // is left it stays, and the press just slides the open card back.
                if (outDoorList != null && outDoorList.size() != 1) {
                    for (int i = 0; i < outDoorList.size(); i++) {
                        OutDoor outDoor1 = outDoorList.get(i);
                        if (outDoor1.deleteid == v.getId()) {
                            addUserView.removeView(outDoor1.childView);
                            outDoorList.remove(i);
                            return;
                        }
                    }
                }else {
                    clear();
                }

            }
        });
        SlidingLeftViewGroup slidingLeftViewGroup= (SlidingLeftViewGroup) chlid.findViewById(R.id.mymultiViewGroup);
        slidingLeftViewGroup.setSlidingListener(new MyListener());
        // Card height is 48 dp per field plus 1 dp per divider, so 3 fields give 147 dp. The
        // delete button is as tall as the rows together and 6 dp narrower than it is tall.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, fieldSize * 48 + fieldSize));
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(DensityUtils.dip2px(context,fieldSize * 48-6), DensityUtils.dip2px(context, fieldSize * 48));

        // Each row is the screen width less 16 dp by 48 dp, and its divider is the screen width
        // less 32 dp by 1 dp.
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(context)-DensityUtils.dip2px(context, 16),  DensityUtils.dip2px(context,48));
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(context)-DensityUtils.dip2px(context, 32),  DensityUtils.dip2px(context,1));
        delete.setLayoutParams(params2);
        slidingLeftViewGroup.setLayoutParams(params);

        // A LinkedHashMap keeps the rows in fieldList order, which lets the commit step match each
        // row to fieldList by position.
        Map<TextView, TextView> map = new LinkedHashMap<>();
        for (int i = 0; i < fieldSize; i++) {
            View child_item = View.inflate(context, R.layout.layout_activity_add_user_item, null);
            TextView key = (TextView) child_item.findViewById(R.id.outdoor_adduser_item_key);
            // The commit step strips this trailing colon again to recover the field name.
            key.setText(fieldList.get(i).name + ":");
            EditText value = (EditText) child_item.findViewById(R.id.outdoor_adduser_item_value);

            // The tag carries the required flag; the commit step casts it to boolean.
            value.setTag(fieldList.get(i).isrequired);
            value.setHint("请输入" + fieldList.get(i).name);
            View line = child_item.findViewById(R.id.outdoor_adduser_item_line);
            View rootView = child_item.findViewById(R.id.outdoor_adduser_item_view);

            value.setOnFocusChangeListener(new MyFocusChangeListener(line));

            line.setLayoutParams(params4);
            rootView.setLayoutParams(params3);
            addViewLayout.addView(child_item);
            map.put(key, value);
        }
        outDoor.childViewMap = map;
        outDoorList.add(outDoor);
        addUserView.addView(chlid);
    }

    /**
     * Slides the open card back, if there is one.
     */
    public void clear() {
        if (mSlidingItem != null) {
            mSlidingItem.MoveBack(false);
        }

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_outdoor_add_user:
                addView();
                break;

            case R.id.activity_outdoor_commit:
                // Builds one map of field name to value per card, in card order.
                List<Map<String, String>> userInfo = new ArrayList<>();
                for (OutDoor o : outDoorList) {
                    Map<TextView, TextView> childViewMap = o.childViewMap;
                    Map<String, String> temp = new LinkedHashMap<>();
                    LogUtil.i(context, "-------------------------start-------------------------");
                    int fieldNum = 0;
                    for (Map.Entry<TextView, TextView> entry : childViewMap.entrySet()) {
                        LogUtil.i(context, entry.getKey().getText() + "--" + entry.getValue().getText());
                        String key = entry.getKey().getText().toString();
                        String value = entry.getValue().getText().toString();
                        // Any required field left empty stops the whole submission before anything
                        // is sent.
                        if ((boolean)entry.getValue().getTag()) {
                            if (MyTextUtils.isEmpty(value)) {
                                ToastUtil.showShort(context, "请先把信息填写完整");
                                return;
                            }
                        }
                        LogUtil.i(context, value.length() + "-----------" + fieldList.get(fieldNum).length);
                        // fieldNum indexes fieldList in step with the map order. A value longer
                        // than that field's length aborts the submission with a message naming the
                        // field.
                        if (value.length() > fieldList.get(fieldNum).length) {
                            ToastUtil.showShort(context, key.substring(0, key.length() - 1) + "的最大长度为" + fieldList.get(fieldNum).length);
                            return;
                        }
                        // A key of "Name:" is stored as "Name".
                        temp.put(key.substring(0, key.length() - 1), value);
                        fieldNum++;
                    }
                    userInfo.add(temp);
                    LogUtil.i(context, "-------------------------end----------------------------");
                }
                ToastUtil.showShort(context, "提交信息");
                uploadData(userInfo);
                break;
        }
    }

    public void uploadData(final List<Map<String, String>> list) {
        Request008 request008 = new Request008();
        // userId and gson are inherited from the base activity.
        request008.msgId = "APP018";
        request008.activityId = "" + activityInfo.id;
        request008.userId = userId;
        request008.userInfoList = list;
        String msg = gson.toJson(request008);
        LogUtil.i(context, msg);
        MyHttpUtils.post(context, Servers.server_network, msg, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String response) {
                // A null response is ignored. Code 0 means success; any other code shows the
                // server's message.
                if (response == null)
                    return;
                LogUtil.i(context, response);
                ResponseCommon fromJson = GsonUtils.fromJson(response, ResponseCommon.class);
                if (fromJson != null) {
                    if (fromJson.code == 0) {
                        ToastUtil.showShort(context, " 报名成功");
                        Intent intent = new Intent(context, ActivityDetailInfoActivity.class);
                        intent.putExtra("success",true);
                        // num is the number of participants submitted. CLEAR_TOP with SINGLE_TOP
                        // brings back an existing detail screen in the task and closes the screens
                        // above it.
                        intent.putExtra("num",list.size());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } else {
                        ToastUtil.showShort(context, fromJson.message);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list is nulled after clearing, so a late delete click falls through to clear() only.
        outDoorList.clear();
        outDoorList = null;
    }

    /**
     * Tracks which card is slid open: sliding left records it, sliding back forgets it, and
     * starting to slide a different card moves the open one back.
     */
    class MyListener implements SlidingLeftViewGroup.OnSlideListener {

        @Override
        public void onSlideBack() {
            mSlidingItem = null;
        }

        @Override
        public void onSlideToLeft(SlidingLeftViewGroup item) {
            mSlidingItem = item;
        }

        @Override
        public void onSlidingStart(SlidingLeftViewGroup item) {
            if (mSlidingItem != null && item != null && mSlidingItem != item) {
                mSlidingItem.MoveBack(false);
            }
        }

    }

    /**
     * Colors a row's divider line blue while its input has focus and gray otherwise.
     */
    class MyFocusChangeListener implements View.OnFocusChangeListener {
        private View view;

        public MyFocusChangeListener(View line) {
            this.view = line;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                view.setBackgroundColor(Color.parseColor("#1BB5EF"));
            } else {
                view.setBackgroundColor(Color.parseColor("#CACACA"));
            }
        }
    }

}
