/*
 * Shows a form for requesting an expert consultation on one record, and lets the user take, browse
 * and upload attachments for it. onCreate reads the record's mzguid from the launching Intent and
 * builds the form through initFormView. It then adds three title-bar buttons that share
 * titleListener, which acts on the text of the button clicked. The form view and the UploadAndDown
 * instance are assigned in onCreate and only read later by the listener, so every click depends on
 * onCreate having finished.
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

/**
 * Function ： 申请专家会诊
 */

public class SQHZActivity extends BaseActivity {


    public static final String INTENT_SZBH = "SZBH";
    /**
     * Intent extra key for the record guid. It is the only value used to filter the loaded form
     * data, and it is what the photo helpers receive.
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

        // Either extra may be absent, in which case getStringExtra returns null.
        szbh = getIntent().getStringExtra(INTENT_SZBH);
        mzguid = getIntent().getStringExtra(INTENT_MZGUID);

        setContentView(R.layout.activity_sq_szhz);

        setTitle("申请专家会诊");
        initFormView();
        // The label passed here is also the switch key in titleListener, so each label must match
        // its case string exactly.
        addMenuButton("拍照",titleListener);
        addMenuButton("照片",titleListener);
        addMenuButton("上传",titleListener);

        // The listener reads uploadAndDown only when a button is clicked, and by then this line
        // has assigned it.
        uploadAndDown = new UploadAndDown(message, MapzoneConfig.getInstance().getMZRootPath());
    }

    private View.OnClickListener titleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            String s = tv.getText().toString();
            // Dispatch is by visible label text. A label with no matching case, such as one
            // renamed in only one place, does nothing, since there is no default branch.
            switch (s){
                // Hands the photo helper the record guid, the consultation table name, and row 0
                // of that table in the form that initFormView loaded.
                case "拍照":
                    //拍照
                    ToolBoxHelper.takePicture(SQHZActivity.this, mzguid,GSMMConstances.TABLE_专家会诊表, uniFormView.getForm().getDataRow(GSMMConstances.TABLE_专家会诊表, 0));
                    break;
                case "照片":
                    ToolBoxHelper.browsePictures(SQHZActivity.this, GSMMConstances.TABLE_专家会诊表, mzguid);
                    break;
                // Builds upload credentials from the configured attachment folder, the service URL
                // with uploadAdjunct.do appended, the id from getProjectId, and the logged-in user
                // and token. It then uploads from the absolute form of DataManager's data path.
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
                            Constances.getDataProject(context),SQHZActivity.this,
                            null, attachmentBean);


                    break;
            }
        }
    };

    /**
     * Binds the consultation-request form definition to the scroll form view and runs reset() on
     * it before prepareView. It then loads only the rows whose mzguid equals the Intent value.
     * Single quotes are doubled, so mzguid a'b gives the filter mzguid='a''b'. A null mzguid
     * becomes the text null through String.valueOf, giving mzguid='null'.
     */
    private void initFormView()
    {
        ScrollFormView scForm = findViewById(R.id.scrollformview);
        uniFormView = scForm.getFormView();
        uniForm = DataManager.getInstance().getForm("HNGS_ZJHZ_SQ");
        uniForm.reset();

        uniFormView.prepareView(uniForm);
        uniFormView.setContentFitToView(true);
        // 转义单引号，避免拼接进查询条件时被注入
        uniFormView.loadData(GSMMConstances.TABLE_专家会诊表, "mzguid='" + String.valueOf(mzguid).replace("'", "''") + "'");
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
     * Builds the project id sent with uploads from two string resources. It returns the main id
     * alone when the secondary id is empty, and otherwise joins both with a hyphen: main A and
     * secondary B give A-B.
     */
    public String getProjectId() {
        String secondaryId = getResources().getString(R.string.secondary_mapzone_id);
        String mainId = getResources().getString(R.string.mapzone_id);
        // TextUtils.isEmpty counts both null and "" as empty.
        if (TextUtils.isEmpty(secondaryId)) {
            return mainId;
        }
        return mainId + "-" + secondaryId;
    }
}
