/*
 * Base list adapter that wraps each subclass row in a shared row layout with a leading checkbox, a
 * trailing "more" view and a split line, and tracks selected rows by position in a
 * SparseBooleanArray. getView inflates or reuses that row, asks getMyView for the content, sets
 * visibility from state and hasMore, then reset attaches listeners with the current position
 * stored as a tag. Clicks on the "more" view go to onMClick; clicks on the row go to
 * onMContainerClick, or toggle selection outside STATE_NORMAL. Because selection keys are
 * positions, deleteData(int) shifts them and the bulk removals clear them. Both click listeners
 * share one debounce timestamp.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * MList配置
 * 
 * @param <T>
 */
public abstract class MListAdapter<T> extends BaseAdapter {
	protected LayoutInflater inflater;

	/**
	 * 数据集合
	 */
	protected List<T> data;
	/**
	 * 上下文
	 */
	protected Context context;

	/**
	 * 当前列表状态 1:删除状态 2:选择状态 0:正常状态(默认)
	 */
	protected int state = STATE_NORMAL;
	/**
	 * Shared by both click listeners, so a click on either is dropped if it comes within the delay
	 * of the last accepted click on either.
	 */
	private long lastClickTime = 0;
	/**
	 * Milliseconds, compared against System.currentTimeMillis() differences.
	 */
	private final static int MIN_CLICK_DELAY_TIME = 130;

	/**
	 * 当前状态描述
	 */
	public final static int STATE_DELETE = 1;
	public final static int STATE_SELECT = 2;
	public final static int STATE_NORMAL = 0;
	/**
	 * 选中集合
	 */
	protected SparseBooleanArray selectIndex;

	/**
	 * More键
	 */
	public boolean hasMore;

	/**
	 * 默认item自定义高度,如果等于-1,则使用自适应高
	 */
	protected int itemHeight = -1;

	/**
	 * 是否实现默认onMContainerClick监听,默认实现
	 */
	protected boolean isSetDefaultItemListen = true;

	/**
	 * 非正常状态下点击条目时,是否交由onMContainerClick处理而不执行默认的选中逻辑
	 */
	protected boolean customItemListenStatusSelect = false;

	/**
	 * 是否使用checkbox,默认使用
	 */
	protected boolean useCheckBox = true;
	/**
	 * 点击项索引
	 */
	protected int clickIndex;

	public MListAdapter(Context context, List<T> data) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// A null list becomes an empty ArrayList so later add and clear calls always have a list
		// to work on.
		this.data = data == null ? new ArrayList<T>() : data;

		selectIndex = new SparseBooleanArray();
	}

	public void setData(List<T> data) {
		// The caller's list is stored as is, not copied; a null here makes getCount return 0.
		this.data = data;
		notifyDataSetChanged();
	}

	public void appendData(T t, boolean isClearOld) {
		if (t != null) {
			if (isClearOld) {
				data.clear();
			}
			data.add(t);
			notifyDataSetChanged();
		}
	}

	/**
	 * 追加数据
	 * 
	 * @param data  追加的数据
	 * @param isClearOld  是否清除原来的数据
	 */
	public void appendData(List<T> data, boolean isClearOld) {
		if (data != null && this.data != null) {
			// With isClearOld set and a non-empty current list, the passed list replaces the field
			// and selection is cleared; if the current list is empty, the items are added into it
			// instead, e.g. empty list plus [a,b] gives [a,b] in the old list object.
			if (isClearOld && this.data.size() > 0) {
				this.data = data;
				selectIndex.clear();
			} else {
				this.data.addAll(data);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Neither appendDataTop overload calls notifyDataSetChanged, so callers must call update() to
	 * redraw.
	 */
	public void appendDataTop(T t, boolean isClearOld) {
		if (t != null) {
			if (isClearOld) {
				data.clear();
			}
			data.add(0, t);
		}
	}

	public void appendDataTop(List<T> data, boolean isClearOld) {
		if (data != null) {
			if (isClearOld) {
				this.data.clear();
			}
			this.data.addAll(0, data);
		}
	}

	public void deleteAll() {
		data.clear();
		selectIndex.clear();
	}

	public void deleteData(T t) {
		if (t != null) {
			data.remove(t);
		}
	}

	/**
	 * Out-of-range indices are ignored. The selection entry for that position is dropped, and
	 * later keys shift down by one.
	 */
	public void deleteData(int index) {
		if (index >= 0 && index < data.size()) {
			data.remove(index);
			// Rebuilds the keys: with {1,3,5} selected and index 3 removed, 1 stays, 3 is dropped
			// and 5 becomes 4, giving {1,4}.
			SparseBooleanArray shifted = new SparseBooleanArray();
			for (int i = 0; i < selectIndex.size(); i++) {
				int key = selectIndex.keyAt(i);
				if (key < index) {
					shifted.put(key, true);
				} else if (key > index) {
					shifted.put(key - 1, true);
				}
			}
			selectIndex = shifted;
		}
	}

	public void delelteData(ArrayList<T> data) {
		if (data != null && data.size() != 0) {
			// removeAll matches by equals; every selection is cleared because the remaining items'
			// positions may have moved.
			this.data.removeAll(data);
			selectIndex.clear();

		}
	}

	/**
	 * 设置ItemHwight尽量早调用
	 * 
	 * @param itemHeight
	 */
	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	/**
	 * 设置是否显示更多,注意在Add动作前
	 * 
	 * @param hasMore
	 */
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	/**
	 * 刷新列表
	 */
	public void update() {
		notifyDataSetChanged();
	}

	/**
	 * 清空数据并刷新列表
	 */
	public void clear() {
		data.clear();
		selectIndex.clear();
		update();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		// A position at or past the end yields null instead of throwing.
		return data != null && data.size() > 0 && position < data.size() ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 复写此方法实现自己的布局 注意:不要使用 onClickListen(将用于封装)
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	protected abstract View getMyView(int position, View convertView, ViewGroup parent);

	/**
	 * More点击回调,复写此方法并根据position来决定操作
	 * 
	 * @param v
	 * @param positon
	 */
	protected abstract void onMClick(View v, int positon);

	/**
	 * 指定容器被点击,复写此方法实现自己的点击事件
	 * 
	 * @param v
	 * @param postion
	 */
	protected abstract void onMContainerClick(View v, int postion);

	/**
	 * Holds the shell's views for reuse; remove detaches listeners before a recycled row is
	 * rebound and reset attaches them again for the new position.
	 */
	protected class MyHoler {
		View container;
		View moreView;
		View splitLine;
		View convertView;
		CheckBox checkBox;

		/**
		 * Runs before getView calls setChecked on a recycled row, so restoring the checkbox state
		 * cannot fire the change listener and edit selectIndex under the row's old position.
		 */
		void remove() {
			checkBox.setOnCheckedChangeListener(null);
			if (hasMore) {
				moreView.setOnClickListener(null);
			}

			convertView.setOnClickListener(null);
		}

		void reset(int postion) {
			// The position is stored under the view's own id as key, which is how
			// mCOnClickListener reads it back.
			convertView.setTag(convertView.getId(), postion);
			checkBox.setTag(postion);
			// With useCheckBox off the checkbox gets no listener, so ticking it leaves selectIndex
			// unchanged.
			if (useCheckBox) {
				checkBox.setClickable(true);
				checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
			}
			if (hasMore) {
				moreView.setTag(postion);
				moreView.setOnClickListener(mOnClickListener);
			}
			if (isSetDefaultItemListen) {
				convertView.setOnClickListener(mCOnClickListener);
			}

		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			long currentTime = System.currentTimeMillis();
			if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
				lastClickTime = currentTime;
				onMClick(v, (int) v.getTag());
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				// Only true entries are ever stored, so selectIndex.size() equals the number of
				// selected rows; hasSelecte and selectAll rely on this.
				selectIndex.put((Integer) buttonView.getTag(), true);
			} else {
				selectIndex.delete((Integer) buttonView.getTag());
			}
		}
	};

	private View.OnClickListener mCOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			long currentTime = System.currentTimeMillis();
			if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
				lastClickTime = currentTime;
				int index = (int) v.getTag(v.getId());
				// Outside STATE_NORMAL the row click toggles selection unless
				// customItemListenStatusSelect hands it to the subclass; the refresh makes getView
				// redraw the checkbox from selectIndex.
				if (state == STATE_NORMAL) {
					onMContainerClick(v, index);
				} else {
					if (customItemListenStatusSelect) {
						onMContainerClick(v, index);
					} else {
						// 切换选中状态
						if (selectIndex.get(index)) {
							selectIndex.delete(index);
						} else {
							selectIndex.put(index, true);
						}
						notifyDataSetChanged();
					}
				}
			}

		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHoler holder = null;
		ViewGroup convertView2;
		if (convertView == null) {
			// Child 0 of this layout is taken as the checkbox and child 1 as the "more" view, so
			// those children must stay in that order.
			convertView2 = (ViewGroup) inflater.inflate(R.layout.mlist_item_main, parent, false);
			// 缓存常规布局
			holder = new MyHoler();
			holder.checkBox = (CheckBox) convertView2.getChildAt(0);
			holder.moreView = convertView2.getChildAt(1);
			holder.splitLine = convertView2.findViewById(R.id.mlist_item_splitline);

			// 获取子类View 并加入
			View myView = getMyView(position, null, convertView2);
			holder.container = myView;
			holder.convertView = convertView2;

			// Inserting at index 1 puts the content between checkbox and "more" view; the cast
			// below assumes getMyView inflated against the passed parent so its params are
			// RelativeLayout params.
			convertView2.addView(myView, 1);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) myView.getLayoutParams();
			params.addRule(RelativeLayout.RIGHT_OF, holder.checkBox.getId());
			params.addRule(RelativeLayout.LEFT_OF, holder.moreView.getId());
			myView.setLayoutParams(params);
			convertView2.setTag(holder);
		} else {
			convertView2 = (ViewGroup) convertView;
			holder = (MyHoler) convertView2.getTag();
			// The returned view is ignored here, so on reuse the subclass must rebind into the
			// container it is given.
			getMyView(position, holder.container, convertView2);
			holder.remove();
		}

		if (itemHeight != -1) {
			convertView2.getLayoutParams().height = itemHeight;
		}
		// The last row hides its split line.
		if (position == data.size() - 1) {
			holder.splitLine.setVisibility(View.GONE);
		} else {
			holder.splitLine.setVisibility(View.VISIBLE);
		}

		if (hasMore) {
			holder.moreView.setVisibility(View.VISIBLE);
		} else {
			holder.moreView.setVisibility(View.GONE);
		}

		// No checkbox is shown in STATE_NORMAL.
		if (state == STATE_NORMAL) {
			holder.checkBox.setVisibility(View.GONE);
		} else {
			holder.checkBox.setVisibility(View.VISIBLE);
			// Safe from the change listener only because remove() detached it above.
			holder.checkBox.setChecked(selectIndex.get(position));
		}

		// Listeners are attached last, after all state on the row has been set.
		holder.reset(position);
		return convertView2;
	}

	/**
	 * 清除选中集合
	 */
	public void clearSelect() {
		// Does not refresh the list; call update() to redraw the checkboxes.
		selectIndex.clear();
	}

	/**
	 * 反选
	 */
	public void reverseSelect() {
		if (data != null) {
			int size = data.size();
			if (size != 0) {
				// Toggles every position, e.g. with three rows and {0} selected the result is
				// {1,2}.
				for (int i = 0; i < data.size(); i++) {
					if (selectIndex.get(i)) {
						selectIndex.delete(i);
					} else {
						selectIndex.put(i, true);
					}
				}
				notifyDataSetChanged();
			}
		}
	}

	public void selectAll() {
		if (data != null) {
			int size = data.size();
			if (size != 0) {
				// Equal counts are taken to mean everything is already selected, so nothing is
				// changed or redrawn.
				if (size != selectIndex.size()) {
					for (int i = 0; i < size; i++) {
						selectIndex.put(i, true);
					}
					notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 设置列表操作状态,可选:STATE_DELETE、STATE_SELECT或STATE_NORMAL
	 * 
	 * @param state
	 */
	public void setState(int state) {

		if (this.state != state) {
			// Leaving a delete or select state drops all selections; the redraw is skipped when
			// there are no rows.
			if (this.state == STATE_DELETE || this.state == STATE_SELECT) {
				selectIndex = new SparseBooleanArray();
			}
			this.state = state;
			if (getCount() > 0) {
				notifyDataSetChanged();
			}
		}
	}

	public boolean hasSelecte() {
		return selectIndex.size() > 0 ? true : false;
	}

	/**
	 * 得到选中的数据
	 * 
	 * @return
	 */
	public ArrayList<T> getSelect() {
		ArrayList<T> selectData = new ArrayList<T>();
		for (int i = 0; i < selectIndex.size(); i++) {
			// SparseBooleanArray keeps keys in ascending order, so items come back in list order.
			selectData.add(data.get(selectIndex.keyAt(i)));
		}
		return selectData;
	}

	public void deleteSelect() {
		if (selectIndex.size() == 0) {
			AlertDialogs.getInstance().showCustomViewDialog(context, "请先选择删除项。");
		} else {
			AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "确定删除当前选中项？", false,
					new AlertDialogs.DialogOnClickListener() {

						@Override
						public void onClickListener(View view, Dialog dialog) {
							dialog.dismiss();
							// Any dialog button other than the cancel button confirms the
							// deletion.
							if (view.getId() != R.id.dialog_cancel) {
								deleteSelectFromData();
								notifyDataSetChanged();
							}
						}
					});
		}
	}

	public void deleteSelectFromData() {
		// Items are keyed by index, selected keys are removed, and survivors are re-added in index
		// order: [a,b,c,d] with {1,3} selected becomes [a,c]. No redraw happens here; deleteSelect
		// does it afterwards.
		SparseArray<T> sparseArray = new SparseArray<>();
		for (int i = 0; i < data.size(); i++) {
			sparseArray.put(i, data.get(i));
		}

		data.clear();
		for (int i = 0; i < selectIndex.size(); i++) {
			sparseArray.delete(selectIndex.keyAt(i));
		}
		for (int i = 0; i < sparseArray.size(); i++) {
			data.add(sparseArray.valueAt(i));
		}

		selectIndex.clear();
	}

	@Retention(RetentionPolicy.SOURCE)
	public @interface StateLimit {

	}
}
