/*
 * Adapter for the folder popup: each row shows a folder's first image as its cover, along with the
 * folder name and image count. bindFolder replaces the whole list and refreshes it. Rows are
 * inflated once and reused, with every field set again on each bind.
 */
package com.belvitec.fiberhome.moudle.me.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitec.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册文件夹列表：封面、名称、图片数
 */
public class ImageFolderAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position, String name, List<LocalMedia> images);
    }

    private final Context context;
    private final List<LocalMediaFolder> folders = new ArrayList<>();

    public ImageFolderAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the entries, so later changes to the caller's list do not reach the adapter until
     * bindFolder is called again.
     */
    public void bindFolder(List<LocalMediaFolder> list) {
        folders.clear();
        folders.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    /**
     * Returns the folder type, so FolderWindow reads it without a cast.
     */
    @Override
    public LocalMediaFolder getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_image_folder, parent, false);
        }
        LocalMediaFolder folder = folders.get(position);
        // Glide shows the placeholder while the cover loads, then centre-crops it to fit the view.
        Glide.with(context).load(folder.getFirstImagePath()).placeholder(R.drawable.default_zixun).centerCrop()
                .into((ImageView) convertView.findViewById(R.id.img_folder_first));
        ((TextView) convertView.findViewById(R.id.tx_folder_name)).setText(folder.getName());
        ((TextView) convertView.findViewById(R.id.tx_image_num)).setText(folder.getImageNum() + "张");
        return convertView;
    }
}
