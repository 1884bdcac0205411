/*
 * Tree node holding an id, a parent id and a payload; TreeListViewAdapter fills in the parent and
 * child links through the package-private setParent. Level and visibility are not stored but
 * computed on each call by walking up the parent chain.
 */
package com.belvitec.opensource.view.treelist;

import java.util.ArrayList;
import java.util.List;

/**
 * 树节点
 */
public class Node {

    private int id;
    private int pId;
    private Object obj;
    private boolean isExpand;
    private Node parent;
    /**
     * Final and returned directly by getChildren, so children are added through that list.
     */
    private final List<Node> children = new ArrayList<>();

    public Node(int id, int pId, Object obj) {
        this.id = id;
        this.pId = pId;
        this.obj = obj;
    }

    public int getId() {
        return id;
    }

    public int getpId() {
        return pId;
    }

    public Object getObj() {
        return obj;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /** 收起时子孙节点一并收起 */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        if (!isExpand) {
            for (Node child : children) {
                child.setExpand(false);
            }
        }
    }

    public Node getParent() {
        return parent;
    }

    void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /** 根节点为 0 级 */
    public int getLevel() {
        // Recursive walk up the parents; e.g. a grandchild of a root gives 2.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    /** 所有祖先都展开时可见 */
    boolean isVisible() {
        for (Node p = parent; p != null; p = p.parent) {
            if (!p.isExpand) {
                return false;
            }
        }
        return true;
    }
}
