/*
 * Drives an on-map measuring tool. It builds a button bar holding a readout, a settings button and
 * a clear button, makes a SketchTool the map's current tool and starts a polygon sketch in
 * freehand-point mode. As the sketch changes, SkecthEvent messages arrive through EventBus on the
 * main thread carrying length and area. These values are kept in fields and rendered in the chosen
 * units by setMeasureAreaAndLength. The settings popup and the clear button both rewrite that same
 * readout. Closing goes through close, which asks for confirmation while the sketch can still be
 * undone, then redraws the map and resets the main page state.
 */
package cn.dradavo.mapzone.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.listen.event.ToolCloseEvent;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.view.MeasureSettingPopupWindow;
import cn.dradavo.mapzone.wiget.ButtonBar;

import com.calvira.dradavo.utils.MZLog;

import java.text.NumberFormat;
import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.event.SkecthEvent;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 测量工具fragment
 */
public class MeasureFragment extends Fragment {

    /**
     * Taken from getContext in onCreate and used later for the close confirmation dialog.
     */
    private Context context;
    private MapControl mapControl;            //地图控制对象
    private ButtonBar buttonBar;              //按钮条
    private View parentView;                  //测量工具View
    private SketchTool sketchTool;            //图形采集工具（用于采集草图、测量面积和长度）
    private TextView showView;                //文本显示区域（用于显示面积和长度）

    private View.OnClickListener closeListen; //关闭事件监听
    /**
     * 0 shows metres and 1 shows kilometres; as an int field it starts at 0, so the readout starts
     * in metres.
     */
    private int lengthUnitCode; //长度单位
    /**
     * 0 is square metres, 1 is 亩 and 2 is 公顷; it defaults to 0.
     */
    private int areaUnitCode;   //面积单位
    /**
     * Latest values from sketch events, with NaN replaced by 0; an area of 0 means only the length
     * is shown.
     */
    private double length;      //当前长度
    private double area;        //当前面积

    /**
     * Index of the clear button in the bar, set to 2 in initMenuView and -1 until then.
     */
    private int clearPosition = -1;//清除按钮在按钮条的位置
    /**
     * Becomes true on the first point change and false again after clearing, so the clear button
     * is enabled once per sketch rather than on every event.
     */
    private boolean canClear = false;//清除按钮是否可用

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getContext();
        // Registered here and unregistered in onDestroy, so SkecthEvent updates reach
        // onEventMainThread for the fragment's whole lifetime.
        EventBus.getDefault().register(this);//订阅事件
        // Posts a ToolCloseEvent tagged for measuring as soon as the fragment is created.
        EventBus.getDefault().post(new ToolCloseEvent(ToolCloseEvent.CLOSE_FOR_MEASURE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view must exist before init, because initMenuView looks up the button bar
        // inside it.
        parentView = inflater.inflate(R.layout.item_measure_area_length, container, false);
        init();
        MZLog.MZStabilityLog("MeasureFragment，测量工具");
        return parentView;
    }

    /**
     * 初始化
     */
    private void init() {
        //初始化地图控制工具
        mapControl = MapzoneApplication.getInstance().getMainMapControl();
        // A new SketchTool is made on each view creation; clearMapSelect compares the map's
        // current tool against this exact instance.
        sketchTool = new SketchTool("SketchTool", "图形采集");
        //初始化菜单条
        initMenuView();
    }

    /**
     * Listener that closeFragment invokes with a null view.
     */
    public void setCloseListen(View.OnClickListener closeListen) {
        this.closeListen = closeListen;
    }

    /**
     * 初始化菜单条
     */
    private void initMenuView() {
        buttonBar = (ButtonBar) parentView.findViewById(R.id.measure_buttonbar);
        ArrayList<ButtonBar.ButtonContent> parentTxt = new ArrayList<>();
        int sketchDrawId = R.drawable.ic_sketch_setting;
        int clearDrawId = R.drawable.ic_sketch_delete_pressed;


        // The order of additions fixes each position: readout at 0, settings at 1 and clear at 2.
        // The dismiss handler resets position 1, and clearPosition holds 2.
        ButtonBar.ButtonContent areaLengthContent = new ButtonBar.ButtonContent(3, " 长度：0 米", "", -1, -1);
        parentTxt.add(areaLengthContent);

        ButtonBar.ButtonContent setting = new ButtonBar.ButtonContent(1, "设置", sketchDrawId + "", 2, 1, true);
        parentTxt.add(setting);

        // Added with canClear, which is false on the first build, so clearing stays disabled until
        // a point arrives.
        ButtonBar.ButtonContent clear = new ButtonBar.ButtonContent(1, "清除", clearDrawId + "", 2, 1, canClear);
        parentTxt.add(clear);
        clearPosition = 2;//父容器中清除菜单的位置

        buttonBar.setContent(parentTxt, 5);


        // Child 0 of the bar is the readout entry added first; its first child TextView receives
        // all length and area text.
        ViewGroup show = (ViewGroup) buttonBar.getChildViewAt(0);//用于显示长度面积
        showView = (TextView) show.getChildAt(0);//用于显示面积的文本控件
        showView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);


        buttonBar.setOnBarClickListener(parentListener);//设置按钮条监听
        //参数设置完毕后开始采集面
        mapControl.setCurrentTool(sketchTool);
        sketchTool.startMeasurePolygonSketch();
        sketchTool.doSubCommand("CommandFreehandPoint");
    }

    /**
     * Deactivates the sketch only if it is still the map's current tool, then detaches any tool
     * and redraws from cache.
     */
    private void clearMapSelect() {
        if (mapControl.getCurrentTool() == sketchTool) {
            sketchTool.deActive();
        }
        mapControl.setCurrentTool(null);
        mapControl.getGeoMap().reRedrawUseCache();
    }

    /**
     * 点击事件
     */
    private ButtonBar.OnBarClickListener parentListener = new ButtonBar.OnBarClickListener() {
        @Override
        public void onBarClick(View view, int position) {//一级菜单点击
            ButtonBar.ButtonContent buttonContent = (ButtonBar.ButtonContent) view.getTag();
            // Dispatches on the button's label text, so a label renamed in initMenuView no longer
            // matches its case.
            switch (buttonContent.text) {
                // The 面 and 线 cases switch the sketch kind, each setting the current tool before
                // starting, in the same order as initMenuView.
                case "面":
                    mapControl.setCurrentTool(sketchTool);
                    sketchTool.startMeasurePolygonSketch();
                    sketchTool.doSubCommand("CommandFreehandPoint");

                    break;

                case "线":
                    mapControl.setCurrentTool(sketchTool);
                    sketchTool.startMeasureLineSketch();
                    sketchTool.doSubCommand("CommandFreehandPoint");

                    break;

                case "设置":
                    showMoreSetting();
                    break;

                case "清除":
                    // Removes the sketched points and redraws, then zeroes the stored values so
                    // later readouts start fresh.
                    sketchTool.clearGeoPoints();
                    mapControl.getGeoMap().reRedrawUseCache();
                    canClear = false;

                    //将长度面积置为0
                    length = 0;
                    area = 0;
                    String lengthMsg = null;
                    // Only the length line is rebuilt, because area is now 0 and the readout shows
                    // length alone; with lengthUnitCode 1 it reads 0 公里.
                    switch (lengthUnitCode) {
                        case 0:
                            lengthMsg = String.format(" 长度：%s 米", 0);
                            break;
                        case 1:
                            lengthMsg = String.format(" 长度：%s 公里", 0);
                            break;
                        default:
                            break;
                    }
                    showView.setText(lengthMsg);
                    // Clear is disabled again, and the next point change re-enables it because
                    // canClear is now false.
                    buttonBar.setChlidUnClickable(clearPosition);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onBarClosed() {
            // Closing the bar takes the same path as the back key, including the confirmation
            // prompt.
            close();
        }
    };

    /**
     * 测量面积时的更多设置弹框
     */
    private void showMoreSetting() {
        // The popup receives the current unit codes. Each selection updates one code and
        // re-renders at once from the stored length and area.
        MeasureSettingPopupWindow settingPop = new MeasureSettingPopupWindow(getActivity(), parentView, areaUnitCode, lengthUnitCode);
        settingPop.setOnMItemSelectListener(new MeasureSettingPopupWindow.OnMItemSelectListener() {
            @Override
            public void onMItemSelect(int selectType, int selectResult) {
                switch (selectType) {
                    case 0://长度的单位选择
                        lengthUnitCode = selectResult;
                        break;
                    case 1://面积的单位选择
                        areaUnitCode = selectResult;
                        break;
                    default:

                        break;
                }
                setMeasureAreaAndLength();
            }
        });
        settingPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets the settings button at position 1 once the popup disappears.
                buttonBar.resetChildState(1);
            }
        });
        settingPop.show();
    }

    /**
     * 将面积和长度显示在父容器上
     */
    private void setMeasureAreaAndLength() {
        // showView is null until initMenuView runs, so values arriving earlier are only stored,
        // not shown.
        if (showView != null) {

            //先将长度转换出来
            String areaMsg = null;
            String lengthMsg = null;
            switch (lengthUnitCode) {
                case 0:
                    lengthMsg = String.format("长度：%s 米", FileUtils.doubleToString(length, 2, true));
                    break;
                case 1:
                    NumberFormat nf = NumberFormat.getInstance();
                    nf.setGroupingUsed(false);
                    // Kilometres are metres divided by 1000, so 1234.5 m gives 1.2345, formatted
                    // with 5 as the digit count.
                    String kmLength = FileUtils.doubleToString(length / 1.0E3D, 5, true);
                    lengthMsg = String.format("长度：%s 公里", kmLength);
                    break;
            }
            //纯长度测量的时候
            if (area == 0) {
                showView.setText(lengthMsg);
            } else {
                NumberFormat nf = NumberFormat.getInstance();
                nf.setGroupingUsed(false);
                switch (areaUnitCode) {
                    case 0:
                        areaMsg = String.format("面积：%s 平方米", FileUtils.doubleToString(area, 2, true));
                        break;
                    case 1:

                        // 亩 is square metres times 0.0015, so 2000 m² gives 3.0.
                        String muArea = FileUtils.doubleToString(area * 0.0015d, 6, true);
                        areaMsg = String.format("面积：%s 亩", muArea);
                        break;
                    case 2:
                        // 公顷 is square metres divided by 10000, so 25000 m² gives 2.5.
                        String kmArea = FileUtils.doubleToString(area / 1.0E4D, 6, true);
                        areaMsg = String.format("面积：%s 公顷", kmArea);
                        break;
                }
                showView.setText(areaMsg + "\n" + lengthMsg);
            }
        }
    }


    /**
     * 关闭测量工具fragment
     */
    public void closeMeasureToolFragment() {
        // Redraws from cache, then sets the main page state to selection mode.
        mapControl.getGeoMap().reRedrawUseCache();
        //重置主页状态
        MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
    }

    public void closeFragment() {

        // Posts the measure-tool close event and leaves map editing, then lets the owner react
        // through closeListen.
        EventBus.getDefault().post(new ToolCloseEvent(ToolCloseEvent.CLOSE_MEASURE_TOOL));
        MapzoneApplication.getInstance().getMainMapControl().setInEditing(false);
        if (closeListen != null) {
            closeListen.onClick(null);
        }
    }

    /**
     * 点击返回事件触发
     *
     * @return 是否已处理返回事件
     */
    public boolean onKeyCodeBackEvent() {
        // Without an attached activity, the back press is reported as unhandled so the caller can
        // process it.
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return false;
        }
        close();
        return true;
    }

    /**
     * 关闭测量工具
     */
    public void close() {
        // canUndo is the test for whether anything has been sketched; if so, the user must confirm
        // before closing.
        if (sketchTool.canUndo()) {
            showDialogBeforeClose();//长度或面积已经采集了，关闭前给出提示
        } else {
            closeMeasureToolFragment();
        }
    }

    /**
     * 关闭前弹框提示
     */
    private void showDialogBeforeClose() {
        AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "正在测量中，确定要关闭测量工具吗？",
                false, new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener(View v, Dialog dialog) {
                        dialog.dismiss();

                        // The dialog is dismissed on any click, and only a view other than the
                        // cancel button goes on to close.
                        if (v.getId() != R.id.dialog_cancel) {
                            closeMeasureToolFragment();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SkecthEvent event) {
        // BECOME_CAN_FINISH and BECOME_CANNOT_FINISH toggle the clear button directly without
        // changing canClear.
        switch (event.eventCode) {
            case SkecthEvent.BECOME_CANNOT_FINISH:
                buttonBar.setChlidUnClickable(clearPosition);
                break;
            case SkecthEvent.BECOME_CAN_FINISH:
                buttonBar.setChlidClickable(clearPosition);
                break;
            case SkecthEvent.SKECTH_POINT_CHANGE:
                //更新面积和长度
                double[] areaLength = (double[]) event.eventContent;

                if (!canClear) {//可清除，父容器
                    canClear = true;
                    buttonBar.setChlidClickable(clearPosition);
                }
                //如果长度或面积不存在，则置为0
                area = Double.isNaN(areaLength[1]) ? 0 : areaLength[1];
                length = Double.isNaN(areaLength[0]) ? 0 : areaLength[0];
                setMeasureAreaAndLength();
                break;
            default:
                break;
        }
    }
}
