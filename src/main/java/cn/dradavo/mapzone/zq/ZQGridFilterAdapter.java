/*
 * Backs a grid of administrative-division nodes, showing each node's name in a recycled item
 * layout. The name TextView is tagged with its Node so click handlers can recover it.
 */
package cn.dradavo.mapzone.zq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.Node;

import java.util.ArrayList;

public class ZQGridFilterAdapter extends BaseAdapter {

	private ArrayList<Node> zqList;
	private Context mContext;
	private int selectPosition;

	public ZQGridFilterAdapter(Context context) {
		this.zqList = new ArrayList<>();
		this.mContext = context;
		// Starts at -1, below any valid position.
		this.selectPosition = -1;
	}
	public void setSelectPosition(int selectPosition){
		this.selectPosition =selectPosition;
		notifyDataSetChanged();
	}
	public void setData(ArrayList<Node> dictionaryList) {
		// The list is kept as given, not copied, so changes made by the caller appear on the next
		// refresh.
		this.zqList = dictionaryList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return zqList.size();
	}

	@Override
	public Node getItem(int position) {
		return zqList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused when offered; otherwise the item layout is inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gridview_filter_zq, null);
		}
		TextView tvName = convertView.findViewById(R.id.zq_name_tv);
		Node adBean = getItem(position);
		tvName.setTag(adBean);
		tvName.setText(adBean.getName());

		return convertView;
	}
}
