/*
 * Spinner adapter that lists allFields, showing each entry's alias, or its name when the alias is
 * empty. When the parent is a Spinner, position 0 is shown blank with a hint asking for a sort
 * field. Elsewhere, such as in the dropdown list, every entry shows its text.
 */
package com.draderio.mapzone.sort;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class SortFieldAdapter extends BaseAdapter{

    private ArrayList<SortObject> allFields;
    private Context mContext;

    public SortFieldAdapter(Context context,ArrayList<SortObject> allFields){
        mContext=context;
        this.allFields=allFields;
    }

    @Override
    public int getCount() {
        return allFields.size();
    }

    @Override
    public SortObject getItem(int position) {
        return allFields.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView= LayoutInflater.from(this.mContext)
                    .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }

        SortObject sortObj=getItem(position);
        // The cast relies on the root of simple_spinner_dropdown_item being a TextView.
        TextView tv=(TextView)convertView;
        // Only the collapsed spinner view gets a Spinner as parent, so the blank-plus-hint form
        // appears there and not in the dropdown rows.
        if(parent instanceof Spinner && position==0){
            tv.setText("");
            tv.setHint("请选择排序字段");
        }else {
            tv.setText(sortObj.toString());
        }
        return convertView;
    }
}
