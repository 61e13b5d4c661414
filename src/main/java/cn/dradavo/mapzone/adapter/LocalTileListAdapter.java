/*
 * Shows a mixed list of single tile layers and tile layer groups in a RecyclerView, one row per
 * list entry in the order given. A SparseBooleanArray keyed by list position is built once from
 * the constructor and decides which check image each row shows. Row clicks are handed to a
 * caller-set listener as positions, and within this class the checked flags are written only while
 * the constructor runs.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.wiget.localtile.TileLayerBean;
import cn.dradavo.mapzone.wiget.localtile.TileLayerGroupBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import main.cn.dradavo.mapzone.map_controls.gis.tile.MzLocalTileLayer;

public class LocalTileListAdapter  extends RecyclerView.Adapter<LocalTileListAdapter.ViewHolder>  {
	
	private Context context;
	/**
	 * Checked flag per list position; stays null when the list passed in is empty, which is
	 * harmless only because getItemCount is then 0 and no row is bound.
	 */
	SparseBooleanArray isChecked;

	private int selPosition = -1;
	private ArrayList<Object> tileLayersAndGroups = new ArrayList<Object>();
	
	/**
	 * The list must be non-null, since initChecked calls isEmpty on it straight away.
	 */
	public LocalTileListAdapter(Context context,ArrayList<Object> tileLayersAndGroups) {
		this.context=context;
		this.tileLayersAndGroups = tileLayersAndGroups;
		initChecked();
	}

	public int getSelPosition() {
		return selPosition;
	}

	public void setSelPosition(int selPosition) {
		this.selPosition = selPosition;
	}

	public SparseBooleanArray getIsChecked() {
		return isChecked;
	}

	/**
	 * Replacing the flags does not redraw anything; rows only pick up the new values when the
	 * caller notifies the adapter so they are bound again.
	 */
	public void setIsChecked(SparseBooleanArray isChecked) {
		this.isChecked = isChecked;
	}

	/**
	 * Every position starts unchecked; a position is then checked when some key of the map
	 * contains that item's name as a substring.
	 */
	private void initChecked() {
		if (!tileLayersAndGroups.isEmpty()) {
			isChecked = new SparseBooleanArray();
			isChecked = new SparseBooleanArray();
			
			
			for (int i = 0; i < tileLayersAndGroups.size(); i++) {
				isChecked.put(i, false);
			}
			HashMap<String, MzLocalTileLayer> localTileLayer  = new HashMap<>();
			Set<String> localTileKeys = localTileLayer.keySet();
			// For each key only the first matching position is marked, because the inner loop
			// breaks on a hit: with key "roads_cache" and items "road" then "roads", only the
			// "road" row is checked.
			for (String key : localTileKeys) {
				for (int i = 0; i < tileLayersAndGroups.size(); i++) {
					Object obj = tileLayersAndGroups.get(i);
					if (obj instanceof TileLayerBean) {
						TileLayerBean bean = (TileLayerBean)obj;
						if (key.contains(bean.getName())) {
							isChecked.put(i, true);
							break;
						}
					} else if (obj instanceof TileLayerGroupBean) {
						TileLayerGroupBean beans = (TileLayerGroupBean) obj;
						if (key.contains(beans.getName())) {
							isChecked.put(i, true);
							break;
						}

					}
				}
			}

		}
	}

	@Override
	public int getItemCount() {
		return tileLayersAndGroups.size();
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		// Entries that are neither a TileLayerBean nor a TileLayerGroupBean keep whatever text the
		// recycled row last showed.
		if (tileLayersAndGroups.get(position) instanceof TileLayerBean) {
			holder.tile_layers_item_name.setText(((TileLayerBean) tileLayersAndGroups.get(position)).getName());
		} else if (tileLayersAndGroups.get(position) instanceof TileLayerGroupBean) {
			holder.tile_layers_item_name.setText(((TileLayerGroupBean)tileLayersAndGroups.get(position)).getName());
		}
		
		
		
		// The check state is shown by swapping the checkbox background image, not by calling
		// setChecked on the CheckBox.
		if (isChecked.get(position)) {
			holder.tile_layers_item_checkbox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.check_map_checked));
		} else {
			holder.tile_layers_item_checkbox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.check_map_normal));
		}
		
		// The click handler reports the position captured at bind time, so setOnItemClickListener
		// must be called before a row is tapped, or onClick dereferences a null listener.
		holder.item_tile_layouts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemClick(position);

			}
		});

	}
	
	@Override
	public LocalTileListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_layer, null);
		return new ViewHolder(view);
	}

	public class ViewHolder extends RecyclerView.ViewHolder{
		TextView  tile_layers_item_name;
		CheckBox  tile_layers_item_checkbox;
		View item_tile_layouts;

		/**
		 * Looks up the name text, the check box and the whole clickable row by id in the inflated
		 * item_layer view.
		 */
		public ViewHolder(View view) {
			super(view);

			tile_layers_item_name = (TextView) view.findViewById(R.id.layer_name);
			tile_layers_item_checkbox = (CheckBox) view.findViewById(R.id.layer_map_checkbox);
			item_tile_layouts = view.findViewById(R.id.item_tile_layouts);
		}
	}

	//创建一个回调接口
	public interface onItemClickListener{
		void onItemClick(int position);
	}

	private onItemClickListener listener;

	//提供set方法
	public void setOnItemClickListener(onItemClickListener listener){
		this.listener = listener;
	}
}
