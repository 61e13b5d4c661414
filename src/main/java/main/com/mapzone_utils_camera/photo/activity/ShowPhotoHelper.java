/*
 * Gathers photo and video attachments for a grid view and splits them into labelled groups.
 * loadData runs getAdjunctList through a CommonTask; that method merges rows from the FS_DOCUMENT
 * table for a table/guid pair with media files found by recursively walking a directory, then
 * passes the list to an ILoadListen. init must run before any directory walk, because getFileList
 * reads the static extension lists that init fills. photoListGrouping then groups the list either
 * by calendar day or through the listener registered on MPhotoGridActivity. createImageFetcher
 * builds a cached image loader sized to one grid column.
 */
package main.com.mapzone_utils_camera.photo.activity;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lorvetec_utils_camera.R;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.calvira.dradavo.asynctask.CommonTask;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.bean.ImagePicBean;
import main.com.mapzone_utils_camera.bean.VideoBean;
import main.com.mapzone_utils_camera.photo.mem.ImageCache;
import main.com.mapzone_utils_camera.photo.mem.ImageFetcher;
import main.com.mapzone_utils_camera.util.CameraUtil;
import main.com.mapzone_utils_camera.util.FileUtils;
import main.java.com.mz_map_adjunct.AdjunctBean;

public class ShowPhotoHelper {
	/**
	 * Filled only by init; until init is called, these lists are null.
	 */
	private static ArrayList<String> videoFileExtensions;
	private static ArrayList<String> imageFileExtensions;

	public interface ILoadListen {
		void onLoadComplete(ArrayList<AbstractAdjunct> data);
	}

	public static void init() {
		videoFileExtensions = new ArrayList<>();
		videoFileExtensions.add(".mp4");
		imageFileExtensions = new ArrayList<>();
		imageFileExtensions.add(".jpg");
		imageFileExtensions.add(".png");
		imageFileExtensions.add(".webp");
	}

	/**
	 * The fetcher targets the per-column size from calcIamgeSize, shows a placeholder while
	 * loading, and registers its cache with the activity's fragment manager.
	 */
	public static ImageFetcher createImageFetcher(FragmentActivity activity, int defaultColums) {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams();
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
		// 设定显示图片的大小
		ImageFetcher mImageFetcher = new ImageFetcher(activity, calcIamgeSize(activity, defaultColums));
		mImageFetcher.setLoadingImage(R.mipmap.image_grid_empty);
		mImageFetcher.DECODE_MODE = 2;
		mImageFetcher.addImageCache(activity.getSupportFragmentManager(), cacheParams);
		return mImageFetcher;
	}

	private static int calcIamgeSize(FragmentActivity activity, int defaultColums) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// Uses 8dp of padding. Example: a width of 1080px, density 3 and 3 columns give padding
		// 24, so (1080 - 24) / 3 - 24 = 328px per image.
		double paddding = 8 * metrics.density;
		return (int) (((1.0 * metrics.widthPixels - paddding)) / defaultColums - paddding);
	}

	public static void loadData(final Context context, final String photoDir, final String tableName, final String mzguid,
	                            final ILoadListen loadListen) {
		// An empty photoDir together with an empty tableName or mzguid returns at once and the
		// listener is never called.
		if (TextUtils.isEmpty(photoDir) && (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(mzguid))) {
			return;
		}
		new CommonTask(context, R.string.loaddata, false, new CommonTaskListener() {
			@Override
			public Object doingOperate() {
				return getAdjunctList(photoDir, tableName, mzguid);
			}

			@Override
			public void resultOperate(Context context, Object result) {
				// getAdjunctList never returns null, so the listener gets a list, possibly empty,
				// whenever a result is delivered; cancelling does nothing.
				if (result != null) {
					@SuppressWarnings("unchecked")
					ArrayList<AbstractAdjunct> data = (ArrayList<AbstractAdjunct>) result;
					loadListen.onLoadComplete(data);
				}
			}

			@Override
			public void resultCancel(Context context) {

			}
		}).execute();
	}

	@Nullable
	private static ArrayList<AbstractAdjunct> getAdjunctList(String photoParentPath, String tableName, String mzguid) {
		ArrayList<AbstractAdjunct> data = new ArrayList<>();
		// Database rows are read only when both the table name and the guid are non-empty.
		if (!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(mzguid)) {
			IDataProvider dataProvider = DataManager.getInstance().getMetaDataProvider();
			// 转义单引号，防止拼接的 SQL 被注入
			String sql = "SELECT ADJUNCT_TYPE,ADJUNCT_PATH,ADJUNCT_NAME,ADJUNCT_LON,ADJUNCT_LAT,ADJUNCT_TIME FROM FS_DOCUMENT WHERE MAIN_BODY_TABLE_ID='"
			             + tableName.replace("'", "''") + "' AND MAIN_BODY_GUID='" + mzguid.replace("'", "''") + "'";
			RecordSet recordSet = dataProvider.rawQuery(sql);
			if (recordSet.size() > 0) {
				ArrayList<DataRow> dataRows = recordSet.getDataRows();
				for (DataRow dataRow : dataRows) {
					AbstractAdjunct dataRow2AbstractAdjunct = dataRow2AbstractAdjunct(dataRow, tableName, mzguid);
					if (dataRow2AbstractAdjunct != null) {
						data.add(dataRow2AbstractAdjunct);
					}
				}
			}
		}
		if (!TextUtils.isEmpty(photoParentPath)) {
			// Every "//" in the path is collapsed once, e.g. "a//b//c" becomes "a/b/c". Database
			// entries come first in the result, followed by the files found on disk.
			ArrayList<AbstractAdjunct> fieldList = getFileList(photoParentPath.replace("//", "/"));
			data.addAll(fieldList);
		}
		return data;
	}

	private static AbstractAdjunct dataRow2AbstractAdjunct(DataRow dataRow, String tableName, String mzguid) {
		AbstractAdjunct adjunct = null;
		String path;
		// Any type other than a photo is treated as a video.
		if (dataRow.getIntValue("ADJUNCT_TYPE") == AdjunctBean.AdjunctType.PHOTO) {
			adjunct = new ImagePicBean();
			path = MapzoneConfig.getInstance().getMZPicturePath(mzguid, tableName);
		} else {
			adjunct = new VideoBean();
			path = MapzoneConfig.getInstance().getMZVidioPath(mzguid, tableName);
		}
		path += dataRow.getValue("ADJUNCT_NAME");
		if (new File(path).exists()) {
			return null;
		}
		adjunct.setFileName(dataRow.getValue("ADJUNCT_NAME"));
		adjunct.setPath(path);
		adjunct.setAdjunctPath(dataRow.getValue("ADJUNCT_PATH"));
		adjunct.setxCoor(dataRow.getDoubleValue("ADJUNCT_LON"));
		adjunct.setyCoor(dataRow.getDoubleValue("ADJUNCT_LAT"));
		adjunct.setDataTime(dataRow.getValue("ADJUNCT_TIME"));
		return adjunct;
	}

	/**
	 * Walks the tree depth-first. A readable file is kept only if its extension is in one of the
	 * init lists; a directory is walked child by child; anything unreadable or missing adds
	 * nothing.
	 */
	private static ArrayList<AbstractAdjunct> getFileList(String path) {
		File f = new File(path);
		ArrayList<AbstractAdjunct> dataList = new ArrayList<>();
		if (f.exists() && f.canRead()) {
			if (f.isFile()) {
				// The lists hold lowercase dotted forms such as ".jpg", so lowercasing the
				// extension makes ".JPG" match as well.
				String extension = FileUtils.getExtension(f.getPath()).toLowerCase();
				if (imageFileExtensions.contains(extension.toLowerCase())) {
					ImagePicBean picItem = new ImagePicBean();
					picItem.setFileName(f.getName());
					picItem.setPath(f.getPath());
					CameraUtil.analysisExtraData(picItem);
					dataList.add(picItem);
				} else if (videoFileExtensions.contains(extension.toLowerCase())) {
					VideoBean behItem = new VideoBean();
					behItem.setFileName(f.getName());
					behItem.setPath(f.getPath());
					CameraUtil.analysisExtraData(behItem);
					dataList.add(behItem);
				}
			} else if (f.isDirectory()) {
				String[] children = f.list();
				for (String child : children) {
					// Child paths are joined with "/", and each child's results are appended in
					// the order f.list() returns them.
					dataList.addAll(getFileList(path + "/" + child));
				}
			}
		}
		return dataList;
	}

	public static List<ArrayList<AbstractAdjunct>> photoListGrouping(ArrayList<AbstractAdjunct> imageList) {
		// A grouping listener set on MPhotoGridActivity replaces the default by-day grouping.
		if (MPhotoGridActivity.groupingPhotoListen == null) {
			return defaultGroupingPhoto(imageList);
		} else {
			return customGroupingPhoto(imageList, MPhotoGridActivity.groupingPhotoListen);
		}
	}

	private static List<ArrayList<AbstractAdjunct>> customGroupingPhoto(ArrayList<AbstractAdjunct> imageList, MPhotoGridActivity.IGroupingPhotoListen groupingPhotoListen) {
		ArrayList<ArrayList<AbstractAdjunct>> data = new ArrayList<>();
		if (imageList == null) {
			return data;
		}
		// The HashMap gives no group order, so the order comes only from the listener's sort. The
		// group name is also stored on each item as its display header.
		HashMap<String, ArrayList<AbstractAdjunct>> tempData = new HashMap<>();
		for (AbstractAdjunct item : imageList) {
			String groupName = groupingPhotoListen.getImageGroupName(item);
			item.setTimeForShow(groupName);
			ArrayList<AbstractAdjunct> adjuncts = tempData.get(groupName);
			if (adjuncts == null) {
				adjuncts = new ArrayList<>();
				tempData.put(groupName, adjuncts);
			}
			adjuncts.add(item);
		}
		Collection<ArrayList<AbstractAdjunct>> values = tempData.values();
		data.addAll(values);
		// The returned groups are exactly what the listener's sort produces.
		data = groupingPhotoListen.sort(data);
		ArrayList<AbstractAdjunct> sortList = new ArrayList<>();
		for (int i = 0, size = data.size(); i < size; i++) {
			sortList.addAll(data.get(i));
		}
		return data;
	}

	private static List<ArrayList<AbstractAdjunct>> defaultGroupingPhoto(ArrayList<AbstractAdjunct> imageList) {
		List<ArrayList<AbstractAdjunct>> data = new ArrayList<>();
		if (imageList == null) {
			return data;
		}
		// Sorts the caller's list in place, oldest first.
		Collections.sort(imageList, comparator);
		String lastTime = null;
		ArrayList<AbstractAdjunct> itemData = new ArrayList<>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
		for (AbstractAdjunct item : imageList) {
			String timeForShow = "未知日期";
			long time = item.getTime();
			// A time of zero or less stays labelled "未知日期". Because those items sort before any
			// positive time, they form the first group.
			if (time > 0) {
				try {
					Date date = new Date(time);
					timeForShow = format.format(date);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			item.setTimeForShow(timeForShow);
			// Since the list is sorted, each calendar day forms one consecutive run. Example:
			// times on days A, A, B give [[A, A], [B]].
			if (lastTime != null && !timeForShow.equals(lastTime)) {
				data.add(itemData);
				itemData = new ArrayList<>();
			}
			itemData.add(item);
			lastTime = timeForShow;
		}
		// An empty input yields an empty result rather than one empty group.
		if (!itemData.isEmpty()) {
			data.add(itemData);
		}
		return data;
	}

	private static Comparator<AbstractAdjunct> comparator = new Comparator<AbstractAdjunct>() {
		// 因为涉及到Long类型所以一定要一定要返回int类型，否则可能由于数据问题不排序。
		@Override
		public int compare(AbstractAdjunct o1, AbstractAdjunct o2) {
			long off = o1.getTime() - o2.getTime();
			// Maps the sign of the difference to -1, 0 or 1, giving an ascending order by time.
			return off > 0 ? 1 : off < 0 ? -1 : 0;
		}
	};
}
