/*
 * Lists a layer's field definitions for editing, one row per StructField showing alias, name, type
 * alias and dictionary text, all drawn in dimgrey at size 14. A tap on the row's click target
 * opens a one-entry popup menu that asks for confirmation, then removes the field from the shared
 * data list and refreshes. A tap on the row container instead opens StructFieldActivity for that
 * field's table and name. Rows are recycled through a ViewHolder kept in the view tag.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.StructFieldActivity;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.view.MListPopupWindow;

import com.draderio.mapzone.data.core.StructField;

import java.util.ArrayList;
import java.util.List;

public class CreateLayerFieldsAdapter extends MListAdapter<StructField> {
	/**
	 * Applied once to each newly inflated row by initData, together with textColor.
	 */
	private float textSize = 14.0F;
	private int textColor;

	public CreateLayerFieldsAdapter(Context context, List<StructField> data) {
		super(context, data);
		hasMore = true;
		// Resolved once here so that binding a row never has to look the colour up again.
		textColor = context.getResources().getColor(R.color.dimgrey);
	}

	@Override
	protected View getMyView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.temlayeredit_fieldlist_item, parent, false);
			holder = new ViewHolder();
			holder.tvFiedAlias=(TextView)convertView
					.findViewById(R.id.layeredit_field_alias);
			holder.tvFiedName=(TextView)convertView
					.findViewById(R.id.layeredit_field_name);
			holder.tvFiedType=(TextView)convertView.findViewById(R.id.layeredit_field_type);
			holder.tvFiedDictionary=(TextView)convertView
					.findViewById(R.id.layeredit_field_dictionary);
			convertView.setTag(holder);
			// Styling is done only on inflation; recycled rows keep their size and colour, so a
			// rebind only has to reset the text.
			initData(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// All four texts are overwritten on every bind, so a recycled row never shows the previous
		// field's values.
		StructField structField = data.get(position);
		holder.tvFiedAlias.setText(structField.sFieldAliasName);
		holder.tvFiedName.setText(structField.sFieldName);
		holder.tvFiedType.setText(structField.getFieldTypeAliasName());
		holder.tvFiedDictionary.setText(getDictionaryWhere(structField));

		return convertView;
	}

	@NonNull
	private String getDictionaryWhere(StructField structField) {
		return structField.getDictionaryInfo();
	}

	private void initData(ViewHolder holder) {
		holder.tvFiedAlias.setTextSize(textSize);
		holder.tvFiedName.setTextSize(textSize);
		holder.tvFiedType.setTextSize(textSize);
		holder.tvFiedDictionary.setTextSize(textSize);
		
		holder.tvFiedAlias.setTextColor(textColor);
		holder.tvFiedName.setTextColor(textColor);
		holder.tvFiedType.setTextColor(textColor);
		holder.tvFiedDictionary.setTextColor(textColor);
		
	}

	@Override
	protected void onMClick(View v, final int position) {
		ArrayList<Integer> image = new ArrayList<Integer>();
		image.add(R.drawable.ic_sketch_delete_pressed);
		ArrayList<String> memuStrs = new ArrayList<String>();
		// The icon list and the label list are parallel, so index 0 in both describes the single
		// menu entry ("Delete").
		memuStrs.add("删除");
		new MListPopupWindow(context, v, image, memuStrs, true, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// pos is the menu index, not the list position; only entry 0 is handled.
				switch (pos){
					case 0:
						// The confirmation asks "Delete field: <name>?" for the field at the list
						// position captured when the menu was opened.
						String content = "是否删除字段："+data.get(position).sFieldName;
						AlertDialogs.getInstance().showCustomViewDialog(context,Constances.app_name, content, false, new AlertDialogs.DialogOnClickListener() {
							
							@Override
							public void onClickListener(View v, Dialog dialog) {
								// The dialog closes on any button, but only a click on a view
								// other than dialog_cancel removes the field.
								dialog.dismiss();
								if(v.getId()!=R.id.dialog_cancel){
									// Removes the field from the list the adapter shares with its
									// creator, then notifyDataSetChanged rebuilds the rows.
									data.remove(position);
									notifyDataSetChanged();
								}
							}
						});
						break;
				}
			}
		});
	}
	@Override
	protected void onMContainerClick(View v, int positon) {
		Intent intent=new Intent(context,StructFieldActivity.class);
		StructField item = getItem(positon);
		// StructFieldActivity receives openStatus 4 and identifies the field by its table name and
		// field name.
		intent.putExtra("openStatus", 4);
		intent.putExtra("tableName", item.dbTableName);
		intent.putExtra("fieldName", item.sFieldName);
		context.startActivity(intent);
	}
	/**
	 * Holds the four TextViews found once per inflated row, so binding skips findViewById.
	 */
	private class ViewHolder{
		TextView tvFiedAlias;
		TextView tvFiedName;
		TextView tvFiedType;
		TextView tvFiedDictionary;
	}
}
