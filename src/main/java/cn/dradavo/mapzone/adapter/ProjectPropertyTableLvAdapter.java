/*
 * Binds a list of tables to list rows, showing each table's alias name and its record count. The
 * count is fetched again on every bind by running a count query through the table's own data
 * provider, so each visible row issues one query. The table list arrives through setData after
 * construction and is held by reference.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.IDataProvider;

import java.util.ArrayList;

public class ProjectPropertyTableLvAdapter extends BaseAdapter {

    private Context context;
    /**
     * Stays null until setData is called, and getCount dereferences it, so setData must run before
     * the list asks this adapter for its count.
     */
    private ArrayList<Table> relationTables;

    public ProjectPropertyTableLvAdapter(Context context) {
        super();

        this.context = context;

    }


    public void setData(ArrayList<Table> relationTables) {
        this.relationTables = relationTables;
    }

    @Override
    public int getCount() {
        return relationTables.size();
    }

    @Override
    public Object getItem(int position) {
        return relationTables.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    /**
     * Holds the holder of the row currently being bound; getView reassigns it on each call before
     * any of its views are touched.
     */
    private ViewHolder viewHolder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the row's root layout parameters are not resolved
            // against the list.
            convertView = LayoutInflater.from(context).inflate( R.layout.property_shuxing_tables_lv_item,
                    null);
            viewHolder.tablename_tv = (TextView) convertView.findViewById( R.id.tablename_tv);
            viewHolder.record_nums_tv = (TextView) convertView.findViewById( R.id.record_nums_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView
                    .getTag();
        }

        Table table = (Table) getItem(position);
        // A null entry leaves a recycled row showing whatever it displayed before.
        if(table != null){
            viewHolder.tablename_tv.setText(table.getTableAliasName());
            // Appending "" turns the count into text, because setText with an int would be read as
            // a string resource id.
            viewHolder.record_nums_tv.setText(getTableCount(table)+"");
        }
        return convertView;
    }

    private int getTableCount(Table table) {
        IDataProvider dataProvider =  table.getDataProvider();
        // The table name is wrapped in square brackets so names with spaces or reserved words
        // still parse; the one result row is read from column 0 as a long and narrowed to int.
        RecordSet recordSet = dataProvider.rawQuery("select count (pk_uid) from ["+table.getTableName()+"]");
        DataRow dataRow = recordSet.get(0);
        return (int) dataRow.getIntValue(0);
    }

    private class ViewHolder {
        public TextView record_nums_tv;
        public TextView tablename_tv;
    }
}
