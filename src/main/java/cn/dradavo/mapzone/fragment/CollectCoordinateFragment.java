/*
 * Lets the user type a coordinate in one of three forms (degrees-minutes-seconds, decimal degrees,
 * or planar x/y) and turns it into a GeoPoint. The coordinate system for that point is picked from
 * the map's original coordinate system. A valid point either centres the map on it with a marker
 * or goes to the sketch tool as a new input point. The single click listener routes the tab,
 * locate, add-point and close actions, and getPointByShowType reads the panel chosen by showType.
 * After validation, getPointByShowType saves the raw text to MapzoneConfig, and initDate reads it
 * back to refill the fields on the next open. Closing, by button or back key, posts a
 * ToolCloseEvent, takes the fragment off the application stack, ends map editing and removes the
 * fragment.
 */
package cn.dradavo.mapzone.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.listen.event.ToolCloseEvent;
import cn.dradavo.mapzone.wiget.TextIconLinearlayout;

import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;

/**
 * 坐标录入定位
 *
 */
public class CollectCoordinateFragment extends Fragment {

	/**
	 * Captured in onCreate; used for toasts and for reading dimension resources.
	 */
	private Context context;
	/**
	 * Injected through setSketchTool; while it is null, the add-point button still validates the
	 * input and saves its text, but adds nothing.
	 */
	private  SketchTool sketchTool;
	/**
	 * Fetched from the application in initDate; coordinateLocation, the handler and
	 * getPointByShowType all dereference it.
	 */
	private MapControl mainMapControl;

	private TextView coordinate_location_dfm;
	private TextView coordinate_location_d;
	private TextView coordinate_location_surface;
	private LinearLayout ll_coordinate_loacation_dfm;
	private LinearLayout ll_coordinate_loacation_d;
	private LinearLayout ll_coordinate_loacation_surface;
	/**
	 * Pixel size of the bar_line dimension, read in initDate; the selection underline is three
	 * times this tall.
	 */
	private int lineSize;

	private EditText et_coordinate_loacation_dfm_jd;
	private EditText et_coordinate_loacation_dfm_jf;
	private EditText et_coordinate_loacation_dfm_jm;
	private EditText et_coordinate_loacation_dfm_wd;
	private EditText et_coordinate_loacation_dfm_wf;
	private EditText et_coordinate_loacation_dfm_wm;
	private EditText et_coordinate_loacation_d_j;
	private EditText et_coordinate_loacation_d_w;
	private EditText et_coordinate_loacation_surface_x;
	private EditText et_coordinate_loacation_surface_y;

	//当前输入方式 1：度分秒 2：度 3：平面坐标
	private int showType = 1;
	/**
	 * Timestamps for the alternating locate clicks; together with clickNUm they make a locate
	 * click count only when it comes at least 1500 ms after the last one that centred the map.
	 */
	private long firstTime;
	private long secondTime;
	private View parentView;

	/**
	 * One listener for all six clickable views, dispatched by view id; the tab branches set
	 * showType, which later locate and add-point clicks pass to getPointByShowType.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			//点击按钮切换显示界面
			if (id == R.id.coordinate_collect_dfm) {
				setInputViewVisible(ll_coordinate_loacation_dfm);
				setSelectLine(coordinate_location_dfm);
				showType = 1;
			}
			if (id == R.id.coordinate_collect_d) {
				setInputViewVisible(ll_coordinate_loacation_d);
				setSelectLine(coordinate_location_d);
				showType = 2;
			}
			if (id == R.id.coordinate_collect_surface) {
				setInputViewVisible(ll_coordinate_loacation_surface);
				setSelectLine(coordinate_location_surface);
				showType =3;
			}

			//点击“定位”按钮
			if (id == R.id.bt_location_collect_cll) {
				// State 0 writes firstTime and compares it with secondTime, and state 1 does the
				// reverse, so each check is against the last accepted click. Example: accepted at
				// 10000, a click at 10800 is dropped (800 < 1500), and a click at 12000 is
				// accepted (2000 ≥ 1500).
				if (clickNUm == 0) {
					firstTime = System.currentTimeMillis();
					// On the first ever click secondTime is 0, so the difference is huge and the
					// click passes.
					if (Math.abs(secondTime - firstTime) < 1500) {
						return;
					}
					GeoPoint geoPoint = getPointByShowType(showType);
					// Invalid input has already shown a toast; clickNUm is left unchanged so the
					// next click retries in the same state.
					if (geoPoint == null) {
						return;
					}
					coordinateLocation(geoPoint);
					clickNUm = 1;

				} else if (clickNUm == 1) {
					secondTime = System.currentTimeMillis();
					if (Math.abs(secondTime - firstTime) < 1500) {
						return;
					}
					GeoPoint geoPoint = getPointByShowType(showType);
					if (geoPoint == null) {
						return;
					}
					coordinateLocation(geoPoint);
					clickNUm = 0;
				} 
			}
			
			//点击“加点”按钮
			if (id == R.id.bt_addpoint_collect_cll) {
				// Add-point has no time throttle; each click with valid input passes one point to
				// the sketch tool.
				GeoPoint geoPoint = getPointByShowType(showType);
				if (geoPoint == null) {
					return;
				}
				if (sketchTool != null) {
					sketchTool.onXYPointInput(geoPoint);
				}
			}
			// 关闭当前界面
			if (id == R.id.collect_coordinate_closepop) {
				closeCoordinateLocationToolFragment();
			}
		}

	};
	/** clickNUm: 定位按钮点击状态，0/1 交替，用于防止连续点击*/
	private int clickNUm;
	private int clickLocation = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getContext();
		// Registers this fragment on the application's stack; closeCoordinateLocationToolFragment
		// removes it again.
		MapzoneApplication.getInstance().addStack(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.collect_coordinate_layout, container, false);
		// Must run before initDate and registMainBottons, which use the views it looks up.
		initView(parentView);

		MZLog.MZStabilityLog("CollectCoordinateFragment，执行坐标录入经纬度");
		initDate();
		registMainBottons();

		return parentView;
	}

	/**
	 * Looks up every tab, panel and input field, and wires the shared listener to the three tabs,
	 * the close button and both action buttons; it returns the same view it was given.
	 */
	private View initView(View parentView) {
		// 控件初始化
		coordinate_location_dfm = (TextView) parentView.findViewById(R.id.coordinate_collect_dfm);
		coordinate_location_d = (TextView) parentView.findViewById(R.id.coordinate_collect_d);
		coordinate_location_surface = (TextView) parentView.findViewById(R.id.coordinate_collect_surface);
		coordinate_location_dfm.setOnClickListener(onClickListener);
		coordinate_location_d.setOnClickListener(onClickListener);
		coordinate_location_surface.setOnClickListener(onClickListener);

		ll_coordinate_loacation_dfm = (LinearLayout) parentView.findViewById(R.id.ll_coordinate_collect_dfm);
		ll_coordinate_loacation_d = (LinearLayout) parentView.findViewById(R.id.ll_coordinate_collect_d);
		ll_coordinate_loacation_surface = (LinearLayout) parentView.findViewById(R.id.ll_coordinate_collect_surface);
		et_coordinate_loacation_dfm_jd = (EditText) parentView.findViewById(R.id.et_coordinate_collect_dfm_jd);
		et_coordinate_loacation_dfm_jf = (EditText) parentView.findViewById(R.id.et_coordinate_collect_dfm_jf);
		et_coordinate_loacation_dfm_jm = (EditText) parentView.findViewById(R.id.et_coordinate_collect_dfm_jm);
		et_coordinate_loacation_dfm_wd = (EditText) parentView.findViewById(R.id.et_coordinate_collect_dfm_wd);
		et_coordinate_loacation_dfm_wf = (EditText) parentView.findViewById(R.id.et_coordinate_collect_dfm_wf);
		et_coordinate_loacation_dfm_wm = (EditText) parentView.findViewById(R.id.et_coordinate_collect_dfm_wm);
		et_coordinate_loacation_d_j = (EditText) parentView.findViewById(R.id.et_coordinate_collect_d_j);
		et_coordinate_loacation_d_w = (EditText) parentView.findViewById(R.id.et_coordinate_collect_d_w);
		et_coordinate_loacation_surface_x = (EditText) parentView.findViewById(R.id.et_coordinate_collect_surface_x);
		et_coordinate_loacation_surface_y = (EditText) parentView.findViewById(R.id.et_coordinate_collect_surface_y);

		ImageButton coordinatelocationpopup_closepop = (ImageButton) parentView
				.findViewById(R.id.collect_coordinate_closepop);
		coordinatelocationpopup_closepop.setOnClickListener(onClickListener);
		TextIconLinearlayout bt_location_cll = (TextIconLinearlayout) parentView
				.findViewById(R.id.bt_location_collect_cll);
		TextIconLinearlayout bt_addpoint_cll = (TextIconLinearlayout) parentView
				.findViewById(R.id.bt_addpoint_collect_cll);
		bt_location_cll.setOnClickListener(onClickListener);
		bt_addpoint_cll.setOnClickListener(onClickListener);
		return parentView;
	}

	/**
	 * Fetches the map control, draws the initial underline under the degrees-minutes-seconds tab,
	 * then refills the input fields from the last saved values.
	 */
	private void initDate() {
		mainMapControl = MapzoneApplication.getInstance().getMainMapControl();
		// 线条尺寸
		lineSize = (int) context.getResources().getDimension(R.dimen.bar_line);
		// measure(0, 0) uses unspecified size specs, so the tab gets a measured width before
		// layout has run, when getWidth would still be 0.
		coordinate_location_dfm.measure(0, 0);
		coordinate_location_dfm
				.setCompoundDrawables(null, null, null, getSelectLine(coordinate_location_dfm.getMeasuredWidth()));

		// Each saved value is the comma-joined text written by getPointByShowType. It is restored
		// only when the piece count matches exactly, e.g. "120,30,36,30,15,0" fills all six DMS
		// fields.
		String[] coordinatelocationdfms = MapzoneConfig.getInstance().getString("COORDINATELOCATIONDFM").split(",");
		if (coordinatelocationdfms != null && coordinatelocationdfms.length == 6) {
			et_coordinate_loacation_dfm_jd.setText(coordinatelocationdfms[0]);
			et_coordinate_loacation_dfm_jf.setText(coordinatelocationdfms[1]);
			et_coordinate_loacation_dfm_jm.setText(coordinatelocationdfms[2]);
			et_coordinate_loacation_dfm_wd.setText(coordinatelocationdfms[3]);
			et_coordinate_loacation_dfm_wf.setText(coordinatelocationdfms[4]);
			et_coordinate_loacation_dfm_wm.setText(coordinatelocationdfms[5]);
		}

		String[] coordinatelocationds = MapzoneConfig.getInstance().getString("COORDINATELOCATIOND").split(",");
		if (coordinatelocationds != null && coordinatelocationds.length == 2) {
			et_coordinate_loacation_d_j.setText(coordinatelocationds[0]);
			et_coordinate_loacation_d_w.setText(coordinatelocationds[1]);
		}

		String[] coordinatelocationsurfaces = MapzoneConfig.getInstance().getString("COORDINATELOCATIONSURFACE")
				.split(",");
		if (coordinatelocationsurfaces != null && coordinatelocationsurfaces.length == 2) {
			et_coordinate_loacation_surface_x.setText(coordinatelocationsurfaces[0]);
			et_coordinate_loacation_surface_y.setText(coordinatelocationsurfaces[1]);
		}
	}
	
	/**
	 * Must be called before add-point clicks can reach a sketch tool.
	 */
	public void setSketchTool(SketchTool sketchTool) {
		this.sketchTool = sketchTool;
	}

	// 关闭当前界面
	private void closeCoordinateLocationToolFragment() {

		// Posts the close event, unregisters from the app stack and turns off map editing before
		// the fragment itself is removed.
		EventBus.getDefault().post(new ToolCloseEvent(ToolCloseEvent.CLOSE_COORDINATE_LOCATION_TOOL));
		MapzoneApplication.getInstance().removeStack(CollectCoordinateFragment.this);
		MapzoneApplication.getInstance().getMainMapControl().setInEditing(false);
		// getFragmentManager is null when the fragment is not attached. commitAllowingStateLoss
		// lets the removal run even after the activity has saved its state.
		if (getFragmentManager() != null) {
			getFragmentManager().beginTransaction().remove(CollectCoordinateFragment.this).commitAllowingStateLoss();
		}
	}

	// 设置界面切换
	private void setInputViewVisible(LinearLayout ll_visible) {
		// Hides all three panels first, so exactly one is visible afterwards; any layout other
		// than the DMS or degree panel shows the planar panel.
		ll_coordinate_loacation_dfm.setVisibility(View.GONE);
		ll_coordinate_loacation_d.setVisibility(View.GONE);
		ll_coordinate_loacation_surface.setVisibility(View.GONE);

		if (ll_visible == ll_coordinate_loacation_dfm) {
			ll_coordinate_loacation_dfm.setVisibility(View.VISIBLE);
		} else if (ll_visible == ll_coordinate_loacation_d) {
			ll_coordinate_loacation_d.setVisibility(View.VISIBLE);
		} else {
			ll_coordinate_loacation_surface.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置选中标记线
	 *
	 * @param textView
	 *            当前选中视图
	 */
	private void setSelectLine(TextView textView) {

		// Clears every tab's bottom drawable before setting the new one, so only the selected tab
		// is underlined.
		coordinate_location_dfm.setCompoundDrawables(null, null, null, null);
		coordinate_location_d.setCompoundDrawables(null, null, null, null);
		coordinate_location_surface.setCompoundDrawables(null, null, null, null);

		if (textView == coordinate_location_dfm) {
			coordinate_location_dfm.setCompoundDrawables(null, null, null,
					getSelectLine(coordinate_location_dfm.getWidth()));
		} else if (textView == coordinate_location_d) {
			coordinate_location_d.setCompoundDrawables(null, null, null,
					getSelectLine(coordinate_location_dfm.getWidth()));
		} else {
			coordinate_location_surface.setCompoundDrawables(null, null, null,
					getSelectLine(coordinate_location_dfm.getWidth()));
		}
	}

	/**
	 * 获取选中的线条
	 * 
	 * @param width
	 *            线条长度
	 */
	private Drawable getSelectLine(int width) {
		// 设置划线范围（左,上,右,下）
		Drawable leftDrawable = new ColorDrawable(Color.parseColor("#0F88EB"));
		// setCompoundDrawables draws a drawable at its existing bounds, so the bounds are set
		// here: full given width, 3 × lineSize tall.
		leftDrawable.setBounds(0, 0, width, 3 * lineSize);
		return leftDrawable;
	}

	/**
	 * 获取竖线的线条
	 * 
	 */
	private Drawable getVerticalLine() {
		// 设置划线范围（左,上,右,下）
		Drawable drawable = new ColorDrawable(Color.parseColor("#DDDDDD"));
		drawable.setBounds(0, 2 * lineSize, lineSize,
				(int) context.getResources().getDimension(R.dimen.line_height_layer) - 8 * lineSize);
		return drawable;
	}

	// 定位到指定点
	private void coordinateLocation(GeoPoint geoPoint) {
		// Centres the map on the point, shows the location overlay in type 1 at that point and
		// redraws from cache. The delayed message then switches the overlay to type 2.
		mainMapControl.getGeoMap().SetMapCenter(geoPoint);
		mainMapControl.getGeoMap().addCoordinateLocationOverlayer(mainMapControl);
		mainMapControl.getGeoMap().setCoordinateLocationOverlayerType(1);
		mainMapControl.getGeoMap().updateCoordinateLocationPoint(geoPoint);
		mainMapControl.getGeoMap().reRedrawUseCache();
		// After 1000 ms, handleMessage switches the overlay to type 2 and redraws.
		coordinateLocationhandler.sendEmptyMessageDelayed(0, 1000);

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
	 * handleMessage runs on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler coordinateLocationhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mainMapControl.getGeoMap().setCoordinateLocationOverlayerType(2);
			mainMapControl.getGeoMap().reRedrawUseCache();

		}

	};

	// 根据显示界面 获取输入的点
	private GeoPoint getPointByShowType(int showType) {
		// Returns null after a toast for empty or out-of-range input. A showType other than 1–3
		// returns null with no toast. Config text is saved only once validation passes.
		GeoPoint geoPoint = null;

		if (showType == 1) {
			String jd = et_coordinate_loacation_dfm_jd.getText().toString().trim();
			String jf = et_coordinate_loacation_dfm_jf.getText().toString().trim();
			String jm = et_coordinate_loacation_dfm_jm.getText().toString().trim();
			String wd = et_coordinate_loacation_dfm_wd.getText().toString().trim();
			String wf = et_coordinate_loacation_dfm_wf.getText().toString().trim();
			String wm = et_coordinate_loacation_dfm_wm.getText().toString().trim();
			// Only empty text and a lone "." are screened here, since Double.parseDouble rejects a
			// bare "."; any other text goes straight to parsing.
			if (TextUtils.isEmpty(jd) || jd.equals(".") || TextUtils.isEmpty(jf) || jf.equals(".")
					|| TextUtils.isEmpty(jm) || jm.equals(".") || TextUtils.isEmpty(wd) || wd.equals(".")
					|| TextUtils.isEmpty(wf) || wf.equals(".") || TextUtils.isEmpty(wm) || wm.equals(".")) {
				Toast.makeText(context, "没有输入值或者输入格式正确", Toast.LENGTH_LONG).show();
				return null;
			} else {
				Double dJd = Double.parseDouble(jd);
				Double dJf = Double.parseDouble(jf);
				Double dJm = Double.parseDouble(jm);
				Double dWd = Double.parseDouble(wd);
				Double dWf = Double.parseDouble(wf);
				Double dWm = Double.parseDouble(wm);
				// Example: 120°30'36" gives 120 + 30/60 + 36/3600 = 120.51; 30°15'0" gives 30.25.
				dJd = dJd + dJf / 60 + dJm / 3600;
				dWd = dWd + dWf / 60 + dWm / 3600;
				// Only the combined values are range-checked, so longitude must be in 0–180 and
				// latitude in 0–90, and western or southern input is refused. Minutes and seconds
				// are not checked alone: 10°90' becomes 11.5 and passes.
				if (dJd < 0 || dJd > 180 || dWd < 0 || dWd > 90) {
					Toast.makeText(context, "输入值范围不正确", Toast.LENGTH_LONG).show();
					return null;
				} else {
					MapzoneConfig.getInstance().putString("COORDINATELOCATIONDFM",
							jd + "," + jf + "," + jm + "," + wd + "," + wf + "," + wm);
					// Under the named Beijing local system the point is built in Beijing 1954
					// geographic coordinates; otherwise in the geographic system underlying the
					// map's original system. Longitude is x, latitude is y.
					if (mainMapControl.getGeoMap().getOriginCoordinateSystem().getName().equals("北京地方坐标系")) {
						CoordinateSystem bjCs = CoordinateSystem.createBeijing1954();
						geoPoint = new GeoPoint(bjCs, (double) dJd, (double) dWd);
					} else {
						CoordinateSystem bjCs = mainMapControl.getGeoMap().getOriginCoordinateSystem()
								.getGeographicCoordinateSystem();
						geoPoint = new GeoPoint(bjCs, (double) dJd, (double) dWd);
					}
				}
			}
		} else if (showType == 2) {
			String j = et_coordinate_loacation_d_j.getText().toString().trim();
			String w = et_coordinate_loacation_d_w.getText().toString().trim();

			if (TextUtils.isEmpty(j) || j.equals(".") || TextUtils.isEmpty(w) || w.equals(".")) {
				Toast.makeText(context, "没有输入值或者输入格式正确", Toast.LENGTH_LONG).show();
				return null;
			} else {
				Double dJd = Double.parseDouble(j);
				Double dWd = Double.parseDouble(w);
				if (dJd < 0 || dJd > 180 || dWd < 0 || dWd > 90) {
					Toast.makeText(context, "输入值范围不正确", Toast.LENGTH_LONG).show();
					return null;
				} else {
					MapzoneConfig.getInstance().putString("COORDINATELOCATIOND", j + "," + w);
					if (mainMapControl.getGeoMap().getOriginCoordinateSystem().getName().equals("北京地方坐标系")) {
						CoordinateSystem bjCs = CoordinateSystem.createBeijing1954();
						// Re-parses the strings rather than reusing dJd and dWd; the values are
						// the same.
						geoPoint = new GeoPoint(bjCs, Double.parseDouble(j), Double.parseDouble(w));
					} else {
						CoordinateSystem bjCs = mainMapControl.getGeoMap().getOriginCoordinateSystem()
								.getGeographicCoordinateSystem();
						geoPoint = new GeoPoint(bjCs, Double.parseDouble(j), Double.parseDouble(w));
					}
				}
			}
		} else if (showType == 3) {
			// With no original coordinate system, the method returns null without a toast.
			CoordinateSystem originCs = mainMapControl.getGeoMap().getOriginCoordinateSystem();
			if (originCs == null) {
				return null;
			} else {
				String x = et_coordinate_loacation_surface_x.getText().toString().trim();
				String y = et_coordinate_loacation_surface_y.getText().toString().trim();
				// Integer input gets ".0" appended, e.g. 39512345 becomes 39512345.0; text that
				// already has a dot is kept as typed.
				if (!TextUtils.isEmpty(x) && !x.contains(".")) {
					x = x + ".0";
				}
				if (!TextUtils.isEmpty(y) && !y.contains(".")) {
					y = y + ".0";
				}
				if (TextUtils.isEmpty(x) || x.equals(".") || TextUtils.isEmpty(y) || y.equals(".")) {
					Toast.makeText(context, "没有输入值或者输入格式正确", Toast.LENGTH_LONG).show();
					return null;
				} else {
					// 北京地方坐标系
					if (originCs.getName().equals("北京地方坐标系")) {
						// x0 is the number of digits before the dot in x; only 6 or 8 digits are
						// accepted.
						int x0 = x.split("[.]")[0].length();
						int y0 = y.split("[.]")[0].length();
						if (x0 != 8 && x0 != 6) {
							Toast.makeText(context, "输入值范围不正确", Toast.LENGTH_LONG).show();
							return null;
						}
						MapzoneConfig.getInstance().putString("COORDINATELOCATIONSURFACE", x + "," + y);
						Double dX = Double.parseDouble(x);
						Double dY = Double.parseDouble(y);
						// The first two digits of x are the zone number: 39512345 gives zone 39 (≥
						// 24, so a 3-degree zone), and 20512345 gives zone 20 (a 6-degree zone).
						int iZoneNo = Integer.parseInt(x.substring(0, 2));
						ZoneType zoneType = ZoneType.ZoneType3;
						if (iZoneNo < 24) {
							zoneType = ZoneType.ZoneType6;
						}

						// A 6-digit x is taken as already in the map's current coordinate system.
						// An 8-digit x carries the zone prefix: it is built in that Beijing 1954
						// zone, and projectPoint writes its projection into a point in the
						// original system.
						if (x0 == 6) {
							geoPoint = new GeoPoint(mainMapControl.getGeoMap().getCoordinateSystem(), dX, dY);
						} else if (x0 == 8) {
							CoordinateSystem inputCs = CoordinateSystem.createProjectBeijing1954(zoneType, iZoneNo,
									true);
							GeoPoint tmpGeoPoint = new GeoPoint(inputCs, dX, dY);
							// 带带号的坐标转到当前坐标系下
							geoPoint = new GeoPoint(originCs, 0.0, 0.0);
							CoordinateSystem.projectPoint(tmpGeoPoint, geoPoint);
						}
					} else {
						// Other systems need an 8-digit integer part for x and 6 or 7 digits for
						// y, e.g. x=39512345, y=3456789 passes.
						if (x.split("[.]")[0].length() != 8
								|| (y.split("[.]")[0].length() != 6 && y.split("[.]")[0].length() != 7)) {
							Toast.makeText(context, "输入值范围不正确", Toast.LENGTH_LONG).show();
							return null;
						}
						MapzoneConfig.getInstance().putString("COORDINATELOCATIONSURFACE", x + "," + y);
						Double dX = Double.parseDouble(x);
						Double dY = Double.parseDouble(y);

						int iZoneNo = Integer.parseInt(x.substring(0, 2));
						ZoneType zoneType = ZoneType.ZoneType3;
						if (iZoneNo < 24) {
							zoneType = ZoneType.ZoneType6;
						}
						// The input point stays in the zoned projected system; no projection into
						// the map's system happens in this branch.
						CoordinateSystem inputCs = getCoordinateSystem(originCs, zoneType, iZoneNo);

						geoPoint = new GeoPoint(inputCs, dX, dY);
					}
				}
			}

		}
		return geoPoint;
	}

	/**
	 * Picks the projected-system constructor from substrings of the original system's name, tested
	 * in order WGS84, "54", 西安, 国家2000; the first match wins.
	 */
	private CoordinateSystem getCoordinateSystem(CoordinateSystem originCs, ZoneType zoneType, int iZoneNo) {
		CoordinateSystem inputCs = null;
		String cooname = originCs.getName();//WGS84 北京54 西安80 CGCS2000投影坐标
		if (cooname.contains("WGS84")) {
			inputCs = CoordinateSystem.createProjectWGS84(zoneType, iZoneNo, true);
		} else if (cooname.contains("54")) {
			inputCs = CoordinateSystem.createProjectBeijing1954(zoneType, iZoneNo, true);
		} else if (cooname.contains("西安")) {
			inputCs = CoordinateSystem.createProjectXian1980(zoneType, iZoneNo, true);
		} else if (cooname.contains("国家2000")) {
			inputCs = CoordinateSystem.createProjectCGCS2000(zoneType, iZoneNo, true);
		}
		return inputCs;
	}

	// 底部主要按钮
	private void registMainBottons() {
		// Parallel arrays read by the same index k: button ids, normal icon resources and init
		// types; all three must keep the same length and order.
		int[] iId = new int[] { R.id.bt_location_collect_cll, R.id.bt_addpoint_collect_cll, };
		int[] sRes = new int[] { R.drawable.ic_my_location_pressed, R.drawable.ic_my_addpoint_pressed, };
		int[] sType = new int[] { 1, 1, };
		int k = 0;
		int mtextNormalColor = this.getResources().getColor(R.color.text_normal);

		for (int j : iId) {

			TextIconLinearlayout v = (TextIconLinearlayout) parentView.findViewById(j);
			// Sets each button's type and normal icon and text colour, and starts it unselected.
			v.init(sType[k], 1);
			v.setNormalID(sRes[k]);
			v.setNormalColor(mtextNormalColor);
			v.setSelectState(false);

			k++;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		//获取焦点，监听返回按钮的方法
		getFocus();
	}

	private void getFocus(){
		// The root view must be focusable in touch mode and hold focus, or key events would not
		// reach its key listener.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Closes on the release of the back key. Returning true consumes every key event
				// at this view, including the back key's down event.
				if(event.getAction()==KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK){
					closeCoordinateLocationToolFragment();
				}
				return true;
			}
		});
	}

}
