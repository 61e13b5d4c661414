/*
 * Adapts a tree of dictionary items for a ListView on top of SimpleTreeAdapter. The constructor
 * hands the beans to the superclass and then builds an id-to-bean cache, which getConvertView and
 * the "more" click use to turn a node id back into its bean. expandOrCollapse toggles a non-leaf
 * node, remembers the last expanded node and its position, and rebuilds the visible node list from
 * all nodes. Each row can show a "more" icon whose click passes the cached bean and the row
 * position to a registered listener. The row whose id matches selectBean is highlighted.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.bean.DictionaryItemTreeBean;

import com.draderio.mapzone.utils.treeadapter.Node;
import com.draderio.mapzone.utils.treeadapter.SimpleTreeAdapter;
import com.draderio.mapzone.utils.treeadapter.TreeHelper;

import java.util.HashMap;
import java.util.List;

/**
 * 字典选择列表适配器
 * 
 */
public class TemplateDicItemsAdapter extends
		SimpleTreeAdapter<DictionaryItemTreeBean> {
	/**
	 * Read on every row bind, so a change only shows after notifyDataSetChanged.
	 */
	public boolean hasmore = true;
	protected Node expandBean;
	private int expandPosition;
	/**
	 * Maps bean id to bean and is built once in the constructor. It stays null for a null or empty
	 * list. With duplicate ids, the later bean wins.
	 */
	private HashMap<Long, DictionaryItemTreeBean> dataCache;

	public TemplateDicItemsAdapter(ListView mTree, Context context,
			List<DictionaryItemTreeBean> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel);
		initDataCache(datas);
	}

	private void initDataCache(List<DictionaryItemTreeBean> datas) {
		int iSize = datas == null ? 0 : datas.size();
		if (iSize > 0) {
			dataCache = new HashMap<Long, DictionaryItemTreeBean>();
			for (int i = 0; i < iSize; i++) {
				DictionaryItemTreeBean itemBean = datas.get(i);
				// Records each bean's index in the original list, so the third bean gets 2.
				itemBean.itemIndex = i;
				dataCache.put(itemBean.get_id(), itemBean);
			}
		}
	}

	public Node getExpandBean() {
		return expandBean;
	}

	public void setExpandBean(Node expandBean) {
		this.expandBean = expandBean;
	}

	public int getExpandPosition() {
		return expandPosition;
	}

	public void setExpandPosition(int expandPosition) {
		this.expandPosition = expandPosition;
	}

	@Override
	public int getCount() {
		// A null node list counts as zero rows.
		return this.getmNodes() == null ? 0 : this.getmNodes().size();
	}

	@Override
	public void expandOrCollapse(int position) {
		// A position at or past the visible node count is ignored.
		if(position<mNodes.size()){
			Node n = mNodes.get(position);

			if (n != null)// 排除传入参数错误异常
			{
				if (!n.isLeaf()) {

					// Both values are read before the flip. Expanding the node at position 3
					// stores 3 and that node, while collapsing it stores -1 and null.
					expandPosition = n.isExpand() ? -1 : position;
					expandBean = n.isExpand() ? null : n;
					n.setExpand(!n.isExpand());
					// Recomputing the visible list from every node after the flip is what makes
					// the children appear or vanish.
					mNodes = TreeHelper.filterVisibleNode(mAllNodes);
					notifyDataSetChanged();// 刷新视图
				}
			}
		}

	}

	/**
	 * 清空树控件相关的数据
	 */
	public void clear() {
		// Empties only the visible node list, leaving the full node list and the id cache as they
		// were.
		if (getmNodes() != null && getmNodes().size() > 0) {
			this.getmNodes().clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public View getConvertView(Node node, final int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.tree_list_item, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.id_treenode_icon);
			viewHolder.label = (TextView) convertView
					.findViewById(R.id.id_treenode_label);
			viewHolder.iconMore = (ImageView) convertView
					.findViewById(R.id.id_treenode_more);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// An icon of -1 means no icon. INVISIBLE still reserves its space, so labels stay aligned.
		if (node.getIcon() == -1) {
			viewHolder.icon.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setImageResource(node.getIcon());
		}
		// The label comes from the cached bean's dictionary item shortName, looked up by the
		// node's id.
		DictionaryItemTreeBean treeBean = dataCache.get(node.getId());
		viewHolder.label.setText(treeBean.getDictionaryItem().shortName);

		if (hasmore) {
			viewHolder.iconMore.setVisibility(View.VISIBLE);
			// The row position is stored on the icon so that one shared listener can tell which
			// row was tapped.
			viewHolder.iconMore.setTag(position);
			viewHolder.iconMore.setOnClickListener(onClickListener);
		} else {
			viewHolder.iconMore.setVisibility(View.INVISIBLE);
		}
		// Both branches set a colour because recycled rows would otherwise keep an earlier
		// highlight.
		if (selectBean != null && selectBean.get_id() == node.getId()) {
			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.primary));
		} else {
			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.white));
		}
		return convertView;
	}

	private final class ViewHolder {
		ImageView icon;
		TextView label;
		ImageView iconMore;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (moreClickListener != null) {

				// The tag holds the position set in getConvertView, and the node is taken from the
				// current visible list at that position.
				int pos = (Integer) v.getTag();
				moreClickListener.onClick(dataCache.get(getmNodes().get(pos)
						.getId()), pos);
			}

		}
	};
	private OnTreeMoreClickListener moreClickListener;

	public void setMoreClickListener(OnTreeMoreClickListener moreClickListener) {
		this.moreClickListener = moreClickListener;
	}

	public interface OnTreeMoreClickListener {
		void onClick(DictionaryItemTreeBean node, int position);
	}
}
