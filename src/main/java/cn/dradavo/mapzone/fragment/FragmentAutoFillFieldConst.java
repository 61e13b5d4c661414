/*
 * Lets the user set a fixed auto-fill value for one field of a table, editing a FieldAutoFillConst
 * taken from the arguments or created empty. onCreate resolves the StructField through DataManager
 * and switches the global DictionaryItem display mode. initView binds the widgets and calls
 * setValueType, which shows one of three editors: a spinner of six coordinates of the current
 * feature, a spinner of the field's dictionary items, or a text box. Spinner picks go through
 * setValue, and the host reads the result with getFillContent and isModify. setValueType and
 * setValue both set isModify when the stored type or value changes.
 */
package cn.dradavo.mapzone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.data.bean.FieldAutoFillConst;
import com.draderio.mapzone.data.bean.IFieldAutoFill;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.calvira.dradavo.utils.MZLog;

import java.io.Serializable;
import java.util.ArrayList;

public class FragmentAutoFillFieldConst extends Fragment {

    private static final String ARG_TABLE_NAME = "tableName";
    private static final String ARG_FIELD_NAME = "fieldName";
    private static final String ARG_FILL_CONTENT = "fillContent";

    private StructField structField;
    private FieldAutoFillConst fillContent;

    private EditText etValue;
    private Spinner spValue;
    private LinearLayout spValueLL;
    private CheckBox cbValueType;
    private View spArrows;

    /**
     * Display mode that was in effect before onCreate replaced it; onDestroy writes it back into
     * the static field.
     */
    private int oldType;

    /**
     * Set once the stored type or value differs from the incoming one; isModify also compares
     * unsaved text in etValue.
     */
    private boolean isModify = false;

    public FragmentAutoFillFieldConst() {
    }

    /**
     * Packs both names and the current setting into the arguments so onCreate can rebuild them;
     * fillConst may be null, in which case onCreate creates an empty FieldAutoFillConst.
     */
    public static FragmentAutoFillFieldConst newInstance(String tableName, String fieldName, FieldAutoFillConst fillConst) {
        FragmentAutoFillFieldConst fragment = new FragmentAutoFillFieldConst();
        Bundle args = new Bundle();
        args.putString(ARG_TABLE_NAME, tableName);
        args.putString(ARG_FIELD_NAME, fieldName);
        args.putSerializable(ARG_FILL_CONTENT, fillConst);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle arguments = getArguments();

            String tableName = arguments.getString(ARG_TABLE_NAME);
            String fieldName = arguments.getString(ARG_FIELD_NAME);
            Serializable serializable = arguments.getSerializable(ARG_FILL_CONTENT);
            if (serializable != null && serializable instanceof FieldAutoFillConst) {
                fillContent = (FieldAutoFillConst) serializable;
            }

            // If no table or field matches, structField stays null and initView binds no widgets,
            // so setValueType never runs and getFillContent skips reading the widgets.
            Table table = DataManager.getInstance().getTableByName(tableName);
            if (table != null) {
                structField = table.getStructField(fieldName);
            }

            if (fillContent == null) {
                fillContent = new FieldAutoFillConst();
            }
        }

        // 保存原显示方式，在 onDestroy 中恢复
        oldType = DictionaryItem.TO_STRING_TYPE;
        // TO_STRING_TYPE is static, so the code-name mode applies to every DictionaryItem rendered
        // anywhere in the process until onDestroy, not only to this fragment's spinner.
        DictionaryItem.TO_STRING_TYPE = DictionaryItem.TO_STRING_TYPE_CODE_NAME;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_layout_auto_fill_const, container, false);

        initView(contentView);

        MZLog.MZStabilityLog("FragmentAutoFillFieldConst，属性自动填写-固定值获取");

        return contentView;
    }

    private void initView(View contentView) {
        // Returning here leaves etValue null, which isModify checks before reading it.
        if (structField == null) {
            return;
        }

        etValue = (EditText) contentView.findViewById(R.id.et_field_value_auto_fill_const_fragment);
        spValue = (Spinner) contentView.findViewById(R.id.sp_field_value_auto_fill_const_fragment);
        spValueLL = (LinearLayout) contentView.findViewById(R.id.sp_field_value_auto_fill_const_fragment_ll);
        spArrows = contentView.findViewById(R.id.im_field_value_auto_fill_const_fragment);
        cbValueType = (CheckBox) contentView.findViewById(R.id.cb_const_type_auto_fill_const_fragment);
        // 是否为常量
        cbValueType.setChecked(fillContent.getType() == FieldAutoFillConst.CONST_TYPE_SPECIAL);
        // Toggling passes an empty value, so the new spinner gets no explicit selection, and for a
        // field without dictionary the text box is cleared; the type change itself sets isModify.
        cbValueType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setValueType(isChecked ? 1 : 0, "");
			}
        });
        // Shows the stored type and value; the spinner listener is attached only after this.
        setValueType(fillContent.getType(), fillContent.getValue());
        spValue.setOnItemSelectedListener(spinnerListen);
    }

    /**
     * @param type = 1 : 常量
     * @param value :
     *            int : 分别指中心点x、y，最小值x、y，最大值x、y；其他 : 判断是否有字典表，有就显示下拉框，没有就显示文本框
     */
    private void setValueType(int type, String value) {
        // The comparison must happen before setType overwrites the stored type.
        if (fillContent.getType() != type) {
            isModify = true;
        }
        fillContent.setType(type);

        // Coordinate values and dictionary fields both use the spinner; only a plain field without
        // dictionary shows the free text box.
        if (type == 1 || structField.hasDictionary()) {
            etValue.setVisibility(View.GONE);
            spValue.setVisibility(View.VISIBLE);
            spValueLL.setVisibility(View.VISIBLE);
            spArrows.setVisibility(View.VISIBLE);
        } else {
            etValue.setVisibility(View.VISIBLE);
            spValue.setVisibility(View.GONE);
            spValueLL.setVisibility(View.GONE);
            spArrows.setVisibility(View.GONE);
        }

        Context context = getContext();
        // 根据是否为常量，显示设置内容
        if (type == 1) {
            // Each entry stores a digit code and displays its description through toString; for
            // example a stored "3" selects the y minimum entry.
            ArrayList<SpecialValue> items = new ArrayList<>();
            items.add(new SpecialValue("0", "当前要素-x 中心点"));
            items.add(new SpecialValue("1", "当前要素-y 中心点"));
            items.add(new SpecialValue("2", "当前要素-x 最小值"));
            items.add(new SpecialValue("3", "当前要素-y 最小值"));
            items.add(new SpecialValue("4", "当前要素-x 最大值"));
            items.add(new SpecialValue("5", "当前要素-y 最大值"));

            ArrayAdapter<SpecialValue> adapter = new ArrayAdapter<>(context,
                    R.layout.item_spinner_query, items);
            adapter.setDropDownViewResource(R.layout.item_spinner_query);
            spValue.setAdapter(adapter);

            // 设置下拉框选中值
            if (!TextUtils.isEmpty(value)) {
                // getValueIndex falls back to 0 when no code matches, so an unknown value such as
                // "7" shows the first entry.
                int valueIndex = getValueIndex(value, items);

                spValue.setSelection(valueIndex, true);
            }
        } else {
            // 是否有字典表
            if (structField.hasDictionary()) {
                // When no dictionary is found the spinner gets an empty adapter, so getValue later
                // finds no selected item and returns "".
                Dictionary dictionary = DataManager.getInstance().getDictionary(structField, "");
                ArrayList<DictionaryItem> dictionaryItems = new ArrayList<>();
                if (dictionary != null) {
                    dictionaryItems = dictionary.getDictionaryItems();
                }

                ArrayAdapter<DictionaryItem> adapter = new ArrayAdapter<>(context,
                        R.layout.item_spinner_query, dictionaryItems);
                adapter.setDropDownViewResource(R.layout.item_spinner_query);
                spValue.setAdapter(adapter);

                // 设置下拉框选中值
                if (!TextUtils.isEmpty(value)) {
                    int valueIndex = getValueIndex(dictionaryItems, value);

                    spValue.setSelection(valueIndex, true);
                }
            } else {
                etValue.setText(value);
            }
        }
    }

    /**
     * Linear search on each entry's value with equals; returns the first match, or 0 when nothing
     * matches.
     */
    private int getValueIndex(String value, ArrayList<SpecialValue> items) {
        int valueIndex = 0;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            SpecialValue specialValue = items.get(i);
            if (specialValue.value.equals(value)) {
                valueIndex = i;

                break;
            }
        }
        return valueIndex;
    }

    /**
     * Same search over dictionary items, matching the stored value against each item's code;
     * returns 0 when nothing matches.
     */
    private int getValueIndex(ArrayList<DictionaryItem> dictionaryItems, String value) {
        int valueIndex = 0;
        int size = dictionaryItems.size();
        for (int i = 0; i < size; i++) {
            DictionaryItem dictionaryItem = dictionaryItems.get(i);
            if (dictionaryItem.code.equals(value)) {
                valueIndex = i;

                break;
            }
        }
        return valueIndex;
    }

    /**
     * Reads what the visible widget holds, in the same branch order as setValueType: coordinate
     * spinner, then dictionary spinner, then text box.
     */
    private String getValue() {
        String value = "";
        // 是否为常量
        if (fillContent.getType() == FieldAutoFillConst.CONST_TYPE_SPECIAL) {
            SpecialValue specialValue = (SpecialValue) spValue.getSelectedItem();
            value = specialValue.value;
        } else {
            // 是否有字典表
            if (structField.hasDictionary()) {
                DictionaryItem dictionaryItem = (DictionaryItem) spValue.getSelectedItem();
                if (dictionaryItem != null) {
                    value = dictionaryItem.code;
                }
            } else {
                value = etValue.getText().toString();
            }
        }
        return value;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Because the restore happens in onDestroy rather than when the view goes away, the
        // code-name mode stays in force while the view is recreated.
        DictionaryItem.TO_STRING_TYPE = oldType;
    }

    /**
     * Assumes the stored value is non-null, since equals is called on it; an equal value leaves
     * isModify unchanged.
     */
    public void setValue(String value) {
        if (!fillContent.getValue().equals(value)) {
            isModify = true;
        }
        fillContent.setValue(value);
    }

    public IFieldAutoFill getFillContent() {
        // This stores the value from the visible widget through setValue, so text typed into
        // etValue also sets isModify.
        if (structField != null) {
            // Skipped when structField is null because the widgets were never bound.
            setValue(getValue());
        }
        return fillContent;
    }

    /**
     * 设置内容是否修改
     */
    public boolean isModify() {
        // Text typed into etValue does not pass through setValue, so it is compared here.
        return isModify || (etValue != null && etValue.getVisibility() == View.VISIBLE
                && !fillContent.getValue().equals(etValue.getText().toString()));
    }

    private Spinner.OnItemSelectedListener spinnerListen = new Spinner.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Each pick stores the item's code at once, so fillContent follows the spinner without
            // waiting for getFillContent.
            Object item = parent.getAdapter().getItem(position);

            if (item instanceof DictionaryItem) {
                DictionaryItem dic = (DictionaryItem)item;
                // 设置数据库内容，对应为 code 的值
                setValue(dic.code);
            } else if (item instanceof SpecialValue) {
                SpecialValue specialValue = (SpecialValue)item;
                setValue(specialValue.value);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * 定义内部类，显示特殊值的中文描述，返回这个类的值
     */
    class SpecialValue {
        /**
         * One of the codes "0" to "5" that setValue writes into fillContent.
         */
        public String value;

        /**
         * Description shown in the spinner through toString.
         */
        public String name;

        public SpecialValue(String value, String name) {
            this.value = value;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
