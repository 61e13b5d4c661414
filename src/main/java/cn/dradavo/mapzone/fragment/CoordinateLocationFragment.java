/*
 * Lets the user type a point in one of three forms (degrees-minutes-seconds, decimal degrees, or
 * planar X/Y) and then center on it, flash it, mark it or clear marks on the shared map control
 * taken from the application singleton. One click listener handles every click. A tab click sets
 * showType, swaps the visible input group and underline, and reloads history if the history panel
 * is open. An action click calls getPointByShowType, which checks the fields, saves their text to
 * MapzoneConfig and builds a GeoPoint in a coordinate system chosen from the map's current one.
 * Successful actions append the point to a per-form history file of ':'-separated entries; the
 * history grid reads the newest 10 back and fills the inputs when an entry is tapped.
 */
package cn.dradavo.mapzone.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import cn.dradavo.mapzone.listen.event.ToolCloseEvent;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.view.CoordinateTopView;
import cn.dradavo.mapzone.wiget.TextIconLinearlayout;

import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;

/**
 * 坐标定位界面
 */
public class CoordinateLocationFragment extends Fragment {
    //为1时显示度分秒输入框，为2时显示度输入框，为3时显示平面坐标输入框
    private int showType = 1;
    /**
     * Set in onCreate from getContext(). onCreate runs before onCreateView, so initDate can rely
     * on it for resources and toasts.
     */
    private Context context;
    private LinearLayout ll_coordinate_loacation_dfm;
    private LinearLayout ll_coordinate_loacation_d;
    private LinearLayout ll_coordinate_loacation_surface;
    private TextView coordinate_location_dfm;
    private TextView coordinate_location_d;
    private TextView coordinate_location_surface;
    private EditText et_coordinate_loacation_d_j;
    private EditText et_coordinate_loacation_d_w;
    private EditText et_coordinate_loacation_dfm_jd;
    private EditText et_coordinate_loacation_dfm_wd;
    private EditText et_coordinate_loacation_dfm_jf;
    private EditText et_coordinate_loacation_dfm_wf;
    private EditText et_coordinate_loacation_dfm_jm;
    private EditText et_coordinate_loacation_dfm_wm;
    private EditText et_coordinate_loacation_surface_x;
    private EditText et_coordinate_loacation_surface_y;
    /**
     * The history panel. Its visibility is what the history button toggles and what
     * refreshHistoryGridView checks before reloading.
     */
    private LinearLayout oordinate_location_history_ll;
    private GridView coordinate_location_history_gv;
    /**
     * Divider that the history button shows and hides together with the history panel.
     */
    private View coordinate_location_history_view;
    /**
     * Entries of the current form's history file as loaded by initHistoryDate, trimmed to the
     * newest 10. The grid adapter and the item-click handler index into it by position.
     */
    private String[] historys = null;
    /**
     * Result of the last initHistoryDate call: true only when a history file existed, held at
     * least 5 bytes and yielded entries.
     */
    private boolean isShow = false;
    /**
     * Scratch array used while trimming historys to 10 entries.
     */
    private String[] newhistorys = null;
    /**
     * Pixel thickness read from R.dimen.bar_line; the tab underline is three times this high.
     */
    private int lineSize;
    // 上次点击时间
    private long secondTime;
    // 本次点击时间
    private long firstTime;
    /**
     * Created by initHistoryGridView the first time the history panel opens.
     * refreshHistoryGridView only reaches it while that panel is visible, and the panel can only
     * be visible once the adapter exists.
     */
    private CDLocationHistoryGridViewAdapter cDLocationHistoryGridViewAdapter;
    /**
     * Shared map control fetched in initDate. Every map action and every coordinate-system lookup
     * goes through its GeoMap.
     */
    private MapControl mainMapControl;
    //定位按钮的点击状态，在0和1之间切换
    private int clickNUm;
    //关闭view的接口
    private View.OnClickListener closeListen;
    /**
     * The stored listener is invoked from onDestroy with a null view, so it must not use its
     * argument.
     */
    public void setCloseListen(View.OnClickListener closeListen) {
        this.closeListen = closeListen;
    }
    /**
     * Root of the inflated layout, kept so registMainBottons can find the bottom buttons after
     * onCreateView assigns it.
     */
    private View parentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container; the fragment manager attaches the returned
        // view.
        parentView = inflater.inflate(R.layout.coordinate_location_popup_layout, container, false);
        // initView must run first, because initDate and registMainBottons read the widget fields
        // it assigns.
        initView(parentView);

        MZLog.MZStabilityLog("CoordinateLocationFragment，执行坐标定位");
        initDate();
        registMainBottons();
        return parentView;
    }

    /**
     * Looks up every widget into the fields and routes every clickable view (three tabs, the close
     * button and six bottom buttons) to the single onClickListener, which tells them apart by view
     * id.
     */
    private View initView(View parentView) {
        coordinate_location_dfm = (TextView) parentView.findViewById(R.id.coordinate_location_dfm);
        coordinate_location_d = (TextView) parentView.findViewById(R.id.coordinate_location_d);
        coordinate_location_surface = (TextView) parentView.findViewById(R.id.coordinate_location_surface);
        coordinate_location_dfm.setOnClickListener(onClickListener);
        coordinate_location_d.setOnClickListener(onClickListener);
        coordinate_location_surface.setOnClickListener(onClickListener);
        ll_coordinate_loacation_dfm = (LinearLayout) parentView.findViewById(R.id.ll_coordinate_loacation_dfm);
        ll_coordinate_loacation_d = (LinearLayout) parentView.findViewById(R.id.ll_coordinate_loacation_d);
        ll_coordinate_loacation_surface = (LinearLayout) parentView.findViewById(R.id.ll_coordinate_loacation_surface);
        et_coordinate_loacation_dfm_jd = (EditText) parentView.findViewById(R.id.et_coordinate_loacation_dfm_jd);
        et_coordinate_loacation_dfm_jf = (EditText) parentView.findViewById(R.id.et_coordinate_loacation_dfm_jf);
        et_coordinate_loacation_dfm_jm = (EditText) parentView.findViewById(R.id.et_coordinate_loacation_dfm_jm);
        et_coordinate_loacation_dfm_wd = (EditText) parentView.findViewById(R.id.et_coordinate_loacation_dfm_wd);
        et_coordinate_loacation_dfm_wf = (EditText) parentView.findViewById(R.id.et_coordinate_loacation_dfm_wf);
        et_coordinate_loacation_dfm_wm = (EditText) parentView.findViewById(R.id.et_coordinate_loacation_dfm_wm);
        et_coordinate_loacation_d_j = (EditText) parentView.findViewById(R.id.et_coordinate_loacation_d_j);
        et_coordinate_loacation_d_w = (EditText) parentView.findViewById(R.id.et_coordinate_loacation_d_w);
        et_coordinate_loacation_surface_x = (EditText) parentView.findViewById(R.id.et_coordinate_loacation_surface_x);
        et_coordinate_loacation_surface_y = (EditText) parentView.findViewById(R.id.et_coordinate_loacation_surface_y);
        ImageButton coordinatelocationpopup_closepop = (ImageButton) parentView.findViewById(R.id.coordinatelocationpopup_closepop);
        coordinatelocationpopup_closepop.setOnClickListener(onClickListener);
        oordinate_location_history_ll = (LinearLayout) parentView.findViewById(R.id.coordinate_location_history_ll);
        coordinate_location_history_view = parentView.findViewById(R.id.coordinate_location_history_view);
        coordinate_location_history_gv = (GridView) parentView.findViewById(R.id.coordinate_location_history_gv);

        TextIconLinearlayout bt_location_cll = (TextIconLinearlayout) parentView.findViewById(R.id.bt_location_cll);
        TextIconLinearlayout bt_flickers_cll = (TextIconLinearlayout) parentView.findViewById(R.id.bt_flickers_cll);
        TextIconLinearlayout bt_addpoint_cll = (TextIconLinearlayout) parentView.findViewById(R.id.bt_addpoint_cll);
        TextIconLinearlayout bt_deletepoint_cll = (TextIconLinearlayout) parentView.findViewById(R.id.bt_deletepoint_cll);
        TextIconLinearlayout bt_history_cll = (TextIconLinearlayout) parentView.findViewById(R.id.bt_history_cll);
        TextIconLinearlayout bt_clear_history_cll = (TextIconLinearlayout) parentView.findViewById(R.id.bt_clear_history_cll);

        bt_location_cll.setOnClickListener(onClickListener);
        bt_flickers_cll.setOnClickListener(onClickListener);
        bt_addpoint_cll.setOnClickListener(onClickListener);
        bt_deletepoint_cll.setOnClickListener(onClickListener);
        bt_history_cll.setOnClickListener(onClickListener);
        bt_clear_history_cll.setOnClickListener(onClickListener);

        return parentView;
    }

    private void initDate() {
        mainMapControl = MapzoneApplication.getInstance().getMainMapControl();
        // getDimension returns pixels as a float; truncating to int keeps the underline height a
        // whole number.
        lineSize = (int) context.getResources().getDimension(R.dimen.bar_line);
        // Layout has not run yet, so the tab is measured with unspecified specs to get a width for
        // the first underline. The underline goes under the degree-minute-second tab, which
        // matches the default showType of 1.
        coordinate_location_dfm.measure(0, 0);
        coordinate_location_dfm.setCompoundDrawables(null, null, null, getSelectLine(coordinate_location_dfm
                .getMeasuredWidth()));

        // Restores the last accepted degree-minute-second input, which getPointByShowType saves as
        // six comma-joined fields. A stored value that does not split into exactly six parts is
        // ignored.
        String[] coordinatelocationdfms = MapzoneConfig.getInstance().getString("COORDINATELOCATIONDFM").split(",");
        if (coordinatelocationdfms != null && coordinatelocationdfms.length == 6) {
            et_coordinate_loacation_dfm_jd.setText(coordinatelocationdfms[0]);
            et_coordinate_loacation_dfm_jf.setText(coordinatelocationdfms[1]);
            et_coordinate_loacation_dfm_jm.setText(coordinatelocationdfms[2]);
            et_coordinate_loacation_dfm_wd.setText(coordinatelocationdfms[3]);
            et_coordinate_loacation_dfm_wf.setText(coordinatelocationdfms[4]);
            et_coordinate_loacation_dfm_wm.setText(coordinatelocationdfms[5]);
        }
        // Same restore for the decimal-degree pair, which must split into exactly two parts.
        String[] coordinatelocationds = MapzoneConfig.getInstance().getString("COORDINATELOCATIOND").split(",");
        if (coordinatelocationds != null && coordinatelocationds.length == 2) {
            et_coordinate_loacation_d_j.setText(coordinatelocationds[0]);
            et_coordinate_loacation_d_w.setText(coordinatelocationds[1]);
        }
        // Same restore for the planar X,Y pair saved by the planar branch of getPointByShowType.
        String[] coordinatelocationsurfaces = MapzoneConfig.getInstance().getString("COORDINATELOCATIONSURFACE").split(",");
        if (coordinatelocationsurfaces != null && coordinatelocationsurfaces.length == 2) {
            et_coordinate_loacation_surface_x.setText(coordinatelocationsurfaces[0]);
            et_coordinate_loacation_surface_y.setText(coordinatelocationsurfaces[1]);
        }
    }

    /**
     * 当历史记录显示的时候修改坐标系
     * 刷新gridview
     */
    private void refreshHistoryGridView() {
        // Called after a tab click has already changed showType, so initHistoryDate loads the
        // newly selected form's file. When that form has no entries, initHistoryDate shows its
        // dialog and this method hides the panel and divider instead of leaving the previous
        // form's rows on screen.
        if (oordinate_location_history_ll.getVisibility() == View.VISIBLE) {
            initHistoryDate();
            //刷新GridView;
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
     * 初始化历史数据
     */
    private void initHistoryDate() {
        // All three results are reset first, so a failed load leaves historys null and isShow
        // false instead of the previous form's data.
        historys = null;
        newhistorys = null;
        isShow = false;
        String historypath = null;
        String modeName = "";
        // Each form has its own file in the history directory: dufenmiao.txt for
        // degree-minute-second, du.txt for decimal degrees, surface.txt for planar. clearHistory
        // and addPointToHistoryFile repeat the same mapping, so all three must stay in step.
        if (showType == 1) {
            modeName = "经纬度坐标(度分秒)";
            historypath = MapzoneConfig.getInstance().getMZHistoryPath() + "/dufenmiao.txt";
        } else if (showType == 2) {
            modeName = "经纬度坐标(度)";
            historypath = MapzoneConfig.getInstance().getMZHistoryPath() + "/du.txt";
        } else if (showType == 3) {
            modeName = "平面坐标";
            historypath = MapzoneConfig.getInstance().getMZHistoryPath() + "/surface.txt";
        }
        File file = new File(historypath);
        // A missing file, or one under 5 bytes, counts as empty: the user gets a dialog naming the
        // form and nothing is loaded.
        if (!file.exists() || file.length() < 5) {
            AlertDialogs.getInstance().showCustomViewDialog(getActivity(),
                    getActivity().getResources().getString(R.string.app_name), modeName + "没有历史记录");
            isShow = false;
            return;
        }
        isShow = true;
        StringBuffer sb = null;
        // A read error is only printed. sb may then hold partial content or none, and the checks
        // below decide what is shown.
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            byte[] b = new byte[1024];
            int len = 0;
            sb = new StringBuffer();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((len = fileInputStream.read(b)) != -1) {
                bos.write(b, 0, len);
            }
            sb.append(new String(bos.toByteArray()));
            fileInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sb != null) {
            if (sb.toString().contains(":")) {
                // Entries are split on ':', and content with no ':' is one single entry. The file
                // is read in 1024-byte chunks and decoded once with the platform default charset.
                historys = sb.toString().split("[:]");
            } else if (!sb.toString().equals("")) {
                historys = new String[]{sb.toString()};
            }
        }

        // Reached when reading failed before sb was created, or when the content was empty.
        if (historys == null) {
            isShow = false;
            return;
        }
        // 只保留最近的10条记录
        if (historys.length > 10) {
            // Keeps the tail because entries are appended newest last; for example, with 12
            // entries, indices 2 through 11 are copied into positions 0 through 9.
            newhistorys = new String[10];
            int index = 0;
            for (int i = historys.length - 10; i < historys.length; i++) {
                newhistorys[index] = historys[i];
                index++;
            }
            historys = newhistorys;
        }
    }

    /**
     * Resolves the current form's file the same way initHistoryDate does, then asks for
     * confirmation before deleting it. The dialog appears only when the file holds at least 5
     * bytes.
     */
    private void clearHistory() {
        String historypath = null;
        String modeName = "";
        if (showType == 1) {
            modeName = "经纬度坐标(度分秒)";
            historypath = MapzoneConfig.getInstance().getMZHistoryPath() + "/dufenmiao.txt";
        } else if (showType == 2) {
            modeName = "经纬度坐标(度)";
            historypath = MapzoneConfig.getInstance().getMZHistoryPath() + "/du.txt";
        } else if (showType == 3) {
            modeName = "平面坐标";
            historypath = MapzoneConfig.getInstance().getMZHistoryPath() + "/surface.txt";
        }
        final File file = new File(historypath);
        if (!file.exists() || file.length() < 5) {
            AlertDialogs.getInstance().showCustomViewDialog(getActivity(),
                    getActivity().getResources().getString(R.string.app_name), modeName + "没有历史记录");
            return;
        }
        // Handles both dialog buttons by view id. Only the confirm button deletes the file, and it
        // then hides an open history panel so the panel no longer lists the removed entries.
        AlertDialogs.DialogOnClickListener dialogOnClickListener = new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener(View v, Dialog dialog) {
                if (v.getId() == R.id.dialog_cancel) {
                    dialog.dismiss();
                } else if (v.getId() == R.id.dialog_sure) {
                    file.delete();
                    dialog.dismiss();
                    if (oordinate_location_history_ll.getVisibility() == View.VISIBLE)
                        oordinate_location_history_ll.setVisibility(View.GONE);
                }
            }
        };
        AlertDialogs.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name),
                "确定要删除" + modeName + "的历史记录吗", "取消", "确定", dialogOnClickListener);

    }

    /**
     * 初始化历史记录
     */
    private void initHistoryGridView() {
        // A new adapter is made each time the panel opens, bound to the current historys array and
        // showType.
        cDLocationHistoryGridViewAdapter = new CDLocationHistoryGridViewAdapter(context, historys, showType);
        coordinate_location_history_gv.setAdapter(cDLocationHistoryGridViewAdapter);
        // The handler reads historys and showType at click time, so it copies from whatever the
        // latest load or tab switch left in those fields.
        coordinate_location_history_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Planar entries are X,Y. Both values are formatted with two decimals and a US
                // locale so the separator is always '.', e.g. 39512345.678 becomes 39512345.68.
                if (showType == 3) {
                    double x = Double.parseDouble(historys[position].split("[,]")[0]);
                    double y = Double.parseDouble(historys[position].split("[,]")[1]);
                    DecimalFormat df = new DecimalFormat("00.00", DecimalFormatSymbols.getInstance(Locale.US));
                    et_coordinate_loacation_surface_x.setText(df.format(x));
                    et_coordinate_loacation_surface_y.setText(df.format(y));
                } else if (showType == 2) {
                    // Decimal-degree entries are longitude,latitude with six decimals. The
                    // two-digit integer pattern pads small values, so 5.5 becomes 05.500000 and
                    // 116.4 becomes 116.400000.
                    double x = Double.parseDouble(historys[position].split("[,]")[0]);
                    double y = Double.parseDouble(historys[position].split("[,]")[1]);
                    DecimalFormat df = new DecimalFormat("00.000000", DecimalFormatSymbols.getInstance(Locale.US));
                    et_coordinate_loacation_d_j.setText(df.format(x));
                    et_coordinate_loacation_d_w.setText(df.format(y));
                } else if (showType == 1) {
                    // Degree-minute-second entries are split on ',' and then on the °, ′ and ″
                    // marks. Text before ° is degrees, text between ° and ′ is minutes, and text
                    // between ′ and ″ is seconds, so each stored half must contain all three
                    // marks.
                    String x = historys[position].split("[,]")[0];
                    String y = historys[position].split("[,]")[1];
                    et_coordinate_loacation_dfm_jd.setText(x.split("[°]")[0]);
                    et_coordinate_loacation_dfm_jf.setText(x.split("[′]")[0].split("[°]")[1]);
                    et_coordinate_loacation_dfm_jm.setText(x.split("[′]")[1].split("[″]")[0]);

                    et_coordinate_loacation_dfm_wd.setText(y.split("[°]")[0]);
                    et_coordinate_loacation_dfm_wf.setText(y.split("[′]")[0].split("[°]")[1]);
                    et_coordinate_loacation_dfm_wm.setText(y.split("[′]")[1].split("[″]")[0]);
                }

            }
        });

    }

    /**
     * 添加点或者点击事件的时候向历史记录文件添加坐标
     *
     * @param point
     */
    private void addPointToHistoryFile(GeoPoint point) {
        // Records the point after a map action succeeded; for any showType other than 1 to 3 it
        // returns without writing.
        String historypath = null;
        if (showType == 1) {
            historypath = MapzoneConfig.getInstance().getMZHistoryPath() + "/dufenmiao.txt";
        } else if (showType == 2) {
            historypath = MapzoneConfig.getInstance().getMZHistoryPath() + "/du.txt";
        } else if (showType == 3) {
            historypath = MapzoneConfig.getInstance().getMZHistoryPath() + "/surface.txt";
        }
        if (historypath == null) {
            return;
        }
        File file = new File(historypath);
        try {
            // With an existing file, the whole content is read, the new entry is formatted, and
            // the file is rewritten only if that entry is new.
            if (file.exists()) {
                FileInputStream fileInputStream = new FileInputStream(file);
                byte[] b = new byte[1024];
                int len = 0;
                StringBuffer sb = new StringBuffer();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                while ((len = fileInputStream.read(b)) != -1) {
                    bos.write(b, 0, len);
                }
                sb.append(new String(bos.toByteArray()));
                fileInputStream.close();
                String str = null;
                // Degree-minute-second history stores the coordinateStyleChange text (mode 3) of X
                // and Y, which the grid click handler later splits on the degree, minute and
                // second marks. Other forms store the point's X and Y as Java double text; for an
                // 8-digit Beijing local input that is the projected result, not the typed values.
                if (showType == 1) {
                    //将度转成度分秒
                    String x_duString = CoordinateTopView.coordinateStyleChange("" + point.getX(), 3);
                    String y_duString = CoordinateTopView.coordinateStyleChange("" + point.getY(), 3);
                    str = x_duString + "," + y_duString;
                } else
                    str = point.getX() + "," + point.getY();
                // Duplicates are detected by comparing with each stored entry, so a new entry
                // equal to an existing entry is not added again. New entries go at the
                // end, so the file runs oldest to newest.
                if (!Arrays.asList(sb.toString().split("[:]")).contains(str)) {
                    // The ':' separator goes only between entries, so a file with one entry has
                    // none and initHistoryDate reads it as a single entry.
                    sb.append(":" + str);
                    // The whole buffer, old entries plus the new one, overwrites the file.
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    byte[] b1 = sb.toString().getBytes();
                    fileOutputStream.write(b1, 0, b1.length);
                    fileOutputStream.close();
                }
            } else {
                // First entry for this form: the file is created and written without a leading
                // separator.
                file.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                byte[] b1 = null;
                if (showType == 1) {
                    //将度转成度分秒
                    String x_duString = CoordinateTopView.coordinateStyleChange("" + point.getX(), 3);
                    String y_duString = CoordinateTopView.coordinateStyleChange("" + point.getY(), 3);
                    String str = x_duString + "," + y_duString;
                    b1 = str.getBytes();
                } else
                    b1 = (point.getX() + "," + point.getY()).getBytes();
                fileOutputStream.write(b1, 0, b1.length);
                fileOutputStream.close();
            }
        } catch (IOException e) {
            // Only I/O failures are caught and printed; the map action has already happened and is
            // not undone.
            e.printStackTrace();
        }
    }


    /**
     * Posts the close event, turns editing off on the shared map control, then removes this
     * fragment. commitAllowingStateLoss lets the removal go through even after the activity saved
     * its state. The null check skips removal when no fragment manager is attached.
     */
    private void closeCoordinateLocationToolFragment() {
        //发送关闭工具条的事件
        EventBus.getDefault().post(new ToolCloseEvent(ToolCloseEvent.CLOSE_COORDINATE_LOCATION_TOOL));
        MapzoneApplication.getInstance().getMainMapControl().setInEditing(false);
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Hides all three input groups, then shows the requested one. Any layout other than the
     * degree-minute-second or decimal-degree group shows the planar group.
     */
    private void setInputViewVisible(LinearLayout linearLayout) {
        ll_coordinate_loacation_dfm.setVisibility(View.GONE);
        ll_coordinate_loacation_d.setVisibility(View.GONE);
        ll_coordinate_loacation_surface.setVisibility(View.GONE);
        if (linearLayout == ll_coordinate_loacation_dfm)
            ll_coordinate_loacation_dfm.setVisibility(View.VISIBLE);
        else if (linearLayout == ll_coordinate_loacation_d)
            ll_coordinate_loacation_d.setVisibility(View.VISIBLE);
        else
            ll_coordinate_loacation_surface.setVisibility(View.VISIBLE);
    }

    /**
     * Clears every tab's underline, then draws one under the selected tab. The width comes from
     * the degree-minute-second tab for all three tabs.
     */
    private void setSelectLine(TextView selectAddNoPointTextView) {
        coordinate_location_dfm.setCompoundDrawables(null, null, null, null);
        coordinate_location_d.setCompoundDrawables(null, null, null, null);
        coordinate_location_surface.setCompoundDrawables(null, null, null, null);
        if (selectAddNoPointTextView == coordinate_location_dfm)
            coordinate_location_dfm.setCompoundDrawables(null, null, null, getSelectLine(coordinate_location_dfm
                    .getWidth()));
        else if (selectAddNoPointTextView == coordinate_location_d)
            coordinate_location_d.setCompoundDrawables(null, null, null, getSelectLine(coordinate_location_dfm
                    .getWidth()));
        else
            coordinate_location_surface.setCompoundDrawables(null, null, null, getSelectLine(coordinate_location_dfm
                    .getWidth()));
    }

    //获取选中后下划线样式
    private Drawable getSelectLine(int viewWidth) {
        // setCompoundDrawables uses the drawable's bounds as given, so they must be set here: the
        // strip is viewWidth wide and three bar_line units high.
        Drawable drawable = new ColorDrawable(Color.parseColor("#0F88EB"));
        // 设置 bounds
        drawable.setBounds(0, 0, viewWidth, lineSize * 3);
        return drawable;
    }

    //获取垂直分割线
    private Drawable getVerticalLine() {
        Drawable drawable = new ColorDrawable(Color.parseColor("#DDDDDD"));
        // 设置 bounds
        drawable.setBounds(0, lineSize * 2, lineSize, (int) context.getResources().getDimension(R.dimen.line_height_layer) - lineSize * 8);
        return drawable;
    }


    /**
     * One listener serves every clickable view. The tab checks and the action checks are separate
     * if statements, but each view has one id, so one branch runs per click.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.coordinate_location_dfm) {
                setInputViewVisible(ll_coordinate_loacation_dfm);
                setSelectLine(coordinate_location_dfm);
                showType = 1;
                refreshHistoryGridView();
            }
            if (id == R.id.coordinate_location_d) {
                setInputViewVisible(ll_coordinate_loacation_d);
                setSelectLine(coordinate_location_d);
                showType = 2;
                refreshHistoryGridView();
            }

            if (id == R.id.coordinate_location_surface) {
                setInputViewVisible(ll_coordinate_loacation_surface);
                setSelectLine(coordinate_location_surface);
                showType = 3;
                refreshHistoryGridView();
            } else if (id == R.id.bt_location_cll) {//定位
                GeoPoint geoPoint = null;
                // clickNUm alternates which timestamp is written, and a click within 1500 ms of
                // the last one is dropped. Example: a click at 10000 ms (secondTime 0, gap taken
                // as 1500) runs and sets clickNUm to 1. A click at 10800 sets secondTime, sees a
                // gap of 800 and returns. A click at 12000 sees 2000 against firstTime, runs and
                // resets clickNUm to 0.
                if (clickNUm == 0) {
                    firstTime = System.currentTimeMillis();
                    long timeD = secondTime == 0 ? 1500 : firstTime - secondTime;
                    //防止连续点击
                    if (Math.abs(timeD) < 1500) {
                        return;
                    }
                    // A null point means the input check failed and a toast was shown. The
                    // timestamp above is already updated but clickNUm is not, so the next click is
                    // measured against this attempt.
                    geoPoint = getPointByShowType(showType);
                    if (geoPoint == null)
                        return;
                    coordinateLocation(geoPoint);
                    clickNUm = 1;
                } else if (clickNUm == 1) {
                    secondTime = System.currentTimeMillis();
                    long timeD = secondTime == 0 ? 1500 : secondTime - firstTime;
                    if (Math.abs(timeD) < 1500) {
                        return;
                    }
                    geoPoint = getPointByShowType(showType);
                    if (geoPoint == null)
                        return;
                    coordinateLocation(geoPoint);
                    clickNUm = 0;
                }
                // Only accepted clicks reach this point; throttled and invalid ones returned
                // earlier, so each accepted click writes one history entry.
                if (geoPoint != null)
                    addPointToHistoryFile(geoPoint);
            }

            if (id == R.id.bt_flickers_cll) {//闪烁
                GeoPoint geoPoint = null;
                // Uses the same clickNUm and timestamps as the locate button, so a flash click
                // soon after a locate click is also dropped.
                if (clickNUm == 0) {
                    firstTime = System.currentTimeMillis();
                    long timeD = secondTime == 0 ? 1500 : firstTime - secondTime;
                    //防止连续点击
                    if (Math.abs(timeD) < 1500) {
                        return;
                    }
                    geoPoint = getPointByShowType(showType);
                    if (geoPoint == null)
                        return;
                    coordinateficker(geoPoint);
                    clickNUm = 1;
                } else if (clickNUm == 1) {
                    secondTime = System.currentTimeMillis();
                    long timeD = secondTime == 0 ? 1500 : secondTime - firstTime;
                    if (Math.abs(timeD) < 1500) {
                        return;
                    }
                    geoPoint = getPointByShowType(showType);
                    if (geoPoint == null)
                        return;
                    coordinateficker(geoPoint);
                    clickNUm = 0;
                }
                if (geoPoint != null)
                    addPointToHistoryFile(geoPoint);

            }
            // Adding a point has no click throttle: each valid click marks the point and records
            // it.
            if (id == R.id.bt_addpoint_cll) {//添加点
                GeoPoint geoPoint = getPointByShowType(showType);
                if (geoPoint == null)
                    return;
                coordinateLocationAdd(geoPoint);
                addPointToHistoryFile(geoPoint);
            }
            // Clears the marked points from the map; history files are left untouched.
            if (id == R.id.bt_deletepoint_cll) {//清除点
                coordinateLocationClear();
            }
            if (id == R.id.bt_history_cll) {//历史
                // Toggles the history panel. Opening it loads the current form's file first and
                // shows the panel only if initHistoryDate found entries; otherwise its dialog has
                // already told the user.
                if (oordinate_location_history_ll.getVisibility() == View.VISIBLE) {
                    oordinate_location_history_ll.setVisibility(View.GONE);
                    coordinate_location_history_view.setVisibility(View.GONE);
                } else {
                    initHistoryDate();
                    if (isShow) {
                        initHistoryGridView();
                        oordinate_location_history_ll.setVisibility(View.VISIBLE);
                        coordinate_location_history_view.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Clearing history acts only on the file of the form currently selected.
            if (id == R.id.bt_clear_history_cll) {//清除历史
                clearHistory();
            } else if (id == R.id.coordinatelocationpopup_closepop) {
                closeCoordinateLocationToolFragment();
            }
        }
    };

    private int clickLocation = 1;

    /**
     * 坐标定位
     */
    @SuppressLint("HandlerLeak")
    private Handler coordinateLocationhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mainMapControl.getGeoMap().setCoordinateLocationOverlayerType(2);
            mainMapControl.getGeoMap().reRedrawUseCache();
        }
    };

    /**
     * Removes every coordinate-location point held by the map, then redraws so they disappear.
     */
    private void coordinateLocationClear() {
        mainMapControl.getGeoMap().clearCoordinateLocationGeoPoints();
        // 更新地图
        mainMapControl.getGeoMap().reRedrawUseCache();
    }

    /**
     * Recenters and marks the point with overlay type 3. Unlike coordinateLocation, no delayed
     * message follows, so the mark keeps that type.
     */
    private void coordinateLocationAdd(GeoPoint geoPoint) {
        mainMapControl.getGeoMap().SetMapCenter(geoPoint);
        mainMapControl.getGeoMap().addCoordinateLocationOverlayer(mainMapControl);
        mainMapControl.getGeoMap().setCoordinateLocationOverlayerType(3);
        mainMapControl.getGeoMap().updateCoordinateLocationPoint(geoPoint);
        // 更新地图
        mainMapControl.getGeoMap().reRedrawUseCache();
    }

    /**
     * Centers on the point, shows it with overlay type 1, redraws, and queues a message so the
     * handler switches to type 2 after 1000 ms.
     */
    private void coordinateLocation(GeoPoint geoPoint) {
        mainMapControl.getGeoMap().SetMapCenter(geoPoint);
        mainMapControl.getGeoMap().addCoordinateLocationOverlayer(mainMapControl);
        mainMapControl.getGeoMap().setCoordinateLocationOverlayerType(1);
        mainMapControl.getGeoMap().updateCoordinateLocationPoint(geoPoint);
        // 更新地图
        mainMapControl.getGeoMap().reRedrawUseCache();
        coordinateLocationhandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Same steps as coordinateLocation, but the map center is left where it is.
     */
    private void coordinateficker(GeoPoint geoPoint) {
        mainMapControl.getGeoMap().addCoordinateLocationOverlayer(mainMapControl);
        mainMapControl.getGeoMap().setCoordinateLocationOverlayerType(1);
        mainMapControl.getGeoMap().updateCoordinateLocationPoint(geoPoint);
        // 更新地图
        mainMapControl.getGeoMap().reRedrawUseCache();
        coordinateLocationhandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Builds the point for the given form from the input fields. On missing or out-of-range input
     * it shows a toast and returns null; on success it saves the raw field text to MapzoneConfig
     * for initDate to restore. Only empty text and a lone '.' are rejected before parsing, so
     * other non-numeric text reaches Double.parseDouble, which throws NumberFormatException.
     */
    private GeoPoint getPointByShowType(int showType) {
        GeoPoint geoPoint = null;
        if (showType == 1) {
            String jd = et_coordinate_loacation_dfm_jd.getText().toString().trim();
            String jf = et_coordinate_loacation_dfm_jf.getText().toString().trim();
            String jm = et_coordinate_loacation_dfm_jm.getText().toString().trim();

            String wd = et_coordinate_loacation_dfm_wd.getText().toString().trim();
            String wf = et_coordinate_loacation_dfm_wf.getText().toString().trim();
            String wm = et_coordinate_loacation_dfm_wm.getText().toString().trim();

            if (TextUtils.isEmpty(jd) || jd.equals(".") || TextUtils.isEmpty(jf) || jf.equals(".") || TextUtils.isEmpty(jm) || jm.equals(".") || TextUtils.isEmpty(wd) || wd.equals(".") || TextUtils.isEmpty(wf) || wf.equals(".") || TextUtils.isEmpty(wm) || wm.equals(".")) {
                Toast.makeText(context, "没有输入值或者输入格式正确", Toast.LENGTH_LONG).show();
                return null;
            } else {
                // Degrees, minutes and seconds are summed into decimal degrees; e.g. 116°23′30″
                // gives 116 + 23/60 + 30/3600 = 116.391667.
                Double j = Double.parseDouble(jd) + Double.parseDouble(jf) / 60 +
                        Double.parseDouble(jm) / 3600;
                Double w = Double.parseDouble(wd) + Double.parseDouble(wf) / 60 +
                        Double.parseDouble(wm) / 3600;
                // Accepts longitude from 0 to 180 and latitude from 0 to 90, both inclusive;
                // negative values are rejected.
                if (j < 0 || j > 180 || w < 0 || w > 90) {
                    Toast.makeText(context, "输入值范围不正确", Toast.LENGTH_LONG).show();
                    return null;
                }
                // Saved only after the range check, so initDate restores only accepted input.
                MapzoneConfig.getInstance().putString("COORDINATELOCATIONDFM", jd + "," + jf + "," + jm + "," + wd + "," + wf + "," + wm);
                //判断当前坐标系是否为北京坐标系
                String bjZBX = "北京地方坐标系";
                // When the map's origin system is named 北京地方坐标系, the point is built in Beijing
                // 1954 geographic coordinates; otherwise it uses the geographic system of the
                // map's origin system. X is longitude and Y is latitude.
                if (mainMapControl.getGeoMap().getOriginCoordinateSystem().getName().equals(bjZBX)) {
                    CoordinateSystem coordinateSystem = CoordinateSystem.createBeijing1954();
                    geoPoint = new GeoPoint(coordinateSystem, j, w);
                } else {
                    GeoPoint ptWGS84 = new GeoPoint(mainMapControl.getGeoMap().getOriginCoordinateSystem().getGeographicCoordinateSystem(),
                            j, w);
                    geoPoint = ptWGS84;
                }
            }
        } else if (showType == 2) {
            String j = et_coordinate_loacation_d_j.getText().toString().trim();
            String w = et_coordinate_loacation_d_w.getText().toString().trim();
            if (TextUtils.isEmpty(j) || j.equals(".") || TextUtils.isEmpty(w) || w.equals(".")) {
                Toast.makeText(context, "没有输入值或者输入格式正确", Toast.LENGTH_LONG).show();
                return null;
            } else {
                Double jd = Double
                        .parseDouble(j);
                Double wd = Double
                        .parseDouble(w);
                // Same range check, saving and coordinate-system choice as the
                // degree-minute-second branch, with the typed decimal degrees used directly.
                if (jd < 0 || jd > 180 || wd < 0 || wd > 90) {
                    Toast.makeText(context, "输入值范围不正确", Toast.LENGTH_LONG).show();
                    return null;
                }
                MapzoneConfig.getInstance().putString("COORDINATELOCATIOND", j + "," + w);
                //判断当前坐标系是否为北京坐标系
                String bjZBX = "北京地方坐标系";
                if (mainMapControl.getGeoMap().getOriginCoordinateSystem().getName().equals(bjZBX)) {
                    CoordinateSystem coordinateSystem = CoordinateSystem.createBeijing1954();
                    geoPoint = new GeoPoint(coordinateSystem, Double
                            .parseDouble(j), Double
                            .parseDouble(w));
                } else {
                    GeoPoint ptWGS84 = new GeoPoint(mainMapControl.getGeoMap().getOriginCoordinateSystem().getGeographicCoordinateSystem(),
                            Double
                                    .parseDouble(j), Double
                            .parseDouble(w));
                    geoPoint =ptWGS84;
                }
            }
        } else if (showType == 3) {
            // Planar input needs the map's origin system to choose the zone handling and
            // projection; without it the method returns null and shows no toast.
            CoordinateSystem coordinateSystem = mainMapControl.getGeoMap().getOriginCoordinateSystem();
            if (coordinateSystem == null)
                return null;
            String x = et_coordinate_loacation_surface_x.getText().toString().trim();
            String y = et_coordinate_loacation_surface_y.getText().toString().trim();
            // A value without a decimal point gets '.0' appended, so its integer part can always
            // be taken by splitting on '.'. An empty field becomes '.0', passes the check below,
            // and is then rejected by the digit-count check because its integer part is empty.
            if (!x.contains("."))
                x += ".0";
            if (!y.contains("."))
                y += ".0";
            if (TextUtils.isEmpty(x) || x.equals(".") || TextUtils.isEmpty(y) || y.equals(".")) {
                Toast.makeText(context, "没有输入值或者输入格式正确", Toast.LENGTH_LONG).show();
                return null;
            }
            String zbs = coordinateSystem.getName();
            //地方坐标系
            if (zbs.equals("北京地方坐标系")) {
                // In the Beijing local system, X's integer part must have 6 or 8 digits; Y's
                // length is not checked in this branch.
                if (x.split("[.]")[0].length() != 8 && x.split("[.]")[0].length() != 6) {
                    Toast.makeText(context, "输入值范围不正确", Toast.LENGTH_LONG).show();
                    return null;
                }
                MapzoneConfig.getInstance().putString("COORDINATELOCATIONSURFACE", x + "," + y);
                GeoPoint inputGeoPoint = null;
                GeoPoint result = null;
                Double inputX = Double
                        .parseDouble(x);
                Double inputY = Double
                        .parseDouble(y);
                // The first two digits of X give the zone number. Numbers below 24 select
                // ZoneType6 and the rest ZoneType3, e.g. X 39512345.6 gives zone 39 and ZoneType3.
                // Integer.parseInt fails on a non-digit in those two places.
                int zoneNumber = Integer.parseInt(x.substring(0, 2));
                ZoneType zoneType = ZoneType.ZoneType3;
                if (zoneNumber < 24)
                    zoneType = ZoneType.ZoneType6;
                // A 6-digit X is taken as already in the map's current coordinate system and used
                // unchanged; the zone computed above goes unused in that case.
                if (x.split("[.]")[0].length() == 6) {
                    inputGeoPoint = new GeoPoint(mainMapControl.getGeoMap().getCoordinateSystem(), inputX, inputY);
                    geoPoint = inputGeoPoint;
                } else if (x.split("[.]")[0].length() == 8) {
                    result = new GeoPoint(coordinateSystem, 0.0d, 0.0d);
                    inputGeoPoint = new GeoPoint(CoordinateSystem.createProjectBeijing1954(
                            zoneType, zoneNumber, true), inputX, inputY);
                    CoordinateSystem.projectPoint(inputGeoPoint, result);
                    geoPoint = result;
                }
            } else {
                //X的整数部分须为8位，Y的整数部分须为6或7位
                if ((x.split("[.]")[0].length() != 8 || y.split("[.]")[0].length() != 6 && y.split("[.]")[0].length() != 7)) {
                    // Because && binds tighter than ||, the test rejects an X that is not 8
                    // digits, or a Y that is neither 6 nor 7 digits; e.g. X 20512345.67 with Y
                    // 4012345.1 passes.
                    Toast.makeText(context, "输入值范围不正确", Toast.LENGTH_LONG).show();
                    return null;
                }
                GeoPoint inputGeoPoint = null;
                MapzoneConfig.getInstance().putString("COORDINATELOCATIONSURFACE", x + "," + y);
                Double inputX = Double
                        .parseDouble(x);
                Double inputY = Double
                        .parseDouble(y);
                //从输入的X值的前两位取得投影带号
                int zoneNumber = Integer.parseInt(x.substring(0, 2));
                // Same zone rule as the Beijing branch; e.g. X 20512345.67 gives zone 20 and
                // ZoneType6.
                ZoneType zoneType = ZoneType.ZoneType3;
                if (zoneNumber < 24)
                    zoneType = ZoneType.ZoneType6;
                // The typed X and Y become coordinates in the projected system derived from the
                // origin system's name, with no conversion here.
                CoordinateSystem coordinateSystem1 = getCoordinateSystem(coordinateSystem, zoneType, zoneNumber);
                inputGeoPoint = new GeoPoint(coordinateSystem1, inputX, inputY);
                geoPoint = inputGeoPoint;
            }
        }
        return geoPoint;
    }

    /**
     * 根据坐标系，带宽，带号返回投影坐标系
     *
     * @param coordinateSystem
     * @param zoneType
     * @param zoneNumber
     * @return
     */
    private CoordinateSystem getCoordinateSystem(CoordinateSystem coordinateSystem, ZoneType zoneType, int zoneNumber) {
        // Picks the projected-system factory by testing substrings of the system's name in order,
        // so the first match wins. A name containing none of WGS84, 54, 西安 or 国家2000 leaves the
        // result null.
        CoordinateSystem coordinateSystem1 = null;

        String zbs = coordinateSystem.getName();
        if (zbs.contains("WGS84"))
            coordinateSystem1 = CoordinateSystem.createProjectWGS84(zoneType, zoneNumber, true);
        else if (zbs.contains("54"))
            coordinateSystem1 = CoordinateSystem.createProjectBeijing1954(zoneType, zoneNumber, true);
        else if (zbs.contains("西安"))
            coordinateSystem1 = CoordinateSystem.createProjectXian1980(zoneType, zoneNumber, true);
        else if (zbs.contains("国家2000"))
            coordinateSystem1 = CoordinateSystem.createProjectCGCS2000(zoneType, zoneNumber, true);
        return coordinateSystem1;
    }

    /**
     * 注册底部按钮
     */
    private void registMainBottons() {
        // The three arrays are parallel: entry i of buttonImgs and mode belongs to the button with
        // id buttonViewIDs[i], so all three must keep the same length and order.
        int buttonViewIDs[] = {R.id.bt_location_cll, R.id.bt_flickers_cll,
                R.id.bt_addpoint_cll, R.id.bt_deletepoint_cll, R.id.bt_history_cll
                , R.id.bt_clear_history_cll};
        int buttonImgs[] = {R.drawable.ic_my_location_pressed, R.drawable.ic_my_ficker_pressed,
                R.drawable.ic_my_addpoint_pressed, R.drawable.ic_my_clear_pressed,
                R.drawable.ic_sketch_location, R.drawable.ic_my_clear_pressed};
        int mode[] = {1, 1, 1, 1, 1, 1};
        int normalColor = getResources().getColor(R.color.text_normal);
        for (int i = 0; i < buttonViewIDs.length; i++) {
            // Each bottom button gets mode 1, its icon and the normal text color, and starts
            // unselected.
            TextIconLinearlayout view = (TextIconLinearlayout) parentView.findViewById(buttonViewIDs[i]);
            view.init(mode[i], 1);
            view.setNormalID(buttonImgs[i]);
            view.setNormalColor(normalColor);
            view.setSelectState(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tells the holder of closeListen that the panel is gone, passing null as the view.
        if (closeListen != null) {
            closeListen.onClick(null);
        }
        EventBus.getDefault().unregister(this);
    }
}
