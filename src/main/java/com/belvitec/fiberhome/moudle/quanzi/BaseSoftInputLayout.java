/*
 * Keeps a chat input's soft keyboard and a set of bottom panels mutually exclusive. Panels are
 * registered in showViewList, and mappingMap ties each button to a panel. onClick is the single
 * entry point: the keyboard button, or a second tap on a showing panel's button, brings the
 * keyboard back; any other mapped button shows its panel. init runs inside the superclass
 * constructor, so subclass field initializers have not run yet when inflateView and the abstract
 * getters are called. Views must be looked up in inflateView and kept in fields that have no
 * initializer.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 输入栏底部面板切换：输入框、软键盘和若干面板（表情、更多…）互斥显示。
 * 子类在 inflateView 中建立布局，并用 add2ShowViewList 登记面板、add2MappingMap 把按钮对应到面板。
 * 点击按钮：面板未显示则收起键盘显示该面板，已显示则切回键盘。
 */
public abstract class BaseSoftInputLayout extends LinearLayout implements View.OnClickListener {

    /** 全部面板 */
    private final List<View> showViewList = new ArrayList<>();
    /** 按钮 -> 面板 */
    private final Map<View, View> mappingMap = new LinkedHashMap<>();

    public BaseSoftInputLayout(Context context) {
        this(context, null);
    }

    public BaseSoftInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseSoftInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflateView();
        EditText editText = getEditText();
        if (editText != null) {
            // 点输入框时切回键盘
            editText.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        hidePanels();
                    }
                    return false;
                }
            });
        }
        View btnKeyBoard = getBtnKeyBoard();
        if (btnKeyBoard != null) {
            btnKeyBoard.setOnClickListener(this);
        }
        // Hides every panel registered during inflateView, along with the container, so the layout
        // starts in keyboard mode.
        hidePanels();
    }

    protected abstract void inflateView();

    public abstract View getContainer();

    protected abstract View getFrame();

    public abstract EditText getEditText();

    protected abstract View getBtnKeyBoard();

    protected abstract View getBtnEmotion();

    public void add2ShowViewList(View view) {
        // Ignores null and already-registered views, so each panel is toggled once per pass.
        if (view != null && !showViewList.contains(view)) {
            showViewList.add(view);
        }
    }

    public void removeShowView(View view) {
        showViewList.remove(view);
    }

    /** 按钮 btn 对应面板 showView（type 是调用方给面板的编号，切换时不区分） */
    public void add2MappingMap(View btn, int type, View showView) {
        // type is not stored. Registering the same button again replaces its panel. No listener is
        // attached here, so the button must use this layout as its click listener for onClick to
        // see it.
        mappingMap.put(btn, showView);
    }

    public void removeMappingMap(View btn) {
        mappingMap.remove(btn);
    }

    @Override
    public void onClick(View v) {
        if (v == getBtnKeyBoard()) {
            showSoftInput();
            return;
        }
        View panel = mappingMap.get(v);
        if (panel == null) {
            return;
        }
        // A second tap on the button of the showing panel switches to the keyboard. If the
        // container was hidden in the meantime, the same tap shows the panel again. A null
        // container counts as shown.
        if (panel.getVisibility() == VISIBLE && isContainerShown()) {
            showSoftInput();
        } else {
            showPanel(panel);
        }
    }

    private boolean isContainerShown() {
        View container = getContainer();
        return container == null || container.getVisibility() == VISIBLE;
    }

    private void showPanel(View panel) {
        // Hides the keyboard first, then leaves only the chosen panel visible among the registered
        // ones. A mapped panel that was never passed to add2ShowViewList is not made visible by
        // this loop.
        hideSoftInput();
        for (View view : showViewList) {
            view.setVisibility(view == panel ? VISIBLE : GONE);
        }
        View container = getContainer();
        if (container != null) {
            container.setVisibility(VISIBLE);
        }
        View btnEmotion = getBtnEmotion();
        if (btnEmotion != null) {
            // The emotion button is selected only while the panel mapped to it is the one shown.
            btnEmotion.setSelected(mappingMap.get(btnEmotion) == panel);
        }
    }

    private void hidePanels() {
        for (View view : showViewList) {
            view.setVisibility(GONE);
        }
        View container = getContainer();
        if (container != null) {
            container.setVisibility(GONE);
        }
        View btnEmotion = getBtnEmotion();
        if (btnEmotion != null) {
            btnEmotion.setSelected(false);
        }
    }

    /** 收起全部面板和软键盘 */
    public void hideAll() {
        hidePanels();
        hideSoftInput();
    }

    /** 收起面板，输入框获得焦点并弹出软键盘 */
    public void showSoftInput() {
        // Hides the panels before focusing the input. SHOW_IMPLICIT is only a request, and the
        // system may decline it.
        hidePanels();
        EditText editText = getEditText();
        if (editText != null) {
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    private void hideSoftInput() {
        EditText editText = getEditText();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
