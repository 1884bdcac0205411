/*
 * Backs the circle list from two sources: a list of groups and an optional free work-phone entry.
 * Every mutator ends in refresh, which sorts the groups, rebuilds the flat ListItem rows and calls
 * notifyDataSetChanged, so mutators belong on the UI thread. getView binds one recycled row layout
 * for both row kinds. Each branch resets the views the other branch changes. Clicks and long
 * clicks go to the fragment's IViewCallback.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.common.Font.FontSizeManager;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.GsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 圈子列表：第一行是免费商务电话（有通话记录时），其后是圈子，置顶的在前，再按最后消息时间倒序
 */
public class QuanziAdapter extends BaseAdapter {

    /**
     * These values are stored in ListItem.itemType. getView tests only TYPE_WORK_PHONE and treats
     * any other value as a circle row.
     */
    public static final int TYPE_QUANZI = 1;
    public static final int TYPE_WORK_PHONE = 2;

    /**
     * Exactly one of quanZiGroup or workPhoneItem is set, matching itemType.
     */
    public static class ListItem {
        public int itemType;
        public QuanZiGroup quanZiGroup;
        public WorkPhoneItem workPhoneItem;
    }

    public static class WorkPhoneItem {
        public String name;
        public String latest;
        public String lastTime;
        public int missCallCnt;
    }

    private final QuanZiFragment.IViewCallback viewCallback;
    private final List<QuanZiGroup> groups = new ArrayList<>();
    /**
     * Null means no phone row. Passing null to addWorkPhone removes the row on the next refresh.
     */
    private WorkPhoneItem workPhoneItem;
    private final List<ListItem> list = new ArrayList<>();
    /**
     * Holds the font offset last used for binding. getView adds it to base sizes, and
     * checkFontChange compares it against the manager's current value.
     */
    private int fontSize = FontSizeManager.getIns().getFontSize();

    public QuanziAdapter(QuanZiFragment.IViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    /**
     * Returns the live row list. It is rebuilt from scratch on every refresh, so outside edits to
     * it do not last.
     */
    public List<ListItem> getList() {
        return list;
    }

    public void addWorkPhone(WorkPhoneItem item) {
        workPhoneItem = item;
        refresh();
    }

    public void reloadQuanziFromLocal(List<QuanZiGroup> quanZiGroups) {
        updateQuanziList(quanZiGroups);
    }

    public void updateQuanziList(List<QuanZiGroup> quanZiGroups) {
        groups.clear();
        // Replaces all groups with the given list. A null list throws from addAll.
        groups.addAll(quanZiGroups);
        refresh();
    }

    public void updateQuanzi(QuanZiGroup group) {
        // Removes the group before re-adding it unless it is deleted, so an update does not leave
        // a second equal entry. Its position comes from the sort in refresh, not from the add.
        groups.remove(group);
        if (!group.isDeleted()) {
            groups.add(group);
        }
        refresh();
    }

    public void removeQuanzi(QuanZiGroup group) {
        groups.remove(group);
        refresh();
    }

    /** 字体大小改变后重新显示 */
    public void checkFontChange() {
        // Rebinds only when the offset really changed, so repeated calls cost nothing otherwise.
        if (fontSize != FontSizeManager.getIns().getFontSize()) {
            fontSize = FontSizeManager.getIns().getFontSize();
            notifyDataSetChanged();
        }
    }

    private void refresh() {
        // Pinned groups come first. Within each pin state, last-message date strings are compared
        // in reverse lexical order. This equals newest-first because the "yyyy-MM-dd HH:mm:ss"
        // format is fixed-width. A null date becomes "", the smallest string, so such groups sort
        // last in their pin state.
        Collections.sort(groups, new Comparator<QuanZiGroup>() {
            @Override
            public int compare(QuanZiGroup lhs, QuanZiGroup rhs) {
                if (lhs.isPlacedTop() != rhs.isPlacedTop()) {
                    return lhs.isPlacedTop() ? -1 : 1;
                }
                String l = lhs.getLastMessageDate() == null ? "" : lhs.getLastMessageDate();
                String r = rhs.getLastMessageDate() == null ? "" : rhs.getLastMessageDate();
                return r.compareTo(l);
            }
        });
        list.clear();
        // The phone row is inserted before the groups, so it stays first, ahead of pinned circles
        // too.
        if (workPhoneItem != null) {
            ListItem item = new ListItem();
            item.itemType = TYPE_WORK_PHONE;
            item.workPhoneItem = workPhoneItem;
            list.add(item);
        }
        for (QuanZiGroup group : groups) {
            ListItem item = new ListItem();
            item.itemType = TYPE_QUANZI;
            item.quanZiGroup = group;
            list.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recylcer_quanzi_group, parent, false);
        }
        GroupLogoView logo = (GroupLogoView) convertView.findViewById(R.id.view_group_logo);
        View itemView = convertView.findViewById(R.id.itemView);
        TextView txName = (TextView) convertView.findViewById(R.id.tx_group_name);
        TextView txTime = (TextView) convertView.findViewById(R.id.tx_time);
        TextView txContent = (TextView) convertView.findViewById(R.id.tx_content);
        TextView txUnread = (TextView) convertView.findViewById(R.id.tx_unread);
        View viewDonotDisturb = convertView.findViewById(R.id.tx_unread_donot_disturb);
        ImageView imgGroupState = (ImageView) convertView.findViewById(R.id.img_group_state);
        ImageView imgMessageState = (ImageView) convertView.findViewById(R.id.img_message_state);
        // Sizes are base plus offset in sp. For example, an offset of 2 gives 17, 14 and 12.
        txName.setTextSize(15 + fontSize);
        txContent.setTextSize(12 + fontSize);
        txTime.setTextSize(10 + fontSize);
        // Hidden by default; only getContent shows this icon, for drafts.
        imgMessageState.setVisibility(View.GONE);

        ListItem item = list.get(position);
        if (item.itemType == TYPE_WORK_PHONE) {
            WorkPhoneItem phone = item.workPhoneItem;
            // The phone row clears the avatar images and sets its own background. The circle
            // branch sets the background back to 0.
            logo.setImageDatas(null);
            logo.setBackgroundResource(R.drawable.ic_quanzi_work_phone);
            txName.setText(phone.name);
            txContent.setText(phone.latest);
            txTime.setText(formatTime(phone.lastTime));
            showUnread(txUnread, phone.missCallCnt);
            viewDonotDisturb.setVisibility(View.GONE);
            imgGroupState.setVisibility(View.INVISIBLE);
            itemView.setBackgroundResource(R.drawable.selector_quanzi_normal);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewCallback.onPhoneClick();
                }
            });
            // Clears the long-click listener so a recycled circle row does not keep its handler.
            itemView.setOnLongClickListener(null);
            return convertView;
        }

        final QuanZiGroup group = item.quanZiGroup;
        logo.setBackgroundResource(0);
        // Avatar picture addresses are joined with '#'. An empty or null value shows no images.
        logo.setImageDatas(TextUtils.isEmpty(group.getUsersPic()) ? null : group.getUsersPic().split("#"));
        txName.setText(group.getCreateName());
        txTime.setText(formatTime(group.getLastMessageDate()));
        txContent.setText(getContent(group, imgMessageState));
        // Subtracts ignored messages from unread and clamps at zero. For example, 5 unread with 7
        // ignored gives 0, not -2.
        int unread = Math.max(0, group.getUnread() - group.getIgnoreunread());
        // Do-not-disturb circles show no count. The small indicator shows instead when unread is
        // above zero, so 3 unread gives no badge plus the indicator.
        showUnread(txUnread, group.isDonotDisturb() ? 0 : unread);
        viewDonotDisturb.setVisibility(group.isDonotDisturb() && unread > 0 ? View.VISIBLE : View.GONE);
        imgGroupState.setVisibility(group.isDonotDisturb() ? View.VISIBLE : View.INVISIBLE);
        itemView.setBackgroundResource(group.isPlacedTop() ? R.drawable.selector_quanzi_istop : R.drawable.selector_quanzi_normal);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewCallback.onQuanziClick(v, group);
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                viewCallback.onQuanziLongClick(v, group);
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
        return convertView;
    }

    /**
     * Zero or negative counts hide the badge. Counts above 99 show "99+", so 150 displays as
     * "99+".
     */
    private static void showUnread(TextView txUnread, int count) {
        txUnread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        txUnread.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    private static String formatTime(String date) {
        // Any exception from parsing or formatting yields an empty time label instead of breaking
        // the row.
        try {
            return DateUtil.timeInfo2(DateUtil.parse(date, "yyyy-MM-dd HH:mm:ss"));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 最后一条消息；有草稿或有人@我时显示提示
     */
    private static CharSequence getContent(QuanZiGroup group, ImageView imgMessageState) {
        // A null last message gives an empty brief.
        String brief = group.getLastMessageContent() == null ? "" : Response078.Chat.getChatBriefMessage(group.getLastMessageType(), group.getLastMessageContent());
        // Prefixes "name: " when a last sender name exists, except when the group type is 4 or the
        // last message type is 7.
        if (!TextUtils.isEmpty(group.getLastUserName()) && group.getType() != 4 && group.getLastMessageType() != 7) {
            brief = group.getLastUserName() + ": " + brief;
        }
        // Extra content info stored as JSON can override the brief. If it is missing or cannot be
        // parsed, the plain brief is shown.
        if (TextUtils.isEmpty(group.getLastMessageContentInfo())) {
            return brief;
        }
        QuanZiController.MessageContentInfo info = GsonUtils.fromJson(group.getLastMessageContentInfo(), QuanZiController.MessageContentInfo.class);
        if (info == null) {
            return brief;
        }
        switch (info.type) {
            // A draft shows the editing icon and the draft text in place of the last message. If
            // the draft JSON cannot be parsed, the brief is shown but the icon stays visible.
            case QuanZiController.MessageContentInfo.TYPE_EDITING:
                imgMessageState.setVisibility(View.VISIBLE);
                imgMessageState.setImageResource(R.drawable.ic_chat_editing);
                FhAtSpanEditView.DraftGson draft = GsonUtils.fromJson(info.content, FhAtSpanEditView.DraftGson.class);
                return draft == null ? brief : draft.content;
            case QuanZiController.MessageContentInfo.TYPE_AT:
                // The HTML prefix and the brief are parsed together, so any markup-like characters
                // in the brief are read as HTML too.
                return Html.fromHtml(info.content + brief);
            case QuanZiController.MessageContentInfo.TYPE_JOIN:
                // A join notice replaces the brief entirely.
                return Html.fromHtml(info.content);
            default:
                return brief;
        }
    }
}
