/*
 * A drop-down popup holding a white ListView of image folders, shown full width below an anchor.
 * Picking a row passes its position, folder name and images to the listener set through
 * setOnItemClickListener. MyDismissListener gets false after showAsDropDown shows the popup and
 * true when it closes, so a caller can track whether the list is open. Rows come from bindFolder.
 */
package com.belvitec.fiberhome.moudle.me.photo;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 选图页标题下拉出的文件夹列表
 */
public class FolderWindow extends PopupWindow {

    public interface MyDismissListener {
        /** true 收起，false 展开 */
        void isDismiss(boolean isDismiss);
    }

    private final ImageFolderAdapter adapter;
    private ImageFolderAdapter.OnItemClickListener onItemClickListener;
    private MyDismissListener myDismissListener;

    public FolderWindow(Activity activity) {
        // A focusable popup as wide as its parent allows and as tall as its rows.
        super(new ListView(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ListView listView = (ListView) getContentView();
        listView.setBackgroundColor(Color.WHITE);
        adapter = new ImageFolderAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored until a listener is set.
                if (onItemClickListener != null) {
                    LocalMediaFolder folder = adapter.getItem(position);
                    onItemClickListener.onItemClick(position, folder.getName(), folder.getImages());
                }
            }
        });
        // A background plus outside touch lets a tap outside close the popup, and that close is
        // reported through the dismiss listener.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (myDismissListener != null) {
                    myDismissListener.isDismiss(true);
                }
            }
        });
    }

    public void bindFolder(List<LocalMediaFolder> folders) {
        adapter.bindFolder(folders);
    }

    public void setOnItemClickListener(ImageFolderAdapter.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setMyDismissListener(MyDismissListener listener) {
        this.myDismissListener = listener;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Reports the opening only after the popup is shown.
        super.showAsDropDown(anchor, xoff, yoff);
        if (myDismissListener != null) {
            myDismissListener.isDismiss(false);
        }
    }
}
