/*
 * Lists tile layers as single-choice rows, each checked when its layer is visible. setItemChecked
 * hides every tile layer of the application's main map control and then shows the chosen one by
 * name. Once a layer is shown it sets a change flag the caller can query, and the list is redrawn
 * so each row reflects the new visibility.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.dradavo.mapzone.activity.LayerManagerActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.view.SingleChoiceItemTile;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class TileLayerMapAdapter  extends BaseAdapter
{
	private Context context;
	private LayerManagerActivity activity;
	private int checkedIndex = -1;
	private List<ILayer> typeList;
	private SparseBooleanArray isChecked;
	private boolean isChange = false;

	public TileLayerMapAdapter(Context context, List<ILayer> typeList, int checkedIndex)
	{
		super();
		this.context = context;
		// The context must be a LayerManagerActivity, or this cast throws ClassCastException.
		activity = (LayerManagerActivity)context;
		this.checkedIndex = checkedIndex;
		this.typeList = typeList;
	}

	public SparseBooleanArray getIsChecked()
	{
		return isChecked;
	}

	public int getCount()
	{
		return typeList.size();
	}

	public Object getItem(int position)
	{
		return typeList.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// Each new row view receives this adapter along with the context.
			convertView = new SingleChoiceItemTile(context, this);
		}
		SingleChoiceItemTile itemView = (SingleChoiceItemTile) convertView;
		itemView.setData(position, typeList.get(position));
		// Checked state is read from the layer's current visibility on every bind, not from a
		// stored index.
		itemView.setChecked(typeList.get(position).getLayerVisible());
		return convertView;
	}
	public void setItemChecked(int checkedIndex)
	{
		MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
		// With no main map control, nothing is hidden or shown and the flag is left unchanged.
		if (mapControl != null){
			clearAllVisible();
			// An index of -1 hides all layers without setting the change flag.
			if (checkedIndex != -1)
			{
				isChange = true;
				// The index points into typeList, and the layer is then made visible through the
				// tile layer manager by name.
				mapControl.getTileLayerManager().setLayerVisible(typeList.get(checkedIndex).getName(), true);
			}
			notifyDataSetChanged();
		}
	}
	private void clearAllVisible(){
		// Fetches the main map control again; setItemChecked has already checked that it is not
		// null before calling.
		List<ILayer> layers = MapzoneApplication.getInstance().getMainMapControl()
				.getTileLayerManager().getLayers();
		for (ILayer layer : layers) {
			if(layer.getLayerVisible()){
				layer.setLayerVisible(false);
			}
		}
	}
	/**
	 * Becomes true the first time a layer is shown, and nothing in this class resets it.
	 */
	public boolean isChange()
	{
		return isChange;
	}

	
}
