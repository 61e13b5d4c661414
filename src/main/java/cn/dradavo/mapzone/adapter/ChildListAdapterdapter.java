/*
 * Shows the rows of one table as a swipe list, with at most four chosen field values per row, and
 * lets the user delete a row through a swipe menu. A confirmed delete removes the record in the
 * database, then deletes matching records from every sub-related table, drops the row from the
 * list and resets the host fragment's selected position. The row highlight is read from whichever
 * host fragment is set, so the list, the fragment's position and the related-table list share
 * state that the delete path keeps in step.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.fragment.DeailsSidebarChildListFragment;
import cn.dradavo.mapzone.fragment.SidebarChildListFragment;
import cn.dradavo.mapzone.util.AlertDialogs;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.core.TableRelation;
import com.draderio.mapzone.swipelistview.Menu;
import com.draderio.mapzone.swipelistview.SlideAdapter;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Row views come from getItemView, and the swipe menu comes from getMenus and onMenuClick, both
 * driven by the SlideAdapter base class.
 */
public class ChildListAdapterdapter extends SlideAdapter {

    private Context      context;
    //点击表数据的数据行集合
    private List<DataRow> dataRows;

    //当前表
    private Table table;
    //当前详情页的表有关联关系的表集合
    private ArrayList<Table> relationTables;
    //相关操作菜单集合
    private ArrayList<Menu> menus;
    /**
     * When both hosts are set, the delete path resets only this one, while the row highlight
     * checks both.
     */
    private SidebarChildListFragment fragment;
    private DeailsSidebarChildListFragment detailsfragment;
    /**
     * Holds the fields whose values fill the text cells, in order. It must be set before rows are
     * bound, because it decides both the cell text and how many cells are made visible.
     */
    private List<StructField> showFields;

    /**
     * The related tables are fetched once, here, from the table id, so relations added later are
     * not seen by the delete cascade.
     */
    public ChildListAdapterdapter(Activity activity,List<DataRow> dataRows,Table table) {
        super(activity);
        relationTables = new ArrayList<>();
        menus = new ArrayList<>();
        context = activity;
        this.dataRows = dataRows;
        this.table = table;
        showFields = new ArrayList<>();
        relationTables = DataManager.getInstance().getSubRelationTables(table.getTableId());
        // This is the only swipe menu entry. Its id 1 is the case that onMenuClick matches to run
        // the delete.
        menus.add(new Menu(1,"删除",-1,Color.rgb(0xff,0x3b,0x30)));
    }

    public void setShowFields(List<StructField> structFields){
        this.showFields = structFields;
    }

    /**
     * This only swaps the list. The caller must call notifyDataSetChanged itself for the view to
     * refresh.
     */
    public void setDataRows(List<DataRow> dataRows) {
        this.dataRows = dataRows;
    }

    @Override
    protected ArrayList<Menu> getMenus() {
        return menus;
    }

    @Override
    protected void onMenuClick(final int position, final Menu menu) {
        switch (menu.getId()) {
            case 1:
                AlertDialogs.getInstance().showCustomViewDialog(
                        context,
                        context.getResources().getString(R.string.app_name),
                        "确定要删除吗?", false, new AlertDialogs.DialogOnClickListener() {
                            @Override
                            public void onClickListener(View view, Dialog dialog) {
                                // Only the confirm button deletes. Any other button falls through
                                // to the dismiss below.
                                if (view.getId() == R.id.dialog_sure) {
                                    MZLog.MZStabilityLog("ChildListAdapterdapter，执行级联删除关系表记录");
                                    // The parent record is deleted first, and the cascade to
                                    // related tables runs only if that delete reports success.
                                    boolean isSucceed = dataRows.get(position).deleteInDB();
                                    //如果表记录删除成功，就要把对应关联的数据给删除掉
                                    if (isSucceed) {
                                        // This is read again before the remove below, which is why
                                        // the list removal must come after the cascade.
                                        DataRow data = dataRows.get(position); // 当前记录
                                        for (Table tableB : relationTables) {
                                            // The relation is looked up by a name built from the
                                            // two table ids joined with a hyphen. For example, ids
                                            // 3 and 7 give "3-7".
                                            TableRelation relation = DataManager.getInstance()
                                                    .getRelationByRelationName(
                                                            table.getTableId() + "-" + tableB.getTableId());
                                            // 获得表的关联属性参数值
                                            String relationAttributeValue = relation.getRelationParameterValue(data);
                                            // Field names and values are paired by index from two
                                            // comma-separated strings. For example, names "a,b"
                                            // and values "x,o'k" build the condition a='x' and
                                            // b='o''k'.
                                            String [] fieldNames = relation.getRelationParameterB().split(",");
                                            String [] fieldValues = relationAttributeValue.split(",");

                                            String temp = "";
                                            for (int i=0; i<fieldNames.length; i++) {
                                                // 值中的单引号需转义
                                                String fieldValue = fieldValues[i].replace("'", "''");
                                                if(i == fieldNames.length-1){
                                                    temp += fieldNames[i] + "='"+fieldValue+"'";
                                                }
                                                else{
                                                    temp += fieldNames[i] + "='"+fieldValue+"' and ";
                                                }
                                            }

                                            //删除从表中关联的记录
                                            tableB.getDataProvider().execSql("DELETE FROM '" + tableB.getTableName()
                                                    + "' WHERE " + temp);
                                        }
                                        // The row is removed from the list only after every
                                        // related delete has been issued.
                                        dataRows.remove(position);

                                        if (fragment != null){
                                            fragment.closeChildFragment();
                                            // Setting the position to -1 makes isSelectItem match
                                            // no row, so nothing stays highlighted after the
                                            // delete.
                                            fragment.setPosition(-1);
                                        }else if(detailsfragment != null){
                                            detailsfragment.closeChildFragment();
                                            detailsfragment.setPosition(-1);
                                        }
                                        notifyDataSetChanged();
                                    }
                                }
                                dialog.dismiss();
                            }
                        }
                );
                break;
            default:
                break;
        }
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createItemView();
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        DataRow dataRow = dataRows.get(position);

        for (int i=0; i<showFields.size(); i++){
            StructField field = showFields.get(i);
            viewHolder.tvViews[i].setText(dataRow.getValueName(field.sFieldName));
        }

        // Even positions get selector1 and odd positions get selector2, which stripes the list.
        // For example, rows 0, 1 and 2 use 1, 2 and 1.
        viewHolder.itemLayout.setBackgroundResource(
                position % 2 == 0 ?
                R.drawable.query_result_selector1 :
                R.drawable.query_result_selector2);
        viewHolder.setSelected(isSelectItem(position));
        return convertView;
    }

    /**
     * A row counts as selected if its position equals the stored position of either host fragment
     * that is set.
     */
    private boolean isSelectItem(int currentPosition) {
        return  (fragment != null && currentPosition == fragment.getPosition())
                || (detailsfragment != null && currentPosition == detailsfragment.getPosition());
    }

    @NonNull
    private View createItemView() {

        View convertView;
        convertView = View.inflate(context, R.layout.child_list_adapter_item,null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvViews[0] = (TextView) convertView.findViewById(
                R.id.child_list_lv_tv1);
        viewHolder.tvViews[1] = (TextView) convertView.findViewById(
                R.id.child_list_lv_tv2);
        viewHolder.tvViews[2] = (TextView) convertView.findViewById(
                R.id.child_list_lv_tv3);
        viewHolder.tvViews[3] = (TextView) convertView.findViewById(
                R.id.child_list_lv_tv4);
        viewHolder.itemLayout = (ViewGroup) convertView.findViewById(
                R.id.child_list_lv_ll);
        viewHolder.bottom_select_line = convertView.findViewById(
                R.id.query_content_lv_space_select);
        viewHolder.bottom_normal_line = convertView.findViewById(
                R.id.query_content_lv_space);
        // Visibility is set only when the view is created, using the field count at that moment. A
        // recycled view keeps whatever visibility it was inflated with.
        viewHolder.setShowSize(showFields.size());
        convertView.setTag(viewHolder);

        return convertView;
    }

    @Override
    public int getCount() {
        return dataRows.size();
    }

    @Override
    public Object getItem(int i) {
        return dataRows.get(i);
    }

    public List<DataRow> getDataRows() {
        return dataRows;
    }

    private class ViewHolder {
        public TextView [] tvViews;
        public ViewGroup itemLayout;
        public View bottom_normal_line;
        public View bottom_select_line;

        public ViewHolder() {
            // There are four slots because the item layout has four text views, tv1 to tv4.
            tvViews = new TextView[4];
        }

        public void setShowSize(int size){
            // For example, three fields make cells 0 to 2 visible. Cells beyond the count keep the
            // visibility they have in the layout.
            int fieldCount = Math.min(4, size);
            for (int i=0;i<fieldCount;i++){
                tvViews[i].setVisibility(View.VISIBLE);
            }
        }

        public void setSelected(boolean isSelected){
            if (isSelected){
                bottom_select_line.setVisibility(View.VISIBLE);
                bottom_normal_line.setVisibility(View.GONE);
            }else {
                bottom_select_line.setVisibility(View.GONE);
                bottom_normal_line.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setFragment(SidebarChildListFragment fragment) {
        this.fragment = fragment;
    }

    public void setDetailsfragment(DeailsSidebarChildListFragment detailsfragment) {
        this.detailsfragment = detailsfragment;
    }
}
