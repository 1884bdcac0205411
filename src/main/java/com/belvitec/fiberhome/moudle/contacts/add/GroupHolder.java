/*
 * Holds a section header row from contact_index_item: setData puts a group label in its text and
 * showFlag shows or hides the header's image. The factory tags the inflated row with its holder,
 * and getData returns the last label bound, or null before any binding.
 */
package com.belvitec.fiberhome.moudle.contacts.add;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitec.R;

public class GroupHolder implements IHolder<String> {

    private TextView nameTV;

    private String group;
    private View view;
    private ImageView flagIV;

    public static GroupHolder createGroupHolder(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.contact_index_item, viewGroup, false);
        GroupHolder holder = new GroupHolder(view);
        view.setTag(holder);
        return holder;
    }

    public GroupHolder(View view) {
        this.view = view;
        nameTV = (TextView) view.findViewById(R.id.index_name);
        flagIV = (ImageView) view.findViewById(R.id.index_image);
    }

    @Override
    public void setData(String data, boolean isEditable) {
        this.group = data;
        nameTV.setText(data);
    }

    public void showFlag(boolean show) {
        if (show) {
            flagIV.setVisibility(View.VISIBLE);
        } else {
            flagIV.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public String getData() {
        return group;
    }
}
