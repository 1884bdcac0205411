/*
 * Builds each row from layoutId and leaves binding to subclasses through onInitView, which runs on
 * every getView call whether the row is new or recycled. get() caches child lookups per row so
 * repeated binds skip findViewById, and the list edit helpers change the inherited list and then
 * refresh the view.
 */
package com.belvitec.fiberhome.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 按布局填充的列表适配器：每一行由 layoutId 布局生成，子类在 onInitView 中绑定数据
 */
public abstract class MyBaseAdapter<T> extends com.belvitec.fiberhome.base.MyBaseAdapter<T> {

    public MyBaseAdapter(Context context, int layoutId) {
        super(context, null, layoutId);
    }

    public MyBaseAdapter(Context context, List<T> list, int layoutId) {
        super(context, list, layoutId);
    }

    public abstract void onInitView(View view, int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the layout_ params on the row layout's root are not
            // applied from the list.
            convertView = inflate(layoutId);
        }
        onInitView(convertView, position);
        return convertView;
    }

    public View inflate(int resId) {
        return LayoutInflater.from(context).inflate(resId, null);
    }

    /**
     * 取行内控件，找过的控件缓存在行的 tag 里
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V get(View view, int id) {
        Object tag = view.getTag();
        // The cache lives in the row's tag, so a row reused for another position keeps the
        // children it has already found.
        SparseArray<View> views = tag instanceof SparseArray ? (SparseArray<View>) tag : new SparseArray<View>();
        if (tag == null) {
            view.setTag(views);
        }
        View child = views.get(id);
        if (child == null) {
            child = view.findViewById(id);
            views.put(id, child);
        }
        return (V) child;
    }

    public void delete(int position) {
        getList().remove(position);
        notifyDataSetChanged();
    }

    public void clear() {
        getList().clear();
        notifyDataSetChanged();
    }

    public void removewaddAll(List<T> data) {
        // Copies first so that passing the adapter's own list still works; clearing it would
        // otherwise empty the source before addAll.
        List<T> copy = new ArrayList<>(data);
        getList().clear();
        getList().addAll(copy);
        notifyDataSetChanged();
    }
}
