/*
 * Shows one photo passed in the launching intent under "lastphoto" and lets the user open a
 * details dialog for it or delete its file. onCreate wires the views first, then setShow reads the
 * photo and derives its display name. The details and delete buttons act only once that photo is
 * non-null. Every way out goes through onBack, which sets a result carrying an "isdelete" flag and
 * finishes, so the caller can tell whether the file was removed.
 */
package main.com.mapzone_utils_camera.photo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvetec_utils_camera.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import main.com.mapzone_utils_camera.PhotoNameDefault;
import main.com.mapzone_utils_camera.util.AlertDialogs;

public class MSinglePhotoShowActivity extends CameraBaseActivity implements View.OnClickListener {
	private ImageView imageView;
	private String photoName;
	private PhotoNameDefault photo;
	/**
	 * Set in onCreate before setShow runs, and used later for toasts and for the TextViews built
	 * in the details dialog.
	 */
	private Context context;
	private TextView headtitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picshow);
		initView();
		context = this;
		setShow();
	}

	private void initView() {
		imageView = (ImageView) findViewById(R.id.img);
		// Up and down controls are hidden because this screen shows only one photo.
		findViewById(R.id.up).setVisibility(View.INVISIBLE);
		findViewById(R.id.down).setVisibility(View.INVISIBLE);
		findViewById(R.id.yhswphoto_activity_backs).setOnClickListener(this);
		headtitle = (TextView) findViewById(R.id.yhswheadtitle);
		headtitle.setText("照片浏览");
		findViewById(R.id.yhswheaddetails).setOnClickListener(this);
		findViewById(R.id.yhswheaddelete).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int resID = v.getId();
		if (resID == R.id.yhswphoto_activity_backs) {
			onBack(false);
		} else if (resID == R.id.yhswheaddetails && photo != null) {
			showDetailDialog();
		} else if (resID == R.id.yhswheaddelete && photo != null) {
			shwoDeleteDialog();
		}
	}

	private void setShow() {
		try {
			// A missing extra leaves photo null, and the getPath call below then throws a
			// NullPointerException; a wrong type throws a ClassCastException. Both are caught as
			// RuntimeException, which shows the toast.
			photo = (PhotoNameDefault) getIntent().getSerializableExtra("lastphoto");
			String photopath = photo.getPath();
			// Takes the text between the last "/" and the last ".", e.g.
			// "/sdcard/pics/IMG_001.jpg" gives "IMG_001"; a null path or one without a dot gives
			// "".
			photoName = photopath != null && photopath.contains(".") ? photopath.substring(photopath.lastIndexOf("/") + 1, photopath.lastIndexOf(".")) : "";
			imageView.setImageDrawable(Drawable.createFromPath(photo.getPath()));
		} catch (RuntimeException e) {
			Toast.makeText(this, "抱歉，加载照片失败，请重试！", Toast.LENGTH_LONG).show();
		}
	}

	private void showDetailDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.takephoto_detail_layout, null);
		showContent(view, R.id.takephoto_detail_name, "文件名", photoName);
		showContent(view, R.id.takephoto_detail_path, "路径", photo.getPath());
		showContent(view, R.id.takephoto_detail_coorx, "X坐标", photo.getLocation()[0] + "");
		showContent(view, R.id.takephoto_detail_coory, "Y坐标", photo.getLocation()[1] + "");
		// The stored time is parsed as a 14-digit yyyyMMddHHmmss string, and the same formatter is
		// then switched to the dashed pattern for output. Any parse failure falls back to showing
		// the raw string.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		try {
			Date date = format.parse(photo.getTime());
			format.applyPattern("yyyy-MM-dd HH:mm:ss");
			showContent(view, R.id.takephoto_detail_datetime, "文件修改时间", format.format(date));
		} catch (Exception e) {
			showContent(view, R.id.takephoto_detail_datetime, "文件修改时间", photo.getTime());
		}
		// Only the image bounds are decoded, so the resolution is read without loading the bitmap
		// into memory.
		BitmapFactory.Options options = decodeImgSizeFromFile(photo.getPath());
		showContent(view, R.id.takephoto_detail_resolution, "分辨率", options.outWidth + "x" + options.outHeight);
		LinearLayout extraLayout = (LinearLayout) view.findViewById(R.id.extra_direction);
		extraLayout.setVisibility(View.VISIBLE);
		TextView firstText = new TextView(context);
		firstText.setText("111111111111");
		extraLayout.addView(firstText);
		TextView secondText = new TextView(context);
		secondText.setText("222222222222222");
		extraLayout.addView(secondText);
		AlertDialogs.getInstance().showCustomViewDialog(this, "详情", view);
	}

	/**
	 * Each row id must name a ViewGroup whose first two children are TextViews: the label, then
	 * the value.
	 */
	private void showContent(View view, int resid, String title, String content) {
		ViewGroup viewTo = (ViewGroup) view.findViewById(resid);
		((TextView) viewTo.getChildAt(0)).setText(title);
		((TextView) viewTo.getChildAt(1)).setText(content);
	}

	private void shwoDeleteDialog() {
		AlertDialogs.getInstance().showCustomViewDialog(this, "删除", "是否删除照片？", false, new AlertDialogs.DialogOnClickListener() {
			@Override
			public void onClickListener(View v, Dialog dialog) {
				// Any button dismisses the dialog, but only dialog_sure deletes the file.
				if (v.getId() == R.id.dialog_sure) {
					deleteCurrentPic();
				}
				dialog.dismiss();
			}
		});
	}

	public static BitmapFactory.Options decodeImgSizeFromFile(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 只解析图片边沿，获取宽高
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options;
	}

	/**
	 * If the file is already gone, nothing happens: no toast, and the activity stays open.
	 */
	private void deleteCurrentPic() {
		File file = new File(photo.getPath());
		if (file.exists()) {
			boolean delete = file.delete();
			if (delete) {
				onBack(true);
			} else {
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sets result code 273 with the isdelete flag, then closes the activity.
	 */
	private void onBack(boolean isDel) {
		Intent intent = new Intent();
		intent.putExtra("isdelete", isDel);
		setResult(273, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		onBack(false);
		super.onBackPressed();
	}
}
