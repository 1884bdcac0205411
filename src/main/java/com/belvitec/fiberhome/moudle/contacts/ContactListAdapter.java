/*
 * Backs a contacts ListView whose rows are user contacts, family entries, an add-family row and
 * index separators, all kept in dataList. getView picks a holder class by the item's type and
 * inflates and tags the view once. After that it reuses the tagged holder, whose bindView fills
 * the row and sets divider visibility by looking at the next item. Contact and family rows share
 * one call-button listener, which asks WorkPhoneUtils for the remaining free time and then shows a
 * two-entry call menu. Name text size follows the FontSizeManager level, recorded on each bind so
 * changeFontSize can refresh only when the level changed.
 */
package com.belvitec.fiberhome.moudle.contacts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.common.Font.FontSizeManager;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.moudle.workphone.PhoneOutPageActivity;
import com.belvitec.fiberhome.moudle.workphone.WorkPhoneUtils;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.opensource.glide.GlideCircleTransform;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ContactListAdapter extends BaseAdapter {
    /**
     * These values must match ContactItem.type: 1, 2 and 3 are the values ContactItem uses, and 4
     * marks the add-family row.
     */
    static final int ITEM_TYPE_CONTACT = 1;
    static final int ITEM_TYPE_FAMILY = 2;
    static final int ITEM_TYPE_DIVIDE = 3;
    static final int ITEM_TYPE_ADD_CONTACT = 4;   //添加亲情号
    /**
     * Package-visible and also returned by getDataList, so it can be edited from outside. The
     * ListView only sees such edits after notifyDataSetChanged is called.
     */
    List<ContactItem> dataList = new ArrayList<>();
    private Context context;
    /**
     * Font level stored by getNameSize or getSubNameSize during the last bind. It stays 0 until
     * the first row is bound.
     */
    private int currentTextSize;
    /**
     * Shows the red dot on the resource row whose index is "@". It is false until setHasNewContact
     * is called.
     */
    private boolean hasNewContact;

    public ContactListAdapter(Context context) {
        hasNewContact = false;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null only for an empty list. Otherwise i must be a valid index, or get throws.
        return dataList.size() == 0? null : dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type is used directly as the view type, so it must lie in 0..4 to stay below
        // getViewTypeCount. Types 1 to 4 all fit.
        return dataList.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        // Five slots cover view types 0 through 4; no row uses type 0.
        return 5;
    }

    /**
     * Counts only rows backed by a QuanziUser. Separators and resource rows built with the other
     * constructors have a null user.
     */
    public int getContactCount() {
        int count = 0;
        for (ContactItem contactItem:dataList) {
            if (contactItem.user != null) {
                count++;
            }
        }
        return count;
    }

    public List<ContactItem> getDataList() {
        return dataList;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // ListView only passes back a convertView created for the same view type, so casting the
        // stored tag to the matching holder always finds the right subclass.
        BaseHolder baseHolder;
        int type = getItemViewType(i);
        if (view == null) {
            if (type == ITEM_TYPE_DIVIDE) {
                view = LayoutInflater.from(context).inflate(R.layout.contact_index_item, viewGroup, false);
                baseHolder = new DivideHolder(view);
            } else if (type == ITEM_TYPE_CONTACT) {
                view = LayoutInflater.from(context).inflate(R.layout.contact_item, viewGroup, false);
                baseHolder = new ContactHolder(view);
            } else if (type == ITEM_TYPE_ADD_CONTACT) {
                view = LayoutInflater.from(context).inflate(R.layout.contact_family_item, viewGroup, false);
                baseHolder = new AddFamilyHolder(view);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.contact_family_item, viewGroup, false);
                baseHolder = new FamilyHolder(view);
            }
            view.setTag(baseHolder);
        } else {
            baseHolder = (BaseHolder) view.getTag();
        }
        ContactItem item = dataList.get(i);
        baseHolder.bindView(item, i);
        return view;
    }

    class BaseHolder {
        public void bindView(ContactItem item, int pos) {
        }
    }

    /**
     * Binds type-1 rows, both user contacts and resource rows whose resId is non-zero.
     */
    class ContactHolder extends BaseHolder {
        ImageView avatarView;
        TextView nameView;
        ImageView divideLine;
        View redDotView;
        ImageView callEnter;
        TextView remarkView;
        View itemView;
        ContactItem item;
        int pos;
        public ContactHolder(View itemView) {
            avatarView = itemView.findViewById(R.id.contact_avatar);
            nameView = itemView.findViewById(R.id.contact_name);
            divideLine = itemView.findViewById(R.id.divide_line);
            redDotView = itemView.findViewById(R.id.red_dot);
            callEnter = itemView.findViewById(R.id.call_enter);
            remarkView = itemView.findViewById(R.id.contact_remark);
            this.itemView = itemView;
        }

        @Override
        public void bindView(ContactItem item, int pos) {
            this.item = item;
            // A recycled view may still show the dot from an earlier row, so it is cleared before
            // the state is decided again below.
            if (redDotView.getVisibility() == View.VISIBLE) {
                redDotView.setVisibility(View.GONE);
            }
            // A non-zero resId means the row was built without a user, so it has no call button or
            // remark and uses a local icon without disk caching.
            if (item.resId != 0) {
                callEnter.setVisibility(View.GONE);
                nameView.setText(item.name);
                Glide.with(context).load(item.resId).diskCacheStrategy(DiskCacheStrategy.NONE).into(avatarView);
                if (!TextUtils.isEmpty(item.index) && item.index.equals("@") && hasNewContact) {
                    redDotView.setVisibility(View.VISIBLE);
                }
                remarkView.setVisibility(View.GONE);
            } else {
                callEnter.setVisibility(View.VISIBLE);
                nameView.setText(item.user.getName());
                Glide.with(context).load(ResServer.getUserHeadThumbnail(item.user.getImgUrl())).placeholder(R.drawable.default_touxiang).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .bitmapTransform(new GlideCircleTransform(context)).into(avatarView);
                if (!TextUtils.isEmpty(item.user.getDesc())) {
                    remarkView.setText(item.user.getDesc());
                    remarkView.setVisibility(View.VISIBLE);
                } else {
                    remarkView.setVisibility(View.GONE);
                }
            }
            this.pos = pos;
            // Hides the divider on the last row and on the row just before a separator, so no
            // section ends with a line. For example, a contact at position 4 followed by a type-3
            // row at 5 hides its divider.
            if (pos == dataList.size() - 1 || (pos < dataList.size() - 1 && dataList.get(pos + 1).type == 3)) {
                divideLine.setVisibility(View.GONE);
            } else {
                divideLine.setVisibility(View.VISIBLE);
            }
            // The position is stored on the button so the shared clickListener can look the item
            // up again with getItem.
            callEnter.setTag(pos);
            callEnter.setOnClickListener(clickListener);
            ajustContactSize();
        }

        private void ajustContactSize() {
            nameView.setTextSize(getNameSize());
        }
    }

    class FamilyHolder extends BaseHolder {
        ImageView avatarView;
        TextView nameView;
        TextView attriView;
        ImageView divideLine;
        ImageView callEnter;
        View itemView;
        int pos;
        ContactItem item;
        public FamilyHolder(View itemView) {
            avatarView = itemView.findViewById(R.id.contact_avatar);
            nameView = itemView.findViewById(R.id.contact_name);
            attriView = itemView.findViewById(R.id.contact_attri);
            divideLine = itemView.findViewById(R.id.divide_line);
            callEnter = itemView.findViewById(R.id.call_enter);
            this.itemView = itemView;
        }

        @Override
        public void bindView(ContactItem item, int pos) {
            this.item = item;
            callEnter.setVisibility(View.VISIBLE);
            Glide.with(context).load(ResServer.getUserHeadThumbnail(item.user.getImgUrl())).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.default_touxiang).bitmapTransform(new GlideCircleTransform(context)).into(avatarView);

            nameView.setText(item.user.getName());
            // Prefers the description, then the relation. Otherwise it clears the text so a
            // recycled view does not keep another person's attribute.
            if (!TextUtils.isEmpty(item.user.getDesc())) {
                attriView.setText(item.user.getDesc());
            } else if (!TextUtils.isEmpty(item.user.getRelation())) {
                attriView.setText(item.user.getRelation());
            } else {
                attriView.setText("");
            }
            this.pos = pos;
            // Unlike ContactHolder, a family row keeps its divider when it is the last row of the
            // list.
            if (pos < dataList.size() - 1 && dataList.get(pos + 1).type == 3) {
                divideLine.setVisibility(View.GONE);
            } else {
                divideLine.setVisibility(View.VISIBLE);
            }
            callEnter.setTag(pos);
            callEnter.setOnClickListener(clickListener);
            ajustFamilySize();
        }

        private void ajustFamilySize() {
            nameView.setTextSize(getNameSize());
        }
    }

    class AddFamilyHolder extends BaseHolder {
        ImageView avatarView;
        TextView nameView;
        TextView attriView;
        ImageView divideLine;
        ContactItem item;
        public AddFamilyHolder(View itemView) {
            avatarView = itemView.findViewById(R.id.contact_avatar);
            nameView = itemView.findViewById(R.id.contact_name);
            attriView = itemView.findViewById(R.id.contact_attri);
            divideLine = itemView.findViewById(R.id.divide_line);
        }

        @Override
        public void bindView(ContactItem item, int pos) {
            this.item = item;
            Glide.with(context).load(item.resId).placeholder(R.drawable.default_touxiang).bitmapTransform(new GlideCircleTransform(context)).into(avatarView);
            nameView.setText(item.name);
            attriView.setText(item.subName);
            // The add-family row shows a divider only when a family entry directly follows it.
            if (pos < dataList.size() - 1 && dataList.get(pos + 1).type == ITEM_TYPE_FAMILY) {
                divideLine.setVisibility(View.VISIBLE);
            } else {
                divideLine.setVisibility(View.GONE);
            }
            ajustAddFamilySize();
        }

        private void ajustAddFamilySize() {
            nameView.setTextSize(getNameSize());
        }
    }

    class DivideHolder extends BaseHolder {
        TextView divideView;
        ImageView divideImage;
        ContactItem item;
        int pos;
        public DivideHolder(View itemView) {
            divideView = itemView.findViewById(R.id.index_name);
            divideImage = itemView.findViewById(R.id.index_image);
        }

        @Override
        public void bindView(ContactItem item, int pos) {
            this.item = item;
            // A "$" separator shows its whole name; others show the first character in upper case,
            // e.g. "bob" becomes "B". With an empty name the view keeps whatever text it already
            // had. item.index must be non-null here and below.
            if (!TextUtils.isEmpty(item.name)) {
                String indexStr;
                if (item.index.equals("$")) {
                    indexStr = item.name;
                } else {
                    indexStr = item.name.substring(0, 1).toUpperCase();
                }
                divideView.setText(indexStr);
            }
            if (item.index.equals("$")) {
                divideImage.setVisibility(View.VISIBLE);
            } else {
                if (divideImage.getVisibility() == View.VISIBLE) {
                    divideImage.setVisibility(View.GONE);
                }
            }
            this.pos = pos;
        }
    }

    /**
     * Appends after the existing rows without clearing them, then refreshes once.
     */
    public void addList(List<ContactItem> list) {
        for (ContactItem item : list) {
            dataList.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes every family row whose user id, as a string, equals uid. isFind records whether any
     * other family row remains. If none remains, the first type-3 separator with index "$" is
     * removed as well.
     */
    public void deleteFamily(String uid) {
        boolean isFind = false;
        Iterator<ContactItem> iterator = dataList.iterator();
        while (iterator.hasNext()) {
            ContactItem item = iterator.next();
            if (item.type == 2) {
                String mUid = String.valueOf(item.user.getUserId());
                if (mUid.equals(uid)) {
                    iterator.remove();
                } else {
                    isFind = true;
                }
            }
        }
        if (!isFind) {
            //如果没有亲情号了，查看是否需要删除分割符$
            Iterator<ContactItem> it = dataList.iterator();
            while (it.hasNext()) {
                ContactItem item = it.next();
                if (item.type == 3 && item.index.equals("$")) {
                    // The loop breaks right after removing through the list, so the iterator is
                    // not advanced again after the list has changed.
                    dataList.remove(item);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 免费商务电话
     */
    private Dialog menuDialog;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            WorkPhoneUtils.getLeftTime(context, new WorkPhoneUtils.LeftTimeCallback() {
                @Override
                public void callback(final long totalSeconds) {
                    // The label shows whole minutes when at least one remains, otherwise seconds.
                    // For example, 125 gives minutes 2 (shown as 2 minutes), while 45 gives
                    // minutes 0 and shows 45 seconds.
                    int minutes = (int) (totalSeconds / 60);
                    int seconds = (int) (totalSeconds % 60);
                    // The tag is the row position set in bindView. getItem returns null for an
                    // empty list, which skips the menu.
                    Integer id = (Integer) view.getTag();
                    final ContactItem item = (ContactItem) getItem(id);

                    if (item != null) {
                        String str = null;
                        int color = 0;
                        // With no time left the entry is greyed, and its click handler does
                        // nothing because of the totalSeconds check inside it.
                        if (totalSeconds <= 0) {
                            str = "\u672c\u6708\u514d\u8d39\u65f6\u957f\u5df2\u7528\u5b8c";
                            color = 0xffc0c0c0;
                        } else {
                            str = "\u514d\u8d39\u5546\u52a1\u7535\u8bdd\uff08\u5269\u4f59" + (minutes == 0 ? seconds+"\u79d2" : minutes+"\u5206\u949f") + ")";
                        }
                        List<DialogUtil.CenterMenuBuidler.Menu> menuList = new ArrayList<>();
                        menuList.add(new DialogUtil.CenterMenuBuidler.Menu(str, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (totalSeconds > 0) {
                                    // menuDialog is assigned when the menu is shown below, before
                                    // any entry can be tapped, so it is non-null here.
                                    if (menuDialog.isShowing()) {
                                        menuDialog.dismiss();
                                    }
                                    // Starts the in-app call with the tapped user's id, avatar
                                    // URL, name and mobile number.
                                    PhoneOutPageActivity.callOut(context, String.valueOf(item.user.getUserId()), item.user.getImgUrl(), item.user.getName(), item.user.getMobile());
                                }
                            }
                        }, color));
                        menuList.add(new DialogUtil.CenterMenuBuidler.Menu("\u7cfb\u7edf\u62e8\u53f7"+item.user.getMobile(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (menuDialog.isShowing()) {
                                    menuDialog.dismiss();
                                }
                                // ACTION_CALL dials directly. Any exception thrown by
                                // startActivity, such as a SecurityException when call permission
                                // is missing, is caught, and the tap then has no effect.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+item.user.getMobile()));
                                try {
                                    context.startActivity(intent);
                                } catch (Exception e) {

                                }
                            }
                        }));
                        // The field keeps the newest dialog so either menu entry can dismiss it.
                        menuDialog = DialogUtil.CenterMenuBuidler.init(context).create(menuList, true, true).show();
                    }
                }
            });
        }
    };

    /**
     * Compares the current font level with the one recorded at the last bind. Only a change
     * triggers a full rebind, which applies the new name size.
     */
    public void changeFontSize() {
        if (currentTextSize != FontSizeManager.getIns().getFontSize()) {
            notifyDataSetChanged();
        }
    }

    //根据字体控制联系人姓名字体大小
    private int getNameSize() {
        // Maps font level to name size in sp: 2 gives 19, 3 gives 21, 4 gives 24, 5 gives 30, and
        // any other level gives 17. It also records the level for changeFontSize.
        int size = 17;
        currentTextSize = FontSizeManager.getIns().getFontSize();
        switch (currentTextSize) {
            case 2:
                size = 19; break;
            case 3:
                size = 21; break;
            case 4:
                size = 24; break;
            case 5:
                size = 30; break;
            default:
                break;
        }
        return size;
    }

    //根据字体控制联系人描述字体大小
    private int getSubNameSize() {
        // Maps font level to description size: levels 2 to 4 give 14, level 5 gives 16, and any
        // other level gives 12. It also updates currentTextSize.
        int size = 12;
        currentTextSize = FontSizeManager.getIns().getFontSize();
        switch (currentTextSize) {
            case 2:
                size = 14; break;
            case 3:
                size = 14; break;
            case 4:
                size = 14; break;
            case 5:
                size = 16; break;
            default:
                break;
        }
        return size;
    }

    /**
     * Does not refresh the list by itself; the red dot changes on the next bind, for example after
     * notifyDataSetChanged.
     */
    public void setHasNewContact(boolean hasNew) {
        hasNewContact = hasNew;
    }
}
