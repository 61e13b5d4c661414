/*
 * Renders rows of the division tree for TreeListAdapter. createItemView inflates a row and caches
 * its views in a ViewHolder tag. initItemView then fills the label, the expand or collapse icon
 * and the location button for each Node. The label is the plain name or the code-name depending on
 * showType. The button is shown only for nodes that pass isAllowedDownload and carries the row's
 * Node as its tag, so the one location listener can tell which division was tapped.
 */
package cn.dradavo.mapzone.wiget.offline.ui.administrativedivision;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

public class PoliticalDivisionAdapter extends TreeListAdapter {
    public static final int SHOW_TYPE_CODE_NAME = 1;
    public static final int SHOW_TYPE_NAME = 0;
    /**
     * Lowest level, inclusive, at which a node may be downloaded; defaults to 5.
     */
    private int downloadLevel = 5;
    private View.OnClickListener locationListen;
    private boolean isShowLocation = true;
    /**
     * SHOW_TYPE_NAME (0) or SHOW_TYPE_CODE_NAME (1).
     */
    private int showType = 0;

    public PoliticalDivisionAdapter(Context context) {
        super(context);
    }

    public void setLocationListen(View.OnClickListener locationListen) {
        this.locationListen = locationListen;
    }

    public void setDownloadLevel(int downloadLevel) {
        this.downloadLevel = downloadLevel;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setShowLocation(boolean showLocation) {
        this.isShowLocation = showLocation;
    }

    @Override
    protected View createItemView(int position, ViewGroup parent) {
        View convertView = LayoutInflater.from(this.context).inflate(R.layout.item_listview_tree_list_adapter, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon_expansion_item_tree_adapter);
        viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name_expansion_item_tree_adapter);
        viewHolder.btnLocation = (Button) convertView.findViewById(R.id.btn_location_tree_list_item_political);
        // Checked when the row is built. Rows made before a change keep the listener or hidden
        // state they were built with.
        if (this.isShowLocation) {
            viewHolder.btnLocation.setOnClickListener(this.locationListen);
        } else {
            // INVISIBLE keeps the button's space so rows stay aligned.
            viewHolder.btnLocation.setVisibility(View.INVISIBLE);
        }
        convertView.setTag(viewHolder);
        return convertView;
    }

    @Override
    protected void initItemView(int position, Node item, View convertView) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.name.setText(getTitle(item));
        // Parents get an expanded or collapsed arrow and leaves get no icon. For an ADBean, an
        // unloaded node still counts as a parent if setParent(true) was called.
        if (item.isParent()) {
            viewHolder.icon.setBackgroundResource(item.isExpand() ? R.drawable.ic_tree_ex : R.drawable.ic_tree_ec);
        } else {
            viewHolder.icon.setBackgroundDrawable(null);
        }
        if (this.isShowLocation) {
            // Visibility is set both ways, so a row filled again for another node does not keep
            // the previous node's button state.
            if (!isAllowedDownload(item)) {
                viewHolder.btnLocation.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.btnLocation.setVisibility(View.VISIBLE);
            }
        }
        // The Node rides on the button tag so the location listener can read which division was
        // tapped.
        viewHolder.btnLocation.setTag(item);
    }

    protected String getTitle(Node item) {
        // Any showType other than 0 casts to ADBean, so code-name mode needs every item to be an
        // ADBean.
        return this.showType == 0 ? item.getName() : ((ADBean) item).getCodeName();
    }

    public boolean isAllowedDownload(Node item) {
        // Root nodes are refused. Others pass when their level is at least downloadLevel, e.g.
        // with the default 5, a level 4 node is refused and a level 5 or 6 node is allowed.
        return (item.isRoot() || item.getLevel() < this.downloadLevel) ? false : true;
    }

    private static class ViewHolder {
        public Button btnLocation;
        public ImageView icon;
        public TextView name;

        private ViewHolder() {
        }
    }
}
