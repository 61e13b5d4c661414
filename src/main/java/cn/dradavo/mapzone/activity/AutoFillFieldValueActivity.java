/*
 * Edits one field auto-fill rule for a table: the intent supplies the table name, the rule's list
 * position and, when editing, the existing rule bean. Two spinners choose the target field and the
 * fill method, and a constant-value or cross-layer fragment is shown for the chosen method.
 * Spinner choices go through setFillField and setFillType into autoFillBean and raise the sticky
 * isModify flag. On save, the fragment held in currentFragment supplies the content, which is
 * checked for emptiness and, for cross-layer rules, for matching field input types. The bean is
 * then added to or replaced in the table Struct's rule list, and back navigation offers to save
 * unsaved changes.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.fragment.FragmentAutoFillFieldConst;
import cn.dradavo.mapzone.fragment.FragmentCrossLayer;
import cn.dradavo.mapzone.fragment.query.QueryFilterConditionSelectFragment2;
import cn.dradavo.mapzone.util.AlertDialogs;

import com.draderio.mapzone.data.bean.AutoFillFieldValueBean;
import com.draderio.mapzone.data.bean.FieldAutoFillConst;
import com.draderio.mapzone.data.bean.FieldAutoFillCrossLayer;
import com.draderio.mapzone.data.bean.IFieldAutoFill;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;

/**
 * 字段自动填写
 */
public class AutoFillFieldValueActivity extends BaseActivity {

  public static final String INTENT_KEY_LAYER_NAME = "layerName";// 图层表名
  public static final String INTENT_KEY_ITEM_POSITION = "position";// 自动填写字段下标
  public static final String INTENT_KEY_FILL_BEAN = "fillBean";// 字段自动填写内容
  public static final String FIELD_LIST_EMPTY_FIELD = "选择字段";// 字段列表-空项
  public static final String FIELD_LIST_REMOVE_EXISTING_FIELDS = "去掉已添加字段";// 字段列表-去掉已添加字段
  /**
   * Set only when the intent carries no bean; it makes saveData append instead of replace, and
   * getShowFields hides every field that already has a rule.
   */
  private boolean isCreate = false;// 是否为新建
  /**
   * Sticky: once set by a spinner change or read from a fragment, nothing resets it to false.
   */
  private boolean isModify = false;// 是否修改过

  private Spinner spFieldList;// 字段列表
  private FragmentAutoFillFieldConst constFragment;// 固定值内容Fragment
  private FragmentCrossLayer crossLayerFragment;// 跨图层内容Fragment
  private Fragment currentFragment;// 当前内容Fragment

  private String tableName;// 图层表名
  private String layerName;// 图层名
  /**
   * Index into the Struct's auto-fill list that saveData overwrites in edit mode; -1 when the
   * intent has no position.
   */
  private int position;// 自动填写字段下标
  private AutoFillFieldValueBean autoFillBean;// 字段自动填写内容

  /**
   * Returns true to consume the back key only when something changed. The dialog closes after a
   * save only if saveEdit returns true, and it does not on an empty rule or a type mismatch.
   */
  @Override
  protected boolean keycodeBack() {
    Log.i("TAG", "keycodeBack");
    boolean handled = false;
    // 查看是否修改过内容
    // 未修改，直接返回false
    // 已经修改过，提示是否保存并返回true：点击确定保存后关闭；点击取消直接关闭。
    if (isModify()) {
      String msg = "是否保存当前修改的内容？";
      AlertDialogs.getInstance()
          .showCustomViewDialog(
              AutoFillFieldValueActivity.this,
              Constances.app_name,
              msg,
              false,
              new AlertDialogs.DialogOnClickListener() {
                @Override
                public void onClickListener(View v, Dialog dialog) {
                  if (v.getId() == R.id.dialog_sure) {
                    boolean saveEdit = saveEdit();
                    if (saveEdit) {
                      Toast.makeText(v.getContext(), "保存成功", Toast.LENGTH_LONG).show();
                      dialog.dismiss();
                      closeActivity();
                    }
                  } else if (v.getId() == R.id.dialog_cancel) {
                    dialog.dismiss();
                    closeActivity();
                  }
                }
              });
      handled = true;
    }
    return handled;
  }

  /**
   * 是否修改字段自动填写内容
   *
   * @return
   */
  private boolean isModify() {
    // Asks the current fragment only while the flag is still false, so a change seen once is never
    // lost by switching fragments.
    if (!isModify && currentFragment != null) {
      if (currentFragment instanceof FragmentAutoFillFieldConst) {
        FragmentAutoFillFieldConst fragmentAutoFillFieldConst =
            (FragmentAutoFillFieldConst) currentFragment;
        isModify = fragmentAutoFillFieldConst.isModify();
      } else if (currentFragment instanceof FragmentCrossLayer) {
        FragmentCrossLayer fragmentCrossLayer = (FragmentCrossLayer) currentFragment;
        isModify = fragmentCrossLayer.isModify();
      }
    }
    return isModify;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_auto_fill_field_value);
    // initData must run first because the title needs layerName and initView needs tableName and
    // autoFillBean.
    initData();
    setTitle("属性自动填写（" + layerName + ")");
    addMenuButton(
        "确定",
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // saveEdit returns false on the type-mismatch path, and that dialog calls finish
            // itself when confirmed.
            boolean saveFlag = saveEdit();
            if (saveFlag) {
              finish();
            }
          }
        });
    initView();
  }

  @NonNull
  private String initData() {
    Intent intent = getIntent();
    tableName = intent.getStringExtra(INTENT_KEY_LAYER_NAME);
    position = intent.getIntExtra(INTENT_KEY_ITEM_POSITION, -1);
    Serializable serializableExtra = intent.getSerializableExtra(INTENT_KEY_FILL_BEAN);
    if (serializableExtra != null) {
      autoFillBean = (AutoFillFieldValueBean) serializableExtra;
    } else {
      isCreate = true;
      autoFillBean = new AutoFillFieldValueBean();
    }
    layerName = tableName;
    if (!TextUtils.isEmpty(tableName)) {
      FeatureLayer layer =
          MapzoneApplication.getInstance().getGeoMap().getFeatureLayerByTableName(tableName);
      if (layer != null) {
        layerName = layer.getName();
      } else {
        layerName = DataManager.getInstance().getTable(tableName).getTableAliasName();
      }
    }
    return tableName;
  }

  private void initView() {
    spFieldList = (Spinner) findViewById(R.id.sp_field_list_auto_fill_field);
    // Holds index 0 for the empty placeholder, followed by the fields that can still take a rule.
    ArrayList<FieldBean> showFields = getShowFields(isCreate);

    ArrayAdapter<FieldBean> fieldAdapter =
        new ArrayAdapter<>(context, R.layout.item_spinner_query, showFields);
    fieldAdapter.setDropDownViewResource(R.layout.item_spinner_query);
    spFieldList.setAdapter(fieldAdapter);

    // The cross-layer option exists only for feature-layer tables, so list positions differ from
    // fill-type values; typeIndex is found by value.
    ArrayList<FillType> fillTypes = new ArrayList<>();
    fillTypes.add(new FillType("选择填写方式", 0));
    Table table = DataManager.getInstance().getTable(tableName);
    boolean featureLayer = table.isFeatureLayer();
    if (featureLayer) {
      fillTypes.add(new FillType(FillType.CROSS_LAYER_GET, 1));
    }
    fillTypes.add(new FillType(FillType.CONST_VALUE, 2));
    Spinner spFillType = (Spinner) findViewById(R.id.sp_fill_type_auto_fill_field);

    ArrayAdapter<FillType> fillTypAdapter =
        new ArrayAdapter<>(context, R.layout.item_spinner_query, fillTypes);
    fillTypAdapter.setDropDownViewResource(R.layout.item_spinner_query);
    spFillType.setAdapter(fillTypAdapter);

    // Falls back to the placeholder at 0 when the bean has no field or its field is not in the
    // filtered list.
    int index = getFieldIndex(showFields, autoFillBean.getFieldName());
    spFieldList.setSelection(index, true);
    int typeIndex = 0;
    // Keeps the last matching position; with no match the "choose method" entry at 0 stays
    // selected.
    for (int i = 0; i < fillTypes.size(); i++) {
      if (fillTypes.get(i).value == autoFillBean.getFillType()) {
        typeIndex = i;
      }
    }
    spFillType.setSelection(typeIndex, true);
    // Listeners are attached after the initial selections. setFillType is then called directly so
    // the saved method's fragment shows at once.
    spFillType.setOnItemSelectedListener(spinnerListen);
    spFieldList.setOnItemSelectedListener(spinnerListen);
    setFillType(autoFillBean.getFillType());
  }

  /**
   * Handles both spinners and tells them apart by the type of the selected item.
   */
  private AdapterView.OnItemSelectedListener spinnerListen =
      new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          Adapter adapter = parent.getAdapter();
          Object item = adapter.getItem(position);
          if (item instanceof FieldBean) {
            FieldBean selectBean = (FieldBean) item;
            // Cached fragments are dropped because they were built for the old field; setFillType
            // rebuilds one for the new field with the current method.
            setFillField(selectBean.name);
            constFragment = null;
            crossLayerFragment = null;
            setFillType(autoFillBean.getFillType());
          } else if (item instanceof FillType) {
            FillType selectFieldType = (FillType) item;
            setFillType(selectFieldType.value);
            // The method is still recorded, but setFillType shows no fragment until a field is
            // chosen.
            if (TextUtils.isEmpty(autoFillBean.getFieldName())) {
              Toast.makeText(view.getContext(), "请先选择一个自动填写字段", Toast.LENGTH_LONG).show();
            }
          }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
      };

  /**
   * 设置自动填写字段名称
   *
   * @param fillField
   */
  private void setFillField(String fillField) {
    // Choosing the placeholder stores an empty name, which getEmptyInfo later reports as "no field
    // selected".
    MZLog.MZStabilityLog("");
    // 设置修改标记
    if (!fillField.equalsIgnoreCase(autoFillBean.getFieldName())) {
      isModify = true;
    }
    autoFillBean.setFieldName(fillField);
  }

  /**
   * 设置自动填写类型
   *
   * @param fillType
   */
  private void setFillType(int fillType) {
    // Records the type before the field check, so a method chosen first is applied once a field is
    // picked.
    MZLog.MZStabilityLog("");
    // 设置修改标记
    if (fillType != autoFillBean.getFillType()) {
      isModify = true;
    }
    autoFillBean.setFillType(fillType);
    if (TextUtils.isEmpty(autoFillBean.getFieldName())) {
      return;
    }

    switch (fillType) {
      case AutoFillFieldValueBean.AUTO_FILL_TYPE_CONST:
        {
          Fragment fragmentAutoFillFieldConst = getFragmentAutoFillFieldConst();
          showFragment(fragmentAutoFillFieldConst);
          break;
        }
      case AutoFillFieldValueBean.AUTO_FILL_TYPE_CROSS_LAYER:
        {
          Fragment fragmentCrossLayer = getFragmentCrossLayer();
          showFragment(fragmentCrossLayer);
          break;
        }
      case AutoFillFieldValueBean.AUTO_FILL_TYPE_EMPTY:
        {
          // Clearing the method removes the fragment, so getFillContent returns null and the save
          // is rejected as empty.
          if (currentFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
            currentFragment = null;
          }
          break;
        }
      default:
        break;
    }
  }

  /**
   * 获取FragmentAutoFillFieldConst
   *
   * @return
   */
  private FragmentAutoFillFieldConst getFragmentAutoFillFieldConst() {
    // Creates the fragment once and reuses it, so switching methods back and forth keeps its
    // edits. The bean's stored content is passed in only when it is a constant rule.
    MZLog.MZStabilityLog("");
    if (constFragment == null) {
      // 取出编辑的内容给Fragment显示
      FieldAutoFillConst fieldAutoFillConst = null;
      IFieldAutoFill autoFillContent = autoFillBean.getAutoFillContent();
      if (autoFillContent != null && autoFillContent instanceof FieldAutoFillConst) {
        fieldAutoFillConst = (FieldAutoFillConst) autoFillContent;
      }
      // The field comes from the spinner's current item, which matches the bean after
      // setFillField.
      constFragment =
          FragmentAutoFillFieldConst.newInstance(tableName, getSelectField(), fieldAutoFillConst);
    }
    return constFragment;
  }

  /**
   * 获取FragmentCrossLayer
   *
   * @return
   */
  private FragmentCrossLayer getFragmentCrossLayer() {
    // Same caching as the constant fragment; stored content is passed in only when it is a
    // cross-layer rule.
    MZLog.MZStabilityLog("");
    if (crossLayerFragment == null) {
      // 取出编辑的内容给Fragment显示
      FieldAutoFillCrossLayer fieldAutoFillCrossLayer = null;
      IFieldAutoFill autoFillContent = autoFillBean.getAutoFillContent();
      if (autoFillContent != null && autoFillContent instanceof FieldAutoFillCrossLayer) {
        fieldAutoFillCrossLayer = (FieldAutoFillCrossLayer) autoFillContent;
      }
      crossLayerFragment = FragmentCrossLayer.newInstance(fieldAutoFillCrossLayer, tableName);
    }
    return crossLayerFragment;
  }

  /**
   * 获取当前选择的字段
   *
   * @return
   */
  private String getSelectField() {
    // Returns an empty string when nothing is selected or the placeholder is selected.
    MZLog.MZStabilityLog("");
    String fieldName = "";
    Object selectedItem = spFieldList.getSelectedItem();
    if (selectedItem != null && selectedItem instanceof FieldBean) {
      FieldBean selectItem = (FieldBean) selectedItem;
      fieldName = selectItem.name;
    }
    return fieldName;
  }

  /**
   * currentFragment is updated before commitNow, so isModify and getFillContent read the new
   * fragment right away.
   */
  private void showFragment(Fragment fragment) {
    this.currentFragment = fragment;
    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.fl_content_auto_fill_field_value, fragment)
        .commitNow();
  }

  /**
   * 获取自动填写字段集
   *
   * @return
   */
  private ArrayList<FieldBean> getFillFields() {
    // A missing table yields a list with only the placeholder.
    MZLog.MZStabilityLog("");
    ArrayList<FieldBean> fields = new ArrayList<>();
    Table table = DataManager.getInstance().getTableByName(tableName);
    if (table != null) {
      ArrayList<StructField> structFields = table.getQueryStructFields();
      for (StructField field : structFields) {
        // The exclusion set is compared against upper-cased names, while the FieldBean keeps the
        // original case.
        String fieldName = field.sFieldName.toUpperCase();
        // 去掉不显示的字段
        if (QueryFilterConditionSelectFragment2.excludeFields != null
            && QueryFilterConditionSelectFragment2.excludeFields.contains(
                fieldName.toUpperCase())) {
          continue;
        }
        // The spinner shows StructField's toString text via FieldBean.toString.
        FieldBean fieldItem = new FieldBean(field.sFieldName, field.toString());
        fields.add(fieldItem);
      }
    }
    // Placeholder with an empty name is inserted last but at index 0, so the positions of real
    // fields shift by one.
    fields.add(0, new FieldBean("", FIELD_LIST_EMPTY_FIELD));
    return fields;
  }

  /**
   * 获取当前选择的自动填写字段 所在集合的下标，用于选择对应字段进行显示
   *
   * @param fields
   * @param field
   * @return
   */
  public int getFieldIndex(ArrayList<FieldBean> fields, String field) {
    // Case-insensitive linear search. With names ["", "A", "B"], "b" gives 2, "C" runs the index
    // to 3 and resets it to 0, and an empty field gives 0.
    MZLog.MZStabilityLog("");
    int index = 0;
    if (!TextUtils.isEmpty(field)) {
      for (FieldBean fbean : fields) {
        if (fbean.name.equalsIgnoreCase(field)) {
          break;
        }
        index += 1;
      }
      if (index >= fields.size()) {
        index = 0;
      }
    }
    return index;
  }

  /**
   * 获取显示字段集合，去掉已设置自动填写的字段（编辑状态保留当前字段）
   *
   * @return
   */
  @NonNull
  private ArrayList<FieldBean> getShowFields(boolean isCreate) {
    // 获取可自动填写的字段
    ArrayList<FieldBean> fieldList = getFillFields();
    // 获取图层的字段自动填写内容
    HashMap<String, Boolean> exists = getExistingFields();
    // 遍历删除已经添加自动填写的字段
    for (int i = fieldList.size() - 1; i >= 0; i--) {
      // Walks backwards so each removal leaves unvisited indices unchanged. Lookup in exists is
      // case-sensitive. For example, with rules on F1 and F2, editing F1 keeps F1 and drops F2,
      // while creating drops both. isCreate is tested first, so getFieldName is never called on a
      // new bean.
      FieldBean fbean = fieldList.get(i);
      if (exists.containsKey(fbean.name)) {
        if ((isCreate || !autoFillBean.getFieldName().equalsIgnoreCase(fbean.name))) {
          fieldList.remove(i);
        }
      }
    }
    return fieldList;
  }

  /** 保存编辑内容 */
  private boolean saveEdit() {
    // 获取当前的自动填写内容
    boolean isSave = false;
    // Content is null when no fragment is shown.
    IFieldAutoFill fieldAutoFill = getFillContent();
    autoFillBean.setAutoFillContent(fieldAutoFill);
    // 检查自动填写内容，如果为空则弹提示并不保存
    if (autoFillBean.isEmpty()) {
      // getEmptyInfo builds the reason shown in the toast after "save failed".
      String emptyInfo = getEmptyInfo(autoFillBean);
      Toast.makeText(getBaseContext(), "保存失败！" + emptyInfo, Toast.LENGTH_LONG).show();
    } else {
      // 源字段和目标字段是否一致，不一致给出提示，点是则保存
      int checkCode = checkData(autoFillBean);
      // A mismatch saves only through the dialog, which saves and finishes on confirm; the method
      // still returns false.
      if (checkCode < 0) {
        String message = "跨图层获取目标字段和源字段的类型不一致，有可能会导致保存和显示出错，是否继续保存？";
        String appName = MapzoneConfig.getInstance().getAppName();
        AlertDialogs.getInstance()
            .showCustomViewDialog(
                AutoFillFieldValueActivity.this,
                appName,
                message,
                false,
                new AlertDialogs.DialogOnClickListener() {
                  @Override
                  public void onClickListener(View v, Dialog dialog) {
                    if (v.getId() == R.id.dialog_sure) {
                      saveData(autoFillBean);
                      finish();
                    }
                    dialog.dismiss();
                  }
                });
      } else {
        // 保存，提示保存成功
        saveData(autoFillBean);
        isSave = true;
      }
    }
    return isSave;
  }

  /**
   * 目标字段和源字段是否一致
   *
   * @param fillBean
   * @return
   */
  private int checkData(AutoFillFieldValueBean fillBean) {
    // Returns 0 when types match or the rule is not cross-layer, and -1 when the target field's
    // input type differs from the source field's.
    MZLog.MZStabilityLog("");
    int checkCode = 0;
    // 1：跨图层获取
    if (fillBean.getFillType() == AutoFillFieldValueBean.AUTO_FILL_TYPE_CROSS_LAYER) {
      Struct struct = getStructInfo(tableName);
      StructField field = struct.getStructField(fillBean.getFieldName());
      UniInputType sourceType = field.getInputType();
      IFieldAutoFill fillContent = fillBean.getAutoFillContent();
      if (fillContent instanceof FieldAutoFillCrossLayer) {
        FieldAutoFillCrossLayer crossLayerBean = (FieldAutoFillCrossLayer) fillContent;
        Struct crossStruct = getStructInfo(crossLayerBean.getTableName());
        StructField crossField = crossStruct.getStructField(crossLayerBean.getFieldName());
        UniInputType cType = crossField.getInputType();
        if (sourceType != cType) {
          checkCode = -1;
        }
      }
    }
    return checkCode;
  }

  /**
   * 添加或修改自动填写内容
   *
   * @param fillBean
   */
  private void saveData(AutoFillFieldValueBean fillBean) {
    // In create mode the bean is appended. In edit mode it replaces the entry at position only
    // when the list is larger than position. With no Struct, nothing is stored and no toast is
    // shown.
    MZLog.MZStabilityLog("");
    // 添加或修改
    Struct struct = getStructInfo(tableName);
    if (struct != null) {
      if (isCreate) {
        struct.addAutoFillFieldValue(fillBean);
      } else {
        List<AutoFillFieldValueBean> autoFillFieldValues = struct.getAutoFillFieldValues();
        if (autoFillFieldValues.size() > position) {
          autoFillFieldValues.set(position, fillBean);
        }
      }
      // 保存成功提示
      Toast.makeText(getBaseContext(), "保存成功", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * 空字段自动填写内容
   *
   * @param fillBean
   * @return
   */
  private String getEmptyInfo(AutoFillFieldValueBean fillBean) {
    // Checks run in order: field, method, content, then the content's own fields. Returns an empty
    // string when none applies.
    MZLog.MZStabilityLog("");
    String info = "";
    if (TextUtils.isEmpty(fillBean.getFieldName())) {
      info = "请选择自动填写的字段";
    } else if (fillBean.getFillType() == AutoFillFieldValueBean.AUTO_FILL_TYPE_EMPTY) {
      info = "请选择一种填写方式";
    } else {
      IFieldAutoFill fillContent = fillBean.getAutoFillContent();
      if (fillContent == null) {
        info = "请选择一种填写方式";
      } else if (fillContent instanceof FieldAutoFillConst) {
        FieldAutoFillConst fillConst = (FieldAutoFillConst) fillContent;
        String value = fillConst.getValue();
        if (TextUtils.isEmpty(value)) {
          info = "请填写固定值的值";
        }
      } else if (fillContent instanceof FieldAutoFillCrossLayer) {
        FieldAutoFillCrossLayer fillCross = (FieldAutoFillCrossLayer) fillContent;
        if (TextUtils.isEmpty(fillCross.getTableName())) {
          info = "请选择跨图层获取的图层";
        } else if (TextUtils.isEmpty(fillCross.getFieldName())) {
          info = "请选择跨图层获取的字段";
        }
      }
    }
    return info;
  }

  /**
   * 获取图层|表内已设置的自动填写的字段
   *
   * @return
   */
  private HashMap<String, Boolean> getExistingFields() {
    // Keys are rule field names exactly as stored; the value is always true, so only key presence
    // matters.
    MZLog.MZStabilityLog("");
    HashMap<String, Boolean> fields = new HashMap<>();
    Struct struct = getStructInfo(tableName);
    if (struct != null) {
      List<AutoFillFieldValueBean> autoFillFieldValues = struct.getAutoFillFieldValues();
      for (AutoFillFieldValueBean fbean : autoFillFieldValues) {
        fields.put(fbean.getFieldName(), true);
      }
    }
    return fields;
  }

  /**
   * 获取图层的结构
   *
   * @param tableName
   * @return
   */
  private Struct getStructInfo(String tableName) {
    // Returns null when no table has that name.
    MZLog.MZStabilityLog("");
    Struct struct = null;
    Table table = DataManager.getInstance().getTableByName(tableName);
    if (table != null) {
      struct = table.getStructInfo();
    }
    return struct;
  }

  /**
   * 获取自动填写的对应内容
   *
   * @return
   */
  private IFieldAutoFill getFillContent() {
    // Returns whichever content the visible fragment builds, or null for none or another fragment
    // type.
    MZLog.MZStabilityLog("");
    IFieldAutoFill fillBean = null;
    if (currentFragment != null) {
      if (currentFragment instanceof FragmentAutoFillFieldConst) {
        FragmentAutoFillFieldConst fragmentAutoFillFieldConst =
            (FragmentAutoFillFieldConst) currentFragment;
        fillBean = fragmentAutoFillFieldConst.getFillContent();
      } else if (currentFragment instanceof FragmentCrossLayer) {
        FragmentCrossLayer fragmentCrossLayer = (FragmentCrossLayer) currentFragment;
        fillBean = fragmentCrossLayer.getFillContent();
      }
    }
    return fillBean;
  }

  /** 字段列表展示内容bean */
  static class FieldBean {
    /**
     * Column name stored in the rule; empty for the placeholder entry.
     */
    public String name;
    public String aliasName;

    public boolean isEmpty() {
      return TextUtils.isEmpty(name);
    }

    public FieldBean(String name, String aliasName) {
      this.name = name;
      this.aliasName = aliasName;
    }

    @Override
    public String toString() {
      // ArrayAdapter shows this text, so the alias is displayed and the name is used when the
      // alias is null.
      return aliasName == null ? name : aliasName;
    }
  }

  static class FillType {
    public static final String CROSS_LAYER_GET = "跨图层获取";
    public static final String CONST_VALUE = "固定值";
    /**
     * Compared with the bean's fill type to pick the initial selection and passed to setFillType.
     */
    public int value = 0;
    public String name;

    public FillType(String name, int value) {
      this.name = name;
      this.value = value;
    }

    @Override
    public String toString() {
      return name;
    }
  }
}
