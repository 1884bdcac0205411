/*
 * Binds option items (image, caption and select icon) into a GridView and loads each image through
 * Glide, using a cropped thumbnail address from getThumbnailUrl. The type field chooses between a
 * half-width, small-crop layout (type 0) and a full-width, large-crop layout. Tapping the select
 * icon toggles the option's isSelect flag; a new selection is made only if the hosting
 * TouPiaoActivity allows it. Each Holder registers one layout listener that evens out the heights
 * of paired cells, reading the position and row view that getView stores in view tags.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.base.MyBaseAdapter;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.model.Topic;
import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.ScreenUtils;

import java.util.List;

public class ImageAdapter extends MyBaseAdapter<Topic.Option> {
    private int selectcount;
    private int type;// 0表示需要特殊处理

    public ImageAdapter(GridView gridView, Context context, List<Topic.Option> list, int selectcount, int type) {
        super(context, list);
        this.selectcount = selectcount;
        this.type = type;
        this.gridView = gridView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.kuaixun_image_grid_item, null);
            convertView.setTag(holder);
            holder.image_item = (ImageView) convertView
                    .findViewById(R.id.image_item);
            holder.isselected = (ImageView) convertView
                    .findViewById(R.id.isselected);
            holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
            // update runs once for each new Holder, after its views are found, because its
            // listener reads tv_desc and isselected.
            holder.update();
        } else {
            holder = (Holder) convertView.getTag();
        }
        final Topic.Option option = list.get(position);

        int width = 0;
        int height = 0;
        //需要特殊动态处理宽高
        if (type == 0) {
            // Half of the screen width after 33dp is taken off. On a 1080 px screen where 33dp is
            // 99 px, width is 981 / 2 = 490 with integer division.
            width = (ScreenUtils.getScreenWidth(context) - DensityUtils
                    .dip2px(context, 33)) / 2;
            // Height follows the 95:163 ratio of the small crop, so a width of 490 gives 46550 /
            // 163 = 285.
            height = width * 95 / 163;

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.isselected.getLayoutParams();
            lp.setMargins(0, DensityUtils.dip2px(context, 2), DensityUtils.dip2px(context, 3), 0);
            Glide.with(context)
                    .load(getThumbnailUrl(ResServer.getAbsResUrl(option.url), false))
                    .placeholder(R.drawable.default_zixun)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(holder.image_item);
        } else {
            // Full screen width less 24dp. With 1080 px and 24dp at 72 px, width is 1008 and
            // height is 1008 * 196 / 336 = 588.
            width = ScreenUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 24);
            height = width * 196 / 336;

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.isselected.getLayoutParams();
            lp.setMargins(0, DensityUtils.dip2px(context, 5), DensityUtils.dip2px(context, 6), 0);
            Glide.with(context)
                    .load(getThumbnailUrl(ResServer.getAbsResUrl(option.url), true))
                    .placeholder(R.drawable.default_zixun)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(holder.image_item);
        }

        // The size is applied on every bind, so recycled rows take the dimensions of the current
        // type.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        holder.image_item.setLayoutParams(params);
        // Captions are limited to three lines only in the half-width layout.
        if (type == 0)
            holder.tv_desc.setMaxLines(3);
        if (!TextUtils.isEmpty(option.content)) {
            holder.tv_desc.setVisibility(View.VISIBLE);
            holder.tv_desc.setText(option.content);
        } else {
            holder.tv_desc.setVisibility(View.GONE);
        }


        // The icon follows the stored flag, so a recycled row shows this option's state.
        if (option.isSelect) {
            holder.isselected.setImageResource(R.drawable.ic_select_01);
        } else {
            holder.isselected.setImageResource(R.drawable.ic_unselect_01);
        }
        final Holder holder1 = holder;
        holder.isselected.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean flag = option.isSelect;
                // Deselecting is always allowed. Selecting needs isCanSelect on the host to return
                // true, and the context must be a TouPiaoActivity or the cast throws.
                if (flag == true || ((TouPiaoActivity) context).isCanSelect()) {
                    option.isSelect = !flag;
                    if (flag) {
                        holder1.isselected
                                .setImageResource(R.drawable.ic_unselect_01);
                    } else {
                        holder1.isselected
                                .setImageResource(R.drawable.ic_select_01);
                    }
                }
            }
        });
        // These tags are refreshed on every bind, so the listener registered once in Holder.update
        // sees the row's current position and view.
        holder.tv_desc.setTag(Integer.valueOf(position));
        holder.isselected.setTag(convertView);
        return convertView;
    }

    private class Holder {
        public ImageView image_item;
        public ImageView isselected;
        public TextView tv_desc;

        public void update() {
            tv_desc.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int position = (Integer) tv_desc.getTag();
                            // Only odd positions act, each paired with the cell before it, so
                            // cells 0 and 1, 2 and 3, and so on end up the same height. The
                            // shorter cell of each pair is stretched to the taller one's height.
                            if (position > 0 && position % 2 == 1) {
                                View v = (View) isselected.getTag();
                                int height = v.getHeight();
                                // Child indices count from the first visible row, so the earlier
                                // cell is found relative to it. If that cell is off-screen there
                                // is nothing to match.
                                View view = gridView.getChildAt(position - 1 - gridView.getFirstVisiblePosition());
                                if (view == null)
                                    return;
                                int lastheight = view.getHeight();
                                if (height > lastheight)
                                    view.setLayoutParams(new AbsListView.LayoutParams(
                                            AbsListView.LayoutParams.MATCH_PARENT, height));
                                else if (height < lastheight)
                                    v.setLayoutParams(new AbsListView.LayoutParams(
                                            AbsListView.LayoutParams.MATCH_PARENT, lastheight));
                            }
                        }
                    });
        }
    }

    /**
     * The grid this adapter fills; Holder.update uses it to reach the neighbouring cell's view.
     */
    private GridView gridView;

    /**
     * 缩略图裁剪，只对 http 地址处理：把地址中的 oss 换成 imgservice，
     * 并追加裁剪参数（指定长宽），如 @95h_163w_1e_1c
     *
     * @param oriUrl 原图地址
     * @param big    是否使用大图尺寸
     * @return 处理后的缩略图地址
     */
    private String getThumbnailUrl(String oriUrl, boolean big) {
        // Only addresses that start with "http:", in any letter case, are rewritten; null, https
        // and other addresses come back unchanged. replace swaps every occurrence of "oss", not
        // only the first.
        if (oriUrl != null && oriUrl.toLowerCase().startsWith("http:")) {
            StringBuffer result = new StringBuffer();
            result.append(oriUrl.replace("oss", "imgservice"));
            if (big)
                result.append("@196h_336w_1e_1c");
            else
                result.append("@95h_163w_1e_1c");
            oriUrl = result.toString();
        }

        return oriUrl;
    }
}
