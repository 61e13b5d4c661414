/*
 * Lets the user choose which fields of a copied feature to paste. A factory builds the fragment
 * from the preselected field names, the copied source and a paste callback, plus an optional list
 * of fields to show. onCreateView lists those fields, or else the source table's query fields, in
 * an adapter seeded with the source row and the preselection. Four buttons share one click
 * listener: back removes the fragment, invert and check-all change the adapter's selection, and
 * paste hands the selected fields to the callback without closing. show and close add the fragment
 * to, and remove it from, the sidebar form container.
 */
package cn.dradavo.mapzone.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.SelectCopyFieldsAdapter;
import cn.dradavo.mapzone.bussiness.CopyAttributesBiz;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择字段粘贴界面
 */
public class SelectCopyFieldsFragment extends Fragment {

    /**
     * Supplies the source table name and data row; it is required, and when it is null the view
     * closes itself.
     */
    private CopyAttributesBiz.CopyPasteBean copyFeature;

    /**
     * Optional; paste does nothing when this is null.
     */
    private CopyAttributesBiz.IPasteListen pasteListen;

    private SelectCopyFieldsAdapter adapter;

    /**
     * Field names that start out checked in the adapter.
     */
    private List<String> selectFields;

    /**
     * Optional override; when it is null or empty, the source table's query fields are listed
     * instead.
     */
    private List<StructField> showFields;

    /**
     * Without showFields, the list comes from the source table.
     */
    public static SelectCopyFieldsFragment createInstance(List<String> selectFields,
                                                          CopyAttributesBiz.CopyPasteBean copyFeature, CopyAttributesBiz.IPasteListen pasteListen) {
        SelectCopyFieldsFragment fragment = new SelectCopyFieldsFragment();
        // State lives in plain fields set through setters, so an instance rebuilt by the system
        // has them null, which is what onCreateView checks for.
        fragment.setSelectFields(selectFields);
        fragment.setCopyFeature(copyFeature);
        fragment.setPasteListen(pasteListen);
        return fragment;
    }

    public static SelectCopyFieldsFragment createInstance(List<String> selectFields,
                                                          CopyAttributesBiz.CopyPasteBean copyFeature, CopyAttributesBiz.IPasteListen pasteListen, List<StructField> showFields) {
        SelectCopyFieldsFragment fragment = new SelectCopyFieldsFragment();
        fragment.setSelectFields(selectFields);
        fragment.setCopyFeature(copyFeature);
        fragment.setPasteListen(pasteListen);
        fragment.setShowFields(showFields);

        return fragment;
    }

    public void setSelectFields(List<String> selectFields) {
        this.selectFields = selectFields;
    }

    public void setCopyFeature(CopyAttributesBiz.CopyPasteBean copyFeature) {
        this.copyFeature = copyFeature;
    }

    public void setPasteListen(CopyAttributesBiz.IPasteListen pasteListen) {
        this.pasteListen = pasteListen;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        if (copyFeature == null) {
            // Recreated by the system without its source feature; there is nothing to show.
            close();
            return null;
        }
        // Inflated with no parent, so the root layout's parameters are not resolved against a
        // container.
        View contentView = inflater.inflate(R.layout.fragment_copy_fields_layout, null);
        initView(contentView);
        MZLog.MZStabilityLog("SelectCopyFieldsFragment，选择字段属性粘贴");
        return contentView;

    }

    private void initView(View contentView) {
        int[] ids = new int[]{R.id.btn_back_select_copy_fields_fragment, R.id.btn_invert_select_copy_fields_fragment, R.id.btn_check_all_select_copy_fields_fragment, R.id.btn_paste_select_copy_fields_fragment};
        for (int id : ids) {
            View temp = contentView.findViewById(id);
            // viewListen is a field initialised at construction, so it already exists here.
            temp.setOnClickListener(viewListen);
        }
        ListView lvList = (ListView) contentView.findViewById(R.id.lv_list_select_copy_fields_fragment);
        List<StructField> fields = getFields();
        adapter = new SelectCopyFieldsAdapter(getContext(), fields, copyFeature.getDataRow());
        adapter.initSelectFields(selectFields);
        lvList.setAdapter(adapter);
    }

    private List<StructField> getFields() {
        List<StructField> showFields;
        // An empty list counts as not given and falls through to the table lookup.
        if (this.showFields != null && this.showFields.size() > 0) {
            showFields = this.showFields;
        } else {
            String tableName = copyFeature.getTableName();
            Table table = DataManager.getInstance().getTableByName(tableName);
            // If the table is not found, an empty list is used, so the screen shows no fields
            // instead of failing.
            showFields = table != null ? table.getQueryStructFields() : new ArrayList<StructField>();
        }
        return showFields;
    }

    private void setShowFields(List<StructField> showFields) {
        this.showFields = showFields;
    }

    private View.OnClickListener viewListen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_back_select_copy_fields_fragment) {

                back();
            } else if (id == R.id.btn_invert_select_copy_fields_fragment) {
                invertSelect();
            } else if (id == R.id.btn_check_all_select_copy_fields_fragment) {
                checkAll();
            } else if (id == R.id.btn_paste_select_copy_fields_fragment) {
                paste();
            }
        }
    };

    private void paste() {
        if (pasteListen != null) {
            // The selection is read at tap time; the fragment stays open, and what follows is up
            // to the callback.
            pasteListen.onPaste(adapter.getSelectFields());
        }
    }

    private void checkAll() {
        adapter.checkAll();

    }

    private void invertSelect() {
        adapter.invertSelect();
    }

    private void back() {
        close();
    }

    /**
     * False after each resume and true after onDestroy; exposed to callers through isDestroy().
     */
    private boolean isDestroy = false;

    @Override
    public void onResume() {
        super.onResume();
        isDestroy = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroy = true;
    }

    public boolean isDestroy() {
        return isDestroy;
    }

    public void show(FragmentActivity activity) {
        // replace removes whatever fragment already occupies that container;
        // commitAllowingStateLoss lets the commit run even after the activity state is saved.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_layout_sidebar_form, this).commitAllowingStateLoss();
    }

    public void close() {
        // getActivity is null when the fragment is not attached, and then nothing is removed.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
