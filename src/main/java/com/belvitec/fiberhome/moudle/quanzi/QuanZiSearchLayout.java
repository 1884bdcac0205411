/*
 * Renders a horizontal strip of selected user chips followed by a search input, and reports
 * activity to the host Context, which must implement ViewCallback. Text changes send code 131 with
 * the trimmed query, and removing a user, either by tapping a chip or by pressing Delete twice on
 * an empty input, sends code 132 with that user. The nested adapter owns the ordered selection
 * list. The highlight flag on its last chip, toggled through pDelete, drives the two-step Delete
 * behaviour. A custom layout manager makes the strip only as wide as its chips, capped at 80% of
 * this layout's width, so the input takes the remaining space.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.http.response.Response073;
import com.belvitec.fiberhome.moudle.activity.detail.ViewCallback;
import com.belvitec.fiberhome.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class QuanZiSearchLayout extends LinearLayout {

    RecyclerAdapter adapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * Set by casting the constructing Context; a context that does not implement ViewCallback
     * makes the constructor throw ClassCastException.
     */
    private ViewCallback viewCallback;
    private EditText edSearch;
    private RecyclerView recyclerMember;
    private View imgSearch;
    /**
     * Assigned in onSizeChanged, so it is 0 until the first size pass, and the strip measures 0
     * wide until then.
     */
    private int mMaxWidth;
    /**
     * True when the last chip is highlighted, meaning the next Delete on empty input will remove
     * it.
     */
    private boolean pDelete = false;

    public QuanZiSearchLayout(Context context) {
        this(context, null);
    }

    public QuanZiSearchLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        viewCallback = (ViewCallback) context;
        LayoutInflater.from(context).inflate(R.layout.layout_quanzi_top_searcher, this);
        recyclerMember = (RecyclerView) this.findViewById(R.id.recycler_member);
        edSearch = (EditText) this.findViewById(R.id.ed_search);
        recyclerMember.setHasFixedSize(true);
        recyclerMember.setItemAnimator(null);
        linearLayoutManager = new LinearLayoutManager(context) {
            @Override
            public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
                // Width is the sum of every chip's measured width, capped at mMaxWidth, and the
                // height is the spec size. Example: three 120 px chips in a 500 px layout give
                // 360, capped to 400, so the result is 360; a fourth chip gives 480, capped to
                // 400, and the strip scrolls.
                if (state.getItemCount() >= 0) {
                    int measuredHeight = View.MeasureSpec.getSize(heightSpec);
                    int measuredWidth = 0;
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        View view = recycler.getViewForPosition(i);
                        measureChild(view, widthSpec, heightSpec);
                        measuredWidth += view.getMeasuredWidth();
                    }
                    final int resultWidth = Math.min(measuredWidth, mMaxWidth);
                    setMeasuredDimension(resultWidth, measuredHeight);
                } else {
                    super.onMeasure(recycler, state, widthSpec, heightSpec);
                }

            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerMember.setLayoutManager(linearLayoutManager);
        recyclerMember.setAdapter(adapter = new RecyclerAdapter());
        adapter.setOnRecyclerViewListener(new RecyclerAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position, Response073.UserInfo u) {
                // Tapping a chip removes it here, which also clears the input, and then tells the
                // host which user was dropped.
                if (u != null) {
                    removeMember(u);
                    // 回调
                    viewCallback.onViewCallback(132, u);
                }
            }

            @Override
            public void onLastRemoved(int position, Response073.UserInfo u) {
                // Reached from removeTheLast; the adapter leaves the actual removal to this
                // listener, so the search icon, input and host are updated in one place.
                if (u != null) {
                    adapter.remove(u);
                    recyclerMember.requestLayout();
                    imgSearch.setVisibility(adapter.getItemCount() > 0 ? GONE : VISIBLE);
                    edSearch.setText("");
                    // 回调
                    viewCallback.onViewCallback(132, u);
                }
            }
        });

        edSearch.addTextChangedListener(new TextWatcher() {
            // Holds the last trimmed query sent, so edits that trim to the same text do not fire
            // again. Example: "ab" then "ab " both trim to "ab", and only the first sends 131.
            private String last = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String curr = edSearch.getText().toString().trim();
                if (!last.equals(curr)) {
                    // 回调查询相关用户
                    viewCallback.onViewCallback(131, edSearch.getText().toString().trim());
                    last = curr;
                }
            }
        });

        edSearch.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus hides the search icon; losing focus cancels any pending last-chip
                // highlight, so a later Delete starts again from the first step.
                if (hasFocus) {
                    imgSearch.setVisibility(GONE);
                } else {
                    pDelete = false;
                    adapter.prepareToRemoveTheLast(pDelete);
                }
            }
        });
        edSearch.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Deleting on an empty input is consumed here, which turns the key into chip
                // removal instead of text editing.
                if (event.getAction() == KeyEvent.ACTION_DOWN //只处理keyDown事件
                        && KeyEvent.KEYCODE_DEL == keyCode//KEYCODE_DEL是删除键
                        && TextUtils.isEmpty(edSearch.getText().toString())) {//文本框没有文字
                    prepareToOrDoRemoveTheLast();
                    return true;//结束消息传递
                }
                return false;
            }
        });
        imgSearch = findViewById(R.id.img_search);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a width of 500 px gives a strip cap of 400 px.
        mMaxWidth = (int) (w * 0.8f);
    }

    /**
     * Clearing the text runs the TextWatcher, so a non-empty query results in a 131 callback with
     * "".
     */
    public void clearSearchInputFocusAndContent() {
        if (edSearch != null) {
            edSearch.clearFocus();
            edSearch.setText("");
        }
    }

    public void setSearchHint(String text) {
        edSearch.setHint(text);
    }

    public boolean isSearching() {
        return edSearch.getText().length() != 0;
    }

    /**
     * The first call highlights the last chip, and the second asks the adapter to remove it
     * through onLastRemoved. pDelete flips on every call, even when the list is empty.
     */
    private void prepareToOrDoRemoveTheLast() {
        if (!pDelete) {
            adapter.prepareToRemoveTheLast(true);
        } else {
            adapter.removeTheLast();
        }
        pDelete = !pDelete;
        recyclerMember.requestLayout();
    }


    /**
     * Appends at the end; adapter.add first clears any last-chip highlight, so a pending Delete no
     * longer applies to the new last chip.
     */
    public void addMember(Response073.UserInfo member) {
        adapter.add(member, adapter.getItemCount());
        recyclerMember.requestLayout();
        recyclerMember.smoothScrollToPosition(adapter.getItemCount());
        imgSearch.setVisibility(View.GONE);
        clearSearchInputFocusAndContent();
    }

    public void addMemberList(List<Response073.UserInfo> memberList) {
        adapter.addList(memberList, adapter.getItemCount());
        recyclerMember.requestLayout();
        recyclerMember.smoothScrollToPosition(adapter.getItemCount());
        imgSearch.setVisibility(View.GONE);
        clearSearchInputFocusAndContent();
    }

    public void removeMember(Response073.UserInfo member) {
        adapter.remove(member);
        recyclerMember.requestLayout();
        imgSearch.setVisibility(adapter.getItemCount() > 0 ? GONE : VISIBLE);
        clearSearchInputFocusAndContent();
    }

    /**
     * data must be non-null; the icon visibility is taken from data before the adapter copies it.
     */
    public void setMember(List<Response073.UserInfo> data) {
        imgSearch.setVisibility(data.size() > 0 ? GONE : VISIBLE);
        clearSearchInputFocusAndContent();
        adapter.set(data);
        recyclerMember.requestLayout();
        recyclerMember.smoothScrollToPosition(adapter.getItemCount());
    }

    /**
     * Returns the adapter's own list, not a copy, so changing it bypasses the adapter's
     * notifications.
     */
    public List<Response073.UserInfo> getSeletedUserInfoList() {
        return adapter != null ? adapter.getUserList() : null;
    }

    public int getSeletedUserInfoListSize() {
        return adapter != null ? adapter.getUserList().size() : 0;
    }

    static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

        /**
         * Chip order on screen; the final element is the one the two-step Delete targets.
         */
        private final List<Response073.UserInfo> userList = new ArrayList<>();
        // 监听
        private OnRecyclerViewListener onRecyclerViewListener;
        /**
         * Affects only the chip at the last position when it is bound.
         */
        private boolean lastSelected;

        public List<Response073.UserInfo> getUserList() {
            return userList;
        }

        public void set(List<Response073.UserInfo> data) {
            userList.clear();
            userList.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * Clears the highlight and rebinds the current last chip before inserting, so the old last
         * chip loses its shading.
         */
        public void add(Response073.UserInfo item, int position) {
            prepareToRemoveTheLast(false);
            userList.add(position, item);
            notifyItemInserted(position);
        }

        public void addList(List<Response073.UserInfo> item, int position) {
            prepareToRemoveTheLast(false);
            userList.addAll(position, item);
            notifyItemRangeInserted(position, item.size());
        }

        public void remove(Response073.UserInfo item) {
            // The index is taken before removal because after removal it would no longer be found;
            // matching uses equals.
            int position = userList.indexOf(item);
            userList.remove(item);
            notifyItemRemoved(position);
        }

        public void prepareToRemoveTheLast(boolean isSelected) {
            lastSelected = isSelected;
            // Rebinds only the last chip so its background reflects the new flag.
            notifyItemChanged(getItemCount() - 1);
        }

        /**
         * Does not remove anything itself; it clears the flag and hands the last user to the
         * listener, which performs the removal. Without a listener, nothing is removed.
         */
        public void removeTheLast() {
            if (userList.size() > 0) {
                lastSelected = false;
                int position = userList.size() - 1;
                if (onRecyclerViewListener != null) {
                    onRecyclerViewListener.onLastRemoved(position, userList.get(position));
                }
            }
        }

        public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
            this.onRecyclerViewListener = onRecyclerViewListener;
        }

        @Override
        public int getItemCount() {
            return userList.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recylcer_quanzi_search_member, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.mTxt = (TextView) view.findViewById(R.id.tx_member);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            Response073.UserInfo md = userList.get(i);
            viewHolder.userInfo = md;
            viewHolder.mTxt.setText(md.name);
            // Only the last position gets the shaded 0x33000000 background, and every other
            // position is reset to transparent because holders are reused.
            if (lastSelected && i >= getItemCount() - 1) {
                viewHolder.itemView.setBackgroundColor(0x33000000);
            } else {
                viewHolder.itemView.setBackgroundColor(0);
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView mTxt;
            Response073.UserInfo userInfo;

            public ViewHolder(View view) {
                super(view);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The position is looked up from the bound user rather than the holder's adapter
                // position; if that user is no longer in the list, the click is logged and
                // ignored.
                Response073.UserInfo u = userInfo;
                int position = userList.indexOf(u);
                if (position >= 0) {
                    if (onRecyclerViewListener != null)
                        onRecyclerViewListener.onItemClick(position, u);
                } else {
                    LogUtil.e("RecyclerAdapter 错误的 position[" + position + "]");
                }
            }
        }

        public interface OnRecyclerViewListener {
            void onItemClick(int position, Response073.UserInfo u);

            void onLastRemoved(int position, Response073.UserInfo u);
        }
    }
}
