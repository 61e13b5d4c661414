/*
 * Shows a filter editor for one table, built from QueryItems inside a QueryView, with buttons that
 * add or remove filter rows, run the query, open history and close. Results reach the host only
 * through the Handler given to setPararms. Close and history send empty messages, while a query
 * sends MSG_REPLACE_FRAGMENT carrying the edited QueryItems after saving them to history.
 * setPararms must run before the view is created, because onCreateView reads queryItems and the
 * title-bar flag.
 */
package com.draderio.mapzone.widget.query;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Table;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QueryFilterFragment extends Fragment implements OnClickListener {
	public final static int MSG_REPLACE_FRAGMENT = 3;
	public final static int MSG_SHOW_QUERY_HISTORY = 6;
	public static final int MSG_CLOSE_FRAGMENT  = 1;
	public static final String QUERY_HISTORY_PATH = "query.ser";

	private TextView btnExit;
	private TextView tvTitle;
	private Button btnAddFilter;
	private Button btnSubFilter;
	private Button btnQuery;
	private Button btnHistory;
	private QueryView queryPager;

	private Context context;
	private Handler handler;
	private QueryItems queryItems;
	private boolean isShowTitleBar;

	public void setPararms(Context context, Handler handler,
			QueryItems queryItems) {
		// Shows the title bar by default.
		setPararms(context, handler, queryItems, true);
	}

	public void setPararms(Context context, Handler handler,
			QueryItems queryItems, boolean isShowTitleBar) {
		this.handler = handler;
		this.context = context;
		this.queryItems = queryItems;
		this.isShowTitleBar = isShowTitleBar;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_query_filter, container,
				false);
		initPager(view);
		if (isShowTitleBar) {
			initTitleBar(view);
		} else {
			// With the title bar hidden, the exit button is never wired, so closing has to come
			// from the host.
			view.findViewById(R.id.title_filter_fragment).setVisibility(
					View.GONE);
		}
		btnAddFilter = (Button) view
				.findViewById(R.id.btn_add_filter_fragment_query_filter);
		btnSubFilter = (Button) view
				.findViewById(R.id.btn_subtruct_filter_fragment_query_filter);
		btnQuery = (Button) view.findViewById(R.id.btn_query_fragment_query_filter);
		btnHistory = (Button) view.findViewById(R.id.btn_history_filter_fragment_query_filter);
		btnSubFilter.setOnClickListener(this);
		btnAddFilter.setOnClickListener(this);
		btnQuery.setOnClickListener(this);
		btnHistory.setOnClickListener(this);
		return view;
	}

	private void initTitleBar(View view) {
		tvTitle = (TextView) view.findViewById(R.id.popup_title_text);
		// The title is the table's toString(), looked up by the QueryItems' table name.
		Table table = DataManager.getInstance().getTable(queryItems.getTableName());
		setTitle(table.toString());
		btnExit = (TextView) view.findViewById(R.id.btn_exit_fragment_Query_filte);
		btnExit.setOnClickListener(this);
	}

	private void initPager(View view) {
		queryPager = (QueryView) view.findViewById(R.id.filter_pager);
		queryPager.addItems(queryItems);
	}

	private void setTitle(String title) {
		tvTitle.setText(title);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btn_query_fragment_query_filter) {
			query();
		} else if (viewId == R.id.btn_add_filter_fragment_query_filter) {
			queryPager.addItem(null);
		} else if (viewId == R.id.btn_subtruct_filter_fragment_query_filter) {
			queryPager.removeItem();
		} else if (viewId == R.id.btn_exit_fragment_Query_filte) {
			handler.sendEmptyMessage(MSG_CLOSE_FRAGMENT);
		} else if (viewId == R.id.btn_history_filter_fragment_query_filter) {
			handler.sendEmptyMessage(MSG_SHOW_QUERY_HISTORY);
		}
	}

	/**
	 * 查询
	 */
	@SuppressLint("SimpleDateFormat")
	private void query() {
		// When the pager reports empty, only a short toast is shown and no message is sent.
		if (queryPager.isEmpty()) {
			Toast.makeText(context, "不能有空选项", Toast.LENGTH_SHORT).show();
		} else {
			Message msg = Message.obtain();
			msg.what = MSG_REPLACE_FRAGMENT;
			QueryItems queryItems = queryPager.getQueryItems();
			// History is written before the message goes out, using the same QueryItems object
			// that becomes msg.obj.
			saveHistory(queryItems);
			msg.obj = queryItems;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Saves the query text under a second-resolution timestamp key. The table-name key holds a
	 * ';'-separated list of "timestamp__title" entries, one per distinct history title. A query
	 * with no items saves nothing.
	 */
	private void saveHistory(QueryItems queryItems) {
		if (queryItems.size() == 0) {
			return;
		}
		SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd/ HH:mm:ss");
		Date date = new Date();
		String historyName = format.format(date);
		Configs record = new Configs(context, QUERY_HISTORY_PATH);
		record.setString(historyName, queryItems.toString());
		String historys = record.getString(queryItems.getTableName());
		String fields = queryItems.getHistoryTitle();
		// Appending ';' lets the last entry match too, and the "__" prefix stops a title from
		// matching the tail of another entry. For example, "T1__A;T2__B" with title A takes this
		// branch.
		if ((historys + ";").contains("__" + fields + ";")) {
			String[] hiss = historys.split(";");
			int len = hiss.length;
			for (int i = 0; i < len; i++) {
				String oldField = hiss[i].split("__")[1];
				if (fields.equals(oldField)) {
					// The saved query under the old timestamp is removed, and the entry takes the
					// new timestamp in the same place, so "T1__A;T2__B" becomes "T3__A;T2__B".
					record.remove(hiss[i].split("__")[0]);
					hiss[i] = historyName + "__" + fields;
				}
			}
			StringBuffer sb = new StringBuffer();
			// Re-joins the entries with ';' between them and none after the last.
			for (int i = 0; i < len - 1; i++) {
				sb.append(hiss[i] + ";");
			}
			if (len > 0) {
				sb.append(hiss[len - 1]);
			}
			historys = sb.toString();
		} else {
			String decollator = ";";
			// A table's first entry gets no leading separator, so an empty list becomes "T3__C";
			// otherwise ";T3__C" is appended.
			if (TextUtils.isEmpty(historys)) {
				decollator = "";
			}
			historys = historys + decollator + historyName + "__"
					+ fields;
		}
		record.setString(queryItems.getTableName(), historys);
	}
}
