/*
 * Shows a RecyclerView list of layers for shape import. The first row uses its own layout with
 * just a name, and every later row shows a layer name plus a geometry-type icon from ViewUtils.
 * One selected row, set from outside with setSelectPos, is marked by making its indicator button
 * visible. Taps are only forwarded to the registered listener, which decides what to select.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.util.ViewUtils;
import cn.dradavo.mapzone.wiget.StatusLayerBean;

import java.util.ArrayList;

public class ImportShapeAdapter extends RecyclerView.Adapter {
    private LayoutInflater layoutInflater;
    ArrayList<StatusLayerBean> data;
    /**
     * -1 means no row is marked.
     */
    private int selectPosition = -1;
    private OnRecyclerViewItemClicklistener clicklistener;

    /**
     * The ordinals serve as view types: ITEM0 (0) for position 0 and ITEM (1) for every other
     * position.
     */
    public enum ITEM_TYPE {
        ITEM0,
        ITEM
    }

    public ImportShapeAdapter(Context context, ArrayList<StatusLayerBean> data) {
        this.layoutInflater = LayoutInflater.from(context);
        this.data = data;
    }

    /**
     * Replaces the list without notifying; the rows change only after the next notify call, such
     * as the one in setSelectPos.
     */
    public void setData(ArrayList<StatusLayerBean> data) {
        this.data = data;
    }

    /**
     * Refreshes every row so that the previously marked row is rebound and loses its indicator.
     */
    public void setSelectPos(int selectPos) {
        this.selectPosition = selectPos;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type picks both the layout and the holder class, and onBindViewHolder tells the
        // two apart with instanceof.
        return viewType == ITEM_TYPE.ITEM0.ordinal() ? new Item0ViewHolder(layoutInflater.inflate(R.layout.import_shape_item1, parent, false)) : new ItemViewHolder(layoutInflater.inflate(R.layout.import_shape_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The first-row holder only ever sits at position 0, so reading data.get(0) shows that
        // row's own name.
        if (holder instanceof Item0ViewHolder) {
            ((Item0ViewHolder) holder).create_layer_name.setText(data.get(0).getName());
            ((Item0ViewHolder) holder).layer_item_cbshow.setVisibility(View.GONE);
        } else {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            StatusLayerBean bean = data.get(position);
            itemViewHolder.layer_name.setText(bean.getName());
            // The icon drawable is chosen from the layer's geometry type.
            int backgroundResource = ViewUtils.getBackgroundResource(bean.getGeometryType());
            itemViewHolder.layer_type.setBackgroundResource(backgroundResource);

            ((ItemViewHolder) holder).layer_item_cbshow.setVisibility(View.GONE);
        }

        // The indicator is hidden above on every bind and shown only here, so a recycled holder
        // never keeps an old mark. Position 0 always gets an Item0ViewHolder, which the cast
        // relies on.
        if (selectPosition == position) {
            if (position == 0) {
                ((Item0ViewHolder) holder).layer_item_cbshow.setVisibility(View.VISIBLE);
            } else {
                ((ItemViewHolder) holder).layer_item_cbshow.setVisibility(View.VISIBLE);
            }
        }


        //设置点击item监听事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, taps do nothing; the position passed on is the one
                // from this bind.
                if (clicklistener != null) {
                    clicklistener.onItemClick(holder.itemView, position);
                }
            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ITEM_TYPE.ITEM0.ordinal() : ITEM_TYPE.ITEM.ordinal();
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return data == null ? 0 : data.size();
    }

    class Item0ViewHolder extends RecyclerView.ViewHolder {
        TextView create_layer_name;
        ImageButton layer_item_cbshow;

        public Item0ViewHolder(View itemView) {
            super(itemView);
            create_layer_name = (TextView) itemView.findViewById(R.id.create_layer_name);
            layer_item_cbshow = (ImageButton) itemView.findViewById(R.id.layer_item_cbshow);
        }
    }


    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView layer_type;
        TextView layer_name;
        ImageButton layer_item_cbshow;


        public ItemViewHolder(View itemView) {
            super(itemView);
            layer_type = (ImageView) itemView.findViewById(R.id.layer_type);
            layer_name = (TextView) itemView.findViewById(R.id.layer_name);
            layer_item_cbshow = (ImageButton) itemView.findViewById(R.id.layer_item_cbshow);
        }
    }

    /**
     * Receives the tapped row view and its adapter position.
     */
    public interface OnRecyclerViewItemClicklistener {
        void onItemClick(View v, int position);
    }

    // 设置监听器
    public void setOnItemClickListener(OnRecyclerViewItemClicklistener ls) {
        this.clicklistener = ls;
    }
}
