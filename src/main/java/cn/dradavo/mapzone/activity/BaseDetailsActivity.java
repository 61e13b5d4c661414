/*
 * Serves as the base for feature-detail screens that edit one row of a named table. At creation it
 * reads the launch extras, and it can title the screen with a red lock marker. It builds a popup
 * menu of enabled actions and dispatches each pick by its label text to photo, data check,
 * area/length, coordinate or auto-fill handling. The static helpers act on row 0 of the table in a
 * subclass's UniFormView and stop early when the table's attributes are locked. They confirm
 * computed values in a dialog, save the row, then refresh the affected cells through
 * saveAdvanceSettingDataAfterEvent.
 */
package cn.dradavo.mapzone.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.DetailUpdateAutoFillFieldsAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.DetailsMenusBean;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.config.DetailsMenuOptions;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.listen.GPSPanelListen;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.ToolBoxHelper;
import cn.dradavo.mapzone.util.Utils;
import cn.dradavo.mapzone.view.MListPopupWindow;

import com.draderio.mapzone.checkrule.DataCheckHelper;
import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.data.bean.AutoFillFieldValueBean;
import com.draderio.mapzone.data.bean.AutofillAreaOrLengthBean;
import com.draderio.mapzone.data.bean.CustomCoordinateObject;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.mzform.view.UniFormView;
import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.view.IUniFormViewListener;
import com.calvira.dradavo.asynctask.CommonTask;
import com.calvira.dradavo.asynctask.CommonTaskListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.AutoFillAttributeBiz;
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.AutoFillAttributeCalcBiz;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchPretreatment;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public abstract class BaseDetailsActivity extends BaseActivity {

	/**
	 * Intent extra key read by getData; when the extra is absent the flag defaults to false.
	 */
	public static final String INTENT_KEY_IS_SHOW_ZOOM_OUT = "isShowZoomOut";
	/**
	 * Filled once by getData from INTENT_KEY_IS_SHOW_ZOOM_OUT, for subclasses to consult.
	 */
	protected boolean isShowZoomOut;

	/**
	 * Extra key under which keycodeBack hands the current table name back to the caller.
	 */
	public static final String RESULT_TABLE_NAME = "RESULT_TABLE_NAME";

	/**
	 * 检查规则checkRule
	 */
	protected UniCheckRule checkRule;
	
	// 点击返回按钮,将当前的表名通过result返回
	@Override
	protected boolean keycodeBack() {
		// Leaving the screen always reports result code 113 with the table name, so the caller can
		// tell which table was shown.
		Intent intent = new Intent();
		intent.putExtra(RESULT_TABLE_NAME, tableName);
		setResult(113, intent);
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 解决键盘弹出挤掉布局的问题
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onCreate(savedInstanceState);
		setIsShowTitleBar(true);
		// getData runs after the base setup, and its boolean result is ignored here; subclasses
		// may override it to read further extras.
		getData();
	}

	protected boolean getData() {
		// Requires the launching intent to carry an extras bundle.
		Bundle bundle = getIntent().getExtras();
		isShowZoomOut = bundle.getBoolean(INTENT_KEY_IS_SHOW_ZOOM_OUT, false);

		Serializable checkRuleSer = bundle.getSerializable("checkRule");
		// Only a UniCheckRule stored under "checkRule" is kept; any other value leaves checkRule
		// as it was, null unless set elsewhere.
		if (checkRuleSer != null && checkRuleSer instanceof UniCheckRule) {
			this.checkRule = (UniCheckRule) checkRuleSer;
		}
		return true;
	}


	// 初始化标题,锁定显示红色文字
	public void initDetailsTitle(boolean idDataLock) {
		// When no table matches tableName, the title is left unchanged.
		Table table = getTable();
		if (table != null) {
			String tableShowName = Utils.getTableShowName(table);
			if (idDataLock) {
				// The HTML markup makes only the lock suffix red, so table name X shows as
				// "X(属性已锁定)" with the suffix in red.
				String msg = tableShowName + "<font color='red'>(属性已锁定)</font>";
				setTitle(Html.fromHtml(msg));
			} else {
				setTitle(tableShowName);
			}
		}

	}

	// 获取当前的表是否锁定
	protected boolean getTableIsLocked() {
		boolean isLock = false;
		Table table = getTable();
		if (table != null) {
			// A non-empty lock value must be a numeric string, since Integer.valueOf throws on anything
			// else. Only 1 counts as locked, and with no table name or an empty value the result is unlocked.
			String lockValue = table.getStructInfo().getIsDataClockValue();
			if (!TextUtils.isEmpty(lockValue) && Integer.valueOf(lockValue) == 1) {
				isLock = true;
			}
		}
		return isLock;
	}
	
	// 根据表名获取表对象
	private Table getTable() {
		// An empty tableName returns null without asking DataManager.
		Table table = null;
		if (!TextUtils.isEmpty(tableName)) {
			table = DataManager.getInstance().getTableByName(tableName);
		}
		return table;
	}
	

	// 初始化item菜单名称及其对应图片
	/***
	 * 
	 * @param image
	 *            菜单图片列表
	 * @param data
	 *            菜单名称列表
	 */
	protected void initDefaultMenus(ArrayList<Integer> image, ArrayList<String> data) {
		// 拍照
		if (APPConfiguration.DetailSettings.isShowCamera) {
			// NO1,拍照
			image.add(R.drawable.ic_picture_pressed);
			// image and data grow in step, so index i of one always matches index i of the other,
			// and each label must equal a case in showMenus to be handled.
			data.add("拍照");
		}
		// 浏览照片
		if (APPConfiguration.DetailSettings.isShowPhotos) {
			// NO2,浏览照片
			image.add(R.drawable.ic_showphoto_pressed);
			data.add("浏览照片");
		}
		// 数据检查
		if (APPConfiguration.DetailSettings.isShowDataCheck) {
			// NO3,数据检查
			image.add(R.drawable.ic_data_check_normal);
			data.add("数据检查");
		}
		// 获取面积/长度
		if (APPConfiguration.DetailSettings.isShowGetAreaLength) {
			// NO4,获取面积/长度
			image.add(R.drawable.ic_gain_arealength_normal);
			data.add("获取面积/长度");
		}
		// 获取坐标
		if (APPConfiguration.DetailSettings.isShowGetCoordinate) {
			// NO5,获取坐标
			image.add(R.drawable.ic_get_coordinate_normal);
			data.add("获取坐标");
		}
		// 自动填写
		if (APPConfiguration.DetailSettings.isShowDetailAutoFillFields) {
			// NO6,自动填写
			image.add(R.drawable.ic_field_pressed);
			// This long label, not "自动填写", is what the built-in menu adds; showMenus accepts both.
			data.add("更新可自动获取属性的字段");
		}

		// Configured extra menus are appended after the built-ins in list order, and their labels
		// fall to the default branch in showMenus. A configured label equal to a built-in one
		// would run the built-in action instead.
		DetailsMenuOptions detailsMenuOptions = APPConfiguration.DetailSettings.detailsMenuOptions;
		if (detailsMenuOptions != null) {
			List<DetailsMenusBean> detailsMenuOptionsList = detailsMenuOptions.getDetailsMenusBeanList();
			// The configured list is iterated directly and so must not be null.
			for (DetailsMenusBean menusBean : detailsMenuOptionsList) {
				image.add(menusBean.getMenuImgResourceId());
				data.add(menusBean.getMenuName());
			}
		}

	}

	// 自定义的弹出对话框
	protected void showMenus(View view, ArrayList<Integer> image, ArrayList<String> data) {
		// Items are dispatched by label text rather than position, because positions shift with
		// whichever built-in flags are on.
		new MListPopupWindow(this, view, image, data, false, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String menuName = (String) parent.getItemAtPosition(position);
				switch (menuName) {
				case "拍照":
					takePhoto();
					break;
				case "浏览照片":
					browsePictures();
					break;
				case "数据检查":
					// The filter limits the check to this screen's row, matched by primary key.
					String filter = getCheckFilter();
					doDataCheck(BaseDetailsActivity.this, tableName, filter);
					break;
				// The short label "获取面积" runs the same area/length action.
				case "获取面积":
				case "获取面积/长度":
					getAreaAndLength(getFormView(), tableName);
					break;
				case "获取坐标":
					showCoordinateInfo(getFormView(), tableName, getQueryFilter());
					break;
				case "自动填写":
				case "更新可自动获取属性的字段":
					updateAutoFillFieldsInfo(getFormView(), tableName);
					break;
				default:// 为动态配置高级设置的菜单
					DetailsMenuOptions detailsMenuOptions = APPConfiguration.DetailSettings.detailsMenuOptions;
					if (detailsMenuOptions != null) {
						// Configured menus receive the inherited context, their label, the clicked
						// view and its position.
						detailsMenuOptions.doMenusOption(context, menuName, view, position);
					}
					break;
				}
			}

		});
	}

	/**
	 * 数据检查
	 * 
	 * @param tableName
	 * @param checkFilter
	 */
	public static void doDataCheck(final Activity activity, String tableName, String checkFilter) {
		// Only tables registered in DataCheckHelper are checked; other tables get a notice dialog
		// instead.
		if (DataCheckHelper.getInstance().contains(tableName)) {
			// 开始进行数据检查
			DataCheckHelper.getInstance().asyncCheckData(activity, tableName, checkFilter, tableName);
		} else {
			AlertDialogs.getInstance().showCustomViewDialog(activity, Constances.app_name, "当前表无质检规则！");
		}
	}

	/**
	 * 获取面积/长度进行计算
	 */
	public static void getAreaAndLength(final UniFormView formView, final String tableName) {
		// The detail form holds a single row, so every action here reads row 0 of tableName.
		Context context = formView.getContext();
		UniForm form = formView.getForm();

		DataRow dataRow = form.getDataRow(tableName, 0);
		Table table = DataManager.getInstance().getTable(tableName);
		Struct struct = table.getStructInfo();

		String isDataClock = struct.getIsDataClockValue();
		boolean isDataClockValue = false;
		// Only the exact string "1" counts as locked here; an empty or different value lets the
		// action proceed.
		if (!TextUtils.isEmpty(isDataClock) && isDataClock.equals("1")) {
			isDataClockValue = true;
		}
		if (isDataClockValue) {// 属性数据已经锁定
			AlertDialogs.getInstance().showCustomViewDialog(context, "属性已锁定，无法获取面积/长度值!");
			return;
		}

		// 判断是否配置了计面、计长字段
		boolean isConfig = struct.getAutofillAreaValue().isValid() || struct.getAutofillLengthValue().isValid();
		// At least one of the area or length auto-fill settings must be valid; otherwise the user
		// is sent to the advanced settings.
		if (!isConfig) {
			AlertDialogs.getInstance().showCustomViewDialog(context, "请在高级设置中配置面积或长度！");
			return;
		}

		// 准备计算得到面积和长度值
		String[] temps = SketchPretreatment.calculateAreaAndLengthByStruct(table, dataRow);
		String areaField = temps[3];
		String lengthField = temps[0];
		String areaUnit = temps[4];
		String lengthUnit = temps[1];

		// 面积、长度原始值
		String areaValue = TextUtils.isEmpty(areaField) ? "" : dataRow.getValue(areaField);
		String lengthValue = TextUtils.isEmpty(lengthField) ? "" : dataRow.getValue(lengthField);

		List<String> arrays = new ArrayList<String>();
		// With area alias 面积, unit 亩, old value 12.5 and new 13.0, the line is
		// "面积(亩):原值(12.5),\n新值(13.0)"; an empty old value shows 原值(0), with no line break.
		if (!TextUtils.isEmpty(temps[3])) {
			String msg = struct.getStructField(areaField).sFieldAliasName + "(" + areaUnit + "):" ;
			if(TextUtils.isEmpty(areaValue)){
				msg +="原值(0)," ;
			}else{
				msg +="原值(" + areaValue + ")," + "\n" ;
			}
			msg +="新值(" + temps[5] + ")" ;
			arrays.add(msg);
		}
		if (!TextUtils.isEmpty(temps[0])) {
			String msg = struct.getStructField(lengthField).sFieldAliasName + "(" + lengthUnit + "):";
			if(TextUtils.isEmpty(lengthValue)){
				msg +="原值(0)," ;
			}else{
				msg +="原值(" + lengthValue + ")," + "\n" ;
			}
			msg +="新值(" + temps[2] + ")" ;
			arrays.add(msg);
		}

		// The closing question becomes the last list row of the confirmation dialog.
		arrays.add("是否保存？");

		showAreaAndLengthDialog(formView, tableName, temps,
				arrays.toArray(new String[arrays.size()]));

	}

	/**
	 * 显示获取面积/长度框
	 * 
	 * @param temps
	 *            面积/长度计算结果
	 * @param values
	 *            显示的内容
	 */
	private static void showAreaAndLengthDialog(final UniFormView formView, final String tableName, final String[] temps, final String[] values) {
		// The dialog only displays values; nothing is written to the row unless the sure button is
		// pressed.
		Context context = formView.getContext();

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_content_listview, null);
		ListView listview_dialog_content = (ListView) view.findViewById(R.id.listview_dialog_content);

		ArrayAdapter arrayAdapter = new ArrayAdapter(context, R.layout.dialog_tv_item, values);
		listview_dialog_content.setAdapter(arrayAdapter);

		AlertDialogs.DialogOnClickListener dialogOnClickListener = new AlertDialogs.DialogOnClickListener() {
			@Override
			public void onClickListener(View v, Dialog dialog) {
				dialog.dismiss();
				// The dialog is dismissed for any button, but only the sure button applies the
				// results.
				if (v.getId() == R.id.dialog_sure) {
					UniForm form = formView.getForm();
					// The row is fetched again at click time, and the temps computed before the
					// dialog are written into it before saving.
					DataRow dataRow = form.getDataRow(tableName, 0);
					SketchPretreatment.setCalculateResult(dataRow, temps);
					dataRow.save();

					// "获取面积" refreshes both the area and the length cells.
					saveAdvanceSettingDataAfterEvent(formView, tableName, "获取面积");
				}
			}
		};
		AlertDialogs.getInstance().showCustomViewDialog(context, view, "获取小班图形面积/长度", dialogOnClickListener);
	}
	
	
	/**
	 * 获取坐标值
	 */
	public static void showCoordinateInfo(final UniFormView formView, final String tableName, String queryFilter) {
		Context context = formView.getContext();
		UniForm form = formView.getForm();
		// This row goes to the GPS panel; the callback's own dataRow parameter shadows it.
		final DataRow dataRow = form.getDataRow(tableName, 0);

		// The coordinate summary appears only after the panel reports a save; an unsaved result
		// shows nothing.
		GPSPanelListen gpsPanelListen = new GPSPanelListen() {
			@Override
			public boolean afterDataRowSavedSuccessful(DataRow dataRow, boolean isSave) {
				if(isSave){
					showDialog(formView, tableName, queryFilter);
				}
				return false;
			}
			@Override
			public String getProjectionCoordinateSrid(String tableName) {
				return null;
			}
		};
		// MZGUID is passed as an excluded field to the coordinate panel.
		String[] exceptFields = new String[]{"MZGUID"};
		ToolBoxHelper.showCoordinateInfo((Activity) context, dataRow, exceptFields, gpsPanelListen);

	}

	/**
	 * Lists each configured coordinate field as "alias：value"; for example an X field with alias
	 * 横坐标 and value 500123.4 shows "横坐标：500123.4", and unconfigured fields are skipped.
	 */
	private static void showDialog(final UniFormView formView, final String tableName, String queryFilter) {
		Context context = formView.getContext();
		UniForm form = formView.getForm();
		// The row is read after the panel saved it, so it shows the values just stored.
		DataRow dataRow = form.getDataRow(tableName, 0);

		Table table = DataManager.getInstance().getTable(tableName);
		Struct structObj = table.getStructInfo();

		// 获取自定义字段显示格式类对象
		CustomCoordinateObject customCoordinateObject = structObj.getCustomCoordinateObject();
		String fieldX = customCoordinateObject.getFieldX();
		String fieldY = customCoordinateObject.getFieldY();
		String haiBa = customCoordinateObject.getFieldElevation();

		List<String> arrays = new ArrayList<String>();

		if (!TextUtils.isEmpty(fieldX)) {
			String showName = structObj.getStructField(fieldX).sFieldAliasName;
			String value = dataRow.getValue(fieldX);
			arrays.add(showName + "：" + value);
		}

		if (!TextUtils.isEmpty(fieldY)) {
			String showName = structObj.getStructField(fieldY).sFieldAliasName;
			String value = dataRow.getValue(fieldY);
			arrays.add(showName + "：" + value);
		}

		if (!TextUtils.isEmpty(haiBa)) {
			String showName = structObj.getStructField(haiBa).sFieldAliasName;
			String value = dataRow.getValue(haiBa);
			arrays.add(showName + "：" + value);
		}

		String[] values = arrays.toArray(new String[arrays.size()]);

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_content_listview, null);
		ListView listview_dialog_content = (ListView) view.findViewById(R.id.listview_dialog_content);

		ArrayAdapter arrayAdapter = new ArrayAdapter(context, R.layout.dialog_tv_item, values);
		listview_dialog_content.setAdapter(arrayAdapter);

		AlertDialogs.DialogOnClickListener dialogOnClickListener = new AlertDialogs.DialogOnClickListener() {
			@Override
			public void onClickListener(View v, Dialog dialog) {
				dialog.dismiss();
				// Any button click dismisses the dialog and refreshes the coordinate cells.
				saveAdvanceSettingDataAfterEvent(formView, tableName, "获取坐标");
			}
		};
		AlertDialogs.getInstance().showCustomViewDialog(context, "获取坐标值", true, dialogOnClickListener, view);
	}
	
	/**
	 * 根据选择的菜单做相应的初始化数据
	 */
	public static void saveAdvanceSettingDataAfterEvent(UniFormView formView, String tableName, String menuItemName){
		
		// Without a listener the whole form is redrawn; with one, only the cells of the fields the
		// action touched are refreshed, and an unknown action name refreshes nothing.
		IUniFormViewListener formViewListener = formView.getFormViewListener();
		if(formViewListener == null){
			formView.invalidateCellValues();//通知组件界面更新
		}else if(formViewListener != null){
			Table table = DataManager.getInstance().getTable(tableName);
			Struct struct = table.getStructInfo();
			switch (menuItemName) {
			case "获取面积":
				//面积/长度
				AutofillAreaOrLengthBean areaBean = struct.getAutofillAreaValue();
				AutofillAreaOrLengthBean lengthBean = struct.getAutofillLengthValue();
				
				// Either field name may be empty when only area or only length is configured; both
				// are still passed to invalidateCellValue.
				String areaField = areaBean.getSelectedField();
				String lengthField = lengthBean.getSelectedField();
				
				formView.invalidateCellValue(tableName, areaField, 0);//通知组件界面更新
				formView.invalidateCellValue(tableName, lengthField, 0);//通知组件界面更新
				
				break;
			case "获取坐标":
				//获取坐标
				CustomCoordinateObject customCoordinateObject = struct.getCustomCoordinateObject();
				String fieldX = customCoordinateObject.getFieldX();
				String fieldY = customCoordinateObject.getFieldY();
				String haiBa = customCoordinateObject.getFieldElevation();
				
				formView.invalidateCellValue(tableName, fieldX, 0);//通知组件界面更新
				formView.invalidateCellValue(tableName, fieldY, 0);//通知组件界面更新
				formView.invalidateCellValue(tableName, haiBa, 0);//通知组件界面更新
				
				break;
			case "自动填写":
				//自动填写
				List<AutoFillFieldValueBean> autoFillFieldValues = struct.getAutoFillFieldValues();
				// Every configured auto-fill field is refreshed, whether or not it was chosen for
				// update.
				for (AutoFillFieldValueBean autoFillFieldValueBean : autoFillFieldValues) {
					String filedName = autoFillFieldValueBean.getFieldName();
					formView.invalidateCellValue(tableName, filedName, 0);//通知组件界面更新
				}
				
				break;

			default:
				break;
			}
		}
		
	}
	

	/**
	 * 自动获取字段值,并将可自动填写的字段显示到对话框
	 */
	public static void updateAutoFillFieldsInfo(final UniFormView formView, final String tableName) {
		final Context context = formView.getContext();
		final UniForm form = formView.getForm();

		final DataRow dataRow = form.getDataRow(tableName, 0);
		final Table table = DataManager.getInstance().getTable(tableName);
		
		Struct struct = table.getStructInfo();

		String isDataClock = struct.getIsDataClockValue();
		boolean isDataClockValue = false;
		if (!TextUtils.isEmpty(isDataClock) && isDataClock.equals("1")) {
			isDataClockValue = true;
		}
		if (isDataClockValue) {// 属性数据已经锁定
			AlertDialogs.getInstance().showCustomViewDialog(context, "属性已锁定，无法获取自动填写属性值!");
			return;
		}
		
		// 获取存在的字段值
		final List<AutoFillFieldValueBean> autoFillFieldValues = struct.getAutoFillFieldValues();
		// A null or empty auto-fill list sends the user to the advanced settings instead.
		if (autoFillFieldValues == null || autoFillFieldValues.size() <= 0) {
			AlertDialogs.getInstance().showCustomViewDialog(context, "请在高级设置中配置属性自动填写！");
			return;
		}
		
		// The snapshot is taken before the auto-fill step changes the row in place; it later
		// serves both as the "old" column and as the restore point on cancel.
		final DataRow oldDataRow = new DataRow(tableName);
		oldDataRow.copyData(dataRow);
		
		CommonTask commontask = new CommonTask(context, R.string.load_data, false, new CommonTaskListener() {

			@Override
			public Object doingOperate() {
				MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
				
				ArrayList<DataRow> preTreatData = new ArrayList<DataRow>();
				// The form's own row object is filled in place, so it already holds the new values
				// when the dialog opens.
				preTreatData.add(dataRow);
				
				//实时预处理
				AutoFillAttributeBiz autoFill = new AutoFillAttributeBiz();
				autoFill.setType(0);
				autoFill.autoFill(mapControl, table, preTreatData);//填写自动获取的属性值

				AutoFillAttributeCalcBiz autoFillCal = new AutoFillAttributeCalcBiz();
				autoFillCal.setType(0);
				// Calculated fields are filled after plain ones, so calculations see the freshly
				// filled values.
				autoFillCal.autoFillCal(mapControl, table, preTreatData);//再执行计算字段的自动填写

				return preTreatData.get(0);
			}

			@Override
			public void resultOperate(Context context, Object arg2) {
				DataRow newDataRow = (DataRow) arg2;
				// A null result shows no dialog.
				if(newDataRow != null){
					showUpdateAutoFillFieldDialog(formView, tableName, autoFillFieldValues, oldDataRow, newDataRow);
				}
			}

			@Override
			public void resultCancel(Context context) {

			}

		});
		commontask.execute();

	}

	/**
	 * 将可自动填写的字段显示到对话框,选择要更新的字段
	 * 
	 * @param autoFillFieldValues
	 */
	private static void showUpdateAutoFillFieldDialog(final UniFormView formView, final String tableName,
			final List<AutoFillFieldValueBean> autoFillFieldValues, final DataRow oldDataRow, final DataRow newDataRow) {
		final Context context = formView.getContext();
		final UniForm form = formView.getForm();

		// This is the same row object the auto-fill step changed.
		final DataRow dataRow = form.getDataRow(tableName, 0);

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_detail_auto_fill_fields_listview, null);

		ListView listView = (ListView) view.findViewById(R.id.listview_dialog_content);
		

		// The adapter shows old and new values per field, with every field preselected.
		DetailUpdateAutoFillFieldsAdapter detailUpdateAutoFillFieldsAdapter = new DetailUpdateAutoFillFieldsAdapter(context, autoFillFieldValues);
		detailUpdateAutoFillFieldsAdapter.setDataRow(oldDataRow, newDataRow);
		detailUpdateAutoFillFieldsAdapter.selectAll();
		listView.setAdapter(detailUpdateAutoFillFieldsAdapter);
		
		String title = "重新获取了可自动获取属性的字段，请选择要更新的字段项";

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		builder.setTitle(title);
		// The built-in buttons get no text and no action; the layout's own dialog_cancel and
		// dialog_sure views handle clicks.
		builder.setPositiveButton("", null);
		builder.setNegativeButton("", null);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();

		view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel copies the snapshot back into the form row, undoing the auto-fill without
				// saving.
				dataRow.setJSON(oldDataRow.getJSON());
				formView.invalidateCellValues();
				alertDialog.dismiss();
			}
		});
		view.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 将选中的项填充到row
				List<AutoFillFieldValueBean> autoFillFieldValues = detailUpdateAutoFillFieldsAdapter.getSelect();
				for (AutoFillFieldValueBean autoFillFieldValueBean : autoFillFieldValues) {
					String filedName = autoFillFieldValueBean.getFieldName() ;
					oldDataRow.setValue(filedName, newDataRow.getValue(filedName));
				}
				
				// 将新的row赋值到界面进行刷新
				dataRow.setJSON(oldDataRow.getJSON());
				dataRow.save();

				AlertDialogs.getInstance().showCustomViewDialog(formView.getContext(), "可自动获取属性的字段值更新成功！");

				saveAdvanceSettingDataAfterEvent(formView, tableName, "自动填写");
				alertDialog.dismiss();
			}
		});
		
	}
	 

	/**
	 * Subclasses return the form showing this screen's row; the menu actions read row 0 of
	 * tableName from it.
	 */
	public abstract UniFormView getFormView();

	/**
	 * 拍照: the photo is filed under this feature's MZGUID and table.
	 */
	protected void takePhoto() {
		// The photo is tied to the inherited adjunct MZGUID, the table and the form's current row.
		ToolBoxHelper.takePicture(this, getAdjunctMzguid(), tableName, getFormView().getForm().getDataRow(tableName, 0));
	}

	/**
	 * 浏览照片 of this feature.
	 */
	protected void browsePictures() {
		ToolBoxHelper.browsePictures(this, tableName, getAdjunctMzguid());
	}

	/**
	 * 是否存在质检项
	 */
	protected boolean isHaveCheckItem() {
		// Uses the same registry that doDataCheck consults before checking.
		return DataCheckHelper.getInstance().contains(tableName);
	}

	/**
	 * 数据检查
	 */
	protected void dataCheck() {
		// 开始进行数据检查
		String checkFilter = getCheckFilter();
		// Unlike doDataCheck, this starts the check without first looking the table up in the
		// registry.
		DataCheckHelper.getInstance().asyncCheckData(this, tableName, checkFilter, tableName);
	}

	/**
	 * 获取质检过滤条件
	 * 
	 * @return
	 */
	public String getCheckFilter() {
		// For table XB, key field MZGUID and value abc, the result is XB.MZGUID='abc'.
		return tableName + "." + this.primaryKeyFieldName + "='" + this.primaryKeyValue + "'";
	}
	
}
