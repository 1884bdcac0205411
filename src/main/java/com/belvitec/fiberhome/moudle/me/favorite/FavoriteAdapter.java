/*
 * Backs a list of FavoriteBean rows, choosing an item view class by each bean's type and tracking
 * which beans are ticked in edit mode. The adapter registers itself as every item's listener, so
 * selection changes update selectedList before they are passed on to the outside listener; clicks
 * and long clicks are only passed on. Replacing the data or toggling edit mode clears the
 * selection, and deletions remove beans from both lists. Membership checks use FavoriteBean's
 * equals, which that class does not override, so beans match by instance.
 */
package com.belvitec.fiberhome.moudle.me.favorite;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvitec.fiberhome.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表：按收藏类型使用不同的条目控件，编辑模式下可多选
 */
public class FavoriteAdapter extends BaseAdapter implements BaseFavoriteItem.OnFavoriteItemListener {

    /**
     * Known types in view-type order: a type's index is its view type, and every other type shares
     * the extra slot at the end.
     */
    private static final int[] TYPES = {1, 2, 3, 4, 5, 7, 8, 9, 10, 11};

    private final Activity activity;
    private final List<FavoriteBean> favoriteBeanList = new ArrayList<>();
    private final List<FavoriteBean> selectedList = new ArrayList<>();
    private BaseFavoriteItem.OnFavoriteItemListener favoriteItemListener;
    private boolean editable;
    /**
     * Top padding of each item, 10dp by default.
     */
    private int padding;

    public FavoriteAdapter(Activity activity) {
        this.activity = activity;
        this.padding = DensityUtils.dip2px(activity, 10);
    }

    public void setFavoriteItemListener(BaseFavoriteItem.OnFavoriteItemListener listener) {
        this.favoriteItemListener = listener;
    }

    /** 条目之间不留间距（搜索结果页） */
    public void setNoPadding() {
        padding = 0;
    }

    public void setFavoriteBeanList(List<FavoriteBean> list) {
        favoriteBeanList.clear();
        selectedList.clear();
        // The selection starts empty because the whole list is replaced.
        addFavoriteBeanList(list);
    }

    public void addFavoriteBeanList(List<FavoriteBean> list) {
        if (list != null) {
            // A null list only triggers a refresh.
            favoriteBeanList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void deleteFavoriteBean(FavoriteBean favoriteBean) {
        favoriteBeanList.remove(favoriteBean);
        selectedList.remove(favoriteBean);
        notifyDataSetChanged();
    }

    public void deleteFavoriteBeanList(List<FavoriteBean> list) {
        favoriteBeanList.removeAll(list);
        selectedList.removeAll(list);
        notifyDataSetChanged();
    }

    public List<FavoriteBean> getSelectedFavoriteBeanList() {
        // Returns a copy, so callers can pass it to deleteFavoriteBeanList, which changes
        // selectedList.
        return new ArrayList<>(selectedList);
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // Entering or leaving edit mode always starts with nothing selected.
        selectedList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return favoriteBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return favoriteBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Ten listed types plus one slot for the rest, 11 in total.
        return TYPES.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int type = favoriteBeanList.get(position).type;
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == type) {
                return i;
            }
        }
        // e.g. type 6 is not listed and gets view type 10.
        return TYPES.length;
    }

    private BaseFavoriteItem createItem(int type) {
        switch (type) {
            case 1:
            case 2:
            case 5:
                return new FavoriteInfoItem(activity);
            case 4:
                return new FavoriteMessageVoiceItem(activity);
            case 7:
                return new FavoriteMessageVideoItem(activity);
            case 8:
                return new FavoriteMessageImgItem(activity);
            case 9:
                return new FavoriteMessageLongVideoItem(activity);
            case 10:
                return new FavoriteMessageLinkItem(activity);
            case 11:
                return new FavoriteMessageCommonFileItem(activity);
            default:
                // Type 3 and unlisted types use the text item.
                return new FavoriteMessageTxtItem(activity);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavoriteBean favoriteBean = favoriteBeanList.get(position);
        // ListView only passes back views of the same view type, so a recycled view is already the
        // class createItem would make for this bean.
        BaseFavoriteItem item = convertView == null ? createItem(favoriteBean.type) : (BaseFavoriteItem) convertView;
        // Every field is set again, because the recycled view may have shown another bean.
        item.setPadding(0, padding, 0, 0);
        item.setOnFavoriteItemListener(this);
        item.setEditable(editable);
        // The tick state is rebuilt from selectedList rather than kept in the view.
        item.setChecked(selectedList.contains(favoriteBean));
        item.setFavoriteBean(favoriteBean);
        return item;
    }

    @Override
    public void onSelected(FavoriteBean favoriteBean) {
        // Avoids adding the same bean twice if an item reports selection again.
        if (!selectedList.contains(favoriteBean)) {
            selectedList.add(favoriteBean);
        }
        if (favoriteItemListener != null) {
            favoriteItemListener.onSelected(favoriteBean);
        }
    }

    @Override
    public void onUnselected(FavoriteBean favoriteBean) {
        selectedList.remove(favoriteBean);
        if (favoriteItemListener != null) {
            favoriteItemListener.onUnselected(favoriteBean);
        }
    }

    @Override
    public void onClicked(FavoriteBean favoriteBean) {
        if (favoriteItemListener != null) {
            favoriteItemListener.onClicked(favoriteBean);
        }
    }

    @Override
    public void onLongClicked(FavoriteBean favoriteBean) {
        if (favoriteItemListener != null) {
            favoriteItemListener.onLongClicked(favoriteBean);
        }
    }
}
