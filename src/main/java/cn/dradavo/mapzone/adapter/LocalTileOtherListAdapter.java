/*
 * Shows single tile layers and tile layer groups, kept in two separate lists, as one RecyclerView
 * list: positions 0 to L-1 are the layers and L onwards are the groups, where L is the number of
 * layers. A SparseBooleanArray over that combined range, built once by the constructor, chooses
 * each row's check image. Row clicks are passed as combined positions to a listener the caller
 * sets.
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

public class LocalTileOtherListAdapter extends RecyclerView.Adapter<LocalTileOtherListAdapter.ViewHolder> {

	private Context context;
	/**
	 * Check flag per combined position; left null when both lists are empty, which is harmless
	 * only because getItemCount is then 0.
	 */
	SparseBooleanArray isChecked;

	private int selPosition = -1;
	private ArrayList<TileLayerBean> tileLayers;
	private ArrayList<TileLayerGroupBean> tileLayerGroups;

	/**
	 * Both lists must be non-null, because initChecked calls isEmpty on each of them.
	 */
	public LocalTileOtherListAdapter(Context context,ArrayList<TileLayerBean> tileLayers,
									 ArrayList<TileLayerGroupBean> tileLayerGroups) {
		this.context=context;
		this.tileLayers = tileLayers;
		this.tileLayerGroups = tileLayerGroups;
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

	public void setIsChecked(SparseBooleanArray isChecked) {
		this.isChecked = isChecked;
	}

	/**
	 * All positions start unchecked; for each map key the first position whose layer or group name
	 * is a substring of the key is checked, and the inner loop then stops, so a key marks at most
	 * one row.
	 */
	private void initChecked() {
		if (!tileLayers.isEmpty() || !tileLayerGroups.isEmpty()) {
			isChecked = new SparseBooleanArray();
			int imageCount = tileLayers.size() + tileLayerGroups.size();
			isChecked = new SparseBooleanArray();
			for(int i=0; i< imageCount; i++) {
				isChecked.put(i, false);
			}
			HashMap<String, MzLocalTileLayer> localTileLayer =  new HashMap<>();
			Set<String> localTileKeys = localTileLayer.keySet();
			for (String key : localTileKeys) {
				// The index goes over both lists at once: with 3 layers and 2 groups, i runs 0 to
				// 4, and i = 4 reads tileLayerGroups.get(1).
				for (int i = 0; i < imageCount; i++) {
					if (i < tileLayers.size() ) {
						TileLayerBean bean = tileLayers.get(i);
						if (key.contains(bean.getName())) {
							isChecked.put(i, true);
							break;
						}
					} else if (i >= tileLayers.size() ) {
						// groups follow the single layers
						TileLayerGroupBean beans = tileLayerGroups.get(i - tileLayers.size());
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
		return tileLayers.size() + tileLayerGroups.size();
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
    // Same split as in initChecked: with 3 layers, position 3 shows the first group's name.
    if(position < tileLayers.size()) {
      holder.tile_layers_item_name.setText(tileLayers.get(position).getName());
    } else {
      holder.tile_layers_item_name.setText(tileLayerGroups.get(position - tileLayers.size()).getName());
    }
		// The check state shows only through the checkbox background image; the CheckBox's own
		// checked state is left untouched.
		if (isChecked.get(position)) {
			holder.tile_layers_item_checkbox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.check_map_checked));
		} else {
			holder.tile_layers_item_checkbox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.check_map_normal));
		}
		// The listener gets the combined position, so the receiver must apply the same split to
		// tell a layer from a group; it also has to be set before any tap, since onClick calls it
		// without a null check.
		holder.item_tile_layouts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemClick(position);
			}
		});
	}

	@Override
	public LocalTileOtherListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// Rows use the item_layer_other layout, which must contain the layer_name,
		// layer_map_checkbox and item_tile_layouts ids that ViewHolder looks up.
		View view = LayoutInflater.from(context).inflate(R.layout.item_layer_other, null);
		return new ViewHolder(view);
	}

	public class ViewHolder extends RecyclerView.ViewHolder{
		TextView  tile_layers_item_name;
		CheckBox  tile_layers_item_checkbox;
		View item_tile_layouts;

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
