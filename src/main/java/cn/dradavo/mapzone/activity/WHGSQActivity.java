/*
 * Edits one record of the 古树群 table, chosen by the mzguid passed in the intent, through the form
 * named HNGS_GSQ_PT_WH, with buttons to photograph, browse photos and upload. onCreate reads the
 * id first, binds and loads the form, then adds the title-bar buttons and creates the uploader.
 * Edits set isUpdata, and longitude or latitude edits rebuild and save the row geometry at once.
 * Upload stamps and saves the row before starting the transfer and then clears isUpdata, which
 * keycodeBack checks before letting the user leave.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.dradavo.hngsmm.R;
import cn.dradavo.mapzone.application.MZApplication;
import cn.dradavo.mapzone.hngsmm.GSMMConstances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzone.util.StatusBarUtil;
import cn.dradavo.mapzone.util.ToolBoxHelper;
import cn.dradavo.mapzoneloginmodule.LoginCAS;

import com.lorvetec.api.geometry.mzPoint;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.mzform.view.ScrollFormView;
import com.draderio.mapzone.mzform.view.UniFormView;
import com.draderio.mapzone.uniform.core.UniCell;
import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.core.UniLabelCell;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.panel.Uni_BasePanel;
import com.draderio.mapzone.uniform.panel2.utils.Uni_BaseFragment;
import com.draderio.mapzone.uniform.view.IUniFormViewListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.tornelor.AttachmentBean;
import com.tordedor.UploadAndDown;
import com.tordedor.UploadAndDownMessage;

import java.io.File;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

/**
 * 古树群维护页面
 */
public class WHGSQActivity extends BaseActivity {

    /**
     * Key of the intent extra holding the record id. It has to be read before the form loads,
     * because the row filter uses it.
     */
    public static final String INTENT_MZGUID = "INTENT_MZGUID";
    public static final String INTENT_SZBH = "SZBH";

    private String mzguid;
    private UniForm uniForm;
    private UniFormView uniFormView;
    private UploadAndDown uploadAndDown;
    /**
     * Becomes true on any cell edit and false once an upload is started, and decides whether the
     * back key shows the exit confirmation.
     */
    private boolean isUpdata = false;

    @Override
    protected boolean keycodeBack() {
        // Any dialog button dismisses the dialog, but the activity is removed from the stack and
        // finished only when that button is not the cancel one.
        if (isUpdata) {
            AlertDialogs.getInstance()
                    .showCustomViewDialog(WHGSQActivity.this, cn.dradavo.mapzone.constances.Constances.app_name,
                            "确认不提交数据，直接退出？", false,
                            new AlertDialogs.DialogOnClickListener() {
                                @Override
                                public void onClickListener(View view, Dialog dialog) {
                                    dialog.dismiss();
                                    if (view.getId() != R.id.dialog_cancel) {
                                        MZApplication.getInstance().removeStack(WHGSQActivity.this);
                                        finish();
                                    }
                                }
                            });
        } else {
            MZApplication.getInstance().removeStack(this);
            finish();
        }
        // True is returned whether the page closes now or waits for the dialog.
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setWindowStatusBarColor(this);

        // Set before initFormView, because the load filter is built from this id.
        mzguid = getIntent().getStringExtra(INTENT_MZGUID);
        // 初始化视图
        setContentView(R.layout.activity_jkzd);
        setTitle("因子维护");
        initFormView();

        // titleListener compares the clicked view's text to these strings, so labels and cases
        // must change together.
        addMenuButton("拍照", titleListener);
        addMenuButton("照片", titleListener);
        addMenuButton("上传", titleListener);

        // The message field is initialized when the object is built, so it already exists here.
        uploadAndDown = new UploadAndDown(message, MapzoneConfig.getInstance().getMZRootPath());
    }

    @Override
    public void initHeadTitle() {}

    private void initFormView() {
        ScrollFormView scrollFormView = findViewById(R.id.scrollformview);
        uniFormView = scrollFormView.getFormView();
        // Fetched by name from the DataManager singleton and reset before being bound to the view
        // and loaded.
        uniForm = DataManager.getInstance().getForm("HNGS_GSQ_PT_WH");
        uniForm.reset();
        uniFormView.prepareView(uniForm);
        // formListener is declared further down, but as a field initializer it is assigned before
        // onCreate runs, so it is not null here.
        uniFormView.setFormViewListener(formListener);
        uniFormView.setContentFitToView(true);
        // Apostrophes in the id are doubled to keep it inside the quoted literal, e.g. x'y becomes
        // mzguid='x''y'. A null extra turns into the literal text null.
        uniFormView.loadData(
                GSMMConstances.TABLE_古树群,
                "mzguid='" + String.valueOf(mzguid).replace("'", "''") + "'");
    }

    // 标题栏监听事件
    private View.OnClickListener titleListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Text that matches none of the three labels does nothing.
                    String text = ((TextView) v).getText().toString();
                    switch (text) {
                        case "拍照":
                            // The photo is tied to the record id, the table name and row 0 as held
                            // by the view's form.
                            ToolBoxHelper.takePicture(
                                    WHGSQActivity.this,
                                    mzguid,
                                    GSMMConstances.TABLE_古树群,
                                    uniFormView
                                            .getForm()
                                            .getDataRow(GSMMConstances.TABLE_古树群, 0));
                            break;
                        case "照片":
                            ToolBoxHelper.browsePictures(
                                    WHGSQActivity.this,
                                    GSMMConstances.TABLE_古树群,
                                    mzguid);
                            break;

                        case "上传":
                            DataRow dataRow = uniForm.getDataRow(GSMMConstances.TABLE_古树群, 0);
                            // The intent id is written back and three status fields get fixed
                            // codes before the row is saved.
                            dataRow.setValue(GSMMConstances.TABLE_古树群_MZGUID, mzguid);
                            dataRow.setValue(GSMMConstances.TABLE_古树群_审核状态, "1");
                            dataRow.setValue(GSMMConstances.TABLE_古树群_待办操作, "1");
                            dataRow.setValue(GSMMConstances.TABLE_古树群_建档操作, "2");
                            // The save comes before the upload, which is given the data directory
                            // path.
                            dataRow.save();
                            // 附件上传
                            AttachmentBean bean =
                                    new AttachmentBean(
                                            MapzoneConfig.getInstance().getMZAttachmentPath(),
                                            Constances.SERVICE_URL() + "uploadAdjunct.do",
                                            getProjectId(),
                                            LoginCAS.getInstance().getLoginInfo().getUser(),
                                            LoginCAS.getInstance().getLoginInfo().getToken());
                            bean.setToCAS(1);

                            // Starts the upload with the server address, the data project and the
                            // attachment bean built above, which targets uploadAdjunct.do with the
                            // project id and the LoginCAS user and token.
                            uploadAndDown.upLoadBlockActivity(
                                    new File(DataManager.getInstance().getDataPath())
                                            .getAbsolutePath(),
                                    Constances.getSERVICE_IP(),
                                    Constances.getDataProject(WHGSQActivity.this.context),
                                    WHGSQActivity.this,
                                    null,
                                    bean);

                            // Reset right after starting the upload. The message callbacks are
                            // empty, so a failure does not set it back.
                            isUpdata = false;
                            break;
                    }
                }
            };

    // 监听事件
    private IUniFormViewListener formListener = new IUniFormViewListener() {

        @Override
        public void onclickLabelCell(UniLabelCell labelCell, View v) {}

        @Override
        public boolean beforeCellChanged(UniValueCell valueCell) {
            return false;
        }

        // Every edit marks the page as changed. A longitude or latitude edit also rebuilds the
        // CGCS2000 point once both fields hold numbers, and saves the row immediately.
        @Override
        public void afterCellChanged(UniCell valueCell, String value) {
            // Marked first, so an edit that later fails to parse still counts as a change.
            isUpdata = true;
            UniValueCell cell = (UniValueCell) valueCell;
            String fieldName = cell.getField(); // 获取当前修改的列名
            if (GSMMConstances.TABLE_古树群_经度.equalsIgnoreCase(fieldName)) {
                // The edited value comes from the argument and the other coordinate from row 0 of
                // the container's table.
                DataRow dataRow = cell.getContainer().getDataRow(GSMMConstances.TABLE_古树群, 0);
                String wd = dataRow.getValue(GSMMConstances.TABLE_古树群_纬度);
                // Both coordinates must be present, or the geometry is left as it was.
                if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(wd)) {
                    double dJD;
                    double dWD;
                    try {
                        dJD = Double.parseDouble(value);
                        dWD = Double.parseDouble(wd);
                    } catch (NumberFormatException e) {
                        // A non-numeric entry quietly leaves the stored geometry unchanged.
                        return;
                    }
                    // 定义一个mzPoint对象
                    mzPoint sPoint = new mzPoint(dJD, dWD);
                    // Longitude is x and latitude is y. For example, 112.9 with a stored latitude
                    // of 27.1 yields (112.9, 27.1) under the CGCS2000 srid, and the row is saved
                    // before any upload.
                    int wkid = CoordinateSystem.createCGCS2000().getSrid();
                    sPoint.setSrid(wkid);
                    // 通过GeoPoint构造函数创建对象
                    GeoPoint point = new GeoPoint(CoordinateSystem.createCGCS2000(), sPoint);
                    dataRow.setGeometry(point);
                    dataRow.save();
                }
            } else if (GSMMConstances.TABLE_古树群_纬度.equalsIgnoreCase(fieldName)) {
                // Same flow with roles swapped: the new value is the latitude and the longitude
                // comes from the row, so the point order stays longitude first.
                DataRow dataRow = cell.getContainer().getDataRow(GSMMConstances.TABLE_古树群, 0);
                String jd = dataRow.getValue(GSMMConstances.TABLE_古树群_经度);
                if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(jd)) {
                    double dJD;
                    double dWD;
                    try {
                        dJD = Double.parseDouble(jd);
                        dWD = Double.parseDouble(value);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // 定义一个mzPoint对象
                    mzPoint sPoint = new mzPoint(dJD, dWD);
                    int wkid = CoordinateSystem.createCGCS2000().getSrid();
                    sPoint.setSrid(wkid);
                    // 通过GeoPoint构造函数创建对象
                    GeoPoint point = new GeoPoint(CoordinateSystem.createCGCS2000(), sPoint);
                    dataRow.setGeometry(point);
                    dataRow.save();
                }
            }
        }

        @Override
        public void onPreDrawCell(UniCell cell, View view) {}

        @Override
        public void onClickUnEditableCell(UniValueCell valueCell) {}

        @Override
        public boolean onCellChanging(UniValueCell valueCell, String originalValue) {
            return false;
        }

        @Override
        public void openFragment(Uni_BaseFragment fragment) {}

        @Override
        public void openPanel(Uni_BasePanel panel) {}
    };

    /**
     * With mapzone_id A and secondary_mapzone_id B this returns A-B, and with an empty secondary
     * id it returns A.
     */
    public String getProjectId() {
        String mapzoneIdtmpString = getResources().getString(R.string.secondary_mapzone_id);
        String mapzoneId = getResources().getString(R.string.mapzone_id);
        if (!TextUtils.isEmpty(mapzoneIdtmpString)) {
            mapzoneId += "-" + mapzoneIdtmpString;
        }
        return mapzoneId;
    }

    /**
     * The callbacks are all empty, so upload results produce no visible reaction.
     */
    private UploadAndDownMessage message =
            new UploadAndDownMessage() {

                @Override
                public void onFail(String messageTittle, Object data) {}

                @Override
                public void onReceiveMessage(
                        int messageType, String messageTittle, Object messageData) {}

                @Override
                public void onSuccess(String messageTittle, Object data) {}
            };
}
