/*
 * Binds one Response190.Contact to a contact_listitem row: a round avatar loaded by Glide, the
 * name, and a relation line shown only for some contacts. The factory tags the row with its holder
 * so a reused view gives it back. setEditable decides whether the check mark is visible, and
 * setData then marks it selected only in edit mode. highLightText colours a search match in the
 * name and relies on setData having run first, since it reads the stored contact.
 */
package com.belvitec.fiberhome.moudle.contacts.add;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.Response190;
import com.belvitec.opensource.glide.GlideCircleTransform;

public class ContactViewHolder implements IHolder<Response190.Contact> {

    private ImageView headeIconIV;
    private TextView nameTV;
    private TextView relationTV;
    private Response190.Contact contact;
    private ImageView checkBox;
    private View view;
    private View bottomLine;
    private boolean isEditable;

    public static ContactViewHolder createContactViewHolder(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.contact_listitem, viewGroup, false);
        ContactViewHolder holder = new ContactViewHolder(view);
        view.setTag(holder);
        return holder;
    }

    public ContactViewHolder(View view) {
        this.view = view;
        initView();
    }

    private void initView() {
        if (view == null) {
            throw new RuntimeException("A non null view to a contact view holder is not allowed!");
        }
        headeIconIV = (ImageView) view.findViewById(R.id.contact_avatar);
        nameTV = (TextView) view.findViewById(R.id.contact_name);
        relationTV = (TextView) view.findViewById(R.id.contact_relation);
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
    public void setData(Response190.Contact contact, boolean isSelected) {
        this.contact = contact;
        if (isEditable) {
            checkBox.setSelected(isSelected);
        }
        // The load is tied to the application context rather than an activity. The placeholder
        // shows until the avatar, cropped to a circle, arrives; the URL is built from txpic by
        // ResServer.
        Glide.with(MyApplication.getApplication()).load(ResServer.getAbsCommResUrl(contact.txpic))
                .placeholder(R.drawable.default_touxiang)
                .bitmapTransform(new GlideCircleTransform(headeIconIV.getContext()))
                .into(headeIconIV);
        nameTV.setText(contact.name);
        // The relation line is shown only when relationtype is 1 and relation has text. Any other
        // case hides it, so a reused row does not keep a stale relation.
        if (contact.relationtype == 1 && !TextUtils.isEmpty(contact.relation)) {
            relationTV.setVisibility(View.VISIBLE);
            relationTV.setText(contact.relation);
        } else {
            relationTV.setVisibility(View.GONE);
        }
    }

    @Override
    public Response190.Contact getData() {
        return contact;
    }

    public void showDividerLine(boolean enable) {
        if (enable) {
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            bottomLine.setVisibility(View.GONE);
        }
    }

    public void highLightText(String string) {
        if (TextUtils.isEmpty(string)) return;
        // Only the first, case-sensitive match is coloured. Offsets come from contact.name but are
        // applied to nameTV's text, which setData set to that same name: for a name "abcabc" and
        // search "ca", start is 2 and the span covers 2 to 4.
        int start = contact.name.indexOf(string);
        if (start < 0) return;
        SpannableStringBuilder spannable = new SpannableStringBuilder(nameTV.getText());
        spannable.setSpan(new ForegroundColorSpan(nameTV.getContext().getResources().getColor(R.color.searchHighLight)),
                start, start + string.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameTV.setText(spannable);
    }

    @Override
    public View getView() {
        return view;
    }
}
