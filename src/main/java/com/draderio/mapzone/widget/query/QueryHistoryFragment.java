/*
 * Shows a table's saved query history as a list and turns user actions into handler messages. The
 * three-argument constructor reads the table's ';'-separated history string and splits each entry
 * into a time key, kept in times, and a title, kept in fields. The adapter renders fields directly
 * because it shares the same list object. Tapping a row sends that row's time key, and the two
 * buttons send close or back messages. Deleting a row removes its stored entry, rewrites the
 * table's history string and shrinks fields, so times, historys and fields must stay aligned by
 * index.
 */
package com.draderio.mapzone.widget.query;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.uniform.panel.utils.ViewHolder;

import java.util.ArrayList;

/**
 * Lists the saved query history of one table and reports user choices to the given handler as
 * MSG_* messages. The handler cannot be saved in a Bundle, so a fragment that the framework
 * rebuilds through the empty constructor removes itself.
 */
public class QueryHistoryFragment extends Fragment implements View.OnClickListener {
    static public final int MSG_CLOSE_FRAGMENT = 1;
    static public final int MSG_SHOW_QUERY_FILTER = 2;
    static public final int MSG_SHOW_QUERY_FILTER_HISTORY = 5;

    private Context context;
    private HistoryAdapter adapter;
    /**
     * Parallel to historys and fields by index. It is never reallocated, so after deletions only
     * the first fields.size() slots are meaningful.
     */
    private String[] times;
    private ArrayList<String> historys;
    private ArrayList<String> fields;
    private TextView btnExit, btnBack;
    private String tableName;
    private Handler handler;

    public QueryHistoryFragment() {
    }

    public QueryHistoryFragment(Context context, String tableName, Handler handler) {
        this.context = context;
        this.tableName = tableName;

        Configs record = new Configs(context, "query.ser");
        // Empty pieces are skipped, so a stored value such as "a;;b;" gives two entries, and an
        // empty stored value gives none.
        String[] his = record.getString(tableName).split(";");
        this.historys = new ArrayList<>();
        for (String h : his) {
            if (!h.isEmpty()) {
                historys.add(h);
            }
        }

        int len = historys.size();
        times = new String[len];
        fields = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            // Each entry is stored as "<time>__<field titles>"
            String[] history = historys.get(i).split("__");

            // Each entry must contain "__", or history[1] is out of range; any text after a second
            // "__" is dropped.
            times[i] = history[0];
            fields.add(history[1]);
        }
        this.handler = handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Recreated by the system without its handler: nothing could hear a choice, so it goes.
        if (handler == null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return null;
        }
        View contextView = inflater.inflate(R.layout.fragment_query_history, container, false);
        btnExit = contextView.findViewById(R.id.btn_exit_fragment_query_result);
        btnBack = contextView.findViewById(R.id.btn_back_fragment_query_result);

        ListView historyList = contextView.findViewById(R.id.lv_history_fragment_history);
        // The adapter gets this fragment's own fields list rather than a copy, so removals made in
        // removeHistoryItem show up after notifyDataSetChanged.
        adapter = new HistoryAdapter(context, fields);
        historyList.setAdapter(adapter);

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message msg = Message.obtain();
                msg.what = QueryHistoryFragment.MSG_SHOW_QUERY_FILTER_HISTORY;
                // position indexes fields, and times shares that index, so the message carries the
                // time key of the tapped row.
                msg.obj = times[position];
                handler.sendMessage(msg);
            }
        });


        btnExit.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        return contextView;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_exit_fragment_query_result) {
            // Only a message is sent here; the handler's owner decides whether and how the
            // fragment goes away.
            handler.sendEmptyMessage(MSG_CLOSE_FRAGMENT);

        } else if (viewId == R.id.btn_back_fragment_query_result) {
            handler.sendEmptyMessage(MSG_SHOW_QUERY_FILTER);
        }
    }

    private void removeHistoryItem(int index) {
        Configs record = new Configs(context, "query.ser");
        // The row's time key is removed from the store as its own entry, separately from the
        // table's history string rewritten below.
        record.remove(times[index]);
        // Keep times aligned with the remaining list entries
        System.arraycopy(times, index + 1, times, index, times.length - index - 1);

        // With times [t0, t1, t2] and index 1, the shift gives [t0, t2, t2]. The last slot holds a
        // stale copy, but no row reaches it once the list has two entries.
        historys.remove(index);
        StringBuffer sb = new StringBuffer();
        int len = historys.size();
        // Entries are rejoined with ';' and no trailing separator, so the remaining [a, c] becomes
        // "a;c", and an emptied list stores an empty string for the table.
        for (int i = 0; i < len - 1; i++) {
            sb.append(historys.get(i) + ";");
        }
        if (len > 0) {
            sb.append(historys.get(len - 1));
        }
        record.setString(tableName, sb.toString());

        fields.remove(index);
        // Rebinding reruns getView, which attaches new delete listeners carrying the shifted
        // positions.
        adapter.notifyDataSetChanged();
    }

    class HistoryAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<String> fields;

        public HistoryAdapter(Context context, ArrayList<String> fields) {
            this.context = context;
            this.fields = fields;
        }

        @Override
        public int getCount() {
            return fields.size();
        }

        @Override
        public Object getItem(int position) {
            return fields.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_history, null, false);
            }
            TextView tvTitle = ViewHolder.get(convertView, R.id.tv_title_fragment_history);
            View btnDelete = ViewHolder.get(convertView, R.id.btn_delete_fragment_history);

            tvTitle.setText(fields.get(position));
            // The captured position is valid only until the next rebind. The notifyDataSetChanged
            // after each deletion rebinds the visible rows, so the index stays current.
            final int index = position;
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeHistoryItem(index);
                }
            });
            return convertView;
        }
    }
}
