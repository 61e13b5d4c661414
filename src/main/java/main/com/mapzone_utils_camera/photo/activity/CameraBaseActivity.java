package main.com.mapzone_utils_camera.photo.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Camera;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import main.com.mapzone_utils_camera.LocationService;
import main.com.mapzone_utils_camera.PhotoNameDefault;
import main.com.mapzone_utils_camera.util.Constances;

/**
 * Base of the camera and viewer screens: reads where and under which name a photo is to be
 * saved and for which feature, and keeps the location service bound for the photo's position.
 */
public class CameraBaseActivity extends FragmentActivity {
	public static final int TAKE_MODE_CONTINUOUS = 0;
	public static final int TAKE_MODE_SINGEL = 1;

	protected PhotoNameDefault currentPhoto;
	/** The folder of the photos, ending with a separator. */
	protected String pictureDir;
	protected String pictureName;
	/** 0: a time is added to each name; otherwise the name is taken as it is. */
	protected int unique;
	protected int takePhotoMode = TAKE_MODE_CONTINUOUS;
	protected String tableName;
	protected String mzguid;
	protected String videoDir;
	protected String videoName;

	protected ServiceConnection mConnection;
	protected boolean mIsBound;
	private LocationService mLocationService;

	/**
	 * Reads the extras that the callers put (Constances.CAMERA_*). Without a folder the photos go
	 * to the public DCIM folder.
	 */
	protected void parseIntent() {
		Bundle bundle = getIntent() == null ? null : getIntent().getExtras();
		if (bundle != null) {
			pictureDir = bundle.getString(Constances.CAMERA_PICTURE_DIR);
			pictureName = bundle.getString(Constances.CAMERA_PICTURE_NAME);
			unique = bundle.getInt(Constances.CAMERA_PICTURE_NAME_UNIQUE);
			takePhotoMode = bundle.getInt(Constances.CAMERA_PICTURE_TAKEMODE, TAKE_MODE_CONTINUOUS);
			tableName = bundle.getString(Constances.CAMERA_PICTURE_MAINBODYTABLE);
			mzguid = bundle.getString(Constances.CAMERA_PICTURE_MAINBODYGUID);
			videoDir = bundle.getString(Constances.CAMERA_VIDEO_DIR);
			videoName = bundle.getString(Constances.CAMERA_VIDEO_NAME);
		}
		if (TextUtils.isEmpty(pictureDir)) {
			pictureDir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM).getAbsolutePath();
		}
		if (!pictureDir.endsWith(File.separator)) {
			pictureDir += File.separator;
		}
		new File(pictureDir).mkdirs();
		if (TextUtils.isEmpty(pictureName)) {
			pictureName = UUID.randomUUID().toString();
		}
	}

	/**
	 * The name of the next file, without extension: the given name, followed by "_" and the time
	 * (yyyyMMddHHmmss) unless the name is to be unique.
	 */
	public String getPictureName() {
		if (unique == 0) {
			return pictureName + "_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
		}
		return pictureName;
	}

	/**
	 * The fix of the location service; without one, the last one the map had.
	 */
	protected Location getLocation() {
		Location location = null;
		if (mLocationService != null) {
			location = mLocationService.getCurrentGPSLoction();
		}
		if (location == null || location.getLatitude() == 0) {
			location = Constances.location;
		}
		return location;
	}

	public void doBindService(final boolean isStartLocation) {
		mConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
				mLocationService = ((LocationService.LocalBinder) service).getService();
				if (isStartLocation) {
					mLocationService.startLocation();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
				mLocationService = null;
			}
		};
		if (!mIsBound) {
			bindService(new Intent(this, LocationService.class), mConnection, BIND_AUTO_CREATE);
			mIsBound = true;
		}
	}

	/**
	 * The preview size whose side ratio is nearest to the view's (width by height, either way
	 * round), the larger one of equals; null for no sizes.
	 */
	protected Camera.Size getPropPreviewSize(List<Camera.Size> sizes, int width, int height) {
		if (sizes == null || sizes.isEmpty() || width <= 0 || height <= 0) {
			return null;
		}
		double viewRatio = 1.0 * Math.max(width, height) / Math.min(width, height);
		Camera.Size best = null;
		double bestDiff = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double diff = Math.abs(1.0 * Math.max(size.width, size.height) / Math.min(size.width, size.height) - viewRatio);
			if (best == null || diff < bestDiff - 1e-6 || (Math.abs(diff - bestDiff) <= 1e-6 && size.width * size.height > best.width * best.height)) {
				best = size;
				bestDiff = diff;
			}
		}
		return best;
	}
}
