/*
 * Draws the device's position over a MapControl as a circle sized by location accuracy and an
 * arrow bitmap turned to the compass heading. Fixes arrive through the LocationCallBack registered
 * on the GpsLocationProvider. Each fix is copied, shifted by the provider's offsets while GPS
 * auto-fixing is on, stored in a WGS84 GeoPoint with longitude as x and latitude as y, and
 * followed by an invalidate. Drawing needs a map control and a fix, and it is skipped when the
 * projected point is off the display. Detaching stops the callback and the compass and drops the
 * fix; reattaching restarts them.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.mz_map_controlas.R;
import com.calvira.dradavo.utils.MapzoneConfig;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.location.Compass;
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.location.LocationCallBack;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;

/**
 * @function:GPS定位用
 */
public class GPSLocationView extends View implements Compass.CompassListener {

	private GpsLocationProvider mMyLocationProvider;
	private Location mLocation;
	private Context mContext;
	private Paint paint;
	private Paint paintGPSAutoFixed;
	private Bitmap mDirectionArrowBitmap;
	private Paint bitmapPaint;
	private MapControl mapControl;
	private float direction;
	private Compass compass;
	private GeoPoint geoPoint;
	private PointF pointF;
	private int half_width_bitmap;
	private int half_height_bitmap;
	private CoordinateSystem coordSystem = CoordinateSystem.createWGS84();
	private String provider;

	private int widthPixels;
	private int heightPixels;
	private boolean locationStopped;

	public GPSLocationView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GPSLocationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The circle stroke width is 0.3 mm converted to pixels.
		float width = SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, 0.3F);
		mContext = getContext();
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setColor(0xff00ff00);

		paintGPSAutoFixed = new Paint();
		paintGPSAutoFixed.setStyle(Paint.Style.STROKE);
		paintGPSAutoFixed.setStrokeWidth(width);
		paintGPSAutoFixed.setColor(0xffffff00);

		bitmapPaint = new Paint();
		bitmapPaint.setAlpha(255);

		compass = new Compass(mContext);
		compass.registerCompassListen(this);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		mDirectionArrowBitmap = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.gps_location_yellow,
				options);
		// The half sizes come from this first decoded bitmap, and draw uses them to centre both
		// the arrow and the circle on the location point.
		half_width_bitmap = mDirectionArrowBitmap.getWidth() / 2;
		half_height_bitmap = mDirectionArrowBitmap.getHeight() / 2;

		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		// The display size in pixels is read once here, and isOnScreen tests against it rather
		// than against the view's own size.
		wm.getDefaultDisplay().getMetrics(outMetrics);
		widthPixels = outMetrics.widthPixels;
		heightPixels = outMetrics.heightPixels;
		// The provider is still null at this point, so this call only starts the compass; location
		// updates begin once setmMyLocationProvider registers the callback.
		startLocation();

	}
	
	
	public void setDirectionArrowBitmap(Bitmap directionArrowBitmap) {
		this.mDirectionArrowBitmap=directionArrowBitmap;
	}



	public void setMapControl(MapControl mMapControl) {
		this.mapControl = mMapControl;
		mMapControl.setLocationView(this);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	public void setmMyLocationProvider(
			GpsLocationProvider mMyLocationProvider) {
		this.mMyLocationProvider = mMyLocationProvider;
		mMyLocationProvider.registerCallBack(locationListen);
	}

	public GpsLocationProvider getmMyLocationProvider() {
		return mMyLocationProvider;
	}

	private void startLocation() {
		if (mMyLocationProvider != null) {
			mMyLocationProvider.registerCallBack(locationListen);
		}
		compass.startServices();
	}

	private void stopLocation() {
		if (mMyLocationProvider != null)
			mMyLocationProvider.unRegisterCallBack(locationListen);
		compass.stopServices();
		// Clearing the fix makes draw skip until a new location arrives, and it makes
		// updateLocation build a fresh GeoPoint.
		geoPoint=null;
		pointF=null;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The locationStopped flag means location restarts only after a detach stopped it, while
		// the first attach relies on the start done in the constructor.
		if (locationStopped) {
			locationStopped = false;
			startLocation();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopLocation();
		locationStopped = true;
		super.onDetachedFromWindow();
	}

	private boolean isOnScreen(PointF pf) {
		// Edges count as on screen; for example, x equal to the display width passes, while x of
		// -1 fails.
		if (pf.x < 0 || pf.y < 0 || pf.x > widthPixels || pf.y > heightPixels) {
			return false;
		}
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		// updateLocation sets mLocation before it sets geoPoint, so a non-null geoPoint also
		// guarantees a fix for the accuracy radius below.
		if (mapControl == null||geoPoint==null)
			return;
		pointF = mapControl.mapPoint2ScreenPoint(geoPoint);
		if (!isOnScreen(pointF))
			return;
		canvas.save();
		// This moves the origin to the bitmap's top-left corner, so the bitmap's centre at (half
		// width, half height) sits on the location point.
		canvas.translate(pointF.x - half_width_bitmap, pointF.y
				- half_height_bitmap);
		// The circle paint is yellow while auto-fixing and green otherwise. The radius is the
		// accuracy divided by the map resolution; for example, an accuracy of 10 at a resolution
		// of 0.5 gives a radius of 20 pixels.
		Paint p;
		if (GpsLocationProvider.isInGPSAutoFixing()) {
			p = paintGPSAutoFixed;
		} else {
			p = paint;
		}
		// 以定位精度为半径画圆
		canvas.drawCircle(
				half_width_bitmap,
				half_height_bitmap,
				(float) (mLocation.getAccuracy() / mapControl.getGeoMap()
						.getTransform().getResolution()), p);
		// The arrow is decoded again on each draw to match the configured GNSS icon colour. For
		// any colour other than red, yellow or green, the current bitmap is kept, including one
		// set through setDirectionArrowBitmap.
		int screenColot = MapzoneConfig.getInstance().getShowGnssIconColor();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		if (screenColot == Color.RED) {
			mDirectionArrowBitmap = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.gps_location_red,
					options);
		} else if (screenColot == Color.YELLOW) {
			mDirectionArrowBitmap = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.gps_location_yellow,
					options);
		} else if (screenColot == Color.GREEN) {
			mDirectionArrowBitmap = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.gps_location_green,
					options);
		}

		// Rotates about the bitmap centre by the last accepted compass heading, in degrees.
		canvas.rotate(direction, half_width_bitmap, half_height_bitmap);
		canvas.drawBitmap(mDirectionArrowBitmap, 0, 0, bitmapPaint);
		canvas.restore();

	}

	LocationCallBack locationListen = new LocationCallBack() {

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
		public void gpsStatusNmeaChanged(long timestamp, String nmea) {
			
		}

		@SuppressLint("MissingPermission")
		@Override
		public void locationChanged(Location location) {
			updateLocation(new Location(location));
		}

		@Override
		public void gpsStatusChanged(int count, int event) {
			
		}
	};

	int num = 1;

	public void updateLocation(Location location) {
		if (location!=null) {
			// The Location is copied again, so the offset applied below never touches the caller's
			// object.
			mLocation = new Location(location);
			if (GpsLocationProvider.isInGPSAutoFixing()) {
				// While auto-fixing, the provider's offsets are added; for example, a latitude of
				// 30.0 with an offset of 0.001 is stored as 30.001.
				mLocation.setLatitude(location.getLatitude() + GpsLocationProvider.gpsOffsetLat);
				mLocation.setLongitude(location.getLongitude() + GpsLocationProvider.gpsOffsetLng);
			}
			if (geoPoint == null) {
				geoPoint = new GeoPoint(coordSystem, mLocation.getLongitude(), mLocation.getLatitude());
			}
			apply();
		}
	}

	private void apply() {
		geoPoint.setX(mLocation.getLongitude());
		geoPoint.setY(mLocation.getLatitude());
		invalidate();
	}

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}

	@Override
	public void onCompassStart() {

	}

	@Override
	public void onCompassClose() {

	}

	@Override
	public void onCompassChanged(float _direction) {
		// A change of less than 3 degrees is ignored with no redraw; for example, starting from
		// 90, a reading of 92 is dropped, while 94 updates the heading and redraws.
		if (Math.abs(_direction - direction) < 3) {

		} else {
			direction = _direction;
			invalidate();
		}

	}

}
