/*
 * Shows a fixed list of query conditions taken from a CustomQueryBean, one QueryKVItemView row per
 * field, and joins the rows' filters into a where clause. setData rebuilds the rows and then
 * starts a CommonTask that loads each field's dictionary through DataManager; when the task
 * returns a result, every row is asked to refresh its dictionary items. Each row calls back
 * through one shared IItemListen, which answers from the table name and from sFieldKey and
 * sFieldValue. setData overwrites those two fields for each row, so after it returns they hold the
 * last field's values. The listener refuses to add or delete rows.
 */
package cn.dradavo.mapzone.query;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.draderio.R;
import com.draderio.mapzone.data.bean.CustomQueryBean;
import com.draderio.mapzone.data.bean.CustomQueryFieldBean;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.calvira.dradavo.asynctask.CommonTask;
import com.calvira.dradavo.asynctask.CommonTaskListener;

import java.util.ArrayList;
import java.util.List;

public class QueryKVPagerView extends LinearLayout {

    /**
     * Used as both name and alias of the dummy StructField that getFields returns when no real
     * field can be resolved.
     */
    public final static String EMPTY_FIELD = "--字段名--";// 未编辑完成的字段
    /**
     * Sentinel filter value: when a row's getFilter returns it, getWhereFilter returns it in place
     * of a clause.
     */
    public final static String ERROR_FILL = "填写不完整";// 未编辑完成的条件

    private final Context context;

    /**
     * Rows in layout order, kept in step with the child views by setData and clear.
     */
    private ArrayList<QueryKVItemView> items = new ArrayList<>();

    private String tableName;

    public QueryKVPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Returns whatever the table's getStructField gives; the listener treats that result as
     * possibly null.
     */
    public StructField getStructField(String tableName, String fieldName) {

        return DataManager.getInstance().getTable(tableName).getStructField(fieldName);
    }


    public QueryKVPagerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Replaces all rows: clear runs first, so a second call leaves only the second bean's rows.
     * sFieldKey and sFieldValue are set before each row is created and initialized, so listener
     * calls made during that step see that row's field.
     */
    public void setData(CustomQueryBean customQueryBean) {
        tableName = customQueryBean.getTableName();
        clear();
        List<CustomQueryFieldBean> customQueryFieldBeanList = customQueryBean.getQueryFieldBeanList();
        if (customQueryFieldBeanList != null && customQueryFieldBeanList.size() > 0) {
            for (int i = 0; i < customQueryFieldBeanList.size(); i++) {
                CustomQueryFieldBean fieldBean = customQueryFieldBeanList.get(i);
                sFieldKey = fieldBean.getQueryField();
                sFieldValue = fieldBean.getQueryFieldValue();
                QueryKVItemView queryKVItemView = new QueryKVItemView(context, this, itemListen);
                queryKVItemView.initFieldValue(sFieldKey, sFieldValue);
                this.addView(queryKVItemView);
                items.add(queryKVItemView);
            }
            // Only started when there is at least one field; a null or empty list leaves the view
            // empty and starts no task.
            asyncLoadDictionary(customQueryFieldBeanList);
        }
        this.invalidate();


    }

    /**
     * doingOperate fetches the dictionary of every field that has one and keeps none of the
     * returned objects; resultOperate then asks every row to refresh its dictionary items.
     */
    private void asyncLoadDictionary(List<CustomQueryFieldBean> customQueryFieldBeanList) {
        CommonTaskListener commonTaskListener = new CommonTaskListener() {
            @Override
            public Object doingOperate() {
                for (CustomQueryFieldBean customQueryFieldBean : customQueryFieldBeanList) {
                    StructField sf = getStructField(tableName, customQueryFieldBean.getQueryField());
                    if (sf != null && sf.hasDictionary()) {
                        DataManager.getInstance().getDictionary(sf);
                    }
                }
                return true;
            }

            @Override
            public void resultOperate(Context context, Object o) {
                updateKVItemDictionaryValue();
            }

            @Override
            public void resultCancel(Context context) {

            }
        };
        // resultCancel does nothing, so a cancelled load leaves the rows unrefreshed.
        CommonTask commonTask = new CommonTask(context, R.string.load_data, false, commonTaskListener);
        commonTask.execute();

    }

    private void updateKVItemDictionaryValue() {

        for (QueryKVItemView itemView : items) {
            itemView.updateDictionaryItem();
        }
        invalidate();
    }

    private void clear() {
        items.clear();
        this.removeAllViews();
    }


    /**
     * Joins row filters with " and " in row order; the first row and any empty value are appended
     * without a separator. Example: filters "A='1'", "", "B='2'" give "A='1' and B='2'". A row
     * returning ERROR_FILL stops the loop, and the result is ERROR_FILL alone. No rows give an
     * empty string.
     */
    public String getWhereFilter() {
        QueryKVItemView view;
        String fitler = "", value;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            view = items.get(i);
            value = view.getFilter();
            if (ERROR_FILL.equals(value)) {
                fitler = ERROR_FILL;
                break;
            }

            if (i == 0 || value.isEmpty()) {
                fitler = fitler + value;
                continue;
            }
            fitler = fitler + " and " + value;
        }
        return fitler;
    }


    /**
     * Field name and value of the row being built; the listener reads them at call time, not at
     * row creation.
     */
    public String sFieldKey;

    public String sFieldValue;
    /**
     * Listener shared by every row.
     */
    private IItemListen itemListen = new IItemListen() {

        @Override
        public ArrayList<StructField> getFields() {

            ArrayList<StructField> structFields;
            if (tableName == null || TextUtils.isEmpty(sFieldKey)) {
                structFields = new ArrayList<>();
                StructField struct = new StructField();
                struct.sFieldName = EMPTY_FIELD;
                struct.sFieldAliasName = EMPTY_FIELD;
                structFields.add(0, struct);
            } else {

                StructField structField = getStructField(tableName, sFieldKey);
                if (structField == null) {
                    structFields = getEmptyField();
                } else {
                    structFields = new ArrayList<>();
                    structFields.add(structField);
                }
            }
            return structFields;
        }

        private ArrayList<StructField> getEmptyField() {
            ArrayList<StructField> structFields;
            structFields = new ArrayList<>();
            StructField struct = new StructField();
            struct.sFieldName = EMPTY_FIELD;
            struct.sFieldAliasName = EMPTY_FIELD;
            structFields.add(0, struct);
            return structFields;
        }

        @Override
        public boolean deleteByIndex(QueryItemView itemView) {
            return false;
        }


        @Override
        public boolean addItem() {
            return false;
        }


        @Override
        public ArrayList<DictionaryItem> getDictionary(StructField sf) {
            ArrayList<String> uniqueness = queryUniqueValues(sf);
            ArrayList<DictionaryItem> dictionarys = DataManager.getInstance().getDictionary(sf).getDictionaryItems();

            ArrayList<DictionaryItem> results = new ArrayList<>();
            if (!TextUtils.isEmpty(sFieldValue)){
                DictionaryItem dictionaryItem = DataManager.getInstance().getDictionary(sf).find(sFieldValue);
                results.add(dictionaryItem);
            }else {
                for (String unique : uniqueness) {
                    for (DictionaryItem dic : dictionarys) {
                        if (unique.equals(dic.code)) {
                            results.add(dic);
                        }
                    }
                }
            }
            return results;
        }

        @Override
        public ArrayList<DictionaryItem> getDictionary(StructField sf, String fieldValue) {
            ArrayList<String> uniqueness = queryUniqueValues(sf);
            ArrayList<DictionaryItem> dictionarys = DataManager.getInstance().getDictionary(sf).getDictionaryItems();

            ArrayList<DictionaryItem> results = new ArrayList<>();
            if (!TextUtils.isEmpty(fieldValue)){
                for (DictionaryItem dic : dictionarys){
                    if (fieldValue.equals(dic.code)){
                        results.add(dic);
                    }
                }
            }else {
                for (String unique : uniqueness) {
                    for (DictionaryItem dic : dictionarys) {
                        if (unique.equals(dic.code)) {
                            results.add(dic);
                        }
                    }
                }
            }
            return results;
        }

        @Override
        public void onValueChanged(StructField field, String value) {

        }


        @Override
        public ArrayList<String> queryUniqueValues(StructField sf) {
            return DataManager.getInstance().getTable(tableName).queryUniqueValues(sf.sFieldName);
        }
    };
}
