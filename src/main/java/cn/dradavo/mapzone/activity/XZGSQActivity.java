/*
 * Creates a new record in the GSMMConstances.TABLE_古树群 table and lets the user fill it in through
 * a form, take photos, upload data and capture coordinates. onCreate saves a row keyed by a random
 * mzguid before the form loads it back by that key, and every later step (photos, form query,
 * coordinate capture) works on that same mzguid and on row 0 of the form. The table's struct is
 * given a custom coordinate object naming the longitude and latitude fields with a CGCS2000 SRID,
 * and showDialog reads those field names back from it. Whenever both coordinates are numeric, the
 * row's point geometry is rebuilt from them and saved, either on a cell edit or after coordinate
 * capture.
 */
package cn.dradavo.mapzone.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.hngsmm.R;
import cn.dradavo.mapzone.hngsmm.GSMMConstances;
import cn.dradavo.mapzone.listen.GPSPanelListen;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzone.util.StatusBarUtil;
import cn.dradavo.mapzone.util.ToolBoxHelper;
import cn.dradavo.mapzone.view.MListPopupWindow;
import cn.dradavo.mapzoneloginmodule.LoginCAS;

import com.lorvetec.api.geometry.mzPoint;
import com.draderio.mapzone.data.bean.CustomCoordinateObject;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.mzform.view.ScrollFormView;
import com.draderio.mapzone.mzform.view.UniFormView;
import com.draderio.mapzone.uniform.core.UniCell;
import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.core.UniLabelCell;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.panel.Uni_BasePanel;
import com.draderio.mapzone.uniform.panel2.utils.Uni_BaseFragment;
import com.draderio.mapzone.uniform.view.IUniFormViewListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.tornelor.AttachmentBean;
import com.tordedor.UploadAndDown;
import com.tordedor.UploadAndDownMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

public class XZGSQActivity extends BaseActivity {

	/**
	 * Random UUID made in onCreate; ties the saved row, the form query and the photo calls to one
	 * record.
	 */
	private String mzguid;//业务表的mzguid
	private UniFormView uniFormView;
	private UploadAndDown uploadAndDown;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setWindowStatusBarColor(this);
		
		setContentView(R.layout.activity_xz_gsmm);
		
		setTitle("新增古树群");
		
		// Must be set before the row is saved and before initFormView, whose loadData query
		// selects by this value.
		mzguid = UUID.randomUUID().toString();
		
		// The row is saved here, before initFormView, so that loadData's mzguid query finds it.
		DataRow row = new DataRow(GSMMConstances.TABLE_古树群);
		row.setValue(GSMMConstances.TABLE_古树群_MZGUID, mzguid);
		row.setValue(GSMMConstances.TABLE_古树群_审核状态, "1");
		row.setValue(GSMMConstances.TABLE_古树群_待办操作, "1");
		row.setValue(GSMMConstances.TABLE_古树群_建档操作, "2");	
		// Stores the logged-in user's id on the new row; this needs LoginCAS to already hold login
		// info.
		row.setValue(GSMMConstances.TABLE_古树群_用户ID, LoginCAS.getInstance().getLoginInfo().getUser());
		row.save();
		
		initFormView();
		
		//设置表的自定义坐标字段(经度、纬度)及坐标系
		int topValue = CoordinateSystem.createCGCS2000().getSrid();
		String fieldX = GSMMConstances.TABLE_古树群_经度;
		String fieldY = GSMMConstances.TABLE_古树群_纬度;
		String fieldPlotArea = "";
		String fieldAvgCoordinate = "";
		// The SRID is passed as text, so an SRID of N becomes the string "N".
		String actualSRID = topValue + "";
		Table table = DataManager.getInstance().getTableByName(GSMMConstances.TABLE_古树群);
		Struct structInfo = table.getStructInfo();
		// showDialog later reads fieldX and fieldY back from this object, so it must be set before
		// coordinate capture runs.
		CustomCoordinateObject ccoInfo = new CustomCoordinateObject(fieldX, fieldY, fieldPlotArea, actualSRID, fieldPlotArea, fieldAvgCoordinate);
		structInfo.setCustomCoordinateObject(ccoInfo);
		
		// The button labels double as the switch keys in titleListener, so renaming one here
		// breaks its action unless the case is renamed too.
		addMenuButton("更多", titleListener);
		addMenuButton("拍照", titleListener);
		addMenuButton("照片", titleListener);
		
		// Progress and result callbacks of uploads go to the message listener declared below.
		uploadAndDown = new UploadAndDown(message, MapzoneConfig.getInstance().getMZRootPath());
		
	}
	
	@Override
	public void initHeadTitle() {
	
	}
	
	private View.OnClickListener titleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Buttons are told apart by their visible text, so each menu button must be a
			// TextView.
			String strMenuName = ((TextView) v).getText().toString();
			
			switch (strMenuName) {
			case "拍照":
				// Attaches the picture to row 0 of the form's table, the row loaded in
				// initFormView.
				ToolBoxHelper.takePicture(XZGSQActivity.this, mzguid, GSMMConstances.TABLE_古树群, uniFormView.getForm().getDataRow(GSMMConstances.TABLE_古树群, 0));
				break;
			case "照片":
				ToolBoxHelper.browsePictures(XZGSQActivity.this, GSMMConstances.TABLE_古树群, mzguid);
				break;
			case "更多":
				ArrayList<String> childList = new ArrayList<>();
				childList.add("上传");
				childList.add("获取坐标");
				// No id list is passed; the popup items are matched by their text in showMenus.
				showMenus(v, null, childList);
				break;
			}
			
		}
	};
	
	protected void showMenus(View v, ArrayList<Integer> idList, ArrayList<String> childList) {
		new MListPopupWindow(this, v, idList, childList, false,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The clicked item is matched by its string, which must equal the labels
						// added in titleListener.
						String text = (String) parent.getItemAtPosition(position);
						
						switch (text) {
						case "上传":
							// The upload endpoint is SERVICE_URL() plus "uploadAdjunct.do", sent
							// with the project id, user and token of the current login.
							AttachmentBean attachmentBean = new AttachmentBean(MapzoneConfig.getInstance().getMZAttachmentPath(), Constances.SERVICE_URL() + "uploadAdjunct.do",
									getProjectId(), LoginCAS.getInstance().getLoginInfo().getUser(), LoginCAS.getInstance().getLoginInfo().getToken());
							attachmentBean.setToCAS(1);
							// Uploads from the absolute form of DataManager's data path.
							uploadAndDown.upLoadBlockActivity(new File(DataManager.getInstance().getDataPath()).getAbsolutePath(),
									Constances.getSERVICE_IP(), Constances.getDataProject(context), XZGSQActivity.this, null, attachmentBean);
							break;
						case "获取坐标":
							Context context = uniFormView.getContext();
							DataRow dataRow = uniFormView.getForm().getDataRow(GSMMConstances.TABLE_古树群, 0);
							GPSPanelListen appandDrawerListener = new GPSPanelListen() {
								@Override
								public boolean afterDataRowSavedSuccessful(DataRow dataRow, boolean isNew) {
									// Only the first save of a captured row opens the confirmation
									// dialog; the return value is false in every case.
									if (isNew) {
										showDialog(uniFormView, GSMMConstances.TABLE_古树群);
									}
									return false;
								}
								
								@Override
								public String getProjectionCoordinateSrid(String objectIdKey) {
									// Every object key gets the same CGCS2000 SRID, matching the
									// SRID set on the table in onCreate.
									int toBeProjectionCoordinateSrid = CoordinateSystem.createCGCS2000().getSrid();
									return toBeProjectionCoordinateSrid + "";
								}
							};
							
							//先屏蔽掉不需修改的字段
							String[] filterFields = new String[]{"MZGUID"};
							
							//获取坐标
							ToolBoxHelper.showCoordinateInfo((Activity) context, dataRow, filterFields, appandDrawerListener);
							
							break;
						default:
							break;
						}
					}
				});
	}
	
	/**
	 * Joins the two resource ids with a dash, e.g. "A" and "B" give "A-B"; an empty secondary id
	 * gives just "A".
	 */
	public String getProjectId() {
		String LinshuId = getResources().getString(R.string.secondary_mapzone_id);
		String ProductId = getResources().getString(R.string.mapzone_id);
		if (!TextUtils.isEmpty(LinshuId)) {
			ProductId = ProductId + "-" + LinshuId;
		}
		return ProductId;
	}

	private UniForm uniForm;

	/**
	 * 初始化表单view
	 */
	private void initFormView() {
		ScrollFormView scrollFormView = (ScrollFormView) this.findViewById(R.id.scrollformview);
		uniFormView = scrollFormView.getFormView();
		
		//加载表单
		String getHNGS_GSQ_PT_XZ = "HNGS_GSQ_PT_XZ";
		uniForm = DataManager.getInstance().getForm(getHNGS_GSQ_PT_XZ);
		uniForm.reset();
		
		//设置表单
		uniFormView.prepareView(uniForm);
		uniFormView.setFormViewListener(formListener);
		uniFormView.setContentFitToView(true);
		// The query quotes mzguid directly; a UUID string holds only hex digits and dashes, so it
		// needs no escaping.
		uniFormView.loadData(GSMMConstances.TABLE_古树群, "mzguid='" + mzguid + "'");
	}
	
	private IUniFormViewListener formListener = new IUniFormViewListener() {
		@Override
		public boolean onCellChanging(UniValueCell uniValueCell, String text) {
			return false;
		}
		
		@Override
		public boolean beforeCellChanged(UniValueCell uniValueCell) {
			return false;
		}
		
		@Override
		public void afterCellChanged(UniCell uniValueCell, String text) {
			// The cast assumes only value cells report changes here.
			UniValueCell uiCell = (UniValueCell) uniValueCell;
			String cellField = uiCell.getField();
			
			//经度
			if (GSMMConstances.TABLE_古树群_经度.equalsIgnoreCase(cellField)) {
				// text is the new longitude and the latitude comes from the row. The geometry is
				// rebuilt only when both are numbers, so clearing either value leaves the
				// previous geometry on the row.
				DataRow dataRow = uiCell.getContainer().getDataRow(GSMMConstances.TABLE_古树群, 0);
				String jd = text;
				String wd = dataRow.getValue(GSMMConstances.TABLE_古树群_纬度);
				//判断字符串是否为空
				if (!TextUtils.isEmpty(jd) && !TextUtils.isEmpty(wd)) {
					double doubleJD;
					double doubleWD;
					try {
						doubleJD = Double.parseDouble(jd);
						doubleWD = Double.parseDouble(wd);
					} catch (NumberFormatException e) {
						return;
					}
					// The point takes longitude as x and latitude as y; e.g. "113.5" and "28.2"
					// give point (113.5, 28.2) in CGCS2000, saved at once.
					mzPoint mzPoint = new mzPoint(doubleJD, doubleWD);
					mzPoint.setSrid(CoordinateSystem.createCGCS2000().getSrid());
					GeoPoint geoPoint = new GeoPoint(CoordinateSystem.createCGCS2000(), mzPoint);
					dataRow.setGeometry(geoPoint);
					dataRow.save();
				}
			} else if (GSMMConstances.TABLE_古树群_纬度.equalsIgnoreCase(cellField)) {
				// Mirrors the longitude branch: here text is the new latitude and the longitude
				// comes from the row, and the point is still built as (longitude, latitude).
				DataRow dataRow = uiCell.getContainer().getDataRow(GSMMConstances.TABLE_古树群, 0);
				String wd = text;
				String jd = dataRow.getValue(GSMMConstances.TABLE_古树群_经度);
				//判断字符串是否为空
				if (!TextUtils.isEmpty(wd) && !TextUtils.isEmpty(jd)) {
					double doubleJD;
					double doubleWD;
					try {
						doubleJD = Double.parseDouble(jd);
						doubleWD = Double.parseDouble(wd);
					} catch (NumberFormatException e) {
						// A non-numeric value leaves the existing geometry as it is.
						return;
					}
					mzPoint mzPoint = new mzPoint(doubleJD, doubleWD);
					mzPoint.setSrid(CoordinateSystem.createCGCS2000().getSrid());
					GeoPoint geoPoint = new GeoPoint(CoordinateSystem.createCGCS2000(), mzPoint);
					dataRow.setGeometry(geoPoint);
					dataRow.save();
				}
			}
		}
		
		@Override
		public void onPreDrawCell(UniCell cell, View cellView) {
		
		}
		
		@Override
		public void onclickLabelCell(UniLabelCell labelCell, View cellView) {
		
		}
		
		@Override
		public void onClickUnEditableCell(UniValueCell cell) {
		
		}
		
		@Override
		public void openPanel(Uni_BasePanel panel) {
		
		}
		
		@Override
		public void openFragment(Uni_BaseFragment fragment) {
		
		}
	};

	/**
	 * Shows one line per configured coordinate field, as "alias：value", skipping a field whose
	 * name is empty, and waits for confirmation.
	 */
	private void showDialog(final UniFormView formView, final String tableName) {
		// 这是个有listView的dialog
		Context context = formView.getContext();
		final DataRow dataRow = formView.getForm().getDataRow(tableName, 0);
		Table table = DataManager.getInstance().getTable(tableName);
		Struct structInfo = table.getStructInfo();
		CustomCoordinateObject ccoInfo = structInfo.getCustomCoordinateObject();

		final String fieldX = ccoInfo.getFieldX();
		final String fieldY = ccoInfo.getFieldY();

		List<String> arrays = new ArrayList<String>();
		if (!TextUtils.isEmpty(fieldX)) {
			String aliasName = structInfo.getStructField(fieldX).sFieldAliasName;
			arrays.add(aliasName + "：" + dataRow.getValue(fieldX));
		}
		if (!TextUtils.isEmpty(fieldY)) {
			String aliasName = structInfo.getStructField(fieldY).sFieldAliasName;
			arrays.add(aliasName + "：" + dataRow.getValue(fieldY));
		}

		String[] item = arrays.toArray(new String[arrays.size()]);

		View viewLayout = LayoutInflater.from(context).inflate(R.layout.dialog_content_listview, null);
		ListView listview_dialog_content = (ListView) viewLayout.findViewById(R.id.listview_dialog_content);
		ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(context, R.layout.dialog_tv_item, item);
		listview_dialog_content.setAdapter(stringArrayAdapter);
		AlertDialogs.getInstance().showCustomViewDialog(context, "获取坐标值", true, new AlertDialogs.DialogOnClickListener() {
			@Override
			public void onClickListener(View view, Dialog dialog) {

				dialog.dismiss();
				// Saving the event data comes before the refresh so the form shows what the event
				// wrote.
				BaseDetailsActivity.saveAdvanceSettingDataAfterEvent(formView, tableName, "获取坐标");
				//刷新表单
				uniFormView.refreshValueCellStateAndValue();

				//保存geometry到dataRow中
				mzPoint mzPoint = new mzPoint(Double.parseDouble(dataRow.getValue(fieldX)), Double.parseDouble(dataRow.getValue(fieldY)));
				mzPoint.setSrid(CoordinateSystem.createCGCS2000().getSrid());
				GeoPoint geoPoint = new GeoPoint(CoordinateSystem.createCGCS2000(), mzPoint);
				dataRow.setGeometry(geoPoint);
				
				dataRow.save();
			}
		}, viewLayout);
	}
	
	private UploadAndDownMessage message = new UploadAndDownMessage() {
		@Override
		public void onSuccess(String strType, Object obj) {
		
		}
		
		@Override
		public void onFail(String strType, Object obj) {
		
		}
		
		@Override
		public void onReceiveMessage(int percentage, String byteSecond, Object obj) {
		
		}
	};
	
	@Override
	protected boolean keycodeBack() {
		return false;
	}
}
