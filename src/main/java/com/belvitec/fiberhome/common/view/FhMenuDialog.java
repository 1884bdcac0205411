/*
 * Shows a full-width dialog holding a vertical list of menu buttons separated by 1-pixel dividers.
 * addMenus inflates dialog_center_menu, builds one Button per Menu with corners rounded by
 * position, and sets the result as content. addMenu then appends a single row to that container,
 * restyling the row that was last. menuList records what has been added, and Menu equality by
 * funName lets addMenu skip duplicates; addMenus needs to run before addMenu.
 */
package com.belvitec.fiberhome.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.belvitec.R;
import com.belvitec.fiberhome.util.BaseUtils;

import java.util.ArrayList;
import java.util.List;

public class FhMenuDialog extends Dialog {

    private ViewGroup layContainer;
    private Context context;
    /**
     * Ten dp in pixels; rows get 20 dp of horizontal and 15 dp of vertical padding from it.
     */
    private int spacing = BaseUtils.dipToPx(10);
    private ViewGroup.LayoutParams lpItem;
    private ViewGroup.LayoutParams lpDevider;
    private List<Menu> menuList = new ArrayList<Menu>();

    public FhMenuDialog(Context context) {
        super(context, R.style.Theme_Light_NoTitle_Dialog);
        this.context = context;
        lpItem = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                BaseUtils.dip(50));
        lpDevider = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
    }

    public static FhMenuDialog newInst(Context context) {
        return new FhMenuDialog(context);
    }

    public FhMenuDialog addMenus(List<Menu> menuList) {
        return addMenus(menuList, true);
    }

    public FhMenuDialog addMenus(List<Menu> menuList, boolean canCancel) {
        // The rows below come from the argument list only, on a freshly inflated view that
        // replaces any earlier content, while menuList keeps every entry added so far.
        this.menuList.addAll(menuList);
        Window window = getWindow();
        // Zero decor padding plus a MATCH_PARENT width lets the dialog span the screen width.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_center_menu, null);
        view.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        layContainer = (ViewGroup) view.findViewById(R.id.lay_container);
        for (int i = 0; i < menuList.size(); i++) {
            Menu bottomMenu = menuList.get(i);
            Button bbm = new Button(context);
            bbm.setLayoutParams(lpItem);
            int backgroundResId = R.drawable.selector_r3_ffffffff;
            // A lone row keeps all four corners rounded. Otherwise the first is rounded on top,
            // the last at the bottom and middle rows are square, so three menus give top, plain,
            // bottom.
            if (menuList.size() > 1) {
                if (i == 0) {
                    backgroundResId = R.drawable.selector_r3_top_ffffffff;
                } else if (i == menuList.size() - 1) {
                    backgroundResId = R.drawable.selector_r3_bottom_ffffffff;
                } else {
                    backgroundResId = R.drawable.selector_ffffffff;
                }
            }
            bbm.setBackgroundResource(backgroundResId);
            bbm.setPadding(spacing * 2, (int) (spacing * 1.5f), spacing * 2,
                    (int) (spacing * 1.5f));
            bbm.setGravity(Gravity.LEFT);
            bbm.setText(bottomMenu.funName);
            // Zero, which the two-argument Menu constructor leaves, means the default color
            // 0xFF3D3D3D.
            bbm.setTextColor(bottomMenu.textColor == 0 ? 0xFF3D3D3D : bottomMenu.textColor);
            bbm.setTextSize(16);
            bbm.setOnClickListener(bottomMenu.listener);
            layContainer.addView(bbm);

            // Dividers go only between rows, so three menus give five children.
            if (i != menuList.size() - 1) {
                View viewDevider = new View(context);
                viewDevider.setLayoutParams(lpDevider);
                viewDevider.setBackgroundColor(0xFFCCCCCC);
                layContainer.addView(viewDevider);
            }
        }
        setContentView(view);

        // canCancel governs both touches outside the dialog and the back key.
        setCanceledOnTouchOutside(canCancel);
        setCancelable(canCancel);
        return this;
    }

    public FhMenuDialog addMenu(Menu bottomMenu) {
        // Does nothing until addMenus has built layContainer, and skips a menu whose funName
        // matches one already added.
        if (layContainer != null && layContainer.getChildCount() >= 0 && (menuList == null || !menuList.contains(bottomMenu))) {
            int childCnt = layContainer.getChildCount();
            // The current last child gets top corners when it is the only child and square ones
            // otherwise, since the new row takes the bottom corners. Starting from one row A: A
            // turns top-rounded, a divider is added, then the new bottom-rounded row.
            View childView = layContainer.getChildAt(childCnt - 1);
            if (childView != null) {
                if (childCnt == 1) {
                    childView.setBackgroundResource(R.drawable.selector_r3_top_ffffffff);
                } else {
                    childView.setBackgroundResource(R.drawable.selector_ffffffff);
                }
            }
            if (childCnt > 0) {
                View viewDevider = new View(context);
                viewDevider.setLayoutParams(lpDevider);
                viewDevider.setBackgroundColor(0xFFCCCCCC);
                layContainer.addView(viewDevider);
            }
            // Recording it here makes a later addMenu with the same funName a no-op.
            menuList.add(bottomMenu);
            Button bbm = new Button(context);
            bbm.setLayoutParams(lpItem);
            bbm.setBackgroundResource(R.drawable.selector_r3_bottom_ffffffff);
            bbm.setPadding(spacing * 2, (int) (spacing * 1.5f), spacing * 2,
                    (int) (spacing * 1.5f));
            bbm.setGravity(Gravity.LEFT);
            bbm.setText(bottomMenu.funName);
            bbm.setTextColor(bottomMenu.textColor == 0 ? 0xFF3D3D3D : bottomMenu.textColor);
            bbm.setTextSize(16);
            bbm.setOnClickListener(bottomMenu.listener);
            layContainer.addView(bbm);
        }
        return this;
    }

    public FhMenuDialog startShow() {
        show();
        return this;
    }


    public static class Menu {
        public String funName;
        public View.OnClickListener listener;
        public int textColor;

        public Menu(String funName, View.OnClickListener listener) {
            this.funName = funName;
            this.listener = listener;
        }

        public Menu(String funName, View.OnClickListener listener, int color) {
            this.funName = funName;
            this.listener = listener;
            this.textColor = color;
        }

        /**
         * Only funName counts: menus with the same label but different listeners or colors are
         * equal.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof Menu)) {
                return false;
            }
            Menu other = (Menu) o;
            if (other.funName.equals(funName)) {
                return true;
            }
            return false;
        }

    }
}
