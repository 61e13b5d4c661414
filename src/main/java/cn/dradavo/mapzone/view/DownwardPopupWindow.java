/*
 * Shows a drop-down list of strings under an anchor view, with one row optionally marked as
 * selected. The constructors size the popup from the anchor width and a row height from Constance,
 * capping it at a given number of visible rows. They then build a ListView whose inner adapter
 * renders each row as a CheckBox. setSelectPosition only stores an index, which rows read when
 * they are next bound.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.PopAdapter;

import com.draderio.mapzone.utils.Constance;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;

public class DownwardPopupWindow  extends MListPopupWindow {

    /**
     * Row index drawn as selected; -1 matches no row, so nothing is highlighted until
     * setSelectPosition is called.
     */
    private int selectPosition = -1;
    
    /**
     * The anchor must already be laid out, since getWidth returns 0 before layout, and context
     * must be an Activity because of the cast. Height is the smaller of all rows and
     * showItemMaxCount rows, plus the list margin dimension; for example 5 items, a maximum of 3
     * and 48 px rows give min(240, 144) = 144 px plus the margin, so the list scrolls.
     */
    public DownwardPopupWindow(Context context, float widthSclae,int showItemMaxCount, View anchor,ArrayList<String> data, ArrayList<Integer> imgIds,AdapterView.OnItemClickListener itemListen) {
        super(context, anchor, itemListen);
        this.data = data;
        imag = imgIds;
        width = (int)(anchor.getWidth() * widthSclae);
        int itemHeihgt =   Constance.getItemHeight((Activity)context);
        maxheight = showItemMaxCount * itemHeihgt;
        height =(int)( Math.min(data.size() * (itemHeihgt), maxheight) +  context.getResources().getDimension(R.dimen.list_listview_margin));
        setWidth(width);
        setHeight(height);
        View view = createContentView();
        setContentView(view);
    }

    /**
     * Same sizing as the other constructor, but the popup is exactly as wide as the anchor.
     */
    public DownwardPopupWindow(Context context,int showItemMaxCount, View anchor,ArrayList<String> data, ArrayList<Integer> imgIds,AdapterView.OnItemClickListener itemListen){
        super(context, anchor, itemListen);
        this.data = data;
        imag = imgIds;
        width = anchor.getWidth();
        int itemHeihgt =   Constance.getItemHeight((Activity)context);
        maxheight = showItemMaxCount * itemHeihgt;
        height =(int)( Math.min(data.size() * (itemHeihgt), maxheight) + context.getResources().getDimension(R.dimen.list_listview_margin));
        setWidth(width);
        setHeight(height);
        View view = createContentView();
        setContentView(view);
    }

    @Override
    protected View createContentView() {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lv_group = (ListView) mInflater.inflate(R.layout.downpop_layout, null);
        DownwardPopupAdapter popAdapter = new DownwardPopupAdapter(context, imag, data);
        lv_group.setAdapter(popAdapter);
        // This window is registered as the row click handler; the listener given to the
        // constructor was handed to the base class.
        lv_group.setOnItemClickListener(this);
        return lv_group;
    }

    public void setSelectPosition(int position){
        selectPosition = position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void show() {
        setAnimationStyle(R.style.down_pop_show);
        showAsDropDown(parent, 0, 0);
    }

    @SuppressWarnings("deprecation")
    public void showUpward(){
        showAsDropDown(parent, 0, 0);
    }
    

    /**
     * Returns the computed popup height, margin included, rather than the maxheight row cap.
     */
    @Override
    public int getMaxheight() {
    	return height;
    }
    
    private class DownwardPopupAdapter extends PopAdapter {

        private LayoutInflater inflater;
        private int paddingLeft;
        //这是单元格的高度
        private int itemHeight;
        
        public DownwardPopupAdapter(Context ctx,ArrayList<Integer> image, ArrayList<String> data){
            super(ctx,image,data);
            inflater = LayoutInflater.from(ctx);
            this.itemHeight = Constance.getItemHeight((Activity)ctx);
            paddingLeft =(int) SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, 2f);
        }
        
        @SuppressWarnings("deprecation")
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are configured once here: the select view is hidden, the CheckBox gets its
            // button drawable and the height is fixed; recycled rows keep these settings.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.editpop_item_layout, parent, false);
                holder = new  ViewHolder();
                holder.ivArrow = (CheckBox) convertView.findViewById(R.id.editpop_item_arrow);
                holder.btnSelect =convertView.findViewById(R.id.editpop_item_select);
                holder.btnSelect.setVisibility(View.GONE);
                holder.ivArrow.setButtonDrawable(R.drawable.measure_uintset_item);
                convertView.setTag(holder);
                //设置高度
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
                params.height = itemHeight;
                // With no images the padding is removed and the content centred; the row root must
                // be a LinearLayout for this cast.
                if(this.image == null || this.image.isEmpty())
                {
                    convertView.setPadding(0, 0, 0, 0);
                    ((LinearLayout)convertView).setGravity(Gravity.CENTER);
                }
                convertView.setLayoutParams(params);
            }  else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every row is set or cleared here, so a recycled view does not keep an old selection.
            holder.ivArrow.setSelected(DownwardPopupWindow.this.selectPosition == position);
            holder.ivArrow.setText(DownwardPopupWindow.this.data.get(position));
            return convertView;
            
        }
        
        class ViewHolder{
            private CheckBox ivArrow;
            private TextView tvContent;
            private View btnSelect;
        }
        
    }


}
