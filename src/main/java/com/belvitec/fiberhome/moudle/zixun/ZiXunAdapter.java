/*
 * Feeds a ListView of NewInfo items, choosing one of five row layouts per item and reusing rows
 * through a holder stored as a type-keyed view tag. getView asks getItemViewType for the row type.
 * When the recycled row has no holder for that type, it inflates a row and has buildHolder fill
 * it, then bindViewData pushes the item into the one view the holder filled. Each video view that
 * is built is kept in allVideoView, and on every RefreshListView scroll callback any of them no
 * longer attached to a parent is told onHidden. Items arrive through addContent and are dropped
 * through clear, and both notify the list.
 */
package com.belvitec.fiberhome.moudle.zixun;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.opensource.view.refresh.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ZiXunAdapter extends BaseAdapter implements RefreshListView.OnScrollingListener {
    private LayoutInflater mLayoutInflater;
    private Context context;
    /**
     * Backing list; getList returns this same instance, so changes made through that reference do
     * not call notifyDataSetChanged.
     */
    private List<NewInfo> mItems = new ArrayList<>();
    public ListView listView;
    /**
     * Every ZiXunVideoView found by buildHolder is appended here and later scanned by
     * checkVideosVisibleState.
     */
    private List<ZiXunVideoView> allVideoView=new ArrayList<>();

    private static final int ITEM_TYPE = 0;   // 普通不含文字的图片类型
    private static final int IMAGE_TYPE = 1;   // 有文字的图片类型
    private static final int CATEGORY_TYPE = 2;     // 标题栏项目
    public static final int NEW_TYPE_VIDEO = 6;
    private static final int VIDEO_TYPE = 7;
    /**
     * TEXT_TYPE has the same value 6 as NEW_TYPE_VIDEO, but they are compared with different
     * things: NEW_TYPE_VIDEO with NewInfo.type, TEXT_TYPE with the view type returned by
     * getItemViewType.
     */
    private static final int TEXT_TYPE = 6;


    public ZiXunAdapter(Context context) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Appends rather than replaces, so call clear first to reload the whole list.
     */
    public void addContent(List<NewInfo> content) {
        mItems.addAll(content);
        notifyDataSetChanged();
    }

    public List<NewInfo> getList() {
        return mItems;
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public NewInfo getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning false makes the ListView ask isEnabled for each row, which is how video rows are
     * kept from being selectable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }


    @Override
    public boolean isEnabled(int position) {
        // Rows whose item type equals NEW_TYPE_VIDEO are disabled; every other row is enabled.
        NewInfo newInfo = getItem(position);
        return newInfo.type != NEW_TYPE_VIDEO;
    }


    @Override
    public int getItemViewType(int position) {

        int type;

        NewInfo currentNewInfo = getItem(position);

        // The video check comes before the layout switch, so a video item with layout 2 still gets
        // VIDEO_TYPE.
        if (NEW_TYPE_VIDEO == currentNewInfo.type) {
            type = VIDEO_TYPE;
        } else {
            switch (currentNewInfo.layout) {
                case 1:
                    type = ITEM_TYPE;         // 普通不含文字的图片类型
                    break;
                case 2:
                    type = IMAGE_TYPE;         // 有文字的图片类型
                    break;
                case 3:
                    type = CATEGORY_TYPE;     // 标题栏项目
                    break;
                case 6:
                    type = TEXT_TYPE;
                    break;
                // Any other layout value, for example 4 or 0, falls back to the plain picture row.
                default:
                    type = ITEM_TYPE;
                    break;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 10;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.e("devlog", "getItemViewType(position-------------------------->" + position);
        int type = getItemViewType(position);
        ViewHolder viewHolder;
        // A recycled row is reused only if it carries a holder under the key for this exact type
        // (the constant plus the type, e.g. plus 7 for video). Otherwise a fresh row is inflated,
        // so a holder built for another layout is never used on the wrong views.
        if (convertView == null || !(convertView.getTag(2130838000 + type) != null)) {
            switch (type) {
                case ITEM_TYPE:
                    convertView = mLayoutInflater.inflate(R.layout.zixun_view_zixunbanneview2, parent, false);
                    break;
                case IMAGE_TYPE:
                    convertView = mLayoutInflater.inflate(R.layout.zixun_view_zixunbanneview3, parent, false);
                    break;
                case CATEGORY_TYPE:
                    convertView = mLayoutInflater.inflate(R.layout.zixun_view_zixunbanneview, parent, false);
                    break;
                case VIDEO_TYPE:
                    convertView = mLayoutInflater.inflate(R.layout.zixun_view_zixunvideoview, parent, false);
                    break;
                case TEXT_TYPE:
                    convertView = mLayoutInflater.inflate(R.layout.activity_zixun_text, parent, false);
                    break;
            }
            viewHolder = buildHolder(convertView, position);
            // Keyed by type so the check above can tell which layout this row was inflated for.
            convertView.setTag(2130838000 + type, viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag(2130838000 + type);
        }
        // Binding runs on both paths, so a reused row always shows the item at the current
        // position.
        bindViewData(viewHolder, convertView, position);
        return convertView;


    }


    /**
     * A video view with no parent has been detached from the list, so it is hidden; attached ones
     * are left as they are.
     */
    private void checkVideosVisibleState() {
        for (ZiXunVideoView videoView : allVideoView) {
            ViewParent viewParent = videoView.getParent();
            if (viewParent == null) {
                videoView.onHidden();
            }
        }
    }


    private void bindViewData(ViewHolder holder, View convertView, int position) {
        NewInfo newInfo = getItem(position);
        switch (getItemViewType(position)) {
            case ITEM_TYPE:
                holder.zixunbannerview2.setData(newInfo);
                break;
            case IMAGE_TYPE:
                holder.zixunbannerview3.setData(newInfo);
                break;
            case CATEGORY_TYPE:
                holder.zixunbannerview.setData(newInfo);
                break;
            case VIDEO_TYPE:
                // The view gets its list position before its data. The context passed to the
                // constructor must be an Activity here, or the cast throws ClassCastException.
                holder.zixunvideoview.position = position;
                holder.zixunvideoview.setData(newInfo, (Activity) context);
                break;
            case TEXT_TYPE:
                // Shows progress and title, e.g. position 3, count 10 and title News give "3/10
                // News".
                holder.item_title.setText(newInfo.position + "/" + newInfo.count+"   "+newInfo.title);

                break;
        }
    }

    private ViewHolder buildHolder(View convertView, int position) {
        ViewHolder holder = new ViewHolder();
        // Only the field matching this row's type is looked up and the others stay null;
        // bindViewData reads only the matching field.
        switch (getItemViewType(position)) {
            case ITEM_TYPE:
                holder.zixunbannerview2 = (ZixunBannerView2) convertView.findViewById(R.id.view_zixunbannerview2);
                break;
            case IMAGE_TYPE:
                holder.zixunbannerview3 = (ZixunBannerView3) convertView.findViewById(R.id.view_zixunbannerview3);
                break;
            case CATEGORY_TYPE:
                holder.zixunbannerview = (ZixunBannerView) convertView.findViewById(R.id.view_zixunbannerview);
                break;
            case VIDEO_TYPE:
                holder.zixunvideoview = (ZiXunVideoView) convertView.findViewById(R.id.view_zixunvideoview);
                // Recorded so later scroll callbacks can hide it once it leaves the list.
                allVideoView.add(holder.zixunvideoview);
                break;
            case TEXT_TYPE:
                holder.item_title = (TextView) convertView.findViewById(R.id.type_name);
                break;
        }
        return holder;
    }

    @Override
    public void onScroll() {
        checkVideosVisibleState();
    }

    /**
     * Holds one populated view reference, chosen by the row type it was built for.
     */
    static class ViewHolder {
        private ZixunBannerView2 zixunbannerview2;
        private ZixunBannerView3 zixunbannerview3;
        private ZixunBannerView zixunbannerview;
        private ZiXunVideoView zixunvideoview;
        private TextView item_title;
    }
}
