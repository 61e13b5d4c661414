/*
 * Lists stored text-input history records in a fragment's grid and sends a tapped record to the
 * panel listener's onTextChange. For dictionary fields a record holds comma-separated entries, and
 * only the part of each entry before its first hyphen is sent as the value, with the whole record
 * as the cell value. Clearing asks for confirmation, wipes the named history in
 * TextHistoryManager, reloads the adapter from it and notifies an optional ClearRecordListen.
 * Column count and records are read when onCreateView builds the grid, so their setters must be
 * called before that.
 */
package com.draderio.mapzone.mzform.panel;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.uniform.panel.utils.TextHistoryManager;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;

/**
 * 历史记录列表
 */
public class HistoryPanel extends BasePanelFragment {

    private RecordsAdapter adapter;
    private ArrayList<String> records;
    private String historyName;
    public HistoryPanel() {
        super();
    }

    /**
     * Optional; it is called only after the user confirms clearing.
     */
    private ClearRecordListen clearListen;
    public void setClearListen(ClearRecordListen clearListen) {
        this.clearListen = clearListen;
    }

    public interface ClearRecordListen {
        void onClearRecords();
    }

    /**
     * Read only in initView, so a change after the view is built has no effect. The default is 3.
     */
    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    private int numColumns = 3;

    public void setHistoryName(String historyName) {
        this.historyName = historyName;
    }

    /**
     * The list reference goes straight to the adapter, whose getCount calls size on it.
     */
    public void setRecords(ArrayList<String> records) {
        this.records = records;
    }

    /**
     * Chooses how a tapped record is split before it is sent to the listener.
     */
    private boolean isDictionary = false;

    public void setDictionary(boolean dictionary) {
        isDictionary = dictionary;
    }

    @Override
    public void onCreateView(ViewGroup contentView) {
        setContentView(R.layout.popup_history_list_layout);
        setTile("历史录入");
        initView();
    }

    @Override
    public void setTile(String title) {
        super.setTile(title);
        // tvHint comes from the base panel and may be null, hence the check.
        if (tvHint != null) {
            tvHint.setTextColor(Color.BLACK);
            tvHint.setText(title);
        }
    }

    private void initView() {
        // The base clear button is made visible for this panel; the base class routes it to the
        // clear override.
        contentView.findViewById(R.id.btn_clear_base_panel_fragment).setVisibility(View.VISIBLE);
        GridView gridView = (GridView) contentView.findViewById(R.id.gv_history_records_fragment_history);
        gridView.setNumColumns(numColumns);
        adapter = new RecordsAdapter(getContext(), records);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(historyItemListen);
    }

    /**
     * With the dictionary flag set, "a-x,b-y" sends value "a,b" and the full record as the cell
     * value, while "c-z" sends "c". A comma at index 0 does not count, so such a record takes the
     * single-entry branch. Plain records are sent as the value with an empty cell value.
     */
    public AdapterView.OnItemClickListener historyItemListen = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            vibrate();
            String item = adapter.getItem(position);
            if (isDictionary) {
                String value;
                if (item.indexOf(",", 0) > 0) {
                    StringBuffer strValue = new StringBuffer();
                    String dicItems[] = item.split(",");
                    int size = dicItems.length;
                    for (int i = 0; i < size; i++) {
                        strValue.append(dicItems[i].split("-")[0]);
                        if (i != size - 1) {
                            strValue.append(",");
                        }
                    }
                    value = strValue.toString();
                } else {
                    value = item.split("-")[0];
                }
                HistoryPanel.this.panelListen.onTextChange(value, item);
            } else {
                HistoryPanel.this.panelListen.onTextChange(item, "");
            }

        }
    };

    @Override
    protected void clear() {
        // Uses the hosting activity as the dialog context.
        clearHistory(getActivity());
    }

    private void clearHistory(Context context) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setTitle(MapzoneConfig.getInstance().getAppName()).setMessage("确定清除当前编辑字段的所有记录？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The adapter is reloaded from the manager rather than emptied locally, so
                        // it shows whatever the manager still keeps for this name.
                        TextHistoryManager.getInstance().clearHistory(historyName);
                        adapter.setRecords(TextHistoryManager.getInstance().getRecords(historyName));
                        adapter.notifyDataSetChanged();
                        if (clearListen != null)
                            clearListen.onClearRecords();

                    }
                }).setNegativeButton("取消", null).show();
    }


    @Override
    public boolean close() {
        // Returns true to report that the close was handled.
        closePanel();
        return true;
    }

    /**
     * Keeps only a reference to the list it is given. Item ids are the positions.
     */
    public class RecordsAdapter extends BaseAdapter {
        private ArrayList<String> records = new ArrayList<>();
        private Context context;

        public RecordsAdapter(Context context, ArrayList<String> records) {
            this.context = context;
            this.records = records;
        }

        public void setRecords(ArrayList<String> records) {
            this.records = records;
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public String getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows. The item layout's root must be a TextView because of the cast
            // below.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_list_history_recoders, parent, false);
            }

            TextView tv = (TextView) convertView;
            tv.setText(records.get(position));

            return convertView;
        }
    }

}
