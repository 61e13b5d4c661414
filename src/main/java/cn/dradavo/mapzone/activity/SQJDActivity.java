/*
 * Shows a form for requesting a tree-species identification on one record, with buttons to take
 * photos, browse them and upload attachments. The record guid arrives as an Intent extra;
 * initFormView uses it to filter the loaded form, and the photo helpers receive it. All three
 * title-bar buttons share titleListener, which acts on the clicked button's text. They use the
 * form view and the UploadAndDown instance that onCreate assigns.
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

public class SQJDActivity extends BaseActivity {

    public static final String INTENT_SZBH = "SZBH";
    /**
     * Extra key for the record guid that ties the form data and photos to one record.
     */
    public static final String INTENT_MZGUID= "INTENT_MZGUID";

    private String szbh;    // 所选择的古树编号
    private String mzguid;
    private UniFormView uniFormView;
    private UniForm uniForm;

    @Override
    public void initHeadTitle() {

    }

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        StatusBarUtil.setWindowStatusBarColor(this);

        szbh = getIntent().getStringExtra(INTENT_SZBH);
        // getStringExtra returns null when the caller did not supply the extra.
        mzguid = getIntent().getStringExtra(INTENT_MZGUID);

        setContentView(R.layout.activity_sq_szjd);
        setTitle("申请树种鉴定");
        initFormView();
        // These labels double as the case strings in titleListener; changing one without the other
        // leaves that button inert.
        addMenuButton("拍照",titleListener);
        addMenuButton("照片",titleListener);
        addMenuButton("上传",titleListener);

        // Assigned after the buttons exist, but the listener only touches uploadAndDown inside
        // onClick, after onCreate has returned.
        uploadAndDown = new UploadAndDown(message, MapzoneConfig.getInstance().getMZRootPath());

    }

    private View.OnClickListener titleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            String s = tv.getText().toString();
            // There is no default branch, so text that matches none of the three cases is ignored.
            switch (s){
                // Row 0 of the species-identification table in the form loaded by initFormView is
                // passed along with the guid and table name.
                case "拍照":
                    //拍照
                    ToolBoxHelper.takePicture(SQJDActivity.this, mzguid,GSMMConstances.TABLE_树种鉴定表,uniFormView.getForm().getDataRow(GSMMConstances.TABLE_树种鉴定表, 0));
                    break;
                case "照片":
                    ToolBoxHelper.browsePictures(SQJDActivity.this, GSMMConstances.TABLE_树种鉴定表, mzguid);
                    break;
                // Credentials combine the attachment folder, the upload endpoint built by
                // appending uploadAdjunct.do to the service URL, the project id, and the current
                // login's user and token. The upload source is DataManager's data path made
                // absolute.
                case "上传":
                    //上传
                    AttachmentBean attachmentBean = new AttachmentBean(
                            MapzoneConfig.getInstance().getMZAttachmentPath(),
                            Constances.SERVICE_URL() + "uploadAdjunct.do",
                            getProjectId(),
                            LoginCAS.getInstance().getLoginInfo().getUser(),
                            LoginCAS.getInstance().getLoginInfo().getToken());

                    attachmentBean.setToCAS(1);

                    //上传目录
                    String dojectPath = new File(DataManager.getInstance()
                            .getDataPath()).getAbsolutePath();

                    uploadAndDown.upLoadBlockActivity(dojectPath,
                            Constances.getSERVICE_IP(),
                            Constances.getDataProject(context),SQJDActivity.this,
                            null, attachmentBean);


                    break;
            }
        }
    };

    /**
     * Loads the HNGS_SZJD_SQ form definition, resets it, binds it to the scroll form view, and
     * loads rows filtered by mzguid. Doubling single quotes turns x'y into mzguid='x''y'. A null
     * guid is turned by String.valueOf into the text null.
     */
    private void initFormView()
    {
        ScrollFormView scForm = findViewById(R.id.scrollformview);
        uniFormView = scForm.getFormView();
        uniForm = DataManager.getInstance().getForm("HNGS_SZJD_SQ");
        uniForm.reset();
        uniFormView.prepareView(uniForm);
        uniFormView.setContentFitToView(true);
        // 转义单引号，避免拼接进查询条件时被注入
        uniFormView.loadData(GSMMConstances.TABLE_树种鉴定表, "mzguid='" + String.valueOf(mzguid).replace("'", "''") + "'");
    }

    private UploadAndDown uploadAndDown;
    private UploadAndDownMessage message = new UploadAndDownMessage() {

        @Override
        public void onSuccess(String message, Object arg1) {

        }

        @Override
        public void onReceiveMessage(int state, String message, Object arg2) {

        }

        @Override
        public void onFail(String message, Object arg2) {

        }

    };

    /**
     * Returns the main id resource when the secondary id resource is null or empty. Otherwise it
     * returns main-secondary, for example A and B give A-B.
     */
    public String getProjectId() {
        String secondaryId = getResources().getString(R.string.secondary_mapzone_id);
        String mainId = getResources().getString(R.string.mapzone_id);
        if (TextUtils.isEmpty(secondaryId)) {
            return mainId;
        }
        return mainId + "-" + secondaryId;
    }
}
