/*
 * Lets the user build an editable list of query condition rows for one table and turns them into a
 * where clause. setTableName resets the rows and a DataRow that records each row's chosen value;
 * the rows start either from conditions stored earlier by setConditions or as one blank row. Rows
 * call back through one IItemListen, which supplies the table's queryable fields, adds and removes
 * rows, stores chosen values in the DataRow and lists each field's values filtered through that
 * DataRow. getWhereFilter groups rows that share a field, joins each group with or inside
 * parentheses and joins the groups with and.
 */
package cn.dradavo.mapzone.query;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.draderio.mapzone.business.BusinessObject;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.util.ArrayList;

/**
 * 列表自定义查询view
 */
public class QueryPagerView extends LinearLayout {
    /**
     * Name and alias of the placeholder field put first in every field list.
     */
    public final static String EMPTY_FIELD = "--字段名--";// 未编辑完成的字段
    /**
     * Returned whole by getWhereFilter and skipped by toString.
     */
    public final static String ERROR_FILL = "填写不完整";// 未编辑完成的条件
    private final Context context;
    /**
     * Holds the latest chosen value per field; recreated, and so emptied, on each setTableName.
     */
    private DataRow queryDataRow;
    private String tableName;
    /**
     * Pending conditions from setConditions, applied and then cleared by the next setTableName.
     */
    private String[] conditions = null;
    private ArrayList<QueryItemView> items = new ArrayList<>();

    public QueryPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.setOrientation(VERTICAL);
    }

    public QueryPagerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Call order matters: setConditions must run before this for its conditions to be used;
     * otherwise one blank row is added. Rows need a non-empty table name, so an empty one leaves
     * the view with no rows.
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
        queryDataRow = new DataRow(this.tableName);
        clear();

        if (conditions != null) {
            initData(conditions);
            conditions = null;
        } else {
            addItem();
        }
        this.invalidate();
    }

    private void clear() {
        items.clear();
        this.removeAllViews();
    }


    public boolean addItem() {
        return addItem(tableName, null);
    }

    /**
     * Appends a row built from filter; returns false and adds nothing for an empty table name.
     */
    private boolean addItem(String tableName, String filter) {
        if (TextUtils.isEmpty(tableName)) {
            return false;
        }


        QueryItemView view = getItemView(filter);
        addView(view);
        if (items.size() > 0) {
            // The row that was last until now gets action type 2 before the new row is appended,
            // so every row except the newest has been set to 2.
            items.get(items.size() - 1).setActionType(2);
        }
        items.add(view);
        return true;
    }

    /**
     * Protected factory, so a subclass can supply its own row built from filter.
     */
    protected QueryItemView getItemView(String filter) {
        QueryItemView itemView = new QueryItemView(context, this, itemListen);
        itemView.initData(filter);
        return itemView;
    }

    /**
     * Rows are first reordered so that rows with the same field sit together, then joined: a run
     * of equal fields becomes a parenthesised or, and runs are joined by and. Example: rows A=a1,
     * A=a2, B=b give " ( a1 or a2)  and  b". Any row returning ERROR_FILL makes the whole result
     * ERROR_FILL.
     */
    public String getWhereFilter() {

        QueryItemView view;
        String fitler = "", value;
        String one_filed = "";

        ArrayList<QueryItemView> allItems = new ArrayList<>();
        ArrayList<QueryItemView> newitems = new ArrayList<>();

        allItems.addAll(items);

        int size = allItems.size();
        // 只删除最顶层的一个，当一开始添加了多个筛选项，但又只填了第一个项，移除末尾就是有意义的筛选字段
        if (allItems.get(size - 1).getFieldName() == null || TextUtils.isEmpty(allItems.get(size - 1).getFieldName())) {
            allItems.remove(size - 1);
            size = allItems.size();
        }


//        一个筛选条件和两个筛选条件直接加入

        if (size == 1 || size == 2) {
            newitems.addAll(allItems);
        }

        //多条件筛选逻辑 第一个与筛选列表分开，中间部分按创建顺序筛选，最以一行根据创建顺序进行拼接
        if (size > 2) {
            newitems.add(allItems.get(0)); //第一个就是第一个

            for (int i = 1; i < size; i++) {
                QueryItemView item = allItems.get(i);
                String fieldName = item.getFieldName();

                // While only the first row is placed, the next row is appended as is. Later rows
                // go right after the first row with the same field, or else at the end. Example:
                // fields A, B, A, B become A, A, B, B; a third A would then land second, so the
                // order inside a group can reverse.
                if (newitems.size() != 1) {
                    boolean ishave = false;
                    int index = 0;
                    for (int j = 0; j < newitems.size(); j++) {
                        String existingFieldName = newitems.get(j).getFieldName();
                        if (TextUtils.equals(fieldName, existingFieldName)) {
                            ishave = true;
                            index = j;
                            break;
                        }
                    }
                    if (ishave) {
                        newitems.add(index + 1, item);
                    } else {
                        newitems.add(item);
                    }
                } else {
                    newitems.add(item);
                }
            }
        }

        for (int i = 0; i < size; i++) {
            view = newitems.get(i);
            value = view.getFilter();
            if (ERROR_FILL.equals(value)) {
                fitler = ERROR_FILL;
                break;
            }

            // Each row's separator depends on its neighbours' fields: a row that shares its field
            // with the next row opens or continues an or, and one that shares it only with the
            // previous row closes the parenthesis.
            if (size > 1) {

                if (i == 0) {
                    QueryItemView two_item = newitems.get(1);
                    one_filed = view.getFieldName();
                    // 如果第一行的字段和第二行的字段相同 那么拼接 ( 以及 or 标识 ， 否则就是 and
                    if (one_filed.equals(two_item.getFieldName())) {
                        fitler = " ( " + value + " or ";
                    } else {
                        fitler = value + " and ";
                    }
                } else if (i != size - 1) {
                    QueryItemView futrue_item = newitems.get(i - 1);
                    String futrue = futrue_item.getFieldName();
                    QueryItemView preview_item = newitems.get(i);
                    String preview = preview_item.getFieldName();

                    QueryItemView next_item = newitems.get(i + 1);
                    String next = next_item.getFieldName();
//                    如果中间行的字段与前一行相同，那么就是使用or 连接；
                    if (futrue.equals(preview) && !preview.equals(next)) {
                        fitler += value + ")  and ";    // 与前一行相同、与后一行不同，那么就加 ) 结尾
                    } else if (futrue.equals(preview) && preview.equals(next)) {
                        fitler += " " + value + " or ";    // 就按 or 拼接
                    } else if (!futrue.equals(preview) && preview.equals(next)) {
                        fitler += " ( " + value + " or ";    // 中间行与上一行不同、与下一行相同，开启 ( 括号
                    } else if (!futrue.equals(preview) && !preview.equals(next)) {
                        fitler += value + " and ";
                    }

                } else {
                    QueryItemView futrue_item = newitems.get(i - 1);
                    String futrue = futrue_item.getFieldName();
                    QueryItemView preview_item = newitems.get(i);
                    String preview = preview_item.getFieldName();
                    // 最后一行会收到上一行的影响，如果上一行有开启这筛选就需要闭合 ）
                    if (futrue.equals(preview)) {
                        fitler += value + ")";
                    } else {
                        fitler += " " + value;
                    }
                }
            } else {
                // A single row is used as is.
                fitler += value;
            }
        }
        return fitler;
    }

    @Override
    public String toString() {
        QueryItemView view;
        String result = "", value;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            view = items.get(i);
            value = view.toString();
            if (ERROR_FILL.equals(value)) {
                continue;
            }

            if (i == 0 || value.isEmpty()) {
                result = result + value;
                continue;
            }
            result = result + " , " + value;
        }
        return result;
    }

    private IItemListen itemListen = new IItemListen() {
        // Field list cache, rebuilt when tableName is not the same String object as tName.
        // getFields returns this list itself, so all callers share one instance.
        ArrayList<StructField> structFields;
        String tName = "";

        @Override
        public ArrayList<StructField> getFields() {

            ArrayList<StructField> structFields = new ArrayList<>();
            if (tableName == null) {
                StructField struct = new StructField();
                struct.sFieldName = EMPTY_FIELD;
                struct.sFieldAliasName = EMPTY_FIELD;
                structFields.add(0, struct);
            } else {
                if (this.structFields == null || tName != tableName) {
                    this.structFields = getStructField(tableName);
                    tName = tableName;
                }
                structFields = this.structFields;
            }

            return structFields;
        }

        // Keeps the table's query fields that the business object marks as queryable and puts the
        // EMPTY_FIELD placeholder at index 0, so a new row can start with no field picked.
        private ArrayList<StructField> getStructField(String tableName) {
            ArrayList<StructField> structFields = new ArrayList<>();
            ArrayList<StructField> tempFields = DataManager.getInstance().getTable(tableName).getQueryStructFields();

            BusinessObject businessObject = DataManager.getInstance().getBusinessObject(tableName);

            for (StructField sf : tempFields) {
                if (businessObject.isQuerableField(sf)) {
                    structFields.add(sf);
                }
            }

            ArrayList<StructField> sFields = new ArrayList<>(structFields);
            StructField struct = new StructField();
            struct.sFieldName = EMPTY_FIELD;
            struct.sFieldAliasName = EMPTY_FIELD;
            sFields.add(0, struct);
            return sFields;
        }

        @Override
        public boolean deleteByIndex(QueryItemView itemView) {
            // Only rows owned by this view are removed, from both items and the layout. The
            // removed row's value then stops narrowing the value lists; a row left on the same
            // field gives its own value again.
            if (items.contains(itemView)) {
                items.remove(itemView);
                removeView(itemView);
                String fieldName = itemView.getFieldName();
                if (queryDataRow != null && fieldName != null) {
                    queryDataRow.setValue(fieldName, "");
                    // If several remaining rows share the field, the last of them in items order
                    // with a non-empty code sets the value.
                    for (QueryItemView item : items) {
                        Object picked = item.spValue.getSelectedItem();
                        if (fieldName.equals(item.getFieldName()) && picked instanceof DictionaryItem
                                && !TextUtils.isEmpty(((DictionaryItem) picked).code)) {
                            queryDataRow.setValue(fieldName, ((DictionaryItem) picked).code);
                        }
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean addItem() {
            return QueryPagerView.this.addItem();
        }

        @Override
        public ArrayList<DictionaryItem> getDictionary(StructField sf) {

            ArrayList<String> uniqueness = queryUniqueValues(sf);

            Dictionary dictionary = queryDataRow.getDictionary(sf);
            ArrayList<DictionaryItem> results = new ArrayList<>();
            for (String unique : uniqueness) {
                DictionaryItem dicItem = dictionary.getDicItemByCode(unique);
                if (dicItem != null) {
                    results.add(dicItem);
                }
            }
            return results;
        }

        @Override
        public ArrayList<DictionaryItem> getDictionary(StructField field, String fieldValue) {
            return null;
        }

        @Override
        public void onValueChanged(StructField field, String value) {
            if (queryDataRow != null) {
                queryDataRow.setValue(field.sFieldName, value);
            }
        }

        @Override
        public ArrayList<String> queryUniqueValues(StructField sf) {
            String queryFilter = "";
            if (queryDataRow != null) {
                queryFilter = queryDataRow.getRelationGroupFilter(sf);
            }
            return DataManager.getInstance().getTable(tableName).queryUniqueValues(sf.sFieldName, queryFilter);

        }

    };

    /**
     * Only stored; nothing is shown until the next setTableName.
     */
    public void setConditions(String[] conditions) {
        this.conditions = conditions;
    }

    /**
     * Appends one row per condition string after any existing rows, without clearing first. Null
     * or empty input adds nothing.
     */
    public void initData(String[] conditions) {
        if (conditions == null || conditions.length == 0) {
            return;
        }
        for (int i = 0; i < conditions.length; i++) {
            addItem(tableName, conditions[i]);
        }

    }
}
