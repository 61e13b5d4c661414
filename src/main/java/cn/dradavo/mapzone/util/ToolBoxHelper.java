/*
 * Static helpers behind the home-page toolbox: starting photo and video capture, opening tool
 * screens, switching the main map into tool states, backing up data, clearing the tile cache,
 * handling GNSS auto-fix and showing a GPS panel for a selected row. Capture requests pass through
 * a permission check and a free-space check. The folder and attachment name are resolved from the
 * row's table structure before CameraActivity or VideoActivity is started with extras. Map tools
 * either broadcast to the home-screen receiver with an intentFlag code and then call
 * returnHomePage, or set a MainPageStateBiz state. Shared state lives in singletons:
 * MapzoneConfig, DataManager, and MapzoneApplication's main map control and location service. The
 * GPS panel converts captured WGS84 longitude/latitude into a projected system chosen per table,
 * by explicit SRID or by longitude zone.
 */
package cn.dradavo.mapzone.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseActivity;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.CoordinateParameterActivity;
import cn.dradavo.mapzone.activity.CreateLayerActivity;
import cn.dradavo.mapzone.activity.DictionaryManagerActivity;
import cn.dradavo.mapzone.activity.GpsControlActivity;
import cn.dradavo.mapzone.activity.LayerManagerActivity;
import cn.dradavo.mapzone.activity.TrackRecordActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.GPSCoordinateParameterBean;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.listen.GPSPanelListen;
import cn.dradavo.mapzone.service.LocationService;
import cn.dradavo.mapzone.service.MzLocationCallBack;
import cn.dradavo.mapzone.wiget.offline.ui.OfflineMapActivity;

import com.lorvetec.api.geometry.mzPoint;
import com.draderio.mapzone.data.bean.CustomCoordinateObject;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.mzform.panel.GpsFragment;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.calvira.dradavo.asynctask.CommonTask;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.ProjectCheckErrorBean;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystemHelper;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.EllipsoidTransParamType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzLocalTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.MapTileCache;
import main.cn.dradavo.mapzone.map_controls.mapbox.util.NetworkUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.com.mapzone_utils_camera.CameraActivity;
import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.photo.activity.MPhotoGridActivity;
import main.com.mapzone_utils_camera.video.activity.VideoActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 首页工具栏的静态工具方法类
 *
 */
public class ToolBoxHelper {
	
	/**
	 * 拍照
	 * 
	 * @param mainActivity
	 *            主activity
	 * @param mainBodyMZGUID
	 *            (拍照的文件夹名称 例如:"peizao")
	 * @param mainBodyTableId
	 *            (拍照的文件夹类型 例如:"land")
	 */
	public static void takePicture(Activity mainActivity,String mainBodyMZGUID,String mainBodyTableId)
	{
		// Passes a null row and mode 0, so the file name falls back to Constances.app_name with
		// unique flag 0; the five-argument overload still performs the permission check.
		ToolBoxHelper.takePicture(mainActivity, mainBodyMZGUID, mainBodyTableId, (DataRow)null, 0);
	}
	
	/**
	 * 拍照
	 * 
	 * @param mainActivity
	 *            主activity
	 * @param mainBodyMZGUID
	 *            (拍照的文件夹名称 例如:"peizao")
	 * @param mainBodyTableId
	 *            (拍照的文件夹类型 例如:"land")
	 */
	public static void takePicture(Activity mainActivity,String mainBodyMZGUID,String mainBodyTableId,DataRow dataRow)
	{
		// When permission is granted, the five-argument overload checks it again before anything
		// launches; when it is denied, only the failure dialog is shown.
		if (Utils.selfCameraPermissionGranted(mainActivity)) 
		{
			ToolBoxHelper.takePicture(mainActivity, mainBodyMZGUID,	mainBodyTableId, dataRow, 0);
		} else 
		{
			AlertDialogs.getInstance().showCustomViewDialog(mainActivity,
					Constances.app_name, "获取照相机权限失败");
		}
	}
	
	/**
	 * 拍照
	 * 
	 * @param mainActivity
	 *            主activity
	 * @param mainBodyMZGUID
	 *            (拍照的文件夹名称 例如:"peizao")
	 * @param mainBodyTableId
	 *            (拍照的文件夹类型 例如:"land")
	 */
	public static void takePicture(Activity mainActivity,String mainBodyMZGUID,String mainBodyTableId,DataRow dataRow,int takeMode)
	{
		// The capture screen is reached only with camera permission granted; otherwise a dialog is
		// shown and no activity starts.
		if (Utils.selfCameraPermissionGranted(mainActivity)) 
		{
			ToolBoxHelper.skipCameraActivity(mainActivity, mainBodyMZGUID,	mainBodyTableId,dataRow,takeMode);
		} else 
		{
			AlertDialogs.getInstance().showCustomViewDialog(mainActivity,
					Constances.app_name, "获取照相机权限失败");
		}
	}
	
	/**
	 * 跳转拍照activity界面
	 * 
	 * @param mainActivity
	 * @param mainBodyMZGUID
	 * @param mainBodyTableId
	 * @param dataRow
	 * @param takeMode
	 */
	private static void skipCameraActivity(Activity mainActivity,String mainBodyMZGUID,String mainBodyTableId,DataRow dataRow,int takeMode)
	{
		// The folder is derived from the row GUID and table id and is computed even when dataRow
		// is null.
		String picture_dir = MapzoneConfig.getInstance().getMZPicturePath(mainBodyMZGUID, mainBodyTableId);
		String attachmentFileName = Constances.app_name;
		int attachmentFileUnique = 0;
		// The struct-defined file name and uniqueness flag are used only when both a row and a
		// non-empty table id exist; otherwise the defaults stay (app name, 0). getTable's result
		// is dereferenced directly, so the id must name a table known to DataManager.
		if (dataRow != null && !TextUtils.isEmpty(mainBodyTableId)) 
		{
			attachmentFileName = DataManager.getInstance().getTable(mainBodyTableId).getStructInfo().getAttachmentFileName(dataRow);
			attachmentFileUnique = DataManager.getInstance().getTable(mainBodyTableId).getStructInfo().getAttachmentFileUnique();
		}
		
		// Hands over to the seven-argument overload, which checks free space, creates the folder
		// and starts CameraActivity.
		ToolBoxHelper.takePicture(mainActivity, mainBodyMZGUID, mainBodyTableId, picture_dir, attachmentFileName, attachmentFileUnique,takeMode);
	}
	
	/**
	 * 拍照
	 * 
	 * @param mainActivity
	 *            主activity
	 * @param mainBodyMZGUID
	 *            (拍照的文件夹名称 例如:"peizao")
	 * @param mainBodyTableId
	 *            (拍照的文件夹类型 例如:"land")
	 * @param dataRow
	 * @param pictureName
	 *            照片名
	 */
	public static void takePicture(Activity mainActivity,String mainBodyMZGUID,String mainBodyTableId,DataRow dataRow,String pictureName)
	{
		// Capture mode 0 is used whenever the caller supplies only a picture name.
		if (Utils.selfCameraPermissionGranted(mainActivity)) 
		{
			ToolBoxHelper.takePicture(mainActivity, mainBodyMZGUID,	mainBodyTableId, dataRow, 0, pictureName);
		} else 
		{
			AlertDialogs.getInstance().showCustomViewDialog(mainActivity,
					Constances.app_name, "获取照相机权限失败");
		}
	}
	
	/**
	 * 拍照
	 * 
	 * @param mainActivity
	 *            主activity
	 * @param mainBodyMZGUID
	 *            (拍照的文件夹名称 例如:"peizao")
	 * @param mainBodyTableId
	 *            (拍照的文件夹类型 例如:"land")
	 * @param dataRow				                        
	 * @param takeMode
	 *            拍照模式
	 * @param pictureName
	 *            照片名
	 */
	public static void takePicture(Activity mainActivity,String mainBodyMZGUID,String mainBodyTableId,DataRow dataRow,int takeMode,String pictureName)
	{
		// Same permission gate as the other overloads, but this variant keeps the caller's picture
		// name through to skipCameraActivity.
		if (Utils.selfCameraPermissionGranted(mainActivity)) 
		{
			ToolBoxHelper.skipCameraActivity(mainActivity, mainBodyMZGUID,	mainBodyTableId, dataRow, takeMode,pictureName);
		} else 
		{
			AlertDialogs.getInstance().showCustomViewDialog(mainActivity,
					Constances.app_name, "获取照相机权限失败");
		}
	}
	
	/**
	 * 调往拍照界面
	 * 
	 * @param mainActivity
	 * @param mainBodyMZGUID
	 * @param mainBodyTableId
	 * @param dataRow
	 * @param takeMode
	 * @param pictureName
	 */
	private static void skipCameraActivity(Activity mainActivity,String mainBodyMZGUID,String mainBodyTableId,DataRow dataRow,int takeMode,String pictureName)
	{
		// Folder and default name are resolved exactly as in the overload without a picture name.
		String picture_dir = MapzoneConfig.getInstance().getMZPicturePath(mainBodyMZGUID, mainBodyTableId);
		String attachmentFileName = Constances.app_name;
		int attachmentFileUnique = 0;
		if (dataRow != null && !TextUtils.isEmpty(mainBodyTableId)) 
		{
			attachmentFileName = DataManager.getInstance().getTable(mainBodyTableId).getStructInfo().getAttachmentFileName(dataRow);
			attachmentFileUnique = DataManager.getInstance().getTable(mainBodyTableId).getStructInfo().getAttachmentFileUnique();
		}
		
		// A non-empty explicit name replaces the struct-derived one; for example pictureName
		// "gate" gives "gate" even when a row is supplied, while null or "" keeps the derived
		// name.
		if(!TextUtils.isEmpty(pictureName))
		{
			attachmentFileName = pictureName;
		}
		
		ToolBoxHelper.takePicture(mainActivity, mainBodyMZGUID, mainBodyTableId, picture_dir, attachmentFileName, attachmentFileUnique,takeMode);
	}
	
	/**
	 * 跳转照相intent
	 * 
	 * @param mainActivity
	 * @param mainBodyMZGUID
	 * @param mainBodyTableId
	 * @param picture_dir
	 * @param attachmentFileName
	 * @param attachmentFileUnique
	 * @param takeMode
	 */
	public static void takePicture(Activity mainActivity,String mainBodyMZGUID,String mainBodyTableId,String picture_dir, String attachmentFileName,int attachmentFileUnique,int takeMode) 
	{
		// The string from getSDAvailableSize is parsed and divided by 1024 twice; capture is
		// refused when the result is below 10. For example "20971520" becomes 20 and passes, while
		// "5242880" becomes 5 and is refused. A non-numeric string makes Long.parseLong throw
		// NumberFormatException.
		long sizeGB = Long.parseLong(FileUtils.getSDAvailableSize()) / 1024 / 1024;
		if (sizeGB < 10) {
			AlertDialogs.getInstance().showCustomViewDialog(mainActivity,Constances.app_name, "设备剩余空间不足");
			return;
		}

		// mkdirs also creates missing parent folders, so the capture screen receives an existing
		// directory in picture_dir.
		File file = new File(picture_dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		
		String pictureName = attachmentFileName;
		int pictureNameUnique = attachmentFileUnique;
		String pictureTableId = mainBodyTableId;
		String pictureGuid = mainBodyMZGUID;
		
		// These extra keys are how CameraActivity receives its target folder, base name,
		// uniqueness flag, table id, GUID and capture mode.
		Intent intent = new Intent(mainActivity, CameraActivity.class);
		intent.putExtra("camera_picture_dir", picture_dir);
		intent.putExtra("camera_picture_name", pictureName);
		intent.putExtra("camera_picture_name_unique", pictureNameUnique);
		intent.putExtra("camera_picture_tableid", pictureTableId);
		intent.putExtra("camera_picture_guid", pictureGuid);
		intent.putExtra("takemode", takeMode);
		
		// Fire-and-forget start; no result is awaited here, so callers cannot learn from this
		// method whether a photo was taken.
		mainActivity.startActivity(intent);
	}
	
	/**
	 * 录像
	 * 
	 * @param mainActivity
	 * @param mainBodyMZGUID
	 * @param mainBodyTableId
	 * @param dataRow
	 * 
	 */
	public static void takeVideo(Activity mainActivity,String mainBodyMZGUID,String mainBodyTableId,DataRow dataRow)
	{
		// Video needs its own permission check, which differs from the photo one; when it fails, a
		// dialog appears and no activity starts.
		if (Utils.selfVideoPermissionGranted(mainActivity)) 
		{
			ToolBoxHelper.skipVideoActivity(mainActivity, mainBodyMZGUID,mainBodyTableId, dataRow);
		}else
		{
			AlertDialogs.getInstance().showCustomViewDialog(mainActivity,
					Constances.app_name, "获取照相机和录音权限失败");
		}
	}
	
	/**
	 * 调往视频界面
	 * 
	 * @param mainActivity
	 * @param mainBodyMZGUID
	 * @param mainBodyTableId
	 * @param dataRow
	 */
	private static void skipVideoActivity(Activity mainActivity,String mainBodyMZGUID,String mainBodyTableId,DataRow dataRow)
	{
		// Uses the video folder getter, but the same row-based naming as photos; there is no
		// explicit-name override for video.
		String video_dir = MapzoneConfig.getInstance().getMZVidioPath(mainBodyMZGUID,mainBodyTableId);
		String attachmentFileName = Constances.app_name;
		int attachmentFileUnique = 0;
		// As with photos, the struct supplies the name only when both a row and a table id are
		// present; the table must exist in DataManager.
		if (dataRow != null && !TextUtils.isEmpty(mainBodyTableId)) 
		{
			attachmentFileName = DataManager.getInstance().getTable(mainBodyTableId).getStructInfo().getAttachmentFileName(dataRow);
			attachmentFileUnique = DataManager.getInstance().getTable(mainBodyTableId).getStructInfo().getAttachmentFileUnique();
		}
		
		
		ToolBoxHelper.takeVideo(mainActivity, mainBodyMZGUID, mainBodyTableId, video_dir, attachmentFileName, attachmentFileUnique);
	}
	
	/**
	 * 录像intent
	 * 
	 * @param mainActivity
	 * @param mainBodyMZGUID
	 * @param mainBodyTableId
	 * @param video_dir
	 * @param attachmentFileName
	 * @param attachmentFileUnique
	 */
	public static void takeVideo(Activity mainActivity, String mainBodyMZGUID, String mainBodyTableId, String video_dir,
			String attachmentFileName,int attachmentFileUnique) 
	{
		// Same free-space rule as photos: the parsed value divided by 1024 twice must be at least
		// 10.
		long sizeGB = Long.parseLong(FileUtils.getSDAvailableSize()) / 1024 / 1024;
		if (sizeGB < 10) {
			AlertDialogs.getInstance().showCustomViewDialog(mainActivity, Constances.app_name, "设备剩余空间不足");
			return;
		}
		
		File file = new File(video_dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		
		String videoNoExtName = attachmentFileName;
		int videoNameUnique = attachmentFileUnique;
		String videoTableId = mainBodyTableId;
		String videoFolderMzguid = mainBodyMZGUID;
		
		// VideoActivity receives the same camera_picture_* keys as the photo screen but no
		// takemode extra.
		Intent intent = new Intent(mainActivity, VideoActivity.class);
		intent.putExtra("camera_picture_dir", video_dir);
		intent.putExtra("camera_picture_name", videoNoExtName);
		intent.putExtra("camera_picture_name_unique", videoNameUnique);
		intent.putExtra("camera_picture_tableid", videoTableId);
		intent.putExtra("camera_picture_guid", videoFolderMzguid);
		mainActivity.startActivity(intent);
	}
	
	/**
	 * 浏览图片
	 * 
	 * @param context
	 * @param ROOTPATH
	 */
	public static void browsePictures(Context context,String ROOTPATH) 
	{
		// Opens the photo grid rooted at the given folder path with no table or row context.
		Intent intent = new Intent(context, MPhotoGridActivity.class);
		intent.putExtra(main.com.mapzone_utils_camera.util.Constances.SHOW_PHOTO_PARENTPATH, ROOTPATH);
		context.startActivity(intent);
	}
	
	/**
	 * 浏览图片
	 * 
	 * @param context
	 * @param tableName
	 * @param rowId
	 */
	public static void browsePictures(Context context,String tableName,String rowId) 
	{
		// The grid is rooted at the parent of the row's picture folder, and the table name and
		// GUID travel along as extras.
		String adjunctParentPath = getAdjunctParentPath(tableName, rowId);
		
		// File.getParent returns null for a path without a separator, and TextUtils.isEmpty treats
		// null as empty, so in that case nothing is launched.
		if(!TextUtils.isEmpty(adjunctParentPath))
		{
			Intent intent = new Intent(context, MPhotoGridActivity.class);
			intent.putExtra(main.com.mapzone_utils_camera.util.Constances.SHOW_PHOTO_PARENTPATH, adjunctParentPath);
			intent.putExtra("tableName", tableName);
			intent.putExtra("mzguid", rowId);
			
			context.startActivity(intent);
		}

	}
	
	private static String getAdjunctParentPath(String tableName, String rowId)
	{
		// Argument order is row GUID first, table name second, matching how getMZPicturePath is
		// called in the capture paths.
		String picturePath = MapzoneConfig.getInstance().getMZPicturePath(rowId,tableName);
		File file = new File(picturePath);

		return file != null?file.getParent():"";
		
	}

	/**
	 * 浏览图片
	 * 
	 * @param context
	 * @param datalist
	 * 
	 */
	public static void browsePictures(Context context,ArrayList<AbstractAdjunct> datalist)
	{
		// Here the grid is fed an explicit adjunct list under feature_photo_list instead of a
		// folder path.
		Intent intent = new Intent(context, MPhotoGridActivity.class);
		intent.putExtra("feature_photo_list", datalist);
		context.startActivity(intent);
	}
//*******************跳转方法************************
	
	/**
	 * 跳转轨迹(轨迹记录)
	 * @param context
	 */
	public static void skipTrackActivity(Context context) 
	{
		// The skip* helpers below start their screens without extras; any screen setup happens
		// inside those activities.
		Intent intent = new Intent(context, TrackRecordActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 跳转离线地图(地图下载)
	 * @param context
	 */
	public static void skipOfflineMapActivity(Context context) 
	{
		Intent intent = new Intent(context, OfflineMapActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 跳转坐标系统(坐标系统设置)
	 * @param context
	 */
	public static void skipCoordinateParameterActivity(Context context) 
	{
		Intent intent = new Intent(context, CoordinateParameterActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 跳转字典管理(字典管理)
	 * @param context
	 */
	public static void skipDictionaryManagerActivity(Context context) 
	{
		Intent intent = new Intent(context, DictionaryManagerActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 跳转GPS设置(GPS设置)
	 * @param context
	 */
	public static void skipGpsControlActivity(Context context) 
	{
		Intent intent = new Intent(context, GpsControlActivity.class);
		context.startActivity(intent);
	}
	
//*******************跳转方法************************
	
	/**
	 * 坐标定位 (定位)
	 * @param context
	 */
	public static void startCoordinateLocation(Context context) 
	{
		//判断主地图目前为止是没有打开矢量数据
		if(!DataManager.getInstance().isLoadData())
		{
			//判断主地图目前为止是没有打开影像数据
			if(MapzoneApplication.getInstance().getMainMapControl().getTileLayerManager().getTopVisibleLayer() == null)
			{
				// Coordinate location needs a reference coordinate system: either vector data
				// loaded through DataManager or a visible tile layer on the main map. If neither
				// is present, a toast is shown and nothing is broadcast.
				AlertDialogs.getInstance().showLongToast(context, "没有参照坐标系，请先打开工程数据");
				return;
			}
		}
		
		// The request reaches the home screen as a broadcast on HOMESCREEN_REQUEST_RECEIVER,
		// identified by intentFlag 106 and location=coordinatelocation. returnHomePage then brings
		// the main page forward, where the receiver acts on it.
		Bundle bundle = new Bundle(); 
		bundle.putString("location", "coordinatelocation"); 
		Intent intent = new Intent();
		intent.setAction(BaseMainActivity.HOMESCREEN_REQUEST_RECEIVER);
		intent.putExtras(bundle);
		intent.putExtra("intentFlag", 106);
		context.sendBroadcast(intent);
		
		MapzoneApplication.getInstance().returnHomePage();
	}
	
	/** 量算 (量算)*/
	public static void startMeasure(Context context) 
	{
		//判断用户是否已经加载地图,没有加载地图默认
		if(DataManager.getInstance().isLoadData())
		{
			// Unlike coordinate location, measuring needs vector data; a map with only imagery is
			// rejected. The request uses intentFlag 102.
			Intent intent = new Intent(BaseMainActivity.HOMESCREEN_REQUEST_RECEIVER);
			intent.putExtra("measureTool", "measureTool"); 
			intent.putExtra("intentFlag", 102);
			context.sendBroadcast(intent);
			
			MapzoneApplication.getInstance().returnHomePage();
		}else
		{
			AlertDialogs.getInstance().showLongToast(context, "没有参照坐标系，请先打开工程数据");
		}
	} 
	
	/** 卷帘 (卷帘)*/
	public static void startRollingShutter(Context context)
	{
		// Rolling shutter has no precondition; it always broadcasts intentFlag 111 and returns to
		// the home page.
		Intent intent = new Intent(BaseMainActivity.HOMESCREEN_REQUEST_RECEIVER);
		intent.putExtra("ROLLING_SHUTTERTool", "ROLLING_SHUTTERTool"); 
		intent.putExtra("intentFlag", 111);
		context.sendBroadcast(intent);
		
		MapzoneApplication.getInstance().returnHomePage();
	} 
	
	/** 导航 (导航)*/
	public static void startNavigtion(Context context)
	{
		//判断GPS是否已经开启。
		if(!LocationService.gpsIsOpen(context))
		{
			// Navigation first needs GNSS enabled, checked through LocationService.gpsIsOpen.
			AlertDialogs.getInstance().showLongToast(context, "GNSS没有打开，请开启GNSS");
			return;
		}
		
		// 判断地图是否已经加载。
		if(MapzoneApplication.getInstance().getMainMapControl() == null  || 
				MapzoneApplication.getInstance().getMainMapControl().getMyLocationGeoPoint() == null)
		{
			AlertDialogs.getInstance().showLongToast(context, "无法定位当前位置");
			return;
		}
 
		// Reaching here means the main map control exists and has a current location point; the
		// request is sent as intentFlag 103 with naviation=fromMap.
		Bundle bundle = new Bundle();
		bundle.putString("naviation", "fromMap");
		Intent intent = new Intent(BaseMainActivity.HOMESCREEN_REQUEST_RECEIVER); 
		intent.putExtras(bundle);
		intent.putExtra("intentFlag", 103);
		context.sendBroadcast(intent);
		
		MapzoneApplication.getInstance().returnHomePage();
	} 
	
	/** 设置透明 (透明度)*/
	public static boolean transparent(Context context)
	{
		// Toggles the stored transparency flag and returns the new value; for example a stored
		// false becomes true and true is returned.
		boolean isTransparent = false;

		if (!MapzoneConfig.getInstance().getMapTransparent()) 
		{
			isTransparent = true;
		} else 
		{
			isTransparent = false;
		}
		// The new flag is written to MapzoneConfig before the main map control is saved through
		// XmlMapManager, which keeps the transparent state as the comment below notes.
		MapzoneConfig.getInstance().setMapTransparent(isTransparent);
		//保存地图透明状态
		XmlMapManager.getInstance(context).saveXml(MapzoneApplication.getInstance().getMainMapControl());
		
		return isTransparent;		
	}
	
	/**
	 *  设置地图框透明度
	 * @param context
	 * @param isTransparent
	 */
	public static void setMapTransparent(Context context, boolean isTransparent)
	{
		// Sets the flag to a given value instead of toggling it, then saves the map XML in the
		// same order as transparent().
		MapzoneConfig.getInstance().setMapTransparent(isTransparent);
		//保存地图透明状态
		XmlMapManager.getInstance(context).saveXml(MapzoneApplication.getInstance().getMainMapControl());
	}

	/** 是否处于GNSS自动修正中 */
	public static boolean isInGPSAutoFixing()
	{
		// The provider instance only serves as an existence check; the state itself comes from the
		// static GpsLocationProvider.isInGPSAutoFixing. A null provider gives false.
		GpsLocationProvider gpspro = getGpsLocationProvider();
		if(gpspro != null)
		{
			return GpsLocationProvider.isInGPSAutoFixing();
		}
		return false;
	}
	
	/**
	 * 下载地图
	 * @param context
	 */
	public static boolean downloadMap(Context context)
	{
		//判断用户是否可以下载离线
		if(!NetworkUtils.isAllowedDownloadOffline(context, true))
		{
			// When offline download is not allowed (the second argument is true), it returns false
			// before any layer is checked.
			return false;
		}
		
		// The visible web tile layer is read from LayerManagerActivity. A null layer and a local
		// MzLocalTileLayer each produce a toast and end in the final return false.
		ILayer visibleWebTileLayer = LayerManagerActivity.getVisibleWebTileLayer();
		
		if(visibleWebTileLayer == null)
		{
			Toast.makeText(context, "当前没有选中的底图，请选择底图后下载影像！", Toast.LENGTH_SHORT).show();
		}else if(visibleWebTileLayer instanceof MzLocalTileLayer)
		{
			Toast.makeText(context, "请选择一个在线影像，本地影像不需要下载！", Toast.LENGTH_SHORT).show();
		}else
		{
			// The download permission is checked a second time just before the state change.
			if(!NetworkUtils.isAllowedDownloadOffline(context, true))
			{
				return false;
			}
			
			// The layer's source key is passed along with MAP_STATE_DOWNLOAD_OFFLINE so the main
			// page knows which source to download; this is the only path that returns true.
			String valueString = visibleWebTileLayer.getSourceKey();
			MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_DOWNLOAD_OFFLINE, valueString);
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * 创建图层
	 * @param context
	 */
	public static void createLayer(Context context) {
		// The layer-creation screen is opened only when DataManager reports loaded data.
		boolean isLoadData = DataManager.getInstance().isLoadData();
		if (isLoadData) {
			Intent intent = new Intent(context, CreateLayerActivity.class);
			// The screen receives the ZDB path stored in config under "ZDBPATH" and the SRID of
			// the main map's origin coordinate system.
			intent.putExtra("zdbpath", MapzoneConfig.getInstance().getString("ZDBPATH"));

			GeoMap geoMap = MapzoneApplication.getInstance().getMainMapControl().getGeoMap();
			int coorsric = geoMap.getOriginCoordinateSystem().getSrid();
			intent.putExtra("coorsric", coorsric);

			context.startActivity(intent);
		} else {
			Toast.makeText(context, "没有加载地图", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 参数计算
	 * @param context
	 */
	public static boolean showParameterCalculation(Context context)
	{
		// Parameter calculation is entered only when all of the following hold: the map has data
		// layers, a top visible tile layer exists, at least one feature layer is visible, and the
		// coordinate-system type of some feature layer differs from the image's type. Each failed
		// condition gets its own toast and returns false.
		MapControl mMapControl = MapzoneApplication.getInstance()
				.getMainMapControl();
		GeoMap geoMap = mMapControl.getGeoMap();
		if (!geoMap.getDataLayers().isEmpty()) {
			List<FeatureLayer> allFeatureLayer = geoMap.getFeatureLayers();// 获得所有的矢量图层
			ILayer topVisibleLayer = mMapControl.getTileLayerManager()
					.getTopVisibleLayer();// 获得可视的顶部影像图层
			if (topVisibleLayer != null) {
				// Layers are compared by the coarse getSridtype category derived from the
				// coordinate system name, not by exact SRID.
				int yingxiang_index = getSridtype(topVisibleLayer
						.getCoordinateSystem().getName());
				boolean layerIsVisble = false;
				boolean coordinateSystemIsEqual = true;
				// layerIsVisble becomes true as soon as any feature layer is visible; with no
				// feature layers it stays false.
				for (int i = 0; i < allFeatureLayer.size(); i++) {
					FeatureLayer featureLayer = allFeatureLayer.get(i);
					layerIsVisble = featureLayer.getLayerVisible();
					if (layerIsVisble) {
						break;
					}
				}
				// coordinateSystemIsEqual stays true only when every feature layer's type matches
				// the image type; a single mismatch is enough to allow the tool.
				for (int i = 0; i < allFeatureLayer.size(); i++) {
					int vector_index = getSridtype(allFeatureLayer.get(i)
							.getCoordinateSystem().getName());
					if (yingxiang_index != vector_index) {
						coordinateSystemIsEqual = false;
						break;
					}
				}

				// Visibility is checked before the coordinate comparison, so a map with no feature
				// layers reports "no visible vector data" even though the equality flag stayed
				// true.
				if (!layerIsVisble) {
					Toast.makeText(context, "当前地图没有可见的矢量数据，无法使用此功能", Toast.LENGTH_SHORT).show();
					return false;
				} else if (coordinateSystemIsEqual) {
					Toast.makeText(context, "当前地图矢量数据的坐标系与打开影像的坐标系相同，无法使用此功能", Toast.LENGTH_SHORT).show();
					return false;
				} else {
					MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_PARAMETER_CALCULATION);
					return true;
				}
			} else {
				Toast.makeText(context, "当前地图没有影像数据，无法使用此功能", Toast.LENGTH_SHORT).show();
				return false;
			}
		} else {
			Toast.makeText(context, "没有加载地图", Toast.LENGTH_SHORT).show();
			return false;
		}
	 }
	
	/**
	 * 获取投影索引
	 * @param coordinatename
	 * @return
	 */
	public static int getSridtype(String coordinatename) 
	{
		// Categories come from substring tests applied in order, and the first match wins. A name
		// containing WGS84, 墨卡托 or 国家2000 gives 1, 西安 gives 3, 北京 gives 4, anything else gives 0.
		// A name containing both "WGS84" and "北京" gives 1. A null name throws.
		if (coordinatename.contains("WGS84") || coordinatename.contains("墨卡托")
				|| coordinatename.contains("国家2000")) 
		{
			return 1;
		} else if (coordinatename.contains("西安")) 
		{
			return 3;
		} else if (coordinatename.contains("北京")) 
		{
			return 4;
		} else 
		{
			return 0;
		}
	}
	
	/**
	 * 数据备份(数据备份)
	 * @param mainActivity
	 */
	public static void backUpAlertDialog(final Activity mainActivity) 
	{
		// Backup requires an open data set, identified by a non-empty data name in config.
		String DataName = MapzoneConfig.getInstance().getDataName();
		if (TextUtils.isEmpty(DataName)) 
		{
			AlertDialogs.getInstance().showCustomViewDialog(mainActivity, Constances.app_name, "没有打开数据");
			return;
		}
		
		// SD comes from getStoragePath with the flag true. UTG is the first listed storage path
		// that is neither the primary external storage directory nor contains "sd" in any letter
		// case, and it stays "" if none qualifies. For example, with [primary, /storage/sdcard1,
		// /storage/usbotg], UTG is /storage/usbotg.
		final String SD = FileUtils.getStoragePath(mainActivity, true);
		String UTG = "";
		List<String> str = FileUtils.getStoragePath(mainActivity);

		for (String s : str) 
		{
			if (!s.equals(Environment.getExternalStorageDirectory().getAbsolutePath())
					&& !s.toLowerCase().contains("sd")) 
			{
				UTG = s;
				break;
			}
		}
		
		// BackupUtils is built from the two resolved roots and supplies the last backup time, the
		// shown backup path and the SD/OTG targets used below.
		final BackupUtils utils = new BackupUtils(SD, UTG, mainActivity);
		
		View layout = LayoutInflater.from(mainActivity).inflate(R.layout.back_up_alertdialog, null);
		final CheckBox back_up_rootpath = (CheckBox) layout.findViewById(R.id.back_up_rootpath);
		final CheckBox back_up_sdpath = (CheckBox) layout.findViewById(R.id.back_up_sdpath);
		final CheckBox back_up_utgpath = (CheckBox) layout.findViewById(R.id.back_up_utgpath);
		final TextView last_back_up_path = (TextView) layout.findViewById(R.id.last_back_up_path);
		final TextView last_back_up_time = (TextView) layout.findViewById(R.id.last_back_up_time);
		long lastBackUpTime = utils.getLastBackUpTime();
		
		// A stored time of 0 hides the time line; otherwise the number's digits are parsed as
		// yyyyMMddHHmmss and reformatted into the Chinese date pattern.
		if (lastBackUpTime == 0) 
		{
			last_back_up_time.setVisibility(View.GONE);
		} else 
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date;
			try {
				date = dateFormat.parse(lastBackUpTime + "");
			} catch (ParseException e) {
				date = null;
				e.printStackTrace();
			}
			dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
			String time = dateFormat.format(date);
			last_back_up_time.setText("上次备份时间:" + time);
		}
		String message = "备份路径:" + utils.getBackUp().getPath();
		last_back_up_path.setText(message);
		// 保证至少有一个备份位置被选中
		View.OnClickListener checklisten = new View.OnClickListener() {
			// By the time onClick runs, the CheckBox has already toggled itself. If this tap
			// unchecked the last checked box, it is set back to checked, so at least one location
			// always stays selected. For example, with only root checked, tapping root re-checks
			// it.
			public void onClick(View view) {
				CheckBox v = (CheckBox) view;
				
				if (view.getId() == R.id.back_up_rootpath)
				{
					if (!back_up_sdpath.isChecked() && !back_up_utgpath.isChecked())
					{
						v.setChecked(true);
					}
				} else if (view.getId() == R.id.back_up_sdpath)
				{
					if (!back_up_rootpath.isChecked() && !back_up_utgpath.isChecked()) 
					{
						v.setChecked(true);
					}
				}else if (view.getId() == R.id.back_up_utgpath)
				{
					if (!back_up_rootpath.isChecked() && !back_up_sdpath.isChecked())
					{
						v.setChecked(true);
					}
				}
			}
		};
		back_up_rootpath.setOnClickListener(checklisten);
		back_up_sdpath.setOnClickListener(checklisten);
		back_up_utgpath.setOnClickListener(checklisten);

		// The SD and OTG rows are hidden when BackupUtils has no target for them or the target
		// does not exist; their checkboxes remain in the layout but cannot be reached.
		if (utils.getBackUpToSD() == null || !utils.getBackUpToSD().exists()) 
		{
			layout.findViewById(R.id.back_up_sd).setVisibility(View.GONE);
		}
		if (utils.getBackUpToUSBOTG() == null || !utils.getBackUpToUSBOTG().exists()) 
		{
			layout.findViewById(R.id.back_up_utg).setVisibility(View.GONE);
		}
		
		AlertDialogs.getInstance().showCustomViewDialog(mainActivity, layout, "数据备份", new AlertDialogs.DialogOnClickListener() {
			@Override
			public void onClickListener(View v, Dialog dialog) {
				// The confirm handler checks again that at least one location is selected and only
				// toasts when none is.
				if (!back_up_rootpath.isChecked() && !back_up_sdpath.isChecked()
						&& !back_up_utgpath.isChecked()) 
				{
					Toast.makeText(v.getContext(), "请选择一个备份位置", Toast.LENGTH_LONG).show();
				} else 
				{
					// doingOperate returns either the list of collected errors or the caught
					// IOException, and resultOperate branches on exactly those two shapes.
					final CommonTask commonTask = new CommonTask(mainActivity,
							R.string.loading, false, 
							new CommonTaskListener() {
								@Override
								public Object doingOperate() {
									List<ProjectCheckErrorBean> list=new ArrayList<>();
									try {
										if (back_up_rootpath.isChecked()) {
											// Targets run in the fixed order root, SD, OTG. A
											// nonzero code from backUp stops the remaining targets
											// and returns the errors gathered so far, while the
											// OTG code is not inspected.
											int b = utils.backUp("BACKUP_TO_ROOTPATH",list);
											if(b!=0)
												return list;
										}
										if (back_up_sdpath.isChecked()) 
										{
											int b = utils.backUp("BACKUP_TO_SDPATH",list);
											if(b!=0)
												return list;
										}
										if (back_up_utgpath.isChecked())
										{
											utils.backUp("BACKUP_TO_OTSPATH",list);
										}
										
									} catch (final IOException e) 
									{
										e.printStackTrace();
										// The IOException is returned as the result instead of
										// being thrown, so resultOperate can show the failure
										// dialog.
										return e;
									}
									return list;
								}

								@Override
								public void resultOperate(Context context,
										Object object) {
									if(object instanceof IOException)
									{
										AlertDialogs.getInstance().showCustomViewDialog(mainActivity, Constances.app_name, "备份失败");
										return;
									}
									@SuppressWarnings("unchecked")
									List<ProjectCheckErrorBean> list = (List<ProjectCheckErrorBean>)object;
									// Outcomes: an empty list means success. A single error with
									// code 400 or -400 shows a dialog whose button closes the app.
									// Any other single error shows a plain dialog. Several errors
									// are listed through ProjectValidityCheck.
									if(list==null||list.isEmpty()||list.size()==0)
									{
										AlertDialogs.getInstance().showCustomViewDialog(mainActivity, Constances.app_name, "备份成功");
									}else if(list.size()==1){
										String title = MapzoneConfig.getInstance().getAppName();
										ProjectCheckErrorBean projectCheckErrorBean = list.get(0);
										String errorMesage = projectCheckErrorBean.getCheckErrorMesage();
										// Math.abs lets both 400 and -400 select the close-app
										// dialog.
										if(Math.abs(projectCheckErrorBean.getCheckErrorCode())==400)
										{
											AlertDialogs.getInstance().showCustomViewDialog(context, title, errorMesage, true, new AlertDialogs.DialogOnClickListener() {

												@Override
												public void onClickListener(View view, Dialog dialog) {
													dialog.dismiss();
													MapzoneApplication.getInstance().closeApp();
												}
											});
										}else
										{
											AlertDialogs.getInstance().showCustomViewDialog(mainActivity, title, errorMesage);
										}
									}else
									{
										ProjectValidityCheck.showErrorMessage(mainActivity, list);
									}
								}

								@Override
								public void resultCancel(Context context) {

								}
							});
					// The selection dialog is dismissed before the backup task starts.
					dialog.dismiss();
					commonTask.execute();
				}
			}
		});
	}
	
	/**
	 * 切换瓦片缓存(清除缓存)
	 * @param context
	 */
	public static void showClearDialog(final Context context)
	{
		// Confirmation dialog: the dialog_cancel button does nothing, and any other button starts
		// the cache deletion.
		AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "确定清除缓存？", false, new AlertDialogs.DialogOnClickListener() {
			
			@Override
			public void onClickListener(View v, Dialog dialog) {
				// The dialog is dismissed for every button before the button id is inspected.
				dialog.dismiss();
				
				if(v.getId() == R.id.dialog_cancel)
				{
					
				}else
				{
					// Deletion runs on a new thread, and the completion toast is posted back with
					// runOnUiThread. That cast requires the context passed in to be an Activity.
					new Thread() 
					{ 
						// Deletes depth-first, children before their folder, because File.delete
						// refuses non-empty directories. The cache root itself is removed as well,
						// and the boolean results are not used.
						private boolean deleteDir(File dir) 
						{
							if (dir.isDirectory())
							{
								File[] files = dir.listFiles();
								for (File file : files)
								{ 
									deleteDir(file);
								} 
							} 
							return dir.delete(); 
						}
						@Override
						public void run() 
						{
							// The cache folder location comes from MapTileCache for this context.
							File diskCache = MapTileCache.getDiskCachePath(context); 
							deleteDir(diskCache);
							((Activity) context).runOnUiThread(new Runnable() 
							{
								@Override
								public void run() 
								{
									Toast.makeText(context, "缓存清除完成",Toast.LENGTH_LONG).show(); 
								} 
							});
							super.run(); 
						}
					}.start();
				}
			}
		});
	}
	
	/**
	 * 自动修正
	 * @param context
	 */
	public static boolean autoFix(Context context)
	{
		// Returns true only when auto-fix was actually started. A missing provider, a missing
		// location or an out-of-range location returns false, each after showing a message.
		boolean didAutoFix = false;
		
		GpsLocationProvider gpspro = getGpsLocationProvider();
		if (gpspro != null) 
		{
			// 判断当前位置是否在指定范围内
			if(APPConfiguration.ShortCutLayer.isOpenDistanceRangeControlGNSSAutoFix)
			{
				// The range check runs only when APPConfiguration enables it, and it needs a last
				// known fix; without one the function stops here.
				Location location = gpspro.getLastKnownLocation();
				if(location == null)
				{
					AlertDialogs.getInstance().showLongToast(context, "当前无GPS信号，不能进行GNSS纠偏功能！");
					return didAutoFix;
				}
				
				// The range is read from config with 200 passed as the fallback, and the result
				// shows up in the refusal message in meters.
				float autoFixDistanceRang = MapzoneConfig.getInstance().getFloatValue("gnss_auto_fix_distance_range_control", 200);
				boolean isOverDistanceRange = isOverGNSSAutoFixDistanceRang(location, autoFixDistanceRang);
				if(isOverDistanceRange)
				{
					AlertDialogs.getInstance().showCustomViewDialog(context, 
							"当前所在位置距离当前中心点超过" + autoFixDistanceRang + "米，不能使用GNSS纠偏功能！");
					return didAutoFix;
				}
			}
			
			// The main map's current center point is the reference handed to the provider for the
			// correction.
			gpspro.startAutoFixGPS(MapzoneApplication.getInstance()
					.getMainMapControl().getCenterPoint());
			didAutoFix = true;
			Toast.makeText(context, "已经启用GNSS自动修正功能！", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, "启动GNSS自动修正失败, GpsLocationProvider is null",
					Toast.LENGTH_LONG).show();
			didAutoFix = false;
		}
		
		return didAutoFix;
	}
	
	/**
	 * 判断当前位置距离当前中心点的距离，是否超过指定范围
	 * <br>用于判断是否可以使用GNSS纠偏功能
	 * @param location
	 * @param autoFixDistanceRang
	 * @return
	 */
	private static boolean isOverGNSSAutoFixDistanceRang(Location location, float autoFixDistanceRang)
	{
		// Longitude is x and latitude is y in a WGS84 point, which is compared with the map center
		// through FileUtils.distance. Only a strictly greater distance counts as over the range:
		// with a range of 200, 200.0 is allowed and 200.5 is refused.
		mzPoint point = new mzPoint(location.getLongitude(), location.getLatitude());
		GeoPoint geoPoint = new GeoPoint(CoordinateSystem.createWGS84(), point);
		GeoPoint pingMianCenter = MapzoneApplication.getInstance().getMainMapControl().getCenterPoint();
		double distanceValue = FileUtils.distance(geoPoint, pingMianCenter);
		if(distanceValue > autoFixDistanceRang)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 获取Gps定位服务通讯器对象
	 * @return
	 */
	private static GpsLocationProvider getGpsLocationProvider(){
		// The provider is reached through the application's location service; callers treat a null
		// provider as "GNSS unavailable".
		return MapzoneApplication.getInstance().getLocationService().getGpsLocationProvider();
	}
	
	/**
	 * Remove the GPS coordinates
	 */
	public static void removeGPSCoordinate(ArrayList<GPSCoordinateParameterBean> gpsCoordinateParameterList)
	{
		//去掉已经设置的GPS坐标转换
		for (int i = 0; i < gpsCoordinateParameterList.size(); i++) {
			// For each saved pair, a three-parameter ellipsoid transformer with all shift values
			// at zero is registered between the source and target SRIDs.
			GPSCoordinateParameterBean gpsCoordinateParameterBean = gpsCoordinateParameterList.get(i);
			// SRIDs are stored as strings; a non-numeric value makes Integer.parseInt throw and
			// stops the loop.
			int source_srid = Integer.parseInt(gpsCoordinateParameterBean.getSourceSrid());
			int target_srid = Integer.parseInt(gpsCoordinateParameterBean.getTargetSrid());

			if (!TextUtils.isEmpty(source_srid + "")
					&& !TextUtils.isEmpty(target_srid + "")) 
			{
				CoordinateSystem.registTransformer(CoordinateSystem.create(source_srid), CoordinateSystem.create(target_srid),
						EllipsoidTransParamType.EllipsoidTrans3, new double[] { 0.0, 0.0, 0.0 });			
			}	
		}
	}
	
	/**
	 * 自动修正清除(关闭GNSS自动修正)
	 * @param context
	 */
	public static boolean autofixClear(Context context)
	{
		// The saved GPS coordinate parameters from CoordinateParameterActivity are written back
		// before the provider is touched, so this step happens even when the provider is missing.
		boolean didClear = true;
		
		//还原已经设置的GPS坐标转换参数
		ArrayList<GPSCoordinateParameterBean> gpsCoordinateParameterList = CoordinateParameterActivity.getSettingGPSCoordinateParameterList();
		HomeScreenHelper.saveGPSCoordinate(gpsCoordinateParameterList);
		
		GpsLocationProvider gpspro = getGpsLocationProvider();
		if (gpspro != null) 
		{	
			gpspro.clearAutoFixGPS();
			Toast.makeText(context, "已经关闭GNSS自动修正。", Toast.LENGTH_LONG).show();
		} else 
		{
			
			// A missing provider returns false without a toast, unlike the success path.
			didClear = false;
		}
		
		return didClear;
	}
	
	/**
	 * 打开蓄积计算软件，未安装时下载
	 * 
	 * @param context
	 */
	public static void uploadXuJiAPK(Context context) {

		// If the calculator package is installed, it is launched directly. Otherwise a connected
		// network is required before the package is downloaded and handed to the installer.
		String pack = "com.mz_yunnanjisuan";
		if (isApplicationAvilible(pack, context)) {// 判断是否安装了蓄积计算软件
			openApp(pack, context);
		} else {
			// 判断网络是否可用
			 if (!isNetworkAvailable(context)) {
			        Toast.makeText(context, "检查网络是否打开！", Toast.LENGTH_LONG).show();
				return;
			}
			// 下载apk
			downloadApk(context);
		}
		
	}
	private static void openApp(String pack, Context context) {
		// An explicit MAIN intent targets the package's MainActivity by class name, so it opens
		// that screen and not whatever the package declares as launcher.
		Intent intent = new Intent(
				"android.intent.action.MAIN");
		 ComponentName comp =new ComponentName(pack, "com.mz_yunnanjisuan.MainActivity");       
		 
		 intent.setComponent(comp);
	     context.startActivity(intent);
		
	}

	/**
	 * 安装apk
	 * @param file
	 * @param context
	 */
	private static void installApk(File file, Context context) {
		// ACTION_VIEW with the package-archive MIME type hands the downloaded file to the system
		// installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			context.startActivity(intent);
	}
	
	/**
	 * <p>
	 * 方法描述: 获得当前的网络可用状态
	 * </p>
	 */
	public static boolean isNetworkAvailable(Context context) {

		// Returns true at the first network whose state is CONNECTED. A null ConnectivityManager,
		// a null info array or no connected entry all give false.
		boolean bavailabel = false;

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			Log.i("NetWorkState", "Unavailabel");
			return bavailabel;
		} else {
			// 获取NetworkInfo对象
			NetworkInfo[] networkInfo = connectivity.getAllNetworkInfo();
			if (networkInfo != null) {
				for (int i = 0; i < networkInfo.length; i++) {
					// 判断当前网络状态是否为连接状态
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						Log.i("NetWorkState", "Availabel");
						return true;
					}
				}
				return bavailabel;

			}
		}
		return bavailabel;
	}
	
	/**
	 * 下载apk
	 * @param context
	 */
	private static void downloadApk(Context context) {
		// The dialog is horizontal and non-cancelable, so it stays up until DownloadApk dismisses
		// it at the end of run.
		final ProgressDialog dialog = new ProgressDialog(context);
		     dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		     dialog.setCancelable(false);
			 dialog.show();
			 new Thread(new DownloadApk(dialog, context)).start();
			 }
	
	/**
	 * 下载并安装apk
	 */
	private static class DownloadApk implements Runnable {
		/**
		 * The dialog and context are supplied by downloadApk; the streams are kept as fields so
		 * the finally block can close them.
		 */
		ProgressDialog dialog;
		// apk保存目录
		private String path = MapzoneConfig.getInstance().getMZRootPath();
		String appName = "蓄积计算器1.0.1.001.apk";
		Context context;

		FileOutputStream fos;
		InputStream is;

		/**
		 * Download address of the calculator package; the response body is streamed into
		 * path/appName.
		 */
		String apkUrl = "http://downloads.example/%E8%93%84%E7%A7%AF%E8%AE%A1%E7%AE%97%E5%99%A81.0.1.002.apk?e=6451491200&token=YOUR_DOWNLOAD_TOKEN";

		public DownloadApk(ProgressDialog dialog, Context context) {
			super();
			this.dialog = dialog;
			this.context = context;
		}

		@Override
		public void run() {

			// A synchronous OkHttp call; it runs on the worker thread started by downloadApk, not
			// on the UI thread.
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().get().url(apkUrl).build();
			try {
				Response response = client.newCall(request).execute();
				if (response.isSuccessful()) {
					// OkHttp reports -1 when the length is unknown; that value, cast to int,
					// becomes the progress maximum.
					long total = response.body().contentLength();
					dialog.setMax((int) total);
					File file = new File(path, appName);
					fos = new FileOutputStream(file);
					is = response.body().byteStream();
					byte[] bys = new byte[1024];
					int len = -1;
					int sum = 0;
					// Copies the body in 1024-byte chunks and adds each chunk to the running
					// progress. For example, 3000 bytes arrive as 1024, 1024 and 952, giving
					// progress 1024, 2048 and 3000. Each chunk is preceded by a 1 ms sleep.
					while ((len = is.read(bys)) != -1) {
						Thread.sleep(1);
						fos.write(bys, 0, len);
						fos.flush();
						sum = sum + len;
						dialog.setProgress(sum);

					}
					// The installer is started only for a successful response, after the whole
					// body has been copied.
					installApk(file,context);
				}
				response.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				// Both streams are closed and nulled whatever the outcome of the copy; a failure
				// while closing is only logged.
				try {
					if (is != null) {
						is.close();
						is = null;
					}
					if (fos != null) {
						fos.close();
						fos = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Reached after success or after either caught exception, so the non-cancelable dialog
			// is closed in those cases.
			dialog.dismiss();
		}
	}
	
	  /**
     * 检查是否安装指定包名的软件
     *
     * @param appPackageName
     * @return
     */
    public static boolean isApplicationAvilible(String appPackageName, Context context) {
        // A linear scan over installed packages comparing exact package names; a null list gives
        // false.
        PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (appPackageName.equals(pn)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    
    
    /**
	 * 显示坐标信息
	 * @param activity
	 * @param gpsPanelListen
	 */
	public static void showCoordinateInfo(final Activity activity,final DataRow selectDataRow,final String[] saveGPSUniqueKey,
			final GPSPanelListen gpsPanelListen)
	{
		// With GNSS off, only a dialog is shown: its cancel button does nothing and the other
		// button opens location settings. The coordinate checks below never run in that case.
		if(!ToolBoxHelper.gpsIsOpen(activity))
		{
			AlertDialogs.getInstance().showCustomViewDialog(activity, Constances.app_name, "当前GNSS处于关闭状态，请开启。", false, new AlertDialogs.DialogOnClickListener() {
				
				@Override
				public void onClickListener(View v, Dialog dialog) {
					dialog.dismiss();
					
					if(v.getId() == R.id.dialog_cancel)
					{
						
					}else
					{
						ToolBoxHelper.openGPS(activity);
					}
					
				}
			});
			return;
		}
		
		// selectDataRow must be non-null and its table must be known to DataManager, because both
		// are dereferenced without checks.
		Table gpsTable = DataManager.getInstance().getTable(selectDataRow.getTableName());
		Struct structInfo = gpsTable.getStructInfo();
		//判断是否锁定了
		String isDataClockValue = structInfo.getIsDataClockValue();
		boolean isDataClock = false;
		// Only the exact value "1" means the row's data is locked; locked tables never get the GPS
		// panel.
		if (!TextUtils.isEmpty(isDataClockValue) && isDataClockValue.equals("1")) 
		{
			isDataClock = true;
		}
		
		if(isDataClock)
		{
			AlertDialogs.getInstance().showCustomViewDialog(activity,  "属性已锁定，无法获取坐标值!");
			return;
		}else
		{
			//自定义坐标
			CustomCoordinateObject customCoordinateObject = structInfo.getCustomCoordinateObject();
			// The panel opens only when the struct has a custom coordinate object with at least
			// one of the X, Y or elevation fields configured.
			if(customCoordinateObject == null)
			{
				AlertDialogs.getInstance().showCustomViewDialog(activity,  "请在高级设置中配置要自动获取的坐标字段!");
			}else
			{
				String x = customCoordinateObject.getFieldX();
				String y = customCoordinateObject.getFieldY();
				String e = customCoordinateObject.getFieldElevation();
				if(TextUtils.isEmpty(x) && TextUtils.isEmpty(y) && TextUtils.isEmpty(e))
				{
					AlertDialogs.getInstance().showCustomViewDialog(activity,  "请在高级设置中配置要自动获取的坐标字段!");
				}else
				{
					ToolBoxHelper.showGPSPanel(activity,selectDataRow,saveGPSUniqueKey,gpsPanelListen);
				}
			}
			
		}
	}
	
	/**
	 * 显示GPS面板
	 * @param activity
	 * @param gpsPanelListen
	 */
	public static void showGPSPanel(final Activity activity,DataRow currentRow,final String[] saveGPSUniqueKey,final GPSPanelListen gpsPanelListen)
	{
		// Of the callback's methods, only locationChanged has a body, and it just writes a
		// timestamped stability log; the rest ignore their events.
		final MzLocationCallBack callBack = new MzLocationCallBack() {
			
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				
			}
			
			@Override
			public void onProviderEnabled(String provider) {
				
			}
			
			@Override
			public void onProviderDisabled(String provider) {
				
			}
			
			@Override
			public void locationChanged(Location location) {
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");       
				String time_stamp = formatter.format(System.currentTimeMillis());
				MZLog.MZStabilityLog("时间:" + time_stamp + " 顶部栏经纬度:" + location.getLongitude() + "," + location.getLatitude());
			}

			@Override
			public void gpsStatusChanged(int gpsNum, int level) {
				
			}

			@Override
			public void gpsStatusNmeaChanged(long timestamp, String nmea) {
				
			}
		};
		
		//注册GPS监听的activity
		if (activity instanceof BaseActivity)
		{
			// The log callback is registered only for BaseActivity hosts, and it is removed again
			// in afterDataRowSaved through the bound LocationService.
			BaseActivity baseActivity = (BaseActivity) activity;
			baseActivity.registerGPSChangeListen(callBack);
		}
		
		// InputTemplate builds the GPS fragment for the current row; the listener below supplies
		// projection and save hooks.
		GpsFragment gpsFragment = InputTemplate.createGPSPanel(activity, currentRow);
		GpsFragment.GPSPanelListener gpsProjectCoorListener = new GpsFragment.GPSPanelListener() {
			
			@Override
			public boolean afterDataRowSaved(DataRow saveDataRow,boolean saveSuccess) {
				
				// Forwards the save outcome to the caller's listener before the location callback
				// is unregistered.
				if(gpsPanelListen != null)
				{
					gpsPanelListen.afterDataRowSavedSuccessful(saveDataRow,saveSuccess);
				}
		
				if(activity instanceof BaseActivity)
				{
					BaseActivity baseActivity = (BaseActivity) activity;
					LocationService boundService = baseActivity.getBoundService();
					if(boundService != null)
					{
						boundService.unRegisterGPSChangeListen(callBack);
					}
				}
				
				// Always returns false after notifying the caller and unregistering.
				return false;
			}

			@Override
			public String projectionCoordinate(String tableName,String coordinate) {
				
				// Expects "longitude-latitude", for example "102.5-25.1". When an SRID resolves,
				// the string is replaced by the projected pair; otherwise, or for input without
				// '-', it is returned unchanged.
				if(!TextUtils.isEmpty(coordinate))
				{
					if(coordinate.contains("-"))
					{
						String[] strings = coordinate.split("-");
						double longitude = FileUtils.parseStringToDouble(strings[0]);
						double latitude = FileUtils.parseStringToDouble(strings[1]);
						
						String projectionCoordinateSrid = getProjectionCoordinateSystemSrid(longitude,tableName);
						if(!TextUtils.isEmpty(projectionCoordinateSrid))
						{
							int projectionCoordinateSysSrid =  FileUtils.parseStringToInt(projectionCoordinateSrid);
							coordinate = ToolBoxHelper.getProjectionCoordinate(longitude, latitude, projectionCoordinateSysSrid);
						}
					}
				}
				return coordinate;
			}

			@Override
			public String getProjectionCoordinateSystemName(double longitude,String tableName) {
				
				// Empty SRID gives an empty name; otherwise the SRID is parsed and described by
				// CoordinateSystemHelper.
				String projectionCoordinateSysSrid = getProjectionCoordinateSystemSrid(longitude,tableName);
				if(TextUtils.isEmpty(projectionCoordinateSysSrid))
				{
					return "";
				}
				
				String projectionCoordinateSystemName = ToolBoxHelper.getCoordinateSystemName(FileUtils.parseStringToInt(projectionCoordinateSysSrid));
				return projectionCoordinateSystemName;
			}

			@Override
			public String getProjectionCoordinateSystemSrid(double longitude,String tableName) {
				
				// The caller's listener decides first; an empty answer from it, or no listener,
				// falls back to the table-based rules in getProjectCoordinateSrid.
				String projectionCoordinateSysSrid = "";
				if (gpsPanelListen != null)
				{
					String coordinateSystemString = gpsPanelListen.getProjectionCoordinateSrid(tableName);
					if (TextUtils.isEmpty(coordinateSystemString)) 
					{
						projectionCoordinateSysSrid = ToolBoxHelper.getProjectCoordinateSrid(longitude, tableName);
					} else 
					{
						projectionCoordinateSysSrid = coordinateSystemString;
					}
				}else
				{
					projectionCoordinateSysSrid = ToolBoxHelper.getProjectCoordinateSrid(longitude,tableName);
				}
				
				return projectionCoordinateSysSrid;
			}

			@Override
			public String[] getSavedCondinateInfoUniqueKey() {
				
				// A null or empty key array is replaced by a new empty array, so the panel never
				// receives null.
				if(saveGPSUniqueKey == null || saveGPSUniqueKey.length == 0)
				{
					return new String[]{};
				}else
				{
					return saveGPSUniqueKey;
				}
			}
		};
		// The fragment is shown through a cast to FragmentActivity, so the host activity must be
		// one.
		gpsFragment.setGpsPanelListener(gpsProjectCoorListener);
		gpsFragment.setShowLaoutId(R.dimen.id_gps_fragment_layout_id);
		gpsFragment.show((FragmentActivity)activity);
	}
	
	/**
	 * 获取投影坐标
	 * @param longitude
	 * @param latitude
	 * @param sysSrid
	 * @return
	 */
	@NonNull
	public static String getProjectionCoordinate(double longitude,double latitude,int sysSrid)
	{
		// geoPoint2 starts at 0,0 only as the target: projectPoint writes the WGS84 point's
		// projection into it in the requested system.
		CoordinateSystem coordinateSystem = CoordinateSystem.create(sysSrid);
		GeoPoint geoPoint1 = new GeoPoint(CoordinateSystem.createWGS84(), longitude, latitude);
		GeoPoint geoPoint2 = new GeoPoint(coordinateSystem, 0.0, 0.0);
		
		CoordinateSystem.projectPoint(geoPoint1, geoPoint2);
		
		String xLocaltion = "";
		String yLocaltion = "";
		String coordinateString;
		// Projected systems format to at most 2 decimals and geographic ones to at most 7, joined
		// by '-'. For example, x 500123.456 and y 2765432.109 become "500123.46-2765432.11".
		if(coordinateSystem.isProjectCoordinateSystem())
		{
			DecimalFormat df = new DecimalFormat("##.##");
			xLocaltion = df.format(geoPoint2.getX());
			yLocaltion = df.format(geoPoint2.getY());
			coordinateString = xLocaltion + "-" + yLocaltion;
		}else
		{
			DecimalFormat df = new DecimalFormat("##.#######");
			xLocaltion = df.format(geoPoint2.getX());
			yLocaltion = df.format(geoPoint2.getY());
			
			coordinateString = xLocaltion + "-" + yLocaltion;
		}
		
		return coordinateString;
	}
	
	/**
	 * 获取投影坐标系
	 * @param longitude
	 * @param mainBodyTableId
	 * @return
	 */
	public static String getProjectCoordinateSrid(double longitude,String mainBodyTableId)
	{
		// SRID resolution order: with no custom object or an empty projection method, the WGS84
		// default applies. isSridValue uses the configured value directly. Otherwise the table (or
		// an ancestor) needs a feature layer, else WGS84 applies. With a layer, method "2" keeps
		// the configured value, and any other method derives a zone SRID from the longitude.
		String sysSridString = "";
		
		Table currentTable = DataManager.getInstance().getTable(mainBodyTableId);
		Struct structInfo = currentTable.getStructInfo();
		CustomCoordinateObject customCoordinateObject = structInfo.getCustomCoordinateObject();
		if(customCoordinateObject != null && !TextUtils.isEmpty(customCoordinateObject.getProjectionMethod()))
		{
			boolean sridValue = customCoordinateObject.isSridValue();
			if(sridValue)
			{
				sysSridString = customCoordinateObject.getCoordinateSystem();
			}else
			{
				//投影坐标系
				CoordinateSystem coordinateSystem = getFeatureLayerCoordinateSystem(mainBodyTableId);
				if(coordinateSystem == null)
				{
					sysSridString = getDefaultProjectCoordinateSrid();
				}else
				{
					sysSridString = customCoordinateObject.getCoordinateSystem();

					String projectMehtod = customCoordinateObject.getProjectionMethod();
					// "2" is compared case-insensitively; any other method reads the configured
					// value as a ZoneType and derives the plane system from the layer's system and
					// the longitude.
					if(!"2".equalsIgnoreCase(projectMehtod))
					{
						// A longitude of exactly 0 yields "", which makes projectionCoordinate
						// return the raw coordinate unchanged.
						if(longitude == 0)
						{
							sysSridString = "";
						}else
						{
							//根据经度计算投影坐标系统
							int coordinateSysIdType =  FileUtils.parseStringToInt(sysSridString);
							ZoneType zoneType = ZoneType.getZoneTypeByValue(coordinateSysIdType);
							
							// The plane coordinate system comes from the layer's coordinate
							// system, the longitude and the zone type; its SRID becomes the
							// answer.
							CoordinateSystem projectCoordinateSystem = CoordinateSystem.getPlaneCoordinaSystem(coordinateSystem,	longitude, zoneType,true);
							sysSridString = projectCoordinateSystem.getSrid() + "";
						}
					}
				}
			}
		}else
		{
			sysSridString = getDefaultProjectCoordinateSrid();
		}
		
		return sysSridString;
	}
	
	/**
	 * 获取矢量图层坐标系
	 * @param mainBodyTableId
	 * @return
	 */
	private static CoordinateSystem getFeatureLayerCoordinateSystem(String mainBodyTableId)
	{
		// Uses the table's own layer or the first ancestor's layer; null when the whole parent
		// chain has no layer on the map.
		FeatureLayer featureLayer = getMainFeatureLayerByTableName(mainBodyTableId);
		if(featureLayer == null)
		{
			return null;
		}
		
		return featureLayer.getCoordinateSystem();
	}

	/**
	 * 从父级表中找到对应的图层，将其返回
	 * 
	 * @param tableName
	 * @return
	 */
	public static FeatureLayer getMainFeatureLayerByTableName(String tableName)
	{
		// Checks the table itself first, then walks up DataManager's parent table names until one
		// has a feature layer on the main map. For example, a child table B whose parent A has a
		// layer resolves to A's layer. An empty parent name ends the search with null.
		GeoMap geoMap = MapzoneApplication.getInstance().getGeoMap();
		FeatureLayer mFeatureLayer = geoMap.getFeatureLayerByTableName(tableName);
		if(mFeatureLayer == null)
		{
			while (mFeatureLayer == null)
			{
				String parentName = DataManager.getInstance().getParentTableName(tableName);
				if(TextUtils.isEmpty(parentName))
				{
					//没有父级表了，跳出循环
					return null;
				}else
				{
					mFeatureLayer = geoMap.getFeatureLayerByTableName(parentName);
					if(mFeatureLayer == null)
					{
						// Only the name advances here; the loop stops once a parent's layer is
						// found.
						tableName = parentName;
					}
				}
			}
			
			return mFeatureLayer;
		}else
		{
			return mFeatureLayer;
		}
	}
	
	/**
	 * 获取默认坐标系(WGS84)的srid
	 * @return
	 */
	private static String getDefaultProjectCoordinateSrid()
	{
		// The SRID of a freshly created WGS84 system, returned as a string for the string-based
		// resolution above.
		CoordinateSystem coordinateSystem = CoordinateSystem.createWGS84();
		return coordinateSystem.getSrid() + "";
	}

	/**
	 * 根据srid获取中文名称
	 * @param projectionCoordinateSysSrid
	 * @return
	 */
	public static String getCoordinateSystemName(int projectionCoordinateSysSrid)
	{
		// The description text for the SRID comes from CoordinateSystemHelper and is shown as the
		// panel's system name.
		String coordinateSystemName = CoordinateSystemHelper
				.GetCoordDescription(projectionCoordinateSysSrid);
		return coordinateSystemName;
	}

	/**
	 * Gps是否开启？
	 * @param context
	 * @return
	 */
	public static boolean gpsIsOpen(Context context) 
	{
		// Delegates to the data library's Utils.gpsIsOpen.
		return com.draderio.mapzone.utils.Utils.gpsIsOpen(context);
	}

	/**
	 * 开启Gps
	 * @param context
	 */
	public static void openGPS(Context context) 
	{
		// Opens the location settings screen with FLAG_ACTIVITY_NEW_TASK so a non-Activity context
		// can start it. If no activity handles that action, it falls back to the general settings
		// screen, and a second failure is only logged.
		Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {   
        	context.startActivity(intent);
        } catch(ActivityNotFoundException ex) {
            ex.printStackTrace();
            intent.setAction(android.provider.Settings.ACTION_SETTINGS);
            try {
            	context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}
}
