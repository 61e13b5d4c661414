/*
 * Fills a grid of tool entries, each cell showing a name and an image taken from a ToolBoxBean. A
 * name of "0" shows as blank text, and an image of 0 gives a plain white background. The
 * no-compass icon is replaced by the compass icon while the shared config reports the compass as
 * visible, and that config is read on every bind. The toolStatus flag is only stored and returned.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.wiget.ToolBoxBean;

import com.draderio.mapzone.uniform.panel.utils.ViewHolder;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.List;

public class ToolBoxAdapter extends BaseAdapter {
	private static final int GRIDVIEW_COLUMN_NUM = 4;
	private static final int DEFAULT_RECORD = 8;

	private List<ToolBoxBean> beans;
	private Context context;
	private LayoutInflater inflater;
	private MapzoneConfig mzConfig;
	private boolean toolStatus = false;
	/**
	 * A single-entry array whose element 0 replaces the no-compass icon.
	 */
	private int[] visibleImgs = new int[]{R.drawable.ic_my_compass};
	public ToolBoxAdapter(Context context, List<ToolBoxBean> beans) {
		this.context = context;
		this.beans = beans;
		inflater = LayoutInflater.from(context);
		mzConfig = MapzoneConfig.getInstance();
	}

	@Override
	public int getCount() {
		return beans.size();
	}
	public boolean isToolTools(){
		return toolStatus;
	}
	public void setToolStatus(boolean b){
		toolStatus = b;
	}
	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		TextView textView;
		ImageView iconView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_grid_tool_box_mapproperty, parent, false);
		}
		// Children are fetched through ViewHolder.get by id on every bind, for new and recycled
		// cells alike.
		iconView = (ImageView) ViewHolder.get(view, R.id.im_item_tool_box);
		textView = (TextView) ViewHolder.get(view, R.id.tv_item_tool_box);

		ToolBoxBean bean = beans.get(position);
		String name = bean.getName();
		// The name must not be null because equals is called on it, and "0" maps to empty text.
		if (!name.equals("0")){
			textView.setText(name);
		}else{
			textView.setText("");
		}
			int img = bean.getImg();
			// Zero means the bean has no image resource.
			if (img != 0){
				if(img == R.drawable.ic_no_compass){
					// Because compass visibility is checked on each bind, a config change shows
					// once the grid redraws.
					if(mzConfig.getCompassVisbility()){
						iconView.setBackgroundResource(visibleImgs[0]);
					}else{
						iconView.setBackgroundResource(img);
					}
				}else{
					iconView.setBackgroundResource(img);
				}
			}else{
				// A white background replaces any image left on a recycled cell.
				iconView.setBackgroundColor(Color.WHITE);
			}
		return view;
	}


}
