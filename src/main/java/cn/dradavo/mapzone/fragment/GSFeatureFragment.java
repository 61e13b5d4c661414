/*
 * Shows a details panel for the feature held by the first QueryFeatureLayer on the main activity's
 * map. It fills four labels from that feature's JSON and offers a grid of actions that depends on
 * the user's permissions. A feature type of "1" selects the single-tree fields and table
 * constants, and every other value takes the group branch. Health diagnosis, species
 * identification and expert consultation each save one local DataRow per fragment instance and
 * then open their activity with the feature code and that row's GUID. Factor maintenance sends a
 * request whose listener stores the returned record locally and opens an editor; failures go
 * through onResult to handler.
 */
package cn.dradavo.mapzone.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.hngsmm.R;
import cn.dradavo.mapzone.activity.GSMMXiangQingActivity;
import cn.dradavo.mapzone.activity.JKZDActivity;
import cn.dradavo.mapzone.activity.MzAppMainActivity;
import cn.dradavo.mapzone.activity.SQHZActivity;
import cn.dradavo.mapzone.activity.SQJDActivity;
import cn.dradavo.mapzone.activity.ShowDetailsActivity;
import cn.dradavo.mapzone.activity.WHGSMMActivity;
import cn.dradavo.mapzone.activity.WHGSQActivity;
import cn.dradavo.mapzone.adapter.ToolBoxAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.QueryFeatureBean;
import cn.dradavo.mapzone.hngsmm.GSMMConstances;
import cn.dradavo.mapzone.hngsmm.GSMMUtils;
import cn.dradavo.mapzone.hngsmm.QueryFeatureLayer;
import cn.dradavo.mapzone.service.LocationService;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzone.util.EditToolHelper;
import cn.dradavo.mapzone.wiget.ToolBoxBean;
import cn.dradavo.mapzoneloginmodule.LoginCAS;
import cn.dradavo.mznet.MzCASRequest;
import cn.dradavo.mznet.MzNet;
import cn.dradavo.mznet.MzNetAttachListener;
import cn.dradavo.mznet.MzNetListener;

import com.lorvetec.api.geometry.mzPoint;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GSFeatureFragment extends BaseFragment {

	private MzAppMainActivity activity;
	/**
	 * Taken from the first QueryFeatureLayer found in onCreateView. The view code and click
	 * handlers dereference it without a check, so it must be set before initView runs.
	 */
	private QueryFeatureBean bean;
	/**
	 * For a group feature (type "2") the same labels are reused for main species, average height,
	 * average diameter and tree count.
	 */
	private TextView treeName, treeKe, treeShu, treeAge;
	private GridView gridView;
	private List<ToolBoxBean> toolbeans;
	private ToolBoxAdapter toolBoxAdapter;
	
	// 申请鉴定相关
	private boolean isNewSQJD = false;
	/**
	 * GUID of the species identification row saved on the first click. Later clicks reuse it
	 * because isNewSQJD stays true for the life of this fragment.
	 */
	private String SZJDmzguid;

	// 申请会诊相关
	private boolean isNewSQHZ = false;
	/**
	 * GUID of the expert consultation row saved on the first click and reused after that, guarded
	 * by isNewSQHZ.
	 */
	private String SZHZmzguid;

	// 健康诊断
	private boolean isNewJKZD = false;
	/**
	 * GUID of the health diagnosis row saved on the first click and reused after that, guarded by
	 * isNewJKZD.
	 */
	private String JKZDmzguid;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.fragment_feature, container, false);
		activity = (MzAppMainActivity) getActivity();
		List<ILayer> ilayers = activity.getMapControl().getGeoMap().getOverlayLayers();
		// Only the first matching overlay is used because of the break. If there is none, bean
		// stays null.
		for (ILayer ilayer : ilayers) {
			if (ilayer instanceof QueryFeatureLayer) {
				bean = ((QueryFeatureLayer) ilayer).getBean();
				break;
			}
		}
		// Runs after bean is resolved, since initView reads bean at once.
		initView(contentView);
		return contentView;
	}

	private void initView(View contentView) {
		treeName = (TextView) contentView.findViewById(R.id.feature_tree_name);
		treeKe = (TextView) contentView.findViewById(R.id.feature_tree_ke);
		treeShu = (TextView) contentView.findViewById(R.id.feature_tree_shu);
		treeAge = (TextView) contentView.findViewById(R.id.feature_tree_shuling);
		gridView = (GridView) contentView.findViewById(R.id.feature_tree_tool_box);
		try {
			if (bean.getFeatureType().equals("1")) {
				String zwm = bean.getDataJson().getString("ZWM");
				String ke = bean.getDataJson().getString("KE");
				String shu = bean.getDataJson().getString("SHU");
				String gcsn = bean.getDataJson().getString("GCSN");

				// org.json returns a JSON null as the text "null", so it is blanked and the label
				// shows only its prefix. A missing key throws JSONException instead, which skips
				// every label that has not yet been set.
				if ("null".equals(zwm)) {
					zwm = "";
				}
				if ("null".equals(ke)) {
					ke = "";
				}
				if ("null".equals(shu)) {
					shu = "";
				}
				if ("null".equals(gcsn)) {
					gcsn = "";
				}

				treeName.setText("中文名：" + zwm);
				treeKe.setText("科：" + ke);
				treeShu.setText("属：" + shu);
				treeAge.setText("估测树龄：" + gcsn + "年");

			} else if (bean.getFeatureType().equals("2")) {
				String zysz = bean.getDataJson().getString("ZYSZ");

				if ("null".equals(zysz)) {
					zysz = "";
				}
				String PJG = bean.getDataJson().getString("PJG");
				String PJXJ = bean.getDataJson().getString("PJXJ");
				String GSZS = bean.getDataJson().getString("GSZS");

				if ("null".equals(PJG)) {
					PJG = "";
				}
				if ("null".equals(PJXJ)) {
					PJXJ = "";
				}
				if ("null".equals(GSZS)) {
					GSZS = "";
				}

				treeName.setText("主要树种：" + zysz);
				treeKe.setText("平均高度：" + PJG);
				treeShu.setText("平均胸径：" + PJXJ);
				treeAge.setText("古树株数：" + GSZS);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		gridView = (GridView) contentView.findViewById(R.id.feature_tree_tool_box);
		// The item count depends on the user's permissions; see getToolBoxList.
		toolbeans = getToolBoxList();
		toolBoxAdapter = new ToolBoxAdapter(getActivity(), toolbeans);
		gridView.setAdapter(toolBoxAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This local bean is the clicked grid item and shadows the feature field within
				// this method.
				ToolBoxBean bean = (ToolBoxBean) parent.getAdapter().getItem(position);
				String action = bean.getName();
				// Dispatch is by display name, so these strings must match exactly the names built
				// in getToolBoxList.
				switch (action) {
				case "认养":
					startToRY();
					break;
				case "健康诊断":
					startToJKZD();
					break;
				case "申请树种鉴定":
					startToSZJD();
					break;
				case "申请专家会诊":
					startToSZHZ();
					break;
				case "因子维护":
					startToYZWH();
					break;
				default:
					break;
				}
			}
		});

		contentView.findViewById(R.id.feature_tree_daohang).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Navigation needs GNSS switched on and a known current location on the main map
				// control. Only then does it route to the feature's point.
				if (!LocationService.gpsIsOpen(getActivity())) {
					AlertDialogs.getInstance().showLongToast(getActivity(), "GNSS没有打开，请开启GNSS");
				} else {
					if (MapzoneApplication.getInstance().getMainMapControl() == null
							|| MapzoneApplication.getInstance().getMainMapControl().getMyLocationGeoPoint() == null) {
						AlertDialogs.getInstance().showLongToast(getActivity(), "无法定位当前位置");
					} else {
						EditToolHelper.startNavigation(bean.getGeoPoint());
					}
				}
			}
		});

		contentView.findViewById(R.id.feature_tree_xiangqing).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// If the code lookup fails, id stays empty and the page still opens with an empty
				// id. For example, type "1" with code X gives "details.web?type=1&id=X" appended
				// to the base URL.
				String id = "";
				if (bean.getFeatureType().equals("1")) {
					try {
						id = bean.getDataJson().getString(GSMMConstances.TABLE_古树点_编号);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						id = bean.getDataJson().getString(GSMMConstances.TABLE_古树群_编号);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Intent intent = new Intent(getActivity(), GSMMXiangQingActivity.class);
				intent.putExtra("URL",
						GSMMConstances.GSMM_URL() + "details.web?type=" + bean.getFeatureType() + "&id=" + id);
				getActivity().startActivity(intent);
			}
		});
	}

	/**
	 * Opens a fixed page titled for adoption. It does not depend on the selected feature.
	 */
	private void startToRY() {
		Intent intent = new Intent(getActivity(), ShowDetailsActivity.class);
		intent.putExtra("URL", "http://adoption.example/index.php/home/ry/index/name/5rmW5Y2X.html");
		intent.putExtra("TITLE", "认养");
		startActivity(intent);
	}

	/**
	 * The code comes from the point or group table constant according to feature type. On a JSON
	 * error no request is sent and the user sees nothing.
	 */
	private void startToYZWH() {
		try {
			String bh;
			if (bean.getFeatureType().equals("1")) {
				bh = bean.getDataJson().getString(GSMMConstances.TABLE_古树点_编号);
			} else {
				bh = bean.getDataJson().getString(GSMMConstances.TABLE_古树群_编号);
			}
			obtainYZWHInfo(bh);
		} catch (JSONException e) {

		}
	}

	/**
	 * bh stays null if the code lookup fails, and that null is then written to the row and sent as
	 * SZBH.
	 */
	private void startToJKZD() {
		String bh = null;
		try {
			if (bean.getFeatureType().equals("1")) {
				bh = bean.getDataJson().getString(GSMMConstances.TABLE_古树点_编号);
			} else {
				bh = bean.getDataJson().getString(GSMMConstances.TABLE_古树群_编号);
			}
		} catch (JSONException e) {

		}
		// The row is created and saved only on the first click. Repeat clicks reopen the activity
		// with the same JKZDmzguid, so there is at most one health diagnosis row per fragment
		// instance.
		if (!isNewJKZD) {
			JKZDmzguid = UUID.randomUUID().toString();
			DataRow row = new DataRow(GSMMConstances.TABLE_健康诊断表);
			row.setValue(GSMMConstances.TABLE_健康诊断表_树种编号, bh);
			row.setValue(GSMMConstances.TABLE_健康诊断表_审核状态, "1");
			row.setValue(GSMMConstances.TABLE_健康诊断表_待办操作, "1");
			row.setValue(GSMMConstances.TABLE_健康诊断表_建档操作, "2");
			row.setValue(GSMMConstances.TABLE_健康诊断表_MZGUID, JKZDmzguid);
			row.setValue(GSMMConstances.TABLE_健康诊断表_用户ID, LoginCAS.getInstance().getLoginInfo().getUser());
			row.save();
			isNewJKZD = true;
		}

		Intent intent = new Intent(getActivity(), JKZDActivity.class);
		if (bean.getFeatureType().equals("1")) {
			intent.putExtra("SZBH", bh);
		} else {
			intent.putExtra("SZBH", bh);
		}
		// The GUID ties the opened activity to the row just saved.
		intent.putExtra("INTENT_MZGUID", JKZDmzguid);
		startActivity(intent);
	}

	private void startToSZHZ() {
		String bh = null;
		try {
			if (bean.getFeatureType().equals("1")) {
				bh = bean.getDataJson().getString(GSMMConstances.TABLE_古树点_编号);
			} else {
				bh = bean.getDataJson().getString(GSMMConstances.TABLE_古树群_编号);
			}
		} catch (JSONException e) {

		}
		// This follows the same once-per-fragment pattern as the health diagnosis action, using
		// isNewSQHZ and the expert consultation table.
		if (!isNewSQHZ) {
			SZHZmzguid = UUID.randomUUID().toString();
			DataRow row = new DataRow(GSMMConstances.TABLE_专家会诊表);
			row.setValue(GSMMConstances.TABLE_专家会诊表_树种编号, bh);
			row.setValue(GSMMConstances.TABLE_专家会诊表_会诊状态, "1");
			row.setValue(GSMMConstances.TABLE_专家会诊表_MZGUID, SZHZmzguid);
			row.setValue(GSMMConstances.TABLE_专家会诊表_用户ID, LoginCAS.getInstance().getLoginInfo().getUser());
			row.save();
			isNewSQHZ = true;
		}

		Intent intent = new Intent(getActivity(), SQHZActivity.class);
		if (bean.getFeatureType().equals("1")) {
			intent.putExtra("SZBH", bh);
		} else {
			intent.putExtra("SZBH", bh);
		}
		intent.putExtra("INTENT_MZGUID", SZHZmzguid);
		startActivity(intent);
	}

	private void startToSZJD() {
		String bh = null;
		try {
			if (bean.getFeatureType().equals("1")) {
				bh = bean.getDataJson().getString(GSMMConstances.TABLE_古树点_编号);
			} else {
				bh = bean.getDataJson().getString(GSMMConstances.TABLE_古树群_编号);
			}
		} catch (JSONException e) {

		}
		// This follows the same once-per-fragment pattern, using isNewSQJD and the species
		// identification table.
		if (!isNewSQJD) {
			SZJDmzguid = UUID.randomUUID().toString();
			DataRow row = new DataRow(GSMMConstances.TABLE_树种鉴定表);
			row.setValue(GSMMConstances.TABLE_树种鉴定表_树种编号, bh);
			row.setValue(GSMMConstances.TABLE_树种鉴定表_鉴定状态, "1");
			row.setValue(GSMMConstances.TABLE_树种鉴定表_MZGUID, SZJDmzguid);
			row.setValue(GSMMConstances.TABLE_树种鉴定表__用户ID, LoginCAS.getInstance().getLoginInfo().getUser());
			row.save();
			isNewSQJD = true;
		}

		Intent intent = new Intent(getActivity(), SQJDActivity.class);
		if (bean.getFeatureType().equals("1")) {
			intent.putExtra("SZBH", bh);
		} else {
			intent.putExtra("SZBH", bh);
		}
		intent.putExtra("INTENT_MZGUID", SZJDmzguid);
		startActivity(intent);
	}

	/**
	 * Adoption is always offered. The other four actions appear only when the user's permission
	 * list contains 1 or 5. For example, a list of [2] yields a one-item grid, and [5] yields five
	 * items.
	 */
	public List<ToolBoxBean> getToolBoxList() {
		List<Integer> competence = GSMMUtils.usersCompetence();
		List<ToolBoxBean> beans = new ArrayList<>();
		beans.add(new ToolBoxBean(R.drawable.gsmm_ranyang_map, "认养"));
		if (competence.contains(1) || competence.contains(5)) {
			beans.add(new ToolBoxBean(R.drawable.gsmm_jkzd_map, "健康诊断"));
			beans.add(new ToolBoxBean(R.drawable.gsmm_szjd_map, "申请树种鉴定"));
			beans.add(new ToolBoxBean(R.drawable.gsmm_gshz_map, "申请专家会诊"));
			beans.add(new ToolBoxBean(R.drawable.gsmm_yiziwh_map, "因子维护"));
		}

		return beans;
	}

	/**
	 * This is a no-op attachment listener that is registered on the request in obtainYZWHInfo.
	 */
	MzNetAttachListener attachListener = new MzNetAttachListener() {
		@Override
		public void onNetAttachListener(String attachFileName, String key) throws IOException {
		}
	};

	/**
	 * Handles the reply to obtainYZWHInfo, writing the returned record into the local point or
	 * group table.
	 */
	MzNetListener netListener = new MzNetListener() {
		@Override
		public void onFailure(String e) {
			// Failure text is passed on as message code 0, which shows it to the user.
			onResult(0, e);
		}

		@Override
		public void onActionResponse(String actionResponse) throws IOException {
			/* 查询检测因子 */
			try {
				// The reply is split on "~", and the part at index 1 is parsed as the record's
				// JSON object.
				String[] responses = actionResponse.split("~");
				JSONObject data = new JSONObject(responses[1]);
				DataRow row = null;
				if (bean.getFeatureType().equals("1")) {
					// The record is matched on its MZGUID, with single quotes doubled so the value
					// stays one SQL literal. For example, O'K is queried as 'O''K'.
					RecordSet set = DataManager.getInstance().getTable(GSMMConstances.TABLE_古树名木表)
							.Query("*", "mzguid='" + String.valueOf(data.get("MZGUID")).replace("'", "''") + "'");
					// With no match a new row is built; otherwise the first matching row is
					// updated in place.
					if (set == null || set.size() == 0) {
						row = new DataRow(GSMMConstances.TABLE_古树名木表);
					} else {
						row = set.get(0);
					}
					// Every returned key except PK_UID is copied into the row.
					for (Iterator iter = data.keys(); iter.hasNext();) {

						String key = (String) iter.next();
						if (key.equals("PK_UID")) {
							continue;
						}
						// These date fields arrive as epoch milliseconds and are stored as
						// yyyy-MM-dd in the device's default time zone. The isNull check matters
						// because getString returns "null" for a JSON null, which would fail in
						// parseLong. An empty or null date leaves the column unchanged.
						if (key.equals("DCRQ") || key.equals("ZFRDGBSJ") || key.equals("SHRQ")) {
							String value = data.getString(key);
							if (!TextUtils.isEmpty(value) && !data.isNull(key)) {
								row.setValue(key, new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(value))));
							}
						} else {
							row.setValue(key, data.getString(key));
						}
					}

					// The geometry is rebuilt from the feature's map point and tagged with the
					// CGCS2000 SRID. It is always set, whether or not the reply carried a
					// location.
					mzPoint mzpoint = new mzPoint(bean.getGeoPoint().getX(), bean.getGeoPoint().getY());
					mzpoint.setSrid(CoordinateSystem.createCGCS2000().getSrid());
					GeoPoint geoPoint = new GeoPoint(CoordinateSystem.createCGCS2000(), mzpoint);
					row.setGeometry(geoPoint);
					row.save();
				} else {
					RecordSet set = DataManager.getInstance().getTable(GSMMConstances.TABLE_古树群)
							.Query("*", "mzguid='" + String.valueOf(data.get("MZGUID")).replace("'", "''") + "'");
					if (set == null || set.size() == 0) {
						row = new DataRow(GSMMConstances.TABLE_古树群);
					} else {
						row = set.get(0);
					}
					for (Iterator iter = data.keys(); iter.hasNext();) {

						String key = (String) iter.next();
						if (key.equals("PK_UID")) {
							continue;
						}
						// Group records convert only DCRQ and ZFRDGBSJ. Any SHRQ value is copied
						// as its raw string.
						if (key.equals("DCRQ") || key.equals("ZFRDGBSJ")) {
							String value = data.getString(key);
							if (!TextUtils.isEmpty(value) && !data.isNull(key)) {
								row.setValue(key, new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(value))));
							}
						} else {
							row.setValue(key, data.getString(key));
						}
					}
					mzPoint mzpoint = new mzPoint(bean.getGeoPoint().getX(), bean.getGeoPoint().getY());
					mzpoint.setSrid(CoordinateSystem.createCGCS2000().getSrid());
					GeoPoint geoPoint = new GeoPoint(CoordinateSystem.createCGCS2000(), mzpoint);
					row.setGeometry(geoPoint);
					row.save();
				}

				Intent intent;
				if (bean.getFeatureType().equals("1")) {
					intent = new Intent(getActivity(), WHGSMMActivity.class);
				} else {
					intent = new Intent(getActivity(), WHGSQActivity.class);
				}
				// The editor receives the MZGUID value now stored on the row, taken from the
				// reply.
				intent.putExtra("INTENT_MZGUID", row.getValue("MZGUID"));
				startActivity(intent);

			} catch (JSONException e) {
				e.printStackTrace();
				// Parsing errors are shown through the same message path as network failures.
				onResult(0, "数据解析失败");
			}
		}
	};

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * handleMessage runs there, not on the network callback's thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String e = msg.getData().getString("MSG");
				// A toast is used while the activity is finishing; otherwise the text is shown in
				// a dialog.
				if (getActivity().isFinishing()) {
					Toast.makeText(getActivity(), e, Toast.LENGTH_LONG).show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(e).show();
				}
				break;
			case 1:
				// Case 1 expects an MZGUID string in the message data and opens the point or group
				// editor according to feature type.
				String mzguid = msg.getData().getString("MZGUID");
				Intent intent;
				if (bean.getFeatureType().equals("1")) {
					intent = new Intent(getActivity(), WHGSMMActivity.class);
				} else {
					intent = new Intent(getActivity(), WHGSQActivity.class);
				}
				intent.putExtra("INTENT_MZGUID", mzguid);
				startActivity(intent);
				break;
			}
		}
	};
	
	/**
	 * The project id is mapzone_id, joined to secondary_mapzone_id with "-" when the latter is
	 * non-empty. For example, "A" and "B" give "A-B", while "A" and "" give "A".
	 */
	private void obtainYZWHInfo(String bh) {
		String secondary_mapzpneid = getResources().getString(R.string.secondary_mapzone_id);
		String mapzpneid = getResources().getString(R.string.mapzone_id);
		if (!TextUtils.isEmpty(secondary_mapzpneid)) {
			mapzpneid = mapzpneid + "-" + secondary_mapzpneid;
		}
		MzCASRequest.Builder builder = new MzCASRequest.Builder();
		// The request asks the service for the factor record matching code bh and sends the login
		// token. Its replies arrive in netListener.
		builder.service("http://" + Constances.getSERVICE_IP() + "/AppService/getFactorByCode.do").actionVersion(1001)
				.projectParamVersion(1001).projectId(mapzpneid)
				.addActionData("token", LoginCAS.getInstance().getLoginInfo().getToken())
				.addActionData("code", bh).listener(netListener);
		MzCASRequest request = builder.build();
		request.setMzProjectAttachListener(attachListener);
		request.setVersion("1001");
		MzNet net = new MzNet();
		net.call(request);
	}

	/**
	 * Wraps msg under the key "MSG" with what set to code and hands it to handler. In the calls
	 * made here, code is always 0.
	 */
	private void onResult(int code, String msg) {
		Message message = new Message();
		message.what = code;
		Bundle bundle = new Bundle();
		bundle.putString("MSG", msg);
		message.setData(bundle);
		handler.sendMessage(message);
	}
}
