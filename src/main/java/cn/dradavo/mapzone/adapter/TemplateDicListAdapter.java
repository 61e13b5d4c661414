/*
 * Lists dictionaries by domain name, one text row each. The constructor passes no data to the base
 * adapter and then calls updateData, whose body is empty.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.data.dictionary.DoMainNameDic;

public class TemplateDicListAdapter extends MListAdapter<DoMainNameDic> {
	public TemplateDicListAdapter(Context context) {
		super(context, null);
		updateData();
	}

	public void updateData() {

	}
	
	@Override
	protected View getMyView(int position, View convertView, ViewGroup parent) {
		TextView tvDictionaryName;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_textview_downward_dic, parent, false);
			tvDictionaryName = (TextView) convertView.findViewById(R.id.pop_text_dic);
			// The TextView itself serves as the tag, with no separate holder class.
			convertView.setTag(tvDictionaryName);
		} else {
			tvDictionaryName = (TextView) convertView.getTag();
		}

		showName(tvDictionaryName, position);
		return convertView;
	}

	public void showName(TextView textView,int position) {
		// Shows the domain name of the item at this position.
		textView.setText(this.getItem(position).getDoMainName());
	}

	@Override
	protected void onMClick(View v, int positon) {
	}

	@Override
	protected void onMContainerClick(View v, int positon) {
		
	}

	@Override
	public void deleteSelect() {
		super.deleteSelect();
	}
}
