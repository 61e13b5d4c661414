/*
 * Adapter for the sort-order rows: each entry of sortList shows its 1-based rank, an ascending or
 * descending icon, and a spinner that picks the field from allFields. The spinner and the icon
 * button both carry the row's SortObject as their tag. The spinner listener copies the chosen
 * field's name and alias into that object, and the click listener toggles its direction and
 * redraws the list. Both lists are the caller's own references, so every edit lands in the
 * SortObject instances the caller holds.
 */
package com.draderio.mapzone.sort;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.draderio.R;

import java.util.ArrayList;

public class SortAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SortObject> sortList=new ArrayList<>();
    private ArrayList<SortObject> allFields=new ArrayList<>();
    /**
     * 构造方法
     * @param context
     * @param allFields
     * @param sortList
     */
    public SortAdapter(Context context, ArrayList<SortObject> allFields, ArrayList<SortObject> sortList) {
        this.context = context;
        // The constructor arguments replace the empty lists created by the field initialisers.
        this.allFields=allFields;
        this.sortList=sortList;

    }

    @Override
    public int getCount() {
        return sortList.size();
    }

    @Override
    public SortObject getItem(int position) {
        return sortList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup rlImageBtu;
        Spinner   spField;

        // Listeners and the spinner adapter are attached only when a row is inflated. Recycled
        // rows keep them, and because the listeners read the tag rather than a captured position,
        // they act on whichever SortObject is bound to the row now.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_sort_list, parent, false);
            rlImageBtu=(ViewGroup) convertView .findViewById(R.id.rl_image_item_sort_list);
            spField=(Spinner) convertView.findViewById(R.id.sp_order_field_item_sort_list);
            rlImageBtu.setOnClickListener(viewListen);
            final SortFieldAdapter adapter=new SortFieldAdapter(context,allFields);
            spField.setAdapter(adapter);
            spField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Object obj = parent.getTag();
                    if (obj != null && obj instanceof SortObject) {
                        SortObject fieldObj = (SortObject) obj;
                        // The spinner position indexes allFields directly, because
                        // SortFieldAdapter lists allFields in the same order. When
                        // SortListActivity is the caller, position 0 is its placeholder, so
                        // choosing it makes the row empty.
                        SortObject selectField = allFields.get(position);
                        fieldObj.setNames(selectField.getName(),selectField.getAliasName());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        }else{
            rlImageBtu	    =(ViewGroup) convertView .findViewById(R.id.rl_image_item_sort_list);
            spField=(Spinner) convertView.findViewById(R.id.sp_order_field_item_sort_list);

        }

        TextView    tvGrade  	= (TextView) convertView.findViewById(R.id.tv_grade_item_sort_list);
        ImageView   imOrderBy   = (ImageView) convertView.findViewById(R.id.im_image_item_sort_list);

        SortObject itemData = this.getItem(position);

        // The rank is 1-based: row 0 shows "1".
        tvGrade.setText(Integer.toString(position + 1, 10));
        if (itemData.isASC()) {
            imOrderBy.setBackgroundResource(R.drawable.ic_order_by_asc);
        } else {
            imOrderBy.setBackgroundResource(R.drawable.ic_order_by_desc);
        }

        // A name with no match selects position 0. The tag is refreshed alongside, so the listener
        // writes back into this row's current object.
        spField.setSelection(getSpinnerPosition(itemData.getName()));
        spField.setTag(itemData);
        rlImageBtu.setTag(itemData);

        return convertView;
    }

    /**
     * Returns the index of the first entry whose name equals field, or 0 when none matches, e.g.
     * allFields [空, a, b] and field "b" give 2. field must be non-null, because equals is called
     * on it.
     */
    private int getSpinnerPosition(String field) {
        int index=0;
        for(SortObject sortObj:allFields){
            if(field.equals(sortObj.getName()))
            {
                return index;
            }
            index++;
        }
        return 0;
    }



    // =====================================  图像按钮事件 ==================================
    /*   功能说明： 按钮用作切换升降排序图标   */
    private View.OnClickListener viewListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag=v.getTag();
            if (tag!=null && tag instanceof SortObject){
                SortObject itemData = (SortObject)tag;
                itemData.toggle();
                notifyDataSetChanged();
            }
        }
    };

}
