/*
 * Shows a list dialog of fixed map-scale ranges and reports the one the user picks to a listener.
 * showSettingZoomDialog builds the ranges with getZoomList and turns each into label text with
 * zoomListToStringArray. On a tap it dismisses the dialog and passes the ZoomBean at the same
 * position to showZoomListener, if one is set. Labels and beans keep the same order, so a list
 * position indexes both.
 */
package cn.dradavo.mapzone.util;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;

public class ShowZoomUtil {
	public ZoomListener showZoomListener;
	public Context context;
	public ShowZoomUtil(Context context) {
		this.context=context;
	}
	public void setShowZoomListener(ZoomListener showZoomListener) {
		this.showZoomListener = showZoomListener;
	}
	public void showSettingZoomDialog(){
		MZLog.MZStabilityLog("");
		// The list is rebuilt on each call, and its order matches the label array built from it.
		final ArrayList<ZoomBean> zoomBeanArrayList = getZoomList();
		String[] item_items = zoomListToStringArray(zoomBeanArrayList);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_content_listview, null);

		ListView listview_dialog_content = (ListView) view.findViewById(R.id.listview_dialog_content);
		listview_dialog_content.setDivider(null);

		// The padding values are in pixels, not dp.
		listview_dialog_content.setPadding(64, 0, 64, 0);

		ArrayAdapter arrayAdapter = new ArrayAdapter(context, R.layout.dialog_tv_item, item_items);

		listview_dialog_content.setAdapter(arrayAdapter);

		// The returned dialog is kept so the item click can dismiss it.
		final AlertDialog dialog = AlertDialogs.getInstance().showCustomViewDialog(context, view, true);

		listview_dialog_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				dialog.dismiss();
				// With no listener set, a tap only closes the dialog.
				if (showZoomListener != null) {
					showZoomListener.onItemClickZoomBean(zoomBeanArrayList.get(position));
				}
			}
		});
	}
	public String[] zoomListToStringArray(ArrayList<ZoomBean> zoomBeanArrayList){
		MZLog.MZStabilityLog("");
		String item_items[] = null;

		int size = zoomBeanArrayList.size();
		item_items = new String[size];

		for (int i = 0; i < size; i++) {
			item_items[i] = zoomBeanArrayList.get(i).toString();
		}
		return item_items;
	}
	@NonNull
	private ArrayList<ZoomBean> getZoomList() {
		ArrayList<ZoomBean> zoomBeanArrayList = new ArrayList<>();
		// 0 means unlimited on that side, so the first entry is unbounded both ways and its label
		// is "保持显示[不限-不限]".
		zoomBeanArrayList.add(new ZoomBean("保持显示", 0 ,0));
		zoomBeanArrayList.add(new ZoomBean("地块", 50000  ,  0 ));
		zoomBeanArrayList.add(new ZoomBean("村级", 250000  ,  25000 ));
		zoomBeanArrayList.add(new ZoomBean("乡级", 500000  ,  100000 ));
		zoomBeanArrayList.add(new ZoomBean("县级", 1000000  ,  250000 ));
		zoomBeanArrayList.add(new ZoomBean("市级", 0 ,  500000));
		return zoomBeanArrayList;
	}
	/**
	 * An inner (non-static) class, so each instance needs an enclosing ShowZoomUtil.
	 */
	public class ZoomBean{
		/**
		 * zoomOut is the larger scale denominator (the coarse limit) and zoomIn the smaller one
		 * (the detailed limit).
		 */
		public int zoomOut;//0=不限，>0为某个数
		public int zoomIn;
		public String name;
		public ZoomBean(String name, int zoomOut, int zoomIn) {
			this.zoomOut = zoomOut;
			this.zoomIn = zoomIn;
			this.name = name;
		}
		public String formatScale(int scall){
			String str = "";
			// Values below 10000 print as they are; larger ones print in units of 万 with one
			// decimal, e.g. 25000 gives "2.5万" and 1000000 gives "100.0万".
			if(scall < 10000) {
				str = String.valueOf(scall);
			} else {
				double scalew = scall / 10000.0;
				str = String.format("%.1f万", scalew);
			}
			return str;
		}
		public String toString(){
			String min = "";
			min = (zoomOut == 0) ? ("不限") : ("1:" + formatScale(zoomOut));

			String max = "";
			max = (zoomIn == 0) ? ("不限") : ("1:" + formatScale(zoomIn));
			// The zoomIn bound comes first, e.g. the 村级 entry gives "村级[1:2.5万-1:25.0万]" and 地块
			// gives "地块[不限-1:5.0万]".
			return name + "["+max + "-" + min + "]";
		}
	}

	public interface ZoomListener {
		public void onItemClickZoomBean(ZoomBean zoomBean);
	}
}
