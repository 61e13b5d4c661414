/*
 * Lets the user create or edit one field definition (a StructField), either on a live table held
 * by DataManager or in the pending list CreateLayerActivity.structFields, depending on the open
 * mode passed in the intent. onCreate reads the intent and resolves any existing field, then
 * builds the views and fills them from that field. Text watchers, the dictionary checkbox and the
 * popup pickers update shared state such as fieldType, sCodeTableWhere, chooseDictionary and
 * isEdited. Saving runs checkInputData, which copies the form into structField, and then saveField
 * applies it for the current mode. In live edit mode the arrow buttons move the field within the
 * table's field order and rewrite I_FIELDID in FL_SYS_TABLEMETADATA.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.dictionary.SelectDictionaryDialog;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.AlertDialogs.DialogOnClickListener;
import cn.dradavo.mapzone.view.DownwardPopupWindow;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.DataTypes.DBFieldType;
import com.draderio.mapzone.data.core.DataTypes.FieldType;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.data.dictionary.DoMainNameDic;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.mzform.panel.TreeDictionaryAdapter;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBFieldInfo;
import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBFieldInfos;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;

public class StructFieldActivity extends BaseActivity implements OnClickListener {

	/**
	 * Intent extra key holding the open mode; initData falls back to OPEN_WITH_CREATE_FIELD when
	 * the extra is absent. The two CACHE modes work on CreateLayerActivity.structFields instead of
	 * a table looked up through DataManager.
	 */
	public static final String OPEN_WITH_STATE = "openStatus";
	public static final int OPEN_WITH_CREATE_FIELD = 1;
	public static final int OPEN_WITH_EDIT_FIELD = 2;
	public static final int OPEN_WITH_CREATE_CACHE_FIELD = 3;
	public static final int OPEN_WITH_EDIT_CACHE_FIELD = 4;

	public static final String INTENT_KEY_TABLE_NAME = "tableName";
	public static final String INTENT_KEY_FIELD_NAME = "fieldName";

	/**
	 * Set once in initData and then only read by isEditField, isCreateField, saveField,
	 * getTableIdFromTableName and initViews.
	 */
	private int openWith;

	private String tableName;
	/**
	 * Null while creating until checkInputData builds one. In edit modes it is the same object
	 * found in the table or the cache list, so checkInputData writes the form straight into it.
	 * Save-and-continue resets it to null for the next field.
	 */
	public StructField structField;
	private String fieldName;
	/**
	 * Set by the dictionary dialog; checkInputData copies groupName and groupIndex into the
	 * field's relation group only when both are non-empty.
	 */
	public String groupName;
	public String groupIndex;
	/**
	 * Level condition such as " AND I_JB=2" that chooseDictionary appends to sCodeTableWhere;
	 * empty when no level is chosen.
	 */
	public String filter;

	private IDataProvider dataProvider;

	private TextView saveContinueAdd;
	// 字段名称
	private EditText tvFieldName;
	// 字段别名
	private EditText tvFieldAlias;
	// 字段类型
	private TextView tvFieldType;
	// 字段长度
	private EditText tvFieldLength;
	// 小数位数
	private TextView tvFieldNumberDigits;
	// 是否有字典
	private CheckBox cbUsedDictionary;
	// 有字典的条件
	private TextView tvFieldDictionary;
	// 字典内容列表显示
	private ListView lvShowDictionary;

	private TreeDictionaryAdapter adapter;

	private DataTypes.DBFieldType fieldType;

	/**
	 * Read by checkInputData for sCodeTablePK whenever the dictionary box is checked and
	 * sCodeTableWhere is non-empty.
	 */
	private DoMainNameDic chooseDictionary;
	/**
	 * Once the alias box has had focus, typing a name stops being copied into the alias; only
	 * save-and-continue sets this back to false.
	 */
	private boolean etAliasHasFocus;

	// 序号显示
	private TextView xuhao_tv;

	/**
	 * Dictionary condition stored on the field, built by chooseDictionary as
	 * [C_DOMAINNAME]=''name'' plus filter; when empty, checkInputData saves no dictionary.
	 */
	private String sCodeTableWhere;
	/**
	 * Display text for the dictionary condition; the checkbox listener stores the shown text here
	 * on uncheck so that re-checking can restore it.
	 */
	public String dictionaryWhere = "";
	/**
	 * Domain name of the chosen dictionary, parsed from an existing condition or set by the
	 * dialog, and passed to the dialog as its preselection.
	 */
	private String dictionaryName = "";
	/**
	 * Set by any user change; lets checkInterruptCreate close an unchanged existing field without
	 * asking.
	 */
	private boolean isEdited;

	/**
	 * The back key goes through the same close check as the title bar's close button.
	 */
	@Override
	protected boolean keycodeBack() {
		checkInterruptCreate();
		return false;
	}

	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_structfield_content);
		// initData must run before initViews, because initViews and refreshView read openWith,
		// structField and fieldType.
		initData();
		initTitleBar();
		initViews();
		// Reset after initViews because refreshView fills the alias and length boxes and may tick
		// the checkbox; those listeners set isEdited, which would otherwise make an untouched
		// field look edited.
		isEdited = false;
		MZLog.MZStabilityLog("StructFieldActivity，执行字段属性");
	}

	private void initData() {
		Intent intent = getIntent();
		openWith = intent.getIntExtra(OPEN_WITH_STATE, 1);
		tableName = intent.getStringExtra(INTENT_KEY_TABLE_NAME);
		fieldName = intent.getStringExtra(INTENT_KEY_FIELD_NAME);
		// For create modes getStructField returns null, so the form starts as a string field.
		structField = getStructField();
		if (structField != null) {
			fieldType = structField.dbFieldType;
		} else {
			fieldType = DataTypes.DBFieldType.DB_FIELDTYPE_STRING;
		}
	}

	/**
	 * Returns null in create modes. In live edit mode it looks up the field by name in the table,
	 * and gets null if the table is missing. In cache edit mode it takes the first list entry
	 * whose name matches without regard to case.
	 */
	private StructField getStructField() {
		StructField sf = null;
		if (isEditField()) {
			if (openWith == OPEN_WITH_EDIT_FIELD) {
				Table table = DataManager.getInstance().getTableByName(tableName);
				if (table != null) {
					sf = table.getStructInfo().getStructField(fieldName);
				}
			} else if (openWith == OPEN_WITH_EDIT_CACHE_FIELD) {
				// Static list shared with CreateLayerActivity; the returned object stays in the
				// list, so later edits change that entry in place.
				List<StructField> structFields = CreateLayerActivity.structFields;
				for (StructField structField : structFields) {
					if (structField.sFieldName.equalsIgnoreCase(fieldName)) {
						sf = structField;
						break;
					}
				}
			}
		}
		return sf;
	}

	private void initViews() {
		saveContinueAdd = (TextView) findViewById(R.id.templayer_feild_add);

		tvFieldName = (EditText) findViewById(R.id.templayer_feildname);
		tvFieldAlias = (EditText) findViewById(R.id.templayer_feildalias);
		tvFieldType = (TextView) findViewById(R.id.templayer_feildtype);
		tvFieldLength = (EditText) findViewById(R.id.templayer_feildlength);
		tvFieldNumberDigits = (TextView) findViewById(R.id.templayer_feildnumberdigits);
		cbUsedDictionary = (CheckBox) findViewById(R.id.templayer_usedictionary);
		tvFieldDictionary = (TextView) findViewById(R.id.templayer_feilddictionary);

		cbUsedDictionary.setOnCheckedChangeListener(onCheckedChangeListener);

		lvShowDictionary = (ListView) findViewById(R.id.templayer_feild_showdiclist);

		tvFieldName.addTextChangedListener(etNameWatcher);
		tvFieldAlias.addTextChangedListener(textWatcher);
		tvFieldLength.addTextChangedListener(textWatcher);
		tvFieldAlias.setOnFocusChangeListener(focusChangeListen);

		// 字段位置升序降序
		ImageView reduce_arrow_iv = (ImageView) findViewById(R.id.reduce_arrow_iv);
		ImageView add_arrow_iv = (ImageView) findViewById(R.id.add_arrow_iv);
		xuhao_tv = (TextView) findViewById(R.id.xuhao_tv);
		// Reordering arrows are wired only for live table fields; the shown number is the field's
		// zero-based position in the table's field list, or -1 if indexOf does not find it.
		if (openWith == OPEN_WITH_EDIT_FIELD) {
			reduce_arrow_iv.setOnClickListener(this);
			add_arrow_iv.setOnClickListener(this);
			int xuhao = DataManager.getInstance().getTable(tableName).getStructInfo().getStructFields().indexOf(structField);
			xuhao_tv.setText("" + xuhao);
		}

		// Starts without items; updateDictionary fills the list once a dictionary is known.
		adapter = new TreeDictionaryAdapter(getBaseContext(), null, 48, false, 24);
		lvShowDictionary.setAdapter(adapter);
		// initOpenWith locks the name and type views in edit modes before refreshView writes the
		// field's values into them.
		initOpenWith();
		refreshView();
	}

	/**
	 * Only ever sets the flag to true; losing focus does not clear it.
	 */
	private OnFocusChangeListener focusChangeListen = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				etAliasHasFocus = true;
			}
		}
	};

	/**
	 * Copies each name change into the alias until the alias box has had focus, so typing AREA
	 * also sets the alias to AREA. The name box has no other watcher, so name edits mark isEdited
	 * only through this mirroring into the alias.
	 */
	private TextWatcher etNameWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!etAliasHasFocus) {
				tvFieldAlias.setText(s);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			isEdited = true;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Checking shows the dictionary views with the saved text, or the placeholder when none is
	 * saved. Unchecking saves the shown text into dictionaryWhere before clearing it and hides the
	 * views. sCodeTableWhere is kept, but checkInputData ignores it while the box is unchecked.
	 */
	private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			isEdited = true;
			View vChooseDictionary = findViewById(R.id.templayer_feild_choesedic);
			if (isChecked) {
				if (TextUtils.isEmpty(dictionaryWhere)) {
					tvFieldDictionary.setText("字典项目列表");
				} else {
					tvFieldDictionary.setText(dictionaryWhere);
				}
				lvShowDictionary.setVisibility(View.VISIBLE);
				vChooseDictionary.setVisibility(View.VISIBLE);
				tvFieldDictionary.setVisibility(View.VISIBLE);
			} else {
				dictionaryWhere = tvFieldDictionary.getText().toString();
				tvFieldDictionary.setText("");
				vChooseDictionary.setVisibility(View.INVISIBLE);
				tvFieldDictionary.setVisibility(View.INVISIBLE);
				lvShowDictionary.setVisibility(View.INVISIBLE);
			}
		}
	};

	private void initTitleBar() {
		setCloseListen(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkInterruptCreate();
			}
		});
		setTitle("字段属性");
		// The confirm button closes the screen only when saveField succeeds; on failure the user
		// stays on the form and sees the toast.
		addMenuButton("确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (saveField()) {
					finish();
				}
			}
		});
	}

	/**
	 * Returns false when validation fails or a duplicate name or alias is found. For live tables
	 * the alias check is exact, while for the cache list both checks ignore case.
	 * OPEN_WITH_EDIT_CACHE_FIELD has no case because checkInputData already wrote into the list's
	 * own object, so it just returns true.
	 */
	private boolean saveField() {
		boolean result = false;
		if (checkInputData()) {
			switch (openWith) {
			case OPEN_WITH_CREATE_FIELD:
				if (isContainField(structField.sFieldName)) {
					Toast.makeText(this, "字段名已存在，请修改后再保存。", Toast.LENGTH_SHORT).show();
					return result;
				}
				if (isContainFieldByAliasName(structField.sFieldAliasName)) {
					Toast.makeText(this, "字段别名已存在，请修改后再保存。", Toast.LENGTH_SHORT).show();
					return result;
				}
				// The boolean returned by addFieldInLayer is not checked, so the layer sync below
				// runs regardless.
				addFieldInLayer(structField);
				// 添加字段，若编辑图层中有此图层则同步添加字段
				Table table = DataManager.getInstance().getTable(tableName);
				// Only feature tables with a loaded layer in the geo map get the field added to
				// the layer's ZDBFieldInfos, so the open layer knows about the new column.
				FeatureLayer feature = table.isFeatureLayer() ? MapzoneApplication.getInstance().getGeoMap().getFeatureLayerByTableName(tableName) : null;
				if (feature != null) {
					ZDBFieldInfos infos = (ZDBFieldInfos) feature.getFeatureClass().getFieldInfos();
					ZDBFieldInfo zdbFieldInfo = new ZDBFieldInfo();
					String fieldName = structField.sFieldName;
					String fieldAliasName = structField.sFieldAliasName;
					DataTypes.DBFieldType dbFieldType = structField.dbFieldType;
					int nFieldType = getMZFieldType(dbFieldType);
					int nFieldSize = structField.iMaxLen;
					int nPression = structField.iDecimalDigits;
					zdbFieldInfo.setFieldName(fieldName);
					zdbFieldInfo.setFieldAliasName(fieldAliasName);
					zdbFieldInfo.setFieldType(nFieldType);
					zdbFieldInfo.setFieldSize(nFieldSize);
					zdbFieldInfo.setPrecision(nPression);
					infos.addFieldInfo(zdbFieldInfo);
				}
				break;
			case OPEN_WITH_EDIT_FIELD:
				// The edited field keeps its database column; only its registration is refreshed,
				// through the temp data provider.
				structField.updateRegisterInfo(DataManager.getInstance().getTempDataProvider());
				break;
			case OPEN_WITH_CREATE_CACHE_FIELD:
				if (isContainField(CreateLayerActivity.structFields, structField.sFieldName)) {
					Toast.makeText(this, "字段名已存在，请修改后再保存。", Toast.LENGTH_SHORT).show();
					return result;
				}
				if (isContainFieldByAliasName(CreateLayerActivity.structFields, structField.sFieldAliasName)) {
					Toast.makeText(this, "字段别名已存在，请修改后再保存。", Toast.LENGTH_SHORT).show();
					return result;
				}
				// The same object is appended; save-and-continue then sets structField to null so
				// the next field is a new object.
				CreateLayerActivity.structFields.add(structField);
				break;
			}
			result = true;
		}
		return result;
	}

	/**
	 * Looks the name up in the table's structure info; returns false when the table cannot be
	 * found by name.
	 */
	private boolean isContainField(String sFieldName) {
		Table table = DataManager.getInstance().getTableByName(tableName);
		if (table != null) {
			StructField structField = table.getStructInfo().getStructField(sFieldName);
			if (structField != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares aliases with equals, so case matters here, unlike the list version below.
	 */
	private boolean isContainFieldByAliasName(String sFieldAliasName) {
		Table table = DataManager.getInstance().getTableByName(tableName);

		ArrayList<StructField> structFields = table.getStructFields();
		for (StructField structField : structFields) {
			if (structField.sFieldAliasName.equals(sFieldAliasName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Case-insensitive scan of a field list, used for the cache list.
	 */
	private boolean isContainField(List<StructField> structFields, String sFieldName) {
		for (StructField structField : structFields) {
			if (structField.sFieldName.equalsIgnoreCase(sFieldName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Case-insensitive alias scan of a field list.
	 */
	private boolean isContainFieldByAliasName(List<StructField> structFields, String sFieldName) {
		for (StructField structField : structFields) {
			if (structField.sFieldAliasName.equalsIgnoreCase(sFieldName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Save-and-continue is offered only while creating. Name and type cannot be changed in edit
	 * modes, since the column already exists under that name and type.
	 */
	private void initOpenWith() {
		if (isCreateField()) {
			saveContinueAdd.setVisibility(View.VISIBLE);
			saveContinueAdd.setOnClickListener(this);
		}
		if (isEditField()) {
			tvFieldName.setFocusable(false);
			tvFieldName.setClickable(false);
			tvFieldType.setFocusable(false);
			tvFieldType.setClickable(false);
		}
	}

	private boolean isEditField() {
		return openWith == OPEN_WITH_EDIT_FIELD || openWith == OPEN_WITH_EDIT_CACHE_FIELD;
	}

	private boolean isCreateField() {
		return openWith == OPEN_WITH_CREATE_FIELD || openWith == OPEN_WITH_CREATE_CACHE_FIELD;
	}

	private void refreshView() {
		// setFieldType runs first; for DOUBLE it sets the digits to 2, and the lines below then
		// overwrite that with the field's stored value.
		setFieldType(fieldType);
		if (structField != null) {
			tvFieldName.setText(structField.sFieldName);
			// Puts the cursor after the last character of the name.
			tvFieldName.setSelection(Math.max(0, structField.sFieldName.length()));
			tvFieldAlias.setText(structField.sFieldAliasName);
			tvFieldLength.setText(Integer.toString(structField.iMaxLen));
			tvFieldNumberDigits.setText(Integer.toString(structField.iDecimalDigits));
			initDictionary();
		}
	}

	/**
	 * Adds the column to the physical table and registers it in FL_SYS_TABLEMETADATA. It returns
	 * false only when the table is not found. The table name comes from structField.dbTableName,
	 * which checkInputData sets to the activity's table when creating.
	 */
	private boolean addFieldInLayer(StructField structField) {

		String tableName = structField.dbTableName;
		String fieldName = structField.sFieldName;
		String dbType = getDBType(structField);

		boolean result = false;
		Table table = DataManager.getInstance().getTableByName(tableName);

		if (table == null) {
			return result;
		}
		IDataProvider dataProvider = table.getDataProvider();

		// 表中添加列
		String addFieldSql = "ALTER TABLE '" + tableName.replace("'", "''") + "' ADD COLUMN " + quoteIdentifier(fieldName) + " " + dbType;
		dataProvider.execSql(addFieldSql);

		// 要插入到FL_SYS_TABLEMETADATA表中的值
		String tableId = getTableIdByName(dataProvider, tableName);
		String dataType = structField.getFieldTypeName();
		String objectId = Integer.toString(getMaxValue("FL_SYS_TABLEMETADATA", "OBJECTID") + 1, 10);
		String fieldId = Integer.toString(getMaxValue("FL_SYS_TABLEMETADATA", "I_FIELDID") + 1, 10);
		// 注册字段
		String registerSql = "INSERT INTO FL_SYS_TABLEMETADATA (OBJECTID,I_VERSION," + "S_TABLEID,S_FIELDNAME,I_FIELDID,S_FIELDALIASNAME," + "S_DATATYPE,S_ISAUTO,S_ISKEY," + "S_ALLOWNULL,S_READONLY,S_CANSHOW) "
				+ " VALUES (" + objectId + ",1," + "'" + tableId + "','" + fieldName.replace("'", "''") + "'," + fieldId + "," + "'" + structField.sFieldAliasName.replace("'", "''") + "','" + dataType
				+ "','否','否'," + "'是','否','是')";
		// Registers the field as version 1, with 否 for S_ISAUTO, S_ISKEY and S_READONLY and 是 for
		// S_ALLOWNULL and S_CANSHOW; single quotes in the name and alias are doubled.
		dataProvider.execSql(registerSql);

		// Runs after both SQL statements. Adding to the in-memory structure lets later
		// isContainField calls see the new field.
		structField.updateRegisterInfo(dataProvider);
		table.getStructInfo().addStructField(structField);
		result = true;
		return result;
	}

	/**
	 * Wraps the name in double quotes and doubles any quote inside it, so a"b becomes "a""b".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Maps the storage type to the field's data type; any type not listed becomes
	 * FIELD_TYPE_STRING.
	 */
	public FieldType getFieldDataType(DataTypes.DBFieldType dbFieldType) {
		FieldType dataType;
		switch (dbFieldType) {
		case DB_FIELDTYPE_BLOB:
			dataType = FieldType.FIELD_TYPE_BLOB;
			break;
		case DB_FIELDTYPE_DATE:
			dataType = FieldType.FIELD_TYPE_DATE;
			break;
		case DB_FIELDTYPE_TIME:
			dataType = FieldType.FIELD_TYPE_TIME;
			break;
		case DB_FIELDTYPE_DATETIME:
			dataType = FieldType.FIELD_TYPE_DATE_AND_TIME;
			break;
		case DB_FIELDTYPE_DOUBLE:
			dataType = FieldType.FIELD_TYPE_DOUBLE;
			break;
		case DB_FIELDTYPE_INTEGER:
			dataType = FieldType.FIELD_TYPE_INTEGER;
			break;
		case DB_FIELDTYPE_STRING:
			dataType = FieldType.FIELD_TYPE_STRING;
			break;
		default:
			dataType = FieldType.FIELD_TYPE_STRING;
			break;
		}
		return dataType;
	}

	/**
	 * Uses the provider of the named table when DataManager knows it, otherwise the temp provider,
	 * and reads the first column of the first row as an int. It returns 0 when the query returns
	 * nothing.
	 */
	private int getMaxValue(String tableName, String fieldName) {
		int maxValue = 0;
		IDataProvider dataProvider = null;
		Table table = DataManager.getInstance().getTableByName(tableName);
		if (table != null) {
			dataProvider = table.getDataProvider();
		} else {
			dataProvider = DataManager.getInstance().getTempDataProvider();
		}
		String maxSql = "SELECT MAX(" + fieldName + ") FROM [" + tableName + "]";
		RecordSet recordSet = dataProvider.rawQuery(maxSql);
		if (recordSet != null && recordSet.size() > 0) {
			DataRow dataRow = recordSet.get(0);
			maxValue = (int) dataRow.getIntValue(0);
		}
		return maxValue;
	}

	/**
	 * Returns the registered S_TABLEID, or the table name itself when there is no registration
	 * row.
	 */
	private String getTableIdByName(IDataProvider dataProvider, String tableName) {
		String tableId = tableName;
		String querySql = "SELECT S_TABLEID FROM FL_SYS_DATAREG WHERE S_TABLENAME='" + tableName.replace("'", "''") + "'";
		RecordSet recordSet = dataProvider.rawQuery(querySql);
		if (recordSet != null && recordSet.size() > 0) {
			DataRow dataRow = recordSet.get(0);
			if (dataRow != null) {
				tableId = dataRow.getValue(0);
			}
		}
		return tableId;
	}

	/**
	 * DATE and DATETIME are stored as VARCHAR(50). STRING and every other type use the field
	 * length, so iMaxLen 150 gives VARCHAR(150).
	 */
	private String getDBType(StructField structField) {
		String sqlDBType;
		DBFieldType type = structField.dbFieldType;
		switch (type) {
		case DB_FIELDTYPE_DATE:
			sqlDBType = "VARCHAR(50)";
			break;
		case DB_FIELDTYPE_DATETIME:
			sqlDBType = "VARCHAR(50)";
			break;
		case DB_FIELDTYPE_DOUBLE:
			sqlDBType = "DOUBLE";
			break;
		case DB_FIELDTYPE_INTEGER:
			sqlDBType = "INTEGER";
			break;
		case DB_FIELDTYPE_STRING:
			sqlDBType = "VARCHAR(" + structField.iMaxLen + ")";
			break;
		default:
			sqlDBType = "VARCHAR(" + structField.iMaxLen + ")";
			break;
		}
		return sqlDBType;
	}

	/**
	 * setChecked(true) fires the checkbox listener while dictionaryWhere is still empty, so the
	 * listener shows the placeholder; the setText below then replaces it. getDictionaryWhere must
	 * run before getDictionary because it fills dictionaryName.
	 */
	private void initDictionary() {
		boolean hasDic = structField.hasDictionary();
		cbUsedDictionary.setChecked(hasDic);
		if (hasDic) {
			sCodeTableWhere = structField.sCodeTableWhere;
			dictionaryWhere = getDictionaryWhere(structField);
			tvFieldDictionary.setText(dictionaryWhere);
			DoMainNameDic dictionary = getDictionary(dictionaryName);
			if (dictionary != null) {
				chooseDictionary = dictionary;
				updateDictionary(chooseDictionary);
			}
		}
	}

	/**
	 * Returns the first dictionary whose domain name equals the argument, or null if none does.
	 */
	private DoMainNameDic getDictionary(String doMainName) {
		DoMainNameDic result = null;
		List<DoMainNameDic> dictionaryList = DataManager.getInstance().getDictionarys().getDictionaryList();
		for (DoMainNameDic dic : dictionaryList) {
			if (doMainName.equals(dic.getDoMainName())) {
				result = dic;
				break;
			}
		}
		return result;
	}

	/**
	 * Splits the condition wherever AND appears, in any letter case. For "[C_DOMAINNAME]=''SOIL''
	 * AND I_JB=2", the text after the first = with quotes removed gives dictionaryName SOIL, and
	 * the second part gives the display text SOIL级别=2.
	 */
	private String getDictionaryWhere(StructField structField) {
		String dictionaryWhere = "";
		String codeTableWhere = structField.sCodeTableWhere;
		if (!TextUtils.isEmpty(codeTableWhere)) {
			String[] wheres = codeTableWhere.split("(?i)AND");
			if (wheres.length > 0) {
				dictionaryName = wheres[0].trim().split("=")[1].replace("'", "");
				dictionaryWhere = dictionaryName;
			}
			if (wheres.length > 1) {
				dictionaryWhere += wheres[1].trim().replaceAll("(?i)I_JB", "级别");
			}
		}
		return dictionaryWhere;
	}

	/**
	 * Checks name, alias and length in that order and shows a toast for the first failure. The
	 * length must be digits only: "12" passes, while "" or "1.5" fail. On success the form values
	 * are copied into structField, and a new one is created when there is none.
	 */
	private boolean checkInputData() {
		boolean result = false;
		String fieldName = tvFieldName.getText().toString().trim();
		String fieldAlias = tvFieldAlias.getText().toString().trim();
		String fieldLength = tvFieldLength.getText().toString().trim();
		if (TextUtils.isEmpty(fieldName)) {
			AlertDialogs.getInstance().showShortToast(this, "字段名不可以为空");
		} else if (TextUtils.isEmpty(fieldAlias)) {
			AlertDialogs.getInstance().showShortToast(this, "字段别名不可以为空");
		} else if (TextUtils.isEmpty(fieldLength) || !TextUtils.isDigitsOnly(fieldLength)) {
			AlertDialogs.getInstance().showShortToast(this, "字段长度只可为数字");
		} else {
			if (structField == null) {
				structField = new StructField();
				structField.dbTableName = tableName;
				// getTableIdFromTableName gives the registered id for live tables and the table
				// name for cache modes.
				structField.sTableID = getTableIdFromTableName(tableName);
			}
			structField.sFieldName = fieldName;
			structField.sFieldAliasName = fieldAlias;
			structField.dbFieldType = fieldType;
			structField.dataType = getFieldDataType(fieldType);
			structField.iMaxLen = Integer.parseInt(fieldLength);
			structField.iDecimalDigits = getNumberDigits();

			// A dictionary is kept only when the box is ticked and a condition exists. The
			// relation group is written only when both group values are set; otherwise the field's
			// existing relation stays. Unticking clears every dictionary and relation setting on
			// the field.
			if (cbUsedDictionary.isChecked() && !TextUtils.isEmpty(sCodeTableWhere)) {
				structField.isConfigDictionary = false;
				structField.sCodeTablePK = chooseDictionary.getTableName();
				structField.sCodeTableWhere = sCodeTableWhere;
				if (!TextUtils.isEmpty(groupIndex) && !TextUtils.isEmpty(groupName)) {
					structField.setRelationGroup(groupName);
					structField.setiRelationIndex(Integer.valueOf(groupIndex));
				}
			} else {
				structField.configDictionaryName = "";
				structField.sCodeTablePK = "";
				structField.sCodeTableWhere = "";
				structField.setRelationGroup("");
				structField.setiRelationIndex(0);
			}
			result = true;
		}
		return result;
	}

	/**
	 * Live modes read the id from DataManager's table entity; cache modes have no registered table
	 * yet, so the name is used.
	 */
	private String getTableIdFromTableName(String tableName) {
		if (openWith == OPEN_WITH_CREATE_FIELD || openWith == OPEN_WITH_EDIT_FIELD) {
			return DataManager.getInstance().getTable(tableName).tableEntity.tableId;
		} else {
			return tableName;
		}
	}

	/**
	 * Returns 0 when the digits box is empty or does not parse as an int.
	 */
	@NonNull
	private int getNumberDigits() {
		String digStr = tvFieldNumberDigits.getText().toString().trim();
		int idig = 0;
		if (!TextUtils.isEmpty(digStr)) {
			try {
				idig = Integer.parseInt(digStr);
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
		return idig;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Relation group name and index found by getGroupInfo.
	 */
	public class GroupInfo {
		public String groupName;
		public String groupIndex;
	}

	/**
	 * Hides the keyboard first. With no dictionaries at all, it offers to open
	 * DictionaryManagerActivity; otherwise it opens the selection dialog, whose callback builds
	 * the display text, filter and sCodeTableWhere.
	 */
	public void chooseDictionary(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(tvFieldName.getWindowToken(), 0);
		List<DoMainNameDic> dictionaryList = DataManager.getInstance().getDictionarys().getDictionaryList();
		if (dictionaryList.size() <= 0) {
			AlertDialogs.getInstance().showCustomViewDialog(v.getContext(), Constances.app_name, "当前数据中没有字典！是否进入字典管理页面", false, new DialogOnClickListener() {
				@Override
				public void onClickListener(View v, Dialog dialog) {
					if (v.getId() == R.id.dialog_sure) {
						startActivity(DictionaryManagerActivity.class);
					}
					dialog.dismiss();
				}
			});
		} else {
			SelectDictionaryDialog selectDialog = new SelectDictionaryDialog();
			selectDialog.setPositiveListen(new SelectDictionaryDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, DoMainNameDic chooseDictionary, String strRelation, String jb) {
					isEdited = true;
					if (chooseDictionary != null) {
						StructFieldActivity.this.chooseDictionary = chooseDictionary;
						dictionaryName = chooseDictionary.getDoMainName();
						String dicName = dictionaryName;
						filter = "";
						// With no level relation (空), no I_JB filter is added; the group is reused
						// from an existing metadata row that refers to this dictionary, and the
						// fields stay unchanged if none exists.
						if ("空".equals(strRelation) || "空".equals(jb)) {
							GroupInfo info = getGroupInfo(dictionaryName);
							if (info != null) {
								groupName = info.groupName;
								groupIndex = info.groupIndex;
							}
						} else {
							// For 等于 with domain SOIL and level 2, the display is "SOIL 第2级", the
							// filter is " AND I_JB=2", and the group is the domain name made
							// unique with the level as its index. The 大于 and other branches only
							// set a filter and keep any earlier group values.
							if (strRelation.equals("等于")) {
								dicName += " 第" + jb + "级";
								groupName = getNotRepeatGroupName(DataManager.getInstance().getTempDataProvider(), chooseDictionary.getDoMainName(), jb);
								groupIndex = jb;
								filter = " AND I_JB=" + jb;
							} else if (strRelation.equals("大于")) {
								dicName += " 级别>" + jb;
								filter = " AND I_JB>" + jb;
							} else {
								dicName += " 级别>=" + jb;
								filter = " AND I_JB>=" + jb;
							}
						}
						// The doubled single quotes stay in the stored text; getDictionaryWhere
						// strips them when the condition is read back.
						sCodeTableWhere = "[C_DOMAINNAME]=''" + dictionaryName + "''" + filter;
						dictionaryWhere = dicName;
						tvFieldDictionary.setText(dicName);
						updateDictionary(StructFieldActivity.this.chooseDictionary);
					}
					dialog.dismiss();
				}
			});
			selectDialog.show(this, dictionaryName);
		}
	}

	/**
	 * Takes the first metadata row whose S_CODETABLEWHERE contains the dictionary name and whose
	 * group is not blank. The group name is made unique for this table; returns null when no row
	 * matches.
	 */
	private GroupInfo getGroupInfo(String dictioanryName) {
		GroupInfo info;
		IDataProvider tempDataProvider = DataManager.getInstance().getTempDataProvider();
		String query = "SELECT S_RELATIONGROUP,I_RELATIONINDEX FROM FL_SYS_TABLEMETADATA where S_CODETABLEWHERE like '%" + dictioanryName.replace("'", "''")
				+ "%' and S_RELATIONGROUP is not null and trim(S_RELATIONGROUP)<>''";
		RecordSet recordSet = tempDataProvider.rawQuery(query);
		if (recordSet != null && recordSet.size() > 0) {
			String groupName = recordSet.get(0).getValue("S_RELATIONGROUP");
			String index = recordSet.get(0).getValue("I_RELATIONINDEX");
			info = new GroupInfo();
			info.groupName = getNotRepeatGroupName(tempDataProvider, groupName, index);
			info.groupIndex = index;
		} else {
			info = null;
		}
		return info;
	}

	/**
	 * Tries the base name and then the base plus one letter, A, B, C and so on, until no row of
	 * this table has that group at that index. For example, if SOIL is taken at index 2 the result
	 * is SOILA. When structField is null the name is returned unchanged.
	 */
	private String getNotRepeatGroupName(IDataProvider dataProvider, String groupName, String index) {
		String strGroupName = groupName;
		if (structField != null) {
			String tableID = structField.sTableID;
			int i = 65;
			while (hasGroupName(dataProvider, tableID, strGroupName, index)) {
				strGroupName = groupName + (char) i++;
			}
		}
		return strGroupName;
	}

	/**
	 * The index is placed in the SQL unquoted, as a number.
	 */
	private boolean hasGroupName(IDataProvider dataProvider, String tableID, String groupName, String index) {
		String sql = "SELECT * FROM FL_SYS_TABLEMETADATA where S_TABLEID='" + tableID.replace("'", "''") + "' and S_RELATIONGROUP='" + groupName.replace("'", "''")
				+ "' and I_RELATIONINDEX=" + index;
		RecordSet recordSet = dataProvider.rawQuery(sql);
		return recordSet != null && recordSet.size() > 0;
	}

	/**
	 * Replaces the list contents with the dictionary's brief item information.
	 */
	private void updateDictionary(DoMainNameDic choeseDictionary) {
		adapter.setData(choeseDictionary.getBriefInformation(), true);
	}

	/**
	 * Offers 0 to 10 decimal places, with no icons (-1). Whenever structField is non-null, it
	 * warns that existing data keeps its stored precision.
	 */
	public void chooseFieldNumberDigits(final View anchor) {
		final ArrayList<String> contents = new ArrayList<>();
		ArrayList<Integer> imgIds = new ArrayList<>();
		for (int i = 0; i < 11; i++) {
			contents.add("" + i);
			imgIds.add(-1);
		}
		DownwardPopupWindow downwardPopupWindow = new DownwardPopupWindow(this, 5, anchor, contents, imgIds, new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				isEdited = true;
				((TextView) anchor).setText(contents.get(position));
				if (structField != null) {
					String content = "修改小数位数后，已有数据在数据数据库中不会受到影响，但显示的时候仍会被处理。";
					AlertDialogs.getInstance().showAlertDialog(anchor.getContext(), Constances.app_name, content);
				}
			}
		});
		downwardPopupWindow.show();
	}

	/**
	 * The positions of types and typeNames match, so the clicked position selects the type
	 * directly.
	 */
	public void chooseFieldType(View anchor) {
		final ArrayList<DBFieldType> types = getDbFieldTypes();
		final ArrayList<String> typeNames = getTypeNames(types);
		DownwardPopupWindow downwardPopupWindow = new DownwardPopupWindow(this, 5, anchor, typeNames, null, new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				isEdited = true;
				setFieldType(types.get(position));
			}
		});
		downwardPopupWindow.show();
	}

	private ArrayList<String> getTypeNames(ArrayList<DBFieldType> types) {
		ArrayList<String> typeNames = new ArrayList<>();
		for (DBFieldType type : types) {
			typeNames.add(getFieldTypeName(type));
		}
		return typeNames;
	}

	/**
	 * Sets the popup order; TIME and BLOB are not offered.
	 */
	@NonNull
	private ArrayList<DBFieldType> getDbFieldTypes() {
		ArrayList<DBFieldType> types = new ArrayList<>();
		types.add(DBFieldType.DB_FIELDTYPE_STRING);
		types.add(DBFieldType.DB_FIELDTYPE_INTEGER);
		types.add(DBFieldType.DB_FIELDTYPE_DOUBLE);
		types.add(DBFieldType.DB_FIELDTYPE_DATE);
		types.add(DBFieldType.DB_FIELDTYPE_DATETIME);
		return types;
	}

	/**
	 * A non-string type unticks the dictionary box, which hides the dictionary views through the
	 * listener. A default length (150 for strings, 50 otherwise) is filled only when the box is
	 * empty, so a typed length survives type changes. The digits row shows only for DOUBLE and is
	 * reset to 2 each time.
	 */
	private void setFieldType(DBFieldType fieldType) {
		this.fieldType = fieldType;
		if (fieldType != DBFieldType.DB_FIELDTYPE_STRING) {
			cbUsedDictionary.setChecked(false);
		}
		tvFieldType.setText(getFieldTypeName(fieldType));
		if (TextUtils.isEmpty(tvFieldLength.getText().toString())) {
			if (fieldType == DBFieldType.DB_FIELDTYPE_STRING) {
				tvFieldLength.setText(String.valueOf(150));
			} else {
				tvFieldLength.setText(String.valueOf(50));
			}
		}
		if (fieldType != DBFieldType.DB_FIELDTYPE_DOUBLE) {
			findViewById(R.id.templayer_numberdigits_ll).setVisibility(View.GONE);
		} else {
			findViewById(R.id.templayer_numberdigits_ll).setVisibility(View.VISIBLE);
			tvFieldNumberDigits.setText("2");
		}
	}

	private String getFieldTypeName(DBFieldType dbFieldType) {
		return StructField.fieldTypeToString(dbFieldType);
	}

	/**
	 * Closes at once for an existing, unchanged field or when both name and alias are blank.
	 * Otherwise it asks for confirmation, and any button other than cancel closes the screen.
	 */
	private void checkInterruptCreate() {
		if (structField != null && !isEdited) {
			finish();
		} else {
			String layerName = tvFieldName.getText().toString().trim();
			String layerAlias = tvFieldAlias.getText().toString().trim();
			if (TextUtils.isEmpty(layerName) && TextUtils.isEmpty(layerAlias)) {
				finish();
			} else {
				AlertDialogs.getInstance().showCustomViewDialog(this, Constances.app_name, "字段编辑中，确认要返回吗？", false, new DialogOnClickListener() {
					@Override
					public void onClickListener(View v, Dialog dialog) {
						dialog.dismiss();
						if (v.getId() != R.id.dialog_cancel) {
							finish();
						}
					}
				});
			}
		}
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// Moves the field one place earlier; nothing happens at index 0. For a field at index 3,
		// it swaps with the field at index 2; the UPDATE gives the neighbour I_FIELDID 3 and this
		// field 2, leaves other rows of this table unchanged, and compares upper-cased names.
		if (viewId == R.id.reduce_arrow_iv) {
			Table table = DataManager.getInstance().getTable(tableName);
			int i = table.getStructInfo().getStructFields().indexOf(structField);
			if (i > 0) {
				String sFieldName = table.getStructInfo().getStructFields().get(i - 1).sFieldName.toUpperCase().replace("'", "''");
				table.getStructInfo().getStructFields().remove(structField);
				table.getStructInfo().getStructFields().add(i - 1, structField);
				xuhao_tv.setText("" + (i - 1));
				// 更新I_FIELDID
				String sqlContont = "UPDATE FL_SYS_TABLEMETADATA " + " SET " + " I_FIELDID " + " = " + " CASE " + " ";
				sqlContont += " WHEN S_FIELDNAME = '" + sFieldName + "' THEN " + " '" + i + "'";
				sqlContont += " WHEN S_FIELDNAME = '" + structField.sFieldName.toUpperCase().replace("'", "''") + "' THEN " + " '" + (i - 1) + "'";
				sqlContont += "  ELSE " + " I_FIELDID END WHERE S_TABLEID" + " = " + " '" + table.tableEntity.tableId.replace("'", "''") + "'";
				IDataProvider dataProvider = table.getDataProvider();
				dataProvider.execSql(sqlContont);
			}
		} else if (viewId == R.id.add_arrow_iv) {
			// Moves the field one place later, with SQL mirroring the case above; nothing happens
			// for the last field.
			Table table = DataManager.getInstance().getTable(tableName);
			int i = table.getStructInfo().getStructFields().indexOf(structField);
			if (i < table.getStructInfo().getStructFields().size() - 1) {
				String sFieldName = table.getStructInfo().getStructFields().get(i + 1).sFieldName.toUpperCase().replace("'", "''");
				table.getStructInfo().getStructFields().remove(structField);
				table.getStructInfo().getStructFields().add(i + 1, structField);
				xuhao_tv.setText("" + (i + 1));

				String sqlContont = "UPDATE FL_SYS_TABLEMETADATA " + " SET " + " I_FIELDID " + " = " + " CASE " + " ";
				sqlContont += " WHEN S_FIELDNAME = '" + sFieldName + "' THEN " + " '" + i + "'";
				sqlContont += " WHEN S_FIELDNAME = '" + structField.sFieldName.toUpperCase().replace("'", "''") + "' THEN " + " '" + (i + 1) + "'";
				sqlContont += "  ELSE " + " I_FIELDID END WHERE S_TABLEID" + " = " + " '" + table.tableEntity.tableId.replace("'", "''") + "'";
				IDataProvider dataProvider = table.getDataProvider();
				dataProvider.execSql(sqlContont);
			}
		} else if (viewId == R.id.templayer_feild_add) {
			// After a successful save, clears the dictionary state and the form for the next
			// field. The dictionary text is cleared before the box is unticked, so the listener
			// stores an empty dictionaryWhere. The length box is not cleared, so the previous
			// length carries over.
			if (saveField()) {
				Toast.makeText(this, "增加字段成功", Toast.LENGTH_SHORT).show();
				structField = null;
				chooseDictionary = null;
				dictionaryName = "";
				dictionaryWhere = "";
				filter = "";
				groupName = "";
				groupIndex = "";
				sCodeTableWhere = "";
				etAliasHasFocus = false;
				setFieldType(DataTypes.DBFieldType.DB_FIELDTYPE_STRING);
				tvFieldName.setText("");
				tvFieldAlias.setText("");
				tvFieldDictionary.setText("");
				tvFieldName.requestFocus();
				cbUsedDictionary.setChecked(false);
				adapter.setData(new ArrayList<DictionaryItem>());
			}
		}
	}

	// 转换为ZDBFieldInfo使用的字段类型编码
	static private int getMZFieldType(DataTypes.DBFieldType dbFieldType) {
		// DATE and DATETIME share the STRING code, which fits getDBType storing them as VARCHAR;
		// any type not listed maps to 0.
		switch (dbFieldType) {
		case DB_FIELDTYPE_INTEGER:
			return 4;
		case DB_FIELDTYPE_DOUBLE:
			return 7;
		case DB_FIELDTYPE_STRING:
		case DB_FIELDTYPE_DATE:
		case DB_FIELDTYPE_DATETIME:
			return 10;
		case DB_FIELDTYPE_BLOB:
			return 9;
		default:
			return 0;
		}

	}
}
