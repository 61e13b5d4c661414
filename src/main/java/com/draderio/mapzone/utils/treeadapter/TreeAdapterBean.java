package com.draderio.mapzone.utils.treeadapter;

/**
 * A row of a tree list: its id, parent id, name, description and level, marked for TreeHelper.
 */
public class TreeAdapterBean {
    @TreeNodeId
    protected long id;
    @TreeNodePid
    protected long pId;
    @TreeNodeLabel
    protected String name;
    @TreeNodeDesc
    protected String desc;
    @TreeExpand
    protected boolean expandTree;
    private int level;
    /** Whether the children of this row were fetched already. */
    private boolean getChild;

    public TreeAdapterBean(long id, long pId, String name, String desc, int level) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.desc = desc;
        this.level = level;
    }

    public long get_id() {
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

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpandTree() {
        return expandTree;
    }

    public void setExpandTree(boolean expandTree) {
        this.expandTree = expandTree;
    }

    public boolean isGetChild() {
        return getChild;
    }

    public void setGetChild(boolean getChild) {
        this.getChild = getChild;
    }
}
