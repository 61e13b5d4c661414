/*
 * Writes captured photos to disk, stamps their time and position into Exif, and registers photos
 * and videos as attachments of a feature through AdjunctManager. Both save methods end in
 * linkAdjunct, so a file stays on disk even when it can't be linked, and the caller then gets
 * false. analysisExtraData goes the other way, reading position and time back from a file. The
 * rest are separate helpers for bitmaps, fades, display rotation and orientation rounding on the
 * camera screens.
 */
package main.com.mapzone_utils_camera.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.bean.VideoBean;
import main.java.com.mz_map_adjunct.AdjunctBean;
import main.java.com.mz_map_adjunct.AdjunctManager;

/**
 * Saving of what the camera took, with its position, and the link of the file to its feature in
 * the attachment store (FS_DOCUMENT); bitmap and view helpers of the camera screens.
 */
public class CameraUtil {
	/**
	 * Format of the attachment row's time string, written in the device's default time zone and
	 * locale.
	 */
	private static final String TIME_FORMAT = "yyyyMMddHHmmss";
	/**
	 * Exif DateTime layout, formatted with Locale.US so the digits stay ASCII whatever the device
	 * language.
	 */
	private static final String EXIF_TIME_FORMAT = "yyyy:MM:dd HH:mm:ss";

	/**
	 * Writes the JPEG, puts the position and time into its Exif and links it to the feature.
	 */
	public static boolean savePictureFile(byte[] datas, String fileName, Location location, String tableName, String mzguid) {
		File file = new File(fileName);
		// Missing folders are created first so the stream can open; if mkdirs fails, that shows up
		// as the IOException below.
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(datas);
		} catch (IOException e) {
			e.printStackTrace();
			// A failed write returns false before any Exif or attachment row is made.
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The same instant goes into Exif and into the attachment row, so the two agree.
		Date now = new Date();
		try {
			ExifInterface exif = new ExifInterface(fileName);
			exif.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat(EXIF_TIME_FORMAT, Locale.US).format(now));
			if (location != null) {
				exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toExifDegrees(location.getLatitude()));
				// Exif stores degrees unsigned, so the hemisphere goes in the REF tag, with 0
				// counted as N or E.
				exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, location.getLatitude() >= 0 ? "N" : "S");
				exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toExifDegrees(location.getLongitude()));
				exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, location.getLongitude() >= 0 ? "E" : "W");
			}
			// ExifInterface rewrites the file here; if that fails, the JPEG keeps no tags but is
			// still linked.
			exif.saveAttributes();
		} catch (IOException e) {
			// 不是JPEG时只保存文件
			e.printStackTrace();
		}
		// Returns the link result, so a saved photo with no table or guid reports false.
		return linkAdjunct(AdjunctBean.AdjunctType.PHOTO, "照片", file, location, tableName, mzguid, now);
	}

	/**
	 * Links a recorded video to the feature.
	 */
	public static boolean saveVideoFile(String url, Location location, String tableName, String mzguid) {
		File file = new File(url);
		// The video must already be on disk, since this only links it and writes nothing.
		if (!file.exists()) {
			return false;
		}
		return linkAdjunct(AdjunctBean.AdjunctType.VIDIO, "视频", file, location, tableName, mzguid, new Date());
	}

	/**
	 * A file taken for a feature (tableName and mzguid given) gets a row of the attachment store;
	 * its ADJUNCT_PATH is /table/mzguid/folder, as the relation update writes it.
	 */
	private static boolean linkAdjunct(int type, String folder, File file, Location location, String tableName, String mzguid, Date time) {
		if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(mzguid)) {
			return false;
		}
		String name = file.getName();
		// Extension without its dot, taken from the last dot: "a.b.jpg" gives "jpg", and a name
		// with no dot gives an empty format.
		String format = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
		// Without a location, the row stores 0,0 as its coordinates.
		double lon = location == null ? 0 : location.getLongitude();
		double lat = location == null ? 0 : location.getLatitude();
		AdjunctBean adjunct = new AdjunctBean(type, MapzoneConfig.getInstance().getDataName(), tableName, mzguid,
				"/" + tableName + "/" + mzguid + "/" + folder, format, name, lon, lat,
				new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(time));
		return AdjunctManager.getInstance().addAdjunct(adjunct);
	}

	/**
	 * Builds the Exif rational triple deg/1,min/1,sec/1000 from the absolute value: 12.5125 gives
	 * 12/1,30/1,45000/1000.
	 */
	private static String toExifDegrees(double value) {
		value = Math.abs(value);
		int degrees = (int) value;
		value = (value - degrees) * 60;
		int minutes = (int) value;
		value = (value - minutes) * 60;
		int seconds = (int) Math.round(value * 1000);
		return degrees + "/1," + minutes + "/1," + seconds + "/1000";
	}

	/**
	 * Fills the position and time of a file found on disk: from the photo's Exif, else the file's
	 * modification time.
	 */
	public static void analysisExtraData(AbstractAdjunct adjunct) {
		File file = new File(adjunct.getPath());
		// The modification time is the fallback for videos and for photos with no readable Exif
		// DateTime.
		long time = file.lastModified();
		if (!(adjunct instanceof VideoBean)) {
			try {
				ExifInterface exif = new ExifInterface(adjunct.getPath());
				float[] latLong = new float[2];
				// getLatLong fills latitude first and longitude second, so index 1 becomes x and
				// index 0 becomes y.
				if (exif.getLatLong(latLong)) {
					adjunct.setxCoor(latLong[1]);
					adjunct.setyCoor(latLong[0]);
				}
				String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
				if (dateTime != null) {
					// Parsed in the default time zone, the same zone savePictureFile formats in.
					time = new SimpleDateFormat(EXIF_TIME_FORMAT, Locale.US).parse(dateTime).getTime();
				}
			} catch (IOException | ParseException e) {
				// Unreadable Exif or a malformed date keeps the modification time, while
				// coordinates already set stay set.
				e.printStackTrace();
			}
		}
		adjunct.setTime(time);
	}

	public static byte[] bitmapToByteArray(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}

	/**
	 * Decodes the JPEG at the largest power-of-two reduction that still covers width by height.
	 */
	public static Bitmap decodeSampledBitmapFromFile(byte[] datas, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(datas, 0, datas.length, options);
		int sampleSize = 1;
		if (width > 0 && height > 0) {
			// Same halving rule as ImageResizer.calculateInSampleSize: 3264x2448 asked for 800x600
			// gives 4, which decodes to 816x612.
			while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
				sampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeByteArray(datas, 0, datas.length, options);
	}

	/**
	 * A copy of the bitmap with the text written in its bottom right corner.
	 */
	public static Bitmap drawTextToRightBottom(Context context, Bitmap bitmap, String text, int color) {
		// Draws on a mutable ARGB_8888 copy, so the caller's bitmap is left unchanged.
		Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		// Sizes are in dp, with 16 dp text and an 8 dp margin scaled by screen density.
		paint.setTextSize(16 * context.getResources().getDisplayMetrics().density);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		int margin = (int) (8 * context.getResources().getDisplayMetrics().density);
		// x right-aligns the measured text width; y is the text baseline, so the bottom margin is
		// measured from the baseline.
		canvas.drawText(text, result.getWidth() - bounds.width() - margin, result.getHeight() - margin, paint);
		return result;
	}

	public static void fadeIn(View view) {
		// Only a view that isn't visible fades in, so repeated calls don't restart the animation.
		if (view.getVisibility() != View.VISIBLE) {
			AlphaAnimation animation = new AlphaAnimation(0F, 1F);
			animation.setDuration(400);
			view.startAnimation(animation);
			view.setVisibility(View.VISIBLE);
		}
	}

	public static void fadeOut(View view) {
		if (view.getVisibility() == View.VISIBLE) {
			AlphaAnimation animation = new AlphaAnimation(1F, 0F);
			animation.setDuration(400);
			view.startAnimation(animation);
			// Visibility changes at once; the parent still draws a GONE child while its animation
			// runs, so the fade stays visible.
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Screen rotation in degrees, as CameraPreview needs it for its orientation arithmetic.
	 */
	public static int getDisplayRotation(Activity activity) {
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90:
				return 90;
			case Surface.ROTATION_180:
				return 180;
			case Surface.ROTATION_270:
				return 270;
			default:
				return 0;
		}
	}

	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (rotated != bitmap) {
			// The source is recycled once a new bitmap exists, so callers must use only the
			// returned one.
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * Rounds the sensor orientation to 0, 90, 180 or 270, keeping the last value until the
	 * device has turned 50 degrees past it.
	 */
	public static int roundOrientation(int orientation, int orientationHistory) {
		boolean changeOrientation;
		// -1 means there is no earlier value, so the first reading always rounds.
		if (orientationHistory == -1) {
			changeOrientation = true;
		} else {
			int dist = Math.abs(orientation - orientationHistory);
			// The distance wraps round 360: 350 against 10 is 20, not 340.
			dist = Math.min(dist, 360 - dist);
			changeOrientation = (dist >= 45 + 5);
		}
		if (changeOrientation) {
			// Rounds to the nearest multiple of 90: with history 0, a reading of 50 changes to
			// (95/90)*90 = 90, while 44 is under 50 away and stays 0. A reading of 350 gives 360 %
			// 360 = 0.
			return ((orientation + 45) / 90 * 90) % 360;
		}
		return orientationHistory;
	}
}
