/*
 * Holds one tree row's id, parent id, label, description and icon, with links to its parent and
 * children. Depth is not stored: getLevel counts parent links up to a node with no parent.
 * TreeHelper fills the parent and children links and sets the icon. Collapsing cascades down
 * through the subtree, but expanding affects only the node itself.
 */
package com.draderio.mapzone.utils.treeadapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a tree list; its level is its depth below the top node.
 */
public class Node {
    private long id;
    private long pId;
    private String name;
    private String desc;
    private boolean isExpand;
    /**
     * -1 stands for no icon; TreeHelper gives it to leaves.
     */
    private int icon = -1;
    private Node parent;
    /**
     * getChildren returns this list itself, and TreeHelper adds children to it directly.
     */
    private List<Node> children = new ArrayList<>();

    public Node(long id, long pId, String name, String desc) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.desc = desc;
    }

    public long getId() {
        return id;
    }

    public long getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    /**
     * A root is a node with no parent link, whatever its pId holds.
     */
    public boolean isRoot() {
        return parent == null;
    }

    public boolean isParentExpand() {
        return parent != null && parent.isExpand();
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public int getLevel() {
        // Each parent link adds one, so a child of a child of a root is level 2.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /** Collapsing a node collapses all below it. */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        // Only collapsing recurses, so every descendant of a collapsed node is collapsed too.
        if (!isExpand) {
            for (Node child : children) {
                child.setExpand(false);
            }
        }
    }
}
