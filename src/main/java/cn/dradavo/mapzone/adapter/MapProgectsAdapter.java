/*
 * List adapter for map projects built on MListAdapter, with the "more" view always enabled. Each
 * row shows the project name and a checkbox mirroring whether the project is open. A row click
 * reports an already open project, asks for confirmation before switching when another data set is
 * loaded, or opens it directly through OpenProjectHelper.asyncOpenProject. A "more" click records
 * clickIndex and shows a popup menu whose entries start activities or build an increment package
 * on a worker thread, with the result code passed back to the UI through a Handler.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.DictionaryManagerActivity;
import cn.dradavo.mapzone.activity.ExportShapeActivity;
import cn.dradavo.mapzone.activity.ImportShapeAcvity;
import cn.dradavo.mapzone.activity.LayerManagerActivity;
import cn.dradavo.mapzone.activity.MapPropertyActivity;
import cn.dradavo.mapzone.bean.MapProjectBean;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.OpenProjectHelper;
import cn.dradavo.mapzone.view.MListPopupWindow;

import com.draderio.mapzone.data.core.DataManager;
import com.calvira.dradavo.asynctask.CustomProgressDialog;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.tornelor.ExDataService;
import com.tornelor.utils.ExDataServiceDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图工程列表适配器
 * 
 */
public class MapProgectsAdapter extends MListAdapter<MapProjectBean> {
	private final String TAG = "MapProgectsAdapter";
	private int openItemIndex;
	
	public void setOpenItemIndex(int openItemIndex){
		this.openItemIndex = openItemIndex;
	}

	public MapProgectsAdapter(Context pContext, List<MapProjectBean> pDatas) {
		super(pContext, pDatas);
		// Turns on the "more" view for every row, so onMClick gets wired in MyHoler.reset.
		this.hasMore = true;
	}

	@Override
	protected View getMyView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mlist_item_container, parent,
					false);
			holder = new ViewHolder();
			holder.projectImg = (ImageView) convertView.findViewById(R.id.project_img);
			holder.projectName = (TextView) convertView.findViewById(R.id.project_name);
			
			holder.vIsSelected = (CheckBox) convertView.findViewById(R.id.project_show);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MapProjectBean bean = data.get(position);
		// The checkbox only displays the bean's open flag; it is not tied to the base class
		// selection.
		holder.vIsSelected.setChecked(bean.isOpen);
		holder.projectName.setText(bean.getProjectName());
		return convertView;
	}

	@Override
	protected void onMClick(View v, int positon) {
		// Kept so the menu handler can re-read the bean's open flag through data.get(clickIndex).
		this.clickIndex = positon;
		MapProjectBean selectBean = data.get(positon);
		showMorePop(v,selectBean);
	}

	@Override
	protected void onMContainerClick(View v, int positon) {
		final MapProjectBean mapProject = data.get(positon);
		final String title = Constances.app_name;
		// An already open project only gets a message; nothing is reopened.
		if(mapProject.isOpen){
			final String msg = "工程已经被打开";
			AlertDialogs.getInstance().showCustomViewDialog(context, title, msg);
		}else{
			String dataName = MapzoneConfig.getInstance().getDataName();
			// 已打开地图工程时，切换地图工程
			if(!TextUtils.isEmpty(dataName) && DataManager.getInstance().isLoadData()){
				final String msg = "是否切换到工程: "+mapProject.getProjectName();
				AlertDialogs.getInstance().showCustomViewDialog(context, title, msg,false,new AlertDialogs.DialogOnClickListener()
				{
						@Override
						public void onClickListener(View view, Dialog dialog) 
						{
							dialog.dismiss();
							
							// Any dialog button other than the cancel button confirms the switch.
							if (view.getId()!=R.id.dialog_cancel)
							{
								String content = "切换工程";
								MZLog.MZStabilityLog(content);
								OpenProjectHelper.asyncOpenProject(context, mapProject.getParentPath());
							}
						}
				});
			}else{
				String content = "打开工程";
				MZLog.MZStabilityLog(content);
				OpenProjectHelper.asyncOpenProject(context, mapProject.getParentPath());
			}
			
		}
		
	}
	
	class ViewHolder {
		ImageView projectImg;
		TextView projectName;
		CheckBox vIsSelected;
	}

	/**
	 * Icons and labels are built as parallel lists; both get the first entry only for open
	 * projects, so their indices stay aligned.
	 */
	private void showMorePop(View v , MapProjectBean mapProjectBean) {
		
		ArrayList<Integer> image = new ArrayList<>();
		if (mapProjectBean.isOpen) {
			image.add(R.drawable.ic_map_property_pressed);
		}
		image.add(R.drawable.ic_data_upload_normal);
		image.add(R.drawable.ic_layer_manage_pressed);
		image.add(R.drawable.ic_dictionary_manager_normal);
		image.add(R.drawable.ic_export_shape_normal);
		image.add(R.drawable.ic_import_data_normal);
		image.add(R.drawable.ic_increment_normal);
		ArrayList<String> memuStrs = new ArrayList<String>();
		if (mapProjectBean.isOpen) {
			memuStrs.add("工 程 属 性");
		}
		memuStrs.add("上 传");
		memuStrs.add("图 层 管 理");
		memuStrs.add("字 典 管 理");
		memuStrs.add("导 出 Shape");
		memuStrs.add("导 入 Shape");
		memuStrs.add("生 成 增 量");
		new MListPopupWindow(context, v, image, memuStrs, true, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Dispatch is by label text, so each case string must match the added label
				// exactly, spaces included.
				String menu = memuStrs.get(position);
				switch (menu) {
					case "工 程 属 性":
						Intent intent = new Intent(context, MapPropertyActivity.class);
						intent.putExtra("XMLPATH", mapProjectBean.getProjectMzmapPath());
						intent.putExtra("ZDBPATH", mapProjectBean.getProjectZdbPath());
						context.startActivity(intent);
						break;
					case "图 层 管 理":
						// Every action except the first entry checks that the clicked project is
						// open and only shows a toast if not.
						if(!data.get(clickIndex).isOpen){
							Toast.makeText(context, "只有打开的数据才能进行图层管理", Toast.LENGTH_LONG).show();
							return;
						}
						
						Intent intentTc = new Intent(MapProgectsAdapter.this.context, LayerManagerActivity.class);
						MapProgectsAdapter.this.context.startActivity(intentTc);
						break;
					case "字 典 管 理":
						if(!data.get(clickIndex).isOpen){
							Toast.makeText(context, "只有打开的数据才能进字段管理", Toast.LENGTH_LONG).show();
							return;
						}
						context.startActivity(new Intent(context, DictionaryManagerActivity.class));
						break;
					case "导 出 Shape":
						if(!data.get(clickIndex).isOpen){
							Toast.makeText(context, "只有打开的数据才能导出Shape", Toast.LENGTH_LONG).show();
							return;
						}
						Intent shapeIntent = new Intent(context, ExportShapeActivity.class);
						context.startActivity(shapeIntent);
						break;
					case "导 入 Shape":
						if(!data.get(clickIndex).isOpen){
							Toast.makeText(context, "只有打开的数据才能导入Shape", Toast.LENGTH_LONG).show();
							return;
						}
						Intent importShapeIntent = new Intent(context, ImportShapeAcvity.class);
						context.startActivity(importShapeIntent);
						break;
					case "生 成 增 量":
						if(!data.get(clickIndex).isOpen){
							Toast.makeText(context, "只有打开的数据才能生成增量", Toast.LENGTH_LONG).show();
							return;
						}
						// The progress dialog stays up until the handler gets the worker's result
						// code.
						final CustomProgressDialog dialog = new CustomProgressDialog(context, "等待...");
						dialog.show();
						// Created inside the click callback, so it binds to the UI thread's looper
						// and can show the toast and dismiss the dialog there.
						final Handler handler = new Handler() {
							public void handleMessage(Message msg) {
								int flag = msg.what;
							String ret = "";
							// Any code not listed here, such as -5, shows a general failure
							// message with the code.
							switch (flag) {
								case ExDataServiceDefine.INCREMENT_PACKAGE_SUC_CODE:
									ret = "增量生成成功!";
									break;
								case ExDataServiceDefine.INCREMENT_PACKAGE_ZDBNOT_CODE:
									ret = ExDataServiceDefine.INCREMENT_PACKAGE_ZDBNOT;
									break;
								case ExDataServiceDefine.INCREMENT_PACKAGE_CREATEDBERROR_CODE:
									ret = ExDataServiceDefine.INCREMENT_PACKAGE_CREATEDBERROR;
									break;
								case ExDataServiceDefine.INCREMENT_PACKAGE_GENERATEINDEXERROR_CODE:
									ret = ExDataServiceDefine.INCREMENT_PACKAGE_GENERATEINDEXERROR;
									break;
								case ExDataServiceDefine.INCREMENT_PACKAGE_GENERATEERROR_CODE:
									ret = ExDataServiceDefine.INCREMENT_PACKAGE_GENERATEERROR;
									break;
								case ExDataServiceDefine.INCREMENT_PACKAGE_NO_GENERAT_CODE:
									ret = ExDataServiceDefine.INCREMENT_PACKAGE_NO_GENERAT;
									break;
								default:
									ret = "增量生成失败: " + flag;
									break;
							}
							Toast.makeText(context, ret, Toast.LENGTH_LONG).show();
							dialog.dismiss();
						}
					};

					Thread t = new Thread(new Runnable() {
						public void run() {
							ExDataService exDataService = new ExDataService(MapzoneConfig.getInstance().getMZRootPath());
							// The update table setting is split on ';' into table names; an empty
							// setting passes null.
							String contractID = DataManager.getInstance().getProperties().getUpDateTable();
							String[] strArray = null;
							if (!TextUtils.isEmpty(contractID)){
								strArray = contractID.split(";");
							}
							int flag = exDataService.CreateIncrementPackage(mapProjectBean.getProjectZdbPath(), strArray, cn.dradavo.mapzone.util.Constances.incrementPackagePattern);
							// The service's return code travels as the message's what field.
							handler.sendEmptyMessage(flag);
						}
					});
					t.start();
					break;
					// The upload entry and unknown labels do nothing.
					case "上 传":
					default:
						break;
				}
			}
		});

	}
}
