/*
 * Lets the user choose which fields of one table are shown in query results. The choice is stored
 * in that table's Struct both as a list and as a comma-joined string. The table name arrives in
 * the arguments bundle and onCreate reads it back. initDate then looks up the table and its
 * fields, and the adapter seeds selectFields from the stored string. A row tap adds or drops one
 * field, and a tap adds one only while fewer than four are stored. The invert, select-all and
 * clear buttons rewrite the whole selection, and every path saves via Struct.saveProperties and
 * refreshes the list. The confirm button swaps in QueryContentFragment for the table.
 */
package cn.dradavo.mapzone.fragment.query;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.FileUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 查询设置Fragment--查询结果显示字段
 */
@SuppressLint("ValidFragment")
public class QuerySettingQResultShowFieldsFragment extends Fragment implements View.OnClickListener {

    private View parentView;
    private Activity activity;
    /**
     * Adapter for the field rows; it is created only when tableName is non-empty.
     */
    private QuerySettingQResultShowFieldsAdapter querySettingQFormAdapter;
    /**
     * Key passed to DataManager.getTable; onCreate re-reads it from the arguments.
     */
    private String tableName;
    private Table table;
    /**
     * The table's fields in display order; stays null if no table matched, and getCount then gives
     * 0.
     */
    private ArrayList<StructField> structFields;
    /**
     * Working copy of the shown field names. The adapter constructor and initData replace it from
     * the stored string, and row taps edit it before it is written back.
     */
    private ArrayList<String> selectFields = new ArrayList<>();

    public QuerySettingQResultShowFieldsFragment() {
    }

    /**
     * The activity and the table name come through this constructor, and the table name also
     * through the arguments, which the system's recreation gives back to the empty constructor.
     */
    public QuerySettingQResultShowFieldsFragment(Activity activity, String tableName) {
        this.activity = activity;
        this.tableName = tableName;
        Bundle bundle = new Bundle();
        bundle.putString(QueryFilterConditionSelectFragment2.INTENT_KEY_TABLENAME, tableName);
        setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaced with the currently attached activity, so it is set even when the empty
        // constructor was used.
        activity = getActivity();
        // Relies on the arguments bundle having been set, as the two-argument constructor does.
        tableName = getArguments().getString(QueryFilterConditionSelectFragment2.INTENT_KEY_TABLENAME);
    }

    @SuppressLint("NewApi")
    @TargetApi(19)
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initDate must run before initView, since the adapter and the item listener read table
        // and structFields.
        parentView = inflater.inflate(R.layout.liebiao_query__qresultshowfields_fg, container, false);
        initDate();
        initView();
        return parentView;
    }

    private void initDate() {
        table = DataManager.getInstance().getTable(tableName);
        // When no table matches, structFields stays null.
        if (null != table) {
            structFields = table.getStructFields();
        }

    }

    @SuppressLint("NewApi")
    @TargetApi(19)
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void initView() {
        ListView query_qresult_show_fields_lv = (ListView) parentView.findViewById(R.id.query_qresult_show_fields_lv);
        TextView query_qresult_show_fields_fanxuan = (TextView) parentView.findViewById(R.id.query_qresult_show_fields_fanxuan);
        TextView query_qresult_show_fields_quanxuan = (TextView) parentView.findViewById(R.id.query_qresult_show_fields_quanxuan);
        TextView query_qresult_show_fields_sure = (TextView) parentView.findViewById(R.id.query_qresult_show_fields_sure);
        TextView query_qresult_show_fields_clear = (TextView) parentView.findViewById(R.id.query_qresult_show_fields_clear);
        query_qresult_show_fields_fanxuan.setOnClickListener(this);
        query_qresult_show_fields_quanxuan.setOnClickListener(this);
        query_qresult_show_fields_sure.setOnClickListener(this);
        query_qresult_show_fields_clear.setOnClickListener(this);
        // The adapter is attached only for a non-empty table name, but the item listener below is
        // set in every case.
        if (!TextUtils.isEmpty(tableName)) {
            querySettingQFormAdapter = new QuerySettingQResultShowFieldsAdapter();
            query_qresult_show_fields_lv.setAdapter(querySettingQFormAdapter);
        }
        query_qresult_show_fields_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes structFields, the same list the adapter draws.
                StructField structField = structFields.get(position);
                String sFieldName = structField.sFieldName;
                Struct struct;
                // The stored string is read fresh from the table on each tap, not from the
                // adapter's copy.
                String fieldsInListViewStr = DataManager.getInstance()
                        .getTable(tableName)
                        .getStructInfo()
                        .getFieldsInListViewStr();

                String newfieldsInListViewStr = "";
                if (!TextUtils.isEmpty(fieldsInListViewStr)) {
                    String[] split = fieldsInListViewStr.split(",");
                    List<String> strings1 = Arrays.asList(split);
                    ArrayList<String> strings = new ArrayList<>(strings1);

                    // A field counts as shown if the stored string holds its own, all-upper or
                    // all-lower spelling. Removal from selectFields tries its own spelling and
                    // lower case first, then upper, and matches only those exact spellings.
                    if (holdsField(strings, sFieldName)) {
                        boolean isDeleteReuslt = selectFields.remove(sFieldName) || selectFields.remove(sFieldName.toLowerCase());
                        if (!isDeleteReuslt) {
                            selectFields.remove(sFieldName.toUpperCase());
                        }
                    } else {
                        // 查询结果最多显示四个字段，已经到达四个字段
                        if (strings.size() >= 4) {
                            // The limit counts the stored string's entries, not selectFields. With
                            // A,B,C,D stored, tapping E shows this dialog and returns before
                            // anything is saved or redrawn.
                            AlertDialogs.getInstance().showCustomViewDialog(activity, "查询结果只能显示四项，如果要显示当前字段需要将已选择的一个字段取消勾选状态。");
                            return;
                        }
                        // Appended at the end, so the stored order follows tap order.
                        selectFields.add(sFieldName);
                    }
                    // 拼接新的显示字段串
                    if (selectFields.size() > 0) {
                        // Joins with commas: selectFields [A, B] becomes "A,B"; if the tap removed
                        // the last field, the list is empty and the string stays "".
                        int size = selectFields.size();
                        for (int i = 0; i < size; i++) {
                            String field = selectFields.get(i);
                            if (TextUtils.isEmpty(newfieldsInListViewStr)) {
                                newfieldsInListViewStr = field;
                            } else {
                                newfieldsInListViewStr += "," + field;
                            }
                        }
                    }
                } else {
                    // Nothing stored yet: the selection restarts with just the tapped field, so no
                    // four-field check is needed here.
                    selectFields = new ArrayList<>();
                    selectFields.add(sFieldName);
                    newfieldsInListViewStr = sFieldName;
                }
                // Both forms are set on the struct before saving, so the list and the string stay
                // in step.
                struct = DataManager.getInstance().getTable(tableName).getStructInfo();
                struct.setFieldsInListView(selectFields);
                struct.setFieldsInListViewStr(newfieldsInListViewStr);
                struct.saveProperties(FileUtils.getOpenStructPath());
                // getView draws from selectFields, which this tap has already updated.
                querySettingQFormAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initDisplay() {
        // Width comes from the query_panel_width dimension; height fills the parent.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) activity.getResources().getDimension(R.dimen.query_panel_width), LinearLayout.LayoutParams.MATCH_PARENT);
        parentView.setLayoutParams(layoutParams);
    }

    public static TranslateAnimation moveToViewLocation() {
        // Slides the view in from one own-width to the right to its place, with Y fixed at 0.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                +1.0f,
                Animation.RELATIVE_TO_SELF,
                +0.0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f);
        mHiddenAction.setDuration(300);// 设置动画持续时间
        return mHiddenAction;

    }


    class QuerySettingQResultShowFieldsAdapter extends BaseAdapter {
        private Struct struct;
        private String fieldsInListViewStr;

        /**
         * Assigns the fragment's selectFields, not a field of its own, so row taps and drawing
         * share one list. A null or empty stored string gives an empty list.
         */
        private QuerySettingQResultShowFieldsAdapter() {
            struct = table.getStructInfo();
            fieldsInListViewStr = struct.getFieldsInListViewStr();
            if (!TextUtils.isEmpty(fieldsInListViewStr)) {
                String[] split = fieldsInListViewStr.split(",");
                List<String> strings = Arrays.asList(split);
                selectFields = new ArrayList<String>(strings);
            } else {
                selectFields = new ArrayList<>();
            }
        }

        /**
         * Reloads after the bulk actions, in the stored case like the constructor.
         */
        private void initData() {
            struct = table.getStructInfo();
            fieldsInListViewStr = struct.getFieldsInListViewStr();
            if (!TextUtils.isEmpty(fieldsInListViewStr)) {
                String[] split = fieldsInListViewStr.split(",");
                List<String> strings = Arrays.asList(split);
                selectFields = new ArrayList<String>(strings);
            } else {
                selectFields = new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            // Gives 0 rows when structFields is null because the table lookup found nothing.
            return null != structFields && structFields.size() != 0 ? structFields.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return structFields.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHodler viewHodler;

            // Rows are recycled: a new row is inflated only when convertView is null, and its
            // views are kept in a ViewHodler tag so findViewById runs once per row view.
            if (null == convertView) {
                convertView = View.inflate(activity, R.layout.query_setting_qform_lv_item, null);
                viewHodler = new ViewHodler();
                viewHodler.query_setting_qform_lv_item_tv = (TextView) convertView.findViewById(R.id.query_setting_qform_lv_item_tv);
                viewHodler.query_setting_qform_lv_item_iv = (ImageView) convertView.findViewById(R.id.query_setting_qform_lv_item_iv);
                convertView.setTag(viewHodler);
            } else {
                viewHodler = (ViewHodler) convertView.getTag();
            }
            // The field name is used for matching, while the alias is what the row displays.
            String sFieldName = structFields.get(position).sFieldName;
            viewHodler.query_setting_qform_lv_item_tv.setText(structFields.get(position).sFieldAliasName);
            // A row shows as selected if selectFields holds the field name in its own, all-upper
            // or all-lower spelling.
            if (holdsField(selectFields, sFieldName)) {
                setBackgroundWithSelectState(viewHodler.query_setting_qform_lv_item_iv, true);
            } else {
                setBackgroundWithSelectState(viewHodler.query_setting_qform_lv_item_iv, false);
            }
            return convertView;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.query_qresult_show_fields_fanxuan:
                // Invert with a stored string: the new selection is every struct field not
                // currently shown, in struct order. For example, fields A,B,C,D,E with A,C shown
                // give B,D,E; no four-field limit applies here.
                Struct struct = DataManager.getInstance().getTable(tableName).getStructInfo();
                String fieldsInListViewStr = struct.getFieldsInListViewStr();
                if (!TextUtils.isEmpty(fieldsInListViewStr)) {
                    String[] showFields = fieldsInListViewStr.split(",");
                    List<String> strings = Arrays.asList(showFields);
                    ArrayList<String> showFieldsList = new ArrayList<>(strings);
                    ArrayList<String> newShowFieldsList = new ArrayList<>();
                    String newFieldsInListViewStr = "";
                    // This local list shadows the fragment's structFields and is taken from the
                    // struct itself.
                    ArrayList<StructField> structFields = struct.getStructFields();
                    int size = structFields.size();
                    for (int i = 0; i < size; i++) {
                        StructField structField = structFields.get(i);
                        String sFieldName = structField.sFieldName;
                        // A field counts as shown in its own, all-upper or all-lower spelling,
                        // as when tapped and drawn.
                        if (!holdsField(showFieldsList, sFieldName)) {
                            newShowFieldsList.add(sFieldName);
                            if (TextUtils.isEmpty(newFieldsInListViewStr)) {
                                newFieldsInListViewStr = sFieldName;
                            } else {
                                newFieldsInListViewStr += "," + sFieldName;
                            }
                        }
                    }
                    struct.setFieldsInListView(newShowFieldsList);
                    struct.setFieldsInListViewStr(newFieldsInListViewStr);
                    struct.saveProperties(FileUtils.getOpenStructPath());
                    // initData must run before the redraw so selectFields matches the rewritten
                    // string.
                    querySettingQFormAdapter.initData();
                    querySettingQFormAdapter.notifyDataSetChanged();
                } else {
                    // Nothing is shown yet, so inverting selects every field, the same result as
                    // select-all.
                    ArrayList<String> newShowFieldsList = new ArrayList<>();
                    String newFieldsInListViewStr = "";
                    ArrayList<StructField> structFields = struct.getStructFields();
                    int size = structFields.size();
                    for (int i = 0; i < size; i++) {
                        StructField structField = structFields.get(i);
                        String sFieldName = structField.sFieldName;
                        newShowFieldsList.add(sFieldName);
                        if (TextUtils.isEmpty(newFieldsInListViewStr)) {
                            newFieldsInListViewStr = sFieldName;
                        } else {
                            newFieldsInListViewStr += "," + sFieldName;
                        }
                    }
                    struct.setFieldsInListView(newShowFieldsList);
                    struct.setFieldsInListViewStr(newFieldsInListViewStr);
                    struct.saveProperties(FileUtils.getOpenStructPath());
                    querySettingQFormAdapter.initData();
                    querySettingQFormAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.query_qresult_show_fields_quanxuan:
                // Select all stores every field of the struct, even when there are more than four.
                struct = DataManager.getInstance().getTable(tableName).getStructInfo();
                ArrayList<String> newShowFieldsList = new ArrayList<>();
                String newFieldsInListViewStr = "";
                ArrayList<StructField> structFields = struct.getStructFields();
                int size = structFields.size();
                for (int i = 0; i < size; i++) {
                    StructField structField = structFields.get(i);
                    String sFieldName = structField.sFieldName;
                    newShowFieldsList.add(sFieldName);
                    if (TextUtils.isEmpty(newFieldsInListViewStr)) {
                        newFieldsInListViewStr = sFieldName;
                    } else {
                        newFieldsInListViewStr += "," + sFieldName;
                    }
                }
                struct.setFieldsInListView(newShowFieldsList);
                struct.setFieldsInListViewStr(newFieldsInListViewStr);
                struct.saveProperties(FileUtils.getOpenStructPath());
                querySettingQFormAdapter.initData();
                querySettingQFormAdapter.notifyDataSetChanged();
                break;
            case R.id.query_qresult_show_fields_sure:
                // Confirm: replaces the content area with the query content for this table.
                QueryContentFragment queryContentFragment = new QueryContentFragment(activity, tableName);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.query_fragment_content_fl, queryContentFragment).commitAllowingStateLoss();
                // Records the new content type in QueryFragment's static state and tells its
                // listener, passing this table's name.
                QueryFragment.currentType = 4;
                QueryFragment.queruFragmentListen.setQueruFragmentCurrentType(4, tableName);
                break;
            case R.id.query_qresult_show_fields_clear:
                // Clear: stores an empty list and an empty string, so the next row tap takes the
                // empty-string branch.
                struct = DataManager.getInstance().getTable(tableName).getStructInfo();
                struct.setFieldsInListView(new ArrayList<String>());
                struct.setFieldsInListViewStr("");
                struct.saveProperties(FileUtils.getOpenStructPath());
                querySettingQFormAdapter.initData();
                querySettingQFormAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Whether the names hold the field in its own, all-upper or all-lower spelling.
     */
    private static boolean holdsField(List<String> names, String sFieldName) {
        // For example, "Name" is matched by "Name", "NAME" or "name", but not by "nAmE".
        return names.contains(sFieldName) || names.contains(sFieldName.toUpperCase()) || names.contains(sFieldName.toLowerCase());
    }

    /**
     * Holds one row's views; each row view keeps it as its tag for reuse.
     */
    class ViewHodler {
        private TextView query_setting_qform_lv_item_tv;
        private ImageView query_setting_qform_lv_item_iv;

    }

    /**
     * 关闭Fragment
     */
    public void close() {
        // getFragmentManager returns null when the fragment is not attached, so removal is skipped
        // then.
        if (null != getFragmentManager()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * 设置图片选中状态
     */
    private void setBackgroundWithSelectState(ImageView tagertView, boolean isSelected) {
        // Only two drawables are used, one for the selected state and one for the normal state.
        tagertView.setImageResource(isSelected ? R.drawable.btn_shortcut_item_selected : R.drawable.btn_shortcut_item_normal);
    }

}
