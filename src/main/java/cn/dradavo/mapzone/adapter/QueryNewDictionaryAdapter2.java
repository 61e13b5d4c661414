/*
 * Lists every dictionary entry of one field, each shaped "id-label", showing the label and
 * highlighting the entries whose id is currently selected. The selection is read on each draw from
 * the static QueryFileldsAdapter2.filters map under the field's name, as a comma-joined id list.
 * setNames replaces both the entries and the field but does not call notifyDataSetChanged.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.data.core.StructField;

import java.util.ArrayList;
import java.util.HashMap;

public class QueryNewDictionaryAdapter2 extends BaseAdapter {
	private Context context;
	private ArrayList<String> names;
	private StructField structField;
	boolean isShowAll=false;
	
	public QueryNewDictionaryAdapter2(Context context,ArrayList<String> names,StructField structField) {
		this.context=context;
		this.names=names;
		this.structField=structField;
	}

	public void setShowIsAllNums(Boolean isShowAll){
		this.isShowAll=isShowAll;
	}
	
	public void setNames(ArrayList<String> names,StructField structField){
		
		this.names=names;
		this.structField=structField;
	}
	
	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = new TextView(context);
		// A name without "-" gets a bare, empty TextView with none of the styling below.
		int length2 = names.get(position).split("-").length;
		if (length2>1){
			//id
			String name = names.get(position).split("-")[0];
			//中文名
			textView.setText(names.get(position).split("-")[1]);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_small2));
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.BLACK);
			textView.setSingleLine(true);
			
			 // The map is read on every getView call, so a redraw shows selection changes made
			 // since the last one.
			 HashMap<String, String> filters = QueryFileldsAdapter2.filters;
			 //已选择item
			 String names = filters.get(structField.sFieldName);
			 
			 //默认为未选中状态
			 textView.setBackgroundResource(R.drawable.query_simple_item_bg);
			 
			 // With a stored value "01,03", the entry "03-x" gets the selected background; ids
			 // must match exactly, so "3" would not match "03".
			 if (!TextUtils.isEmpty(names)) {
				 //已经选择item的id数组
				 String[] split = names.split(",");
				 boolean isContain=false;
				 for (String splitname:split) {
					if (name.equals(splitname)) {
						//已经被选中
						isContain=true;
						break;
					}
				}
				 
				 if (isContain) {
					 textView.setBackgroundResource(R.drawable.query_simple_item_selected_bg);
				 }
			 
			}
			// Padding is applied only to cells that have a label.
			textView.setPadding(2, (int)context.getResources().getDimension(R.dimen.padding_8) ,
					2, (int)context.getResources().getDimension(R.dimen.padding_8));
			
		}
		
		return textView;
	}
}
