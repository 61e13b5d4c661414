/*
 * Creates one new record in the GSMMConstances.TABLE_古树名木表 table when the activity starts and lets
 * the user fill it in through a scrolling form bound to that row. onCreate saves the row under a
 * random mzguid first, then loads the form by that guid, so the form always edits the row just
 * saved. When the user edits the X or Y coordinate cell, a CGCS2000 point geometry is rebuilt on
 * the row and saved at once. Title buttons are dispatched by their label text to photo capture,
 * photo browsing, or a popup offering upload and GPS coordinate capture. After a GPS capture,
 * showDialog shows the captured values and writes the geometry when the user confirms.
 */
package cn.dradavo.mapzone.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.hngsmm.R;
import cn.dradavo.mapzone.hngsmm.GSMMConstances;
import cn.dradavo.mapzone.listen.GPSPanelListen;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzone.util.StatusBarUtil;
import cn.dradavo.mapzone.util.ToolBoxHelper;
import cn.dradavo.mapzone.view.MListPopupWindow;
import cn.dradavo.mapzoneloginmodule.LoginCAS;

import com.lorvetec.api.geometry.mzPoint;
import com.draderio.mapzone.data.bean.CustomCoordinateObject;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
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
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

public class XZGSMMActivity extends BaseActivity {

    /**
     * Set in initFormView; the menu handlers and showDialog read the current row through its form.
     */
    private UniFormView uniFormView;
    private UniForm uniForm;
    //新增古树名木记录的guid
    private String mzguid;
    /**
     * Created at the end of onCreate and used only by the "上传" popup item; its results go to the
     * message listener below.
     */
    private UploadAndDown uploadAndDown;

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    /**
     * Dispatches on the clicked view's text, so each view must be a TextView whose label matches
     * one of the strings passed to addMenuButton in onCreate; any other label is ignored.
     */
    private View.OnClickListener titleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String menuName = ((TextView) v).getText().toString();
            switch (menuName) {
                case "拍照":
                    // Photos are tied to this record by mzguid and to the form's first row of the
                    // table.
                    ToolBoxHelper.takePicture(XZGSMMActivity.this, mzguid, GSMMConstances.TABLE_古树名木表, uniFormView.getForm().getDataRow(GSMMConstances.TABLE_古树名木表, 0));
                    break;
                case "照片":
                    ToolBoxHelper.browsePictures(XZGSMMActivity.this, GSMMConstances.TABLE_古树名木表, mzguid);
                    break;
                case "更多":
                    // These labels must match the cases in showMenus exactly, because the popup
                    // handler also dispatches on the item text.
                    ArrayList<String> tableMoreTools = new ArrayList<>();
                    tableMoreTools.add("上传");
                    tableMoreTools.add("获取坐标");
                    showMenus(v, null, tableMoreTools);
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * Only afterCellChanged has a body; it keeps the row geometry in step with the two coordinate
     * fields the user can type into.
     */
    private IUniFormViewListener formListener = new IUniFormViewListener() {
        @Override
        public void openPanel(Uni_BasePanel uni_basePanel) {

        }

        @Override
        public void openFragment(Uni_BaseFragment uni_baseFragment) {

        }

        @Override
        public void onPreDrawCell(UniCell uniCell, View view) {

        }

        @Override
        public void onclickLabelCell(UniLabelCell uniLabelCell, View view) {

        }

        @Override
        public void onClickUnEditableCell(UniValueCell uniValueCell) {

        }

        @Override
        public boolean onCellChanging(UniValueCell uniValueCell, String s) {
            return false;
        }

        @Override
        public void afterCellChanged(UniCell uniCell, String s) {
            // Assumes every changed cell is a value cell; any other cell type would throw
            // ClassCastException here.
            UniValueCell uniValueCell = (UniValueCell) uniCell;
            String field = uniValueCell.getField();
            //为了使坐标既能录入,又能影响gemetry
            //经度
            if (GSMMConstances.TABLE_古树名木表_经度.equalsIgnoreCase(field)) {
                // Geometry is rebuilt only when both longitude and latitude hold numbers, so
                // editing one coordinate while the other is empty leaves the geometry unchanged.
                DataRow dataRow = uniValueCell.getContainer().getDataRow(GSMMConstances.TABLE_古树名木表, 0);
                // The new X text arrives as s, while Y is read back from the row; for example s =
                // "113.5" with a stored Y of "28.2" gives the point (113.5, 28.2).
                String wd = dataRow.getValue(GSMMConstances.TABLE_古树名木表_纬度);
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(wd)) {
                    double direcX;
                    double direcY;
                    try {
                        direcX = Double.parseDouble(s);
                        direcY = Double.parseDouble(wd);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    mzPoint startPt = new mzPoint(direcX, direcY);
                    // The SRID is set on the point and the same coordinate system is passed to
                    // GeoPoint, so both agree on CGCS2000.
                    startPt.setSrid(CoordinateSystem.createCGCS2000().getSrid());
                    GeoPoint geoPoint = new GeoPoint(CoordinateSystem.createCGCS2000(), startPt);
                    dataRow.setGeometry(geoPoint);
                    // Saved immediately, so the geometry is stored as soon as the cell changes.
                    dataRow.save();
                }
            } else if (GSMMConstances.TABLE_古树名木表_纬度.equalsIgnoreCase(field)) {
                // Mirror of the X branch with the roles swapped: the stored X comes from the row
                // and the new text s becomes Y.
                DataRow dataRow = uniValueCell.getContainer().getDataRow(GSMMConstances.TABLE_古树名木表, 0);
                String jd = dataRow.getValue(GSMMConstances.TABLE_古树名木表_经度);
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(jd)) {
                    double direcX;
                    double direcY;
                    try {
                        direcX = Double.parseDouble(jd);
                        direcY = Double.parseDouble(s);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    mzPoint startPt = new mzPoint(direcX, direcY);
                    startPt.setSrid(CoordinateSystem.createCGCS2000().getSrid());
                    GeoPoint geoPoint = new GeoPoint(CoordinateSystem.createCGCS2000(), startPt);
                    dataRow.setGeometry(geoPoint);
                    dataRow.save();
                }
            }

        }

        @Override
        public boolean beforeCellChanged(UniValueCell uniValueCell) {
            return false;
        }
    };
    /**
     * Receives progress, failure and success callbacks from uploadAndDown.
     */
    private UploadAndDownMessage message = new UploadAndDownMessage() {
        @Override
        public void onReceiveMessage(int i, String s, Object o) {

        }

        @Override
        public void onFail(String s, Object o) {

        }

        @Override
        public void onSuccess(String s, Object o) {

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setWindowStatusBarColor(this);
        setContentView(R.layout.activity_xz_gsmm);
        setTitle("新增古树名木");
        // A fresh GUID is made on each onCreate, so each run of onCreate inserts a separate row.
        mzguid = UUID.randomUUID().toString();
        DataRow addRow = new DataRow(GSMMConstances.TABLE_古树名木表);
        addRow.setValue(GSMMConstances.TABLE_古树名木表_MZGUID, mzguid);
        // These status fields are given fixed initial values before the first save.
        addRow.setValue(GSMMConstances.TABLE_古树名木表_审核状态, "1");
        addRow.setValue(GSMMConstances.TABLE_古树名木表_待办操作, "1");
        addRow.setValue(GSMMConstances.TABLE_古树名木表_建档操作, "2");
        // Requires an active login, because the user is read from the login info without a null
        // check.
        addRow.setValue(GSMMConstances.TABLE_古树名木表_用户ID, LoginCAS.getInstance().getLoginInfo().getUser());
        // The row must be saved before initFormView, because the form loads its data by querying
        // this mzguid.
        addRow.save();

        initFormView();


        //默认使用2000坐标系
        String coname = "" + CoordinateSystem.createCGCS2000().getSrid();
        String fieldX = GSMMConstances.TABLE_古树名木表_经度;
        String fieldY = GSMMConstances.TABLE_古树名木表_纬度;
        String auto = "";
        String com = "";
        Table table = DataManager.getInstance().getTableByName(GSMMConstances.TABLE_古树名木表);
        Struct structInfo = table.getStructInfo();
        // Stores the X and Y field names and the SRID on the table's struct; showDialog later
        // reads the field names back from this same struct.
        structInfo.setCustomCoordinateObject(new CustomCoordinateObject(fieldX, fieldY, "", coname, auto, com));
        // Each label here must match a case in titleListener.
        addMenuButton("更多", titleListener);
        addMenuButton("拍照", titleListener);
        addMenuButton("照片", titleListener);

        // Uses the root path from MapzoneConfig as the working directory for transfers.
        uploadAndDown = new UploadAndDown(message, MapzoneConfig.getInstance().getMZRootPath());

    }


    @Override
    public void initHeadTitle() {

    }


    /**
     * Joins the two resource ids with a dash when the secondary one is set; for example "A" and
     * "B" give "A-B", and an empty secondary id gives just "A".
     */
    public String getProjectId() {
        String secondary_mapzone_id = getResources().getString(R.string.secondary_mapzone_id);
        //得到工作空间Id
        String mapzone = getResources().getString(R.string.mapzone_id);
        if (!TextUtils.isEmpty(secondary_mapzone_id)) {
            mapzone = mapzone + "-" + secondary_mapzone_id;
        }
        return mapzone;
    }

    private void initFormView() {
        ScrollFormView scrollFormView = (ScrollFormView) findViewById(R.id.scrollformview);
        uniFormView = scrollFormView.getFormView();
        uniForm = DataManager.getInstance().getForm("HNGS_GSMM_PT_XZ");
        // The form is reset before it is prepared, so nothing left from an earlier use of the same
        // form carries over.
        uniForm.reset();
        uniFormView.prepareView(uniForm);
        uniFormView.setFormViewListener(formListener);
        uniFormView.setContentFitToView(true);
        // The filter is built by string concatenation; a UUID contains only hex digits and dashes,
        // so the quotes stay balanced.
        uniFormView.loadData(GSMMConstances.TABLE_古树名木表, "mzguid='" + mzguid + "'");
    }

    //默认要显示的菜单
    protected void showMenus(View v, final ArrayList<Integer> image, final ArrayList<String> data) {
        new MListPopupWindow(this, v, image, data, false, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                String isSelected = (String) parent.getItemAtPosition(position);
                switch (isSelected) {

                    case "上传":
                        // The upload target is the service URL plus "uploadAdjunct.do", sent with
                        // the project id and the logged-in user's name and token.
                        AttachmentBean attach = new AttachmentBean(MapzoneConfig.getInstance().getMZAttachmentPath(),
                                Constances.SERVICE_URL() + "uploadAdjunct.do", getProjectId(), LoginCAS.getInstance().getLoginInfo().getUser(), LoginCAS.getInstance().getLoginInfo().getToken());
                        attach.setToCAS(1);
                        // Uploads from the absolute data directory to the configured service IP
                        // and data project, with this activity passed as the host.
                        uploadAndDown.upLoadBlockActivity(
                                new File(DataManager.getInstance().getDataPath()).getAbsolutePath(),
                                Constances.getSERVICE_IP(), Constances.getDataProject(XZGSMMActivity.this.context),
                                XZGSMMActivity.this, null, attach);
                        break;
                    case "获取坐标":
                        // The context is later cast to Activity, so the form view must have been
                        // inflated with this activity as its context.
                        Context context = uniFormView.getContext();
                        DataRow dataRow = uniFormView.getForm().getDataRow(GSMMConstances.TABLE_古树名木表, 0);
                        GPSPanelListen gpsPanelListen = new GPSPanelListen() {
                            @Override
                            public boolean afterDataRowSavedSuccessful(DataRow dataRow, boolean b) {
                                // The value dialog opens only when the panel reports that the row
                                // was saved successfully.
                                if (b) {
                                    showDialog(uniFormView, GSMMConstances.TABLE_古树名木表);
                                }
                                return false;
                            }

                            @Override
                            public String getProjectionCoordinateSrid(String s) {
                                // Always reports the CGCS2000 SRID, whatever value is passed in.
                                return "" + CoordinateSystem.createCGCS2000().getSrid();
                            }
                        };
                        String[] fieldNames = new String[]{"MZGUID"};
                        ToolBoxHelper.showCoordinateInfo((Activity) context, dataRow, fieldNames, gpsPanelListen);
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * Lists the current X and Y values of the table's first row and, when the user confirms,
     * rebuilds the geometry from them.
     */
    private void showDialog(final UniFormView formView, final String tableName) {
        final Context context = formView.getContext();
        final DataRow dataRow = formView.getForm().getDataRow(tableName, 0);
        Table table = DataManager.getInstance().getTable(tableName);
        //里面包含用户已经存放的字段
        Struct structInfo = table.getStructInfo();
        CustomCoordinateObject customCoordinateObject = structInfo.getCustomCoordinateObject();
        // The field names come from the CustomCoordinateObject set in onCreate.
        final String fieldX = customCoordinateObject.getFieldX();
        final String fieldY = customCoordinateObject.getFieldY();
        List<String> arrays = new ArrayList<>();
        if (!TextUtils.isEmpty(fieldX)) {
            // Each line reads "alias：value" with a full-width colon; for example an alias A with
            // the value 113.5 gives "A：113.5". A field with an empty name is skipped.
            String field = structInfo.getStructField(fieldX).sFieldAliasName;
            arrays.add(field + "：" + dataRow.getValue(fieldX));
        }
        if (!TextUtils.isEmpty(fieldY)) {
            String field = structInfo.getStructField(fieldY).sFieldAliasName;
            arrays.add(field + "：" + dataRow.getValue(fieldY));
        }
        String[] items = arrays.toArray(new String[arrays.size()]);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_content_listview, null);
        ListView listview_dialog_content = (ListView) view.findViewById(R.id.listview_dialog_content);
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(context, R.layout.dialog_tv_item, items);
        listview_dialog_content.setAdapter(arrayAdapter);
        // The confirm handler runs the rest of the save; dismissing the dialog any other way
        // leaves the geometry unchanged.
        AlertDialogs.getInstance().showCustomViewDialog(context, "获取坐标值", true, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener(View view, Dialog dialog) {
                dialog.dismiss();
                // Runs the settings tied to the "获取坐标" event before refreshing, so the form shows
                // any values that event sets.
                BaseDetailsActivity.saveAdvanceSettingDataAfterEvent(formView, tableName, "获取坐标");
                uniFormView.refreshValueCellStateAndValue();
                // Unlike afterCellChanged, these parses have no guard, so both coordinate fields
                // must hold numbers at this point.
                mzPoint startPt = new mzPoint(Double.parseDouble(dataRow.getValue(fieldX)), Double.parseDouble(dataRow.getValue(fieldY)));
                startPt.setSrid(CoordinateSystem.createCGCS2000().getSrid());
                GeoPoint geoPoint = new GeoPoint(CoordinateSystem.createCGCS2000(), startPt);
                dataRow.setGeometry(geoPoint);
                // Saves the rebuilt CGCS2000 point on the row straight away.
                dataRow.save();
            }
        }, view);
    }
}
