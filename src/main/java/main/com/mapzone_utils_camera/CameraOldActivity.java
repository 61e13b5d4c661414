/*
 * Runs a photo screen on the legacy android.hardware.Camera API. onCreate builds the views and
 * binds a service, onResume opens the camera, adds a fresh preview view and applies a picture
 * size, and onPause releases both. A shot goes from a click, through rotation setup and
 * takePicture, to jpegCallback, which saves the JPEG and shows a rotated still with review
 * buttons. Accepted photos collect on the photos stack, which sendOptionResultBroadCast copies
 * into one intent, sets as the activity result and broadcasts, then empties. The chosen picture
 * size is kept as an index into the height-sorted size list, stored in the default
 * SharedPreferences.
 */
package main.com.mapzone_utils_camera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvetec_utils_camera.R;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import main.com.mapzone_utils_camera.adapter.ShowOneTextAdaper;
import main.com.mapzone_utils_camera.bean.CameraSizeBean;
import main.com.mapzone_utils_camera.bean.Rotatable;
import main.com.mapzone_utils_camera.photo.activity.CameraBaseActivity;
import main.com.mapzone_utils_camera.photo.activity.MSinglePhotoShowActivity;
import main.com.mapzone_utils_camera.photo.mem.ImageResizer;
import main.com.mapzone_utils_camera.util.AdjunctListSetting;
import main.com.mapzone_utils_camera.util.CameraUtil;
import main.com.mapzone_utils_camera.util.Exif;
import main.com.mapzone_utils_camera.wiget.CameraPreview;
import main.com.mapzone_utils_camera.wiget.PopupWindows;
import main.java.com.mz_map_adjunct.AdjunctBean;

/**
 * The one instance is registered as the camera zoom listener, the zoom seek bar listener and the
 * size list's item listener.
 */
public class CameraOldActivity extends CameraBaseActivity implements
		Camera.OnZoomChangeListener, SeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener{

	/**
	 * Used by getPhotoName to add a 14-digit, second-resolution timestamp to the picture name when
	 * unique is 0.
	 */
	public static final String TAKE_PHOTO_DATE_FORMAT = "yyyyMMddHHmmss";

	public static final String TAG = "CameraActivity";

	/**
	 * Values compared with takePhotoMode; in single mode initRotateView hides the take-again
	 * button.
	 */
	public static final int TAKE_MODE_CONTINUOUS = 0;
	public static final int TAKE_MODE_SINGEL = 1;

	/**
	 * 相机广播
	 */
	public static final String RETURN_RESULT_ACTION = "com.lorvetec.utils.camera";
	/**
	 * intent传递给相册的数组
	 */
	public static final String RETURN_SAVE_PHOTOS = "photos";
	/**
	 * intent传递给相册的相片写真
	 */
	public static final String RETURN_SAVE_ADJUNCTS = "adjuncts";
	/**
	 * JPEG quality from 0 to 100, used when re-encoding after text is drawn on the image.
	 */
	public static final int BMP_JPEG_REFERENCE_VALUE = 80;

	/**
	 * Photos accepted in this session: pushed on take-again, confirm and exit, popped when the
	 * viewer reports a deletion, copied and cleared by sendOptionResultBroadCast.
	 */
	Stack<PhotoNameDefault> photos;
	/**
	 * 保存上个选中的position
	 */
	private static final String KEY_PICTURE_SIZE_POSITION = "picture_size_position";
	/**
	 * Shown while shooting; show/hidePostCaptureAlert swaps it with controlPicture, which holds
	 * the review buttons.
	 */
	private RelativeLayout controlCamera;
	private LinearLayout controlPicture;

	private ImageView takePreview;
	/**
	 * Path of the last JPEG written by jpegCallback; deleteCurrentFile removes that file.
	 */
	private String currentFile;
	/**
	 * Camera id given to the preview and to setRotationParameter; onResume copies it from
	 * defaultCameraId.
	 */
	private int cameraCurrentlyLocked;
	/**
	 * Stays -1 when no back-facing camera exists; onResume then never binds the camera to the
	 * preview.
	 */
	private int defaultCameraId = -1;
	private RelativeLayout parentPreview;
	private PopupWindows cameraSettingPop;

	private Camera mCamera;
	private int numberOfCameras;
	private CameraPreview mPreview;
	private SeekBar zoomControl;
	private View seekBarContainer;
	/**
	 * -1 until the orientation listener gets a reading; while it is -1, setRotationParameter
	 * leaves the rotation at 0.
	 */
	private int mOrientation = -1;
	private MyOrientationEventListener mOrientationListener;
	private List<Rotatable> rotateViewList;
	/**
	 * Makes the preview-size setup in the layout listener run only once.
	 */
	private boolean isFirstLoadImg = true;

	/**
	 * Created once when the class loads; if getInstance fails, the message is printed and the
	 * field stays null.
	 */
	private static MessageDigest md5 = null;
	static {
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * 上一张图片的写真
	 */
	private PhotoNameDefault lastPhoto;
	/**
	 * 进入编辑状态
	 */
	private final int REQUEST_CODE_LASTPHOTO = 11;
	/**
	 * Created on first need and attached to the thumbnail only at that time.
	 */
	private lastPhotoClickListener lastPhotoClickListener;
	/**
	 * 上一张图片展示
	 */
	private ImageView ivShowLastPhoto;

	/**
	 * Order matters: initButton creates cameraSettingPop before initRotateView reads its content
	 * view, and initRotateView runs after parseIntent and reads takePhotoMode.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_main);
		initActionBar();
		parseIntent();
		initButton();
		initRotateView();
		initCamera();
		this.doBindService(true);
		photos = new Stack<PhotoNameDefault>();

		// The preview size needs the container's measured size, so it is picked on the first
		// global layout, which comes after onResume has opened mCamera. If getPropPreviewSize
		// returns null, the camera keeps its current preview size.
		parentPreview.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if (isFirstLoadImg) {
							isFirstLoadImg = false;
							Camera.Parameters parameters = mCamera.getParameters();
							List<Camera.Size> previewSize = parameters
									.getSupportedPreviewSizes();
							final Camera.Size propPreviewSize = getPropPreviewSize(
									previewSize,
									parentPreview.getMeasuredWidth(),
									parentPreview.getMeasuredHeight());
							if (propPreviewSize != null) {
								parameters.setPreviewSize(
										propPreviewSize.width,
										propPreviewSize.height);
								mCamera.setParameters(parameters);
							}
						}
					}
				});

	}

	/**
	 * Formats times as epoch milliseconds, or the current time when times is 0; a null format
	 * falls back to a default pattern. A new SimpleDateFormat is built on each call.
	 */
	public static String getTime(long times, String format) {

		if (null == format) {
			format = "yyyy-MM-dd HH-mm-ss";
		}
		// 格式化时间
		Date dates;
		if (times != 0) {
			dates = new Date(times);
		} else {
			dates = new Date();
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		return simpleDateFormat.format(dates);
	}

	// 初始化camera数据
	private void initCamera() {
		// Every id is scanned, so defaultCameraId ends as the highest-numbered back-facing camera.
		// The orientation listener made here is enabled in onResume and disabled in onPause.
		numberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		mOrientationListener = new MyOrientationEventListener(this);
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				defaultCameraId = i;
			}
		}
	}

	private void initActionBar() {
		View btnBack = findViewById(R.id.camera_title_back);
		TextView tvTitle = (TextView) findViewById(R.id.headtitle);
		tvTitle.setText("照相机");
		btnBack.setOnClickListener(new View.OnClickListener() {

			// The photo in progress is kept only if it has a location. Then the session's photos
			// are sent and the screen closes; onKeyDown and onOptionsItemSelected repeat these
			// steps.
			@Override
			public void onClick(View v) {
				if (currentPhoto != null) {
					if (currentPhoto.getLocation() != null) {
						photos.push(currentPhoto);
					}
				}
				confirmCamera();
				finish();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The back key is consumed, returning true, after the same save-and-finish steps as the
		// title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentPhoto != null) {
				if (currentPhoto.getLocation() != null) {
					photos.push(currentPhoto);
				}
			}
			confirmCamera();
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void initButton() {

		parentPreview = (RelativeLayout) findViewById(R.id.surface_camera);
		controlCamera = (RelativeLayout) findViewById(R.id.control_camera);
		controlPicture = (LinearLayout) findViewById(R.id.bottom_bar_show_adjunct_activity);
		takePreview = (ImageView) findViewById(R.id.take_picture_preview);
		takePreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ivShowLastPhoto = (ImageView) findViewById(R.id.take_picture_lastphoto);
		zoomControl = (SeekBar) findViewById(R.id.zoom_control);
		seekBarContainer = findViewById(R.id.camera_seek_container);
		zoomControl.setOnSeekBarChangeListener(this);

		// The popup is created here, and initRotateView later reads a rotatable view from its
		// content.
		cameraSettingPop = new PopupWindows(this);

		cameraSettingPop.setContentView(R.layout.camera_setting_popup);
		ListView settingList = (ListView) cameraSettingPop.getContentView()
				.findViewById(R.id.camera_setting_list);
		settingList.setOnItemClickListener(this);

	}

	/**
	 * Collects the views that the orientation listener turns together when the device rotates.
	 */
	private void initRotateView() {
		rotateViewList = new ArrayList<Rotatable>();

		Rotatable takeAgainView = ((Rotatable) findViewById(R.id.take_picture_again));
		Rotatable takeBackView = ((Rotatable) findViewById(R.id.take_picture_back));
		Rotatable takeConfirmView = ((Rotatable) findViewById(R.id.take_picture_confirm));
		Rotatable takeRetryView = ((Rotatable) findViewById(R.id.take_picture_retry));
		Rotatable settingListView = (Rotatable) cameraSettingPop
				.getContentView().findViewById(R.id.rotate_setting_list);

		rotateViewList.add(takeAgainView);
		rotateViewList.add(takeBackView);
		rotateViewList.add(takeConfirmView);
		rotateViewList.add(takeRetryView);
		rotateViewList.add(settingListView);

		if (takePhotoMode == TAKE_MODE_SINGEL) {
			((View)takeAgainView).setVisibility(View.GONE);
			
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			if (currentPhoto != null) {
				if (currentPhoto.getLocation() != null) {
					photos.push(currentPhoto);
				}
			}
			confirmCamera();
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Camera.open() opens the first back-facing camera, or returns null if there is none. A new
	 * CameraPreview is added on every resume, and onPause removes it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mCamera = Camera.open();

		if (mCamera != null) {
			Camera.Parameters param = mCamera.getParameters();
			int maxZoom = param.getMaxZoom();
			// The zoom bar is shown only when the camera reports a maximum zoom above 0.
			if (maxZoom > 0) {
				zoomControl.setVisibility(View.VISIBLE);
				zoomControl.setMax(param.getMaxZoom());
				zoomControl.setProgress(param.getZoom());
			} else {
				zoomControl.setVisibility(View.GONE);
			}

			mCamera.setZoomChangeListener(this);

			cameraCurrentlyLocked = defaultCameraId;
			mPreview = new CameraPreview(this);

			if (cameraCurrentlyLocked > -1) {
				mPreview.setCamera(mCamera, cameraCurrentlyLocked);
			}

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			parentPreview.addView(mPreview, params);

			TextView imgSize = (TextView) findViewById(R.id.camera_pic_size);
			Camera.Size currSize = param.getPictureSize();
			if (currSize != null) {
				imgSize.setText(currSize.width + "x" + currSize.height);
			}
		}

		mOrientationListener.enable();

		// Restores the saved size index. If none is saved, the default index is computed and
		// saved. A saved index past the end of the list, such as 12 when there are 10 sizes, falls
		// back to the default without overwriting the stored value.
		int position = getPictureSizePosition();
		List<CameraSizeBean> showList = getSupportedPictureSizes(mCamera);
		if (position == -1 || mCamera == null) {
			selectedIndex = getDefaultIndex(showList);
			changeCameraSize(showList.get(selectedIndex));
			setPictureSizePosition(selectedIndex);
		} else {
			if (position < showList.size()) {
				changeCameraSize(showList.get(position));
			} else {
				changeCameraSize(showList.get(getDefaultIndex(showList)));
			}
		}

	}

	/**
	 * Index of the default size; showSettingPop also checks this item when no position has been
	 * saved.
	 */
	private int selectedIndex = -1;

	/**
	 * Picks the largest size of at most 8,000,000 pixels. For 640x480 (307,200), 3264x2448
	 * (7,990,272) and 4000x3000 (12,000,000), it returns the index of 3264x2448. If no size fits,
	 * it returns the index of the smallest area. A null or empty list gives -1.
	 */
	private int getDefaultIndex(List<CameraSizeBean> sizeList) {
		selectedIndex = -1;
		if (sizeList == null || sizeList.size() == 0) {
			return selectedIndex;
		}
		Camera.Size selectedSize = null;
		// 先找不超过800万像素且最接近的那个
		int pixels = 8 * 1000000;

		int i = 0;
		for (i = 0; i < sizeList.size(); i++) {
			Camera.Size size = sizeList.get(i).getSize();
			if (size.width * size.height <= pixels) {
				if (selectedSize == null) {
					selectedSize = size;
					selectedIndex = i;
				} else if (size.width * size.height > selectedSize.width
						* selectedSize.height) {
					selectedSize = size;
					selectedIndex = i;
				}
			}
		}
		// A non-null selectedSize means at least one size met the limit, so the fallback pass is
		// skipped.
		if (selectedSize != null) {
			return selectedIndex;
		}
		// 没有符合条件的则取像素最小的
		selectedSize = sizeList.get(0).getSize();
		selectedIndex = 0;
		for (i = 1; i < sizeList.size(); i++) {
			Camera.Size size = sizeList.get(i).getSize();
			if (size.width * size.height < selectedSize.width
					* selectedSize.height) {
				selectedSize = size;
				selectedIndex = i;
			}
		}
		return selectedIndex;

	}

	/**
	 * The zoom listener and the preview's camera are detached before release. mCamera is set to
	 * null so the next onResume opens it again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			mCamera.setZoomChangeListener(null);
			if (cameraCurrentlyLocked > -1) {
				mPreview.setCamera(null, cameraCurrentlyLocked);
			}
			mCamera.release();
			parentPreview.removeView(mPreview);
			mCamera = null;
		}
		mOrientationListener.disable();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds the service bound in onCreate, only while mIsBound reports it is still bound.
		if (mIsBound) {
			unbindService(mConnection);
		}
		System.gc();
	}

	/**
	 * Time of the last accepted click; clicks within 130 ms of it are ignored. With clicks at 1000
	 * and 1100 ms, the second is dropped because 100 is not above 130.
	 */
	private long lastClickTime = 0;
	private static final int MIN_CLICK_DELAY_TIME = 130;

	public void cameraOnClick(View v) {
		long currentTime = System.currentTimeMillis();
		if ((currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			if (v.getId() == R.id.take_picture) {
				// jpegFinish goes from 0 to 1 to block further shots until a review button sets it
				// back to 0.
				if (jpegFinish == 0) {
					jpegFinish = 1;
					takePicture();
				}
			} else if (v.getId() == R.id.take_picture_again) {
				// Take again: keeps the shot, shows it as the thumbnail and prepares a new
				// currentPhoto path for the next capture.
				photos.push(currentPhoto);
				setLastPhotoShow(currentPhoto);
				againTakePicture();
				hidePostCaptureAlert();
				jpegFinish = 0;
			} else if (v.getId() == R.id.take_picture_back) {
				cancleCamera();
				hidePostCaptureAlert();
				jpegFinish = 0;
			} else if (v.getId() == R.id.take_picture_confirm) {
				photos.push(currentPhoto);
				confirmCamera();
				hidePostCaptureAlert();
				jpegFinish = 0;
				finish();
			} else if (v.getId() == R.id.take_picture_retry) {
				retryTakePic();
				hidePostCaptureAlert();
				jpegFinish = 0;
			} else if (v.getId() == R.id.camera_pic_size
					|| v.getId() == R.id.camera_pic_size_iv) {
				View view = findViewById(R.id.camera_pic_size);
				showSettingPop(view);
			}
		}
	}

	/**
	 * @param lastPhoto
	 *            传空就不显示
	 */
	private void setLastPhotoShow(PhotoNameDefault lastPhoto) {
		// A null photo, or a bitmap that fails to load, hides the thumbnail and removes its click
		// listener. Otherwise the photo becomes lastPhoto and is drawn as an oval scaled to the
		// view's width.
		if (lastPhoto == null) {
			ivShowLastPhoto.setOnClickListener(null);
			ivShowLastPhoto.setVisibility(View.GONE);
		} else {
			Bitmap showBitmap = ImageResizer.getOvalBitmap(
					ivShowLastPhoto.getWidth(), lastPhoto.getPath());
			if (showBitmap == null) {
				ivShowLastPhoto.setOnClickListener(null);
				ivShowLastPhoto.setVisibility(View.GONE);
			} else {
				ivShowLastPhoto.setVisibility(View.VISIBLE);
				if (lastPhotoClickListener == null) {
					lastPhotoClickListener = new lastPhotoClickListener();
					ivShowLastPhoto.setOnClickListener(lastPhotoClickListener);
				}
				this.lastPhoto = lastPhoto;
				ivShowLastPhoto.setImageDrawable(new BitmapDrawable(showBitmap));
			}

		}
	}

	/**
	 * The adapter is built only on the first open, and later opens reuse the list. The checked row
	 * is the saved position, or selectedIndex when nothing is saved.
	 */
	private void showSettingPop(View v) {
		ListView screenSize = (ListView) cameraSettingPop.getContentView()
				.findViewById(R.id.camera_setting_list);
		if (screenSize.getAdapter() == null) {

			List<CameraSizeBean> showList = getSupportedPictureSizes(mCamera);
			int position = getPictureSizePosition();
			if (position == -1) {
				position = selectedIndex;
			}

			ShowOneTextAdaper screenAdapter = new ShowOneTextAdaper(this,
					R.layout.camera_pic_size_item, showList);
			screenSize.setItemsCanFocus(false);
			screenSize.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			screenSize.setAdapter(screenAdapter);
			if (position > -1) {
				screenSize.setItemChecked(position, true);
			}

			AdjunctListSetting.setShowPopupSize(cameraSettingPop,
					getResources()
							.getDimensionPixelOffset(
									R.dimen.common_dialog_size_width),
					getResources().getDimensionPixelOffset(
							R.dimen.common_dialog_size_small));
		}
		cameraSettingPop
				.showUp(
						v,
						0,
						-getResources().getDimensionPixelOffset(
								R.dimen.view_margin_large));
	}

	/**
	 * -1 means no size has been saved yet.
	 */
	private int getPictureSizePosition() {
		SharedPreferences sf = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		return sf.getInt(KEY_PICTURE_SIZE_POSITION, -1);
	}

	private void setPictureSizePosition(int position) {
		SharedPreferences sf = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// commit writes to storage synchronously before returning.
		sf.edit().putInt(KEY_PICTURE_SIZE_POSITION, position).commit();
	}

	/**
	 * 排序 小到大
	 * 
	 * 
	 */
	class SortByPicSize implements Comparator<Camera.Size> {

		@Override
		public int compare(Camera.Size o1, Camera.Size o2) {
			// Compares by height only. Collections.sort is stable, so sizes of equal height keep
			// the camera's order.
			return Integer.compare(o1.height, o2.height);
		}

	}

	/**
	 * Saved positions index into this list, so it must be built the same way each time: sorted by
	 * ascending height and wrapped in beans.
	 */
	private List<CameraSizeBean> getSupportedPictureSizes(Camera camera) {
		Camera.Parameters paramter = camera.getParameters();
		List<Camera.Size> sizeList = paramter.getSupportedPictureSizes();
		if (sizeList != null) {
			Collections.sort(sizeList, new SortByPicSize());
		}
		List<CameraSizeBean> showList = new ArrayList<CameraSizeBean>();
		for (int i = 0; i < sizeList.size(); i++) {
			showList.add(new CameraSizeBean(sizeList.get(i)));
		}
		return showList;
	}

	/**
	 * Removes the shot under review, then sends the photos already kept and closes.
	 */
	private void cancleCamera() {
		deleteCurrentFile();
		confirmCamera();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The viewer was opened for lastPhoto, which is the top of the stack, so a deletion pops
		// it. The thumbnail then shows the new top, or hides when the stack is empty.
		if (requestCode == REQUEST_CODE_LASTPHOTO) {
			boolean isDelete = data.getBooleanExtra("isdelete", false);
			if (isDelete) {
				photos.pop();
				setLastPhotoShow(photos.isEmpty() ? null : photos.peek());
			}
		}
	}

	private void confirmCamera() {
		// Sends the kept photos with an empty adjunct list.
		sendOptionResultBroadCast(new ArrayList<AdjunctBean>());
	}

	/**
	 * 相机点击确定调用 传递信息
	 */
	@SuppressWarnings("unchecked")
	private void sendOptionResultBroadCast(ArrayList<AdjunctBean> adjuncts) {
		// The copy goes into the intent before the field is cleared. Because the field is emptied,
		// a later exit sends an empty stack.
		Stack<PhotoNameDefault> taken = (Stack<PhotoNameDefault>) this.photos.clone();
		this.photos.clear();
		
		Intent intent = new Intent(RETURN_RESULT_ACTION);
		intent.putExtra(RETURN_SAVE_PHOTOS, taken);
		intent.putExtra(RETURN_SAVE_ADJUNCTS, adjuncts);
		// The same intent is set as the activity result and also broadcast.
		intent.putExtra("requestcode", 2);
		setResult(RESULT_OK, intent);
		sendBroadcast(intent);
	}

	/**
	 * 第二次拍照
	 */
	public void againTakePicture() {
		// Builds the next target as pictureDir + name + ".jpg" and restarts the live preview.
		String fileName = getPhotoName();
		currentPhoto = new PhotoNameDefault(pictureDir + fileName + ".jpg");
		resetCamera();
	}

	/**
	 * With pictureName "IMG" and unique 0, the result is "IMG_" plus a 14-digit stamp. Any other
	 * unique value returns pictureName unchanged, so each shot gets the same path.
	 */
	public String getPhotoName() {
		String fileName;
		if (unique == 0) {
			SimpleDateFormat formater = new SimpleDateFormat(
					TAKE_PHOTO_DATE_FORMAT);
			fileName = pictureName + "_" + formater.format(new Date());
		} else {
			fileName = pictureName;
		}
		return fileName;
	}

	private void retryTakePic() {
		deleteCurrentFile();
		againTakePicture();
	}

	/**
	 * Returns true when there is no path or no file. It returns false only when the delete itself
	 * fails.
	 */
	private boolean deleteCurrentFile() {
		boolean result = true;
		if (currentFile != null) {
			File pic = new File(currentFile);
			if (pic.exists()) {
				result = pic.delete();
			}
		}
		return result;
	}

	/**
	 * Undoes jpegCallback's view changes: shows the preview container and zoom bar, hides the
	 * still, rebinds the preview and restarts it.
	 */
	private void resetCamera() {
		if (parentPreview.getVisibility() == View.GONE) {
			parentPreview.setVisibility(View.VISIBLE);
			seekBarContainer.setVisibility(View.VISIBLE);
		}
		takePreview.setVisibility(View.GONE);
		mPreview.setCamera(mCamera, cameraCurrentlyLocked);
		mCamera.startPreview();
	}

	/**
	 * Only sets rotation and starts the capture; the image comes back in jpegCallback.
	 */
	private void takePicture() {
		setCameraRotaParams(mCamera);
	}

	/**
	 * Decodes as RGB_565, which uses half the memory of ARGB_8888, draws the text in white and
	 * re-encodes at quality 80. Both bitmaps are recycled, so neither may be used afterwards.
	 */
	private byte[] drawTextToRightBottom(byte[] datas, String text) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap oriBitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length,
				options);
		Bitmap bitmap = CameraUtil.drawTextToRightBottom(this, oriBitmap, text,
				Color.WHITE);
		oriBitmap.recycle();
		byte[] bs = CameraUtil.bitmapToByteArray(bitmap, BMP_JPEG_REFERENCE_VALUE);
		bitmap.recycle();
		return bs;
	}

	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] datas, Camera camera) {
			showPostCaptureAlert();
			currentFile = currentPhoto.getPath();
			Location location = getLocation();
			CameraUtil.savePictureFile(datas, currentFile, location, tableName,
					mzguid);
			int degrees = Exif.getOrientation(datas);
			int previewWidth = parentPreview.getWidth();
			int previewHeight = parentPreview.getHeight();
			Bitmap bitPreView = CameraUtil.decodeSampledBitmapFromFile(datas,
					previewWidth, previewHeight);
			// 获取图片需要旋转的角度
			int roate = mOrientation + CameraUtil.getDisplayRotation(CameraOldActivity.this);
			// Example: with mOrientation 90, display rotation 0 and EXIF 0, the result is
			// (360-90)%360+0 = 270.
			roate = (360 - roate) % 360 + degrees;
			Bitmap routeBitmap = CameraUtil.rotate(bitPreView, roate);
			takePreview.setImageBitmap(routeBitmap);
			CameraUtil.fadeIn(takePreview);

			// Hides the live preview and zoom bar so the still is seen; resetCamera shows them
			// again.
			parentPreview.setVisibility(View.GONE);
			seekBarContainer.setVisibility(View.GONE);

		}
	};

	/**
	 * 拍照后展示的病调整的按钮
	 */
	public void showPostCaptureAlert() {
		// Hides the size label and shooting controls and shows the review buttons;
		// hidePostCaptureAlert does the reverse.
		View setting = findViewById(R.id.camera_pic_size);
		CameraUtil.fadeOut(setting);
		CameraUtil.fadeOut(controlCamera);
		CameraUtil.fadeIn(controlPicture);
	}

	public void hidePostCaptureAlert() {
		View setting = findViewById(R.id.camera_pic_size);
		fadeIn(setting);
		fadeIn(controlCamera);
		fadeOut(controlPicture);
	}

	/**
	 * Runs a 400 ms fade from 0 to 1, only when the view is not visible, so repeated calls do
	 * nothing.
	 */
	public static void fadeIn(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
			Animation animation = new AlphaAnimation(0, 1);
			animation.setDuration(400);
			view.startAnimation(animation);
		}
	}

	/**
	 * Starts the fade and sets the view to GONE at once; the 400 ms animation still plays.
	 */
	public static void fadeOut(View view) {
		if (view.getVisibility() == View.VISIBLE) {
			Animation animation = new AlphaAnimation(1, 0);
			animation.setDuration(400);
			view.startAnimation(animation);
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * 1 from the capture click until a review button is pressed; cameraOnClick ignores the shutter
	 * while it is 1.
	 */
	private int jpegFinish = 0;

	/**
	 * Rotation must be set in the parameters before takePicture so that the saved JPEG carries it.
	 */
	public void setCameraRotaParams(Camera camera) {
		if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			setRotationParameter(params, cameraCurrentlyLocked, mOrientation);
			camera.setParameters(params);
			camera.takePicture(null, null, jpegCallback);
		}
	}

	/**
	 * For a back camera with info.orientation 90 and device orientation 270, the result is
	 * (90+270)%360 = 0. For a front camera with 270 and 90, it is (270-90+360)%360 = 180.
	 */
	private void setRotationParameter(Camera.Parameters parameters, int cameraId, int orientation) {

		int rotation = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, info);
			if (orientation != -1) {
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					rotation = (info.orientation - orientation + 360) % 360;
				} else {  // back-facing
					rotation = (info.orientation + orientation) % 360;
				}
			}
			parameters.setRotation(rotation);

	}

	/**
	 * Zoom callbacks from the camera are ignored; the seek bar sets the zoom.
	 */
	@Override
	public void onZoomChange(int zoomValue, boolean stopped, Camera camera) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Every progress change is sent to the camera, whether it comes from the user, from
		// updateSeekBar or from onResume.
		Camera.Parameters param = mCamera.getParameters();
		param.setZoom(progress);
		mCamera.setParameters(param);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	public void updateSeekBar(int zoomSize) {
		zoomControl.setProgress(zoomSize);
	}

	public void controalSeek(View view) {
		// The step is a tenth of the maximum, using integer division: a maximum of 30 gives 3, and
		// a maximum of 9 gives 0. SeekBar clamps the result to the range 0 to max.
		int preProgress = zoomControl.getMax() / 10;
		if (view.getId() == R.id.seek_sub) {
			updateSeekBar(zoomControl.getProgress() - preProgress);
		} else if (view.getId() == R.id.seek_add) {
			updateSeekBar(zoomControl.getProgress() + preProgress);
		}
	}

	/**
	 * Opens the viewer for lastPhoto with a request code, so a deletion returns through
	 * onActivityResult.
	 */
	private class lastPhotoClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (lastPhoto != null) {
				Intent intent = new Intent(CameraOldActivity.this,
						MSinglePhotoShowActivity.class);
				intent.putExtra("lastphoto", lastPhoto);
				startActivityForResult(intent, REQUEST_CODE_LASTPHOTO);
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the size list saves its index; the clicked item is then applied as the picture
		// size.
		if (parent.getId() == R.id.camera_setting_list) {
			setPictureSizePosition(position);
		}
		ShowOneTextAdaper adapter = (ShowOneTextAdaper) parent.getAdapter();
		changeCameraSize((CameraSizeBean) adapter.getItem(position));
	}

	/**
	 * Keeps the last known rounded orientation and rotates the registered views when it changes.
	 */
	private class MyOrientationEventListener extends OrientationEventListener {
		private MyOrientationEventListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// We keep the last known orientation. So if the user first orient
			// the camera then point the camera to floor or sky, we still have
			// the correct orientation.
			if (orientation == ORIENTATION_UNKNOWN)
				return;
			int hisOrientation = mOrientation;
			mOrientation = CameraUtil.roundOrientation(orientation, mOrientation);
			// When the screen is unlocked, display rotation may change. Always
			// calculate the up-to-date orientationCompensation.
			
			if (mOrientation != hisOrientation) {
				int roate = mOrientation + CameraUtil.getDisplayRotation(CameraOldActivity.this);
				// A combined angle of 180 or 540 is turned into 0 when hisOrientation meets the
				// test. Otherwise the update is skipped and the views keep their angle, although
				// mOrientation has already changed.
				if (roate == 180 || roate == 540) {
					if (hisOrientation == 90 || hisOrientation % 90 % 3 == 0) {
						roate = 0;
					} else {
						return;
					}
				}
				for (Rotatable r : CameraOldActivity.this.rotateViewList) {
					r.setOrientation(roate, true);
				}
			}

		}
	}


	private void changeCameraSize(CameraSizeBean cameraSizeBean) {
		Camera.Size selectSize = cameraSizeBean.getSize();
		Camera.Parameters cameraParam = mCamera.getParameters();
		// Camera.Size.equals compares width and height, so an unchanged size skips setParameters
		// and the relayout.
		if (!cameraParam.getPictureSize().equals(selectSize)) {
			cameraParam.setPictureSize(selectSize.width, selectSize.height);

			mCamera.setParameters(cameraParam);
			mPreview.invalidate();
			mPreview.requestLayout();
			TextView imgSize = (TextView) findViewById(R.id.camera_pic_size);
			Camera.Size currSize = cameraParam.getPictureSize();
			if (currSize != null) {
				imgSize.setText(currSize.width + "x" + currSize.height);
			}

		}
	}

	
}
