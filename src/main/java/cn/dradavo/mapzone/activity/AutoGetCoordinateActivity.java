/*
 * Lets the user bind a table's numeric fields to X, Y and elevation slots and choose how projected
 * coordinates are derived, then publishes that choice as a local broadcast. onCreate reads the
 * layer and table names from the intent, loads the table's stored CustomCoordinateObject, fills
 * the three slots, and builds a filtered field list and a projection-method spinner. The active
 * slot (selectLayoutPos) decides which text view a list tap writes into. Each slot keeps its
 * display text, its real field name in the view tag, and its list position. Confirming validates
 * the slots, may ask about fields already used for area or length autofill, and then broadcasts
 * and finishes.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.LVForbidStrideBoundaryAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.TableNameBean;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.AutoGetCoordinateUtils;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.ToolBoxHelper;
import cn.dradavo.mapzone.wiget.CoordinateSystemChooseDialog;

import com.draderio.mapzone.data.bean.AutofillAreaOrLengthBean;
import com.draderio.mapzone.data.bean.CustomCoordinateObject;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystemRepository;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;

public class AutoGetCoordinateActivity extends BaseActivity implements View.OnClickListener {

	private Context context = this;
	/**
	 * Each slot view shows the field's alias, or the placeholder, as text. Its tag holds the real
	 * field name, or an empty string when cleared, and the tags are what get compared and saved.
	 */
	private TextView coordinateFieldXTV;
	private TextView coordinateFieldYTV;
	private TextView coordinateFieldHaiBaTV;
	
	private ListView field_listView;
	private LVForbidStrideBoundaryAdapter adapter;
	
	private TextView projectionCoorSystemTV;
	private Spinner projectionMethodSP;
	
	//初始传递过来字段值
	String initFieldX = "";
	String initFieldY = "";
	String initFieldHaiBa = "";
	
	
	// 选中字段的位置
	int selectFieldXPos = -1;
	int selectFieldYPos = -1;
	int selectFieldHaiBaPos = -1;
	

	/**
	 * Placeholder text for an empty slot; saveData compares slot text against it to tell whether X
	 * and Y were chosen.
	 */
	private String initFieldValue = "请选择字段";
	private FeatureLayer featureLayer;

	private String featureLayerName;
	/**
	 * Active slot: 0 is X, 1 is Y, 2 is elevation. It indexes layout_2 and picks which view and
	 * stored position a list tap updates.
	 */
	private int selectLayoutPos = 0;
	/**
	 * Row ids in slot order, so index i here matches selectLayoutPos i; layoutbg[0] marks the
	 * active row and layoutbg[1] the rest.
	 */
	private int[] layout_2 = new int[] { R.id.field_x_ll, R.id.field_y_ll, R.id.field_haiba_ll };
	private int[] layoutbg = new int[] { R.color.item_pressed_color, R.color.white };

	/**
	 * Settings loaded from the table at startup and only read here; saveField builds a new object
	 * rather than changing this one.
	 */
	private CustomCoordinateObject customCoordinateObject;
	
	@Override
	protected boolean keycodeBack() {
		String fieldX = (String) coordinateFieldXTV.getTag();
		String fieldY = (String) coordinateFieldYTV.getTag();
		String fieldHaiBa = (String) coordinateFieldHaiBaTV.getTag();
		if (fieldX.equals(this.initFieldX) && fieldY.equals(this.initFieldY) && fieldHaiBa.equals(this.initFieldHaiBa)) {
			return false;
     	} else {
			showDialog();

			return false;
		}
	}

	/**
	 * Any button other than cancel closes the activity and drops the unsaved slot edits; cancel
	 * only dismisses the dialog.
	 */
	private void showDialog() {
		String content = "是否放弃修改";
		AlertDialogs.getInstance().showCustomViewDialog(this.context, Constances.app_name, content, false,
				new AlertDialogs.DialogOnClickListener() {

					@Override
					public void onClickListener(View v, Dialog dialog) {
						dialog.dismiss();
						int id = v.getId();
						if (id != R.id.dialog_cancel) {
							AutoGetCoordinateActivity.this.finish();
						}
					}
				});
	}
	
	@Override
	public boolean beforeActivityFinish() {
		String fieldX = (String) coordinateFieldXTV.getTag();
		String fieldY = (String) coordinateFieldYTV.getTag();
		String fieldHaiBa = (String) coordinateFieldHaiBaTV.getTag();
		if (fieldX.equals(this.initFieldX) && fieldY.equals(this.initFieldY) && fieldHaiBa.equals(this.initFieldHaiBa)) {
			this.finish();
		} else {
			this.showDialog();
		}
		
		return false;
	}

	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_auto_get_coordinate);
		this.initTitle();
		this.initView();
		this.initData();
		this.initMenu();
	}

	private void initTitle() {
		MZLog.MZStabilityLog("");
		
		Intent intent = getIntent();
		// The table name drives every field and struct lookup; the layer name appears in the title
		// and is used by checkField to find the map layer.
		this.featureLayerName = intent.getStringExtra("FeatureLayerName");
		this.tableName = intent.getStringExtra("TableName");
		
		// May be null; updateCoordinateSystem and getSrid fall back to WGS84 in that case.
		this.featureLayer = ToolBoxHelper.getMainFeatureLayerByTableName(this.tableName);
		
		this.customCoordinateObject = DataManager.getInstance().getTable(tableName).getStructInfo().getCustomCoordinateObject();
		this.initFieldX = this.customCoordinateObject.getFieldX();
		this.initFieldY = this.customCoordinateObject.getFieldY();
		this.initFieldHaiBa = this.customCoordinateObject.getFieldElevation();
		this.setTitle("自动获取坐标 (" + this.featureLayerName + ")");
	}

	private void initView() {
		MZLog.MZStabilityLog("");
		this.coordinateFieldXTV = (TextView) this.findViewById(R.id.augo_get_coordinate_field_x);
		this.coordinateFieldYTV = (TextView) this.findViewById(R.id.augo_get_coordinate_field_y);
		this.coordinateFieldHaiBaTV = (TextView) this.findViewById(R.id.augo_get_coordinate_field_haiba);
		
		// Although its id names a button, this is a text view holding the coordinate system name,
		// and saveData reads its text.
		this.projectionCoorSystemTV = (TextView) this.findViewById(R.id.get_coordinate_btn);
		this.projectionMethodSP = (Spinner) this.findViewById(R.id.get_projection_method_spinner);
		
		field_listView = (ListView) this.findViewById(R.id.field_lv);

		// Slot rows activate a slot, the clean buttons empty one slot, and the coordinate-system
		// row opens the picker while it is clickable.
		this.findViewById(R.id.field_x_ll).setOnClickListener(this);
		this.findViewById(R.id.field_y_ll).setOnClickListener(this);
		this.findViewById(R.id.field_haiba_ll).setOnClickListener(this);
		
		this.findViewById(R.id.field_x_cleanvalue).setOnClickListener(this);
		this.findViewById(R.id.field_y_cleanvalue).setOnClickListener(this);
		this.findViewById(R.id.field_haiba_cleanvalue).setOnClickListener(this);
		
		this.findViewById(R.id.layer_projection_coor_system).setOnClickListener(this);
		
	}

	private void initData() {
		MZLog.MZStabilityLog("");

		ArrayList<StructField> structFields = getStructFields();
		this.setFieldValue(this.coordinateFieldXTV, this.initFieldX, structFields);
		this.setFieldValue(this.coordinateFieldYTV, this.initFieldY, structFields);
		this.setFieldValue(this.coordinateFieldHaiBaTV, this.initFieldHaiBa, structFields);
		
		// Slot X starts active, which matches the adapter being created with selectFieldXPos as
		// its highlighted row.
		this.setLayoutBackground(0);
		
		// Android reports the initial spinner selection to the listener, so updateCoordinateSystem
		// runs once without user input and sets the label.
		this.initSpinner();

		this.initListView(structFields);
	}

	private ArrayList<StructField> getStructFields() {
		DataManager dataManager = DataManager.getInstance();
		Table table = dataManager.getTable(tableName);
		return table.getStructFields();
	}

	private void initListView(ArrayList<StructField> structFields) {
		MZLog.MZStabilityLog("");
		// List positions come from the filtered list, so initFieldSelectPosition must run on the
		// same data before the adapter is built.
		final ArrayList<TableNameBean> data = this.getFieldDataList(structFields);
		this.initFieldSelectPosition(data);
		adapter = new LVForbidStrideBoundaryAdapter(this, data, selectFieldXPos);
		
		field_listView.setAdapter(adapter);
		field_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap is ignored when the field's alias already fills another slot; otherwise
				// the active slot takes the field and the highlight moves to it.
				if(!AutoGetCoordinateActivity.this.isSelectedField(position, data)) {
					AutoGetCoordinateActivity.this.setTextViewValue(position, data);
					AutoGetCoordinateActivity.this.updateAdapter(position);
				}
			}
		});
	}
	
	private void initSpinner() {
		MZLog.MZStabilityLog("");
		// The stored method string is written by saveField as the spinner position plus one; the
		// utility gives the position to preselect from it.
		int spinnerSelectPos = AutoGetCoordinateUtils.getProjectionMethodSelectPosition(customCoordinateObject.getProjectionMethod());
		String[] spinnerData = AutoGetCoordinateUtils.getCoordinateProjectionMethod();
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_show2_layout, spinnerData);
		arrayAdapter.setDropDownViewResource(R.layout.spinner_drop_item_layout);
		projectionMethodSP.setAdapter(arrayAdapter);
		projectionMethodSP.setSelection(spinnerSelectPos);
		projectionMethodSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int selectPos, long id) {
				AutoGetCoordinateActivity.this.updateCoordinateSystem(selectPos);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				
			}
		});
	}
	
	
	/**
	 * Non-null only for a system picked in the dialog or restored on first load; getSrid uses it
	 * only when the spinner is at position 2.
	 */
	private CoordinateSystem projectionCoordinateSystem;
	/**
	 * Cleared only when the stored system is restored, so later spinner changes recompute the
	 * label instead of restoring it again.
	 */
	private boolean isFirstLoadCoordinateSystem = true;
	/**
	 * The first branch runs when the stored method is "3" (position 2 saved as 2+1) and a system
	 * id is stored. It restores that system and its name. Otherwise the label comes from the
	 * layer's system, or WGS84 without a layer. Position 2 then drops any chosen system and
	 * unlocks the row so the user must pick one. Other positions lock the row and hide its button.
	 */
	private void updateCoordinateSystem(int projectionMethod) {
		MZLog.MZStabilityLog("");
		String coorSystemName;
		if(isFirstLoadCoordinateSystem && customCoordinateObject.getProjectionMethod().equals("3") && !TextUtils.isEmpty(customCoordinateObject.getCoordinateSystem())) {
			int sridInt = FileUtils.parseStringToInt(customCoordinateObject.getCoordinateSystem());
			this.projectionCoordinateSystem = CoordinateSystem.create(sridInt);
			coorSystemName = CoordinateSystemRepository.getInstance().getSridName(sridInt);
			this.projectionCoorSystemTV.setText(coorSystemName);
			this.isFirstLoadCoordinateSystem = false;
		} else {
			if(this.featureLayer != null) {
				coorSystemName = AutoGetCoordinateUtils.getProjCoorSystemNameByProjectionMethod(this.featureLayer.getCoordinateSystem(), projectionMethod);
			} else {
				coorSystemName = AutoGetCoordinateUtils.getProjCoorSystemNameByProjectionMethod(CoordinateSystem.createWGS84(), projectionMethod);
			}
			this.projectionCoorSystemTV.setText(coorSystemName);
			if(projectionMethod == 2) {
				this.projectionCoordinateSystem = null;
				this.findViewById(R.id.layer_projection_coor_system).setClickable(true);
				this.findViewById(R.id.get_coordinate_imgbtn).setVisibility(View.VISIBLE);
			} else {
				this.findViewById(R.id.layer_projection_coor_system).setClickable(false);
				this.findViewById(R.id.get_coordinate_imgbtn).setVisibility(View.GONE);
			}
		}
		
	}

	/**
	 * Returns true, after naming the slot that holds it, when the tapped field's alias already
	 * appears in one of the other two slots. The active slot is not checked, so re-tapping its own
	 * field is allowed. Comparison uses the displayed text, not the tags. Example: slot 1 (Y) is
	 * active and the alias equals X's text, so the X message shows and true is returned.
	 */
	private boolean isSelectedField(int position, ArrayList<TableNameBean> data) {
		boolean isSame = true;
		MZLog.MZStabilityLog("");
		TableNameBean bean = data.get(position);
		String aliasName = bean.getTableAliasName();
		String fieldX = this.coordinateFieldXTV.getText().toString();
		String fieldY = this.coordinateFieldYTV.getText().toString();
		String fieldHaiBa = this.coordinateFieldHaiBaTV.getText().toString();
		switch (this.selectLayoutPos) {
		case 0:
			if (fieldY.equals(aliasName)) {
				this.showMessageDialog(aliasName, 1);
			} else if(fieldHaiBa.equals(aliasName)) {
				this.showMessageDialog(aliasName, 2);
			} else {
				isSame = false;
			}
			break;
		case 1:
			if (fieldX.equals(aliasName)) {
				this.showMessageDialog(aliasName, 0);
			}else if(fieldHaiBa.equals(aliasName)) {
				this.showMessageDialog(aliasName, 2);
			} else {
				isSame = false;
			}
			break;
		case 2:
			if(fieldX.equals(aliasName)) {
				this.showMessageDialog(aliasName, 0);
			}else if(fieldY.equals(aliasName)) {
				this.showMessageDialog(aliasName, 1);
			}else {
				isSame = false;
				}
			break;
		default:
			isSame = false;
			break;
		}
		return isSame;
	}

	/**
	 * field is the slot that holds the alias: 0 X, 1 Y, 2 elevation; any other value leaves the
	 * message empty.
	 */
	private void showMessageDialog(String aliasName, int field) {
		String message = "";
		if(field == 0) {
			message = aliasName + "已被X坐标使用，请选择其它字段！";
		}else if(field == 1) {
			message = aliasName + "已被Y坐标使用，请选择其它字段！";
		}else if(field == 2) {
			message = aliasName + "已被高程字段使用，请选择其它字段！";
		}
		
		
		AlertDialogs.getInstance().showCustomViewDialog(context, message);
	}

	private void updateAdapter(int position) {
		// -1 is passed for an empty slot, to show no highlighted row.
		adapter.setSelectPosition(position);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Writes the chosen field into the active slot: alias as text, real name as tag, and the list
	 * position so switching back to this slot can re-highlight it.
	 */
	private void setTextViewValue(int position, ArrayList<TableNameBean> data) {
		MZLog.MZStabilityLog("");
		TableNameBean bean = data.get(position);
		switch (this.selectLayoutPos) {
		case 0:
			this.selectFieldXPos = position;
			this.coordinateFieldXTV.setText(bean.getTableAliasName());
			this.coordinateFieldXTV.setTag(bean.getTableName());
			break;
		case 1:
			this.selectFieldYPos = position;
			this.coordinateFieldYTV.setText(bean.getTableAliasName());
			this.coordinateFieldYTV.setTag(bean.getTableName());
			break;
		case 2:
			this.selectFieldHaiBaPos = position;
			this.coordinateFieldHaiBaTV.setText(bean.getTableAliasName());
			this.coordinateFieldHaiBaTV.setTag(bean.getTableName());
			break;
		}
	}

	/**
	 * Also records the active slot, so every switch of slots goes through here.
	 */
	private void setLayoutBackground(int selectLayoutPos) {
		this.selectLayoutPos = selectLayoutPos;
		for (int i = 0; i < this.layout_2.length; i++) {
			if (i == selectLayoutPos) {
				this.findViewById(this.layout_2[i]).setBackgroundColor(this.getResources().getColor(layoutbg[0]));
			} else {
				this.findViewById(this.layout_2[i]).setBackgroundColor(this.getResources().getColor(layoutbg[1]));
			}
		}
	}

	/**
	 * Leaves the view untouched when the table has no fields. An empty value shows the placeholder
	 * with an empty tag. Otherwise the field is looked up by its trimmed name and shown by its
	 * alias, or by its own name when the alias is empty, with the real name as tag.
	 */
	private void setFieldValue(TextView tv, String value, ArrayList<StructField> structFields) {
		MZLog.MZStabilityLog("");
		if (structFields == null || structFields.isEmpty() || tv == null) {
			return;
		}

		if (TextUtils.isEmpty(value)) {
			tv.setText(this.initFieldValue);
			tv.setTag("");

		} else {
			DataManager dataManager = DataManager.getInstance();
			Table table = dataManager.getTable(tableName);
			StructField sf = table.getStructField(value.trim());
			// 别名为空的话使用系统字段替代
			String fieldName = TextUtils.isEmpty(sf.sFieldAliasName) ? sf.sFieldName : sf.sFieldAliasName;
			tv.setText(fieldName);
			tv.setTag(sf.sFieldName);
		}
	}

	/**
	 * Maps each stored field name to its index in the filtered list with an exact, case-sensitive
	 * match; names not in the list, such as non-numeric fields, leave the position at -1.
	 */
	private void initFieldSelectPosition(ArrayList<TableNameBean> data) {
		MZLog.MZStabilityLog("");
		for (int i = 0; i < data.size(); i++) {
			TableNameBean tableNameBean = data.get(i);
			String fieldName = tableNameBean.getTableName();
			if (fieldName.equals(this.initFieldX)) {
				this.selectFieldXPos = i;
			}

			if (fieldName.equals(this.initFieldY)) {
				this.selectFieldYPos = i;
			}
			
			if(fieldName.equals(this.initFieldHaiBa)) {
				this.selectFieldHaiBaPos = i;
			}
		}
	}

	/**
	 * Builds list entries only for double or integer fields and skips the named system fields by
	 * case-insensitive name; each entry holds the real name and the alias.
	 */
	private ArrayList<TableNameBean> getFieldDataList(ArrayList<StructField> structFields) {
		MZLog.MZStabilityLog("");
		ArrayList<TableNameBean> data = new ArrayList<TableNameBean>();
		for (int i = 0; i < structFields.size(); i++) {
			StructField structField = structFields.get(i);
			// 跳过系统字段
			String fieldName = structField.sFieldName;
			if (fieldName.equalsIgnoreCase("MZAREA") || fieldName.equalsIgnoreCase("MZLENGTH")
					|| fieldName.equalsIgnoreCase("PK_UID") || fieldName.equalsIgnoreCase("MZGUID")
					|| fieldName.equalsIgnoreCase("EXTBLOB")) {
				continue;
			}
			
			// 不能选择非数值型字段
			UniInputType inputType = structField.getInputType();
			if (UniInputType.UniValueFormatDouble == inputType
					|| UniInputType.UniValueFormatInt == inputType) {

				TableNameBean bean = new TableNameBean();
				bean.setTableName(structField.sFieldName);
				bean.setTableAliasName(structField.sFieldAliasName);
				data.add(bean);
			}
		}

		return data;
	}

	private void initMenu() {
		// The confirm button is the only path to saveData; leaving by back or finish never
		// broadcasts.
		this.addMenuButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveData();
				
			}

			
		});
	}
	
	/**
	 * Validates in order: X and Y must be set together, a coordinate system label must be chosen,
	 * and position 2 needs a picked system. It then checks the fields against area and length
	 * autofill; a clash asks for confirmation, otherwise it saves straight away.
	 */
	private void saveData() {
		MZLog.MZStabilityLog("");
		
		String fieldX = (String) this.coordinateFieldXTV.getTag();
		String fieldY = (String) this.coordinateFieldYTV.getTag();
		// Example: X set and Y empty leaves Y's text as the placeholder, so the save stops; with
		// both empty the check is skipped and empty fields are saved.
		if(!TextUtils.isEmpty(fieldX) || !TextUtils.isEmpty(fieldY)) {
			String fieldXValue = this.coordinateFieldXTV.getText().toString();
			String fieldYValue = this.coordinateFieldYTV.getText().toString();
			if(fieldXValue.equals(this.initFieldValue) || fieldYValue.equals(this.initFieldValue)) {
				AlertDialogs.getInstance().showCustomViewDialog(context, "X坐标字段和Y坐标字段必须选择！");
				return;
			}
		}
		
		String projectionCoorSystem = this.projectionCoorSystemTV.getText().toString();
		if(projectionCoorSystem.equals("请选择投影坐标系")) {
			AlertDialogs.getInstance().showCustomViewDialog(context, "请选择投影坐标系！");
			return;
		}
		
		// Kept final so the confirm callback saves with the method chosen at this moment.
		final int projectionMethodSelectPos = this.projectionMethodSP.getSelectedItemPosition();
		if(projectionMethodSelectPos == 2 && this.projectionCoordinateSystem == null) {
			AlertDialogs.getInstance().showCustomViewDialog(context, "请选择投影坐标系！");
			return;
		}
		
		if(fieldX.equals(this.initFieldValue)) {
			fieldX = "";
		}
		
		if(fieldY.equals(this.initFieldValue)) {
			fieldY = "";
		}
		
		String fieldHaiBa = (String) coordinateFieldHaiBaTV.getTag();
		if(fieldHaiBa.equals(this.initFieldValue)) {
			fieldHaiBa = "";
		}
		
		// Only the first clash is reported, checked in X, Y, elevation order.
		String error = this.checkFields(fieldX, fieldY, fieldHaiBa);
		if (!TextUtils.isEmpty(error)) {
			final String finalFieldX = fieldX;
			final String finalFieldY = fieldY;
			final String finalFieldHaiBa = fieldHaiBa;
			AlertDialogs.getInstance().showDialog(this, Constances.app_name, error, "取消", "确定",
					new AlertDialogs.DialogOnClickListener() {

						@Override
						public void onClickListener(View v, Dialog dialog) {
							int viewID = v.getId();
							if (viewID == R.id.dialog_sure) {
								AutoGetCoordinateActivity.this.saveField(finalFieldX, finalFieldY, finalFieldHaiBa, projectionMethodSelectPos);
								AutoGetCoordinateActivity.this.finish();
							}

							dialog.dismiss();
						}

					});
		} else {
			this.saveField(fieldX, fieldY, fieldHaiBa, projectionMethodSelectPos);
		}
	}
	
	/**
	 * Position 2 with a chosen system uses that system's id. Other positions derive an id from the
	 * layer's own system id through the utility, and without a layer the WGS84 id is used.
	 */
	private int getSrid() {
		MZLog.MZStabilityLog("");
		int srid;
		int projectionMethodSelectPos = this.projectionMethodSP.getSelectedItemPosition();
		if(projectionMethodSelectPos == 2 && this.projectionCoordinateSystem != null) {
			srid = this.projectionCoordinateSystem.getSrid();
		} else {
			if(this.featureLayer != null) {
				CoordinateSystem featureLayerCoordinateSystem = this.featureLayer.getCoordinateSystem();
				srid = AutoGetCoordinateUtils.getCoorSystemSridByProjectionMethod(projectionMethodSelectPos, featureLayerCoordinateSystem.getSrid());
			} else {
				srid = CoordinateSystem.createWGS84().getSrid();
			}
		}
		return srid;
	}

	/**
	 * Returns the first non-empty message from checking X, then Y, then elevation, or an empty
	 * string when none clash.
	 */
	private String checkFields(String fieldX, String fieldY, String fieldHaiBa) {
		MZLog.MZStabilityLog("");
		String parma = "";
		parma = this.checkField(fieldX);
		
		if(TextUtils.isEmpty(parma)) {
			parma = this.checkField(fieldY);
			if(TextUtils.isEmpty(parma)) {
				parma = this.checkField(fieldHaiBa);
				if(TextUtils.isEmpty(parma)) {
					parma = "";
				}
			}
		}
		
		return parma;
	}
	
	/**
	 * Builds a fresh object with the three field names. Method and system id are set only when X
	 * and Y are both filled or elevation is filled, since && binds before ||; for example X="A",
	 * Y="", elevation="" leaves them unset. The method is stored as position plus one, so position
	 * 2 becomes "3". Sending the broadcast also finishes the activity.
	 */
	private void saveField(String fieldX, String fieldY, String fieldHaiBa, int projectionMethodSelectPos) {
		MZLog.MZStabilityLog("");
		CustomCoordinateObject customCoordinateObject = new CustomCoordinateObject();
		customCoordinateObject.setFieldX(fieldX);
		customCoordinateObject.setFieldY(fieldY);
		customCoordinateObject.setFieldElevation(fieldHaiBa);
		if(!TextUtils.isEmpty(fieldX) && !TextUtils.isEmpty(fieldY) || !TextUtils.isEmpty(fieldHaiBa)) {
			customCoordinateObject.setProjectionMethod("" + (projectionMethodSelectPos + 1));
			customCoordinateObject.setCoordinateSystem("" + this.getSrid());
		}
		sendUpdateBroadcast(customCoordinateObject);
	}
	
	/**
	 * Warns when the field is already the target of area or length autofill, comparing
	 * case-insensitively. The struct comes from the map layer with this activity's layer name when
	 * one exists, else from the table. Area is checked first and its message wins; an empty field
	 * gives an empty message.
	 */
	private String checkField(String field) {
		MZLog.MZStabilityLog("");
		String message = "";
		if(!TextUtils.isEmpty(field)) {
			FeatureLayer featureLayer = MapzoneApplication.getInstance().getGeoMap().getFeatureLayer(this.featureLayerName);
			Struct structInfo;
			if(featureLayer != null) {
				structInfo = featureLayer.getTable().getStructInfo();
			} else {
				DataManager dataManager = DataManager.getInstance();
				structInfo = dataManager.getTable(tableName).getStructInfo();
			}
			
			AutofillAreaOrLengthBean autoFillAreaValue = structInfo.getAutofillAreaValue();
			if(autoFillAreaValue != null) {
				String autoFillArea = autoFillAreaValue.getSelectedField();
				if(!TextUtils.isEmpty(autoFillArea) && field.equalsIgnoreCase(autoFillArea)) {
					message = field + "已被自动填写面积使用，是否继续使用这个字段。";
					return message;
				}
			}
			
			AutofillAreaOrLengthBean autofillLengthValue = structInfo.getAutofillLengthValue();
			if(autofillLengthValue != null) {
				String autoFillLength = autofillLengthValue.getSelectedField();
				if(!TextUtils.isEmpty(autoFillLength) && field.equalsIgnoreCase(autoFillLength)) {
					message = field + "已被自动填写长度使用，是否继续使用这个字段。";
				}
			}
		}
		
		return message;
	}
	
	
	/**
	 * Only receivers registered with LocalBroadcastManager for this exact action get the object,
	 * under the key AUTOGETCOORDINATEOBJECT; the activity closes right after sending.
	 */
	private void sendUpdateBroadcast(CustomCoordinateObject customCoordinateObject) {
		final String ACTION = "自动获取坐标";
		Intent intent = new Intent(ACTION);
		intent.putExtra("AUTOGETCOORDINATEOBJECT", customCoordinateObject);
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.sendBroadcast(intent);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.field_x_ll) {
			this.setLayoutBackground(0);
			this.updateAdapter(this.selectFieldXPos);

		} else if (id == R.id.field_y_ll) {
			this.setLayoutBackground(1);
			this.updateAdapter(this.selectFieldYPos);

		} else if(id == R.id.field_haiba_ll) {
			this.setLayoutBackground(2);
			this.updateAdapter(this.selectFieldHaiBaPos);
			
		} else if(id == R.id.field_x_cleanvalue) {
			this.setLayoutBackground(0);
			this.showClearDialog("是否清空X坐标字段?", 0);
			
		} else if(id == R.id.field_y_cleanvalue) {
			this.setLayoutBackground(1);
			this.showClearDialog("是否清空Y坐标字段?", 1);
			
		} else if(id == R.id.field_haiba_cleanvalue) {
			this.setLayoutBackground(2);
			this.showClearDialog("是否清空海拔字段?", 2);
			
		} else if(id == R.id.layer_projection_coor_system) {
			this.showCoordinateSystem(v);
		} 
	}
	
	/**
	 * A confirmed system replaces the label and the stored choice used by getSrid and saveData;
	 * confirming with none keeps both and shows a message.
	 */
	public void showCoordinateSystem(View view) {
		CoordinateSystemChooseDialog choeseView = new CoordinateSystemChooseDialog(this);
		choeseView.show();
		choeseView.setOnButtonClickListener(new CoordinateSystemChooseDialog.OnButtonClickListener() {
			@Override
			public void onConfirm(CoordinateSystem coordinateSystem) {
				if (coordinateSystem != null) {
					AutoGetCoordinateActivity.this.projectionCoorSystemTV.setText(coordinateSystem.getName());
					AutoGetCoordinateActivity.this.projectionCoordinateSystem = coordinateSystem;
				} else {
					AlertDialogs.getInstance().showCustomViewDialog(AutoGetCoordinateActivity.this,
							AutoGetCoordinateActivity.this.context.getResources().getString(R.string.app_name), "没有选择坐标系");
				}
			}
		});
	}

	/**
	 * Any button but cancel resets the slot to the placeholder, an empty tag and position -1. The
	 * list highlight is cleared only if that slot is the active one.
	 */
	private void showClearDialog(String message, final int clickClearBtnPos) {
		AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, message, false, new AlertDialogs.DialogOnClickListener() {
			
			@Override
			public void onClickListener(View v, Dialog dialog) {
				dialog.dismiss();
				int viewId = v.getId();
				if(viewId != R.id.dialog_cancel) {
					 if(clickClearBtnPos == 0) {
						 clearTextView(coordinateFieldXTV);
						 selectFieldXPos = -1;
					 } else if (clickClearBtnPos == 1) {
						 clearTextView(coordinateFieldYTV);
						 selectFieldYPos = -1;
					 } else if(clickClearBtnPos == 2) {
						 clearTextView(coordinateFieldHaiBaTV);
						 selectFieldHaiBaPos = -1;
					 }
					 
					 if(clickClearBtnPos == selectLayoutPos) {
						 updateAdapter(-1);
					 }
				}
				
			}
		});
		
	}
	
	/**
	 * Gives a view the same empty state that setFieldValue gives an unset field, so the unchanged
	 * check and saveData treat it as empty.
	 */
	private void clearTextView(TextView textView) {
		if(textView != null) {
			textView.setText(this.initFieldValue);
			textView.setTag("");
		}
	}
	

}
