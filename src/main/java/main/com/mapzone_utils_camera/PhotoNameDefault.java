package main.com.mapzone_utils_camera;

import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import main.com.mapzone_utils_camera.bean.PhotoName;

/**
 * A photo or video file of the camera screens: its path, its time (yyyyMMddHHmmss) and the
 * position that saving wrote into the photo's Exif.
 */
public class PhotoNameDefault extends PhotoName {

	private static final long serialVersionUID = 1L;

	private String time;

	public PhotoNameDefault(String path) {
		super(path);
		time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
	}

	@Override
	public String getPath() {
		return path;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * {longitude, latitude} from the saved file's Exif, or null while the file has none.
	 */
	public double[] getLocation() {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		try {
			float[] latLong = new float[2];
			if (new ExifInterface(path).getLatLong(latLong)) {
				return new double[] { latLong[1], latLong[0] };
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
