/*
 * Fragment that builds a one-row toolbar for drawing or editing map geometry and turns each button
 * press into a named sub-command on a SketchTool. Buttons are stored in a map keyed by their label
 * text, and both the click handler and the EventBus handler use that key to look them up and to
 * enable or disable them. It registers with EventBus in onCreateView and unregisters in onDestroy,
 * so sketch events update buttons on the main thread only between those calls. setSketchTool must
 * be called before any button is pressed, and setDownloadOffline before the view is created. When
 * a sketch finishes, it either opens a detail screen for the new row or checks attachments on the
 * original feature, depending on the page state read at creation.
 */
package cn.dradavo.mapzone.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.TextIconButtonBean;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.wiget.ImageTextView;

import com.draderio.mapzone.data.core.DataRow;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.HashMap;

import main.cn.dradavo.mapzone.map_controls.gis.event.SkecthEvent;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchResultType;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.java.com.mz_map_adjunct.AdjunctManager;
import main.java.com.mz_map_adjunct.Condition;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateToolFragment extends Fragment {

    /**
     * The labels serve three roles: button text, keys into buttons, and the strings defaultListen
     * compares to pick a command.
     */
    public static final String SKETCH_CENTER = "中心";
    public static final String SKETCH_REVERSE = "反向";
    public static final String SKETCH_ROLLBACK = "回退";
    public static final String SKETCH_FINISH = "完成";
    public static final String SKETCH_GIVEUP = "放弃";
    public static final String SKETCH_CLEAR = "清除";
    public static final String SKETCH_GNSS = "GNSS";
    private MapControl mapControl;
    /**
     * Page state is read once in initData, so later state changes do not affect the messages or
     * the branch taken in afterFinish.
     */
    private int state;
    private final int SKETCH_CREATE_DISABLE = 11;
    /**
     * Holds the six buttons built in initView; only one of the SKETCH_CLEAR and SKETCH_GIVEUP keys
     * is ever present.
     */
    private HashMap<String, ImageTextView> buttons = new HashMap<>();
    private SketchTool sketchTool;
    /**
     * Runs before the built-in handling; if it returns true, the default action for that click is
     * skipped.
     */
    private OnClickListener customListen;
    /**
     * Chooses whether the last button is SKETCH_CLEAR or SKETCH_GIVEUP, and guards every lookup of
     * SKETCH_CLEAR, since that key exists only when the flag was true at view creation.
     */
    private boolean isDownloadOffline = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching to the container, as Fragment expects, and
        // becomes the fragment's root view.
        LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.fragment_create_tools, container, false);
        MZLog.MZStabilityLog("CreateToolFragment，执行创建图层");// 添加崩溃调试日志
        initData();
        initView(contentView);
        return contentView;
    }

    public HashMap<String, ImageTextView> getButtons() {
        return buttons;
    }

    /**
     * ui线程，主线程执行
     *
     * @param ev
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SkecthEvent ev) {
        // Each case flips button states by label; the lookups assume initView has already filled
        // the map.
        switch (ev.eventCode) {
            case SkecthEvent.BECOME_CANNOT_FINISH:
                buttons.get(SKETCH_FINISH).setEnabled(false);
                break;
            case SkecthEvent.BECOME_CAN_FINISH:
                buttons.get(SKETCH_FINISH).setEnabled(true);
                break;
            // The page returns to selection state here, before afterFinish runs, and afterFinish
            // then calls afterDo as well.
            case SkecthEvent.SKECTH_FINISH:
                buttons.get(SKETCH_FINISH).setEnabled(false);
                buttons.get(SKETCH_ROLLBACK).setEnabled(false);
                if (isDownloadOffline) {
                    buttons.get(SKETCH_CLEAR).setEnabled(false);
                }
                MZLog.MZStabilityLog("执行采编操作结束，采编成功");// 添加崩溃调试日志
                MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
                afterFinish(ev);
                break;
            case SkecthEvent.SKECTH_FAIL:
                MZLog.MZStabilityLog("执行采编操作结束，采编失败");// 添加崩溃调试日志
                afterSketchFail(ev.getSketchFailType());
                break;
            // isYes true disables rollback, reverse and (offline) clear; false re-enables them, so
            // these buttons follow the event's flag.
            case SkecthEvent.SKECTH_NOPOINT:
                if (ev.isYes()) {
                    buttons.get(SKETCH_ROLLBACK).setEnabled(false);
                    buttons.get(SKETCH_REVERSE).setEnabled(false);
                    if (isDownloadOffline) {
                        buttons.get(SKETCH_CLEAR).setEnabled(false);
                    }
                } else {
                    buttons.get(SKETCH_ROLLBACK).setEnabled(true);
                    buttons.get(SKETCH_REVERSE).setEnabled(true);
                    if (isDownloadOffline) {
                        buttons.get(SKETCH_CLEAR).setEnabled(true);
                    }
                }
                break;
            // Event code 11, the same value as SKETCH_CREATE_DISABLE, sets both center and GNSS to
            // ev.isYes().
            case 11:
                buttons.get(SKETCH_CENTER).setEnabled(ev.isYes());
                buttons.get(SKETCH_GNSS).setEnabled(ev.isYes());
                break;
        }
    }

    public void setDownloadOffline(boolean downloadOffline) {
        this.isDownloadOffline = downloadOffline;
    }

    /**
     * Builds a message from the failure type and the page state. For example, SketchBeyondBoundary
     * outside create state gives the tool name from getStateName on both sides of the reason text.
     */
    private void afterSketchFail(SketchResultType failType) {
        Context context = getActivity();

        String toolName = getStateName();
        String failMessage = null;

        switch (failType) {
            case SketchBeyondBoundary:
                if (state == MainPageStateBiz.MAP_STATE_CREATE) {
                    failMessage = "创建失败！\n失败原因:新建图形超出边界";
                } else {
                    failMessage = toolName + "失败!\n失败原因:" + toolName + "后，图形超出边界";
                }
                MZLog.MZStabilityLog(failMessage);// 添加崩溃调试日志
                break;
            case SketchLineInvalid:
                if (state == MainPageStateBiz.MAP_STATE_CREATE) {
                    failMessage = "创建失败！\n失败原因:新建图形与已有图形完全重叠";
                } else {
                    failMessage = toolName + "失败!\n失败原因:" + toolName + "线自相交或没有与编辑要素形成闭合";
                }
                break;
            // Sets no message, so no dialog appears for this type; the default case does the same.
            case SketchBusinessCheckError:
                if (state == MainPageStateBiz.MAP_STATE_CREATE) {
                }
                break;
            default:
                break;
        }

        // A dialog appears only when one of the cases set a message.
        if (!TextUtils.isEmpty(failMessage)) {
            AlertDialogs.getInstance().showCustomViewDialog(context, failMessage);
        }
    }

    private void afterFinish(SkecthEvent ev) {
        Context context = getActivity();
        // Whether a newly created object opens its detail screen comes from the stored
        // "autointodetail" setting.
        boolean isAutoInto = MapzoneConfig.getInstance(context).getBoolean("autointodetail");

        if (state == MainPageStateBiz.MAP_STATE_CREATE) {
            if (isAutoInto) {
                //读取新建对象
                DataRow newDataRow = mapControl.getGeoMap().getSelectDataRows().get(0);
                // The new row is taken as the first selected row, and its table name picks the
                // detail activity class.
                String tableName = newDataRow.getTableName();
                Intent intent = new Intent(context, APPConfiguration.DetailSettings.getActivityClass(tableName));
                Bundle bundle = new Bundle();
                bundle.putString("tableName", tableName);
                bundle.putString("PRIMARY_KEY", newDataRow.getId());
                intent.putExtras(bundle);
                // Started from the host activity, so result code 117 comes back to the activity
                // rather than to this fragment.
                getActivity().startActivityForResult(intent, 117);
            }
        } else {
            // Edit states go here; extra info is optional, and the attachment check runs only when
            // it is present.
            SkecthEvent.SketchResultExtraInfo obj = ev.getSketchResultExtraInfo();
            if (obj != null) {
                checkAndUpdateAdjunct(obj);
            }
        }
        // Runs in both branches, whether or not a detail screen was opened.
        MainPageStateBiz.getInstance().afterDo();
    }

    /**
     * 查询原地块是否有调查数据
     *
     * @param obj
     */
    private void checkAndUpdateAdjunct(SkecthEvent.SketchResultExtraInfo obj) {
        // The extra info is cast to a String array; fewer than three entries or an empty first
        // entry ends the check. Only the first entry, the original feature's GUID, is used.
        String[] mzGUIDs = (String[]) obj.getSketchResultExtraInfo();
        if (mzGUIDs.length < 3 || TextUtils.isEmpty(mzGUIDs[0])) {
            return;
        }
        String oriMzGUID = mzGUIDs[0];
        AdjunctManager.getInstance().getCount(new Condition.ConditionBuilder().setMainBodyGuid(oriMzGUID).getCondition());
    }

    private void initData() {
        // Paired with unregister in onDestroy; greenrobot EventBus throws if the same subscriber
        // registers twice.
        EventBus.getDefault().register(this);
        mapControl = MapzoneApplication.getInstance().getMainMapControl();
        state = MainPageStateBiz.getInstance().getState();
    }

    public void setCustomListen(OnClickListener cl) {
        this.customListen = cl;
    }

    /**
     * 清除已经绘制的点
     */
    public void clearPoints() {
        // After points are cleared, every button that needs points is disabled, matching the
        // states set in initView.
        sketchTool.doSubCommand("CommandClearPoints");
        buttons.get(SKETCH_ROLLBACK).setEnabled(false);
        buttons.get(SKETCH_FINISH).setEnabled(false);
        buttons.get(SKETCH_REVERSE).setEnabled(false);
        if (isDownloadOffline) {
            buttons.get(SKETCH_CLEAR).setEnabled(false);
        }
    }

    public boolean giveUp() {
        return this.giveUp(true);
    }

    /**
     * Returns false only when a confirmation dialog was shown and the choice is still pending. It
     * returns true when the sketch was cleared or when no sketch tool is set.
     */
    public boolean giveUp(boolean isAlerts) {
        if (sketchTool != null) {
            // A confirmation is asked for only when alerts are wanted and there is drawn work to
            // undo; otherwise the sketch is cleared at once.
            if (isAlerts && sketchTool.canUndo()) {
                showCloseDialog();
                return false;
            } else {
                sketchTool.doSubCommand("CommandClearPoints");
                MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
            }
        }
        return true;
    }

    private void showCloseDialog() {
        String content = "是否放弃本次编辑？";

        AlertDialogs.getInstance().showCustomViewDialog(getActivity(), Constances.app_name, content, false, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener(View v, Dialog dig) {
                dig.dismiss();
                // Any button other than cancel counts as confirming the discard.
                if (v.getId() != R.id.dialog_cancel) {
                    sketchTool.doSubCommand("CommandClearPoints");
                    MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
                }
            }
        });

    }


    /**
     * Routes a click by the pressed button's label text, so a button's label must match one of the
     * SKETCH_ constants to do anything.
     */
    private View.OnClickListener defaultListen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (customListen != null) {
                if (customListen.onClick(view)) {
                    return;
                }
            }

            ImageTextView b = (ImageTextView) view;
            String text = b.getText();
            if (text.equals(SKETCH_GNSS)) {
                GNSSInput(view);
            } else if (text.equals(SKETCH_CENTER)) {
                sketchTool.doSubCommand("CommandScreenCenterPoint");
            } else if (text.equals(SKETCH_REVERSE)) {
                sketchTool.doSubCommand("CommandReverseSketch");
            } else if (text.equals(SKETCH_ROLLBACK)) {
                sketchTool.doSubCommand("CommandSketchRollback");
            } else if (text.equals(SKETCH_FINISH)) {
                // Finish is sent only when the tool reports something to undo, so an empty sketch
                // cannot be finished.
                if (sketchTool.canUndo()) {
                    sketchTool.doSubCommand("CommandSketchFinish");
                }
            } else if (text.equals(SKETCH_GIVEUP)) {
                giveUp();
            } else if (text.equals(SKETCH_CLEAR)) {
                clearPoints();
            }
        }
    };

    private void GNSSInput(View view) {

        // With no GNSS point available, a dialog is shown on the clicked view's context and no
        // command is sent.
        if (!sketchTool.canCollectGPSPoint()) {
            AlertDialogs.getInstance().showCustomViewDialog(view.getContext(), "没有GNSS信号，请检查是否打开GNSS!");
            return;
        }
        sketchTool.doSubCommand("CommandGPSPoint");
    }

    private void initView(LinearLayout contentView) {
        //获取内容布局对象
        LinearLayout toolBar = (LinearLayout) contentView.findViewById(R.id.ll_select_tools_bar);
        Context context = contentView.getContext();

        ArrayList<TextIconButtonBean> toolbar = new ArrayList<TextIconButtonBean>();
        toolbar.add(new TextIconButtonBean(SKETCH_GNSS, R.drawable.ic_sketch_gnss_point));
        toolbar.add(new TextIconButtonBean(SKETCH_CENTER, R.drawable.ic_sketch_center));
        toolbar.add(new TextIconButtonBean(SKETCH_REVERSE, R.drawable.ic_sketch_reverse));
        toolbar.add(new TextIconButtonBean(SKETCH_ROLLBACK, R.drawable.ic_sketch_roolback));
        toolbar.add(new TextIconButtonBean(SKETCH_FINISH, R.drawable.ic_sketch_finish));
        // The flag is read only here, so setting it after the view exists does not change which
        // button is built.
        toolbar.add(new TextIconButtonBean(isDownloadOffline ? SKETCH_CLEAR : SKETCH_GIVEUP, R.drawable.ic_sketch_giveup));

        for (TextIconButtonBean b : toolbar) {
            ImageTextView v = new ImageTextView(context, null);
            v.initData(b.text, b.imageId);
            v.setOnClickListener(defaultListen);
            // Zero width with weight 1 makes the six buttons share the bar width equally.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT);
            param.weight = 1;
            this.buttons.put(b.text, v);
            toolBar.addView(v, param);
        }
        // Buttons that need drawn points start disabled; sketch events enable them later.
        buttons.get(SKETCH_ROLLBACK).setEnabled(false);
        if (isDownloadOffline) {
            buttons.get(SKETCH_CLEAR).setEnabled(false);
        }
        buttons.get(SKETCH_FINISH).setEnabled(false);
        buttons.get(SKETCH_REVERSE).setEnabled(false);
        // Center and GNSS start enabled only when a current layer name is set.
        boolean enable = !TextUtils.isEmpty(MainPageStateBiz.getInstance().getCurrentLayerName());
        buttons.get(SKETCH_CENTER).setEnabled(enable);
        buttons.get(SKETCH_GNSS).setEnabled(enable);

    }

    public void setSketchTool(SketchTool sketchTool) {
        this.sketchTool = sketchTool;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns an empty string for any state other than the four listed.
     */
    public String getStateName() {
        String name = "";
        switch (state) {
            case MainPageStateBiz.MAP_STATE_CREATE:
                name = "新建";
                break;
            case MainPageStateBiz.MAP_STATE_EDIT_MATTING:
                name = "修边";
                break;
            case MainPageStateBiz.MAP_STATE_EDIT_SPLIT:
                name = "分割";
                break;
            case MainPageStateBiz.MAP_STATE_EDIT_MERGE:
                name = "合并";
                break;
        }
        return name;
    }

    /**
     * Requires setSketchTool to have been called; true means the tool has drawn steps to undo.
     */
    public boolean isSketching() {
        return sketchTool.canUndo();
    }

    /**
     * Return true to consume the click and skip the fragment's default handling.
     */
    public interface OnClickListener {
        boolean onClick(View view);
    }
}
