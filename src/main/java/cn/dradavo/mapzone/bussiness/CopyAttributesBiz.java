/*
 * Copies chosen attribute values from one map feature onto another feature of the same layer.
 * copy() stores the single selected feature-layer feature as a CopyPasteBean in copyFeature.
 * paste() checks that the copied layer is not locked, takes the single selected target, checks
 * that both features share a table but differ in id, and shows a field-selection dialog that
 * starts from the fields last used for that data set and table. The dialog's IPasteListen callback
 * reads the selection again, and copyAttributes writes and saves the chosen values, remembers the
 * fields in SharedPreferences and refreshes the map. copyFeature stays set across pastes until
 * clear() is called.
 */
package cn.dradavo.mapzone.bussiness;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.fragment.SelectCopyFieldsFragment;
import cn.dradavo.mapzone.util.AlertDialogs;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 复制指定矢量要素的属性信息到选中的矢量要素的属性信息
 *
 */
public class CopyAttributesBiz
{

    /**
     * Preference file for remembered field choices; keys are "<dataName>-<tableName>" and values
     * are comma-joined field names.
     */
    private static final String SHARED_PREFERENCES_NAME = "CopyFields";

    private Context context;
    /**
     * Source feature for pastes; set by copy, reused by every paste and set to null only by clear.
     */
    private CopyPasteBean copyFeature;
    /**
     * Holds at most one field-selection dialog; a destroyed fragment counts as absent.
     */
    private SelectCopyFieldsFragment selectCopyFieldsFragment;
    /**
     * Null or empty means the dialog is created without a field restriction.
     */
    private List<StructField> showFields;

    public CopyAttributesBiz(Context context)
    {
        // This stored context serves the preference access, isLayerLocked and the messages in
        // copyAttributes, apart from the context passed to copy and paste.
        this.context = context;
    }

    /**
     * 当前地图上矢量要素只能选择一个，否则弹出多选选择一个矢量要素
     */
    public void copy(Context context, MapControl mapControl)
    {
        MZLog.MZStabilityLog("CopyAttributesBiz，执行copy：复制当前选中要素的属性");
        List<MapSelectedObject> selectObjects = getSelectFeatures(mapControl);
        // A null or empty selection shows a message, exactly one is copied, and more than one is
        // handed to showSelectFeatureView.
        if (selectObjects != null && selectObjects.size() > 0)
        {
            if (selectObjects.size() == 1)
            {
                CopyPasteBean copyPasteBean = mapSelectObj2FeatureBean(selectObjects
                        .get(0));
                // Null when the selected object's container is not a FeatureLayer.
                if (copyPasteBean == null)
                {
                    showMessage(context, "请选择要复制的图形");
                    return;
                }
                // Replaces any earlier copy; the attribute row is not read yet, since getDataRow
                // loads it lazily.
                copy(copyPasteBean);
                toast(context, "复制成功");
            } else
            {
                showSelectFeatureView(selectObjects);
            }
        } else
        {
            showMessage(context, "请选择要复制的图形");
        }
    }

    /**
     * 执行复制操作
     */
    private void copy(CopyPasteBean copyPasteBean)
    {
        copyFeature = copyPasteBean;
    }

    public CopyPasteBean getCopyFeature()
    {
        return copyFeature;
    }

    public void paste(Context context, MapControl mapControl)
    {
        if (copyFeature == null)
        {
            showMessage(context, "请先复制一个图形，再进行粘贴操作。");
            return;
        }
        // The lock is checked on the copied table before the selection; because paste then
        // requires the same table, this also covers the target.
        if (isLayerLocked(copyFeature.getTableName()))
        {
            return;
        }
        // May be null after getSelectBean has already shown its message, in which case paste
        // returns silently.
        CopyPasteBean pasteBean = getSelectBean(context, mapControl);
        paste(context, pasteBean);
    }

    /**
     * 获取要粘贴的要素信息，只能选择一个要素
     */
    private CopyPasteBean getSelectBean(Context context, MapControl mapControl)
    {
        List<MapSelectedObject> selectObjects = getSelectFeatures(mapControl);
        if (selectObjects != null && selectObjects.size() > 0)
        {
            if (selectObjects.size() == 1)
            {
                return mapSelectObj2FeatureBean(selectObjects.get(0));
            } else
            {
                showMessage(context, "选择多个图形，无法进行粘贴操作。");
            }
        } else
        {
            showMessage(context, "请先选择一个粘贴图形，再进行粘贴操作。");
        }
        return null;
    }

    /**
     * 将复制要素的属性粘贴到选中的要素上
     */
    private void paste(Context context, CopyPasteBean pasteBean)
    {
        MZLog.MZStabilityLog("CopyAttributesBiz，执行paste：将复制要素的属性粘贴到选中的要素");
        if (pasteBean == null || copyFeature == null)
        {
            return;
        }
        // 1.判断要素是否属于同一个要素图层
        if (!copyFeature.getTableName().equalsIgnoreCase(pasteBean.getTableName()))
        {
            showMessage(context, "粘贴的图形和复制的图形不是同一图层，不能执行粘贴操作");
            return;
        }
        // 2.判断要素信息是否相等，相等不复制
        if (copyFeature.equals(pasteBean))
        {
            showMessage(context, "粘贴的图形和复制的图形为同一图形，不能执行粘贴操作");
            return;
        }
        // 3.需要弹窗提示选择复制的字段信息
        IPasteListen pasteListen = new IPasteListen()
        {
            @Override
            public void onPaste(List<String> pasteFields)
            {
                if (pasteFields == null || pasteFields.size() <= 0)
                {
                    showMessage(context, "请选择粘贴的字段。");
                    return;
                }
                // Requires paste to have been called with a BaseMainActivity context; any other
                // context throws ClassCastException here.
                BaseMainActivity activity = (BaseMainActivity) context;
                // Reads the selection again, because the user can change it while the dialog is
                // open; this local hides the outer pasteBean.
                CopyPasteBean pasteBean = getSelectBean(context, activity.getMapControl());
                // 重新获取选中要素并完整判断一次，粘贴过程中选中的要素可能已发生变化
                copyAttributes(copyFeature, pasteBean, pasteFields);
            }
        };
        showSelectCopyFieldsView(context, pasteListen);
    }

    private void copyAttributes(CopyPasteBean copyFeature, CopyPasteBean pasteFeature,
            List<String> pasteFields)
    {
        if (pasteFeature == null)
        {
            return;
        }
        // 1.判断要素是否属于同一个要素图层
        if (!copyFeature.getTableName().equalsIgnoreCase(pasteFeature.getTableName()))
        {
            showMessage(context, "粘贴的图形和复制的图形不是同一图层，不能执行粘贴操作");
            return;
        }
        // 2.判断要素信息是否相等，相等不复制
        if (copyFeature.equals(pasteFeature))
        {
            showMessage(context, "粘贴的图形和复制的图形为同一图形，不能执行粘贴操作");
            return;
        }
        // The field choice is saved before the rows are loaded, so it is kept even if the row
        // lookup below fails.
        savePasteFields(pasteFeature.getTableName(), pasteFields);
        // 要素信息从复制要素上获取更新属性
        DataRow copyDataRow = copyFeature.getDataRow();
        // 要素信息复制到粘贴要素上
        DataRow pasteDataRow = pasteFeature.getDataRow();
        if (copyDataRow == null || pasteDataRow == null)
        {
            showMessage(context, "未找到图形的属性数据，无法进行粘贴操作。");
            return;
        }
        // Each chosen field name is used as given for both rows, and the value is copied without
        // conversion.
        for (String field : pasteFields)
        {
            pasteDataRow.setValue(field, copyDataRow.getValue(field));
        }
        // One save after all chosen fields have been set.
        pasteDataRow.save();
        // 更新地图的显示
        BaseMainActivity activity = (BaseMainActivity) context;
        // Redraws the map asynchronously so the new attribute values show.
        activity.getMapControl().getGeoMap().refreshAsync();
        toast(context, "粘贴成功");
    }

    private void savePasteFields(String tableName, List<String> pasteFields)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // commit writes the preference synchronously.
        sharedPreferences.edit()
                .putString(getLayerKey(tableName), list2String(pasteFields))
                .commit();
    }

    private String list2String(List<String> pasteFields)
    {
        // Joins names with commas, e.g. ["NAME", "AREA"] becomes "NAME,AREA"; an empty list gives
        // "".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < pasteFields.size(); i++)
        {
            if (i != 0)
            {
                builder.append(",");
            }
            builder.append(pasteFields.get(i));
        }
        return builder.toString();
    }

    private void showSelectCopyFieldsView(Context context, IPasteListen pasteListen)
    {
        // A new dialog is built only when none exists or the old one is destroyed; otherwise the
        // open dialog stays and this listener is not used.
        if (selectCopyFieldsFragment == null || selectCopyFieldsFragment.isDestroy())
        {
            List<String> selectFields = getLastSelectFields(copyFeature);
            // The first and third branches build the same unrestricted dialog; only a non-empty
            // showFields list limits the fields shown.
            if (showFields == null)
            {
                selectCopyFieldsFragment = SelectCopyFieldsFragment.createInstance(
                        selectFields, copyFeature, pasteListen);
            } else if (showFields != null && showFields.size() > 0)
            {
                selectCopyFieldsFragment = SelectCopyFieldsFragment.createInstance(
                        selectFields, copyFeature, pasteListen, showFields);
            } else
            {
                // 展示的字段为空，默认为全部
                selectCopyFieldsFragment = SelectCopyFieldsFragment.createInstance(
                        selectFields, copyFeature, pasteListen);
            }
            // The dialog needs a FragmentActivity to be shown on.
            FragmentActivity activity = (FragmentActivity) context;
            selectCopyFieldsFragment.show(activity);
        }
    }

    /**
     * 设置展示字段
     */
    public void setFields(List<StructField> showFields)
    {
        this.showFields = showFields;
    }

    /**
     * 关闭粘贴字段窗口
     */
    public void close()
    {
        if (selectCopyFieldsFragment != null)
        {
            // Closes only a live dialog, but always drops the reference so the next paste builds a
            // new one.
            if (!selectCopyFieldsFragment.isDestroy())
            {
                selectCopyFieldsFragment.close();
            }
            selectCopyFieldsFragment = null;
        }
    }

    /**
     * 根据上次粘贴信息自动初始选择的字段信息
     */
    private List<String> getLastSelectFields(CopyPasteBean copyFeature)
    {
        String key = getLayerKey(copyFeature.getTableName());
        // Reads the remembered choice for this data set and table, defaulting to "" when none is
        // stored.
        String fields = context.getSharedPreferences(SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE).getString(key, "");
        return string2List(fields);
    }

    private List<String> string2List(String fields)
    {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(fields))
        {
            // "NAME,AREA" becomes [NAME, AREA]; an empty string gives an empty list; split drops
            // trailing empty entries.
            String[] arr = fields.split(",");
            for (String str : arr)
            {
                list.add(str);
            }
        }
        return list;
    }

    /**
     * 获取SharedPreferences的key
     */
    private String getLayerKey(String tableName)
    {
        // Putting the current data name in the key keeps separate choices for same-named tables in
        // different data sets, e.g. data "demo" and table "XB" give "demo-XB".
        String dataName = DataManager.getInstance().getDataName();
        return dataName + "-" + tableName;
    }

    /**
     * 弹出信息提示框
     */
    private void showMessage(Context context, String message)
    {
        String appName = MapzoneConfig.getInstance().getAppName();
        AlertDialogs.getInstance()
                .showAlertDialog(context, appName, message);
    }

    private void toast(Context context, String message)
    {
        Toast.makeText(context, message, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * 选中多个矢量要素时的处理，当前为空实现
     */
    private void showSelectFeatureView(List<MapSelectedObject> selectObjects)
    {
    }

    /**
     * 将MapSelectedObject 转为CopyPasteBean 实体类
     */
    private CopyPasteBean mapSelectObj2FeatureBean(
            MapSelectedObject mapSelectedObject)
    {
        CopyPasteBean bean = null;
        ILayer layer = mapSelectedObject.getContainer();
        if (layer instanceof FeatureLayer)
        {
            FeatureLayer featureLayer = (FeatureLayer) layer;
            Table t = featureLayer.getTable();
            String tableName = t.getTableName();
            // The bean keeps only the table name and the selected object's id.
            String id = mapSelectedObject.getId();
            bean = new CopyPasteBean(tableName, id);
        }
        return bean;
    }

    /**
     * 获取所有选中的要素
     */
    private List<MapSelectedObject> getSelectFeatures(MapControl mapControl)
    {
        GeoMap geoMap = mapControl.getGeoMap();
        return geoMap.getMapSelectedObjects();
    }

    /**
     * 粘贴字段窗口是否正在显示
     */
    public boolean isShowPasteFragment()
    {
        return selectCopyFieldsFragment != null && !selectCopyFieldsFragment.isDestroy();
    }

    /**
     * 清理数据并关闭窗口
     */
    public void clear()
    {
        // After this, paste shows the "copy first" message until copy runs again.
        copyFeature = null;
        close();
    }

    /**
     * 矢量图层是否锁定可编辑
     */
    private boolean isLayerLocked(String tableName)
    {
        Table table = DataManager.getInstance()
                .getTable(tableName);
        Struct struct = table == null ? null : table.getStructInfo();
        // An empty lock value or "0" means unlocked; any other value locks the layer.
        if (struct != null && !TextUtils.isEmpty(struct.getIsDataClockValue())
                && !struct.getIsDataClockValue()
                        .equals("0"))
        {
            // The layer's display name for the message comes from the application's GeoMap.
            String layerName = MapzoneApplication.getInstance()
                    .getGeoMap()
                    .getFeatureLayerByTableName(tableName)
                    .getName();
            AlertDialogs.getInstance()
                    .showCustomViewDialog(context, Constances.app_name,
                            "“" + layerName + "”图层被锁定，无法编辑");
            return true;
        }
        return false;
    }

    /**
     * 自定义Bean 存储要素信息
     */
    public static class CopyPasteBean
    {
        private String tableName;
        private String dataId;
        /**
         * Cached by getDataRow after the first successful lookup.
         */
        private DataRow dataRow;

        public CopyPasteBean(String tableName, String dataId)
        {
            this.tableName = tableName;
            this.dataId = dataId;
        }

        public String getTableName()
        {
            return tableName;
        }

        public String getDataId()
        {
            return dataId;
        }

        public DataRow getDataRow()
        {
            if (dataRow == null)
            {
                // First call queries by the table's auto-increment field, e.g. field "ID" with id
                // "15" gives the condition ID='15'. The first row is cached; with no match it
                // stays null and the query runs again on the next call.
                Table table = DataManager.getInstance()
                        .getTableByName(tableName);
                RecordSet recordSet = table.Query("*",
                        table.getAutoIncrementField() + "='" + dataId + "'");
                if (recordSet != null && recordSet.size() > 0)
                {
                    dataRow = recordSet.get(0);
                }
            }
            return dataRow;
        }

        @Override
        public boolean equals(Object obj)
        {
            // 判断要素信息是否相等(以ID区分相同要素)
            if (obj instanceof CopyPasteBean)
            {
                CopyPasteBean bean = (CopyPasteBean) obj;
                // Features are equal when their ids match, ignoring case; the table name is not
                // compared.
                return bean.getDataId().equalsIgnoreCase(getDataId());
            }
            return false;
        }
    }

    /**
     * 粘贴监听回调
     */
    public interface IPasteListen
    {
        /**
         * Receives the field names chosen in the dialog; a null or empty list only shows a
         * message.
         */
        void onPaste(List<String> pasteFields);
    }
}
