/*
 * Lists recorded tracks with their start time, end time and distance, and keeps two per-row
 * states. The first is which history tracks are shown, held in isShow. The second, used when the
 * adapter is not in STATE_NORMAL, is which rows are selected for export, held in the base
 * adapter's selectIndex. Toggling a row in STATE_NORMAL updates isShow and posts a
 * TrackRecordEvent with CODE_CHECKED on the default EventBus. exportSelect checks the GPX folder
 * for earlier exports of the selected tracks, asks before overwriting, and posts CODE_EXPORT.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.TrackRecordActivity;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.listen.event.TrackRecordEvent;
import cn.dradavo.mapzone.util.AlertDialogs;

import com.calvira.dradavo.utils.MZLog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.HistoryTrackOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackBean;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;

import org.greenrobot.eventbus.EventBus;

public class HistoryTrackAdapter extends MListAdapter<TrackBean> {

    // 历史轨迹显示状态
    public SparseBooleanArray isShow;
    private final String TAG = "HistoryTrackAdapter";
    /**
     * CheckBox状态改变监听器
     */
    private CompoundButton.OnCheckedChangeListener mSCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position = (int) buttonView.getTag();
            if (isChecked) {
                isShow.put(position, true);
            } else {
                isShow.delete(position);
            }

            TrackRecordEvent recordEvent = new TrackRecordEvent(TrackRecordEvent.CODE_CHECKED);
            recordEvent.checkedPosition = position;
            recordEvent.isShow = isChecked;
            EventBus.getDefault().post(recordEvent);
        }
    };
    /**
     * -1 means no selected track had an existing GPX file, 1 means the overwrite prompt is open,
     * and 0 means the user cancelled it. It is reset at the start of each export check.
     */
    private int feasibleCheck = -1;

    public HistoryTrackAdapter(Context context, List<TrackBean> list) {
        super(context, list);
        // initSelected reads data, so it must run after super has stored the list.
        initSelected();
        hasMore = false;
    }

    /**
     * 初始化选中list
     */
    private void initSelected() {
        isShow = new SparseBooleanArray();
        // Keys of this map are compared with each track's creation time; a match marks the track
        // as shown. When the map is null, isShow stays empty.
        HashMap<String, HistoryTrackOverlayLayer> hisTrackLayers = TrackRecordActivity.getShowHistoryTrackList();
        // 判断是否有显示的图层，默认是全部不显示的
        if (hisTrackLayers != null) {
            for (int i = 0; i < data.size(); i++) {
                TrackBean track = data.get(i);
                boolean isCheck = false;
                for (String key : hisTrackLayers.keySet()) {
                    if (key.equals(track.getTrackCreateTime())) {
                        isCheck = true;
                        // 数据里有该轨迹
                        break;
                    }

                }
                // Entries are keyed by index in data, so isShow only matches the rows while the
                // list keeps this order.
                isShow.put(i, isCheck);

            }
        }
    }

    @Override
    protected View getMyView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_history_track, parent, false);
            holder.track_name_tv = convertView.findViewById(R.id.track_name_tv);
            holder.cbShow = convertView
                    .findViewById(R.id.mlist_item_cbshow);
            holder.cbShow.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TrackBean track = data.get(position);
        // Three lines per row: formatted start time, formatted end time and the distance text
        // built by TrackManager.
        holder.track_name_tv.setText("  开始 " + tranDateFormat(track.getStartTime()) + "\n  结束 " + tranDateFormat(track.getEndTime()) + "\n  里程 " + TrackManager.getInstance().getTrackDistanceStr(track.getTrackDistance()));
        if (state == STATE_NORMAL) {
            // 如果是选择状态
            holder.cbShow.setVisibility(View.VISIBLE);
            // A position with no entry reads as false, so the box shows unchecked.
            holder.cbShow.setChecked(isShow.get(position));
        } else {
            holder.cbShow.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    protected void onMClick(View v, int positon) {
    }

    @Override
    protected void onMContainerClick(View v, int positon) {
        // In STATE_NORMAL a tap flips the shown flag for the row and posts CODE_CHECKED with the
        // position and the new state.
        if (state == STATE_NORMAL) {
            boolean isChecked;
            if (!isShow.get(positon)) {
                isChecked = true;
            } else {
                isChecked = false;
            }
            isShow.put(positon, isChecked);
            TrackRecordEvent recordEvent = new TrackRecordEvent(TrackRecordEvent.CODE_CHECKED);
            recordEvent.checkedPosition = positon;
            recordEvent.isShow = isChecked;
            EventBus.getDefault().post(recordEvent);

        } else {
            boolean isChecked;
            // Outside STATE_NORMAL the tap toggles export selection. Selected rows keep a true
            // entry and deselected ones are removed, so selectIndex.size() equals the number of
            // selected rows, which checkExportExists relies on.
            if (!selectIndex.get(positon)) {
                isChecked = true;
            } else {
                isChecked = false;
            }
            if (isChecked == true) {
                selectIndex.put(positon, true);
            } else {
                selectIndex.delete(positon);
            }
            notifyDataSetChanged();
        }
    }

    // 检查导出路径是否已经存在
    private void checkExportExists() {
        // Cleared so that a result from an earlier export check does not block this one.
        feasibleCheck = -1;
        if (selectIndex.size() != 0) {
            MZLog.MZStabilityLog("HistoryTrackAdapter，执行导出历史轨迹");
            for (int i = 0; i < selectIndex.size(); i++) {
                // keyAt gives the row position of each selected entry; that track's creation time
                // names its GPX file.
                String tracktime = data.get(selectIndex.keyAt(i)).getTrackCreateTime();
                // 判断该文件夹下该轨迹时间命名的文件是否存在
                String path = Environment.getExternalStorageDirectory() + "/" + Constances.app_name + "/GPX/";
                File fileGPX = new File(path);
                if (fileGPX.exists()) {
                    File file = new File(path, tracktime + ".gpx");
                    if (file.exists()) {
                        // At the first selected track whose file already exists, one overwrite
                        // prompt is shown and the method returns. Later tracks are not checked,
                        // and nothing is posted until the user answers.
                        feasibleCheck = 1;
                        AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "已经导出过是否导出覆盖",
                                false, new AlertDialogs.DialogOnClickListener() {

                                    @Override
                                    public void onClickListener(View v, Dialog dialog) {
                                        dialog.dismiss();
                                        // 更新主界面
                                        if (v.getId() == R.id.dialog_cancel) {
                                            // Cancelling only records 0; the selection is kept.
                                            feasibleCheck = 0;
                                        } else {

                                            // Confirming posts the export event, then clears the
                                            // selection and redraws the rows.
                                            TrackRecordEvent recordEvent = new TrackRecordEvent(TrackRecordEvent.CODE_EXPORT);
                                            EventBus.getDefault().post(recordEvent);
                                            // 清空选择的列表
                                            clearSelect();
                                            notifyDataSetChanged();

                                        }

                                    }
                                });
                        return;
                    }
                }

            }
            // No earlier file was found, so the export event is posted at once without a prompt.
            if (feasibleCheck == -1) {
                TrackRecordEvent recordEvent = new TrackRecordEvent(TrackRecordEvent.CODE_EXPORT);
                EventBus.getDefault().post(recordEvent);
            }
        } else {
            // With nothing selected, the user is only asked to pick the files to export first.
            AlertDialogs.getInstance().showCustomViewDialog(context, "请先选择要导出的文件。");
        }
    }

    /**
     * 导出选择
     */
    public void exportSelect() {
        checkExportExists();

    }

    class ViewHolder {
        TextView track_name_tv;
        CheckBox cbShow;
    }

    private String tranDateFormat(String dateStr) {
        // An empty string or "0" falls back to the current time in the display pattern.
        if (TextUtils.isEmpty(dateStr) || dateStr.equals("0")) {
            return new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss").format((new Date()));
        }
        // A compact yyyyMMddHHmmss stamp is the default; any string containing a hyphen is read as
        // yyyy-MM-dd_HH-mm-ss instead. Both end up as yyyy年MM月dd日HH:mm:ss.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        if (dateStr.contains("-")) {
            format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        }
        long lt;
        try {
            lt = format.parse(dateStr).getTime();
        } catch (ParseException e) {
            // A stamp that cannot be parsed also shows the current time rather than raising an
            // error.
            return new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss").format((new Date()));
        }
        // The same formatter is switched to the display pattern, so the parsed milliseconds are
        // formatted with the formatter's default time zone.
        format.applyPattern("yyyy年MM月dd日HH:mm:ss");
        String res = format.format(lt);

        return res;
    }


}
