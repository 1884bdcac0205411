/*
 * Hosts a two-page ViewPager (a QuanZiFragment feed and a ContactListFragment), switched by two
 * header tabs. A title-bar plus/close button opens a drop-down popup menu of launch actions.
 * Opening the menu swaps the icon to the close shape and dims the activity window. Dismissing it,
 * by an item tap, an outside touch or onPause, restores the icon, blocks clicks for 200 ms and
 * then restores the window alpha. A red dot on the contacts tab follows a stored preference int
 * and RedDotEvent messages from EventBus, and scanner results come back through onActivityResult.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.contacts.AddContactsActivity;
import com.belvitec.fiberhome.moudle.contacts.ContactListFragment;
import com.belvitec.fiberhome.moudle.contacts.add.AddLifeQuanziActivity;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.CaptureResult;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.opensource.obsessive.zbar.CaptureActivity;
import com.belvitec.opensource.view.actionview.ActionView;
import com.belvitec.opensource.view.actionview.action.Action;
import com.belvitec.opensource.view.actionview.action.CloseAction;
import com.belvitec.opensource.view.actionview.action.PlusAction;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class QuanZiMainFragment extends Fragment implements OnClickListener {
    private ViewPager mViewpager;
    /**
     * Filled once in onActivityCreated; index 0 must stay a QuanZiFragment because clickBottom and
     * doubleClickBottom cast it.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private FragmentAdapter mFragmentAdapter;
    private TextView tv_message;
    private TextView tv_contacts;

    private View icon_contacts;
    private View view_constacts;

    private TitleView titleView;

    private ActionView viewAction;
    private PopupWindow popRightMenu;

    /**
     * Both shapes are single shared instances that the button swaps between on open and on
     * dismiss.
     */
    private final Action drawerAction = new PlusAction();
    private final Action closeAction = new CloseAction();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_quanzi_main, container, false);
        mViewpager = (ViewPager) rootView.findViewById(R.id.quanzi_viewpager);
        titleView = (TitleView) rootView.findViewById(R.id.titleView);

        //初始化ActionView (title右侧）
        viewAction = new ActionView(getActivity());
        int size = BaseUtils.dip(42);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        viewAction.setLayoutParams(lp);
        int padding = BaseUtils.dip(8);
        viewAction.setPadding(padding, padding, padding, padding);
        viewAction.setColor(Color.WHITE);
        viewAction.setAction(drawerAction);
        // popRightMenu is only assigned further down in onCreateView, which works because a click
        // can only arrive after the method returns.
        viewAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewAction.setAction(closeAction, 1);
                popRightMenu.showAsDropDown(viewAction);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 0.7f;//设置透明度
                getActivity().getWindow().setAttributes(params);
            }
        });

        //初始化popRightMenu样式
        View menus = LayoutInflater.from(getActivity()).inflate(R.layout.pop_activity_detail_menu_56, null);
        TextView viewMenu1 = (TextView) menus.findViewById(R.id.tx_pop_menu_1);
        // Each tag holds the Activity class to launch, and the shared onPopActClickListener reads
        // it back.
        viewMenu1.setTag(AddContactsActivity.class);
        viewMenu1.setText("添加好友");
        viewMenu1.setOnClickListener(onPopActClickListener);
        TextView viewMenu2 = (TextView) menus.findViewById(R.id.tx_pop_menu_2);
        viewMenu2.setTag(CaptureActivity.class);
        viewMenu2.setText("扫一扫");
        // This item uses its own listener rather than the tag, so the scanner starts with request
        // code 1 and its result reaches onActivityResult.
        viewMenu2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivityForResult(intent, 1);
                popRightMenu.dismiss();
            }
        });
        TextView viewMenu3 = (TextView) menus.findViewById(R.id.tx_pop_menu_3);
        viewMenu3.setTag(AddLifeQuanziActivity.class);
        viewMenu3.setText("创建生活圈");
        viewMenu3.setOnClickListener(onPopActClickListener);
        TextView viewMenu4 = (TextView) menus.findViewById(R.id.tx_pop_menu_4);
        viewMenu4.setTag(AddWorkCommunityActivity.class);
        viewMenu4.setText("创建工作圈");
        viewMenu4.setOnClickListener(onPopActClickListener);
        TextView viewMenu5 = (TextView) menus.findViewById(R.id.tx_pop_menu_5);
        viewMenu5.setTag(QuanZiAddShuttlebusListActivity.class);
        viewMenu5.setText("查找班车圈");
        viewMenu5.setOnClickListener(onPopActClickListener);
        // 是否显示菜单项
        if (!UserSession.session().enterCompany()) {
            menus.findViewById(R.id.pop_menu_4).setVisibility(View.GONE);
        } else {
            menus.findViewById(R.id.pop_menu_4).setVisibility(View.VISIBLE);
        }
        if (!UserSession.session().createWorkQZ()) {
            menus.findViewById(R.id.pop_menu_5).setVisibility(View.GONE);
        } else {
            menus.findViewById(R.id.pop_menu_5).setVisibility(View.VISIBLE);
        }

        //初始化 popRightMenu
        popRightMenu = new PopupWindow(menus, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popRightMenu.setOutsideTouchable(true);
        popRightMenu.setBackgroundDrawable(new ColorDrawable(0));
        popRightMenu.setAnimationStyle(R.style.Animation_PopupWindow_RightTopMenu);
        popRightMenu.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clicks stay blocked for 200 ms after the icon is swapped back, so the button
                // cannot reopen the menu during that window.
                viewAction.setAction(drawerAction, 1);
                viewAction.setClickable(false);
                viewAction.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed task may run after the fragment has left its activity, so
                        // both references are checked before use.
                        if (null != viewAction) {
                            viewAction.setClickable(true);
                        }
                        if (getActivity() != null) {
                            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                            params.alpha = 1f;
                            getActivity().getWindow().setAttributes(params);
                        }
                    }
                }, 200);
            }
        });

        titleView.addRightMenu(viewAction);

        tv_message = (TextView) rootView.findViewById(R.id.tv_message);
        tv_contacts = (TextView) rootView.findViewById(R.id.tv_contacts);

        icon_contacts = rootView.findViewById(R.id.icon_contacts);

        view_constacts = rootView.findViewById(R.id.view_constacts);

        tv_message.setOnClickListener(this);
        view_constacts.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The guard keeps the two pages from being added again when the view is rebuilt while this
        // fragment instance survives.
        if (mFragmentList.isEmpty()) {
            mFragmentList.add(new QuanZiFragment());
            mFragmentList.add(new ContactListFragment());
        }
        mFragmentAdapter = new FragmentAdapter(getChildFragmentManager(), mFragmentList);
        mViewpager.setAdapter(mFragmentAdapter);

        mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 styles the left tab as selected and page 1 the right one; leaving page 0
                // for page 1 also clears the red dot.
                if (position == 0) {
                    tv_message.setTextColor(getResources().getColor(R.color.quanzi_tab_text_selected));
                    tv_message.setBackgroundResource(R.drawable.tab_left_selected);
                    tv_contacts.setTextColor(getResources().getColor(R.color.quanzi_tab_text_unselected));
                    view_constacts.setBackgroundResource(R.drawable.tab_right);
                } else if (position == 1) {
                    tv_message.setTextColor(getResources().getColor(R.color.quanzi_tab_text_unselected));
                    tv_message.setBackgroundResource(R.drawable.tab_left);
                    tv_contacts.setTextColor(getResources().getColor(R.color.quanzi_tab_text_selected));
                    view_constacts.setBackgroundResource(R.drawable.tab_right_selected);
                    // 消除红点
                    resetRedDot();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Sets the dot's first visibility from the stored preference, since no RedDotEvent may
        // have arrived yet.
        checkRedDot();
    }

    /**
     * 设置弹出菜单的activity item
     */
    private OnClickListener onPopActClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Works only for views whose tag is a Class, as set on the menu items above.
            Class<?> clazz = (Class<?>) v.getTag();
            startActivity(new Intent(getActivity(), clazz));
            popRightMenu.dismiss();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here also fires the dismiss listener, so the icon and window alpha are
        // restored when the fragment pauses.
        if (popRightMenu != null) {
            popRightMenu.dismiss();
        }
    }

    /**
     * Keeps the list reference it is given, so getItem returns the same fragment instances that
     * clickBottom casts.
     */
    class FragmentAdapter extends FragmentPagerAdapter {
        List<Fragment> fragmentList = new ArrayList<>();

        public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    @Override
    public void onClick(View v) {
        // Changing the page also fires onPageSelected, which restyles the tabs; tapping a tab
        // never restyles them directly.
        switch (v.getId()) {
            case R.id.tv_message:
                mViewpager.setCurrentItem(0);
                break;
            case R.id.view_constacts:
                mViewpager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    public void clickBottom() {
        // Forwards the tap only while the feed page is showing; on the contacts page it is
        // ignored.
        if (null != mViewpager && mViewpager.getCurrentItem() == 0)
            ((QuanZiFragment) mFragmentList.get(0)).clickBottom();
    }

    public void doubleClickBottom() {
        if (null != mViewpager && mViewpager.getCurrentItem() == 0)
            ((QuanZiFragment) mFragmentList.get(0)).doubleClickBottom();
    }

    /**
     * 去通讯录显示小红点
     **/
    private void checkRedDot() {
        // A stored 1 shows the dot; the default 0, or the 2 written by resetRedDot, hides it.
        if (null != icon_contacts) {
            if (PreferenceUtils.getPrefInt(getActivity(), "pref_new_contact", 0) == 1) {
                icon_contacts.setVisibility(View.VISIBLE);
            } else {
                icon_contacts.setVisibility(View.GONE);
            }
        }
    }

    private void resetRedDot() {
        // The preference is only rewritten when the dot is visible. For example, opening the
        // contacts page with the dot shown stores 2 and hides it, while a later visit with no dot
        // changes nothing.
        if (null != icon_contacts && icon_contacts.getVisibility() != View.GONE) {
            PreferenceUtils.setPrefInt(getActivity(), "pref_new_contact", 2);
            icon_contacts.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with the unregister in onDestroy, so events reach this instance
        // for its whole lifetime, including while its view is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(Event.RedDotEvent event) {
        // Event type 1 shows the dot only while the feed page is current, so it is ignored on the
        // contacts page. Type 2 hides the dot on either page.
        if (mViewpager.getCurrentItem() == 0 && event.eventType == 1) {
            icon_contacts.setVisibility(View.VISIBLE);
        } else if (event.eventType == 2) {
            icon_contacts.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 1 is handled, whatever the requestCode. The "result" string extra is
        // then handed to CaptureResult.handleResult with the host activity.
        if (resultCode == 1) {
            String result = data.getExtras().getString("result");
            CaptureResult.handleResult(getActivity(), result);
        }
    }
}
