/*
 * An emoji-capable edit box that marks each mention as a background-colour span carrying an
 * AtUser. A text watcher removes any mention span that an edit cuts into. When a single space is
 * deleted, the watcher also deletes the whole mention ending just before it. Drafts are saved as
 * Gson JSON holding the text plus each span's range and user, and restored by setting the text and
 * then reapplying those spans.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;

import com.google.gson.Gson;
import com.belvitec.R;
import com.belvitec.fiberhome.moudle.emojiExpre.EmojiEditText;
import com.belvitec.fiberhome.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 带@的编辑框，解决 选中高亮显示，整体删除，保存草稿的保存及还原
 */

public class FhAtSpanEditView extends EmojiEditText {

    public FhAtSpanEditView(Context context) {
        this(context, null);
    }

    public FhAtSpanEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Field initializers run after super returns, so textWatcher already exists here; every
        // later edit, including setText during restore, passes through it.
        addTextChangedListener(textWatcher);
    }

    /**
     * 设置选中高亮
     *
     * @param start             开始位置
     * @param end               结束位置
     * @param atUser            信息体
     */
    public void setAtSpan(int start, int end, AtUser atUser) {
        // Ranges outside the text are silently ignored. EXCLUSIVE_EXCLUSIVE keeps text typed at
        // either edge out of the mention.
        if (start >= 0 && end <= length()) {
            AtBgColorSpan atBgColorSpan = new AtBgColorSpan(getResources().getColor(R.color.at_text_bg));
            atBgColorSpan.setUserInfo(atUser);
            getText().setSpan(atBgColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 获取@对象列表，userId为-1时只返回该项
     */
    public List<AtUser> getAtUserList() {
        ArrayList<AtUser> atUserList = new ArrayList<>();
        Editable editable = getText();
        AtBgColorSpan[] atBgColorSpans = editable.getSpans(0, length(), AtBgColorSpan.class);

        for (AtBgColorSpan atBgColorSpan : atBgColorSpans) {
            AtUser atUser = atBgColorSpan.getUserInfo();

            // An entry with userId -1 discards everything collected and ends the loop. For
            // example, spans for users 5, -1 and 7 give just the -1 entry.
            if (-1 == atUser.userId) {
                atUserList.clear();
                atUserList.add(atBgColorSpan.getUserInfo());
                break;
            } else {
                // contains uses AtUser.equals, which compares only userId, so mentioning the same
                // user twice gives one entry.
                if (!atUserList.contains(atUser)) {
                    atUserList.add(atBgColorSpan.getUserInfo());
                }
            }
        }

        return atUserList;
    }

    /**
     * 获取保存草稿
     */
    public String getTempDraft() {
        String tempDraft;

        // Empty text saves an empty string rather than JSON.
        if (TextUtils.isEmpty(getText())) {
            tempDraft = "";
        } else {
            ArrayList<UserGson> userList = new ArrayList<>();

            Editable editable = getText();
            AtBgColorSpan[] atBgColorSpans = editable.getSpans(0, length(), AtBgColorSpan.class);

            for (AtBgColorSpan span : atBgColorSpans) {
                // Character offsets are stored so that restoring the same content can place each
                // span back on the same characters.
                UserGson userGson = new UserGson(editable.getSpanStart(span), editable.getSpanEnd(span), span.getUserInfo());
                userList.add(userGson);
            }

            tempDraft = new Gson().toJson(new DraftGson(getText().toString(), userList));
        }

        return tempDraft;
    }

    /**
     * 设置草稿
     */
    public void setTextByTempDraft(String tempDraft) {
        DraftGson draftGson = GsonUtils.fromJson(tempDraft, DraftGson.class);
        if (draftGson != null) {
            setText(draftGson.content);

            // Spans are added after setText, whose watcher call has already removed any old spans,
            // and each range is checked by setAtSpan.
            for (UserGson user : draftGson.userGsonList) {
                setAtSpan(user.start, user.end, user.user);
            }
        }
    }

    /**
     * Tagging mentions with this subclass lets getSpans find them apart from any other spans in
     * the text.
     */
    static class AtBgColorSpan extends BackgroundColorSpan {

        private AtUser userInfo;

        public AtBgColorSpan(int color) {
            super(color);
        }

        public void setUserInfo(AtUser userInfo) {
            this.userInfo = userInfo;
        }

        public AtUser getUserInfo() {
            return userInfo;
        }
    }

    /**
     * Equality depends only on userId; name, txpic and the other fields are ignored.
     */
    public static class AtUser {
        public AtUser(long userId){
            this.userId = userId;
        }
        public AtUser(String name, long userId, String txpic) {
            this.name = name;
            this.txpic = txpic;
            this.userId = userId;
        }

        public AtUser(String name, long userId, String txpic, boolean isenabled) {
            this.name = name;
            this.txpic = txpic;
            this.userId = userId;
            this.isenabled = isenabled;
        }

        public String name;

        public String txpic;

        public long userId;

        public boolean isenabled = true;

        public String content;

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof AtUser) {
                AtUser atUser = (AtUser) obj;
                return userId == atUser.userId;
            }

            return false;
        }
    }


    /**
     * One saved mention: its start and end offsets in the draft text and its user.
     */
    public static class UserGson {

        public UserGson(int start, int end, AtUser atUser) {
            this.start = start;
            this.end = end;
            this.user = atUser;
        }

        int start;
        int end;
        AtUser user;
    }

    public static class DraftGson {

        public DraftGson(String content, ArrayList<UserGson> userName) {
            this.content = content;
            this.userGsonList = userName;
        }

        String content;
        ArrayList<UserGson> userGsonList;
    }

    private SpanTextWatcher textWatcher = new SpanTextWatcher();

    /**
     * Set in beforeTextChanged when exactly one space is removed, and consumed in the
     * onTextChanged call that follows.
     */
    private boolean isDeleteBlank = false;

    class SpanTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // A count above zero means characters are being removed or replaced.
            if (count > 0) {
                if (1 == count && s.charAt(start) == ' ') {
                    //单个空格 判断为要删除 后续已选中状态的字符,置为true
                    isDeleteBlank = true;
                }

                // Drops every mention span overlapping the removed range, so an edited mention is
                // no longer highlighted or returned. Spans that only touch a non-empty range are
                // not returned, so a mention just before a deleted space survives to
                // onTextChanged.
                AtBgColorSpan[] spans = getText().getSpans(start, start + count, AtBgColorSpan.class);

                for (AtBgColorSpan span : spans) {
                    getText().removeSpan(span);
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isDeleteBlank) {
                isDeleteBlank = false;
                Editable editable = getText();

                // After the space at index start is gone, the mention ends at start. For example,
                // in "hi @Ann " with the mention at 3 to 7, deleting the space at 7 finds the span
                // over 6 to 7 and deletes 3 to 7, leaving "hi ".
                if (start-1 >= 0) {
                    AtBgColorSpan[] spans = editable.getSpans(start - 1, start, AtBgColorSpan.class);
                    if (spans != null && spans.length != 0) {
                        AtBgColorSpan span = spans[0];
                        int spanStart = editable.getSpanStart(span);
                        int spanEnd = editable.getSpanEnd(span);

                        // This delete re-enters the watcher, but the flag is already cleared, so
                        // it does not cascade.
                        editable.delete(spanStart, spanEnd);
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
