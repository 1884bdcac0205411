/*
 * Offers the newest photo on the device as a small tappable popup thumbnail, at most once per
 * photo. The static recommendPhoto checks the candidate, builds the popup, sets its image and
 * shows it. setImgPath loads the thumbnail and wires the tap, which records the path as already
 * recommended and opens the photo screen. Because the path is saved only on tap, a popup closed by
 * an outside touch is offered again next time.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.belvitec.R;
import com.belvitec.fiberhome.base.Constant;
import com.belvitec.fiberhome.common.activity.PhotoMultiSelectActivity;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.fiberhome.util.ScreenUtils;
import com.belvitec.fiberhome.util.UIUtils;

public class RecommendPhotoPop extends PopupWindow {

    private ImageView iv;
    private Context context;

    /**
     * The context is kept for the tap handler, which casts it to Activity, so callers must pass an
     * Activity or the tap throws ClassCastException.
     */
    public RecommendPhotoPop(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_recommendphoto_pop, null, false);
        iv = (ImageView) view.findViewById(R.id.recommendphoto_img);
        setContentView(view);
        setWidth(UIUtils.dip2px(90));
        setHeight(UIUtils.dip2px(135));
        // Not focusable, so key input and focus stay with the window underneath while the
        // thumbnail shows.
        setFocusable(false);
        // PopupWindow needs a non-null background for outside touches to dismiss it on older
        // Android versions.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
    }

    public void setImgPath(final String path) {
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtils.setPrefString(context, "recommend_photo", path);
                RecommendPhotoPop.this.dismiss();
                RecommendPhotoActivity.startPhotoShow((Activity) context, path);
            }
        });
        Glide.with(context).load(path).crossFade().centerCrop().placeholder(R.drawable.default_zixun).into(iv);
    }

    public static RecommendPhotoPop recommendPhoto(Context context, View view) {
        String path = PhotoMultiSelectActivity.getNewestPhoto();
        String parentPath = Constant.path;
        // Skips an empty path and any photo under Constant.path, so nothing under that folder is
        // ever offered.
        if (!TextUtils.isEmpty(path) && !path.startsWith(parentPath)) {
            String lastPath = PreferenceUtils.getPrefString(context, "recommend_photo", "");
            // A photo equal to the last tapped one returns null.
            if (!path.equals(lastPath)) {
                RecommendPhotoPop pop = new RecommendPhotoPop(context);
                pop.setImgPath(path);
                // Pins the popup near the right edge. If dip2px(92) gives 276 px on a 1080 px
                // screen, x is 804, and a 270 px wide popup ends at 1074.
                int x = ScreenUtils.getScreenWidth(context) - UIUtils.dip2px(92);
                // Places the popup's top 138 dp plus the anchor's measured height above the screen
                // bottom; the anchor must already be measured, or its height counts as 0.
                int y = ScreenUtils.getScreenHeight(context) - view.getMeasuredHeight() - UIUtils.dip2px(138);
                pop.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
                return pop;
            }
        }
        return null;
    }
}
