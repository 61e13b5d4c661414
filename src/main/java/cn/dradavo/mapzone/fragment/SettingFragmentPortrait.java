/*
 * Builds and drives the portrait settings screen. It inflates a preference XML into a named
 * SharedPreferences file, hides whole sections according to static configuration flags, and copies
 * values from the MapzoneConfig singleton into checkboxes, summaries and a color picker. Groups of
 * checkboxes behave as single-choice groups: two listeners uncheck the siblings and write an
 * integer code to MapzoneConfig, and tile-loading changes also refresh the main map control. Taps
 * on action rows open dialogs for GNSS intervals, network-assisted location, leaving the app or
 * logging out. The shared-preference listener is registered in onResume and removed in onPause, so
 * it only reacts while the screen is in the foreground.
 */
package cn.dradavo.mapzone.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseActivity;
import cn.dradavo.mapzone.activity.MoreSettingsActivity;
import cn.dradavo.mapzone.activity.NetSettingActivity;
import cn.dradavo.mapzone.activity.SettingActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.view.ColorPickerPreference;
import cn.dradavo.mapzone.wiget.BaseSettingItem;
import cn.dradavo.mapzone.wiget.SettingPreference;
import cn.dradavo.mapzoneloginmodule.LoginCAS;

import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.MapzoneConfigConstants;

import java.io.File;
import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineDownloadTask;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineTaskManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * Serves as the shared-preference listener for plain boolean toggles and as the change listener
 * for the exit row and the cross color picker. The single-choice groups use the two inner
 * listeners instead.
 */
public class SettingFragmentPortrait extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceChangeListener, MapzoneConfigConstants {

	/**
	 * Checkbox fields are bound once during initialization and reused by the listeners and by
	 * onResume. They are looked up before any section is removed from the screen, because a
	 * removed category can no longer be reached through the screen.
	 */
	private CheckBoxPreference identifyIsOpen;
	private CheckBoxPreference screenrotateIsOpen;

	private CheckBoxPreference autobackup_is_open_data;
	private CheckBoxPreference autobackup_is_close_data;


	/**
	 * The cross visibility and cross color are reloaded from mzConfig in every onResume. Color
	 * picks are handled in onPreferenceChange.
	 */
	private CheckBoxPreference mapCenterCrossShow;
	private ColorPickerPreference mapCenterCrossColor;

	private CheckBoxPreference mapGnssIconShow;

	/**
	 * Its summary is refreshed in onResume with the service address, so a value edited in the
	 * network settings screen shows up on return.
	 */
	private Preference loginURL;

	/**
	 * The host activity, cast in onCreate. It is used as the context for dialogs and for the
	 * network settings intent, so the fragment must be hosted by a SettingActivity or the cast
	 * throws.
	 */
	private SettingActivity settingActivity;
	/**
	 * These two rows show the stored "timespace" and "distancespace" values as summaries. Tapping
	 * either one opens the numeric dialog in showGNSSSettingDialog.
	 */
	private Preference min_time_label;
	private Preference min_distance_label;

	/**
	 * Mirrors the "startlocationbynetwork" flag in mzConfig. It is changed only through the tap
	 * handling in onPreferenceTreeClick.
	 */
	private CheckBoxPreference start_location_by_network;



	/**
	 * 矢量瓦片联网显示
	 */
	public static final String LOAD_WEBTILE_TYPE_PREFERENCES_KEY = "loadWebtileType";
	/**
	 * 矢量瓦片仅wifi下载
	 */
	public static final int LOAD_WEBTILE_ONLY_WIFI = 1;

	/**
	 * 全网络便捷
	 */
	public static final int LOAD_WEBTILE_ALL_NETWORK = 2;
	/**
	 * 只使用离线
	 */
	public static final int LOAD_WEBTILE_ONLY_OFFLINE = 3;
	/**
	 * 仅wifi刷新
	 */
	public static final int LOAD_WEBTILE_ONLY_WIFI_REFRESH = 4;
	/**
	 * 全网络刷新
	 */
	public static final int LOAD_WEBTILE_ALL_NETWORK_REFRESH = 5;

	/**
	 * 离线影像下载类型
	 */
	public static final String OFFLINE_DOWNLOAD_TYPE_PREFERENCES_KEY = "offlineDownloadType";
	/**
	 * 离线影像下载网络类型
	 */
	public static final int OFFLINE_DOWNLOAD_ONLY_WIFI = 1;
	/**
	 * 离线影像下载网络类型
	 */
	public static final int OFFLINE_DOWNLOAD_ALL_NETWORK = 2;

	/**
	 * 保持地图可见
	 */
	private CheckBoxPreference keep_map_show;
	/**
	 * 持续居中
	 */
	private CheckBoxPreference keep_map_center;
	/**
	 * 不保持
	 */
	private CheckBoxPreference no_map_keep;

	/**
	 * Stores one of KEEP_MAP_CENTER (1), KEEP_MAP_SHOW (2) or NO_MAP_KEEP (3). When the key is
	 * missing it reads as 0, and initWebTilePreference then shows no_map_keep as checked.
	 */
	public static final String GPS_LOCATION_TYPE_KEY = "gpslocationtype";

	/**
	 * 持续居中
	 */
	public static final int KEEP_MAP_CENTER = 1;
	/**
	 * 保持地图可见
	 */
	public static final int KEEP_MAP_SHOW = 2;
	/**
	 * 不保持
	 */
	public static final int NO_MAP_KEEP = 3;

	/**
	 * A three-way group tied to Color.RED, Color.YELLOW and Color.GREEN. onResume checks the box
	 * that matches the stored color; any other stored color leaves the boxes as restored.
	 */
	private CheckBoxPreference mapGnssIconShowRed;
	private CheckBoxPreference mapGnssIconShowYellow;
	private CheckBoxPreference mapGnssIconShowGreen;

	/**
	 * Integer codes written under the "snaptype" key, one code per sketch snap checkbox. unable is
	 * also the fallback when the key is absent.
	 */
	public final int unable = 1;
	public final int vertex = 2;
	public final int route = 3;

	private CheckBoxPreference sketch_snap_unable;
	private CheckBoxPreference sketch_snap_vertex;
	private CheckBoxPreference sketch_snap_route;

	/**
	 * mzConfig is the MapzoneConfig singleton. Nearly every setting on this screen is read from it
	 * and written back to it.
	 */
	private CheckBoxPreference sketch_other_autoin;
	private MapzoneConfig mzConfig;

	// 是否在外业自己的空间内外标准目录
	private CheckBoxPreference currentAppDirectory;
	/**
	 * Exactly one box of this pair ends up checked, chosen by getOfflinePathType in initPreference
	 * and later by the confirm dialog in offlineListen.
	 */
	private CheckBoxPreference publicDirectory;

	/**
	 * The cache directory pair lives in a category that initPreference removes from the screen.
	 * The two boxes are still bound and kept mutually exclusive by offlineListen.
	 */
	private CheckBoxPreference currentAppCache;
	private CheckBoxPreference publicCacheDirectory;

	/**
	 * 离线影像路径保存
	 */
	public static final String SP_KEY_OFFLINE_PRIVATE_DIRECTORY = "offline_images_storage_directory_current_app";

	/**
	 * These keys serve both as preference keys in the XML and as the case labels that
	 * offlineListen switches on.
	 */
	public static final String SP_KEY_OFFLINE_PUBLIC_DIRECTORY = "offline_images_storage_directory_public";

	/**
	 * Each autobackup key names both the checkbox preference and the MapzoneConfig entry its value
	 * is copied into.
	 */
	public static final String SP_KEY_AUTOBACKUP_IS_OPEN_DATA = "autobackup_is_open_data";
	public static final String SP_KEY_AUTOBACKUP_IS_CLOSE_DATA = "autobackup_is_close_data";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: the preference file name is set before inflation, mzConfig is set
		// before initPreference reads it, and initPreference runs only after the hierarchy exists.
		super.onCreate(savedInstanceState);
		settingActivity = (SettingActivity) this.getActivity();
		// 设置实例名称
		getPreferenceManager().setSharedPreferencesName("MAPZONE_3_SETTING");
		mzConfig = MapzoneConfig.getInstance();
		addPreferencesFromResource(R.xml.preferences);
		initPreference();


		// 我的-->设置界面 稳定性日志
		MZLog.MZStabilityLog("SettingFragmentPortrait\uff0c\u6211\u7684-\u300b\u8bbe\u7f6e\u754c\u9762");


	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Hides the list's scroll bar and clears its left and right padding, keeping the top and
		// bottom padding. If the view or its list cannot be found, the view is returned unchanged.
		View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
		if (fragmentView != null) {
			View listView = fragmentView.findViewById(android.R.id.list);
			if (listView != null) {
				// 去除滚动条
				listView.setVerticalScrollBarEnabled(false);
				listView.setHorizontalFadingEdgeEnabled(false);
				listView.setPadding(0, listView.getPaddingTop(), 0, listView.getPaddingBottom());
			}
		}
		return fragmentView;
	}

	/**
	 * Binds fields, wires listeners and sets initial titles and checked states, then removes
	 * sections switched off in APPConfiguration. Fields used later are bound before the removals
	 * so that hidden sections do not leave them null.
	 */
	private void initPreference() {
		loginURL = findPreference("login_url");

		mapCenterCrossShow = (CheckBoxPreference) findPreference("map_center_cross_show");
		mapCenterCrossColor = (ColorPickerPreference) findPreference("map_center_cross_color");
		// Color picks go to this fragment's onPreferenceChange. That method stores the color in
		// mzConfig and rejects the framework write.
		mapCenterCrossColor.setOnPreferenceChangeListener(this);

		mapGnssIconShow = (CheckBoxPreference) findPreference("map_gnss_icon_show");
		identifyIsOpen = (CheckBoxPreference) findPreference("identify_is_open");
		screenrotateIsOpen = (CheckBoxPreference) findPreference("screen_rotate_is_open");

		autobackup_is_open_data = (CheckBoxPreference) findPreference(SP_KEY_AUTOBACKUP_IS_OPEN_DATA);
		autobackup_is_close_data = (CheckBoxPreference) findPreference(SP_KEY_AUTOBACKUP_IS_CLOSE_DATA);

		// When the key is missing, rotation is shown as off.
		screenrotateIsOpen.setChecked(mzConfig.getBoolean("screen_rotate_is_open", false));

		Preference exitAPPKey = findPreference("exit_app_key");
		// The exit row gets no special handling in onPreferenceChange. Its dialog is opened from
		// onPreferenceTreeClick.
		exitAPPKey.setOnPreferenceChangeListener(this);

		// 偏好设置界面
		initWebTilePreference();
		// initWebTilePreference has already run at this point, so every field it binds stays valid
		// even if its section is removed below.
		PreferenceScreen prefSet = this.getPreferenceScreen();
		// 是否显示登录URL配置
		if (!APPConfiguration.Settings.isShowLoginUrl) {
			// Each section is removed only when its APPConfiguration flag is false. The keys must
			// exist in the XML for removePreference to receive a preference.
			prefSet.removePreference(findPreference("loginurlsetting"));
		}

		// 是否显示在线地图设置
		if (!APPConfiguration.Settings.isShowWebTileSetting) {
			prefSet.removePreference(findPreference("webtilesetting"));
		}
		// 是否显示离线地图设置
		if (!APPConfiguration.Settings.isShowOfflineWebTileSetting) {
			prefSet.removePreference(findPreference("offlinewebtilesetting"));
		}

		// 是否显示GNSS设置
		if (!APPConfiguration.Settings.isShowGnssSetting) {
			prefSet.removePreference(findPreference("gnsssetting"));
		}
		// 是否显示GNSS图标设置
		if (!APPConfiguration.Settings.isShowGnssIconSetting) {
			prefSet.removePreference(findPreference("gnsssiconetting"));
		}
		// 是否显示地图中心点设置
		if (!APPConfiguration.Settings.isShowMapCenterSetting) {
			prefSet.removePreference(findPreference("mapcentersetting"));
		}
		// 是否显示属性识别设置
		if (!APPConfiguration.Settings.isShowIdentifySetting) {
			prefSet.removePreference(findPreference("identifysetting"));
		}
		// 是否显示屏幕旋转设置
		if (!APPConfiguration.Settings.isShowScreenRotateSetting) {
			prefSet.removePreference(findPreference("screenrotatesetting"));
		}
		// 是否显示照片图层设置
		if (!APPConfiguration.Settings.isShowPhotoLayerSetting) {
			prefSet.removePreference(findPreference("photolayersetting"));
		}
		// 是否显示草图设置
		if (!APPConfiguration.Settings.isShowSketchSetting) {
			prefSet.removePreference(findPreference("sketchsetting"));
		}
		// 是否显示草图GNSS设置
		if (!APPConfiguration.Settings.isShowSketchGnssSetting) {
			prefSet.removePreference(findPreference("sketchgnsssetting"));
		}
		// 是否显示草图其他设置
		if (!APPConfiguration.Settings.isShowSketchOtherSetting) {
			prefSet.removePreference(findPreference("sketchothersetting"));
		}
		// 是否显示面板文字尺寸设置
		if (!APPConfiguration.Settings.isShowPanelTextSizeSetting) {
			prefSet.removePreference(findPreference("paneltextsetting"));
		}

		// The logout row stays only when the login feature is enabled and LoginCAS reports an
		// active login. Both conditions must hold.
		if (!(APPConfiguration.MoreSettings.isShowLogin && LoginCAS.getInstance().isLogin())) {
			prefSet.removePreference(findPreference("exit_login_key_container"));
		}

		// Adds one SettingPreference per configured extra item, in list order, to the extra
		// category. An empty list adds nothing.
		for (BaseSettingItem item : APPConfiguration.MoreSettings.extraPreferences) {
			SettingPreference preference = new SettingPreference(getActivity(), item);
			PreferenceCategory preToolsCategory = (PreferenceCategory) findPreference("preference_category_extra");
			preToolsCategory.addPreference(preference);
		}





		//获取--当前程序离线影像目录
		String cuurentOfflimgPath = MapzoneConfig.getInstance().getOfflineMapPath();
		//获取--公共离线影像目录
		String sdcardPublicScreenageDir = MapzoneConfig.getInstance().getExternalSDCardPublicScreenageDir();
		// The public path is the base directory, a separator, a fixed folder name and a trailing
		// separator. It is created if missing so the title names an existing directory.
		sdcardPublicScreenageDir = sdcardPublicScreenageDir + File.separator + "\u79bb\u7ebf\u5730\u56fe" + File.separator;
		File f = new File(sdcardPublicScreenageDir);
		if (!f.exists()) {
			f.mkdirs();
		}

		// Doubled slashes are collapsed only for display. For example, a base ending in "/" yields
		// "…//name/", which becomes "…/name/"; mkdirs above already used the uncollapsed path.
		sdcardPublicScreenageDir = sdcardPublicScreenageDir.replace("//", "/");
		//离线影像-->是自己外业空间内离线影像（还是公共目录里的离线影像）
		PreferenceCategory mapFileType = (PreferenceCategory) findPreference("offline_images_storage_directory_setting");
		currentAppDirectory = (CheckBoxPreference) mapFileType.findPreference(SP_KEY_OFFLINE_PRIVATE_DIRECTORY);
		publicDirectory = (CheckBoxPreference) mapFileType.findPreference(SP_KEY_OFFLINE_PUBLIC_DIRECTORY);
		currentAppDirectory.setTitle("\u5f53\u524d\u7a0b\u5e8f\u79bb\u7ebf\u5f71\u50cf\u76ee\u5f55[" + cuurentOfflimgPath + "]");
		publicDirectory.setTitle("\u516c\u5171\u79bb\u7ebf\u5f71\u50cf\u76ee\u5f55[" + sdcardPublicScreenageDir + "]");
		// Both boxes go through offlineListen, which only applies the change after a confirmation
		// dialog.
		currentAppDirectory.setOnPreferenceChangeListener(this.offlineListen);
		publicDirectory.setOnPreferenceChangeListener(this.offlineListen);

		// A value of 1 selects the public directory. Any other value, including the 0 that
		// offlineListen writes, selects the current program directory.
		int offlinePathType = MapzoneConfig.getInstance().getOfflinePathType();
		// 1 为公共离线影像目录
		if (offlinePathType == 1) {
			currentAppDirectory.setChecked(false);
			publicDirectory.setChecked(true);
		} else {
			currentAppDirectory.setChecked(true);
			publicDirectory.setChecked(false);
		}



		//瓦片缓存参数设置
		PreferenceScreen prefer_setting_fragment_set = (PreferenceScreen) findPreference("preference_setting_fragment");
		PreferenceCategory macklePreferenceCategory = (PreferenceCategory) findPreference("web_layer_cache_setting");
		// The cache category is detached from the screen but kept in a local variable. Its
		// checkboxes are therefore found through the category itself, because the screen no longer
		// contains them, and they still get titles and listeners.
		prefer_setting_fragment_set.removePreference(macklePreferenceCategory);

		currentAppCache = (CheckBoxPreference) macklePreferenceCategory.findPreference("web_layer_cache_current_app_cache");
		publicCacheDirectory = (CheckBoxPreference) macklePreferenceCategory.findPreference("web_layer_cache_public_cache_directory");
		currentAppCache.setTitle("\u4f7f\u7528\u5f53\u524d\u7a0b\u5e8f\u7f13\u5b58\u76ee\u5f55\uff08\u5176\u4ed6\u5e94\u7528\u4e0d\u53ef\u4f7f\u7528\uff09");
		publicCacheDirectory.setTitle("\u4f7f\u7528\u516c\u5171\u7f13\u5b58\u76ee\u5f55\uff08Mapzone\u7cfb\u5217\u4ea7\u54c1\u5747\u53ef\u4f7f\u7528\uff09");
		currentAppCache.setOnPreferenceChangeListener(this.offlineListen);
		publicCacheDirectory.setOnPreferenceChangeListener(this.offlineListen);

	}

	/**
	 * 初始化web瓦片下的偏好设置
	 */
	private void initWebTilePreference() {
		// web瓦片下载设置
		webtileWiFi = (CheckBoxPreference) findPreference("load_webtile_only_wifi");
		webtileAllNetWork = (CheckBoxPreference) findPreference("load_webtile_all_network");
		webtileOffline  = (CheckBoxPreference) findPreference("load_webtile_only_offline");



		webtileWiFiRefresh = (CheckBoxPreference) findPreference("load_webtile_only_wifi_refresh");
		webtileAllNetWorkRefresh = (CheckBoxPreference) findPreference("load_webtile_all_network_refresh");


		offlineDownloadWifi = (CheckBoxPreference) findPreference("offline_download_only_wifi");
		offlineDownloadAllNetwork = (CheckBoxPreference) findPreference("offline_download_all_network");

		// The three location-follow boxes are set from the stored GPS_LOCATION_TYPE_KEY code. Only
		// the matching box is checked here.
		keep_map_center = (CheckBoxPreference) findPreference("keep_map_center");
		keep_map_show = (CheckBoxPreference) findPreference("keep_map_show");
		no_map_keep = (CheckBoxPreference) findPreference("no_map_keep");
		MapzoneConfig mapzoneConfig = MapzoneConfig.getInstance();
		// A missing key reads as 0, which is neither 1 nor 2, so no_map_keep gets checked.
		int mapCenter = mapzoneConfig.getIntValue(GPS_LOCATION_TYPE_KEY, 0);
		if (mapCenter == KEEP_MAP_CENTER) {
			keep_map_center.setChecked(true);
		} else if (mapCenter == KEEP_MAP_SHOW) {
			keep_map_show.setChecked(true);
		} else {
			no_map_keep.setChecked(true);
		}

		// 未设置时  将默认值设置为全网络
		int intValue = mapzoneConfig.getIntValue(LOAD_WEBTILE_TYPE_PREFERENCES_KEY, -1);
		// A value of -1 means the key was never written. The default is checked and saved so later
		// reads return a real code; when a value exists, the tile boxes are not touched here and
		// keep the state the preference framework restored.
		if (intValue == -1) {
			webtileAllNetWork.setChecked(true);
			mapzoneConfig.putInt(LOAD_WEBTILE_TYPE_PREFERENCES_KEY, LOAD_WEBTILE_ALL_NETWORK);
		}

		// 未设置时  将默认值设置为仅wifi下载
		int offlineType = mapzoneConfig.getIntValue(OFFLINE_DOWNLOAD_TYPE_PREFERENCES_KEY, -1);
		// Same sentinel handling as for tile loading. The first-run default is the Wi-Fi-only
		// download code.
		if (offlineType == -1) {
			offlineDownloadWifi.setChecked(true);
			mapzoneConfig.putInt(OFFLINE_DOWNLOAD_TYPE_PREFERENCES_KEY, OFFLINE_DOWNLOAD_ONLY_WIFI);
		}

		mapGnssIconShowRed = (CheckBoxPreference) findPreference("map_gnss_icon_showred");
		mapGnssIconShowYellow = (CheckBoxPreference) findPreference("map_gnss_icon_showyellow");
		mapGnssIconShowGreen = (CheckBoxPreference) findPreference("map_gnss_icon_showgreen");
		sketch_snap_unable = (CheckBoxPreference) findPreference("sketch_snap_unable");
		sketch_snap_vertex = (CheckBoxPreference) findPreference("sketch_snap_vertex");
		sketch_snap_route = (CheckBoxPreference) findPreference("sketch_snap_route");
		// A missing snaptype counts as unable. A stored value outside 1 to 3 leaves all three snap
		// boxes unchecked.
		int sketchtype = mapzoneConfig.getIntValue("snaptype",unable);
		if (sketchtype == unable) {
			sketch_snap_unable.setChecked(true);
		} else if (sketchtype == vertex) {
			sketch_snap_vertex.setChecked(true);
		} else if (sketchtype == route) {
			sketch_snap_route.setChecked(true);
		}


		min_time_label = findPreference("min_time_label");
		min_distance_label = findPreference("min_distance_label");

		// The summary uses plain float-to-string conversion, so an unset value shows "0.0". The
		// dialog's getEditValue shows the same value as "0".
		min_time_label.setSummary("" + MapzoneConfig.getInstance(SettingFragmentPortrait.this.getActivity())
				.getFloatValue("timespace", 0.0f));

		min_distance_label.setSummary("" + MapzoneConfig.getInstance(SettingFragmentPortrait.this.getActivity())
				.getFloatValue("distancespace", 0.0f));

		sketch_other_autoin = (CheckBoxPreference) findPreference("sketch_other_autoin");
		sketch_other_autoin.setChecked(mzConfig.getBoolean("autointodetail"));

		start_location_by_network = (CheckBoxPreference) findPreference("start_location_by_network");
		start_location_by_network.setChecked(mzConfig.getBoolean("startlocationbynetwork"));

		// All single-choice groups share one listener, which works out each change's group from
		// the preference key.
		sketch_snap_unable.setOnPreferenceChangeListener(prefernceWebListen);
		sketch_snap_vertex.setOnPreferenceChangeListener(prefernceWebListen);
		sketch_snap_route.setOnPreferenceChangeListener(prefernceWebListen);
		webtileWiFi.setOnPreferenceChangeListener(prefernceWebListen);
		webtileAllNetWork.setOnPreferenceChangeListener(prefernceWebListen);

		webtileWiFiRefresh.setOnPreferenceChangeListener(prefernceWebListen);
		webtileAllNetWorkRefresh.setOnPreferenceChangeListener(prefernceWebListen);


		webtileOffline.setOnPreferenceChangeListener(prefernceWebListen);

		offlineDownloadWifi.setOnPreferenceChangeListener(prefernceWebListen);
		offlineDownloadAllNetwork.setOnPreferenceChangeListener(prefernceWebListen);
		keep_map_center.setOnPreferenceChangeListener(prefernceWebListen);
		keep_map_show.setOnPreferenceChangeListener(prefernceWebListen);
		no_map_keep.setOnPreferenceChangeListener(prefernceWebListen);
		mapGnssIconShowRed.setOnPreferenceChangeListener(prefernceWebListen);
		mapGnssIconShowYellow.setOnPreferenceChangeListener(prefernceWebListen);
		mapGnssIconShowGreen.setOnPreferenceChangeListener(prefernceWebListen);
	}

	/**
	 * Reacts only when a box becomes checked. An uncheck returns false, so the framework rejects
	 * it and a checked box stays checked, like a radio button. On a check it clears the siblings
	 * in that group, writes the group's code, and returns true so the framework keeps the new
	 * checked state.
	 */
	private Preference.OnPreferenceChangeListener prefernceWebListen = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			if (newValue instanceof Boolean) {
				Boolean iChecked = (boolean) newValue;
				if (iChecked) {
					// 当web瓦片下载设置更改时候 刷新瓦片图层
					SettingFragmentPortrait.this.getActivity().getBaseContext();
					MapzoneConfig mapzoneConfig = MapzoneConfig.getInstance();
					MapControl mainMapControl = null;
					// The main map control is fetched for every check, but only the five
					// tile-loading cases call refreshAll on it.
					mainMapControl = MapzoneApplication.getInstance().getMainMapControl();


					String key = preference.getKey();
					switch (key) {
						// The tile-loading group has five mutually exclusive codes, 1 to 5, stored
						// under LOAD_WEBTILE_TYPE_PREFERENCES_KEY. Each case clears the other four
						// boxes, stores its code and then refreshes the map so the new loading
						// mode takes effect.
						case "load_webtile_only_wifi":
							webtileAllNetWork.setChecked(false);
							webtileOffline.setChecked(false);

							webtileWiFiRefresh.setChecked(false);
							webtileAllNetWorkRefresh.setChecked(false);






							mapzoneConfig.putInt(LOAD_WEBTILE_TYPE_PREFERENCES_KEY, LOAD_WEBTILE_ONLY_WIFI);
							// 重新计算瓦片地图下载列表-并下载
							mainMapControl.refreshAll();
							break;
						case "load_webtile_all_network":
							webtileWiFi.setChecked(false);
							webtileOffline.setChecked(false);


							webtileWiFiRefresh.setChecked(false);
							webtileAllNetWorkRefresh.setChecked(false);




							mapzoneConfig.putInt(LOAD_WEBTILE_TYPE_PREFERENCES_KEY, LOAD_WEBTILE_ALL_NETWORK);

							mainMapControl.refreshAll();
							break;

						case "load_webtile_only_offline":
							webtileWiFi.setChecked(false);
							webtileAllNetWork.setChecked(false);
							webtileWiFiRefresh.setChecked(false);
							webtileAllNetWorkRefresh.setChecked(false);

							mapzoneConfig.putInt(LOAD_WEBTILE_TYPE_PREFERENCES_KEY, LOAD_WEBTILE_ONLY_OFFLINE);
							mainMapControl.refreshAll();
							break;

						case "load_webtile_only_wifi_refresh":
							webtileAllNetWork.setChecked(false);
							webtileOffline.setChecked(false);
							webtileWiFi.setChecked(false);

							webtileAllNetWorkRefresh.setChecked(false);

							mapzoneConfig.putInt(LOAD_WEBTILE_TYPE_PREFERENCES_KEY, LOAD_WEBTILE_ONLY_WIFI_REFRESH);
							// 重新计算瓦片地图下载列表--并下载  所有的都需要  刷新
							mainMapControl.refreshAll();
							break;


						case "load_webtile_all_network_refresh":
							webtileAllNetWork.setChecked(false);
							webtileWiFi.setChecked(false);
							webtileOffline.setChecked(false);

							webtileWiFiRefresh.setChecked(false);

							mapzoneConfig.putInt(LOAD_WEBTILE_TYPE_PREFERENCES_KEY, LOAD_WEBTILE_ALL_NETWORK_REFRESH);
							// 重新计算瓦片地图下载列表--并下载  所有的都需要  刷新
							mainMapControl.refreshAll();
							break;

						// The offline download pair stores code 1 or 2 and does not refresh the
						// map.
						case "offline_download_only_wifi":
							offlineDownloadAllNetwork.setChecked(false);
							mapzoneConfig.putInt(OFFLINE_DOWNLOAD_TYPE_PREFERENCES_KEY, OFFLINE_DOWNLOAD_ONLY_WIFI);
							break;
						case "offline_download_all_network":
							offlineDownloadWifi.setChecked(false);
							mapzoneConfig.putInt(OFFLINE_DOWNLOAD_TYPE_PREFERENCES_KEY, OFFLINE_DOWNLOAD_ALL_NETWORK);
							break;
						// The location-follow group stores 1, 2 or 3 under GPS_LOCATION_TYPE_KEY,
						// matching what initWebTilePreference reads back.
						case "keep_map_center":
							keep_map_show.setChecked(false);
							no_map_keep.setChecked(false);
							mapzoneConfig.putInt(GPS_LOCATION_TYPE_KEY, KEEP_MAP_CENTER);
							break;
						case "keep_map_show":
							keep_map_center.setChecked(false);
							no_map_keep.setChecked(false);
							mapzoneConfig.putInt(GPS_LOCATION_TYPE_KEY, KEEP_MAP_SHOW);
							break;

						case "no_map_keep":
							keep_map_center.setChecked(false);
							keep_map_show.setChecked(false);
							mapzoneConfig.putInt(GPS_LOCATION_TYPE_KEY, NO_MAP_KEEP);
							break;
						// The snap group writes one of the three snap codes under "snaptype".
						case "sketch_snap_unable":
							sketch_snap_vertex.setChecked(false);
							sketch_snap_route.setChecked(false);
							mapzoneConfig.putInt("snaptype", unable);
							break;
						case "sketch_snap_vertex":
							sketch_snap_unable.setChecked(false);
							sketch_snap_route.setChecked(false);
							mapzoneConfig.putInt("snaptype", vertex);
							break;
						case "sketch_snap_route":
							sketch_snap_unable.setChecked(false);
							sketch_snap_vertex.setChecked(false);
							mapzoneConfig.putInt("snaptype", route);
							break;
						// The GNSS icon cases store the color through setShowGnssIconColor and set
						// all three boxes explicitly, including the one just checked.
						case "map_gnss_icon_showred":
							mzConfig.setShowGnssIconColor(Color.RED);
							mapGnssIconShowRed.setChecked(true);
							mapGnssIconShowYellow.setChecked(false);
							mapGnssIconShowGreen.setChecked(false);
							break;
						case "map_gnss_icon_showyellow":
							mzConfig.setShowGnssIconColor(Color.YELLOW);
							mapGnssIconShowRed.setChecked(false);
							mapGnssIconShowYellow.setChecked(true);
							mapGnssIconShowGreen.setChecked(false);
							break;
						case "map_gnss_icon_showgreen":
							mzConfig.setShowGnssIconColor(Color.GREEN);
							mapGnssIconShowRed.setChecked(false);
							mapGnssIconShowYellow.setChecked(false);
							mapGnssIconShowGreen.setChecked(true);
							break;
						// A key outside these groups stores nothing but still returns true, so the
						// framework accepts the check.
						default:
							break;
					}
					return true;
				}
			}
			return false;
		}
	};

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		boolean dataChecked;
		switch (key) {
		case "debug_show_boolean":
			dataChecked = sharedPreferences.getBoolean(key, false);
			mzConfig.setDebug(dataChecked);
			break;
		case "map_center_cross_show":
			dataChecked = sharedPreferences.getBoolean(key, false);
			mzConfig.setCross(dataChecked);
			break;
		case "map_gnss_icon_show":
			dataChecked = sharedPreferences.getBoolean(key, false);
			mzConfig.setShowGnssIcon(dataChecked);
			break;

		case "screen_rotate_is_open":// 屏幕旋转
			// The host activity must be a BaseActivity. Its orientation lock is re-applied at once
			// so the change is visible without leaving the screen.
			dataChecked = sharedPreferences.getBoolean(key, true);
			mzConfig.putBoolean("screen_rotate_is_open", dataChecked);
			BaseActivity baseActivity = (BaseActivity) this.getActivity();
			baseActivity.resetlockInitScreenOrientation();
			break;

		case "photolayer_is_open":
			// The photo layer is switched on the main map control immediately, as well as being
			// saved.
			dataChecked = sharedPreferences.getBoolean(key, true);
			mzConfig.putBoolean("photolayer_is_open", dataChecked);
			MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
			mapControl.setShowPhotoLayer(dataChecked);
			break;
		case SP_KEY_AUTOBACKUP_IS_OPEN_DATA:
			// Autobackup values are copied into mzConfig, and the checkbox is set to the same
			// value so the two stay aligned.
			dataChecked = sharedPreferences.getBoolean(key, true);
			mzConfig.putBoolean(SP_KEY_AUTOBACKUP_IS_OPEN_DATA, dataChecked);
			autobackup_is_open_data.setChecked(dataChecked);

			break;
		case SP_KEY_AUTOBACKUP_IS_CLOSE_DATA:
			dataChecked = sharedPreferences.getBoolean(key, true);
			mzConfig.putBoolean(SP_KEY_AUTOBACKUP_IS_CLOSE_DATA, dataChecked);
			autobackup_is_close_data.setChecked(dataChecked);

			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		// Reloads every displayed value from mzConfig each time the fragment returns to the
		// foreground, for example after NetSettingActivity closes.
		super.onResume();

		loginURL.setSummary(cn.dradavo.mapzone.util.Constances.getSERVICE_IP());

		mapCenterCrossShow.setChecked(mzConfig.isCross());

		// The stored cross color is turned into an Integer through its string form. The same value
		// feeds both the swatch and the ARGB summary.
		Integer crossColor = Integer.valueOf(String.valueOf(mzConfig.getCrossColor()));
		mapCenterCrossColor.setColor(crossColor);
		mapCenterCrossColor.setSummary(ColorPickerPreference.convertToARGB(crossColor));

		mapGnssIconShow.setChecked(mzConfig.isShowGnssIcon());
		int showGnssIconColor = mzConfig.getShowGnssIconColor();
		// Only the three fixed colors are recognised. Any other stored color leaves the three
		// boxes as they were.
		if (showGnssIconColor == Color.RED) {
			mapGnssIconShowRed.setChecked(true);
			mapGnssIconShowYellow.setChecked(false);
			mapGnssIconShowGreen.setChecked(false);
		} else if (showGnssIconColor == Color.YELLOW) {
			mapGnssIconShowRed.setChecked(false);
			mapGnssIconShowYellow.setChecked(true);
			mapGnssIconShowGreen.setChecked(false);
		} else if (showGnssIconColor == Color.GREEN) {
			mapGnssIconShowRed.setChecked(false);
			mapGnssIconShowYellow.setChecked(false);
			mapGnssIconShowGreen.setChecked(true);

		}

		identifyIsOpen.setChecked(mzConfig.getBoolean("identify_is_open", true));

		// When an autobackup key is absent, its default comes from APPConfiguration.ProjectConfig.
		autobackup_is_open_data.setChecked(MapzoneConfig.getInstance().getBoolean(SP_KEY_AUTOBACKUP_IS_OPEN_DATA,
				APPConfiguration.ProjectConfig.defaultUseAutoBackupZdb));

		autobackup_is_close_data.setChecked(MapzoneConfig.getInstance().getBoolean(SP_KEY_AUTOBACKUP_IS_CLOSE_DATA,
				APPConfiguration.ProjectConfig.defaultUseAutoBackupZdb));


		// Registration comes last, so the setChecked writes made above are not echoed back through
		// onSharedPreferenceChanged.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so no changes are handled while the screen is
		// paused.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	// 颜色选择
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		// For the cross color, the summary shows the picked value as given, while the stored and
		// displayed color passes through getColorInt. For example, a pick of 0x00336699 is stored
		// as 0xFF336699. The method returns false for every key, so the framework never persists
		// newValue itself and mzConfig holds the color.
		switch (preference.getKey()) {
		case "map_center_cross_color":
			Integer iColor = Integer.valueOf(String.valueOf(newValue));
			preference.setSummary(ColorPickerPreference.convertToARGB(iColor));
			int intColor = getColorInt(iColor);
			mzConfig.setCrossColor(intColor);
			mapCenterCrossColor.setColor(intColor);
			break;
		case "map_gnss_icon_color":
			// The GNSS icon color key only shows a fixed toast message.
			Toast.makeText(getActivity(), "\u529f\u80fd\u672a\u5f00\u653e", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Routes taps on action rows by key and ignores rows without a key. It always returns
		// false, so the framework's default click handling still runs.
		String key = preference.getKey();
		if (!TextUtils.isEmpty(key)) {
			switch (key) {
			case "login_url":
				Intent netsetting = new Intent(settingActivity, NetSettingActivity.class);
				startActivity(netsetting);
				break;
			case "exit_login_key":
				exitLoginDialog();
				break;
			case "exit_app_key":
				exitAPPDialog();
				break;
			case "min_time_label":
				showGNSSSettingDialog(1);// 最小时间间隔，单位s
				break;
			case "min_distance_label":
				showGNSSSettingDialog(2);// 最小距离间隔，单位m
				break;
			case "sketch_other_autoin":
				// The checkbox and the stored flag are both set to the inverse of the stored
				// "autointodetail" value. The stored flag, not the checkbox's own state, decides
				// the result, and each tap flips it once.
				sketch_other_autoin.setChecked(mzConfig.getBoolean("autointodetail") ? false : true);
				mzConfig.putBoolean("autointodetail", mzConfig.getBoolean("autointodetail") ? false : true);
				break;

			// 启用网络辅助定位
			case "start_location_by_network":
				// Runs when a dialog button is pressed. Confirm flips the stored flag and the
				// checkbox; the dialog is only shown when the flag is false, so confirm turns it
				// on. Any other button resets the checkbox from the stored flag.
				AlertDialogs.DialogOnClickListener dialogOnClickListener = new AlertDialogs.DialogOnClickListener() {

					@Override
					public void onClickListener(View v, Dialog alertDialog) {
						switch (v.getId()) {
						case R.id.dialog_sure:
							start_location_by_network
									.setChecked(mzConfig.getBoolean("startlocationbynetwork") ? false : true);
							mzConfig.putBoolean("startlocationbynetwork",
									mzConfig.getBoolean("startlocationbynetwork") ? false : true);
							alertDialog.dismiss();
							break;
						default:
							start_location_by_network.setChecked(mzConfig.getBoolean("startlocationbynetwork"));
							alertDialog.dismiss();
							break;
						}
					}
				};

				// Turning the option on needs a confirmation dialog, while turning it off takes
				// effect immediately with no dialog.
				if (!mzConfig.getBoolean("startlocationbynetwork")) {
					AlertDialogs.getInstance().showCustomViewDialog(SettingFragmentPortrait.this.getActivity(),
							SettingFragmentPortrait.this.getActivity().getResources().getString(R.string.app_name),
							"\u542f\u7528\u7f51\u7edc\u8f85\u52a9\u5b9a\u4f4d\u540e\uff0c\u53ef\u80fd\u56e0\u7f51\u7edc\u5b9a\u4f4d\u4e0d\u7a33\u5b9a\u9020\u6210\u5b9e\u9645\u5b9a\u4f4d\u4f4d\u7f6e\u7684\u504f\u5dee\uff0c\u8bf7\u8c28\u614e\u542f\u7528\u6b64\u529f\u80fd\u3002\u786e\u5b9a\u542f\u7528\u7f51\u7edc\u8f85\u52a9\u5b9a\u4f4d\u5417\uff1f", false, dialogOnClickListener);
				} else {
					start_location_by_network.setChecked(false);
					mzConfig.putBoolean("startlocationbynetwork", false);
				}
				break;
			}
		}
		return false;
	}

	/**
	 * 显示GNSS最小间隔设置对话框
	 *
	 * @param clickType
	 *            点击的选项类型 1:最小时间间隔 2:最小距离间隔
	 */
	private void showGNSSSettingDialog(final int clickType) {
		// 获取Dialog中的输入框
		View singlelineEditTextLayout = LayoutInflater.from(this.getActivity())
				.inflate(R.layout.singleline_edittext_layout, null);
		// clickType 1 edits "timespace" in seconds, and any other value edits "distancespace" in
		// meters. The field starts with the current value formatted by getEditValue, and the
		// cursor is placed at its end.
		final EditText etValue = (EditText) singlelineEditTextLayout.findViewById(R.id.singleline_edittext_et);
		// The keyboard is numeric with decimals allowed, but the text is still checked against the
		// pattern when a button is pressed.
		etValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		etValue.setHint("0");

		TextView tvTilte = (TextView) singlelineEditTextLayout.findViewById(R.id.tv_name_lable);
		tvTilte.setText(clickType == 1 ? "\u6700\u5c0f\u65f6\u95f4\u95f4\u9694(s):" : "\u6700\u5c0f\u8ddd\u79bb\u95f4\u9694(m):");

		float floatValue = MapzoneConfig.getInstance(this.getActivity()).getFloatValue(
				clickType == 1 ? "timespace" : "distancespace",
				0.0f);
		etValue.setText(getEditValue(floatValue));
		etValue.setSelection(etValue.length());

		// 对话框的确定取消事件
		AlertDialogs.getInstance().showCustomViewDialog(this.getActivity(), singlelineEditTextLayout, Constances.app_name,
				new AlertDialogs.DialogOnClickListener() {
					@Override
					public void onClickListener(View v, Dialog alertDialog) {
						// Empty text or text that fails the pattern shows a short toast and keeps
						// the dialog open. Valid text updates the matching summary and stored
						// value and then closes the dialog.
						String value = etValue.getText().toString();

						if (TextUtils.isEmpty(value)) {
							AlertDialogs.getInstance().showShortToast(SettingFragmentPortrait.this.getActivity(), "\u586b\u5199\u503c\u4e0d\u53ef\u4ee5\u4e3a\u7a7a");
						} else {

							// Accepts digits with an optional fraction part. "12" and "0.5" pass;
							// ".5", "5.", "-1" and "1e3" are rejected.
							if (!value.matches("^[0-9]+(\\.[0-9]+)?$")) {
								AlertDialogs.getInstance().showShortToast(SettingFragmentPortrait.this.getActivity(), "\u586b\u5199\u503c\u53ea\u80fd\u4e3a\u6570\u5b57");
							} else {
								// The summary uses FileUtils.parseStringToFloat, while the stored
								// value comes from Float.valueOf. For input "2.50", the stored
								// value is 2.5 and the summary shows "2.5".
								float parseStringToFloat = FileUtils.parseStringToFloat(value);
								if (clickType == 1) {
									min_time_label.setSummary(getEditValue(parseStringToFloat));
									mzConfig.putFloat("timespace",
											Float.valueOf(value));
								} else {
									min_distance_label.setSummary(getEditValue(parseStringToFloat));
									mzConfig.putFloat("distancespace",
											Float.valueOf(value));
								}
								alertDialog.dismiss();
							}
						}
					}
				});
	}

	@NonNull
	private String getEditValue(float floatValue) {
		// Shows 0 as "0" so the hint-like empty case reads cleanly. Any other value uses
		// String.valueOf, so 3f becomes "3.0" and 2.5f becomes "2.5".
		return floatValue == 0.0f ? "0" : String.valueOf(floatValue);
	}

	public void exitAPPDialog() {
		// 对话框的确定取消事件
		AlertDialogs.getInstance().showCustomViewDialog(settingActivity, Constances.app_name, "\u786e\u5b9a\u8981\u9000\u51fa\u7a0b\u5e8f\uff1f", false, new AlertDialogs.DialogOnClickListener() {
			@Override
			public void onClickListener(View v, Dialog alertDialog) {
				alertDialog.dismiss();
				if (v.getId() != R.id.dialog_cancel) {
					MapzoneApplication.getInstance().exitApp(SettingFragmentPortrait.this.getActivity());
				}
			}
		});
	}

	public void exitLoginDialog() {

		// On any button other than cancel, the login is cleared in both LoginCAS and
		// MapzoneConfig, and then skipMoreSettingActivity runs.
		AlertDialogs.getInstance().showCustomViewDialog(settingActivity, Constances.app_name, "\u786e\u5b9a\u8981\u9000\u51fa\u5f53\u524d\u767b\u5f55\u7684\u8d26\u53f7\uff1f", false,
				new AlertDialogs.DialogOnClickListener() {
					@Override
					public void onClickListener(View v, Dialog alertDialog) {
						alertDialog.dismiss();
						if (v.getId() != R.id.dialog_cancel) {
							// 清空--账号信息的保持。
							LoginCAS.getInstance().setLoginInfo(null);
							MapzoneConfig.getInstance().clearLoginInfo();
							skipMoreSettingActivity();
						}
					}
				});
	}

	private void skipMoreSettingActivity() {
		// The next activity is started before the host finishes, so the user lands on
		// MoreSettingsActivity rather than the previous screen.
		getActivity().startActivity(new Intent(getActivity(), MoreSettingsActivity.class));
		getActivity().finish();
	}

	private int getColorInt(Integer iColor) {
		// Splits the value into alpha, red, green and blue masks and forces a zero alpha to fully
		// opaque. Because the masks do not overlap, the sum equals a bitwise OR, and the
		// wraparound of the negative 0xff000000 keeps the right bits. For example, 0x00123456
		// becomes 0xFF123456, while 0x80FF0000 is returned unchanged.
		int a = 0xff000000;
		int r = 0x00FF0000;
		int g = 0x0000FF00;
		int b = 0x000000FF;
		a = iColor & a;
		if (a == 0x0) {
			a = 0xff000000;
		}
		r = iColor & r;
		g = iColor & g;
		b = iColor & b;
		return a + r + g + b;
	}

	/**
	 * 在线地图【load_webtile_only_wifi】
	 */
	private CheckBoxPreference webtileWiFi;
	/**
	 * 仅加载离线地图
	 */
	private CheckBoxPreference webtileOffline;

	/**
	 * 全网络更新【 load_webtile_all_network】
	 */
	private CheckBoxPreference webtileAllNetWork;

	/**
	 * 仅wifi刷新【load_webtile_only_wifi_refresh】
	 */
	private CheckBoxPreference webtileWiFiRefresh;

	/**
	 * 全网络刷新【load_webtile_all_network_refresh】
	 */
	private CheckBoxPreference webtileAllNetWorkRefresh;


	/**
	 * 离线地图仅wifi下载【offline_download_only_wifi】
	 */
	private CheckBoxPreference offlineDownloadWifi;

	/**
	 * 离线地图离线下载全网络【offline_download_all_network】
	 */
	private CheckBoxPreference offlineDownloadAllNetwork;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only delegates to the default handling. No request code is handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 离线影像目录与瓦片缓存目录选择
	 */
	private Preference.OnPreferenceChangeListener offlineListen = new Preference.OnPreferenceChangeListener() {
		// Checking an offline directory box returns false, so the box does not change yet; a
		// dialog applies the change later. The cache pair switches at once and returns true. An
		// uncheck always returns false, so no box in these pairs can be cleared directly.
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			boolean iChecked = (Boolean) newValue;
			if (iChecked) {
				//当前点击值
				String key = preference.getKey();
				switch (key) {
					case SP_KEY_OFFLINE_PRIVATE_DIRECTORY:
					case SP_KEY_OFFLINE_PUBLIC_DIRECTORY:
						String checkMsg = "";
						// The task check is made once per tap, and that same value decides both
						// the message and what the confirm button does.
						boolean hasDownloadTask = hasDownloadTask();
						if (hasDownloadTask) {
							checkMsg = "\u6709\u79bb\u7ebf\u5f71\u50cf\u4e0b\u8f7d\u4efb\u52a1\u6ca1\u6709\u5b8c\u6210\uff0c\u4e0d\u53ef\u4ee5\u4fee\u6539\u79bb\u7ebf\u5f71\u50cf\u4f4d\u7f6e\u3002";
						} else {
							if (key.equals(SP_KEY_OFFLINE_PRIVATE_DIRECTORY)) {
								checkMsg = "\u4fee\u6539\u79bb\u7ebf\u5f71\u50cf\u76ee\u5f55\u540e\uff0c\u79bb\u7ebf\u5f71\u50cf\u7684\u4e0b\u8f7d\u548c\u52a0\u8f7d\u90fd\u4f1a\u4f7f\u7528\u201c\u5f53\u524d\u7a0b\u5e8f\u79bb\u7ebf\u5f71\u50cf\u76ee\u5f55\u201d\uff0c\u539f\u76ee\u5f55\u4e2d\u7684\u79bb\u7ebf\u5f71\u50cf\u4f1a\u4fdd\u5b58\u5728\u5b58\u50a8\u4e2d\uff0c\u4f46\u662f\u4e0d\u4f1a\u88ab\u52a0\u8f7d\u3002";
							} else if (key.equals(SP_KEY_OFFLINE_PUBLIC_DIRECTORY)) {
								checkMsg = "\u4fee\u6539\u79bb\u7ebf\u5f71\u50cf\u76ee\u5f55\u540e\uff0c\u79bb\u7ebf\u5f71\u50cf\u7684\u4e0b\u8f7d\u548c\u52a0\u8f7d\u90fd\u4f1a\u4f7f\u7528\u201c\u516c\u5171\u79bb\u7ebf\u5f71\u50cf\u76ee\u5f55\u201d\uff0c\u539f\u76ee\u5f55\u4e2d\u7684\u79bb\u7ebf\u5f71\u50cf\u4f1a\u4fdd\u5b58\u5728\u5b58\u50a8\u4e2d\uff0c\u4f46\u662f\u4e0d\u4f1a\u88ab\u52a0\u8f7d\u3002";
							}
						}
						AlertDialogs.getInstance().showCustomViewDialog(SettingFragmentPortrait.this.getActivity(), Constances.app_name,
								checkMsg, hasDownloadTask,
								new AlertDialogs.DialogOnClickListener() {
									@Override
									public void onClickListener(View v, Dialog settingDialog) {
										switch (v.getId()) {
											case R.id.dialog_sure:
												// While a download task is running, confirm changes
												// nothing. The dialog is still dismissed below.
												if (hasDownloadTask) {
													break;
												}
												//关闭其他设置
												if (key.equals(SP_KEY_OFFLINE_PRIVATE_DIRECTORY)) {
													publicDirectory.setChecked(false);
													currentAppDirectory.setChecked(true);
													MapzoneConfig.getInstance().setOfflinePathType(0);
												} else if (key.equals(SP_KEY_OFFLINE_PUBLIC_DIRECTORY)) {
													MapzoneConfig.getInstance().setOfflinePathType(1);
													currentAppDirectory.setChecked(false);
													publicDirectory.setChecked(true);
												}
												break;
											default:
												break;
										}
										settingDialog.dismiss();
									}
								});
						// 选中状态由对话框确认后再修改
						return false;
					// The cache pair clears the opposite box directly, without a dialog or any
					// stored value.
					case "web_layer_cache_current_app_cache":
						//关闭其他设置
						publicCacheDirectory.setChecked(false);
						break;
					case "web_layer_cache_public_cache_directory":
						//关闭其他设置
						currentAppCache.setChecked(false);
						break;
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * 离线影像任务管理状态
	 */
	private boolean hasDownloadTask() {
		// Reports a running offline image download when the task manager's downloading list is not
		// empty.
		ArrayList<MzOfflineDownloadTask> downloadArrayList = MzOfflineTaskManager
				.getInstance()
				.getDownloadingTask();

		return !downloadArrayList.isEmpty();
	}
}
