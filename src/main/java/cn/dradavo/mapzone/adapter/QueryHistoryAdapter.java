/*
 * Lists saved query history entries, each row a single TextView showing the entry's toString. A
 * call to onMContainerClick reruns that history entry through the owning fragment. A call to
 * onMClick builds a one-entry popup whose delete choice asks for confirmation before the fragment
 * removes the entry by position. Apart from setData, the adapter never edits its list; deleting
 * and querying are left to the fragment.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.query.AdvancedQueryFragment;
import cn.dradavo.mapzone.query.field.HistoryBean;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.view.MListPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class QueryHistoryAdapter extends MListAdapter<HistoryBean> {

    private AdvancedQueryFragment fragment;

    public QueryHistoryAdapter(Context context, List<HistoryBean> data,AdvancedQueryFragment fragment) {
        super(context, data);
        setHasMore(true);
        this.fragment = fragment;
    }

    @Override
    public void setData(List<HistoryBean> data) {
        // Only swaps the list reference; it does not call notifyDataSetChanged itself.
        this.data = data;
    }

    @Override
    protected View getMyView(int position, View convertView, ViewGroup parent) {
        TextView tvHistory;
        if(convertView == null){
            // The row layout's root must be a TextView, because the inflated view is cast directly
            // and reused as the whole row.
            tvHistory = (TextView) inflater.inflate(R.layout.item_history_listview, parent, false);
            convertView = tvHistory;
        }else{
            tvHistory = (TextView)convertView;
        }
        tvHistory.setText(getItem(position).toString());
        return convertView;
    }

    @Override
    protected void onMClick(View v, final int itemPositon) {

        ArrayList<Integer> image = new ArrayList<>();
        image.add(R.drawable.ic_mlist_popup_delete);
        ArrayList<String> memuStrs = new ArrayList<>();
        memuStrs.add("删除");
        // Icons and labels are parallel lists, so index 0 pairs the delete icon with the delete
        // label, which is why case 0 handles deletion.
        MListPopupWindow popupWindow = new MListPopupWindow(context, v, image, memuStrs, true,new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // 删除
                        showDeleteDialog(context, itemPositon);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 显示删除的对话框
     *
     * @param context
     */
    private void showDeleteDialog(Context context, final int itemPositon) {
        AlertDialogs.getInstance().showCustomViewDialog(context,
                Constances.app_name, "确定删除本条历史数据?", false,
                new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener(View v, Dialog dialog) {
                        // The dialog closes first, and then any button other than cancel counts as
                        // confirming the deletion.
                        dialog.dismiss();
                        if (v.getId() != R.id.dialog_cancel)
                            fragment.deleteHistoryByPosition(itemPositon);
                    }
                });
    }

    @Override
    protected void onMContainerClick(View v, int positon) {
        // The click position indexes the data list directly, so it must match the current list.
        fragment.queryByHistory(data.get(positon));
    }

}
