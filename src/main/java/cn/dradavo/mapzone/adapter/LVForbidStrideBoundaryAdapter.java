/*
 * Lists tables as "name:alias" rows with a single-choice marker: the row whose index equals
 * selectPosition shows its check button, and every other row hides it.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.bean.TableNameBean;

import java.util.ArrayList;

public class LVForbidStrideBoundaryAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater inflater;

    private ArrayList<TableNameBean> data;


    /**
     * -1 marks no selection, since no row index equals it.
     */
    private int selectPosition = -1;

    public LVForbidStrideBoundaryAdapter(Context context,ArrayList<TableNameBean> data,int selectPosition) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.data = data;
        this.selectPosition = selectPosition;
    }

    /**
     * Only stores the index; the caller must call notifyDataSetChanged for rows already on screen
     * to update.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public TableNameBean getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // ViewHolder caches the lookups in the view's tag, so findViewById runs only when a row is
        // first inflated.
        if(view == null){
            view = inflater.inflate(R.layout.lv_forbid_stride_boundary_item,viewGroup,false);
            holder = new ViewHolder();
            holder.tv_table_name = view.findViewById(R.id.tv_table_name);
            holder.ib_table_checked = view.findViewById(R.id.ib_table_checked);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        TableNameBean item = data.get(i);
        // Rendered as table name, a colon, then the alias.
        holder.tv_table_name.setText(item.getTableName()+":"+item.getTableAliasName());
        if(selectPosition == i){
            holder.ib_table_checked.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
            // shift when the selection moves.
            holder.ib_table_checked.setVisibility(View.INVISIBLE);
        }

        return view;
    }
    class ViewHolder{
        TextView tv_table_name;
        ImageButton ib_table_checked;
    }
}
