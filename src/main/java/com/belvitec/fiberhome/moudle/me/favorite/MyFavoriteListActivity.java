/*
 * Shows the user's favorites in a refreshable, pageable list fed by FavoriteListRemoteProvider,
 * whose CallBack methods onFreshEnd and onLoadEnd replace or extend the adapter's data.
 * Long-pressing an item opens a menu to forward it, unfavorite it, or enter edit mode. Edit mode
 * shows the bottom delete/forward bar, hides the search icon, sets the title's right text to "取消"
 * and turns pull-to-refresh off. Edit mode is left through the back key, that title text, a
 * successful batch delete, or an OK result returned to onActivityResult. Voice favorites (type 4)
 * are kept out of forwarding, and an Event.FavoriteFreshEvent triggers a full reload.
 */
package com.belvitec.fiberhome.moudle.me.favorite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.quanzi.redirect.RedirectHelper;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.view.refresh.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc:我的收藏
 */
public class MyFavoriteListActivity extends BaseActivity implements BaseFavoriteItem.OnFavoriteItemListener,FavoriteListRemoteProvider.CallBack{

    protected int setContentViewResId() {
        return R.layout.activity_myfavorite;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Turns on BaseActivity's event registration before its onCreate runs; onEventMainThread
        // below handles Event.FavoriteFreshEvent.
        setRegisterEvent(true);
        super.onCreate(savedInstanceState);
    }

    private View emptyLay;
    private RefreshListView listView;

    private FavoriteAdapter favoriteAdapter;
    private FavoriteListRemoteProvider favoriteListRemoteProvider;
    private View searchMenu;

    private View bottomLayout;
    private Button deleteBTN;
    private Button redirectBTN;

    @Override
    protected void initView() {
        // 添加返回按钮
        addLeftReturnMenu();

        this.listView = (RefreshListView) findViewById(R.id.list);
        this.bottomLayout = findViewById(R.id.bottom_operation_layout);
        this.deleteBTN = (Button) findViewById(R.id.delete);
        this.redirectBTN = (Button) findViewById(R.id.redirect);
        // The bottom bar starts hidden and only appears through setEditable(true).
        bottomLayout.setVisibility(View.GONE);

        // 暂无匹配结果
        emptyLay = findViewById(R.id.empty_lay);
        // Returning true consumes every touch on the empty-state layout, so nothing underneath
        // reacts while it is shown.
        emptyLay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        deleteBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on whatever the adapter reports as selected; freshCheckBTNS keeps this
                // button disabled while that list is empty.
                batchDelete(favoriteAdapter.getSelectedFavoriteBeanList());
            }
        });
        redirectBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               batchRedirect(favoriteAdapter.getSelectedFavoriteBeanList());
            }
        });

        this.listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // In edit mode the refresh is closed immediately instead of reloading, so the
                // selection is not wiped by new data.
                if (!favoriteAdapter.isEditable()) {
                    favoriteListRemoteProvider.freshList();
                } else {
                    listView.onRefreshComplete();
                }
            }
        });
        this.listView.setOnLoadListener(new RefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                favoriteListRemoteProvider.loadMore();
            }
        });

        // 搜索  取消
        this.searchMenu = titleView.addRightDrawableMenu(this, R.drawable.serch, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到搜索页
                SearchFavoriteActivity.toActivity(MyFavoriteListActivity.this);
            }
        });
        // The right text is blank outside edit mode; tapping it always leaves edit mode and
        // restores the search icon.
        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchMenu.setVisibility(View.VISIBLE);
                titleView.updateRightText("");
                setEditable(false);
            }
        },"");
    }

    @Override
    protected void initData() {

        favoriteAdapter = new FavoriteAdapter(this);
        favoriteAdapter.setFavoriteItemListener(this);
        this.listView.setAdapter(favoriteAdapter);

        //远端数据提供
        favoriteListRemoteProvider =new FavoriteListRemoteProvider(this);

        // The empty view stays hidden until the first result arrives; freshListState then decides
        // whether to show it.
        emptyLay.setVisibility(View.GONE);
        // The loading dialog is closed in onFreshEnd.
        showLoadingDialog();
        favoriteListRemoteProvider.freshList();

    }

    /**
     *  拦截返回键，优先操作编辑状态
     */
    @Override
    public void onBackPressed() {
        // In edit mode the back key only leaves edit mode; the activity closes on a second press.
        if (favoriteAdapter != null && favoriteAdapter.isEditable()) {
            setEditable(false);
            searchMenu.setVisibility(View.VISIBLE);
            titleView.updateRightText("");
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSelected(FavoriteBean fb) {
        // Selection and deselection both recompute whether the bottom buttons are enabled.
        freshCheckBTNS();
    }

    @Override
    public void onUnselected(FavoriteBean fb) {
        freshCheckBTNS();
    }

    @Override
    public void onClicked(FavoriteBean fb) {
        FavoriteHelper.toFavoriteDetailPage(this,fb);
    }

    /**
     * Kept as a field so each menu action can dismiss the dialog before running.
     */
    Dialog dlgMessageMenu;
    /**
     * Builds a three-entry centre menu (forward, unfavorite, more) bound to the long-pressed bean;
     * each entry dismisses the dialog first, then acts.
     */
    @Override
    public void onLongClicked(final FavoriteBean fb) {
        List<DialogUtil.CenterMenuBuidler.Menu> menuList = new ArrayList<>();
        //转发
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu("转发", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlgMessageMenu != null) {
                    dlgMessageMenu.dismiss();
                }
                redirect(fb);
            }
        }));
        //取消收藏
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu("取消收藏", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlgMessageMenu != null) {
                    dlgMessageMenu.dismiss();
                }
                delete(fb);
            }
        }));
        //更多
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu("更多", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlgMessageMenu != null) {
                    dlgMessageMenu.dismiss();
                }
                more(fb);
            }
        }));
        DialogUtil.CenterMenuBuidler centerMenuBuidler = DialogUtil.CenterMenuBuidler.init(this);

        dlgMessageMenu = centerMenuBuidler.create(menuList,  true, true).show();
    }
    /**
     * Ignored until initData has created the provider; afterwards it reloads the whole list behind
     * the loading dialog.
     */
    public void onEventMainThread(Event.FavoriteFreshEvent event) {
        if (favoriteListRemoteProvider != null) {
            showLoadingDialog();
            favoriteListRemoteProvider.freshList();
        }

    }

    /**
     * Shared by the single and batch forward dialogs so their button listeners can dismiss it.
     */
    Dialog dialog;
    /**
     * 单个转发
     * @param favoriteBean
     */
    private void redirect(FavoriteBean favoriteBean){
        //语音消息不支持转发
        if(favoriteBean.type== 4){
            // A voice favorite (type 4) only gets a notice dialog with a single confirm button;
            // every other type goes to FavoriteHelper.redirect.
            dialog= DialogUtil.DialogBuidler.init().create(this,false).setTitleVisible(View.GONE).setConfirmTeet("确定").setContent("收藏的语音消息不能转发").setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dialog!=null){dialog.dismiss();}
                }
            }).setCancelBtnVisible(View.GONE).show();
        }else {
            FavoriteHelper.redirect(this, favoriteBean);
        }
    }
    /**
     * Separates voice favorites from the selection; if there are none, everything is forwarded
     * without asking.
     */
    private void batchRedirect(final List<FavoriteBean> favoriteBeanList){
        final List<FavoriteBean> voiceChats = new ArrayList<>();
        for(FavoriteBean fb:favoriteBeanList){
            if(4==fb.type){
                voiceChats.add(fb);
            }
        }
        if(voiceChats.size()>0){
            dialog= DialogUtil.DialogBuidler.init().create(this,false).setTitleVisible(View.GONE).setConfirmTeet("确定").setContent("选择的消息中,语音消息及未下载的内容不能转发。确定转发其他收藏内容?").setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dialog!=null){dialog.dismiss();}
                    // If every selected item is a voice message nothing is left to forward, so
                    // confirming only leaves edit mode.
                    if(voiceChats.size()==favoriteBeanList.size()){
                        setEditable(false);
                        searchMenu.setVisibility(View.VISIBLE);
                        titleView.updateRightText("");
                    }else {
                        // Otherwise the voice items are removed from the passed list itself before
                        // forwarding, e.g. 5 selected with 2 voice forwards 3.
                        favoriteBeanList.removeAll(voiceChats);
                        FavoriteHelper.batchRedirect(MyFavoriteListActivity.this,favoriteBeanList);
                    }
                }
            }).setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dialog!=null){dialog.dismiss();}
                }
            }).show();
        }else {
            FavoriteHelper.batchRedirect(this, favoriteBeanList);
        }

    }

    /**
     * 单个删除
     *
     * @param favoriteBean
     */
    private void delete(final FavoriteBean favoriteBean) {
        // The id is sent as a string; on success the bean is removed locally and the empty state
        // is rechecked, while a failure leaves the list unchanged.
        FavoriteHelper.deleteFavorite(true, this, false, favoriteBean.id + "", new FavoriteHelper.FavoriteCallBack() {
            @Override
            public void onSuccess(String result) {
                ToastUtil.showShort("取消收藏成功");
                favoriteAdapter.deleteFavoriteBean(favoriteBean);
                freshListState();
            }

            // The callback body is empty, so a failed delete changes nothing on screen.
            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * 批量删除
     *
     * @param favoriteBeanList
     */
    private void batchDelete(final List<FavoriteBean> favoriteBeanList) {
        // Builds the id strings in selection order for a single batch request.
        List<String> ids = new ArrayList<>();
        for (FavoriteBean fb : favoriteBeanList) {
            ids.add(fb.id + "");
        }

        FavoriteHelper.deleteFavorites(true, this, false, ids, new FavoriteHelper.FavoriteCallBack() {
            @Override
            public void onSuccess(String result) {
                ToastUtil.showShort("取消收藏成功");
                favoriteAdapter.deleteFavoriteBeanList(favoriteBeanList);
                // The passed list is emptied only after the adapter has removed its beans, then
                // edit mode is closed.
                favoriteBeanList.clear();
                freshListState();
                setEditable(false);
                searchMenu.setVisibility(View.VISIBLE);
                titleView.updateRightText("");
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * 更多  进入编辑模式
     *
     * @param favoriteBean
     */
    private void more(FavoriteBean favoriteBean) {
        // Reached from the long-press menu's "more" entry; the pressed bean itself is not used.
        searchMenu.setVisibility(View.GONE);
        titleView.updateRightText("取消");
        setEditable(true);
    }

    /**
     * Mirrors the adapter's edit state so onActivityResult can test it without asking the adapter.
     */
    private boolean isEditable;

    /**
     * Keeps the adapter, pull-to-refresh and bottom bar in step; callers separately update the
     * search icon and title text.
     */
    private void setEditable(boolean editable) {
        this.isEditable = editable;
        if (editable) {
            this.favoriteAdapter.setEditable(true);
            this.listView.setCanRefresh(false);
            bottomLayout.setVisibility(View.VISIBLE);
            // Entering edit mode recomputes the buttons, which are disabled until something is
            // selected.
            freshCheckBTNS();
        } else {
            this.listView.setCanRefresh(true);
            this.favoriteAdapter.setEditable(false);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * An empty adapter shows the empty layout and turns off load-more, since there is nothing to
     * page after.
     */
    private void freshListState() {
        if (favoriteAdapter.getCount() == 0) {
            listView.setCanLoadMore(false);
            emptyLay.setVisibility(View.VISIBLE);
        } else {
            emptyLay.setVisibility(View.GONE);
            listView.setCanLoadMore(true);
        }
    }
    /**
     * A refresh replaces the adapter's data rather than appending to it, then closes both the
     * dialog and the refresh header.
     */
    @Override
    public void onFreshEnd(List<FavoriteBean> favoriteBeanList) {
        dismissLoadingDialog();
        listView.onRefreshComplete();
        favoriteAdapter.setFavoriteBeanList(favoriteBeanList);
        freshListState();
    }

    @Override
    public void onLoadEnd(List<FavoriteBean> favoriteBeanList) {
        listView.onLoadMoreComplete();
        // A null or empty page means the end of the list, so load-more is switched off instead of
        // appending.
        if (favoriteBeanList == null || favoriteBeanList.size() == 0) {
            listView.setCanLoadMore(false);
        } else {
            favoriteAdapter.addFavoriteBeanList(favoriteBeanList);
            listView.setCanLoadMore(true);
        }
    }
    /**
     * Both batch buttons are enabled only when at least one favorite is selected.
     */
    private void freshCheckBTNS() {
        if (favoriteAdapter.getSelectedFavoriteBeanList().size() > 0) {
            deleteBTN.setEnabled(true);
            redirectBTN.setEnabled(true);
        } else {
            deleteBTN.setEnabled(false);
            redirectBTN.setEnabled(false);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to RedirectHelper first; only an OK result received while in edit mode
        // also ends edit mode.
        RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
        if(Activity.RESULT_OK==resultCode&&isEditable){
            setEditable(false);
            searchMenu.setVisibility(View.VISIBLE);
            titleView.updateRightText("");
        }
    }

    /**
     * 静态启动页面
     */
    public static void toActivity(Context cxt) {
        // A null context is ignored and no activity is started.
        if(cxt!=null){
            Intent intent = new Intent(cxt, MyFavoriteListActivity.class);
            cxt.startActivity(intent);
        }
    }


}
