package cn.dradavo.mapzone.wiget.offline.ui.administrativedivision;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the administrative-division tree. The level given at creation stays as the own level;
 * the level may later be changed for display in the tree.
 */
public class Node {
    private long id;
    private long pId;
    private String name;
    private int level;
    private final int ownLevel;
    private boolean isExpand;
    private Node parent;
    private List<Node> children = new ArrayList<>();

    public Node(long id, long pId, String name, int level) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.level = level;
        this.ownLevel = level;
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

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getOwnLevel() {
        return ownLevel;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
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

    /** The children become this node's; null leaves no children. */
    public void setChildren(List<Node> children) {
        this.children = children == null ? new ArrayList<Node>() : children;
        for (Node child : this.children) {
            child.setParent(this);
        }
    }

    public void addChild(Node child) {
        child.setParent(this);
        children.add(child);
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isParent() {
        return !children.isEmpty();
    }

    /** The names from the top of the tree down to this node, joined by "/". */
    public String getPath() {
        return parent == null ? name : parent.getPath() + "/" + name;
    }
}
