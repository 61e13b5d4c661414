/*
 * Fills a grid of recent coordinate entries, each a comma-separated pair of numbers, showing them
 * either as longitude and latitude text or as X and Y rounded to two decimals, chosen by showType.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import java.text.DecimalFormat;

public class CDLocationHistoryGridViewAdapter extends BaseAdapter{
    private  Context context;
    /**
     * Each entry must hold at least two comma-separated parts; getView splits on the comma and
     * reads indexes 0 and 1.
     */
    private String[] historys;
    private int showType;

    public CDLocationHistoryGridViewAdapter(Context context, String[] historys, int showType) {
        this.context=context;
        this.historys=historys;
        this.showType=showType;
    }

    /**
     * Replaces the entries and display mode together; the grid redraws once the caller notifies
     * the adapter.
     */
    public  void setDate(String[] historys, int showType){
        this.historys=historys;
        this.showType=showType;
    }

    @Override
    public int getCount() {
        return historys.length;
    }

    @Override
    public Object getItem(int i) {
        return historys[i];
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {

            view = LayoutInflater.from(context).inflate(R.layout.coordinate_location_history_item, null);
            holder = new ViewHolder();

            holder.history_gv_top = (TextView) view.findViewById(R.id.history_gv_top);
            holder.history_gv_bottom = (TextView) view.findViewById(R.id.history_gv_bottom);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();

        }

        String history=historys[i];
        // Types 1 and 2 show the raw text of each part, with no parsing or rounding.
        if (showType==1||showType==2){
            holder.history_gv_top.setText("经度:"+historys[i].split("[,]")[0]);
            holder.history_gv_bottom.setText("纬度:"+history.split("[,]")[1]);
        }else{
            // Other types parse both parts as doubles, so a part that is not a number throws here.
            double x =Double.parseDouble(historys[i].split("[,]")[0]);
            double y =Double.parseDouble(historys[i].split("[,]")[1]);

            // Two integer digits at least and two decimals, e.g. 3.14159 shows as X:03.14 and
            // 118.5 as Y:118.50.
            DecimalFormat df=new DecimalFormat("00.00");
            holder.history_gv_top.setText("X:"+df.format(x));
            holder.history_gv_bottom.setText("Y:"+df.format(y));
        }

        return view;
    }

    class ViewHolder{

        // x/经度坐标数值
        private TextView history_gv_top;
        // y/纬度坐标数值
        private TextView history_gv_bottom;
    }
}
