/*
 * Builds a tree from annotated data objects by reflection, flattens it in pre-order into
 * mAllNodes, and shows as list rows only the nodes whose ancestors are all expanded (mNodes). The
 * constructor takes over the ListView's item click listener. A tap maps the row position into
 * mNodes after the header rows, toggles that node, rebuilds mNodes and then calls the optional
 * OnTreeNodeClickListener. Subclasses supply the row view in getConvertView, and getView adds left
 * padding per tree level.
 */
package com.belvitec.opensource.view.treelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表 Adapter：数据类用 @TreeNodeId/@TreeNodePid/@TreeNodeLabel/@TreeNodeIsExpand 标注字段，
 * 点击有子节点的条目展开/收起，并回调 OnTreeNodeClickListener
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    protected Context mContext;
    /** 全部节点（按树的先序排列） */
    protected List<Node> mAllNodes;
    /** 当前可见的节点 */
    protected List<Node> mNodes;
    protected LayoutInflater mInflater;
    protected ListView mTree;
    private OnTreeNodeClickListener onTreeNodeClickListener;

    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position, View view);
    }

    /**
     * @param defaultExpandLevel 数据类没有 @TreeNodeIsExpand 字段时，层级小于它的节点默认展开
     */
    public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        this.mTree = mTree;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        resetData(datas, defaultExpandLevel);
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts header rows so the position indexes mNodes; taps on headers or footers
                // fall outside the range and are ignored.
                int index = position - TreeListViewAdapter.this.mTree.getHeaderViewsCount();
                if (index < 0 || index >= mNodes.size()) {
                    return;
                }
                Node node = mNodes.get(index);
                expandOrCollapse(node);
                if (onTreeNodeClickListener != null) {
                    // Receives the index into mNodes, not the raw list position.
                    onTreeNodeClickListener.onClick(node, index, view);
                }
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener listener) {
        this.onTreeNodeClickListener = listener;
    }

    /** 用新数据重建整棵树 */
    public void resetData(List<T> datas, int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
        List<Node> nodes = new ArrayList<>();
        boolean hasExpandField = false;
        for (T t : datas) {
            // A missing id or pid annotation leaves 0, so a data class without @TreeNodePid gives
            // every node pId 0.
            int id = 0, pId = 0;
            Object label = null;
            Boolean expand = null;
            // Only fields declared on the data class itself are read, not inherited ones; a field
            // carrying several of the annotations counts only for the first matching branch.
            for (Field f : t.getClass().getDeclaredFields()) {
                if (f.getAnnotation(TreeNodeId.class) != null) {
                    f.setAccessible(true);
                    id = f.getInt(t);
                } else if (f.getAnnotation(TreeNodePid.class) != null) {
                    f.setAccessible(true);
                    pId = f.getInt(t);
                } else if (f.getAnnotation(TreeNodeLabel.class) != null) {
                    f.setAccessible(true);
                    label = f.get(t);
                } else if (f.getAnnotation(TreeNodeIsExpand.class) != null) {
                    f.setAccessible(true);
                    expand = f.getBoolean(t);
                }
            }
            Node node = new Node(id, pId, label);
            if (expand != null) {
                // One object with the expand field is enough to switch off defaultExpandLevel for
                // the whole tree.
                hasExpandField = true;
                node.setExpand(expand);
            }
            nodes.add(node);
        }
        for (Node n : nodes) {
            for (Node m : nodes) {
                // Each node takes as children all other nodes whose pId equals its id. The
                // getParent() check keeps the first parent found when ids repeat, and m != n stops
                // a node whose pId equals its own id from parenting itself. A node whose pId
                // matches no id stays a root.
                if (m != n && m.getpId() == n.getId() && m.getParent() == null) {
                    n.getChildren().add(m);
                    m.setParent(n);
                }
            }
        }
        List<Node> sorted = new ArrayList<>();
        // Roots keep their input order, and each is followed by its whole subtree, with children
        // in the order they were linked.
        for (Node n : nodes) {
            if (n.isRoot()) {
                addInOrder(sorted, n);
            }
        }
        if (!hasExpandField) {
            for (Node n : sorted) {
                // Example: defaultExpandLevel 1 expands only the roots (level 0), so roots and
                // their children show; 0 collapses everything.
                n.setExpand(n.getLevel() < defaultExpandLevel);
            }
        }
        mAllNodes = sorted;
        mNodes = filterVisible(sorted);
        notifyDataSetChanged();
    }

    private void addInOrder(List<Node> out, Node node) {
        out.add(node);
        for (Node child : node.getChildren()) {
            addInOrder(out, child);
        }
    }

    private List<Node> filterVisible(List<Node> all) {
        List<Node> visible = new ArrayList<>();
        for (Node n : all) {
            if (n.isVisible()) {
                visible.add(n);
            }
        }
        return visible;
    }

    /** 有子节点时切换展开状态 */
    public void expandOrCollapse(Node node) {
        if (!node.isLeaf()) {
            node.setExpand(!node.isExpand());
            // Visibility is recomputed over all nodes because collapsing also collapses every
            // descendant through Node.setExpand.
            mNodes = filterVisible(mAllNodes);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mNodes == null ? 0 : mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they change when nodes expand or collapse.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mNodes.get(position);
        View view = getConvertView(node, position, convertView, parent);
        // 按层级缩进
        view.setPadding(node.getLevel() * dip(15), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        return view;
    }

    private int dip(float dp) {
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

    /** 把当前的树（含展开状态）转回数据类列表 */
    public abstract List<T> convertDataToBeanList();
}
