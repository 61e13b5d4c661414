/*
 * Shows one row for each auto-fill rule in a list, with the target field's alias, a readable
 * value, the fill type name and a delete button. Field aliases and dictionary names are resolved
 * through the Struct of the table named in the constructor. Cross-layer values are resolved
 * through DataManager and the map's feature layers. When a cross-layer rule points at a field its
 * table lacks, getValueText returns an empty string and records errorInfo. Rendering that row then
 * raises a dialog once per adapter. The delete button hands the row position to the hosting
 * AttributeAutoFillActivity, so the adapter only works inside that activity.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.AttributeAutoFillActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.util.AlertDialogs;

import com.draderio.mapzone.data.bean.AutoFillFieldValueBean;
import com.draderio.mapzone.data.bean.FieldAutoFillConst;
import com.draderio.mapzone.data.bean.FieldAutoFillCrossLayer;
import com.draderio.mapzone.data.bean.IFieldAutoFill;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;

public class AttributeAutoFillAdapter extends BaseAdapter {
    /**
     * Written by getTableAppendFieldStr when a source field is missing, and shown then cleared by
     * showErrorDialog.
     */
    private  String errorInfo;
    private Context mContext;
    /**
     * Replaced wholesale by setData; getCount reads its size directly, so it must not be null.
     */
    private List<AutoFillFieldValueBean> data = new ArrayList<>();
    /**
     * Stays null when the constructor's table name is unknown, and then getFileAliasName and
     * getValue fall back to their defaults.
     */
    private Struct structInfo;
    /**
     * Set once a dialog has been shown and never reset here, so later missing-field rows in this
     * adapter show no dialog.
     */
    private boolean isShowError = false;

    public AttributeAutoFillAdapter(Context context, String strTableName) {
        mContext = context;

        Table table = DataManager.getInstance().getTableByName(strTableName);
        if (table != null) {
            structInfo = table.getStructInfo();
        }

        String strLog="AttributeAutoFillAdapter，属性自动填写";
        MZLog.MZStabilityLog(strLog);
    }

    /**
     * Swaps only the list reference; the ListView redraws after the caller notifies the adapter.
     */
    public void setData(List<AutoFillFieldValueBean> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public AutoFillFieldValueBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep the ViewHolder from createItemView, so only newly inflated rows build
        // and tag a holder.
        if (convertView == null) {
            convertView = createItemView(parent);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        initItemData(position, holder);
        return convertView;
    }

    private void initItemData(int position, ViewHolder holder) {
        AutoFillFieldValueBean item = getItem(position);

        String fieldName = getFileAliasName(structInfo, item.getFieldName());
        holder.tvFieldName.setText(fieldName);
        String value = getValueText(structInfo, item);
        holder.tvValue.setText(value);
        holder.tvFillType.setText(item.getTypeName());
        holder.imageView.setBackgroundResource(getActionIcon(position));

        // Stores the row position on the delete button so the shared actionListen knows which rule
        // to delete.
        holder.btnAction.setTag(position);

        // 有错误信息，弹窗弹出来
        if (TextUtils.isEmpty(value)) {
            showErrorDialog();
        }
    }

    private void showErrorDialog() {
        // Guards against a dialog for every bind, since getView runs again on scrolling and
        // refresh.
        if (!isShowError) {
            String app_name = MapzoneConfig.getInstance().getAppName();
            AlertDialogs.getInstance().showCustomViewDialog(mContext,app_name, errorInfo);
            errorInfo = "";
            isShowError = true;
        }
    }

    /**
     * Returns the field's alias from the struct, or the placeholder label when the name is empty,
     * the struct is null or the field is not found.
     */
    public static String getFileAliasName(Struct structInfo, String strFieldName) {
        String sFiledName = "字段";
        if (!TextUtils.isEmpty(strFieldName) && structInfo != null) {
            StructField structField = structInfo.getStructField(strFieldName);
            if (structField != null) {
                sFiledName = structField.sFieldAliasName;
            }
        }
        return sFiledName;
    }

    /**
     * Falls back to the placeholder label for a null or empty item, for a fill type other than
     * constant or cross-layer, or when the content class does not match the type.
     */
    public String getValueText(Struct structInfo, AutoFillFieldValueBean item) {
        String result = "值";
        if (item != null && !item.isEmpty()) {
            int filLType = item.getFillType();
            IFieldAutoFill autoFill = item.getAutoFillContent();
            switch (filLType) {
                // 常量值
                case AutoFillFieldValueBean.AUTO_FILL_TYPE_CONST:
                    if (autoFill instanceof FieldAutoFillConst) {
                        FieldAutoFillConst fieldAutoFillConst = (FieldAutoFillConst) autoFill;
                        result = getValue(structInfo, item.getFieldName(), fieldAutoFillConst);
                    }
                    break;
                // 跨图层取值
                case AutoFillFieldValueBean.AUTO_FILL_TYPE_CROSS_LAYER:
                    if (autoFill instanceof FieldAutoFillCrossLayer) {
                        FieldAutoFillCrossLayer autoFillCrossLayer = (FieldAutoFillCrossLayer) autoFill;
                        result = getTableAppendFieldStr(autoFillCrossLayer);
                    }
                    break;

            }
        }
        return result;
    }

    /**
     * Formats a cross-layer source as layer name plus field in brackets, e.g. table T1 on layer
     * Roads with field W aliased Width gives Roads【Width】. An empty table or field name, or an
     * unknown table, keeps the raw field name. Only a known table lacking the field gives an empty
     * string and fills errorInfo.
     */
    private String getTableAppendFieldStr(FieldAutoFillCrossLayer autoFillCrossLayer) {
        String tableName = autoFillCrossLayer.getTableName();
        String layerName= getLayerNameByTableName(tableName);
        String strSrcField = autoFillCrossLayer.getFieldName();

        // The layer name may be empty here, giving just 【W】; an empty field name gives brackets
        // holding null or nothing.
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(strSrcField)) {
            return layerName + "【" + strSrcField + "】";
        }

        Table table = DataManager.getInstance().getTableByName(tableName);
        if (table != null) {
            StructField structField = table.getStructField(strSrcField);
            if (structField != null) {
                return layerName + "【" + structField.sFieldAliasName + "】";
            } else {
                errorInfo = strSrcField + "在 " + table.toString() + " 没有找到";
            }
        } else {
            return layerName + "【" + strSrcField + "】";
        }

        return "";
    }

    /**
     * Looks the layer up on the application's current map, returning an empty name when the table
     * has none.
     */
    private String getLayerNameByTableName(String tableName) {
        String layerName="";
        if (TextUtils.isEmpty(tableName)){
            return layerName;
        }
        FeatureLayer featureLayer=MapzoneApplication.getInstance().getGeoMap().getFeatureLayerByTableName(tableName);
        if (featureLayer!=null){
            layerName=featureLayer.getName();
        }
        return layerName;
    }

    /**
     * Special constants are replaced by their display name. Other constants are turned into
     * dictionary text when the target field has a dictionary holding that code, e.g. code 01
     * becomes the item's code-and-name string; otherwise the raw value is returned.
     */
    private String getValue(Struct structInfo, String fieldName, FieldAutoFillConst fieldAutoFillConst) {
        String value = fieldAutoFillConst.getValue();

        // 特殊值
        if (fieldAutoFillConst.getType() == FieldAutoFillConst.CONST_TYPE_SPECIAL) {
            return FieldAutoFillConst.getSpecialValueName(value);
        } else {
            if (!TextUtils.isEmpty(fieldName) && structInfo != null) {
                StructField structField = structInfo.getStructField(fieldName);
                if (structField != null) {
                    if (structField.hasDictionary()) {
                        // 替换掉代码项
                        Dictionary dictionary = DataManager.getInstance().getDictionary(structField);
                        if (dictionary != null) {
                            DictionaryItem dictionaryItem = dictionary.find(value);
                            if (dictionaryItem != null) {
                                return dictionaryItem.getCodeAndName();
                            }
                        }
                    }
                }
            }
        }
        return value;
    }

    /**
     * Every row uses the delete icon whatever its position.
     */
    private int getActionIcon(int position) {
        return R.drawable.ic_query_condition_delete;
    }

    private View createItemView(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_layout_attribute_auto_fill, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.tvFieldName = view.findViewById(R.id.tv_field_name_attribute_auto_fill);
        holder.tvValue = view.findViewById(R.id.tv_field_value_attribute_auto_fill);
        holder.tvFillType = view.findViewById(R.id.tv_fill_type_attribute_auto_fill);
        holder.imageView = view.findViewById(R.id.im_action_button_attribute_auto_fill);
        holder.btnAction = view.findViewById(R.id.fl_btn_action_attribute_auto_fill);
        holder.btnAction.setOnClickListener(actionListen);

        view.setTag(holder);
        return view;
    }

    private View.OnClickListener actionListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            // The instanceof test also rejects a null tag, so a button not yet bound is ignored.
            if (object != null && object instanceof Integer) {
                int position = (int) object;
                Context context = v.getContext();
                // The click's context must be an AttributeAutoFillActivity; any other host fails
                // on this cast.
                AttributeAutoFillActivity attributeAutoFillActivity = (AttributeAutoFillActivity) context;
                attributeAutoFillActivity.deleteItem(position);
            }
        }
    };

    private class ViewHolder {
        public TextView tvFieldName;
        public TextView tvValue;
        public TextView tvFillType;
        public ImageView imageView;
        public FrameLayout btnAction;
    }
}
