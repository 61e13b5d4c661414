/*
 * Feeds an expandable list of selected geometry nodes. Each group is a SelectNodeBean showing its
 * description, and each child is a SelectNodeDescribeBean showing its id and x/y coordinates.
 * Coordinate precision follows the coordinate system: eight decimals for a geographic system, two
 * for any other. setSelectNode records one group/child pair to highlight, but only stores it, so
 * the caller must trigger a redraw. Ids are plain positions and hasStableIds returns false.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import java.text.DecimalFormat;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.SelectNodeBean;
import main.cn.dradavo.mapzone.map_controls.gis.bean.SelectNodeDescribeBean;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

public class NodeListAdapter extends BaseExpandableListAdapter {

    private List<SelectNodeBean> selectNodeBeen;
    private Context context;
    private CoordinateSystem coordinateSystem;

    /**
     * A value of -1 means no node is highlighted, since no real position is negative.
     */
    private int selectNodeF = -1;
    private int selectNodeD = -1;

    public NodeListAdapter(List<SelectNodeBean> selectNodeBeen, Context context, CoordinateSystem coordinateSystem) {
        this.selectNodeBeen = selectNodeBeen;
        this.context = context;
        this.coordinateSystem = coordinateSystem;
    }

    @Override
    public int getGroupCount() {
        return selectNodeBeen.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return selectNodeBeen.get(groupPosition).getDescribeBean().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return selectNodeBeen.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return selectNodeBeen.get(groupPosition).getDescribeBean().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they shift whenever the lists change and cannot be stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {

        GroupViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_node_list_adapter, parent, false);
            holder = new GroupViewHolder();
            holder.content_tv = (TextView) view.findViewById(R.id.text);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }

        holder.content_tv.setText(selectNodeBeen.get(groupPosition).getNodeDescribe());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {

        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_node_list_adapter_child, parent, false);
            holder = new ViewHolder();
            holder.idText = (TextView) view.findViewById(R.id.node_list_id);
            holder.xText = (TextView) view.findViewById(R.id.node_list_x);
            holder.yText = (TextView) view.findViewById(R.id.node_list_y);
            holder.layout = view.findViewById(R.id.node_list_layout);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        SelectNodeDescribeBean bean = selectNodeBeen.get(groupPosition).getDescribeBean().get(childPosition);
        // 坐标仅支持单行显示
        holder.xText.setSingleLine(true);
        holder.yText.setSingleLine(true);

        // The highlight needs both the group and the child index to match. The background is set
        // in both branches because a recycled child view would otherwise keep an old highlight.
        if (selectNodeF == groupPosition && selectNodeD == childPosition) {
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.list_position_color));
        } else {
            holder.layout.setBackgroundColor(Color.WHITE);
        }

        // For example, "#.00000000" turns 116.4 into "116.40000000", and "#.00" turns 512345.678
        // into "512345.68". With "#" a value below 1 loses its leading zero, so 0.5 shows as
        // ".50".
        if (coordinateSystem.isGeographicCoordinateSystem()) {
            DecimalFormat df = new DecimalFormat("#.00000000");
            holder.xText.setText(df.format(bean.getX()));
            holder.yText.setText(df.format(bean.getY()));
        } else {
            DecimalFormat df = new DecimalFormat("#.00");
            holder.xText.setText(df.format(bean.getX()));
            holder.yText.setText(df.format(bean.getY()));
        }
        // Appending "" makes the argument a String, so setText shows the id as text and no numeric
        // overload such as the resource-id setText(int) is chosen.
        holder.idText.setText(bean.getId() + "");
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports itself selectable, so child clicks reach the list's click listeners.
        return true;
    }

    /**
     * Only the indices are stored. The highlight appears once the caller calls
     * notifyDataSetChanged and the children are rebound.
     */
    public void setSelectNode(int groupPosition, int childPosition) {
        selectNodeF = groupPosition;
        selectNodeD = childPosition;
    }

    protected class GroupViewHolder {
        public TextView content_tv;
    }

    protected class ViewHolder {
        public TextView idText;
        public TextView xText;
        public TextView yText;
        public View layout;
    }
}
