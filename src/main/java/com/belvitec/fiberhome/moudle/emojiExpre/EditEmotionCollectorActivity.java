/*
 * Shows the user's favorite emotions in a four-column grid whose first tile is always an add
 * button, and lets the user select favorites and delete them on the server. The grid starts from
 * EmotionUtil's shared favorite list if it has loaded; otherwise initData fetches it and appends
 * the result. onNewIntent appends emotions passed back as JSON. The right title menu toggles
 * mInEditMode, which the adapter reads when it draws marks and handles taps, and the adapter's
 * selectedEmotions supplies the ids for the delete request. Every count passed to updateRightMenu
 * and updateEditToolbar includes the add tile, so both subtract one.
 */
package com.belvitec.fiberhome.moudle.emojiExpre;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.adapter.MyBaseAdapter;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.common.view.CommonDialog;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.me.SelectImageActivity;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ScreenUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑我的收藏
 */

public class EditEmotionCollectorActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Caps how many emotions one tap can select and how many selectAllEmotions picks.
     */
    public static final int MAX_SELECTED_EMOTIONS_NUM = 30;
    private GridView mEmotionGrid;
    private CollectorGridAdapter mAdapter;
    private Button rightMenu;
    private View mEditToolBar;
    private TextView mSelectedNums;
    private TextView mSelectedAll;
    private TextView mDelete;
    /**
     * Read by the adapter in getView and in tile clicks, flipped by the right menu, and forced off
     * by updateRightMenu when no emotions remain.
     */
    private boolean mInEditMode = false;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_edit_emotion_collector;
    }

    @Override
    protected void initView() {
        mEditToolBar = findViewById(R.id.edit_toolbar);
        mSelectedAll = (TextView) mEditToolBar.findViewById(R.id.select_all);
        mSelectedNums = (TextView) mEditToolBar.findViewById(R.id.select_num);
        mDelete = (TextView) mEditToolBar.findViewById(R.id.delete_all);
        mSelectedAll.setOnClickListener(this);
        mDelete.setOnClickListener(this);

        mEmotionGrid = (GridView) findViewById(R.id.grid_collector);
        // The add tile goes in at index 0 before any favorites are added, so it stays first and
        // each later count includes it.
        List<EmotionEntity> initList = new ArrayList<>();
        //把编辑添加按钮放在第一位
        initList.add(0, new EmotionEntity(EmotionUtil.EMOTION_CLICK_COLLECTOR_EDIT,
                "", "", "", ""));
        // If the shared favorites have not loaded yet, the grid starts with only the add tile and
        // initEmotionCollectorList appends them later.
        if (EmotionUtil.sFavoriteEmotionInited) {
            initList.addAll(EmotionUtil.sEmotionList);
        }
        mAdapter = new CollectorGridAdapter(EditEmotionCollectorActivity.this, initList);
        mEmotionGrid.setAdapter(mAdapter);

        addLeftReturnMenu();
        // Entering edit mode calls cancel, which clears any earlier selection, so each edit
        // session starts with nothing selected. Leaving edit mode only redraws so the marks are
        // hidden.
        rightMenu = titleView.createTextMenu(this, R.string.edit, 10, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInEditMode) {
                    mInEditMode = false;
                    rightMenu.setText(R.string.edit);
                    mEditToolBar.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mInEditMode = true;
                    rightMenu.setText(R.string.cancel);
                    mEditToolBar.setVisibility(View.VISIBLE);
                    mAdapter.cancel();
                }
            }
        });
        titleView.addRightMenu(rightMenu);

        // With only the add tile, the count is 1, so the edit menu is disabled and the toolbar is
        // hidden from the start.
        updateRightMenu(mAdapter.getCount());
        updateEditToolbar(mAdapter.getSelectedEmotionCount(), mAdapter.getCount());
    }

    @Override
    protected void initData() {
        initEmotionCollectorList();
    }

    //收到带新表情的Intent时，加入收藏列表
    @Override
    protected void onNewIntent(Intent intent) {
        // The new entity is appended after the existing tiles, and the event carries it so other
        // listeners can refresh their copy. A missing extra or JSON that parses to null is
        // ignored.
        String entityStr = intent.getStringExtra("AddEntity");
        if (!TextUtils.isEmpty(entityStr)) {
            EmotionEntity entity = GsonUtils.fromJson(entityStr, EmotionEntity.class);
            if (entity != null) {
                mAdapter.addEmotion(entity);
                EventBus.getDefault().post(new Event.RefreshEmotionCollector(entity));
                ToastUtil.showShort("已添加");
            }
        }
    }

    private void initEmotionCollectorList() {
        //初始化我的收藏表情列表,如果还没请求成功,重新请求一次
        if (!EmotionUtil.sFavoriteEmotionInited) {
            // This callback uses mAdapter and rightMenu, so it depends on initView having created
            // them. On success it only refreshes the menu because nothing is selected yet.
            EmotionUtil.initFavoriteEmotionList(context, userId, new EmotionUtil.InitFavoriteEmotionListCallback() {
                @Override
                public void onSuccess(List<EmotionEntity> list) {
                    mAdapter.addAll(list);
                    updateRightMenu(mAdapter.getCount());
                }

                @Override
                public void onFailed(String msg) {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showShort(getApplicationContext(), msg);
                    }
                }
            });
        }
    }

    /**
     * itemCount includes the add tile. For example, 1 gives emotionNum 0, so the menu is greyed
     * and disabled, its text goes back to edit, and edit mode is turned off. The toolbar itself is
     * hidden by updateEditToolbar, not here.
     */
    private void updateRightMenu(int itemCount) {
        int emotionNum = itemCount - 1;
        //根据列表项变动启用编辑按钮
        rightMenu.setEnabled(emotionNum != 0);
        rightMenu.setTextColor(emotionNum != 0 ? Color.WHITE : Color.LTGRAY);
        //初始化，如果数量为0，则把标题设置为编辑
        if (emotionNum == 0) {
            rightMenu.setText("编辑");
            mInEditMode = false;
        }
    }

    /**
     * The label gains a count only when something is selected, for example 3 gives "选中表情(3)".
     * Delete stays disabled while nothing is selected, so an empty delete request cannot start
     * here.
     */
    private void updateEditToolbar(int selectedNum, int allCount) {
        StringBuilder nextText = new StringBuilder("选中表情");
        //刷新删除按钮
        if (selectedNum == 0) {
            mDelete.setEnabled(false);
        } else {
            mDelete.setEnabled(true);
            nextText.append("(").append(String.valueOf(selectedNum)).append(")");
        }
        //刷新当前选中数目
        mSelectedNums.setText(nextText.toString());

        //刷新全选按钮
        int emotionNum = allCount - 1;//表情列表中的"+"按钮为例外,不参与计数
        // Select-all is enabled only when at least one real emotion exists and the selection does
        // not exceed MAX_SELECTED_EMOTIONS_NUM.
        if (emotionNum == 0 || selectedNum > MAX_SELECTED_EMOTIONS_NUM) {
            mSelectedAll.setEnabled(false);
        } else {
            mSelectedAll.setEnabled(true);
        }
        if (emotionNum == 0) {
            //初始化，没有emotion，则隐藏编辑栏
            mEditToolBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_all:
                // selectAllEmotions then calls updateEditToolbar, which sets the final enabled
                // state of this button.
                mSelectedAll.setEnabled(false);
                mAdapter.selectAllEmotions();
                break;
            case R.id.delete_all:
                // Deletion starts only from the confirm button. The dialog closes after the
                // request is sent, not after the reply arrives.
                final CommonDialog hint = new CommonDialog(this);
                hint.setContentText("确认删除已选中的表情？").setComfirmText("确定").setComfirmClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestDeleteEmotionInCollector();
                        hint.dismiss();
                    }
                }).setCancelText("取消").show();
                break;
        }
    }

    //请求删除收藏夹表情
    private void requestDeleteEmotionInCollector() {
        // The ids follow the order in which the tiles were selected.
        List<String> ids = new ArrayList<>();
        List<EmotionEntity> selected = mAdapter.selectedEmotions;
        for (EmotionEntity entity : selected) {
            ids.add(entity.getId());
        }
        // Local state changes only when the server returns code 0. A non-zero code shows the
        // server message. An empty or unparsable reply changes nothing and shows nothing.
        EmotionUtil.requestDeleteFavoriteEmotion(userId, ids, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (!TextUtils.isEmpty(result)) {
                    LogUtil.i(result);
                    ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (response != null) {
                        if (response.code == 0) {
                            mAdapter.removeSelectedEmotions();
                            // The adapter list is pruned first, so EmotionUtil and the event both
                            // receive the remaining list, which still includes the add tile.
                            EmotionUtil.removeSelectedEmotions(context, mAdapter.getList());
                            //通知更新我的收藏
                            EventBus.getDefault().post(new Event.RefreshEmotionCollector(mAdapter.getList()));
                        } else {
                            ToastUtil.showShort(getApplicationContext(), response.message);
                        }
                    }
                }
            }
        });
    }

    private class CollectorGridAdapter extends MyBaseAdapter<EmotionEntity> {
        /**
         * Holds references to entities in the adapter list. contains and remove match by
         * EmotionEntity equality.
         */
        private ArrayList<EmotionEntity> selectedEmotions = new ArrayList<>();//记录选中的表情
        /**
         * Read once when the adapter is built. Each cell is a square a quarter of the screen width
         * wide, which gives four columns.
         */
        int screenWidth = ScreenUtils.getScreenWidth(getApplicationContext());

        public CollectorGridAdapter(Context context, List<EmotionEntity> list) {
            super(context, list, R.layout.grid_item_emotion_collector);
        }

        /**
         * Left empty because getView below builds and binds every cell itself.
         */
        @Override
        public void onInitView(View convertView, int position) {

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EmotionEntity data;
            ViewHolder holder;
            // Views are recycled, so the holder and layout params are set up once per new view and
            // reused through the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_emotion_collector, null);
                holder.root_view = convertView.findViewById(R.id.img_root);
                holder.img_collector = (ImageView) convertView.findViewById(R.id.img_emotion);
                holder.img_selected = (ImageView) convertView.findViewById(R.id.img_selected);

                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        screenWidth / 4, screenWidth / 4);

                holder.root_view.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            data = getItem(position);
            // The entity is stored on the holder so the click listener reads the item this
            // recycled view shows now, rather than a stale position.
            holder.emotion_data = data;
            // The add tile shows its own drawable and never a selection mark, even in edit mode.
            if (data.getEventType() == EmotionUtil.EMOTION_CLICK_COLLECTOR_EDIT) {
                holder.img_collector.setImageResource(R.drawable.facemarklistaddset_btn);
                holder.img_selected.setVisibility(View.INVISIBLE);
            } else {
                //先判断本地路径是否存在，再显示网络图
                boolean loadLocalPic = false;
                String localPath = data.getLocalUri();
                // A local copy is used only when its path is non-empty and the file exists.
                // Otherwise the image loads from getOssUri.
                if (!TextUtils.isEmpty(localPath)) {
                    File file = new File(localPath);
                    if (file.exists()) {
                        loadLocalPic = true;
                        Glide.with(parent.getContext())
                                .load(localPath)
                                .crossFade()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .placeholder(R.drawable.loading_circle_bg)
                                .into(holder.img_collector);
                    }
                }
                if (!loadLocalPic) {
                    Glide.with(parent.getContext())
                            .load(data.getOssUri())
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .placeholder(R.drawable.loading_circle_bg)
                            .into(holder.img_collector);
                }
                // Selection marks appear only in edit mode, and they are refreshed from
                // selectedEmotions on every bind.
                if (mInEditMode) {
                    holder.img_selected.setVisibility(View.VISIBLE);
                    if (selectedEmotions.contains(getItem(position))) {
                        holder.img_selected.setImageResource(R.drawable.ic_select_01);
                    } else {
                        holder.img_selected.setImageResource(R.drawable.ic_unselect_01);
                    }
                } else {
                    holder.img_selected.setVisibility(View.INVISIBLE);
                }
            }

            // Same holder object as the view's tag, so the click can update the mark without
            // rebinding.
            final ViewHolder selectedHolder = holder;

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder clickViewHolder = (ViewHolder) v.getTag();
                    EmotionEntity data = clickViewHolder.emotion_data;
                    // The add tile opens the image picker only outside edit mode. In edit mode,
                    // taps on it do nothing.
                    if (data.getEventType() == EmotionUtil.EMOTION_CLICK_COLLECTOR_EDIT) {
                        //非编辑模式下点击添加按钮，去选择图片
                        if (!mInEditMode) {
                            SelectImageActivity.startActivity(context, 3);
                        }
                    } else {
                        // Outside edit mode, taps on emotions do nothing here.
                        if (mInEditMode) {
                            //加入到选中的数组中
                            if (selectedEmotions.contains(clickViewHolder.emotion_data)) {
                                //取消选中,更新状态
                                selectedEmotions.remove(clickViewHolder.emotion_data);
                                selectedHolder.img_selected.setImageResource(R.drawable.ic_unselect_01);
                            } else {
                                // With 30 already selected, the dialog appears and the selection
                                // stays unchanged. Removing a selection is always allowed.
                                if (selectedEmotions.size() >= MAX_SELECTED_EMOTIONS_NUM) {
                                    final CommonDialog dialog = new CommonDialog(context);
                                    dialog.setContentText("一次最多只能选中" + MAX_SELECTED_EMOTIONS_NUM + "个表情").setOneBtnText("我知道了").setOneBtnClick(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                                } else {
                                    //选中又未满,更新状态
                                    selectedEmotions.add(clickViewHolder.emotion_data);
                                    selectedHolder.img_selected.setImageResource(R.drawable.ic_select_01);
                                }
                            }

                            // getCount includes the add tile, matching the minus one inside
                            // updateEditToolbar.
                            updateEditToolbar(selectedEmotions.size(), getCount());
                        }
                    }
                }
            });
            return convertView;
        }

        /**
         * Runs only after the server confirms the delete. Each selected entity leaves both the
         * grid list and EmotionUtil's favorites before the selection is cleared.
         */
        public void removeSelectedEmotions() {
            for (EmotionEntity item : selectedEmotions) {
                getList().remove(item);
                //同时从收藏表情中删除
                EmotionUtil.removeFavoriteEmotion(item);
            }
            selectedEmotions.clear();
            updateEditToolbar(selectedEmotions.size(), getCount());
            notifyDataSetChanged();
        }

        /**
         * For example, 40 items give max 30, so the first 30 emotions after the add tile are
         * picked. 5 items give max 5, but the loop ends after the 4 real emotions because the list
         * runs out.
         */
        public void selectAllEmotions() {
            selectedEmotions.clear();
            int count = getCount();
            int max = count > MAX_SELECTED_EMOTIONS_NUM ? MAX_SELECTED_EMOTIONS_NUM : count;
            int i = 0;
            for (EmotionEntity entity : getList()) {
                if (entity.getEventType() != EmotionUtil.EMOTION_CLICK_COLLECTOR_EDIT) {
                    selectedEmotions.add(entity);
                    i++;
                    if (i >= max) {
                        break;
                    }
                }
            }
            updateEditToolbar(selectedEmotions.size(), getCount());
            notifyDataSetChanged();
        }

        /**
         * Clears the selection, resets the toolbar to zero selected, and redraws so the marks show
         * unselected.
         */
        public void cancel() {
            selectedEmotions.clear();
            updateEditToolbar(0, getCount());
            notifyDataSetChanged();
        }

        /**
         * Appends after all existing tiles and to the shared favorites, then refreshes the menu so
         * adding the first emotion enables edit.
         */
        public void addEmotion(EmotionEntity entity) {
            getList().add(entity);
            EmotionUtil.addFavoriteEmotion(entity);
            notifyDataSetChanged();
            updateRightMenu(getCount());
        }

        /**
         * Matches only on local paths. Entities with an empty local path never match.
         */
        public boolean existSpecifiedEmotion(String uri) {
            boolean ret = false;
            for (EmotionEntity entity : getList()) {
                String itemUri = entity.getLocalUri();
                if (!TextUtils.isEmpty(itemUri)) {
                    if (itemUri.equals(uri)) {
                        ret = true;
                        break;
                    }
                }
            }
            return ret;
        }

        public int getSelectedEmotionCount() {
            return selectedEmotions.size();
        }
    }

    /**
     * Caches the views of one cell and the entity it currently shows.
     */
    private static class ViewHolder {
        public View root_view;
        public ImageView img_collector;
        public ImageView img_selected;
        public EmotionEntity emotion_data;
    }
}
