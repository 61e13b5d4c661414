/*
 * Lets the user type a point in one of three forms: degrees-minutes-seconds, decimal degrees or
 * planar coordinates. It turns that input into a GeoPoint, taking the coordinate system from
 * loaded data or from the top visible tile layer, and then centers, marks, flashes or adds the
 * point on the main map. One shared click listener drives everything: the tab buttons set
 * showType, which picks the input panel, the conversion branch in getPointByShowType and one of
 * three history files. Each successful locate, flash or add appends the point to that history
 * file, and the history panel reads the newest ten entries back so a tap can refill the inputs.
 * The last accepted input of each mode is saved in MapzoneConfig and restored when the view is
 * built, and closing goes through dismiss, which resets the main page state.
 */
package cn.dradavo.mapzone.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.CDLocationHistoryGridViewAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.ShortcutToolBoxBean;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.listen.event.ToolCloseEvent;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.wiget.TextIconButton;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.utils.Utils;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能：坐标定位容器
 */
public class CoordinateLocationDialog extends Dialog {
    /**
     * Main map taken from the application in initDate; every map action in this dialog goes
     * through its GeoMap, so it must be set before any button is handled.
     */
    private MapControl mainMapControl;
    /**
     * Tab headers for the three input modes; their bottom compound drawable serves as the
     * selection underline drawn by setSelectLine.
     */
    private TextView coordinate_location_dfm;
    private TextView coordinate_location_d;
    private TextView coordinate_location_surface;
    //度分秒界面
    private LinearLayout ll_coordinate_loacation_dfm;
    /**
     * Degree, minute and second fields for longitude (j) and latitude (w); getPointByShowType
     * rejects the point unless all six hold text other than a lone '.'.
     */
    private EditText et_coordinate_loacation_dfm_jd;
    private EditText et_coordinate_loacation_dfm_jf;
    private EditText et_coordinate_loacation_dfm_jm;
    private EditText et_coordinate_loacation_dfm_wd;
    private EditText et_coordinate_loacation_dfm_wf;
    private EditText et_coordinate_loacation_dfm_wm;
    //度界面
    private LinearLayout ll_coordinate_loacation_d;
    private EditText et_coordinate_loacation_d_j;
    private EditText et_coordinate_loacation_d_w;
    //平面坐标
    private LinearLayout ll_coordinate_loacation_surface;
    /**
     * Planar x and y; the first two digits of x are read as the zone number, so x is expected to
     * start with the zone.
     */
    private EditText et_coordinate_loacation_surface_x;
    private EditText et_coordinate_loacation_surface_y;

    private Context context;
    /**
     * Root of the inflated layout, built once in the constructor and handed to setContentView.
     */
    private View contentView;

    /**
     * 下划线高度
     */
    private int lineSize;
    //显示坐标方式 //坐标样式(度分秒：1  度：2   平面：3 )
    private int showType = 1;
    /**
     * History panel and its separator are always shown or hidden together; their visibility is
     * what refreshHistoryGridView checks to decide whether to reload.
     */
    private LinearLayout oordinate_location_history_ll;
    private View coordinate_location_history_view;
    /**
     * Grid for history entries; its adapter is created only when the panel is opened, so code that
     * touches the adapter must run only while the panel is visible.
     */
    private GridView coordinate_location_history_gv;
    private CDLocationHistoryGridViewAdapter cDLocationHistoryGridViewAdapter;
    //历史记录
    private String[] historys = null;
    private String[] newhistorys = null;
    private boolean isShow = false;//控制历史按钮展开时

    /**
     * 按钮，布局监听
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        // Dispatches on the view id; the blocks are separate ifs, but the ids differ, so at most
        // one block runs. Tab clicks switch panel, underline, mode and history, while action
        // clicks read a point for the current mode and act on the map.
        @Override
        public void onClick(View v) {
            int i = v.getId();

            //度分秒
            if (i == R.id.coordinate_location_dfm) {
                setInputViewVisible(ll_coordinate_loacation_dfm);
                setSelectLine(coordinate_location_dfm);
                // showType is set before refreshing because initHistoryDate picks the history file
                // from it.
                showType = 1;
                refreshHistoryGridView();
            }
            //度
            if (i == R.id.coordinate_location_d) {
                setInputViewVisible(ll_coordinate_loacation_d);
                setSelectLine(coordinate_location_d);
                showType = 2;
                refreshHistoryGridView();

            }
            //平面
            if (i == R.id.coordinate_location_surface) {
                setInputViewVisible(ll_coordinate_loacation_surface);
                setSelectLine(coordinate_location_surface);
                showType = 3;
                refreshHistoryGridView();
            }

            //定位
            if (i == R.id.bt_location_cll) {
                // Locate and flash share clickNUm, firstTime and secondTime, so they throttle each
                // other. A press is handled only if it comes at least 1500 ms after the time
                // stored in the other slot. For example, a press at 10000 ms acts and sets
                // clickNUm to 1. A press at 10800 ms is dropped (800 < 1500) but still records
                // secondTime. A press at 12000 ms acts (2000 ms after firstTime) and sets clickNUm
                // back to 0.
                GeoPoint locationpoint = null;
                if (clickNUm == 0) {
                    firstTime = System.currentTimeMillis();
                    // secondTime starts at 0, so the first press always passes this test.
                    if ((Math.abs(secondTime - firstTime)) < 1500) return;
                    locationpoint = getPointByShowType(showType);
                    // An invalid input returns here after the timestamp was stored, so it still
                    // counts toward the 1500 ms gap but leaves clickNUm unchanged.
                    if (locationpoint == null) return;
                    coordinateLocation(locationpoint);
                    clickNUm = 1;
                } else if (clickNUm == 1) {
                    secondTime = System.currentTimeMillis();
                    if ((Math.abs(secondTime - firstTime)) < 1500) return;
                    locationpoint = getPointByShowType(showType);
                    if (locationpoint == null) return;
                    coordinateLocation(locationpoint);
                    clickNUm = 0;
                }
                // Only a point that was actually located reaches history; every other path has
                // already returned.
                if (locationpoint != null) {
                    addPointToHistoryFile(locationpoint);
                }
            }
            //闪烁
            if (i == R.id.bt_flickers_cll) {
                // Same throttle and history step as locating, but coordinateficker leaves the map
                // center where it is.
                GeoPoint flickerspoint = null;
                if (clickNUm == 0) {
                    firstTime = System.currentTimeMillis();
                    if ((Math.abs(secondTime - firstTime)) < 1500) return;
                    flickerspoint = getPointByShowType(showType);
                    if (flickerspoint == null) return;
                    coordinateficker(flickerspoint);
                    clickNUm = 1;
                } else if (clickNUm == 1) {
                    secondTime = System.currentTimeMillis();
                    if ((Math.abs(secondTime - firstTime)) < 1500) return;
                    flickerspoint = getPointByShowType(showType);
                    if (flickerspoint == null) return;
                    coordinateficker(flickerspoint);
                    clickNUm = 0;
                }
                if (flickerspoint != null) {
                    addPointToHistoryFile(flickerspoint);
                }
            }
            //添加
            if (i == R.id.bt_addpoint_cll) {
                // Adding has no click throttle; each valid press marks the point and records it.
                GeoPoint addpoint = getPointByShowType(showType);
                if (addpoint == null) return;
                coordinateLocationAdd(addpoint);
                addPointToHistoryFile(addpoint);
            }
            //清除
            if (i == R.id.bt_deletepoint_cll) {
                // Clears the points on the map only; the history file is left as is.
                coordinateLocationClear();
            }
            //历史记录
            if (i == R.id.bt_history_cll) {//点击展示历史按钮时的界面变化
                // Toggles the panel. Opening reloads the file for the current mode first; when
                // there is nothing to show, initHistoryDate has already shown a message and the
                // panel stays hidden.
                if (oordinate_location_history_ll.getVisibility() == View.VISIBLE) {
                    oordinate_location_history_ll.setVisibility(View.GONE);
                    coordinate_location_history_view.setVisibility(View.GONE);
                } else {
                    initHistoryDate();
                    if (isShow) {
                        // The adapter is rebuilt on every opening, so it always matches the
                        // freshly read historys and showType.
                        initHistoryGridView();
                        oordinate_location_history_ll.setVisibility(View.VISIBLE);
                        coordinate_location_history_view.setVisibility(View.VISIBLE);
                    }
                }
            }
            //清除历史记录
            if (i == R.id.bt_clear_history_cll) {
                // This if/else pair is separate from the blocks above; the close branch is reached
                // only when the id is not the clear-history button.
                clearHistory();
            } else if (i == R.id.coordinatelocationpopup_closepop) {
                closeCoordinateLocationToolFragment();
            }
        }
    };
    private int clickLocation = 1;
    @SuppressLint("HandlerLeak")
    private Handler coordinateLocationhandler = new Handler() {
        // Runs one second after a locate or flash posts an empty message, switching the location
        // overlay from type 1 to type 2 and redrawing from cache. Each press posts its own
        // message, so quick presses each cause a switch.
        public void handleMessage(Message msg) {
            mainMapControl.getGeoMap().setCoordinateLocationOverlayerType(2);
            mainMapControl.getGeoMap().reRedrawUseCache();
        }
    };
    /**
     * 控制按钮的快速点击
     */
    private long firstTime;
    /**
     * Time of the press handled in slot 1. Together with firstTime it forms the 1500 ms gap check,
     * and clickNUm (0 or 1) says which slot the next press writes.
     */
    private long secondTime;
    private int clickNUm;

    /**
     * Builds and installs the view at once, so all fields are ready before show. Both cancel paths
     * are switched off and the back key is routed to dismiss, which runs the overridden dismiss
     * below and resets the main page state.
     */
    public CoordinateLocationDialog(@NonNull Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
        contentView = createView(context);
        setContentView(contentView);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setOnKeyListener(new OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean processed = false;
                // Returning true for the back key keeps the dialog from handling that key itself;
                // other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    processed = true;
                }
                return processed;
            }
        });
    }

    private View.OnClickListener closeListen;

    public void setCloseListen(View.OnClickListener listen) {
        this.closeListen = listen;
    }

    /**
     * Order matters: initView must bind the widgets before initDate fills them and measures the
     * first tab, and the toolbox buttons are wired last on the same view.
     */
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.coordinate_location_popup_layout, null);
        //初始化页面布局
        initView(view);
        // 初始化坐标定位数据
        initDate();
        // 添加工具箱中的功能按钮
        registMainBottons(view);
        return view;
    }

    /**
     * 初始化页面布局
     */
    private View initView(View view) {

        // Widgets are looked up in the given view, not in the dialog, because createView runs
        // before setContentView.
        coordinate_location_dfm = (TextView) view.findViewById(R.id.coordinate_location_dfm);
        coordinate_location_d = (TextView) view.findViewById(R.id.coordinate_location_d);
        coordinate_location_surface = (TextView) view.findViewById(R.id.coordinate_location_surface);

        coordinate_location_dfm.setOnClickListener(onClickListener);
        coordinate_location_d.setOnClickListener(onClickListener);
        coordinate_location_surface.setOnClickListener(onClickListener);

        ll_coordinate_loacation_dfm = (LinearLayout) view.findViewById(R.id.ll_coordinate_loacation_dfm);
        ll_coordinate_loacation_d = (LinearLayout) view.findViewById(R.id.ll_coordinate_loacation_d);
        ll_coordinate_loacation_surface = (LinearLayout) view.findViewById(R.id.ll_coordinate_loacation_surface);

        et_coordinate_loacation_dfm_jd = (EditText) view.findViewById(R.id.et_coordinate_loacation_dfm_jd);
        // Each input has a clear button beside it that only empties its own field; the pattern
        // repeats for all ten fields.
        view.findViewById(R.id.et_coordinate_loacation_dfm_jd_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_coordinate_loacation_dfm_jd.setText("");
            }
        });

        et_coordinate_loacation_dfm_jf = (EditText) view.findViewById(R.id.et_coordinate_loacation_dfm_jf);
        view.findViewById(R.id.et_coordinate_loacation_dfm_jf_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_coordinate_loacation_dfm_jf.setText("");
            }
        });

        et_coordinate_loacation_dfm_jm = (EditText) view.findViewById(R.id.et_coordinate_loacation_dfm_jm);
        view.findViewById(R.id.et_coordinate_loacation_dfm_jm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_coordinate_loacation_dfm_jm.setText("");
            }
        });

        et_coordinate_loacation_dfm_wd = (EditText) view.findViewById(R.id.et_coordinate_loacation_dfm_wd);
        view.findViewById(R.id.et_coordinate_loacation_dfm_wd_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_coordinate_loacation_dfm_wd.setText("");
            }
        });

        et_coordinate_loacation_dfm_wf = (EditText) view.findViewById(R.id.et_coordinate_loacation_dfm_wf);
        view.findViewById(R.id.et_coordinate_loacation_dfm_wf_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_coordinate_loacation_dfm_wf.setText("");
            }
        });

        et_coordinate_loacation_dfm_wm = (EditText) view.findViewById(R.id.et_coordinate_loacation_dfm_wm);
        view.findViewById(R.id.et_coordinate_loacation_dfm_wm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_coordinate_loacation_dfm_wm.setText("");
            }
        });

        et_coordinate_loacation_d_j = (EditText) view.findViewById(R.id.et_coordinate_loacation_d_j);
        view.findViewById(R.id.et_coordinate_loacation_d_j_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_coordinate_loacation_d_j.setText("");
            }
        });

        et_coordinate_loacation_d_w = (EditText) view.findViewById(R.id.et_coordinate_loacation_d_w);
        view.findViewById(R.id.et_coordinate_loacation_d_w_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_coordinate_loacation_d_w.setText("");
            }
        });

        et_coordinate_loacation_surface_x = (EditText) view.findViewById(R.id.et_coordinate_loacation_surface_x);
        view.findViewById(R.id.et_coordinate_loacation_surface_x_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_coordinate_loacation_surface_x.setText("");
            }
        });

        et_coordinate_loacation_surface_y = (EditText) view.findViewById(R.id.et_coordinate_loacation_surface_y);
        view.findViewById(R.id.et_coordinate_loacation_surface_y_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_coordinate_loacation_surface_y.setText("");
            }
        });


        // The close button shares the main listener, which sends it to
        // closeCoordinateLocationToolFragment.
        ImageButton coordinatelocationpopup_closepop = (ImageButton) view.findViewById(R.id.coordinatelocationpopup_closepop);
        coordinatelocationpopup_closepop.setOnClickListener(onClickListener);

        oordinate_location_history_ll = (LinearLayout) view.findViewById(R.id.coordinate_location_history_ll);
        coordinate_location_history_view = view.findViewById(R.id.coordinate_location_history_view);
        coordinate_location_history_gv = (GridView) view.findViewById(R.id.coordinate_location_history_gv);
        return view;
    }

    /**
     * 初始化坐标定位数据
     */
    private void initDate() {
        // 地图
        mainMapControl = MapzoneApplication.getInstance().getMainMapControl();
        // 下划线高度
        lineSize = (int) context.getResources().getDimension(R.dimen.bar_line);
        //度分秒形式标题
        coordinate_location_dfm.measure(0, 0);
        // measure(0, 0) gives a size before layout has run, so the first tab shows its underline
        // at once; setSelectLine later uses getWidth because the view is laid out by then.
        coordinate_location_dfm.setCompoundDrawables(null, null, null, getSelectLine(coordinate_location_dfm.getMeasuredWidth()));
        // 度分秒的值
        String[] locationXYdfm = MapzoneConfig.getInstance().getString("COORDINATELOCATIONDFM").split(",");
        // Restores the last accepted input, which getPointByShowType saves as comma-joined text; a
        // stored string with the wrong number of parts is ignored and the fields stay empty.
        if (locationXYdfm.length == 6) {
            et_coordinate_loacation_dfm_jd.setText(locationXYdfm[0]);
            et_coordinate_loacation_dfm_jf.setText(locationXYdfm[1]);
            et_coordinate_loacation_dfm_jm.setText(locationXYdfm[2]);
            et_coordinate_loacation_dfm_wd.setText(locationXYdfm[3]);
            et_coordinate_loacation_dfm_wf.setText(locationXYdfm[4]);
            et_coordinate_loacation_dfm_wm.setText(locationXYdfm[5]);
        }
        // Decimal-degree and planar values each need exactly two parts, longitude or x first.
        String[] locationXYd = MapzoneConfig.getInstance().getString("COORDINATELOCATIOND").split(",");
        if (locationXYd.length == 2) {
            et_coordinate_loacation_d_j.setText(locationXYd[0]);
            et_coordinate_loacation_d_w.setText(locationXYd[1]);
        }
        String[] surfaceXY = MapzoneConfig.getInstance().getString("COORDINATELOCATIONSURFACE").split(",");
        if (surfaceXY.length == 2) {
            et_coordinate_loacation_surface_x.setText(surfaceXY[0]);
            et_coordinate_loacation_surface_y.setText(surfaceXY[1]);
        }
    }

    /**
     * 刷新历史记录
     */
    private void refreshHistoryGridView() {
        // Only reloads when the panel is open, which also guarantees the adapter exists. If the
        // new mode has no history, the panel is closed instead of showing the previous mode's
        // entries.
        if (oordinate_location_history_ll.getVisibility() == View.VISIBLE) {
            initHistoryDate();
            if (isShow) {
                cDLocationHistoryGridViewAdapter.setDate(historys, showType);
                cDLocationHistoryGridViewAdapter.notifyDataSetChanged();
            } else {
                oordinate_location_history_ll.setVisibility(View.GONE);
                coordinate_location_history_view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 把历史数据读进数组中(如果是平面坐标值：00101010,00102290  。经纬度：108.393200,32.000000  )
     */
    private void initHistoryDate() {
        // Fields are reset first so that a failed read leaves historys null and isShow false for
        // the callers.
        historys = null;
        newhistorys = null;
        isShow = false;
        String path = null;
        String modename = "";
        // Each mode has its own file, so degrees-minutes-seconds, decimal-degree and planar points
        // never mix.
        if (showType == 1) {
            modename = "经纬度坐标(度分秒)";
            path = MapzoneConfig.getInstance().getMZHistoryPath() + "/dufenmiao.txt";
        } else if (showType == 2) {
            modename = "经纬度坐标(度)";
            path = MapzoneConfig.getInstance().getMZHistoryPath() + "/du.txt";
        } else if (showType == 3) {
            modename = "平面坐标";
            path = MapzoneConfig.getInstance().getMZHistoryPath() + "/surface.txt";
        }
        File historyTxt = new File(path);
        // Files shorter than 5 bytes count as empty; they reach the else branch, where only a
        // message is shown.
        if (historyTxt.exists() && historyTxt.length() >= 5) {
            isShow = true;//控制是否展开历史记录
            StringBuffer sb = null;
            try {
                FileInputStream fi = new FileInputStream(historyTxt);
                byte[] buf = new byte[1024];
                int len = 0;
                sb = new StringBuffer();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Reads the whole file in 1 KB chunks and decodes it with the platform default
                // charset, the same charset getBytes uses when the entries are written.
                while ((len = fi.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                }
                fi.close();
                sb.append(new String(bos.toByteArray()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After a read error sb is either null or empty, and either way historys stays null
            // and the check below ends the method.
            if (sb != null) {
                // Entries are ':'-separated and a file without ':' holds a single entry; for
                // example 'a,b:c,d' gives the two entries 'a,b' and 'c,d'.
                if (sb.toString().contains(":")) {
                    historys = sb.toString().split("[:]");
                } else if (!sb.toString().equals("")) {
                    historys = new String[]{sb.toString()};
                }
            }
            if (historys == null) {
                isShow = false;
                return;
            }
            // Keeps only the newest ten entries, which are the last ones in the file; with 12
            // entries, indexes 2 to 11 are copied to 0 to 9.
            if (historys.length > 10) {
                newhistorys = new String[10];
                int j = 0;
                for (int i = historys.length - 10; i < historys.length; i++) {
                    newhistorys[j] = historys[i];
                    j++;
                }
                historys = newhistorys;
            }

        } else {
            // This message appears whenever history is requested for a mode without history,
            // including when a tab is switched while the panel is open.
            AlertDialogs.getInstance().showCustomViewDialog(context, context.getResources().getString(R.string.app_name), modename + "没有历史记录");
            isShow = false;
        }
    }

    /**
     * 清空历史记录
     */
    private void clearHistory() {
        // Chooses the file by showType the same way initHistoryDate does, so clearing removes
        // exactly what the panel would show.
        String path = null;
        String modename = "";
        if (showType == 1) {
            modename = "经纬度坐标(度分秒)";
            path = MapzoneConfig.getInstance().getMZHistoryPath() + "/dufenmiao.txt";
        } else if (showType == 2) {
            modename = "经纬度坐标(度)";
            path = MapzoneConfig.getInstance().getMZHistoryPath() + "/du.txt";
        } else if (showType == 3) {
            modename = "平面坐标";
            path = MapzoneConfig.getInstance().getMZHistoryPath() + "/surface.txt";
        }
        final File historyTxt = new File(path);
        // Same 5-byte threshold as initHistoryDate; the file is deleted only after the user
        // confirms.
        if (historyTxt.exists() && historyTxt.length() >= 5) {
            AlertDialogs.DialogOnClickListener listener = new AlertDialogs.DialogOnClickListener() {

                @Override
                public void onClickListener(View view, Dialog alertDialog) {
                    int i = view.getId();
                    if (i == R.id.dialog_cancel) {
                        alertDialog.dismiss();
                    } else if (i == R.id.dialog_sure) {
                        // Once the file is gone the panel is hidden, and the next recorded point
                        // creates a new file.
                        historyTxt.delete();
                        alertDialog.dismiss();
                        if (oordinate_location_history_ll.getVisibility() == View.VISIBLE) {
                            oordinate_location_history_ll.setVisibility(View.GONE);
                            coordinate_location_history_view.setVisibility(View.GONE);
                        }
                    }
                }
            };
            AlertDialogs.getInstance().showDialog(context, context.getResources().getString(R.string.app_name), "确定要删除" + modename + "的历史记录吗", "取消", "确定", listener);
        } else {
            AlertDialogs.getInstance().showCustomViewDialog(context, context.getResources().getString(R.string.app_name), modename + "没有历史记录");
        }
    }

    /**
     * 加载数据，初始化显示
     */
    private void initHistoryGridView() {
        // The adapter receives the array and the mode; refreshHistoryGridView later feeds it new
        // data through setDate.
        cDLocationHistoryGridViewAdapter = new CDLocationHistoryGridViewAdapter(context, historys, showType);
        coordinate_location_history_gv.setAdapter(cDLocationHistoryGridViewAdapter);
        coordinate_location_history_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping an entry only refills the inputs of the current mode; nothing is located
                // until a button is pressed.
                if (showType == 3) {//平面坐标
                    Double x = Double.parseDouble(historys[position].split("[,]")[0]);
                    Double y = Double.parseDouble(historys[position].split("[,]")[1]);
                    // US symbols keep '.' as the decimal separator whatever the device locale, so
                    // getPointByShowType can parse the text back. '00.00' rounds to two decimals,
                    // e.g. 38512345.678 becomes 38512345.68.
                    DecimalFormat df = new DecimalFormat("00.00", DecimalFormatSymbols.getInstance(Locale.US));
                    et_coordinate_loacation_surface_x.setText(df.format(x));
                    et_coordinate_loacation_surface_y.setText(df.format(y));
                } else if (showType == 2) {//度
                    Double j = Double.parseDouble(historys[position].split("[,]")[0]);
                    Double w = Double.parseDouble(historys[position].split("[,]")[1]);
                    // Six decimals, so 108.3932 is shown as 108.393200.
                    DecimalFormat df = new DecimalFormat("00.000000", DecimalFormatSymbols.getInstance(Locale.US));
                    et_coordinate_loacation_d_j.setText(df.format(j));
                    et_coordinate_loacation_d_w.setText(df.format(w));
                } else if (showType == 1) {//度分秒
                    // Each side is split by its marks: text before ° is degrees, text between °
                    // and ′ is minutes, and text between ′ and ″ is seconds.
                    String j = historys[position].split("[,]")[0];
                    String w = historys[position].split("[,]")[1];
                    et_coordinate_loacation_dfm_jd.setText(j.split("[°]")[0]);
                    et_coordinate_loacation_dfm_jf.setText(j.split("[′]")[0].split("[°]")[1]);
                    et_coordinate_loacation_dfm_jm.setText(j.split("[′]")[1].split("[″]")[0]);
                    et_coordinate_loacation_dfm_wd.setText(w.split("[°]")[0]);
                    et_coordinate_loacation_dfm_wf.setText(w.split("[′]")[0].split("[°]")[1]);
                    et_coordinate_loacation_dfm_wm.setText(w.split("[′]")[1].split("[″]")[0]);
                }

            }
        });
    }

    /**
     * 把定位的位置或者坐标保存到历史记录文件中
     */
    private void addPointToHistoryFile(GeoPoint point) {
        // The file is chosen by the current showType, so a point is filed under the mode it was
        // entered in.
        String path = null;
        if (showType == 1) {
            path = MapzoneConfig.getInstance().getMZHistoryPath() + "/dufenmiao.txt";
        } else if (showType == 2) {//度
            path = MapzoneConfig.getInstance().getMZHistoryPath() + "/du.txt";
        } else if (showType == 3) {//平面
            path = MapzoneConfig.getInstance().getMZHistoryPath() + "/surface.txt";
        }
        if (path != null) {
            File historyTxt = new File(path);
            try {
                // An existing file is read whole and checked for a duplicate; if the point is new,
                // the file is rewritten with the entry appended.
                if (historyTxt.exists()) {
                    FileInputStream fi = new FileInputStream(historyTxt);
                    byte[] buf = new byte[1024];
                    int len = 0;
                    StringBuffer sb = new StringBuffer();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    while ((len = fi.read(buf)) != -1) {
                        bos.write(buf, 0, len);
                    }
                    fi.close();
                    sb.append(new String(bos.toByteArray()));
                    String locationPointData;
                    if (showType == 1) {
                        // Degree-minute-second entries are stored as the text
                        // CoordinateTopView.coordinateStyleChange returns; the item click in
                        // initHistoryGridView later splits that text on °, ′ and ″.
                        String x = CoordinateTopView.coordinateStyleChange(point.getX() + "", 3);
                        String y = CoordinateTopView.coordinateStyleChange(point.getY() + "", 3);
                        locationPointData = x + "," + y;
                    } else {
                        // Decimal-degree and planar entries use Java's default double text, e.g.
                        // 108.3932,32.0.
                        locationPointData = point.getX() + "," + point.getY();
                    }
                    // Duplicates are skipped by matching whole ':'-separated entries. A new entry is
                    // appended after ':' by rewriting the complete file. The first entry of a new
                    // file has no leading ':', which matches how initHistoryDate splits.
                    if (!(":" + sb.toString() + ":").contains(":" + locationPointData + ":")) {
                        sb.append(":" + locationPointData);
                        FileOutputStream fo = new FileOutputStream(historyTxt);
                        byte[] bytes = sb.toString().getBytes();
                        fo.write(bytes, 0, bytes.length);
                        fo.close();
                    }
                } else {
                    // A new file gets its first entry with no ':' in front of it.
                    historyTxt.createNewFile();
                    FileOutputStream fo = new FileOutputStream(historyTxt);
                    String locationPointData;
                    if (showType == 1) {
                        String x = CoordinateTopView.coordinateStyleChange(point.getX() + "", 3);
                        String y = CoordinateTopView.coordinateStyleChange(point.getY() + "", 3);
                        locationPointData = x + "," + y;
                    } else {
                        locationPointData = point.getX() + "," + point.getY();
                    }
                    byte[] bytes = locationPointData.getBytes();
                    fo.write(bytes, 0, bytes.length);
                    fo.close();
                }
            } catch (IOException e) {
                // Write failures are only logged; the map action has already happened by then.
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭坐标位置的工具条
     */
    private void closeCoordinateLocationToolFragment() {
        // Posts the close event so that subscribers can react, ends map editing, then dismisses
        // through the overridden dismiss.
        EventBus.getDefault().post(new ToolCloseEvent(ToolCloseEvent.CLOSE_COORDINATE_LOCATION_TOOL));
        MapzoneApplication.getInstance().getMainMapControl().setInEditing(false);
        dismiss();
    }

    /**
     * 坐标位置页面显示
     *
     * @param linearLayout
     */
    private void setInputViewVisible(LinearLayout linearLayout) {
        // All three panels are hidden first so that exactly one ends up visible; any layout other
        // than the first two shows the planar panel.
        ll_coordinate_loacation_dfm.setVisibility(View.GONE);
        ll_coordinate_loacation_d.setVisibility(View.GONE);
        ll_coordinate_loacation_surface.setVisibility(View.GONE);
        if (linearLayout == ll_coordinate_loacation_dfm) {
            ll_coordinate_loacation_dfm.setVisibility(View.VISIBLE);
        } else if (linearLayout == ll_coordinate_loacation_d) {
            ll_coordinate_loacation_d.setVisibility(View.VISIBLE);
        } else {
            ll_coordinate_loacation_surface.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置选中的横线
     */
    private void setSelectLine(TextView textView) {
        // Clears every underline before drawing the new one, so only the chosen tab is marked.
        coordinate_location_dfm.setCompoundDrawables(null, null, null, null);
        coordinate_location_d.setCompoundDrawables(null, null, null, null);
        coordinate_location_surface.setCompoundDrawables(null, null, null, null);
        if (textView == coordinate_location_dfm) {
            coordinate_location_dfm.setCompoundDrawables(null, null, null, getSelectLine(coordinate_location_dfm.getWidth()));
        } else if (textView == coordinate_location_d) {
            coordinate_location_d.setCompoundDrawables(null, null, null, getSelectLine(coordinate_location_dfm.getWidth()));
        } else {
            coordinate_location_surface.setCompoundDrawables(null, null, null, getSelectLine(coordinate_location_dfm.getWidth()));
        }

    }

    /**
     * Solid bar as wide as the given width and three times lineSize tall; for example, lineSize 2
     * and width 120 give a 120 by 6 bar.
     */
    private Drawable getSelectLine(int width) {
        Drawable drawable = new ColorDrawable(Color.parseColor("#0F88EB"));
        drawable.setBounds(0, 0, width, lineSize * 3);
        return drawable;
    }

    /**
     * Bar lineSize wide that starts 2×lineSize from the top and ends 8×lineSize short of the
     * line_height_layer dimension; for example, lineSize 1 and a height of 48 give a top of 2 and
     * a bottom of 40.
     */
    private Drawable getVerticalLine() {
        Drawable drawablen = new ColorDrawable(Color.parseColor("#DDDDDD"));
        drawablen.setBounds(0, lineSize * 2, lineSize, (int) context.getResources().getDimension(R.dimen.line_height_layer) - lineSize * 8);
        return drawablen;
    }

    /**
     * 点击清除按键时调用
     */
    private void coordinateLocationClear() {
        // Removes all location points from the map, then redraws from cache so they disappear at
        // once.
        mainMapControl.getGeoMap().clearCoordinateLocationGeoPoints();
        mainMapControl.getGeoMap().reRedrawUseCache();

    }

    /**
     * 点击添加点时调用
     */
    private void coordinateLocationAdd(GeoPoint locator) {
        //定位点固定在当前地图的中心位置
        mainMapControl.getGeoMap().SetMapCenter(locator);
        // Centers the map on the point and sets overlay type 3 without the timed switch, so an
        // added point keeps that type.
        mainMapControl.getGeoMap().addCoordinateLocationOverlayer(mainMapControl);
        mainMapControl.getGeoMap().setCoordinateLocationOverlayerType(3);
        mainMapControl.getGeoMap().updateCoordinateLocationPoint(locator);
        mainMapControl.getGeoMap().reRedrawUseCache();
    }

    /**
     * Centers on the point and draws it with overlay type 1; one second later
     * coordinateLocationhandler switches the overlay to type 2.
     */
    private void coordinateLocation(GeoPoint loacatioPont) {
        mainMapControl.getGeoMap().SetMapCenter(loacatioPont);
        mainMapControl.getGeoMap().addCoordinateLocationOverlayer(mainMapControl);
        mainMapControl.getGeoMap().setCoordinateLocationOverlayerType(1);
        mainMapControl.getGeoMap().updateCoordinateLocationPoint(loacatioPont);
        mainMapControl.getGeoMap().reRedrawUseCache();
        coordinateLocationhandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Same as coordinateLocation except that the map is not re-centered, so the point is shown
     * where it lies in the current view.
     */
    private void coordinateficker(GeoPoint loacatioPont) {
        mainMapControl.getGeoMap().addCoordinateLocationOverlayer(mainMapControl);
        mainMapControl.getGeoMap().setCoordinateLocationOverlayerType(1);
        mainMapControl.getGeoMap().updateCoordinateLocationPoint(loacatioPont);
        mainMapControl.getGeoMap().reRedrawUseCache();
        coordinateLocationhandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * 获取当前坐标显示方式
     */
    private GeoPoint getPointByShowType(int showType) {
        // Returns null when input is missing or out of range, after a toast, or when no coordinate
        // system is found; callers then skip both the map action and history. MapzoneConfig is
        // written only after the checks pass.
        GeoPoint locater = null;
        // Loaded data decides where the coordinate system comes from: the map's origin system when
        // data is loaded, otherwise the top visible tile layer.
        boolean isLoadData = DataManager.getInstance().isLoadData();
        if (showType == 1) {//展示度分秒
            String jd = et_coordinate_loacation_dfm_jd.getText().toString().trim();
            String jf = et_coordinate_loacation_dfm_jf.getText().toString().trim();
            String jm = et_coordinate_loacation_dfm_jm.getText().toString().trim();
            String wd = et_coordinate_loacation_dfm_wd.getText().toString().trim();
            String wf = et_coordinate_loacation_dfm_wf.getText().toString().trim();
            String wm = et_coordinate_loacation_dfm_wm.getText().toString().trim();
            // Only empty fields and a lone '.' are screened here; any other text must parse as a
            // double.
            if (TextUtils.isEmpty(jd) || jd.equals(".") || TextUtils.isEmpty(jf) || jf.equals(".") || TextUtils.isEmpty(jm) || jm.equals(".") || TextUtils.isEmpty(wd) || wd.equals(".") || TextUtils.isEmpty(wf) || wf.equals(".") || TextUtils.isEmpty(wm) || wm.equals(".")) {
                Toast.makeText(context, "没有输入值或者输入格式正确", Toast.LENGTH_LONG).show();
                return null;
            }

            // Degrees plus minutes/60 plus seconds/3600; for example, 108°23′35.52″ gives 108 +
            // 0.383333 + 0.009867 = 108.3932.
            Double jingdu = Double.parseDouble(jd) + Double.parseDouble(jf) / 60 + Double.parseDouble(jm) / 3600;
            Double weidu = Double.parseDouble(wd) + Double.parseDouble(wf) / 60 + Double.parseDouble(wm) / 3600;
            // Accepts longitude 0 to 180 and latitude 0 to 90 inclusive; negative values, that is
            // western or southern points, are rejected.
            if (jingdu < 0 || jingdu > 180 || weidu < 0 || weidu > 90) {
                Toast.makeText(context, "输入值范围不正确", Toast.LENGTH_LONG).show();
                return null;
            }
            // The raw text, not the computed degrees, is saved so that initDate can restore the
            // fields exactly as typed.
            MapzoneConfig.getInstance().putString("COORDINATELOCATIONDFM", jd + "," + jf + "," + jm + "," + wd + "," + wf + "," + wm);
            if (isLoadData) {//已导入数据
                // With loaded data, a map in the Beijing local system is located with a Beijing
                // 1954 geographic system; any other origin system contributes its geographic
                // system, so in this branch the degrees always go into a geographic system.
                if (mainMapControl.getGeoMap().getOriginCoordinateSystem().getName().equals("北京地方坐标系")) {
                    CoordinateSystem beijing1954 = CoordinateSystem.createBeijing1954();
                    locater = new GeoPoint(beijing1954, jingdu, weidu);
                } else {
                    CoordinateSystem originCoordinateSystem = mainMapControl.getGeoMap().getOriginCoordinateSystem().getGeographicCoordinateSystem();
                    locater = new GeoPoint(originCoordinateSystem, jingdu, weidu);
                }
            } else {//底图
                // For the tile base map the layer's own coordinate system is used as it is,
                // without asking for its geographic system.
                if (mainMapControl.getTileLayerManager().getTopVisibleLayer().getCoordinateSystem().getName().equals("北京地方坐标系")) {
                    CoordinateSystem beijing1954 = CoordinateSystem.createBeijing1954();
                    locater = new GeoPoint(beijing1954, jingdu, weidu);
                } else {
                    CoordinateSystem originCoordinateSystem = mainMapControl.getTileLayerManager().getTopVisibleLayer().getCoordinateSystem();
                    locater = new GeoPoint(originCoordinateSystem, jingdu, weidu);
                }
            }
        } else if (showType == 2) {//显示度
            String j = et_coordinate_loacation_d_j.getText().toString().trim();
            String w = et_coordinate_loacation_d_w.getText().toString().trim();
            if (TextUtils.isEmpty(j) || j.equals(".") || TextUtils.isEmpty(w) || w.equals(".")) {
                Toast.makeText(context, "没有输入值或者输入格式正确", Toast.LENGTH_LONG).show();
                return null;
            }
            // Parsed here for the range check; the GeoPoint below parses the same strings again.
            Double jingdu = Double.parseDouble(j);
            Double weidu = Double.parseDouble(w);
            if (jingdu < 0 || jingdu > 180 || weidu < 0 || weidu > 90) {
                Toast.makeText(context, "输入值范围不正确", Toast.LENGTH_LONG).show();
                return null;
            }
            MapzoneConfig.getInstance().putString("COORDINATELOCATIOND", j + "," + w);
            if (isLoadData) {//已导入数据
                if (mainMapControl.getGeoMap().getOriginCoordinateSystem().getName().equals("北京地方坐标系")) {
                    CoordinateSystem beijing1954 = CoordinateSystem.createBeijing1954();
                    locater = new GeoPoint(beijing1954, Double.parseDouble(j), Double.parseDouble(w));
                } else {
                    CoordinateSystem originCoordinateSystem = mainMapControl.getGeoMap().getOriginCoordinateSystem().getGeographicCoordinateSystem();
                    locater = new GeoPoint(originCoordinateSystem, Double.parseDouble(j), Double.parseDouble(w));
                }
            } else {//底图
                if (mainMapControl.getTileLayerManager().getTopVisibleLayer().getCoordinateSystem().getName().equals("北京地方坐标系")) {
                    CoordinateSystem beijing1954 = CoordinateSystem.createBeijing1954();
                    locater = new GeoPoint(beijing1954, Double.parseDouble(j), Double.parseDouble(w));
                } else {
                    CoordinateSystem originCoordinateSystem = mainMapControl.getTileLayerManager().getTopVisibleLayer().getCoordinateSystem();
                    locater = new GeoPoint(originCoordinateSystem, Double.parseDouble(j), Double.parseDouble(w));
                }
            }
        } else if (showType == 3) {//显示平面投影坐标
            // The system is looked up before the fields are read; if none is found the method
            // returns null with no message.
            CoordinateSystem coordinateSystem = null;
            if (isLoadData) {//已导入数据
                coordinateSystem = mainMapControl.getGeoMap().getOriginCoordinateSystem();
            } else {
                coordinateSystem = mainMapControl.getTileLayerManager().getTopVisibleLayer().getCoordinateSystem();
            }
            if (coordinateSystem == null) {
                return null;
            }
            String x = et_coordinate_loacation_surface_x.getText().toString().trim();
            String y = et_coordinate_loacation_surface_y.getText().toString().trim();
            // A whole number gets '.0' so that splitting on '.' always yields an integer part.
            // This runs before the empty check, so an empty field becomes '.0' and is turned away
            // by the length checks below, since its integer part has 0 digits.
            if (!x.contains(".")) {
                x = x + ".0";
            }
            if (!y.contains(".")) {
                y = y + ".0";
            }
            if (TextUtils.isEmpty(x) || x.equals(".") || TextUtils.isEmpty(y) || y.equals(".")) {
                Toast.makeText(context, "没有输入值或者输入格式正确", Toast.LENGTH_LONG).show();
                return null;
            }

            if (coordinateSystem.getName().equals("北京地方坐标系")) {//北京地方系
                // In the Beijing local system x must have 6 or 8 integer digits; y is not checked.
                if (x.split("[.]")[0].length() != 8 && x.split("[.]")[0].length() != 6) {
                    Toast.makeText(context, "输入值范围不正确", Toast.LENGTH_LONG).show();
                    return null;
                }
                MapzoneConfig.getInstance().putString("COORDINATELOCATIONSURFACE", x + "," + y);
                Double xGuass = Double.parseDouble(x);
                Double yGuass = Double.parseDouble(y);
                // The first two digits of x are the zone number: below 24 they are read as a
                // 6-degree zone, otherwise as a 3-degree zone. For example, x 38512345.0 gives
                // zone 38 (3-degree) and x 20512345.0 gives zone 20 (6-degree).
                int zoneNumber = Integer.parseInt(x.substring(0, 2));
                ZoneType zoneType = ZoneType.ZoneType3;
                if (zoneNumber < 24) {
                    zoneType = ZoneType.ZoneType6;//六度带
                }
                // 整数部分位数
                int xIntegerLength = x.split("[.]")[0].length();
                // With 6 integer digits the values go straight into the map's current system. With
                // 8 they are read in a projected Beijing 1954 system for the zone and then
                // projected into the origin system.
                if (xIntegerLength == 6) {//经纬度坐标系
                    locater = new GeoPoint(mainMapControl.getGeoMap().getCoordinateSystem(), xGuass, yGuass);
                } else if (xIntegerLength == 8) {//投影坐标系
                    CoordinateSystem coordinateSystemPro = CoordinateSystem.createProjectBeijing1954(zoneType, zoneNumber, true);
                    GeoPoint geoPointPro = new GeoPoint(coordinateSystemPro, xGuass, yGuass);
                    //投影转经纬度
                    GeoPoint projectionPoint = new GeoPoint(coordinateSystem, 0.0, 0.0);
                    CoordinateSystem.projectPoint(geoPointPro, projectionPoint);
                    locater = projectionPoint;
                }
            } else {//非北京地方系
                // Outside the Beijing local system x needs exactly 8 integer digits and y needs 6
                // or 7; for example, 38512345.0 with 3456789.0 passes, while 512345.0 as x fails.
                if (x.split("[.]")[0].length() != 8 || (y.split("[.]")[0].length() != 6 && y.split("[.]")[0].length() != 7)) {
                    Toast.makeText(context, "输入值范围不正确", Toast.LENGTH_LONG).show();
                    return null;
                }
                MapzoneConfig.getInstance().putString("COORDINATELOCATIONSURFACE", x + "," + y);
                Double xGuass = Double.parseDouble(x);
                Double yGuass = Double.parseDouble(y);
                // 六度带或3度带(前两位)
                int zoneNumber = Integer.parseInt(x.substring(0, 2));
                ZoneType zoneType = ZoneType.ZoneType3;
                if (zoneNumber < 24) {// 带号N
                    zoneType = ZoneType.ZoneType6;// 六度带
                }
                // 根据坐标系名称创建对应的投影坐标系
                CoordinateSystem coordinateSystemt = getCoordinateSystem(coordinateSystem, zoneType, zoneNumber);
                // The point is kept in projected coordinates and nothing is converted to degrees
                // here; when getCoordinateSystem matches no name, coordinateSystemt is null.
                locater = new GeoPoint(coordinateSystemt, xGuass, yGuass);
            }
        }
        return locater;
    }

    /**
     * 根据当前坐标系名以及zoneType和带号创建投影坐标系，目前只支持WGS84，北京54，西安80，国家2000
     *
     * @param zoneNumber 带号
     */
    private CoordinateSystem getCoordinateSystem(CoordinateSystem coordinateSystem, ZoneType zoneType, int zoneNumber) {
        // Checks the name in a fixed order and returns the first match: 'WGS84', then '54', then
        // '西安', then '国家2000'. A name matching none returns null, and every factory is called with
        // the same true flag.
        CoordinateSystem coordinateSystem2 = null;
        String name = coordinateSystem.getName();
        if (name.contains("WGS84")) {
            coordinateSystem2 = CoordinateSystem.createProjectWGS84(zoneType, zoneNumber, true);
        } else if (name.contains("54")) {
            coordinateSystem2 = CoordinateSystem.createProjectBeijing1954(zoneType, zoneNumber, true);
        } else if (name.contains("西安")) {
            coordinateSystem2 = CoordinateSystem.createProjectXian1980(zoneType, zoneNumber, true);
        } else if (name.contains("国家2000")) {
            coordinateSystem2 = CoordinateSystem.createProjectCGCS2000(zoneType, zoneNumber, true);
        }
        return coordinateSystem2;
    }

    /**
     * 初始化坐标定位工具按钮
     */
    private void registMainBottons(View view) {
        // 构建导航按键
        ArrayList<ShortcutToolBoxBean> coordinateLocationButton = new ArrayList<>();
        // The six entries pair by index with btRes below, so both lists must keep the same order
        // and length.
        coordinateLocationButton.add(new ShortcutToolBoxBean(R.drawable.ic_my_location_normal, "定位", 0));
        coordinateLocationButton.add(new ShortcutToolBoxBean(R.drawable.ic_my_ficker_normal, "闪烁", 0));
        coordinateLocationButton.add(new ShortcutToolBoxBean(R.drawable.ic_my_addpoint_normal, "添加点", 0));
        coordinateLocationButton.add(new ShortcutToolBoxBean(R.drawable.ic_my_clear_normal, "清除", 0));
        coordinateLocationButton.add(new ShortcutToolBoxBean(R.drawable.ic_field_normal, "历史", 0));
        coordinateLocationButton.add(new ShortcutToolBoxBean(R.drawable.ic_my_clear_normal, "清除历史", 0));

        // Button ids listed in the same order as the entries; id walks both lists together.
        int btRes[] = {R.id.bt_location_cll, R.id.bt_flickers_cll, R.id.bt_addpoint_cll, R.id.bt_deletepoint_cll, R.id.bt_history_cll, R.id.bt_clear_history_cll,};
        int textColor = context.getResources().getColor(R.color.text_normal);
        int id = 0;
        for (ShortcutToolBoxBean item : coordinateLocationButton) {
            TextIconButton textOvalButton = (TextIconButton) view.findViewById(btRes[id]);
            textOvalButton.init(textColor, item.getImg(), item.getMode(), item.getName());
            textOvalButton.setOnClickListener(onClickListener);
            id += 1;
        }
    }

    @Override
    public void show() {
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Landscape width is fixed at 400 dp converted to pixels; for example, density 2.0 gives
        // 800 px, while portrait keeps the width from the style. The attributes object is edited
        // in place just before super.show.
        if (Utils.getAppScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {//横屏控制宽度
            float scale = context.getResources().getDisplayMetrics().density;
            lp.width = (int) (400 * scale);
        }
        // The dialog sits at the bottom of the screen in every orientation.
        lp.gravity = Gravity.BOTTOM;
        super.show();
    }

    @Override
    public void dismiss() {
        // Every dismiss, including the back key and the close button, resets the main page to the
        // select state and unregisters this dialog from the default EventBus.
        super.dismiss();
        //地图状态 , 清除窗口状态
        MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Hides the dialog through Dialog's own dismiss, which skips the state reset and the EventBus
     * step of the override above.
     */
    public void close() {
        super.dismiss();
    }

}
