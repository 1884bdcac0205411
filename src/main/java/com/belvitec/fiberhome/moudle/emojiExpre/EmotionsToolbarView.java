/*
 * Builds the emoji panel's bottom toolbar: a horizontal scroll strip with one icon per emoji set,
 * flanked by fixed icons added directly to this outer LinearLayout. Set icons carry their
 * PageSetEntity as a tag and report it through OnToolBarItemClickListener. setToolBtnSelect walks
 * toolBtnList, matches icons by uuid, tints the match and scrolls it into view. The listener field
 * is read at click time, so it can be set before or after icons are added.
 */
package com.belvitec.fiberhome.moudle.emojiExpre;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板底部工具栏：每组表情一个图标，点击切换到该组；当前组的图标高亮。
 * 两端可放固定图标（如“添加”），不随图标列表滚动。
 */
public class EmotionsToolbarView extends LinearLayout {

    private static final int COLOR_SELECTED = 0xFFE5E5E5;

    /**
     * Gets weight 1 and width 0, so it fills whatever space the fixed icons leave. It holds
     * itemContainer as its single child, since a HorizontalScrollView hosts only one direct child.
     */
    private final HorizontalScrollView scrollView;
    private final LinearLayout itemContainer;
    /**
     * Only the scrolling set icons go in here; fixed icons are never added, so setToolBtnSelect
     * never highlights them.
     */
    private final List<View> toolBtnList = new ArrayList<>();
    private OnToolBarItemClickListener onToolBarItemClickListener;

    public EmotionsToolbarView(Context context) {
        this(context, null);
    }

    public EmotionsToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(HORIZONTAL);
        scrollView.addView(itemContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public interface OnToolBarItemClickListener {
        void onToolBarItemClick(PageSetEntity pageSetEntity);
    }

    public void setOnToolBarItemClickListener(OnToolBarItemClickListener listener) {
        this.onToolBarItemClickListener = listener;
    }

    /**
     * 固定图标：isRight 为 true 放在最右，否则放在最左；点击时先回调 onClickListener，
     * 有 pageSetEntity 时再切换到该组
     */
    public void addFixedToolItemView(boolean isRight, int resId, final PageSetEntity pageSetEntity,
                                     final OnClickListener onClickListener) {
        View item = createItem(resId);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                // A fixed icon given no set only runs its own click listener and does not switch
                // sets.
                if (pageSetEntity != null && onToolBarItemClickListener != null) {
                    onToolBarItemClickListener.onToolBarItemClick(pageSetEntity);
                }
            }
        });
        LayoutParams lp = new LayoutParams(itemWidth(), LayoutParams.MATCH_PARENT);
        if (isRight) {
            // Right icons are appended after the scroll strip; left icons go in at index 0, so the
            // last left icon added ends up leftmost.
            addView(item, lp);
        } else {
            addView(item, 0, lp);
        }
    }

    /** 一组表情的图标 */
    public void addToolItemView(final PageSetEntity pageSetEntity) {
        View item = createItem(iconOf(pageSetEntity));
        // The tag is what setToolBtnSelect casts back to PageSetEntity to compare uuids.
        item.setTag(pageSetEntity);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onToolBarItemClickListener != null) {
                    onToolBarItemClickListener.onToolBarItemClick(pageSetEntity);
                }
            }
        });
        itemContainer.addView(item, new LayoutParams(itemWidth(), LayoutParams.MATCH_PARENT));
        toolBtnList.add(item);
    }

    /** 高亮 uuid 对应组的图标，并滚动到可见 */
    public void setToolBtnSelect(String uuid) {
        for (final View item : toolBtnList) {
            PageSetEntity entity = (PageSetEntity) item.getTag();
            // A null uuid clears every highlight.
            boolean selected = uuid != null && uuid.equals(entity.getUuid());
            // Color 0 is fully transparent, which removes the highlight from every non-matching
            // icon.
            item.setBackgroundColor(selected ? COLOR_SELECTED : 0);
            if (selected) {
                // Posted so the scroll runs after layout, when item.getLeft() holds the icon's
                // real offset inside itemContainer.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollTo(item.getLeft(), 0);
                    }
                });
            }
        }
    }

    /**
     * Prefers iconResId. Otherwise an all-digit iconUri, as written by Builder.setIconUri(int), is
     * parsed back into an int: "123" gives 123. Any other iconUri gives 0, and createItem then
     * leaves the image empty.
     */
    private int iconOf(PageSetEntity pageSetEntity) {
        if (pageSetEntity.getIconResId() != 0) {
            return pageSetEntity.getIconResId();
        }
        String uri = pageSetEntity.getIconUri();
        return !TextUtils.isEmpty(uri) && TextUtils.isDigitsOnly(uri) ? Integer.parseInt(uri) : 0;
    }

    private View createItem(int resId) {
        ImageView item = new ImageView(getContext());
        // 8dp of padding on each side of the 56dp-wide item leaves at most 40dp for the drawn
        // icon.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        item.setPadding(pad, pad, pad, pad);
        item.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (resId != 0) {
            item.setImageResource(resId);
        }
        return item;
    }

    private int itemWidth() {
        return (int) (56 * getResources().getDisplayMetrics().density);
    }
}
