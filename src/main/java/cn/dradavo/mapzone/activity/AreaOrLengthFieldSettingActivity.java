/*
 * Lets the user set how one feature layer's attribute field is auto-filled with area or length.
 * The settings are the field that receives the value, the unit, the calculation scheme, and the
 * projected coordinate system or zone width used for the computation. onCreate reads the mode and
 * layer name from the intent. initData loads the layer's coordinate system and the stored autofill
 * settings from the table structure and builds the field list and the scheme list, then initView
 * and initLister wire the widgets. Choices are kept in mode-specific fields and mirrored in the
 * summary text box, the scheme label and the projection label. On confirm, the field is checked
 * against the other autofill and coordinate fields, the inputs are validated, and the result goes
 * out as a four-string list in a local broadcast, after which the screen closes.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.CountAreaOrLengthCaseAdapter;
import cn.dradavo.mapzone.adapter.LVForbidStrideBoundaryAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.TableNameBean;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.wiget.CoordinateSystemChooseDialog;

import com.draderio.mapzone.data.bean.AutofillAreaOrLengthBean;
import com.draderio.mapzone.data.bean.CustomCoordinateObject;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;

public class AreaOrLengthFieldSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the mode; onCreate falls back to LENGTH_SETTING when the extra is
     * missing.
     */
    public static String SETTING_CODE_KEY = "settingcodekey";
    /**
     * Intent extra key for the layer name, which initData looks up in the main map's GeoMap.
     */
    public static String SETTING_LAYER_KEY = "settinglayerkey";
    public static final int AREA_SETTING = 0;
    public static final int LENGTH_SETTING = 1;
    private ListView lvField;

    private EditText etShow;
    private LVForbidStrideBoundaryAdapter adapter;
    /**
     * Index into data of the highlighted field row, where -1 means none. Skipped system fields are
     * never added, so this indexes the filtered list, not the table's struct fields.
     */
    private int selectPositon = -1;
    private ArrayList<TableNameBean> data;
    private RadioGroup rg;
    /**
     * Unit labels indexed by radio button position 0 to 2 in updateUint; the stored unit is
     * matched against these strings to restore the checked button.
     */
    private String[] areaUintStr = new String[]{"平方米", "亩", "公顷"};
    /**
     * Only two length units, so initLengthUnitView hides the third radio button and updateUint
     * never receives index 2 in length mode.
     */
    private String[] lengthUintStr = new String[]{"米", "公里"};
    private String currenteAreaUint = "";
    private String currentLenUint = "";

    private String currenteAreaField = "";
    private String currentLenField = "";
    /**
     * AREA_SETTING(0)时设置面积,
     * LENGTH_SETTING(1)时设置长度
     */
    private int settingCode;
    /**
     * Scheme labels shown in the scheme dialog. A stored scheme number n refers to entry n-1, as
     * getCountCase and saveAutofillAreaOrLength assume.
     */
    ArrayList<String> mData;
    private String featureLayerName;
    TextView count_case;
    /**
     * Coordinate system of the edited layer; it decides which schemes are offered and supplies the
     * zone or SRID text for schemes 2 to 5.
     */
    CoordinateSystem layerCoordinateSystem;
    LinearLayout projection_coordinate_system_ll;
    TextView projection_coordinate_system;
    /**
     * Summary text captured right after initView fills etShow; back and finish compare against it
     * to decide whether to ask before discarding edits.
     */
    private String oldEtShow;

    @Override
    protected boolean keycodeBack() {
        // Edits are detected only by comparing the summary text with the snapshot; the method
        // returns false on both paths and leaves finishing to the dialog.
        if (!oldEtShow.equals(etShow.getText().toString())) {
            showDialog();
        }
        return false;
    }

    @Override
    public boolean beforeActivityFinish() {
        if (!oldEtShow.equals(etShow.getText().toString())) {
            showDialog();
        } else {
            finish();
        }
        return false;
    }

    /**
     * Any button other than the cancel button closes the activity, while cancel only dismisses the
     * dialog and keeps the edits.
     */
    private void showDialog() {
        String content = "是否放弃修改";
        AlertDialogs.getInstance().showCustomViewDialog(this, Constances.app_name, content, false, new AlertDialogs.DialogOnClickListener() {

            @Override
            public void onClickListener(View v, Dialog dialog) {
                dialog.dismiss();
                if (v.getId() != R.id.dialog_cancel) {
                    finish();
                }
            }
        });
    }

    /**
     * Table structure of the layer, holding both autofill settings and the custom coordinate
     * fields that checkField compares against; null when the table has none.
     */
    private Struct structInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arealength_setting);
        MZLog.MZStabilityLog("");
        settingCode = getIntent().getIntExtra(SETTING_CODE_KEY, LENGTH_SETTING);
        featureLayerName = getIntent().getStringExtra(SETTING_LAYER_KEY);
        setTitle(settingCode == LENGTH_SETTING ? "自动填写长度 (" + featureLayerName + ")" : "自动填写面积 (" + featureLayerName + ")");
        // initData must run before initView, because it fills data, selectPositon, the current
        // field and unit, mData and iscaseone, all of which initView reads.
        initData();
        initView();
        initLister();
    }

    private void initView() {
        MZLog.MZStabilityLog("");
        lvField = (ListView) findViewById(R.id.arealen_lv);
        etShow = (EditText) findViewById(R.id.arealen_valuetext);
        etShow.setText(settingCode == AREA_SETTING ? "字段:" + currenteAreaField + "；单位:" + currenteAreaUint : "字段:" + currentLenField + "；单位:" + currentLenUint);
        oldEtShow = etShow.getText().toString();
        MZLog.MZStabilityLog("初始化LVForbidStrideBoundaryAdapter");
        // The adapter receives the restored selection, so the stored field is highlighted when the
        // screen opens.
        adapter = new LVForbidStrideBoundaryAdapter(this, data, selectPositon);
        lvField.setAdapter(adapter);


        rg = (RadioGroup) findViewById(R.id.arealen_unit);
        // Buttons are labeled and checked here before the change listener is attached below, so
        // restoring the stored unit does not go through updateUint.
        if (settingCode == LENGTH_SETTING) {
            initLengthUnitView();
        } else {
            initAreaUnitView();
        }
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the three button ids to unit indices 0, 1 and 2 for updateUint; clearCheck
                // reports -1, which matches no branch.
                if (checkedId == R.id.arealen_unit1) {
                    updateUint(0);
                } else if (checkedId == R.id.arealen_unit2) {
                    updateUint(1);
                } else if (checkedId == R.id.arealen_unit3) {
                    updateUint(2);
                }
            }
        });
        count_case = (TextView) findViewById(R.id.count_case);
        count_case.setOnClickListener(this);

        projection_coordinate_system_ll = (LinearLayout) findViewById(R.id.projection_coordinate_system_ll);
        projection_coordinate_system = (TextView) findViewById(R.id.projection_coordinate_system);
        projection_coordinate_system.setOnClickListener(this);
        // iscaseone is set by getSridOrZoneTape during initData. Unless the restored scheme is
        // scheme 1, the projection label cannot be tapped, since only scheme 1 lets the user pick
        // a system.
        if (!iscaseone) {
            projection_coordinate_system.setFocusable(false);
            projection_coordinate_system.setClickable(false);
        }

        // Shows the stored scheme label, e.g. stored "2" shows mData entry 1; an unknown number
        // leaves the label empty.
        if (settingCode == LENGTH_SETTING)
            count_case.setText(getCountCase(lengthCountCase));
        else
            count_case.setText(getCountCase(aReaCountCase));

        addMenuButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks only the field of the current mode; an empty field passes as code 0.
                ErrorInfo error = checkField(settingCode == AREA_SETTING ? currenteAreaField : currentLenField);
                // Code 0 saves directly, while a non-zero code means another setting already uses
                // the field and the user must confirm.
                if (error.errorCode == 0) {
                    saveData();
                } else {
                    AlertDialogs.getInstance().showDialog(AreaOrLengthFieldSettingActivity.this, Constances.app_name, error.errorMessage, "取消", "确定", new AlertDialogs.DialogOnClickListener() {
                        @Override
                        public void onClickListener(View v, Dialog dialog) {
                            if (v.getId() == R.id.dialog_sure) {
                                // Confirming clears the other setting's field in structInfo before
                                // saving, so one field is not claimed twice; cancel only
                                // dismisses.
                                resetBeTakenSet(error);
                                saveData();
                            }
                            dialog.dismiss();
                        }
                    });
                }

            }
        });
    }

    /**
     * Clears the field reference of the setting named by the code from checkField: 1 area, 2
     * length, 3 X, 4 Y, 5 elevation. Codes outside 1 to 5, or a null structInfo, change nothing.
     */
    private void resetBeTakenSet(ErrorInfo error) {
        MZLog.MZStabilityLog("");
        if (structInfo != null) {
            switch (error.errorCode) {
                case 1:
                    structInfo.getAutofillAreaValue().setSelectedField("");
                    break;
                case 2:
                    structInfo.getAutofillLengthValue().setSelectedField("");
                    break;
                case 3:
                    structInfo.getCustomCoordinateObject().setFieldX("");
                    break;
                case 4:
                    structInfo.getCustomCoordinateObject().setFieldY("");
                    break;
                case 5:
                    structInfo.getCustomCoordinateObject().setFieldElevation("");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the first conflict found, in this order: the other mode's autofill field, then
     * coordinate X, Y and elevation. Comparisons ignore case, so "Area" conflicts with "AREA".
     * Empty stored references are skipped, and no conflict yields code 0 with a null message.
     */
    private ErrorInfo checkField(String field) {
        MZLog.MZStabilityLog("");
        if (TextUtils.isEmpty(field)) {
            return new ErrorInfo();
        }
        // Length mode checks against the area field (code 1). Area mode skips this and checks
        // against the length field below (code 2), so a mode never compares with its own stored
        // field.
        if (settingCode != AREA_SETTING) {
            AutofillAreaOrLengthBean autoFillAreaValue = structInfo.getAutofillAreaValue();
            if (autoFillAreaValue != null) {
                String autoFillArea = autoFillAreaValue.getSelectedField();
                if (!TextUtils.isEmpty(autoFillArea)) {
                    if (field.equalsIgnoreCase(autoFillArea)) {
                        String message = field + "已被自动填写面积使用，是否继续使用这个字段。";
                        return new ErrorInfo(1, message);
                    }
                }
            }
        }
        if (settingCode != LENGTH_SETTING) {
            AutofillAreaOrLengthBean autofillLengthValue = structInfo.getAutofillLengthValue();
            if (autofillLengthValue != null) {
                String autoFillLength = autofillLengthValue.getSelectedField();
                if (!TextUtils.isEmpty(autoFillLength)) {
                    if (field.equalsIgnoreCase(autoFillLength)) {
                        String message = field + "已被自动填写长度使用，是否继续使用这个字段。";
                        return new ErrorInfo(2, message);
                    }
                }
            }
        }

        CustomCoordinateObject customCoordinateObject = structInfo.getCustomCoordinateObject();
        if (customCoordinateObject != null) {
            String fieldX = customCoordinateObject.getFieldX();
            if (!TextUtils.isEmpty(fieldX)) {
                if (field.equalsIgnoreCase(fieldX)) {
                    String message = field + "已被自动获取坐标-坐标X使用，是否继续使用这个字段。";
                    return new ErrorInfo(3, message);
                }
            }
            String fieldY = customCoordinateObject.getFieldY();
            if (!TextUtils.isEmpty(fieldY)) {
                if (field.equalsIgnoreCase(fieldY)) {
                    String message = field + "已被自动获取坐标-坐标Y使用，是否继续使用这个字段。";
                    return new ErrorInfo(4, message);
                }
            }

            String fieldHaiBa = customCoordinateObject.getFieldElevation();
            if (!TextUtils.isEmpty(fieldHaiBa)) {
                if (field.equalsIgnoreCase(fieldHaiBa)) {
                    String message = field + "已被自动获取坐标-高程使用，是否继续使用这个字段。";
                    return new ErrorInfo(5, message);
                }
            }
        }
        return new ErrorInfo();
    }

    /**
     * An empty SRID gives an empty name; otherwise the text must be an integer, since
     * Integer.parseInt throws NumberFormatException on anything else.
     */
    private String getCoordiateSystemNameFromSRID(String srid) {
        MZLog.MZStabilityLog("");
        String coordinateSystemName = "";
        if (!TextUtils.isEmpty(srid)) {
            coordinateSystemName = CoordinateSystem.getCoordinateSystemName(Integer.parseInt(srid));
        }

        return coordinateSystemName;
    }

    /**
     * Maps a 1-based scheme number string to its mData label, e.g. "3" gives mData.get(2); any
     * other text, including "" or "0", gives "". Relies on mData having been built by initData.
     */
    private String getCountCase(String countCase) {
        MZLog.MZStabilityLog("");
        String countcase = "";
        switch (countCase) {
            case "1":
                countcase = mData.get(0);
                break;
            case "2":
                countcase = mData.get(1);
                break;
            case "3":
                countcase = mData.get(2);
                break;
            case "4":
                countcase = mData.get(3);
                break;
            case "5":
                countcase = mData.get(4);
                break;
        }
        return countcase;
    }

    /**
     * 清空设置内容
     */
    public void clear(View view) {
        // Resets the highlighted row, unit, field, summary text, scheme and projection for the
        // current mode only.
        MZLog.MZStabilityLog("");
        selectPositon = -1;
        adapter.setSelectPosition(selectPositon);
        adapter.notifyDataSetChanged();
        // Checking the first button fires updateUint(0) if it was not already checked. clearField
        // then wipes that unit and the field, and clearCheck leaves no button checked, which
        // saveData reads as no unit chosen.
        RadioButton rBtn = (RadioButton) rg.getChildAt(0);
        rBtn.setChecked(true);
        clearField();
        rg.clearCheck();
        clearCountCase();
    }

    /**
     * Resets the stored scheme and projection and puts the placeholder "点击选择" back on both labels;
     * saveData treats that placeholder the same as an empty label.
     */
    private void clearCountCase() {
        MZLog.MZStabilityLog("");
        switch (settingCode) {
            case AREA_SETTING:
                aReaCountCase = "";
                aReaProjectionCoordinate = "";
                count_case.setText("点击选择");
                projection_coordinate_system.setText("点击选择");
                break;
            case LENGTH_SETTING:
                lengthCountCase = "";
                lengthProjectionCoordinate = "";
                count_case.setText("点击选择");
                projection_coordinate_system.setText("点击选择");
                break;
        }
    }

    /**
     * position is the radio index 0 to 2; in area mode 1 maps to "亩", in length mode 1 maps to
     * "公里". The summary is rebuilt from the current field and the new unit.
     */
    private void updateUint(int position) {
        MZLog.MZStabilityLog("");
        switch (settingCode) {
            case AREA_SETTING:
                currenteAreaUint = areaUintStr[position];
                etShow.setText("字段:" + currenteAreaField + " ；单位:" + currenteAreaUint);
                break;
            case LENGTH_SETTING:
                currentLenUint = lengthUintStr[position];
                etShow.setText("字段:" + currentLenField + " ；单位:" + currentLenUint);
                break;
        }
    }

    /**
     * 更新字段
     *
     * @param fieldName
     */
    private void updateField(String fieldName) {
        // Stores the new field name for the current mode and rebuilds the summary text, keeping
        // the unit.
        switch (settingCode) {
            case AREA_SETTING:
                currenteAreaField = fieldName;
                etShow.setText("字段:" + currenteAreaField + " ；单位:" + currenteAreaUint);
                break;
            case LENGTH_SETTING:
                currentLenField = fieldName;
                etShow.setText("字段:" + currentLenField + " ；单位:" + currentLenUint);
                break;
        }
    }

    /**
     * Unlike clearCountCase, this leaves the scheme and projection as they are.
     */
    private void clearField() {
        switch (settingCode) {
            case AREA_SETTING:
                currenteAreaUint = "";
                currenteAreaField = "";
                etShow.setText("");
                break;
            case LENGTH_SETTING:
                currentLenUint = "";
                currentLenField = "";
                etShow.setText("");
                break;
        }
    }

    private void initAreaUnitView() {
        MZLog.MZStabilityLog("");
        // Assumes the radio group's first three children are RadioButtons.
        for (int i = 0; i < areaUintStr.length; i++) {
            RadioButton rBtn = (RadioButton) rg.getChildAt(i);
            rBtn.setText(areaUintStr[i]);
            // Checks the button whose label equals the stored unit; an empty or unknown unit
            // leaves every button unchecked.
            rBtn.setChecked(currenteAreaUint.equals(areaUintStr[i]));
        }
    }

    private void initLengthUnitView() {
        MZLog.MZStabilityLog("");
        for (int i = 0; i < lengthUintStr.length; i++) {
            RadioButton rBtn = (RadioButton) rg.getChildAt(i);
            rBtn.setText(lengthUintStr[i]);
            rBtn.setChecked(currentLenUint.equals(lengthUintStr[i]));
        }
        // INVISIBLE hides the unused third button but keeps its space in the layout.
        rg.getChildAt(2).setVisibility(View.INVISIBLE);
    }

    private void initLister() {
        MZLog.MZStabilityLog("");
        lvField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click on the already highlighted row does nothing.
                if (selectPositon != position) {
                    selectPositon = position;
                    TableNameBean item = adapter.getItem(position);
                    // The row's table name is the struct field name stored by
                    // getBeanFromStructField, so it becomes the current field.
                    updateField(item.getTableName());
                    adapter.setSelectPosition(selectPositon);
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * Stored scheme numbers for each mode, as 1-based strings such as "2"; empty means no scheme
     * chosen.
     */
    String aReaCountCase = "";
    /**
     * Projection value for each mode, as returned by getSridOrZoneTape: an SRID for scheme 1, or
     * "3", "6", "4" or a zone type string for the other schemes.
     */
    String aReaProjectionCoordinate = "";
    String lengthCountCase = "";
    String lengthProjectionCoordinate = "";
    /**
     * Label last picked in the scheme dialog.
     */
    String selectCase11 = "";

    /**
     * Validation reads the labels on screen, not the stored scheme fields, so a scheme counts as
     * chosen once its label holds any text other than the placeholder.
     */
    private void saveData() {
        String currentField, currentFieldUnit;
        if (settingCode == AREA_SETTING) {
            currentField = currenteAreaField;
            currentFieldUnit = currenteAreaUint;
        } else {
            currentField = currentLenField;
            currentFieldUnit = currentLenUint;
        }
        String countCase = count_case.getText().toString().trim();
        String projectCoorSystemStr = projection_coordinate_system.getText().toString().trim();

        // When field, unit, scheme and projection are all unset, the cleared settings are
        // broadcast without further checks; this is how a clear gets saved.
        if ((TextUtils.isEmpty(countCase) || countCase.equalsIgnoreCase("点击选择"))
                && (TextUtils.isEmpty(projectCoorSystemStr) || projectCoorSystemStr.equalsIgnoreCase("点击选择"))

                && (TextUtils.isEmpty(currentField)) && (TextUtils.isEmpty(currentFieldUnit))) {
            sendUpdateBroadcast();
            finish();
            return;
        }
        // Otherwise each part is required, checked in this order. The first missing part shows a
        // message and the screen stays open.
        if (TextUtils.isEmpty(currentField)) {
            String typeName = settingCode == AREA_SETTING ? "面积" : "长度";
            AlertDialogs.getInstance().showCustomViewDialog(context, "请选择" + typeName + "字段！");
            return;
        }
        if (rg.getCheckedRadioButtonId() == -1) {
            AlertDialogs.getInstance().showCustomViewDialog(context, "请选择单位！");
            return;
        }
        if (TextUtils.isEmpty(countCase) || countCase.equals("点击选择")) {
            AlertDialogs.getInstance().showCustomViewDialog(context, "请选择计算方案！");
            return;
        }
        if (TextUtils.isEmpty(projectCoorSystemStr) || projectCoorSystemStr.equals("点击选择")) {
            AlertDialogs.getInstance().showCustomViewDialog(context, "请选择投影坐标系！");
            return;
        }
        sendUpdateBroadcast();
        finish();
    }


    /**
     * Both the action and the extra key are the mode name, "面积" or "长度", so a receiver registered
     * for one mode only sees that mode's result.
     */
    private void sendUpdateBroadcast() {
        String typeName = settingCode == AREA_SETTING ? "面积" : "长度";
        ArrayList<String> aRreaOrLengthInfo = saveAutofillAreaOrLength(typeName);
        Intent intent = new Intent(typeName);
        intent.putStringArrayListExtra(typeName, aRreaOrLengthInfo);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * Rebuilds the scheme number from the label as indexOf plus 1, so the third entry gives "3",
     * while the placeholder or any text not in mData gives "0". getSridOrZoneTape then yields the
     * projection value, which is empty for "0". The list order is field, unit, scheme number,
     * projection value.
     */
    private ArrayList<String> saveAutofillAreaOrLength(String action) {
        String selectCase = "";
        String  countCase = count_case.getText().toString().trim();
        if (!TextUtils.isEmpty(countCase) && !countCase.equals("点击选择")) {
            selectCase = countCase;
        }

        ArrayList<String> areaOrLengthMessage = new ArrayList<>();
        String sCountCase = "" + (mData.indexOf(selectCase) + 1);
        String sridOrZoneTape =  getSridOrZoneTape(sCountCase);
        if (action.equals("面积")) {
            areaOrLengthMessage.add(currenteAreaField);//字段
            areaOrLengthMessage.add(currenteAreaUint);//单位
            areaOrLengthMessage.add(sCountCase);
            areaOrLengthMessage.add(sridOrZoneTape);//投影坐标系EPSG或分带
        } else {
            areaOrLengthMessage.add(currentLenField);
            areaOrLengthMessage.add(currentLenUint);
            areaOrLengthMessage.add(sCountCase);
            areaOrLengthMessage.add(sridOrZoneTape);
        }
        return areaOrLengthMessage;
    }
    /**
     * Whether the current scheme is scheme 1; initView reads it to decide whether the projection
     * label starts tappable.
     */
    private boolean iscaseone = false;

   /**
    * Turns a scheme number into the projection value and, as a side effect, updates the projection
    * label, its clickability and iscaseone, so calling it refreshes the screen. Scheme 1 returns
    * the chosen SRID or "", 2 returns "3", 3 returns "6", 4 returns "4", and 5 returns the layer's
    * zone type as text. Anything else returns "" and leaves the label untouched.
    */
   private String getSridOrZoneTape(String sCountCase){
        MZLog.MZStabilityLog("");
        String zone = "";
        // A layer with SRID 1000000 has a single scheme in mData, whose index gives "1". Forcing
        // "4" makes it use the layer coordinate system, as that entry's label says.
        if (layerCoordinateSystem.getSrid()==1000000){
            sCountCase= "4";

        }
        // Looked up here rather than read from the field, because initData calls this method
        // before initView assigns the field; setContentView has already run, so the view exists.
        TextView projection_coordinate_system = (TextView) findViewById(R.id.projection_coordinate_system);
        //拿图层地理坐标系获取投影坐标系名称
        CoordinateSystem geographicCoordinateSystem = layerCoordinateSystem.getGeographicCoordinateSystem();
        // Prefix for the zone labels: the name of the layer's geographic system with "经纬度"
        // removed. For example, "X经纬度" becomes "X", giving "X3度分带(加分带)" for scheme 2.
        String currentLayerName = getCoordiateSystemNameFromSRID("" +
                geographicCoordinateSystem.getSrid()).replace("经纬度", "");
        switch (sCountCase) {
            case "1":
                // Only scheme 1 lets the user pick a system, so only here does the label become
                // tappable.
                iscaseone = true;
                //长度
                if (settingCode == LENGTH_SETTING) {
                    projection_coordinate_system.setFocusable(true);
                    projection_coordinate_system.setClickable(true);
                    // Without a picked system, the label shows the placeholder and the return
                    // stays "", which saveData rejects as no projection chosen.
                    if (slectLengthCoordinateSystem != null) {
                        projection_coordinate_system.setText(getCoordiateSystemNameFromSRID("" + slectLengthCoordinateSystem.getSrid()));
                        zone = "" + slectLengthCoordinateSystem.getSrid();
                    } else {
                        projection_coordinate_system.setText("点击选择");
                    }
                } else {
                    projection_coordinate_system.setFocusable(true);
                    projection_coordinate_system.setClickable(true);
                    if (slectAreaCoordinateSystem != null) {
                        projection_coordinate_system.setText(getCoordiateSystemNameFromSRID("" + slectAreaCoordinateSystem.getSrid()));
                        zone = "" + slectAreaCoordinateSystem.getSrid();
                    } else {
                        projection_coordinate_system.setText("点击选择");
                    }

                }

                break;
            case "2":
                iscaseone = false;
                projection_coordinate_system.setFocusable(false);
                projection_coordinate_system.setClickable(false);
                // Scheme 2 uses 3-degree zones and scheme 3 uses 6-degree zones; the return value
                // is the zone width, not an SRID.
                projection_coordinate_system.setText( currentLayerName+"3度分带(加分带)");
                zone = "3";
                break;
            case "3":
                iscaseone = false;
                projection_coordinate_system.setFocusable(false);
                projection_coordinate_system.setClickable(false);
                projection_coordinate_system.setText( currentLayerName+"6度分带(加分带)");
                zone = "6";
                break;
            case "4":
                iscaseone = false;
                projection_coordinate_system.setFocusable(false);
                projection_coordinate_system.setClickable(false);
                // Scheme 4 shows the layer's own system and returns "4" as a marker rather than an
                // SRID, which is why initData skips "3", "6" and "4" when restoring a picked
                // system.
                projection_coordinate_system.setText( getCoordiateSystemNameFromSRID(""+layerCoordinateSystem.getSrid()));
                zone = "4";
                break;
            case "5":
                iscaseone = false;
                projection_coordinate_system.setFocusable(false);
                projection_coordinate_system.setClickable(false);
                // Scheme 5 derives the zone width from the layer's SRID and puts it in both the
                // label and the return value.
                ZoneType zoneType = CoordinateSystem.getCoordinateSystemZoneType(layerCoordinateSystem.getSrid());
                zone = zoneType.toString();
                projection_coordinate_system.setText( currentLayerName+zone+"度分带(加分带)");
                break;

        }
        return zone;
    }

    /**
     * System picked for scheme 1 in each mode, set by the chooser dialog or restored in initData;
     * it survives switching to another scheme and back.
     */
    private CoordinateSystem slectAreaCoordinateSystem;
    private CoordinateSystem slectLengthCoordinateSystem;

    /**
     * Runs before initView. A null structInfo leaves every setting empty and the field list empty,
     * because the struct fields are only listed in the else branch.
     */
    private void initData() {
        GeoMap geoMap = MapzoneApplication.getInstance().getMainMapControl().getGeoMap();
        FeatureLayer featureLayer = geoMap.getFeatureLayer(featureLayerName);

        layerCoordinateSystem = featureLayer.getCoordinateSystem();

        Table table = featureLayer.getTable();
        data = new ArrayList<TableNameBean>();
        structInfo = table.getStructInfo();
        if (structInfo == null) {
            currenteAreaField = "";
            currentLenField = "";
            currenteAreaUint = "";
            currentLenUint = "";

            aReaCountCase = "";
            aReaProjectionCoordinate = "";
            lengthCountCase = "";
            lengthProjectionCoordinate = "";
        } else {
            if (settingCode == LENGTH_SETTING) {
                AutofillAreaOrLengthBean autofillLengthValue = structInfo.getAutofillLengthValue();
                // Stored scheme number, e.g. "1", which getSridOrZoneTape uses below to rebuild
                // the projection label.
                lengthCountCase = autofillLengthValue.getCountCase();

                lengthProjectionCoordinate = autofillLengthValue.getProjectionCoordinate();
                if (!TextUtils.isEmpty(lengthProjectionCoordinate)) {
                    // "3", "6" and "4" are zone and scheme markers written by getSridOrZoneTape,
                    // not SRIDs, so only other values become a coordinate system for scheme 1.
                    if (!lengthProjectionCoordinate.equals("3") && !lengthProjectionCoordinate.equals("6") && !lengthProjectionCoordinate.equals("4") ) {

                        slectLengthCoordinateSystem = CoordinateSystem.create(Integer.parseInt(lengthProjectionCoordinate));
                    }
                }
                // The return value replaces the stored projection value, and the call sets the
                // projection label and iscaseone for the stored scheme.
                lengthProjectionCoordinate = getSridOrZoneTape(lengthCountCase);

                currentLenField = autofillLengthValue.getSelectedField();
                currentLenUint = autofillLengthValue.getSelectedUnit();

                currenteAreaField = structInfo.getAutofillLengthValue().getSelectedField();
            } else {
                AutofillAreaOrLengthBean autofillAreaValue = structInfo.getAutofillAreaValue();
                aReaCountCase = autofillAreaValue.getCountCase();
                aReaProjectionCoordinate = autofillAreaValue.getProjectionCoordinate();
                if (!TextUtils.isEmpty(aReaProjectionCoordinate)) {
                    if (!aReaProjectionCoordinate.equals("3") && !aReaProjectionCoordinate.equals("6") && !aReaProjectionCoordinate.equals("4") ) {
                        slectAreaCoordinateSystem = CoordinateSystem.create(Integer.parseInt(aReaProjectionCoordinate));
                    }
                }
                aReaProjectionCoordinate = getSridOrZoneTape(aReaCountCase);
                currenteAreaField = autofillAreaValue.getSelectedField();
                currenteAreaUint = autofillAreaValue.getSelectedUnit();

                currentLenField = structInfo.getAutofillLengthValue().getSelectedField();
            }


            //将Table结构的字段转换为列表显示
            int j = 0;
            // j counts only rows actually added, so selectPositon from getBeanFromStructField
            // indexes data. Example: for fields PK_UID, NAME, AREA_F with stored field AREA_F,
            // PK_UID is skipped, NAME gets 0 and AREA_F gets 1.
            for (StructField currentField : table.getStructFields()) {
                boolean b = getBeanFromStructField(currentField, j);
                if (b) {
                    j++;
                }
            }
        }
        // Scheme labels; their order fixes the 1-based scheme numbers used everywhere else.
        mData = new ArrayList<>();

        /**
         * 经纬度   平面坐标系
         */
        if (layerCoordinateSystem.getSrid() == 1000000) {
            // SRID 1000000 gets only this one entry, which getSridOrZoneTape treats as scheme 4.
            mData.add("使用图层坐标系计算");
        } else {
            if (layerCoordinateSystem.isProjectCoordinateSystem()) {
                // Projected layers whose SRID is in the mokatuo list get schemes 1 to 4, other
                // projected layers also get scheme 5, and non-projected layers get schemes 1 to 3
                // only.
                if(mokatuo().contains(""+layerCoordinateSystem.getSrid())){
                    mData.add("方案1：指定投影坐标系计算");
                    mData.add("方案2：使用3度分带方式且跨带时分带计算");
                    mData.add("方案3：使用6度分带方式且跨带时分带计算");
                    mData.add("方案4：使用图层坐标系计算");
                }else{
                    mData.add("方案1：指定投影坐标系计算");
                    mData.add("方案2：使用3度分带方式且跨带时分带计算");
                    mData.add("方案3：使用6度分带方式且跨带时分带计算");
                    mData.add("方案4：使用图层坐标系计算");
                    mData.add("方案5：使用图层分带方式且跨带时分带计算");
                }
            } else {
                mData.add("方案1：指定投影坐标系计算");
                mData.add("方案2：使用3度分带方式且跨带时分带计算");
                mData.add("方案3：使用6度分带方式且跨带时分带计算");
            }
        }
    }
    /**
     * Builds a new list on each call; the layer SRID is compared against these entries as a
     * string.
     */
    private ArrayList<String> mokatuo(){
        ArrayList<String> srids = new ArrayList<>();
        srids.add("900913");
        srids.add("3395");
        srids.add("3857");
        srids.add("102100");
        srids.add("102113");
        srids.add("54004");
        return srids;
    }

    /**
     * Returns false, adding no row, for MZAREA, MZLENGTH, PK_UID, MZGUID and EXTBLOB in any case.
     * Otherwise appends a row, and if the name equals the current mode's stored field exactly
     * (case sensitive here), records position as the selection.
     */
    private boolean getBeanFromStructField(StructField structField, int position) {
        MZLog.MZStabilityLog("");
        if (structField.sFieldName.equalsIgnoreCase("MZAREA") || structField.sFieldName.equalsIgnoreCase("MZLENGTH")
                || structField.sFieldName.equalsIgnoreCase("PK_UID") || structField.sFieldName.equalsIgnoreCase("MZGUID")
                || structField.sFieldName.equalsIgnoreCase("EXTBLOB")) {
            return false;
        }
        switch (settingCode) {
            case AREA_SETTING:
                if (structField.sFieldName.equals(currenteAreaField)) {
                    selectPositon = position;
                }
                break;
            case LENGTH_SETTING:
                if (structField.sFieldName.equals(currentLenField)) {
                    selectPositon = position;
                }
                break;
        }
        TableNameBean bean = new TableNameBean();
        bean.setTableName(structField.sFieldName);
        bean.setTableAliasName(structField.sFieldAliasName);
        data.add(bean);
        return true;
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // A tap on the projection label only arrives here while it is clickable, which
        // getSridOrZoneTape allows for scheme 1.
        int id = v.getId();
        if (id == R.id.count_case) {
            showCountCaseDialog();
        } else if (id == R.id.projection_coordinate_system) {
            showCoordinateSystemDiolog();
        }
    }


    /**
     * The chooser's result is shown by name and kept for the current mode only; it becomes the
     * scheme 1 value the next time getSridOrZoneTape runs.
     */
    public void showCoordinateSystemDiolog() {
        CoordinateSystemChooseDialog chooseView = new CoordinateSystemChooseDialog(this);
        chooseView.show();
        chooseView.setOnButtonClickListener(
                new CoordinateSystemChooseDialog.OnButtonClickListener() {

                    @Override
                    public void onConfirm(CoordinateSystem coordinateSystem) {
                        // A null result keeps the previous choice and shows a message.
                        if (coordinateSystem != null) {
                            String name = coordinateSystem.getName();
                            projection_coordinate_system.setText(name);
                            if (settingCode == LENGTH_SETTING) {
                                slectLengthCoordinateSystem = coordinateSystem;
                            } else {
                                slectAreaCoordinateSystem = coordinateSystem;
                            }

                        } else {
                            AlertDialogs.getInstance().showCustomViewDialog(
                                    AreaOrLengthFieldSettingActivity.this,
                                    context.getResources().getString(R.string.app_name),
                                    "没有选择坐标系");
                        }

                    }
                });
    }

    /**
     * 选择计算方案
     */
    private void showCountCaseDialog() {
        // Dialog listing mData. The adapter's selection starts at the stored scheme number minus
        // 1, so "3" preselects row 2, and at -1 when nothing is stored.
        View view = LayoutInflater.from(this).inflate(R.layout.area_length_choese_count_case_layout, null);
        ListView count_case_list = (ListView) view.findViewById(R.id.count_case_list);
        CountAreaOrLengthCaseAdapter countAreaOrLengthCaseAdapter = new CountAreaOrLengthCaseAdapter(this, mData);
        if (settingCode == LENGTH_SETTING) {
            countAreaOrLengthCaseAdapter.selectedPosition = !TextUtils.isEmpty(lengthCountCase) ? Integer.valueOf(lengthCountCase) - 1 : -1;
        } else {
            countAreaOrLengthCaseAdapter.selectedPosition = !TextUtils.isEmpty(aReaCountCase) ? Integer.valueOf(aReaCountCase) - 1 : -1;
        }

        count_case_list.setAdapter(countAreaOrLengthCaseAdapter);
        count_case_list.setOnItemClickListener(countAreaOrLengthCaseAdapter);
        AlertDialogs.getInstance().showCustomViewDialog(this, view, Constances.app_name, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener(View v, Dialog dialog) {
                // Runs for any button of the dialog. The chosen label goes on screen, and its
                // 1-based number goes through getSridOrZoneTape, which refreshes the projection
                // label and whether it can be tapped.
                selectCase11 = countAreaOrLengthCaseAdapter.getSelectItem();
                count_case.setText(selectCase11);
                // The stored scheme number is not changed here, only the label and the projection
                // value.
                int position = mData.indexOf(selectCase11);
                dialog.dismiss();
                if (settingCode == LENGTH_SETTING) {
                    lengthProjectionCoordinate = getSridOrZoneTape(""+ (position + 1));

                } else {
                    aReaProjectionCoordinate =  getSridOrZoneTape(""+ (position + 1));

                }
            }
        });
    }

    /**
     * Stores a 1-based scheme number for the current mode; the next scheme dialog preselects row
     * pos-1.
     */
    public void setCountCasePos(String pos) {
        if (settingCode == LENGTH_SETTING)
            lengthCountCase = pos;
        else
            aReaCountCase = pos;
    }

    /**
     * Result of checkField. Code 0 with a null message means no conflict; codes 1 to 5 name the
     * setting that already uses the field and match the cases in resetBeTakenSet.
     */
    class ErrorInfo {
        int errorCode;
        String errorMessage;

        ErrorInfo() {
        }

        ErrorInfo(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }
    }
}
