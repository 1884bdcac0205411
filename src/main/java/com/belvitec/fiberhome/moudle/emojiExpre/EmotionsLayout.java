/*
 * Hosts the emoticon panel: a pager for the page sets, an indicator for the pages of the current
 * set and a toolbar with one button per set. setAdapter fills the toolbar from the adapter's page
 * sets and hands the adapter to the pager. The pager's callbacks then drive indicator and toolbar
 * selection, and toolbar clicks move the pager. The collector methods rebuild the favourites page
 * set at EmotionUtil.EMOTION_COLLECTOR_POS, so they need setAdapter to have run with an adapter
 * from getCommonAdapter.
 */
package com.belvitec.fiberhome.moudle.emojiExpre;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.belvitec.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 表情分页面板
 * <p>
 * 表情分页，表情模版Adapter 管理类
 *
 * 用法:
 * 1.在xml中使用 EmotionsLayout 控件
 * 2.调用 emotionsLayout.setAdapter(EmotionsViewPagerAdapter)
 */
public class EmotionsLayout extends RelativeLayout implements EmotionViewPager.OnEmotionsPageViewListener, EmotionsToolbarView.OnToolBarItemClickListener {

    private Context mContext;
    protected LayoutInflater mInflater;

    private EmotionViewPager mEmotionsViewPager;
    private EmotionsIndicatorView mEmotionsIndicator;
    private EmotionsToolbarView mEmotionsToolbar;

    private EmotionsViewPagerAdapter mEmotionsAdapter;

    public EmotionsLayout(Context context) {
        this(context, null);
    }

    public EmotionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        init();
    }

    private void init() {
        // Inflates with this layout as root, so the pager, indicator and toolbar looked up next
        // are its children.
        inflate(getContext(), R.layout.layout_emotions_all, this);
        initViewPager();
    }

    private void initViewPager() {
        mEmotionsViewPager = (EmotionViewPager) findViewById(R.id.emotions_container);
        mEmotionsIndicator = (EmotionsIndicatorView) findViewById(R.id.emotions_indicator);
        mEmotionsViewPager.setOnIndicatorListener(this);

        mEmotionsToolbar = (EmotionsToolbarView) findViewById(R.id.emotions_toolbar);
        mEmotionsToolbar.setOnToolBarItemClickListener(this);
        // This fixed item is added at construction, before setAdapter adds the page-set buttons.
        mEmotionsToolbar.addFixedToolItemView(false, R.drawable.icon_facemarkadd_17, null, null);
    }

    public void setAdapter(EmotionsViewPagerAdapter pageSetAdapter) {

        // A null adapter adds no toolbar items but is still handed to the pager and stored.
        if (pageSetAdapter != null) {
            ArrayList<PageSetEntity> pageSetEntities = pageSetAdapter.getPageSetEntityList();
            if (pageSetEntities != null) {
                for (PageSetEntity pageSetEntity : pageSetEntities) {
                    mEmotionsToolbar.addToolItemView(pageSetEntity);
                }
            }
        }
        mEmotionsViewPager.setEmotionAdapter(pageSetAdapter);
        mEmotionsAdapter = pageSetAdapter;
    }

    /**
     * 收藏表情中新增一个表情
     * @param data
     */
    public void addEmotionInCollector(EmotionEntity data) {
        EmotionPageSetEntity pageSetEntity = (EmotionPageSetEntity) mEmotionsAdapter.get(EmotionUtil.EMOTION_COLLECTOR_POS);
        // Copies the page set's current list, edit placeholder included, so the new entry lands
        // last.
        List<EmotionEntity> emotions = new ArrayList<>(pageSetEntity.getEmoticonList());
        emotions.add(data);
        updateEmotionCollectorView(emotions);
    }

    /**
     * 收藏表情列表是一个全量的数据，因此重置全部表情后再刷新
     * @param datas
     */
    public void updateEmotionListInCollector(List<EmotionEntity> datas) {
        List<EmotionEntity> emotions = new ArrayList<>();

        //增添一个“编辑”事件，目的是为了弹出EmotionEditPopupWindow
        if(datas.size() == 0 || datas.get(0).getEventType() != EmotionUtil.EMOTION_CLICK_COLLECTOR_EDIT) {
            EmotionEntity editEntity = new EmotionEntity(EmotionUtil.EMOTION_CLICK_COLLECTOR_EDIT, "", "facemarklistadd_btn", "", "[add]");
            emotions.add(editEntity);
        }
        emotions.addAll(datas);

        updateEmotionCollectorView(emotions);
    }

    /**
     * Cached grids are refreshed in place through their adapters; pages never instantiated have no
     * root view and are skipped. If the page count changed, the pager is emptied and its adapter
     * detached and reattached, so every page is instantiated again. The collector set is then
     * reselected.
     */
    private synchronized void updateEmotionCollectorView(List<EmotionEntity> datas) {
        EmotionPageSetEntity pageSetEntity = (EmotionPageSetEntity) mEmotionsAdapter.get(EmotionUtil.EMOTION_COLLECTOR_POS);
        int oldCollectorPageCount = pageSetEntity.getPageCount();

        pageSetEntity.resetEmotionList(datas);
        LinkedList<EmotionPageEntity> entityList = pageSetEntity.getPageEntityList();
        for(EmotionPageEntity entity : entityList) {
            EmotionPageView view = (EmotionPageView) entity.getRootView();
            if(view != null) {
                EmotionGridAdapter adapter = (EmotionGridAdapter) view.getAdapter();
                adapter.resetData(entity.getEmoticonList());
                adapter.notifyDataSetChanged();
            }
        }

        //分页数变化时需要重建ViewPager
        int newCollectorPageCount = pageSetEntity.getPageCount();
        if(oldCollectorPageCount != newCollectorPageCount) {
            mEmotionsViewPager.removeAllViews();
            mEmotionsViewPager.setAdapter(null);
            mEmotionsViewPager.setAdapter(mEmotionsAdapter);
            mEmotionsViewPager.setCurrentPageSet(pageSetEntity);
        }
        mEmotionsAdapter.notifyDataSetChanged();

        mEmotionsIndicator.changeIndicatorView(pageSetEntity);
    }

    @Override
    public void emoticonSetChanged(PageSetEntity pageSetEntity) {
        // Highlights the toolbar button whose uuid matches the page set the pager now shows.
        mEmotionsToolbar.setToolBtnSelect(pageSetEntity.getUuid());
    }

    @Override
    public void playTo(int position, PageSetEntity pageSetEntity) {
        // Forwards the page position to the indicator for the given set.
        mEmotionsIndicator.playTo(position, pageSetEntity);
    }

    @Override
    public void playBy(int oldPosition, int newPosition, PageSetEntity pageSetEntity) {
        mEmotionsIndicator.playBy(oldPosition, newPosition, pageSetEntity);
    }

    @Override
    public void onToolBarItemClick(PageSetEntity pageSetEntity) {
        // Toolbar clicks jump the pager to that set's pages.
        mEmotionsViewPager.setCurrentPageSet(pageSetEntity);
    }
}
