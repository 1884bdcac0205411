/*
 * Inflates the boxgroup_listitem row and wraps it in an IHolder for String items. The factory
 * stores the holder as the view's tag, so a recycled row can hand its holder back, and getView
 * returns that same inflated row.
 */
package com.belvitec.fiberhome.moudle.contacts.add;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvitec.R;

public class BoxGroupHolder implements IHolder<String> {

    private View view;

    public static BoxGroupHolder createBoxGroupHolder(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.boxgroup_listitem, viewGroup, false);
        BoxGroupHolder holder = new BoxGroupHolder(view);
        view.setTag(holder);
        return holder;
    }

    public BoxGroupHolder(View view) {
        this.view = view;
    }

    @Override
    public void setData(String data, boolean isEditable) {
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public String getData() {
        return null;
    }
}
