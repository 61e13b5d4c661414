/*
 * Shows the HNGS_SC form filled with the row of the health-check table whose mzguid matches the
 * one passed in the intent. The title bar offers three buttons, routed by their labels, to take a
 * photo for that row, browse its photos, or upload project data with attachments. The upload is
 * done by an UploadAndDown built in onCreate with the empty callback object below.
 */
package cn.dradavo.mapzone.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.dradavo.hngsmm.R;
import cn.dradavo.mapzone.hngsmm.GSMMConstances;
import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzone.util.StatusBarUtil;
import cn.dradavo.mapzone.util.ToolBoxHelper;
import cn.dradavo.mapzoneloginmodule.LoginCAS;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.mzform.view.ScrollFormView;
import com.draderio.mapzone.mzform.view.UniFormView;
import com.draderio.mapzone.uniform.core.UniForm;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.tornelor.AttachmentBean;
import com.tordedor.UploadAndDown;
import com.tordedor.UploadAndDownMessage;

import java.io.File;

public class JKZDActivity extends BaseActivity {

	/**
	 * Extra keys callers use when starting this screen; onCreate reads both values.
	 */
	public static final String INTENT_SZBH = "SZBH";
	public static final String INTENT_MZGUID = "INTENT_MZGUID";

	private String szbh;
	private String mzguid;
	private UniForm uniForm;
	private UniFormView uniFormView;
	private UploadAndDown uploadAndDown;

	@Override
	protected boolean keycodeBack() {
		return false;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setWindowStatusBarColor(this);
		szbh = getIntent().getStringExtra(INTENT_SZBH);
		mzguid = getIntent().getStringExtra(INTENT_MZGUID);

		setContentView(R.layout.activity_jkzd);
		setTitle("健康诊断");
		initFormView();

		addMenuButton("拍照", titleListener);
		addMenuButton("照片", titleListener);
		addMenuButton("上传", titleListener);

		// message is a field initializer, so it already exists when the uploader is built here.
		uploadAndDown = new UploadAndDown(message, MapzoneConfig.getInstance().getMZRootPath());
	}

	@Override
	public void initHeadTitle() {
	}

	private void initFormView() {
		ScrollFormView scrollFormView = (ScrollFormView) findViewById(R.id.scrollformview);
		uniFormView = scrollFormView.getFormView();

		uniForm = DataManager.getInstance().getForm("HNGS_SC");
		uniForm.reset();
		uniFormView.prepareView(uniForm);
		uniFormView.setContentFitToView(true);
		// 单引号转义，防止拼接的查询条件被篡改
		uniFormView.loadData(GSMMConstances.TABLE_健康诊断表, "mzguid='" + String.valueOf(mzguid).replace("'", "''") + "'");
	}

	private View.OnClickListener titleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String menuName = ((TextView) v).getText().toString();
			// Switches on the button text, so each case must match the labels given to
			// addMenuButton exactly.
			switch (menuName) {
				case "拍照":
					// The photo is tied to row 0 of the health-check table in the loaded form, the
					// row found by mzguid.
					ToolBoxHelper.takePicture(JKZDActivity.this, mzguid, GSMMConstances.TABLE_健康诊断表, uniFormView.getForm().getDataRow(GSMMConstances.TABLE_健康诊断表, 0));
					break;
				case "照片":
					ToolBoxHelper.browsePictures(JKZDActivity.this, GSMMConstances.TABLE_健康诊断表, mzguid);
					break;
				case "上传":
					// Holds the local attachment folder, the upload URL, the project id and the
					// logged-in user and token for the upload.
					AttachmentBean bean = new AttachmentBean(MapzoneConfig.getInstance().getMZAttachmentPath(),
							Constances.SERVICE_URL() + "uploadAdjunct.do",
							getProjectId(),
							LoginCAS.getInstance().getLoginInfo().getUser(),
							LoginCAS.getInstance().getLoginInfo().getToken());
					bean.setToCAS(1);
					// Sends the folder of the current project data, using the service address and
					// project from Constances.
					uploadAndDown.upLoadBlockActivity(
							new File(DataManager.getInstance().getDataPath()).getAbsolutePath(),
							Constances.getSERVICE_IP(),
							Constances.getDataProject(context), JKZDActivity.this, null, bean);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Joins the two resource ids with a dash when the secondary one is set, e.g. "A" and "B" give
	 * "A-B", while an empty secondary gives just "A".
	 */
	public String getProjectId() {
		String secondary_mapzoneid = getResources().getString(R.string.secondary_mapzone_id);
		String mapzoneid = getResources().getString(R.string.mapzone_id);

		if (!TextUtils.isEmpty(secondary_mapzoneid)) {
			mapzoneid += "-" + secondary_mapzoneid;
		}
		return mapzoneid;
	}

	/**
	 * Every callback is empty, so upload results don't change anything on this screen.
	 */
	private UploadAndDownMessage message = new UploadAndDownMessage() {

		@Override
		public void onSuccess(String message, Object object) {
		}

		@Override
		public void onFail(String message, Object object) {

		}

		@Override
		public void onReceiveMessage(int i, String s, Object o) {

		}
	};
}
