/*
 * Flattens a tree of Node items into ListView rows, keeping the top-level list in allItems and the
 * visible rows in showItems. Rows are gathered depth-first in tree order: a node is listed when
 * its level is at least startShowLevel, and its children are walked only while it is expanded. A
 * tap is first offered to the ITreeListListen; if there is none or it returns false, a non-leaf
 * node toggles its expansion and the rows are rebuilt. Subclasses create and fill each row's inner
 * view, which sits in a FrameLayout indented by level.
 */
package cn.dradavo.mapzone.wiget.offline.ui.administrativedivision;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import cn.dradavo.mapzone.R;

import java.util.ArrayList;
import java.util.List;

public abstract class TreeListAdapter extends BaseAdapter {
    private int TAG_KEY_ITEM_POSITION = R.string.tag_key_item_position;
    protected ArrayList<Node> allItems = new ArrayList<>();
    protected ArrayList<Node> showItems = new ArrayList<>();
    protected Context context;
    private int gradeWidth = 16;
    private int startShowLevel = 2;
    private ITreeListListen treeListListen;

    public TreeListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<Node> items) {
        // The list is stored as given rather than copied, so getItems returns the same object and
        // expansion changes on its nodes show up in it.
        this.allItems = items;
        ArrayList<Node> showItems = getShowItems(this.allItems);
        this.showItems = showItems;
    }

    public ArrayList<Node> getItems() {
        return allItems;
    }

    public ArrayList<Node> getShowItems() {
        return showItems;
    }

    public ITreeListListen getTreeListListen() {
        return treeListListen;
    }

    public void setTreeListListen(ITreeListListen treeListListen) {
        this.treeListListen = treeListListen;
    }

    public interface ITreeListListen {
        boolean onItemClick(int position, Node node);
    }

    /**
     * A node below startShowLevel is hidden, but its children are still walked when it is
     * expanded; with the default of 2, an expanded level-1 root is skipped and its level-2
     * children are listed.
     */
    private ArrayList<Node> getShowItems(List<Node> allItems) {
        final ArrayList<Node> showItems = new ArrayList<>();
        if (allItems != null) {
            for (Node node : allItems) {
                if (node.getLevel() >= startShowLevel)
                    showItems.add(node);
                if (node.isExpand())
                    showItems.addAll(getShowItems(node.getChildren()));
            }
        }
        return showItems;
    }


    @Override
    public int getCount() {
        return showItems.size();
    }

    @Override
    public Node getItem(int position) {
        return showItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setGradeWidth(int gradeWidth) {
        this.gradeWidth = gradeWidth;
    }

    /**
     * The position comes from the tag that getView refreshes on every bind, because recycled row
     * views change position.
     */
    private View.OnClickListener itemListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FrameLayout itemLayout = (FrameLayout) v;
            int position = (int) itemLayout.getTag(TAG_KEY_ITEM_POSITION);
            Node node = getItem(position);

            // A listener returning true consumes the tap; leaves never toggle, so tapping one
            // without a consuming listener does nothing.
            if (treeListListen == null || !treeListListen.onItemClick(position, node)) {
                if (!node.isLeaf()) {
                        node.setExpand(!node.isExpand());
                        refreshNode();
                }
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new row inflates the FrameLayout and asks the subclass for its inner view; a
        // recycled row reuses child 0 and is only refilled.
        if (convertView == null) {
            FrameLayout itemLayout = FrameLayout.class.cast(LayoutInflater.from(context).inflate(R.layout.item_tree_list_layout, parent, false));
            View itemView = createItemView(position, itemLayout);

            itemLayout.addView(itemView);
            itemLayout.setOnClickListener(itemListen);

            convertView = itemLayout;
        }

        FrameLayout itemLayout = FrameLayout.class.cast(convertView);
        itemLayout.setTag(TAG_KEY_ITEM_POSITION, Integer.valueOf(position));
        View itemView = itemLayout.getChildAt(0);
        Node node = getItem(position);
        initItemView(position, node, itemView);
        itemLayout.setPadding(calcPaddingLef(node), 0, 0, 0);
        return convertView;
    }

    /**
     * Indent grows with depth below the start level; for example level 4 with start level 2 and a
     * grade width of 16 gives 32 dp, or 64 px at density 2.
     */
    private int calcPaddingLef(Node node) {
        return dp2px((node.getLevel() - startShowLevel) * gradeWidth);
    }

    public void setStartShowLevel(int startShowLevel) {
        this.startShowLevel = startShowLevel;
    }
    private int dp2px(int idp) {
        return (int) (context.getResources().getDisplayMetrics().density * idp);
    }

    /**
     * Rebuilds the visible rows from allItems after expansion changes and tells the ListView to
     * redraw.
     */
    public void refreshNode(){
        ArrayList<Node> showItems = getShowItems(allItems);
        this.showItems = showItems;
        this.notifyDataSetChanged();
    }

    protected abstract void initItemView(int position, Node node, View itemView);

    protected abstract View createItemView(int position, ViewGroup parent);
}
