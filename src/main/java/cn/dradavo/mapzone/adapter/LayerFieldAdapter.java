/*
 * Builds one list row per StructField, showing the field's name, a Chinese label for its database
 * type, its length and an optional dictionary name. getView inflates or reuses a row and hands its
 * ViewHolder to initData, which fills all four texts. UniInputTypeToString turns the type into a
 * label, and initData also compares that label to decide how the length is shown. The field list
 * is held by reference and read on every bind.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.view.MListPopupWindow;

import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.StructField;

import java.util.ArrayList;

public class LayerFieldAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference from the constructor. getCount treats null as an empty list, but getItem
     * and getView index it without a null check.
     */
    private ArrayList<StructField> mData;

    public LayerFieldAdapter(Context context, ArrayList<StructField> fieldArr) {
        this.mContext = context;
        this.mData = fieldArr;

    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A row is inflated only when no recycled view is offered; the ViewHolder stored in the
        // tag saves the four findViewById lookups on later binds.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.layer_filed_item, viewGroup, false);
            holder = new ViewHolder();

            holder.field_name = (TextView) view.findViewById(R.id.field_name);
            holder.field_type = (TextView) view.findViewById(R.id.field_type);
            holder.field_length = (TextView) view.findViewById(R.id.field_length);
            holder.field_dictionary = (TextView) view.findViewById(R.id.field_dictionary);

            view.setTag(holder); //绑定ViewHolder对象
        } else {
            holder = (ViewHolder) view.getTag(); //取出ViewHolder对象
        }
        StructField structField = mData.get(i);

        initData(holder,structField);
        return view;
    }

    private void initData(ViewHolder holder, StructField structField) {
        holder.field_name.setText(structField.toString());
        holder.field_type.setText(UniInputTypeToString(structField.dbFieldType));
        // The decimal check compares the label text, so renaming the DOUBLE label changes the
        // format; for iMaxLen 10 and iDecimalDigits 2 this shows "(10 , 2)", while other types
        // show only the max length, e.g. "20".
        if (UniInputTypeToString(structField.dbFieldType).equals("小数型")){
            holder.field_length.setText("("+String.valueOf(structField.iMaxLen) + " , " +String.valueOf(structField.iDecimalDigits)+")");
        }else{
            holder.field_length.setText(""+structField.iMaxLen);
        }

        // The dictionary name is taken only when the field has a dictionary and its where-clause
        // mentions C_DOMAIN; every other path writes an empty string so a recycled row does not
        // keep the previous field's text.
        if (structField.hasDictionary()) {
            String sCodeTableWhere = structField.sCodeTableWhere;
            if (sCodeTableWhere.contains("C_DOMAIN")) {
                // Splitting on single quotes makes element 1 the text between the first and second
                // quote, e.g. C_DOMAIN='X' gives "X".
                String[] split = sCodeTableWhere.split("'");
                holder.field_dictionary.setText(split[1]);
            }
            else {
                holder.field_dictionary.setText("");
            }
        }
        else {
            holder.field_dictionary.setText("");
        }

    }

    class ViewHolder {
        TextView field_name, field_type, field_length,field_dictionary;
    }


    /**
     * Builds a one-entry popup anchored to the given view; choosing the entry only shows a toast
     * and changes no data.
     */
    private void showListMenu(View view) {

        ArrayList<Integer> images = new ArrayList<>();
        images.add(R.drawable.ic_delete_black);

        final ArrayList<String> titles = new ArrayList<>();
        titles.add("删除字段");

        MListPopupWindow menu = new MListPopupWindow(mContext, view,
                images, titles, true, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0:

                        Toast.makeText(mContext, "删除字段", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Toast.makeText(mContext, "无操作", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
    }

    /**
     * Maps each listed DBFieldType to its display label; any other type falls through to the empty
     * string.
     */
    private String UniInputTypeToString(DataTypes.DBFieldType dbFieldType) {
        String str = "";
        switch (dbFieldType) {
            case DB_FIELDTYPE_STRING:
                str = "文本";
                break;
            case DB_FIELDTYPE_INTEGER:
                str = "整型";
                break;
            case DB_FIELDTYPE_DOUBLE:
                str = "小数型";
                break;
            case DB_FIELDTYPE_DATE:
                str = "日期";
                break;
            case DB_FIELDTYPE_DATETIME:
                str = "日期时间";
                break;
            case DB_FIELDTYPE_BLOB:
                str = "二进制";
                break;
            default:
                break;
        }

        return str;

    }

}
