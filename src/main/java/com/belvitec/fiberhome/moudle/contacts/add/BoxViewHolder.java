/*
 * Binds one Response191.Box to a contact_listitem row, the same layout ContactViewHolder uses,
 * with the avatar always hidden. The factory inflates the row and tags it with its holder for
 * reuse. Callers set the edit mode before binding, because setData only updates the check mark
 * while editing is on.
 */
package com.belvitec.fiberhome.moudle.contacts.add;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.http.response.Response191;

public class BoxViewHolder implements IHolder<Response191.Box> {

    private ImageView headeIconIV;
    private TextView nameTV;
    private TextView ownerTV;
    private Response191.Box box;
    private ImageView checkBox;
    private View view;
    private View bottomLine;
    private boolean isEditable;

    public static BoxViewHolder createHeziViewHolder(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.contact_listitem, viewGroup, false);
        BoxViewHolder holder = new BoxViewHolder(view);
        view.setTag(holder);
        return holder;
    }

    public BoxViewHolder(View view) {
        this.view = view;
        // initView must run here because every setter dereferences the views it looks up; a null
        // view throws at once rather than at a later call.
        initView();
    }

    private void initView() {
        if (view == null) {
            throw new RuntimeException("A non null view to a contact view holder is not allowed!");
        }
        headeIconIV = (ImageView) view.findViewById(R.id.contact_avatar);
        headeIconIV.setVisibility(View.GONE);
        nameTV = (TextView) view.findViewById(R.id.contact_name);
        ownerTV = (TextView) view.findViewById(R.id.contact_relation);
        checkBox = (ImageView) view.findViewById(R.id.contact_check);
        bottomLine = view.findViewById(R.id.divide_line);
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
        if (isEditable) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void setData(Response191.Box box, boolean isSelected) {
        this.box = box;
        // Selection is written only in edit mode, so setEditable(true) must come before setData
        // for isSelected to show.
        if (isEditable) {
            checkBox.setSelected(isSelected);
        }
        // The box's nick fills the name line and its name fills the second line, contact_relation.
        nameTV.setText(box.nick);
        ownerTV.setText(box.name);
    }

    @Override
    public Response191.Box getData() {
        return box;
    }

    public void showDividerLine(boolean enable) {
        if (enable) {
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            bottomLine.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView() {
        return view;
    }
}
