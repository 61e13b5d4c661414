/*
 * Collects a layer name, alias, geometry type and field list, then adds that layer to the project
 * that is already open. Fields are kept in the static structFields list, which onResume re-reads
 * into the adapter, so fields added while another screen was on top appear on return. Typing a
 * name copies it into the alias until the alias field first gets focus. Confirming validates the
 * input, builds a DTLayer, creates it through DTCreator, saves the map XML, and returns the
 * outcome to the caller. Back and close both go through checkInterruptCreate.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.CreateLayerFieldsAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.provider.SQLiteDataProvider;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.assist.template.DTCreator;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTLayer;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 创建图层，由于直接在已有工程中创建图层所以没有坐标系选项
 */
public class CreateLayerActivity extends BaseActivity {
	
	private EditText etLayerName, etLayerAlias;
	private RadioGroup rgLayerType;
	private ListView lvFields;
	/**
	 * Becomes true the first time the alias field gets focus and never goes back to false, which
	 * stops the name-to-alias copy for good.
	 */
	private boolean etAliasHasFocus;
	private TextWatcher etNameWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Until the user has touched the alias, typing "road" in the name field also sets the
			// alias to "road".
			if (!etAliasHasFocus) {
				etLayerAlias.setText(s);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {}
	};
	private View.OnFocusChangeListener etAliasListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// The flag is set and the listener removed together, so later focus losses cannot
				// reset it.
				etAliasHasFocus = hasFocus;
				etLayerAlias.setOnFocusChangeListener(null);
			}
		}
	};
	
	// 用来存储选择的字段集合
	public static List<StructField> structFields = new ArrayList<>();
	private CreateLayerFieldsAdapter fieldsListAdapter;
	
	// 目标图层的类型
	private GeometryType geometryType;
	public static final String INTENT_KEY_COOR_SRID = "coorsric";
	public static final String INTENT_KEY_ZDB_PATH = "zdbpath";
	/**
	 * The value is -1 when the caller passed no SRID extra, and it is handed unchanged to
	 * CoordinateSystem.create.
	 */
	private int coorSrid;
	private String zdbPath;
	
	private RadioGroup.OnCheckedChangeListener layerTypeChanageListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any other checked id leaves geometryType as it was.
			if (checkedId == R.id.templayeredit_layertype_point) {
				geometryType = GeometryType.GeometryTypePoint;
			} else if (checkedId == R.id.templayeredit_layertype_line) {
				geometryType = GeometryType.GeometryTypePolyline;
			} else if (checkedId == R.id.templayeredit_layertype_polygon) {
				geometryType = GeometryType.GeometryTypePolygon;
			}
		}
	};
	
	@Override
	protected boolean keycodeBack() {
		checkInterruptCreate();
		return false;
	}
	
	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_templatelayeredit_main);
		setTitle("创建图层");
		initData();
		initViews();
	}
	
	private void initData() {
		MZLog.MZStabilityLog("");
		// Unknown is the starting value, and the confirm button refuses to proceed until a radio
		// button has changed it.
		geometryType = GeometryType.GeometryTypeUnknown;
		coorSrid = getIntent().getIntExtra(INTENT_KEY_COOR_SRID, -1);
		zdbPath = getIntent().getStringExtra(INTENT_KEY_ZDB_PATH);
	}
	
	private void initViews() {
		MZLog.MZStabilityLog("");
		etLayerName = (EditText) findViewById(R.id.templayeredit_layername);
		etLayerAlias = (EditText) findViewById(R.id.templayeredit_layeralias);
		rgLayerType = (RadioGroup) findViewById(R.id.templayeredit_layertype);
		lvFields = (ListView) findViewById(R.id.templayeredit_lv);
		// This runs before the listener is attached and while geometryType is still Unknown, so it
		// falls to the default branch and checks nothing.
		initGeometryType();
		rgLayerType.setOnCheckedChangeListener(layerTypeChanageListener);
		etLayerName.addTextChangedListener(etNameWatcher);
		etLayerAlias.setOnFocusChangeListener(etAliasListener);
		fieldsListAdapter = new CreateLayerFieldsAdapter(this, structFields);
		lvFields.setAdapter(fieldsListAdapter);
		addMenuButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String layerName = etLayerName.getText().toString().trim();
				String layerAlias = etLayerAlias.getText().toString().trim();
				// The checks run in this order, and the first one that fails shows its toast and
				// stops: empty name, empty alias, no type, then a table with the same name in the
				// temp data provider.
				if (TextUtils.isEmpty(layerName)) {
					AlertDialogs.getInstance().showShortToast(CreateLayerActivity.this, "表名不可以为空");
				} else if(TextUtils.isEmpty(layerAlias)) {
					AlertDialogs.getInstance().showShortToast(CreateLayerActivity.this, "表别名不可以为空");
				} else if (geometryType == GeometryType.GeometryTypeUnknown) {
					AlertDialogs.getInstance().showShortToast(CreateLayerActivity.this, "请选择图层类型");
				} else if(existTable(layerName)){
					AlertDialogs.getInstance().showShortToast(CreateLayerActivity.this, "表名重复，请修改后再提交");
				} else {
					handleResult(layerName, layerAlias);
				}
			}
		});
		setCloseListen(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				checkInterruptCreate();
			}
		});
	}
	
	/**
	 * 是否已经存在了同名的表
	 *
	 * @param layerName
	 *            图层名称
	 */
	private boolean existTable(String layerName) {
		// The temp provider must be an SQLiteDataProvider, otherwise this cast throws a
		// ClassCastException.
		SQLiteDataProvider tempDataProvider = (SQLiteDataProvider)DataManager.getInstance().getTempDataProvider();
		return tempDataProvider.isHaveTable(layerName);
	}
	
	/**
	 * 这个时候就要进行处理了
	 * @param layerName
	 * @param layerAlias
	 */
	private void handleResult(String layerName, String layerAlias) {
		// The screen closes whatever createLayerInExistentMap returns; the layer manager refreshes on a created one.
		setResult(RESULT_OK, new Intent().putExtra(Constances.TEMPLATE_ISEDITED, createLayerInExistentMap(layerName, layerAlias)));
		finish();
	}
	
	private boolean createLayerInExistentMap(String layerName, String layerAlias) {
		MZLog.MZStabilityLog("");
		CoordinateSystem coordinateSystem = CoordinateSystem.create(coorSrid);
		DTLayer editedLayer = new DTLayer(layerName, layerAlias, coordinateSystem, geometryType);
		// Every selected field is tagged with the new layer's name as its database table before
		// the list goes into the layer.
		setDbTableName(structFields, layerName); // 设置字段的对应的表名
		editedLayer.setFields(structFields);
		// A new list is assigned rather than calling clear(), so the list object just given to
		// setFields is left as it was.
		structFields = new ArrayList<>(); // 重新创建，不要消除引用
		MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
		// The returned flag is whatever createFeatureClassInProject reports, and the map XML is
		// saved whether or not creation succeeded.
		boolean result = DTCreator.createFeatureClassInProject(this, editedLayer,
				zdbPath, mapControl);
		XmlMapManager.getInstance(this).saveXml(mapControl);
		return result;
	}
	
	/**
	 * 设置字段的对应的表名
	 */
	private void setDbTableName(List<StructField> colFields, String tableName) {
		// An empty field list makes this loop do nothing, and the layer is created with no fields.
		for (StructField structField : colFields) {
			structField.dbTableName = tableName;
		}
	}
	
	// 添加字段
	public void addField(View view) {
        Intent addFeildIntent = new Intent(this, StructFieldActivity.class);
        addFeildIntent.putExtra("openStatus", 3);
        startActivity(addFeildIntent);
	}
	
	private void initGeometryType() {
		// Multi-part types select the same radio button as their single-part counterparts.
		switch (geometryType) {
		case GeometryTypePoint:
		case GeometryTypeMultiPoint:
			rgLayerType.check(R.id.templayeredit_layertype_point);
			break;
		case GeometryTypePolyline:
		case GeometryTypeMultiPolyline:
			rgLayerType.check(R.id.templayeredit_layertype_line);
			break;
		case GeometryTypePolygon:
		case GeometryTypeMultiPolygon:
			rgLayerType.check(R.id.templayeredit_layertype_polygon);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 询问用户是否要中断创建
	 */
	private void checkInterruptCreate() {
		MZLog.MZStabilityLog("");
		String layerName = etLayerName.getText().toString().trim();
		String layerAlias = etLayerAlias.getText().toString().trim();
		// The screen closes without asking only when the name, the alias and the field list are
		// all empty; otherwise it asks, and any button other than cancel closes it.
		if (TextUtils.isEmpty(layerName) && TextUtils.isEmpty(layerAlias) && structFields.size() <= 0) {
			finish();
		} else {
			AlertDialogs.getInstance().showCustomViewDialog(this, Constances.app_name, "图层编辑中，确认要返回吗？", false, new AlertDialogs.DialogOnClickListener() {

				@Override
				public void onClickListener(View view, Dialog dialog) {
					dialog.dismiss();
					if (view.getId() != R.id.dialog_cancel) {
						finish();
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The static list may have been replaced or changed while this screen was hidden, so the
		// adapter is pointed at the current list each time.
		fieldsListAdapter.setData(structFields);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared static list when the screen is left, so the next time it opens it
		// starts with no fields; a recreation (rotation) keeps the fields added.
		if (isFinishing()) {
			structFields.clear();
		}
	}

}
