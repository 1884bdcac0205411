/*
 * Shows a single favorited image message inside a host view and opens it in a photo viewer on tap.
 * onCreateView must run first, since it stores the context and finds the ImageView that
 * setFavoriteMsg uses. The lifecycle callbacks do nothing and onBackPressed returns false, which
 * leaves back handling to the host.
 */
package com.belvitec.fiberhome.moudle.me.favorite.msgdetail;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.moudle.activity.PhotoActivity555;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FavoriteImgMsgDetail implements FavoriteMsgDetailView {

    private View view;
    private ImageView imgIV;
    private Context context;

    @Override
    public void onCreateView(Context context, ViewGroup parentView) {
        // With attachToRoot true, inflate returns parentView itself, so the lookup below searches
        // the parent that now holds the image layout.
        view = LayoutInflater.from(context).inflate(R.layout.layout_favorite_msg_detail_img, parentView, true);
        imgIV = (ImageView) view.findViewById(R.id.img);
        this.context = context;
    }

    @Override
    public void setFavoriteMsg(final Response078.Chat chat) {
        QuanZiGroup quanZiGroup = QuanZiController.getQuanZiGoup(chat.groupId);
        // Uses the locally known group's company flag, and falls back to the session's current
        // company state when the group is not found. The negated flag is passed to
        // ResServer.getAbsResUrl, and the flag itself goes to the photo viewer.
        final boolean isCompanyGroup;
        if (quanZiGroup != null) {
            isCompanyGroup = quanZiGroup.isCompany();
        } else {
            isCompanyGroup = UserSession.session().enterCompany();
        }
        String imgUrl = ResServer.getAbsResUrl(chat.fileurl, !isCompanyGroup);
        Glide.with(context).load(imgUrl).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imgIV);

        imgIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer gets a one-item list at position 0; an ArrayList is Serializable, so
                // the cast holds.
                List<Response078.Chat> chats = new ArrayList<>();
                chats.add(chat);
                Intent intent = new Intent(context, PhotoActivity555.class);
                intent.putExtra("position", 0);
                intent.putExtra("isCompany", isCompanyGroup);
                intent.putExtra("urls", (Serializable) chats);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

}
