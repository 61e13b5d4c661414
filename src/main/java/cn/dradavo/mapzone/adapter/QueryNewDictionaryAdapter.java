/*
 * Fills a list with dictionary entries shaped "code-label", showing the text after the first "-"
 * in a centered, single-line black cell. The list is capped at six cells: getCount records whether
 * there are more than six names, and getView then shows five labels followed by a "。。。" cell.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import java.util.ArrayList;

public class QueryNewDictionaryAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> names;
	boolean isShowAll=false;
	/**
	 * Set as a side effect of getCount and read by getView, which relies on the count having been
	 * taken for the current names first.
	 */
	boolean numIsGreater6=false;
	
	public QueryNewDictionaryAdapter(Context context,ArrayList<String> names) {
		this.context=context;
		this.names=names;
	}

	public void setShowIsAllNums(Boolean isShowAll){
		this.isShowAll=isShowAll;
	}
	
	public void setNames(ArrayList<String> names){
		
		// notifyDataSetChanged is not called here, so the list keeps its old cells until the
		// caller triggers a redraw.
		this.names=names;
	}
	
	@Override
	public int getCount() {
		int numItem = 0;
		// With 8 names the count is 6 and the flag is true, so positions 0 to 4 show labels and
		// position 5 shows "。。。".
		if (names.size() > 6) {
			numIsGreater6 = true;
			numItem = 6;
		} else {
			numIsGreater6 = false;
			numItem = names.size();
		}
		return numItem;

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
		 textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(
		 R.dimen.text_size_small2));
		 textView.setGravity(Gravity.CENTER);
		 textView.setTextColor(Color.BLACK);
		 textView.setSingleLine(true);
		 textView.setBackgroundResource(R.drawable.query_simple_item_selected_bg);
		 textView.setPadding(2, (int)context.getResources().getDimension(R.dimen.padding_8) ,
		 2, (int)context.getResources().getDimension(R.dimen.padding_8));
		 
		 if (numIsGreater6) {
			 if (position<5) {
				 // A name without "-" leaves its cell blank.
				 int length2 = names.get(position).split("-").length;
					if (length2>1){
						textView.setText(names.get(position).split("-")[1]);
					}
			} else {
				textView.setText("。。。");
			}
		} else {
			int length2 = names.get(position).split("-").length;
			if (length2>1){
				textView.setText(names.get(position).split("-")[1]);
			}
		}
		 return textView;
	}
}
