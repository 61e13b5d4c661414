/*
 * Single-choice list of count-case names that shows a marker beside the selected row.
 * selectedPosition starts at -1 and becomes 0 on the first getView. It moves when a row is tapped
 * while this adapter is the list's item click listener, and each move is reported to the hosting
 * AreaOrLengthFieldSettingActivity as a 1-based string.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.AreaOrLengthFieldSettingActivity;

import java.util.ArrayList;

public class CountAreaOrLengthCaseAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private ArrayList<String> mData;

    private Context mContext;

    View lastSelect;

    /**
     * -1 means nothing has been chosen yet, and getView turns it into 0, so the first row appears
     * selected by default. Calling getSelectItem before any getView calls getItem(-1), which
     * throws IndexOutOfBoundsException.
     */
    public int selectedPosition = -1;

    public CountAreaOrLengthCaseAdapter(Context context,ArrayList<String> data){
        this.mContext = context;
        this.mData = data;
    }
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHoler viewHoler;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.coordinate_list_item, viewGroup, false);
            viewHoler = new ViewHoler();
            viewHoler.count_case_name = view.findViewById(R.id.coordinate_name);
            viewHoler.count_case_select = view.findViewById(R.id.coordinate_select);
            view.setTag(viewHoler);
        } else {
            viewHoler = (ViewHoler) view.getTag();
        }
        String coutCaseName = mData.get(position);
        viewHoler.count_case_name.setText(coutCaseName);
        if (selectedPosition == -1){
            selectedPosition = 0;
        }
        // Visibility is set in both branches so a recycled view drops the marker of the row it
        // showed before.
        if (position == selectedPosition) {
            viewHoler.count_case_select.setVisibility(View.VISIBLE);
        } else {
            viewHoler.count_case_select.setVisibility(View.GONE);
        }
        return view;
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // A tap on the selected row does nothing. Otherwise the activity receives position + 1 as
        // text, so the third row (position 2) sends "3", and the list redraws. The context must be
        // AreaOrLengthFieldSettingActivity, or the cast throws ClassCastException.
        if (position != selectedPosition) {
            selectedPosition = position;
            ((AreaOrLengthFieldSettingActivity)mContext).setCountCasePos(""+(position + 1));
            notifyDataSetChanged();
        }
    }

    public String getSelectItem(){
        return getItem(selectedPosition);
    }
     /**
      * Changes the selection without notifying the activity or redrawing; the marker moves only
      * after notifyDataSetChanged.
      */
     public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
    public int getSelectedPosition() {
        return selectedPosition;
    }
    class ViewHoler {
        private TextView count_case_name;
        private ImageView count_case_select;
    }
}
