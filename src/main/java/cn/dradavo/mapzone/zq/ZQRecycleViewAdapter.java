/*
 * Shows a list of Node entries, one inflated row per node, with the node's name in a TextView.
 * setData swaps in the list and refreshes every row. At bind time each name view gets its Node as
 * its tag and a click handler, which passes the view and the row's current position to the
 * listener set with setOnItemClickLitener.
 */
package cn.dradavo.mapzone.zq;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.Node;

/**
 * The child regions of the chosen region, one name each; a tap hands the name's view, tagged
 * with its region, to the listener.
 */
public class ZQRecycleViewAdapter extends RecyclerView.Adapter<ZQRecycleViewAdapter.ViewHolder> {

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    private Context context;
    private List<Node> data = new ArrayList<>();
    private OnItemClickLitener onItemClickLitener;

    public ZQRecycleViewAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Node> data) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list show
        // only after another notify; null becomes an empty list.
        this.data = data == null ? new ArrayList<Node>() : data;
        notifyDataSetChanged();
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.item_gridview_filter_zq, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Node node = data.get(position);
        // The tag lets the listener read the Node back from the clicked view.
        holder.tvName.setTag(node);
        holder.tvName.setText(node.getName());
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickLitener != null) {
                    // The position is read at click time because the holder can be reused or moved
                    // after binding; it can be RecyclerView.NO_POSITION if the row was just
                    // removed. The listener is also read at click time, so one set later works on
                    // rows that are already bound.
                    onItemClickLitener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.zq_name_tv);
        }
    }
}
