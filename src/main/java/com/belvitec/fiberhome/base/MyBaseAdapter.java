/*
 * Base list adapter that owns a non-null backing list and a row layout id for subclasses. Every
 * edit method changes the list in place or swaps it, then calls notifyDataSetChanged so the list
 * view redraws.
 */
package com.belvitec.fiberhome.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类:持有Context和数据列表,子类只需实现getView()
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
    public Context context;
    public List<T> list;
    /** 列表项布局,由需要的子类使用 */
    protected int layoutId;

    public MyBaseAdapter(Context context) {
        this(context, null);
    }

    public MyBaseAdapter(Context context, List<T> list) {
        this(context, list, 0);
    }

    public MyBaseAdapter(Context context, List<T> list, int layoutId) {
        this.context = context;
        // A null list becomes an empty one, so getCount and the edit methods never see null.
        this.list = list != null ? list : new ArrayList<T>();
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        // Keeps the given list itself, so later changes made to it from outside also change the
        // adapter's data.
        this.list = list != null ? list : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void addAll(List<T> list) {
        if (list != null) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void remove(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    public void update(int position, T item) {
        list.set(position, item);
        notifyDataSetChanged();
    }
}
