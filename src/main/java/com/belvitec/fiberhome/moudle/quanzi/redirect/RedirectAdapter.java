/*
 * List adapter for the forwarding picker that shows four kinds of row from one list of
 * RedirectData: title rows, letter or family divider rows, contact rows and circle-group rows.
 * getView picks a layout and a holder subclass from each item's layoutType the first time a view
 * is built, stores the holder as the view's tag, and binds later items through that tag. Each
 * holder finds its child views once in initView and fills them in initData. Row clicks go from the
 * holder to the RedirectItemListener, which the adapter hands to every holder it creates.
 */
package com.belvitec.fiberhome.moudle.quanzi.redirect;

import android.content.Context;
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
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.moudle.quanzi.GroupLogoView;
import com.belvitec.opensource.glide.GlideCircleTransform;

import java.util.List;

public class RedirectAdapter extends BaseAdapter {
    private Context context;
    private List<RedirectData> redirectDatas;
    private RedirectItemListener redirectItemListener;

    public RedirectAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the whole list by reference and redraws at once, so a caller that later adds to the
     * same list must call this again to show the change.
     */
    public void setRedirectDatas(List<RedirectData> redirectDatas) {
        this.redirectDatas = redirectDatas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any data is set.
        return redirectDatas == null ? 0 : redirectDatas.size();
    }

    @Override
    public RedirectData getItem(int position) {
        return redirectDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Android only recycles a view into a row with the same view type, so a reused convertView
        // always carries the holder class that matches the row; every layoutType must be below
        // this count.
        return 10;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).layoutType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Type 4 is a circle group, 1 a contact, 3 a title row and 2 a divider; types 1 and 3
        // share one layout but bind it through different holders.
        RedirectData redirectData = getItem(position);
        int layoutType = redirectData.layoutType;
        RedirectHolder redirectHolder;
        if (null == convertView) {
            switch (layoutType) {
                case 4:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_redirect, parent, false);
                    redirectHolder = new QuanZiHolder(convertView);
                    break;
                case 1:
                    convertView = LayoutInflater.from(context).inflate(R.layout.contact_item, parent, false);
                    redirectHolder = new ContactHolder(convertView);
                    break;
                case 3:
                    convertView = LayoutInflater.from(context).inflate(R.layout.contact_item, parent, false);
                    redirectHolder = new TitleHolder(convertView);
                    break;
                case 2:
                    convertView = LayoutInflater.from(context).inflate(R.layout.contact_index_item, parent, false);
                    redirectHolder = new GroupDividerHolder(convertView);
                    break;
                default:
                    // An unknown layoutType gets an empty placeholder view with a holder that
                    // draws nothing, so the row still exists but shows nothing.
                    convertView = new View(context);
                    redirectHolder = new RedirectHolder(convertView) {
                        @Override
                        public void initView(View convertView) {

                        }

                        @Override
                        public void initData(RedirectData redirectData) {

                        }
                    };
                    break;
            }
            // The listener is copied only when a holder is created, so setRedirectItemListener
            // must run before rows are first built; holders made earlier keep a null listener and
            // ignore clicks.
            redirectHolder.redirectItemListener = this.redirectItemListener;
            convertView.setTag(redirectHolder);
        } else {
            redirectHolder = (RedirectHolder) convertView.getTag();
        }
        redirectHolder.setRedirectData(redirectData);
        return convertView;
    }

    /**
     * Base for all row holders: it keeps the root view, the item it currently shows and the click
     * listener, and routes each bind through setRedirectData.
     */
    public abstract class RedirectHolder {
        final View rootView;
        private RedirectItemListener redirectItemListener;
        private RedirectData redirectData;

        /**
         * initView runs inside this constructor, before any subclass field initializer; the
         * subclasses declare their view fields without initializers, and adding one such as "=
         * null" would wipe the references initView just set.
         */
        public RedirectHolder(View convertView) {
            this.rootView = convertView;
            initView(convertView);
        }

        public View findViewById(int id) {
            return rootView != null ? rootView.findViewById(id) : null;
        }

        public abstract void initView(View convertView);

        public abstract void initData(RedirectData redirectData);

        public void setRedirectData(RedirectData redirectData) {
            this.redirectData = redirectData;
            // divider rows are not clickable
            if (redirectData.layoutType != 2)
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (redirectItemListener != null) {
                            redirectItemListener.onItemClicked(RedirectHolder.this.redirectData);
                        }
                    }
                });
            initData(redirectData);
        }
    }

    /**
     * Contact row: a round avatar and a name, with the shared layout's divider line and call
     * button hidden.
     */
    public class ContactHolder extends RedirectHolder {
        private ImageView avatarView;
        private TextView nameView;
        private ImageView divideLine;

        public ContactHolder(View convertView) {
            super(convertView);
        }

        @Override
        public void initView(View convertView) {
            rootView.setBackgroundResource(R.drawable.selector_ffffffff);
            avatarView = (ImageView) findViewById(R.id.contact_avatar);
            nameView = (TextView) findViewById(R.id.contact_name);
            divideLine = (ImageView) findViewById(R.id.divide_line);
            divideLine.setVisibility(View.GONE);
            findViewById(R.id.call_enter).setVisibility(View.GONE);
        }

        @Override
        public void initData(RedirectData redirectData) {
            nameView.setText(redirectData.quanziUser.getName());
            // Loads the avatar through Glide from the server-resolved image URL, cropped to a
            // circle, with the default head as placeholder and no disk cache.
            Glide.with(context)
                    .load(ResServer.getAbsCommResUrl(redirectData.quanziUser.getImgUrl()))
                    .bitmapTransform(new GlideCircleTransform(context))
                    .placeholder(R.drawable.chat_default_head)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(avatarView);
        }
    }

    /**
     * Title row built on the contact layout: an optional icon and a text title, such as the single
     * circle entry the picker shows first.
     */
    public class TitleHolder extends RedirectHolder {
        private ImageView iconIV;
        private TextView titleTV;

        public TitleHolder(View convertView) {
            super(convertView);
        }

        @Override
        public void initView(View convertView) {
            rootView.setBackgroundResource(R.drawable.selector_ffffffff);
            findViewById(R.id.divide_line).setVisibility(View.GONE);
            findViewById(R.id.call_enter).setVisibility(View.GONE);
            iconIV = (ImageView) findViewById(R.id.contact_avatar);
            titleTV = (TextView) findViewById(R.id.contact_name);
        }

        @Override
        public void initData(RedirectData redirectData) {
            // A titleImgSrc of 0 means no icon, so the image view is removed from layout instead
            // of showing a stale picture.
            if (redirectData.titleImgSrc != 0) {
                iconIV.setVisibility(View.VISIBLE);
                iconIV.setImageResource(redirectData.titleImgSrc);
            } else {
                iconIV.setVisibility(View.GONE);
            }
            titleTV.setText(redirectData.title);
        }
    }

    /**
     * Divider row showing an optional icon and a header text, such as a capital letter or the
     * family header.
     */
    public class GroupDividerHolder extends RedirectHolder {
        private ImageView groupImg;
        private TextView groupName;

        public GroupDividerHolder(View convertView) {
            super(convertView);

        }

        @Override
        public void initView(View convertView) {
            groupImg = (ImageView) findViewById(R.id.index_image);
            groupName = (TextView) findViewById(R.id.index_name);
        }

        @Override
        public void initData(RedirectData redirectData) {
            if (redirectData.titleImgSrc != 0) {
                groupImg.setVisibility(View.VISIBLE);
                groupImg.setImageResource(redirectData.titleImgSrc);
            } else {
                groupImg.setVisibility(View.GONE);
            }
            groupName.setText(redirectData.title);
        }
    }

    /**
     * Circle-group row: a combined member logo, a marker icon and the group's name.
     */
    public class QuanZiHolder extends RedirectHolder {

        private GroupLogoView groupLogoView;
        private ImageView workFlagIV;
        private TextView groupName;

        public QuanZiHolder(View convertView) {
            super(convertView);
        }

        @Override
        public void initView(View convertView) {
            rootView.setBackgroundResource(R.drawable.selector_ffffffff);
            groupLogoView = (GroupLogoView) findViewById(R.id.view_group_logo);
            workFlagIV = (ImageView) findViewById(R.id.work_icon);
            groupName = (TextView) findViewById(R.id.tx_group_name);
        }

        @Override
        public void initData(final RedirectData redirectData) {
            final QuanZiGroup quanZiGroup = redirectData.quanZiGroup;
            // The marker icon is shown only for groups whose type is 2.
            if (quanZiGroup.getType() == 2) {
                workFlagIV.setVisibility(View.VISIBLE);
            } else {
                workFlagIV.setVisibility(View.GONE);
            }
            groupName.setText(quanZiGroup.getCreateName());
            // The tag holds the picture string this bind wants, and the posted task checks it
            // before drawing.
            groupLogoView.setTag(quanZiGroup.getUsersPic());
            groupLogoView.post(new Runnable() {
                @Override
                public void run() {
                    String pic = quanZiGroup.getUsersPic();
                    // skip stale updates when the view has been recycled for another group
                    if (TextUtils.isEmpty(pic) || !pic.equals(groupLogoView.getTag())) {
                        groupLogoView.setImageDatas(null);
                    } else {
                        // The picture string holds several images joined by '#', so for example
                        // "a#b#c" becomes three entries for the combined logo.
                        groupLogoView.setImageDatas(pic.split("#"), false);
                    }
                }
            });
        }
    }

    /**
     * Set this before the adapter creates its rows, since holders copy the listener only when they
     * are built.
     */
    public void setRedirectItemListener(RedirectItemListener redirectItemListener) {
        this.redirectItemListener = redirectItemListener;
    }

    public interface RedirectItemListener {
        void onItemClicked(RedirectData redirectData);
    }
}
