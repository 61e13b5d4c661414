/*
 * Manages named three-value datum shifts (dx, dy, dz) between five coordinate-system pairs,
 * storing them in MapzoneConfig and registering them with CoordinateSystem as EllipsoidTrans3
 * transformers. onCreate fills one list per pair from config, and initView binds one adapter per
 * list, showing a section only when its list has entries. The menu opens a dialog whose widgets
 * and selection fields are shared with the spinner listener, checkData and saveCoordinateData. A
 * save validates, stores, registers, then reloads the lists and refreshes the sections. Config
 * holds a ':'-joined list of entry keys, each key's serialized bean, and per-pair keys naming the
 * active entry.
 */
package cn.dradavo.mapzone.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.CoordinateParamBaLingLiangQianMzListAdapter;
import cn.dradavo.mapzone.adapter.CoordinateParamBaLingMzListAdapter;
import cn.dradavo.mapzone.adapter.CoordinateParamWuSiBaLingMzListAdapter;
import cn.dradavo.mapzone.adapter.CoordinateParamWuSiLiangQianMzListAdapter;
import cn.dradavo.mapzone.adapter.CoordinateParamWuSiMzListAdapter;
import cn.dradavo.mapzone.adapter.MListAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.GPSCoordinateParameterBean;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.ViewUtils;
import cn.dradavo.mapzone.view.MListPopupWindow;

import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.EllipsoidTransParamType;

public class CoordinateParameterActivity extends BaseActivity {

    /**
     * These labels serve three roles: spinner text, coordinate names stored in each entry, and
     * config keys whose value is the entry key of the active parameter for that pair (see
     * getSettingGPSCoordinateParameterList). Changing one of these strings changes which stored
     * data is found.
     */
    private final String BEIJING54XIAN80 = "54-80参数";
    private final String BEIJING54CGCS2000 = "54-2000参数";
    private final String XIAN80CGCS2000 = "80-2000参数";
    private final String CGCS2000 = "2000参数";
    private final String WGS84 = "WGS84";
    private final String XIAN80 = "80参数";
    private final String BEIJING54 = "54参数";
    /**
     * Config key whose value lists every saved entry key joined by splitSt, e.g.
     * "54参数到WGS84,a:80参数到2000参数,b"; deleted entries stay listed with an empty value.
     */
    private static final String GPSCANSHUSETTINGNAME = "GPSCANSHUSETTINGNAME";
    private Spinner sp_source_coordinate;
    private EditText et_name_coordinate;
    private Spinner sp_conversion_parameter;
    private EditText et_dx;
    private EditText et_dy;
    private EditText et_dz;
    private EditText et_da;
    private EditText et_df;
    private ArrayList<String> sourceSpinnerData;
    private ArrayList<String> conversionParameterData;
    /**
     * Assigned in onCreate; checkData, saveCoordinateData and deleteCoordinateData read and write
     * through it.
     */
    public MapzoneConfig config;
    /**
     * Collects the beans created by new saves in saveCoordinateData; the per-pair lists below are
     * what the screen shows.
     */
    private ArrayList<GPSCoordinateParameterBean> gpsCoordinateParameterList = new ArrayList<>();
    /**
     * Set through setCurrentIsSelected; when true the next save registers its transformer
     * immediately and then clears both flags.
     */
    private boolean currentIsSelected = false;
    /**
     * When true, checkData skips the duplicate-key check, so an existing entry can be saved over
     * its own key.
     */
    private boolean currentisModification = false;
    /**
     * The dialog's chosen pair; "请选择" is the unchosen value that checkData rejects. Both are
     * written by initDialogView and the spinner listener.
     */
    private String source_coordinate = "请选择";
    private String target_coordinate = "请选择";
    private String gpsSettingName;
    /**
     * Filled by getCoordinateSridByName from selectID just before a save copies them into the
     * bean.
     */
    private String sourceSRID = "";
    private String targetSRID = "";
    /**
     * Spinner position of the chosen pair, 1 to 5; 0 means none and leaves sourceSRID and
     * targetSRID untouched.
     */
    private int selectID = 0;
    /**
     * Separator of the entry-key list; static so the static getGpsSettingKeyList can use it.
     */
    private static String splitSt = ":";

    private LinearLayout wusisettingll;
    private LinearLayout balingsettingll;
    private LinearLayout wusibalingsettingll;
    private LinearLayout wusiliangqiansettingll;
    private LinearLayout balingliangqiansettingll;
    private ListView lv_coordinate_transformation;
    /**
     * One list per pair, each replaced by a new object on every getGPSParamLists call: wusi is
     * 54-WGS84, baling 80-WGS84, wusibaling 54-80, wusiliangqian 54-2000, balingliangqian 80-2000.
     */
    private ArrayList<GPSCoordinateParameterBean> wusiList;
    private CoordinateParamWuSiMzListAdapter coordinateParamWuSiMzListAdapter;
    private ListView lv_balingcd_transformation;
    private ArrayList<GPSCoordinateParameterBean> balingList;
    private CoordinateParamBaLingMzListAdapter coordinateParamBaLingMzListAdapter;
    private ListView lv_wusibalingcd_transformation;
    private ArrayList<GPSCoordinateParameterBean> wusibalingList;
    private CoordinateParamWuSiBaLingMzListAdapter coordinateParamWuSiBaLingMzListAdapter;
    private ListView lv_wusiliangqiancd_transformation;
    private ArrayList<GPSCoordinateParameterBean> wusiliangqianList;
    private CoordinateParamWuSiLiangQianMzListAdapter coordinateParamWuSiLiangQianMzListAdapter;
    private ListView lv_balingliangqiancd_transformation;
    private ArrayList<GPSCoordinateParameterBean> balingliangqianList;
    private CoordinateParamBaLingLiangQianMzListAdapter coordinateParamBaLingLiangQianMzListAdapter;
    /**
     * Entry keys from the last load; null when none are stored.
     */
    private String[] gpsSettingKetList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coordinate_parameter);
        setTitle("GNSS参数设置");
        config = MapzoneConfig.getInstance();
        // initData must run before initView, because initView hands the per-pair lists to the
        // adapters and reads their sizes.
        initData();
        initView();
    }



    /**
     * Spinner labels in the positions the selection listener and initDialogView rely on: 1 is
     * 54-80, 2 is 54-WGS84, 3 is 80-WGS84, 4 is 54-2000, 5 is 80-2000; position 0 is the unchosen
     * placeholder.
     */
    private void initData() {
        sourceSpinnerData = new ArrayList<String>();
        sourceSpinnerData.add("请选择");
        sourceSpinnerData.add(BEIJING54XIAN80);
        sourceSpinnerData.add(BEIJING54);
        sourceSpinnerData.add(XIAN80);
        sourceSpinnerData.add(BEIJING54CGCS2000);
        sourceSpinnerData.add(XIAN80CGCS2000);

        getGPSParamLists();

    }

    /**
     * Reads the ':'-joined key list and splits it. Returns null rather than an empty array, both
     * when nothing is stored and when the split leaves no pieces: "::" splits to length 0 because
     * String.split drops trailing empty strings.
     */
    public static String[] getGpsSettingKeyList() {
        MZLog.MZStabilityLog("");
        String gpscanshusetting = MapzoneConfig.getInstance().getString(GPSCANSHUSETTINGNAME, "");
        if (!TextUtils.isEmpty(gpscanshusetting)) {
            String[] gpsSettingKetList = gpscanshusetting.split(splitSt);
            if (gpsSettingKetList.length > 0) {
                return gpsSettingKetList;
            }
        }
        return null;
    }

    /**
     * Rebuilds the five per-pair lists from config. Each key has the form source + "到" + target +
     * "," + name; the part before the first comma is split on 到 to choose the list. For
     * "54参数到WGS84,a" the source is 54参数 and the target WGS84, so the bean goes to wusiList. Keys
     * with an empty value (deleted entries) are skipped, pairs outside the five are ignored, and
     * contains, which relies on the bean's equals, keeps duplicates out.
     */
    public void getGPSParamLists() {
        wusiList = new ArrayList<>();
        balingList = new ArrayList<>();
        wusibalingList = new ArrayList<>();
        wusiliangqianList = new ArrayList<>();
        balingliangqianList = new ArrayList<>();
        gpsSettingKetList = getGpsSettingKeyList();
        if (gpsSettingKetList != null && gpsSettingKetList.length > 0) {
            for (int i = 0; i < gpsSettingKetList.length; i++) {
                String ket = gpsSettingKetList[i];
                String value = MapzoneConfig.getInstance().getString(ket, "");
                if (!TextUtils.isEmpty(value)) {
                    String[] splitName = ket.split(",");
                    String sourceortarget = splitName[0];
                    String[] splitName2 = sourceortarget.split("到");
                    String source = splitName2[0];
                    String target = splitName2[1];
                    if (source.equals(XIAN80) && target.equals(WGS84)) {
                        GPSCoordinateParameterBean gpsCoordinateParameterBean = new GPSCoordinateParameterBean(value);
                        if (!balingList.contains(gpsCoordinateParameterBean)) {
                            balingList.add(gpsCoordinateParameterBean);
                        }
                    } else if (source.equals(BEIJING54) && target.equals(XIAN80)) {
                        GPSCoordinateParameterBean gpsCoordinateParameterBean = new GPSCoordinateParameterBean(value);
                        if (!wusibalingList.contains(gpsCoordinateParameterBean)) {
                            wusibalingList.add(gpsCoordinateParameterBean);
                        }
                    } else if (source.equals(BEIJING54) && target.equals(CGCS2000)) {
                        GPSCoordinateParameterBean gpsCoordinateParameterBean = new GPSCoordinateParameterBean(value);
                        if (!wusiliangqianList.contains(gpsCoordinateParameterBean)) {
                            wusiliangqianList.add(gpsCoordinateParameterBean);
                        }
                    } else if (source.equals(XIAN80) && target.equals(CGCS2000)) {
                        GPSCoordinateParameterBean gpsCoordinateParameterBean = new GPSCoordinateParameterBean(value);
                        if (!balingliangqianList.contains(gpsCoordinateParameterBean)) {
                            balingliangqianList.add(gpsCoordinateParameterBean);
                        }
                    } else if (source.equals(BEIJING54) && target.equals(WGS84)) {
                        GPSCoordinateParameterBean gpsCoordinateParameterBean = new GPSCoordinateParameterBean(value);
                        if (!wusiList.contains(gpsCoordinateParameterBean)) {
                            wusiList.add(gpsCoordinateParameterBean);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the active entry of each pair in the order 54-WGS84, 80-WGS84, 54-80, 54-2000,
     * 80-2000, so the list holds 0 to 5 beans. Each lookup takes two steps: the pair label gives
     * an entry key written by saveCoordinateData, and that key gives the serialized bean. Pairs
     * whose entry value is empty are left out. Being static and reading MapzoneConfig directly, it
     * needs no activity instance.
     */
    public static ArrayList<GPSCoordinateParameterBean> getSettingGPSCoordinateParameterList() {
        MZLog.MZStabilityLog("");
        ArrayList<GPSCoordinateParameterBean> gpsCoordinateParameterList = new ArrayList<>();
        MapzoneConfig config = MapzoneConfig.getInstance();
        String wuSiKey = config.getString("54参数");
        String wuSiValue = config.getString(wuSiKey, "");
        if (!TextUtils.isEmpty(wuSiValue)) {
            GPSCoordinateParameterBean gpsCoordinateParameterBean = new GPSCoordinateParameterBean(wuSiValue);
            gpsCoordinateParameterList.add(gpsCoordinateParameterBean);
        }
        String bLKey = config.getString("80参数");
        String bLValue = config.getString(bLKey, "");
        if (!TextUtils.isEmpty(bLValue)) {
            GPSCoordinateParameterBean gpsCoordinateParameterBean = new GPSCoordinateParameterBean(bLValue);
            gpsCoordinateParameterList.add(gpsCoordinateParameterBean);
        }
        String wSbLKey = config.getString("54-80参数");
        String wSbLValue = config.getString(wSbLKey, "");
        if (!TextUtils.isEmpty(wSbLValue)) {
            GPSCoordinateParameterBean gpsCoordinateParameterBean = new GPSCoordinateParameterBean(wSbLValue);
            gpsCoordinateParameterList.add(gpsCoordinateParameterBean);
        }
        String wSlqKey = config.getString("54-2000参数");
        String wSlqValue = config.getString(wSlqKey, "");
        if (!TextUtils.isEmpty(wSlqValue)) {
            GPSCoordinateParameterBean gpsCoordinateParameterBean = new GPSCoordinateParameterBean(wSlqValue);
            gpsCoordinateParameterList.add(gpsCoordinateParameterBean);
        }
        String bLlqKey = config.getString("80-2000参数");
        String bLlqValue = config.getString(bLlqKey, "");
        if (!TextUtils.isEmpty(bLlqValue)) {
            GPSCoordinateParameterBean gpsCoordinateParameterBean = new GPSCoordinateParameterBean(bLlqValue);
            gpsCoordinateParameterList.add(gpsCoordinateParameterBean);
        }
        return gpsCoordinateParameterList;
    }



    @Override
    protected boolean keycodeBack() {
        return false;
    }


    /**
     * Adapters are created for all five lists even when they are empty, so refreshView can later
     * call setData on them. A ListView gets its adapter, and its section is made visible, only
     * when its list has entries.
     */
    private void initView() {
        MZLog.MZStabilityLog("");
        // The menu button's only action is the popup built by showPopMenu.
        addMenuButton(R.drawable.icon_more_bg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopMenu(v);
            }
        });

        wusisettingll = findViewById(R.id.wusisettingll);
        lv_coordinate_transformation = findViewById(R.id.lv_coordinate_transformation);
        balingsettingll = findViewById(R.id.balingsettingll);
        lv_balingcd_transformation = findViewById(R.id.lv_balingcd_transformation);
        wusibalingsettingll = findViewById(R.id.wusibalingsettingll);
        lv_wusibalingcd_transformation = findViewById(R.id.lv_wusibalingcd_transformation);
        wusiliangqiansettingll = findViewById(R.id.wusiliangqiansettingll);
        lv_wusiliangqiancd_transformation = findViewById(R.id.lv_wusiliangqiancd_transformation);
        balingliangqiansettingll = findViewById(R.id.balingliangqiansettingll);
        lv_balingliangqiancd_transformation = findViewById(R.id.lv_balingliangqiancd_transformation);
        //54-WGS84
        coordinateParamWuSiMzListAdapter = new CoordinateParamWuSiMzListAdapter(this, wusiList);
        coordinateParamWuSiMzListAdapter.setState(MListAdapter.STATE_NORMAL);
        if (wusiList.size() > 0) {
            wusisettingll.setVisibility(View.VISIBLE);
            lv_coordinate_transformation.setAdapter(coordinateParamWuSiMzListAdapter);
        }
        //80-WGS84
        coordinateParamBaLingMzListAdapter = new CoordinateParamBaLingMzListAdapter(this, balingList);
        coordinateParamBaLingMzListAdapter.setState(MListAdapter.STATE_NORMAL);
        if (balingList.size() > 0) {
            balingsettingll.setVisibility(View.VISIBLE);
            lv_balingcd_transformation.setAdapter(coordinateParamBaLingMzListAdapter);
        }
        //54-80
        coordinateParamWuSiBaLingMzListAdapter = new CoordinateParamWuSiBaLingMzListAdapter(this, wusibalingList);
        coordinateParamWuSiBaLingMzListAdapter.setState(MListAdapter.STATE_NORMAL);
        if (wusibalingList.size() > 0) {
            wusibalingsettingll.setVisibility(View.VISIBLE);
            lv_wusibalingcd_transformation.setAdapter(coordinateParamWuSiBaLingMzListAdapter);
        }
        //54-2000
        coordinateParamWuSiLiangQianMzListAdapter = new CoordinateParamWuSiLiangQianMzListAdapter(this, wusiliangqianList);
        coordinateParamWuSiLiangQianMzListAdapter.setState(MListAdapter.STATE_NORMAL);
        if (wusiliangqianList.size() > 0) {
            wusiliangqiansettingll.setVisibility(View.VISIBLE);
            lv_wusiliangqiancd_transformation.setAdapter(coordinateParamWuSiLiangQianMzListAdapter);
        }
        //80-2000
        coordinateParamBaLingLiangQianMzListAdapter = new CoordinateParamBaLingLiangQianMzListAdapter(this, balingliangqianList);
        coordinateParamBaLingLiangQianMzListAdapter.setState(MListAdapter.STATE_NORMAL);
        if (balingliangqianList.size() > 0) {
            balingliangqiansettingll.setVisibility(View.VISIBLE);
            lv_balingliangqiancd_transformation.setAdapter(coordinateParamBaLingLiangQianMzListAdapter);
        }
    }

    /**
     * Called after each save or delete. Because getGPSParamLists replaced the list objects, each
     * adapter receives the new list through setData and is set again on its ListView. Sections
     * whose lists are empty are hidden, which covers deleting the last entry of a pair.
     */
    private void refreshView() {
        //54-WGS84
        if (wusiList.size() > 0) {
            wusisettingll.setVisibility(View.VISIBLE);
            coordinateParamWuSiMzListAdapter.setData(wusiList);
            lv_coordinate_transformation.setAdapter(coordinateParamWuSiMzListAdapter);
        } else {
            wusisettingll.setVisibility(View.GONE);
        }
        //80-WGS84
        if (balingList.size() > 0) {
            balingsettingll.setVisibility(View.VISIBLE);
            coordinateParamBaLingMzListAdapter.setData(balingList);
            lv_balingcd_transformation.setAdapter(coordinateParamBaLingMzListAdapter);
        } else {
            balingsettingll.setVisibility(View.GONE);
        }
        //54-80
        if (wusibalingList.size() > 0) {
            wusibalingsettingll.setVisibility(View.VISIBLE);
            coordinateParamWuSiBaLingMzListAdapter.setData(wusibalingList);
            lv_wusibalingcd_transformation.setAdapter(coordinateParamWuSiBaLingMzListAdapter);
        } else {
            wusibalingsettingll.setVisibility(View.GONE);
        }
        //54-2000
        if (wusiliangqianList.size() > 0) {
            wusiliangqiansettingll.setVisibility(View.VISIBLE);
            coordinateParamWuSiLiangQianMzListAdapter.setData(wusiliangqianList);
            lv_wusiliangqiancd_transformation.setAdapter(coordinateParamWuSiLiangQianMzListAdapter);
        } else {
            wusiliangqiansettingll.setVisibility(View.GONE);
        }
        //80-2000
        if (balingliangqianList.size() > 0) {
            balingliangqiansettingll.setVisibility(View.VISIBLE);
            coordinateParamBaLingLiangQianMzListAdapter.setData(balingliangqianList);
            lv_balingliangqiancd_transformation.setAdapter(coordinateParamBaLingLiangQianMzListAdapter);
        } else {
            balingliangqiansettingll.setVisibility(View.GONE);
        }
    }


    /**
     * Popup with a single 添加 item; position 0 opens the dialog with a null bean, meaning a new
     * entry.
     */
    private void showPopMenu(View view) {
        ArrayList<Integer> menuIcon = new ArrayList<>();
        menuIcon.add(R.drawable.ic_add_menu);
        ArrayList<String> menuName = new ArrayList<>();
        menuName.add("添加");
        new MListPopupWindow(this, view, menuIcon, menuName, false, new AdapterView.OnItemClickListener() { // 单击监听事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        showAddDialog(null);
                        break;
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the application's map to refresh asynchronously on leaving, after transformers
        // registered here may have changed.
        MapzoneApplication.getInstance().getGeoMap().refreshAsync();
    }

    /**
     * A null bean opens an empty add form; a bean fills the form for editing. The dialog closes
     * only when saveCoordinateData returns true, so a failed check keeps the input on screen for
     * correction. The click listener passes on the same bean that initDialogView received.
     */
    public void showAddDialog(GPSCoordinateParameterBean gpsCoordinateParameterBean) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.gps_parameters_input, null);
        initDialogView(dialogView, gpsCoordinateParameterBean);
        AlertDialog dialog2 = AlertDialogs.getInstance().createDialog(this, dialogView, Constances.app_name, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener(View v, Dialog dialog) {
                if (saveCoordinateData(gpsCoordinateParameterBean)) {
                    dialog.dismiss();
                }
            }
        });
        ViewUtils.adaptiveAialogHeight(dialog2, 480);
        dialog2.show();
    }

    //检查输入的数据是否可以保存
    private boolean checkData(String source_coordinate, String target_coordinate, String gpsSettingName) {
        // Returns true only when a pair is chosen, a name is given, each of dx, dy and dz parses
        // as a double (empty counts as 0.0), and at least one of them is non-zero. Example: dx "",
        // dy "0" and dz "" all become 0.0 and are rejected; dx "1.5" with the others empty passes.
        // Every failure shows a toast and returns false.
        boolean canSave = false;
        MZLog.MZStabilityLog("");
        if (source_coordinate.equals("请选择") || target_coordinate.equals("请选择")) {
            Toast.makeText(this, "请选择坐标系！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(gpsSettingName)) {
            Toast.makeText(this, "请输入名称", Toast.LENGTH_SHORT).show();
        } else {
            String s_dx = et_dx.getText().toString();
            String s_dy = et_dy.getText().toString();
            String s_dz = et_dz.getText().toString();
            if (TextUtils.isEmpty(s_dx)) {
                s_dx = "0.0";
            }
            if (TextUtils.isEmpty(s_dy)) {
                s_dy = "0.0";
            }
            if (TextUtils.isEmpty(s_dz)) {
                s_dz = "0.0";
            }
            double pdx;
            double pdy;
            double pdz;
            try {
                pdx = Double.parseDouble(s_dx);
                pdy = Double.parseDouble(s_dy);
                pdz = Double.parseDouble(s_dz);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "请输入转换所需的值", Toast.LENGTH_SHORT).show();
                return canSave;
            }
            if (pdx == 0.0 && pdy == 0.0 && pdz == 0.0) {
                Toast.makeText(this, "请输入转换所需的值", Toast.LENGTH_SHORT).show();
            } else {
                // Only new entries are checked for duplicates: the key built here, e.g.
                // "80参数到2000参数,a", must have no non-empty value. A deleted entry's key holds an
                // empty value, so its name can be reused.
                if (!currentisModification) {
                    String key = source_coordinate + "到" + target_coordinate + "," + gpsSettingName;
                    String value = config.getString(key, "");
                    if (!TextUtils.isEmpty(value)) {
                        Toast.makeText(this, "使用此源坐标系与目标坐标系的该名称的转换已存在！", Toast.LENGTH_SHORT).show();
                        return canSave;
                    }
                }
                canSave = true;
            }
        }
        return canSave;
    }

    /**
     * Runs checkData first, then parses dx, dy and dz again; the check has already shown that each
     * non-empty text parses, so parseDouble cannot throw here. A null bean means a new entry,
     * created here; an existing bean is updated in place by setData.
     */
    private boolean saveCoordinateData(GPSCoordinateParameterBean gpsCoordinateParameterBean) {
        MZLog.MZStabilityLog("");
        gpsSettingName = et_name_coordinate.getText().toString();
        if (!checkData(source_coordinate, target_coordinate, gpsSettingName)) {
            return false;
        }
        double dx = 0;
        double dy = 0;
        double dz = 0;
        String conversion_parameter = sp_conversion_parameter.getSelectedItem().toString();
        String s_dx = et_dx.getText().toString();
        String s_dy = et_dy.getText().toString();
        String s_dz = et_dz.getText().toString();
        if (!TextUtils.isEmpty(s_dx)) {
            dx = Double.parseDouble(s_dx);
        }
        if (!TextUtils.isEmpty(s_dy)) {
            dy = Double.parseDouble(s_dy);
        }
        if (!TextUtils.isEmpty(s_dz)) {
            dz = Double.parseDouble(s_dz);
        }
        if (gpsCoordinateParameterBean == null) {
            gpsCoordinateParameterBean = new GPSCoordinateParameterBean();
            gpsCoordinateParameterList.add(gpsCoordinateParameterBean);
        }
        // Sets sourceSRID and targetSRID from selectID before setData copies them into the bean.
        getCoordinateSridByName(selectID);
        double[] dxyz = new double[]{dx, dy, dz};
        gpsCoordinateParameterBean.setData(sourceSRID, targetSRID, source_coordinate, target_coordinate, conversion_parameter, dxyz, gpsSettingName);
        // Adds the entry key to the ':'-joined list unless it is already there. The list is
        // scanned only when the key has no stored value yet, so re-saving an existing entry skips
        // the scan. Example: list "A" plus a new key B gives "A:B".
        String gpscanshusettingname = config.getString(GPSCANSHUSETTINGNAME, "");
        if (TextUtils.isEmpty(gpscanshusettingname)) {
            config.putString(GPSCANSHUSETTINGNAME, gpsCoordinateParameterBean.getFieldName());
        } else {
            String temp = config.getString(gpsCoordinateParameterBean.getFieldName());
            if (TextUtils.isEmpty(temp)) {
                boolean ishaveSameName = false;
                String[] gpscanshusettingnamelist = gpscanshusettingname.split(splitSt);
                for (int i = 0; i < gpscanshusettingnamelist.length; i++) {
                    String name = gpscanshusettingnamelist[i];
                    if (name.equals(gpsCoordinateParameterBean.getFieldName())) {
                        ishaveSameName = true;
                        break;
                    }
                }
                if (!ishaveSameName) {
                    gpscanshusettingname = gpscanshusettingname + splitSt + gpsCoordinateParameterBean.getFieldName();
                    config.putString(GPSCANSHUSETTINGNAME, gpscanshusettingname);
                }
            }
        }
        // The serialized bean is stored under its own key after the list update; getGPSParamLists
        // later passes this string back to the GPSCoordinateParameterBean(String) constructor.
        config.putString(gpsCoordinateParameterBean.getFieldName(), gpsCoordinateParameterBean.toString());
        // When the entry is marked as selected, it is registered at once. For the SRID pairs
        // 4214-4610, 4214-4490 and 4610-4490 the shifts are registered from source to target as
        // entered. For any other pair the direction is reversed and the shifts negated: 4214 to
        // 4326 with (1, 2, 3) is registered from 4326 to 4214 with (-1, -2, -3). Both flags are
        // then cleared, so the next save checks duplicates again unless they are set anew.
        if (currentIsSelected) {
            int sourceSRID = Integer.parseInt(gpsCoordinateParameterBean.getSourceSrid());
            int targetSRID = Integer.parseInt(gpsCoordinateParameterBean.getTargetSrid());
            if ((sourceSRID == 4214 && targetSRID == 4610) || (sourceSRID == 4214 && targetSRID == 4490) || (sourceSRID == 4610 && targetSRID == 4490)) {
                CoordinateSystem.registTransformer(CoordinateSystem.create(sourceSRID), CoordinateSystem.create(targetSRID), EllipsoidTransParamType.EllipsoidTrans3, new double[]{dx, dy, dz});
            } else {
                CoordinateSystem.registTransformer(CoordinateSystem.create(targetSRID), CoordinateSystem.create(sourceSRID), EllipsoidTransParamType.EllipsoidTrans3, new double[]{-dx, -dy, -dz});
            }
            setCurrentIsSelected(false);
            setCurrentisModification(false);
        }

        //区分类型
        String sourceAndTarget = gpsCoordinateParameterBean.getFieldName().split(",")[0];
        // Each pair label key names the active entry of that pair. If the named entry has no
        // value, because none was ever set or it was deleted, this save becomes the active one. It
        // is registered with the same direction rule as above, WGS84 targets reversed and negated,
        // and its key is written under the label. An existing active entry is left as it is.
        String wuSiKey = config.getString(BEIJING54);
        String bLKey = config.getString(XIAN80);
        String wSbLKey = config.getString(BEIJING54XIAN80);
        String wSlqKey = config.getString(BEIJING54CGCS2000);
        String bLlqKey = config.getString(XIAN80CGCS2000);
        String[] splitName2 = sourceAndTarget.split("到");
        String source = splitName2[0];
        String target = splitName2[1];
        if (source.equals(XIAN80) && target.equals(WGS84)) {
            String bLValue = config.getString(bLKey);
            if (TextUtils.isEmpty(bLValue)) {
                CoordinateSystem.registTransformer(CoordinateSystem.create(Integer.parseInt(targetSRID)), CoordinateSystem.create(Integer.parseInt(sourceSRID)), EllipsoidTransParamType.EllipsoidTrans3, new double[]{-dx, -dy, -dz});
                config.putString(XIAN80, gpsCoordinateParameterBean.getFieldName());
            }
        } else if (source.equals(BEIJING54) && target.equals(XIAN80)) {
            String wSbLValue = config.getString(wSbLKey);
            if (TextUtils.isEmpty(wSbLValue)) {
                CoordinateSystem.registTransformer(CoordinateSystem.create(Integer.parseInt(sourceSRID)), CoordinateSystem.create(Integer.parseInt(targetSRID)), EllipsoidTransParamType.EllipsoidTrans3, new double[]{dx, dy, dz});
                config.putString(BEIJING54XIAN80, gpsCoordinateParameterBean.getFieldName());
            }
        } else if (source.equals(BEIJING54) && target.equals(CGCS2000)) {
            String wSlqValue = config.getString(wSlqKey);
            if (TextUtils.isEmpty(wSlqValue)) {
                CoordinateSystem.registTransformer(CoordinateSystem.create(Integer.parseInt(sourceSRID)), CoordinateSystem.create(Integer.parseInt(targetSRID)), EllipsoidTransParamType.EllipsoidTrans3, new double[]{dx, dy, dz});
                config.putString(BEIJING54CGCS2000, gpsCoordinateParameterBean.getFieldName());
            }
        } else if (source.equals(XIAN80) && target.equals(CGCS2000)) {
            String bLlqValue = config.getString(bLlqKey);
            if (TextUtils.isEmpty(bLlqValue)) {
                CoordinateSystem.registTransformer(CoordinateSystem.create(Integer.parseInt(sourceSRID)), CoordinateSystem.create(Integer.parseInt(targetSRID)), EllipsoidTransParamType.EllipsoidTrans3, new double[]{dx, dy, dz});
                config.putString(XIAN80CGCS2000, gpsCoordinateParameterBean.getFieldName());
            }
        } else if (source.equals(BEIJING54) && target.equals(WGS84)) {
            String wuSiValue = config.getString(wuSiKey);
            if (TextUtils.isEmpty(wuSiValue)) {
                CoordinateSystem.registTransformer(CoordinateSystem.create(Integer.parseInt(targetSRID)), CoordinateSystem.create(Integer.parseInt(sourceSRID)), EllipsoidTransParamType.EllipsoidTrans3, new double[]{-dx, -dy, -dz});
                config.putString(BEIJING54, gpsCoordinateParameterBean.getFieldName());
            }
        }
        // Reload from config and redraw, so the lists show the stored state including this entry.
        getGPSParamLists();
        refreshView();
        return true;
    }


    /**
     * Uses the same 1 to 5 order as the selection listener, so 1 (54-80) gives 4214 to 4610 and 3
     * (80-WGS84) gives 4610 to 4326. selectID 0 or any other value leaves the previous pair in the
     * fields.
     */
    private void getCoordinateSridByName(int selectID) {
        switch (selectID) {
            case 1:
                sourceSRID = "4214";
                targetSRID = "4610";
                break;
            case 2:
                sourceSRID = "4214";
                targetSRID = "4326";
                break;
            case 3:
                sourceSRID = "4610";
                targetSRID = "4326";
                break;
            case 4:
                sourceSRID = "4214";
                targetSRID = "4490";
                break;
            case 5:
                sourceSRID = "4610";
                targetSRID = "4490";
                break;
        }
    }

    /**
     * Binds the newly inflated dialog widgets to the activity fields, so checkData and
     * saveCoordinateData read the most recently opened dialog. For an existing bean it selects its
     * pair's spinner position, fills the name and shifts, and locks the spinner and the name. The
     * entry key therefore cannot change, and a save overwrites the same config entry. For a new
     * entry the pair and selectID are reset to unchosen.
     */
    private void initDialogView(View dialogView, GPSCoordinateParameterBean gpsCoordinateParameterBean) {
        MZLog.MZStabilityLog("");
        sp_source_coordinate = (Spinner) dialogView.findViewById(R.id.sp_source_coordinate);
        et_name_coordinate = (EditText) dialogView.findViewById(R.id.et_name_coordinate);
        sp_conversion_parameter = (Spinner) dialogView.findViewById(R.id.sp_conversion_parameter);
        et_dx = (EditText) dialogView.findViewById(R.id.et_dx);
        et_dy = (EditText) dialogView.findViewById(R.id.et_dy);
        et_dz = (EditText) dialogView.findViewById(R.id.et_dz);
        et_da = (EditText) dialogView.findViewById(R.id.et_da);
        et_df = (EditText) dialogView.findViewById(R.id.et_df);
        // Attaches the minus-sign watcher to dx, dy and dz only; da and df only receive hints from
        // setDaDfData.
        initEditListener();
        //Spinner适配器
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(context, R.layout.adapter_mytopactionbar_spinner, sourceSpinnerData);
        adapter1.setDropDownViewResource(R.layout.adapter_mytopactionbar_spinner);
        sp_source_coordinate.setAdapter(adapter1);
        // Only one conversion type is offered, so its text is the value saved as
        // conversion_parameter.
        conversionParameterData = new ArrayList<String>();
        conversionParameterData.add("五参数");
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(context, R.layout.adapter_mytopactionbar_spinner, conversionParameterData);
        adapter2.setDropDownViewResource(R.layout.adapter_mytopactionbar_spinner);
        sp_conversion_parameter.setAdapter(adapter2);
        if (gpsCoordinateParameterBean != null) {
            source_coordinate = gpsCoordinateParameterBean.getSourceCoordinateName();
            target_coordinate = gpsCoordinateParameterBean.getTargetCoordinateName();
            if (source_coordinate.equals(BEIJING54) && target_coordinate.equals(XIAN80)) {
                sp_source_coordinate.setSelection(1);
            } else if (source_coordinate.equals(BEIJING54) && target_coordinate.equals(WGS84)) {
                sp_source_coordinate.setSelection(2);
            } else if (source_coordinate.equals(XIAN80) && target_coordinate.equals(WGS84)) {
                sp_source_coordinate.setSelection(3);
            } else if (source_coordinate.equals(BEIJING54) && target_coordinate.equals(CGCS2000)) {
                sp_source_coordinate.setSelection(4);
            } else if (source_coordinate.equals(XIAN80) && target_coordinate.equals(CGCS2000)) {
                sp_source_coordinate.setSelection(5);
            }
            et_name_coordinate.setText(gpsCoordinateParameterBean.getGpsSettingName());
            sp_source_coordinate.setEnabled(false);
            et_name_coordinate.setFocusable(false);
            sp_conversion_parameter.setSelection(0);
            et_dx.setText("" + gpsCoordinateParameterBean.getDx());
            et_dy.setText("" + gpsCoordinateParameterBean.getDy());
            et_dz.setText("" + gpsCoordinateParameterBean.getDz());
        } else {
            source_coordinate = "请选择";
            target_coordinate = "请选择";
            selectID = 0;
            sp_source_coordinate.setEnabled(true);
        }
        // Converts the spinner position into pair names and selectID, then updates the da and df
        // hints. Position 0 changes neither field, so the pair stays as initDialogView set it, but
        // setDaDfData still runs; with 请选择 names no ellipsoid matches and both hints are computed
        // from zeros.
        sp_source_coordinate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 1) {
                    source_coordinate = BEIJING54;
                    target_coordinate = XIAN80;
                    selectID = 1;
                } else if (i == 2) {
                    source_coordinate = BEIJING54;
                    target_coordinate = WGS84;
                    selectID = 2;
                } else if (i == 3) {
                    source_coordinate = XIAN80;
                    target_coordinate = WGS84;
                    selectID = 3;
                } else if (i == 4) {
                    source_coordinate = BEIJING54;
                    target_coordinate = CGCS2000;
                    selectID = 4;
                } else if (i == 5) {
                    source_coordinate = XIAN80;
                    target_coordinate = CGCS2000;
                    selectID = 5;
                }
                setDaDfData(source_coordinate, target_coordinate);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * One watcher instance serves all three fields; it finds the edited field through
     * getCurrentFcusedEditText.
     */
    private void initEditListener() {
        et_dx.addTextChangedListener(watcher);
        et_dy.addTextChangedListener(watcher);
        et_dz.addTextChangedListener(watcher);
    }

    /**
     * Returns whichever of dx, dy and dz has focus, and falls back to et_dx when none of them
     * does.
     */
    private EditText getCurrentFcusedEditText() {
        EditText currentEditText = et_dx;
        if (et_dx.isFocused()) {
            currentEditText = et_dx;
        } else if (et_dy.isFocused()) {
            currentEditText = et_dy;
        } else if (et_dz.isFocused()) {
            currentEditText = et_dz;
        }
        return currentEditText;
    }

    /**
     * Builds hints for the semi-major axis difference da and the flattening difference df from a
     * small ellipsoid table keyed by the same names as the pair. The default hint is target minus
     * source; a 2000参数 target and the 54-80 pair use source minus target. Example 54参数 to 80参数:
     * 6378245 - 6378140 gives a da hint of 105 and a df hint of about -4.833e-7.
     */
    private void setDaDfData(String source_coordinate, String target_coordinate) {
        ArrayList<double[]> ellParamsList = new ArrayList<>();
        ellParamsList.add(new double[]{6378137, 0.0033528106643315515});//WGS84
        ellParamsList.add(new double[]{6378245, 0.003352329869259135});//北京54
        ellParamsList.add(new double[]{6378140, 0.0033528131778969143});//西安80
        ellParamsList.add(new double[]{6378137, 0.0033528106643315515});//CGCS2000参数
        ArrayList<String> enameList = new ArrayList<>();
        enameList.add("WGS84");
        enameList.add("54参数");
        enameList.add("80参数");
        enameList.add("2000参数");
        double src_a = 0;
        double src_f = 0;
        double dst_a = 0;
        double dst_f = 0;
        for (int i = 0; i < ellParamsList.size(); i++) {
            double[] ellParams = ellParamsList.get(i);
            String name = enameList.get(i);
            if (name.equals(source_coordinate)) {
                src_a = ellParams[0];
                src_f = ellParams[1];
            }
            if (name.equals(target_coordinate)) {
                dst_a = ellParams[0];
                dst_f = ellParams[1];
            }
        }
        double result_a = src_a - dst_a;
        double result_f = src_f - dst_f;
        et_da.setHint(FileUtils.doubleToString(-result_a, 15, false));
        et_df.setHint(FileUtils.doubleToString(-result_f, 15, false));

        // For 54参数 to 2000参数 this gives a da hint of 108 rather than -108.
        if (target_coordinate.equals(CGCS2000)) {
            et_da.setHint(FileUtils.doubleToString(result_a, 15, false));
            et_df.setHint(FileUtils.doubleToString(result_f, 15, false));
        }
        if (source_coordinate.equals(BEIJING54) && target_coordinate.equals(XIAN80)) {
            et_da.setHint(FileUtils.doubleToString(result_a, 15, false));
            et_df.setHint(FileUtils.doubleToString(result_f, 15, false));
        }
        // For 54参数 to WGS84 the da hint stays -108 (the default sign of 6378245 - 6378137) and
        // only df is replaced by a fixed value; for 80参数 to WGS84 da shows -3 and df is set to
        // 0.0.
        if (source_coordinate.equals(BEIJING54) && target_coordinate.equals(WGS84)) {
            et_df.setHint(FileUtils.doubleToString(0.0000005, 15, false));

        }
        if (source_coordinate.equals(XIAN80) && target_coordinate.equals(WGS84)) {
            et_df.setHint(FileUtils.doubleToString(0.0, 15, false));
        }

    }

    /**
     * Returns the position of a label in sourceSpinnerData for the first three labels, and 0, the
     * placeholder, for any other string, including the two 2000 labels.
     */
    private int getSource_coordinateIndex(String source_coordinate) {
        int source_coordinateIndex = 0;
        switch (source_coordinate) {
            case "54-80参数":
                source_coordinateIndex = 1;
                break;
            case "54参数":
                source_coordinateIndex = 2;
                break;
            case "80参数":
                source_coordinateIndex = 3;
                break;
            default:
                break;
        }
        return source_coordinateIndex;
    }


    /**
     * currentclick picks the list, in an order that differs from selectID: 1 is 54-WGS84, 2
     * 80-WGS84, 3 54-80, 4 54-2000, 5 80-2000; position indexes into that list. The entry's value
     * is cleared but its key stays in the ':'-joined list, so getGPSParamLists skips it and
     * checkData lets its name be reused.
     */
    public void deleteCoordinateData(int currentclick, int position) {
        MZLog.MZStabilityLog("");

        GPSCoordinateParameterBean bean = null;
        if (currentclick == 1) {
            bean = wusiList.get(position);
            config.putString(bean.getFieldName(), "");
        }
        if (currentclick == 2) {
            bean = balingList.get(position);
            config.putString(bean.getFieldName(), "");
        }
        if (currentclick == 3) {
            bean = wusibalingList.get(position);
            config.putString(bean.getFieldName(), "");
        }
        if (currentclick == 4) {
            bean = wusiliangqianList.get(position);
            config.putString(bean.getFieldName(), "");
        }
        if (currentclick == 5) {
            bean = balingliangqianList.get(position);
            config.putString(bean.getFieldName(), "");
        }

        // After clearing, the transformer from the entry's source SRID to its target SRID is
        // registered with zero shifts, always in source-to-target direction. The pair label still
        // names the deleted key, whose value is now empty, so the next save for that pair becomes
        // the active one.
        int sourceSRID = Integer.parseInt(bean.getSourceSrid());
        int targetSRID = Integer.parseInt(bean.getTargetSrid());
        if (!TextUtils.isEmpty("" + sourceSRID) && !TextUtils.isEmpty("" + targetSRID)) {
            CoordinateSystem.registTransformer(CoordinateSystem.create(sourceSRID), CoordinateSystem.create(targetSRID), EllipsoidTransParamType.EllipsoidTrans3, new double[]{0, 0, 0});
        }
        getGPSParamLists();
        refreshView();
    }

    /**
     * Public so code outside this class can mark the next save; saveCoordinateData clears both
     * flags after a selected save.
     */
    public void setCurrentIsSelected(boolean currentIsSelected) {
        this.currentIsSelected = currentIsSelected;
    }

    public void setCurrentisModification(boolean currentisModification) {
        this.currentisModification = currentisModification;
    }

    /**
     * Allows a minus sign only as the first character. A trailing minus in text longer than one
     * character is dropped, e.g. "12-" becomes "12". Otherwise the last minus, if it is not at
     * index 0, is removed, e.g. "-1-2" becomes "-12". A lone "-" is kept, which lets a negative
     * number be started. The cursor moves to the end and a toast explains the removal.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            EditText currentEditText = getCurrentFcusedEditText();
            String value = charSequence.toString();
            if (value.contains("-")) {
                if (value.length() > 1) {
                    int lastMinusIndex = value.lastIndexOf("-");
                    if (lastMinusIndex == value.length() - 1) {
                        //最后一位为 - 号 提示且去掉此 -
                        currentEditText.setText(value.substring(0, value.length() - 1));
                        String text = currentEditText.getText().toString();
                        currentEditText.setSelection(text.length());
                        Toast.makeText(context, "输入错误: 此位置不能输入 － 号", Toast.LENGTH_LONG).show();
                    } else if (lastMinusIndex != value.length() - 1 && lastMinusIndex != 0) {
                        //不是第一位上的 - 号
                        String substring1 = value.substring(0, lastMinusIndex);
                        String substring2 = value.substring(lastMinusIndex + 1, value.length());
                        String temp = substring1.concat(substring2);
                        currentEditText.setText(temp);
                        String text = currentEditText.getText().toString();
                        currentEditText.setSelection(text.length());
                        Toast.makeText(context, "输入错误: 此位置不能输入 － 号", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

}
