/*
 * A text-input panel that edits the text of the TextView passed to the constructor and copies each
 * edit back into it as it happens. setContentView inflates the panel into the parent's common
 * content area, wires the edit field and its buttons, and, when a history name is set, lists
 * stored entries from the shared TextHistoryManager with today's date as the first row. Other
 * helpers fill the field from date and time pickers or from GPS readings written by showLocation.
 * On destroy, the trimmed text is compared with the starting value, saved to history if it
 * changed, and reported through the TextPanelListener.
 */
package com.draderio.mapzone.uniform.panel2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.mapzone.uniform.panel.Uni_TextRecordAdapter;
import com.draderio.mapzone.uniform.panel.utils.TextHistoryManager;
import com.draderio.mapzone.uniform.panel.utils.Uni_AlertDialogs;
import com.calvira.dradavo.utils.GPSDateCorrect;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 文本属性面板
 */

public class Uni_TextFragment extends Uni_BaseFragment implements Uni_BaseFragmentPanel, View.OnClickListener, TextWatcher {
    private String titleValue;
    private String historyName;
    private String oldValue;
    /**
     * Singleton shared with every other user of the manager, so the limits raised in the
     * constructor apply to that shared instance.
     */
    private TextHistoryManager recordManger = TextHistoryManager.getInstance();
    private Uni_TextRecordAdapter adapter;
    /**
     * Handed to the history adapter; clicking any TextView it binds copies that view's text into
     * the edit field, replacing what was there.
     */
    private View.OnClickListener timeListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                newView.setText(tv.getText().toString());
            }
        }
    };

    private TextView tvShow;
    private EditText newView;

    private TextPanelListener panelListener;

    public Uni_TextFragment() {

    }

    /**
     * 设置标题
     */
    private TextView title_tv;
    private Context context;
    /**
     * 是否是应按钮关闭
     */
    private boolean closeByButton;
    /**
     * oldValue is the trimmed text of tvShow at construction, so tvShow must be non-null and the
     * panel's value is later judged against this snapshot. The limits are only ever raised, never
     * lowered: a display count of 10 becomes 20, and a max of 50 stays 50.
     */
    public Uni_TextFragment(Context context, String tValue, TextView tvShow) {
        super(context);
        this.context = context;
        this.titleValue = tValue;
        this.oldValue = tvShow.getText().toString().trim();
        this.tvShow = tvShow;
        if (recordManger.getDisplayRecordCount() < 20) {
            recordManger.setDisplayRecordCount(20);
        }
        if (recordManger.getMaxRecordCount() < 30) {
            recordManger.setMaxRecordCount(30);
        }
    }

    /**
     * 列表，历史记录展示
     */
    private ListView recList;

    public void setHistoryName(String historyName) {
        this.historyName = historyName;
    }

    /**
     * @param parentView
     */
    @Override
    public void setContentView(View parentView) {
        // A null parent would fail at the first findViewById below, so it is rejected here with a
        // clear message.
        if (parentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        this.parentView = parentView;
        initView();
    }

    private void initView() {
        // Inflated without attaching, then added to the common content layout, so the later
        // parentView.findViewById calls reach both the shared panel widgets and this layout's
        // children.
        View contentView = LayoutInflater.from(context).inflate(R.layout.uni_panel_text_fragment, (ViewGroup) parentView, false);
        LinearLayout uni_panel_common_content = (LinearLayout) parentView.findViewById(R.id.uni_panel_common_content);
        uni_panel_common_content.addView(contentView);
        initCommonView();
        initHistoryContent();
    }

    private void initCommonView() {
        title_tv = (TextView) parentView.findViewById(R.id.uni_common_title_tv);
        newView = (EditText) parentView.findViewById(R.id.new_word_value);
        newView.setEnabled(true);
        newView.setHint("此处输入文字");
        newView.setMaxLines(2);
        //添加监听
        newView.addTextChangedListener(this);
        //设置Title
        title_tv.setText(titleValue);
        //属性值则直接显示，字段，名称等需要选择，输入类型则不显示
        if (!oldValue.isEmpty()) {
            // The text watcher is already attached, so this setText also runs onTextChanged and
            // writes the value back into tvShow.
            this.newView.setText(oldValue);
        }
        //初始化按钮
        ImageView commonBtn = (ImageView) parentView.findViewById(R.id.btn_common);
        commonBtn.setImageResource(R.drawable.panelclear);
        commonBtn.setVisibility(View.VISIBLE);
        parentView.findViewById(R.id.ll_btn_common).setOnClickListener(this);
        // The confirm button is hidden, so the panel commits through onDestroy rather than through
        // a confirm tap.
        parentView.findViewById(R.id.ll_btn_common_sure).setVisibility(View.GONE);
        ImageView btn_common_clear = (ImageView) parentView.findViewById(R.id.btn_common_clear);
        btn_common_clear.setImageResource(R.drawable.panelcancel);
        parentView.findViewById(R.id.ll_btn_common_clear).setOnClickListener(this);
    }

    private void initHistoryContent() {
        //清除历史
        parentView.findViewById(R.id.rl_panel_clear_hist).setOnClickListener(this);
        recList = (ListView) parentView.findViewById(R.id.hist_rec_list);
        // setHistoryName must be called before setContentView; with no name the list gets no
        // adapter and shows no rows.
        if (!TextUtils.isEmpty(historyName)) {
            List<String> records = recordManger.getRecords(historyName);
            // The current date is inserted at index 0 of the list the manager returned, ahead of
            // the stored entries.
            records.add(0, getDateStr());
            adapter = new Uni_TextRecordAdapter(context, records, 0, timeListen);
            // The time string is taken once when the panel opens and is not refreshed afterwards.
            adapter.setTimeStr(getTimeStr());
            recList.setAdapter(adapter);
        }
        recList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Replaces the whole field with the tapped row's text. Position 0 yields the date
                // string.
                String appendStr = adapter.getItem(position);
                newView.setText(appendStr);
            }
        });
    }

    /**
     * 获取日期+xxxx年xx月xx日格式
     *
     * @return
     */
    private String getDateStr() {
        // Formats the current date as year, month and day with Chinese unit characters, using
        // two-digit month and day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return dateFormat.format(curDate);
    }

    /**
     * Formats the current time on a 24-hour clock with seconds.
     */
    private String getTimeStr() {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        return timeFormat.format(curDate);
    }

    /**
     * Shared by the picker listeners and the two confirm handlers in onClick. mMonth is
     * zero-based, like Calendar.MONTH.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;
    private String currentDate;
    private String currentTime;

    /**
     * The hour and minute are also seeded here. initTimeContent does not seed them itself, so this
     * method supplies the time confirm handler's starting values.
     */
    private void initDateContent() {
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH); //从0开始
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        DatePicker datePicker = (DatePicker) parentView.findViewById(R.id.uni_panel_text_date_picker);
        datePicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
            }
        });
        Button date_picker_sure_btn = (Button) parentView.findViewById(R.id.uni_panel_text_date_picker_sure_btn);
        date_picker_sure_btn.setOnClickListener(this);
    }

    private void initTimeContent() {
        TimePicker timePicker = (TimePicker) parentView.findViewById(R.id.uni_panel_text_time_picker);
        // Forces a 24-hour picker, so mHour ranges from 0 to 23, matching the format used on
        // confirm.
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                mHour = hourOfDay;
                mMinute = minute;
            }
        });
        Button time_picker_sure_btn = (Button) parentView.findViewById(R.id.uni_panel_text_time_picker_sure_btn);
        time_picker_sure_btn.setOnClickListener(this);
    }

    /**
     * 定位GPS
     */
    private TextView longCurrTV, latiCurrTV, altiCurrTV;
    private TextView avgLonTxt, avgLatTxt, avgAltTxt, satelliteCount, gpsAccuracy, gpsGetTime;
    private String locationProvider;

    private void initGPSView() {
        longCurrTV = (TextView) parentView.findViewById(R.id.long_curr);
        latiCurrTV = (TextView) parentView.findViewById(R.id.lati_curr);
        altiCurrTV = (TextView) parentView.findViewById(R.id.alti_curr);
        avgLonTxt = (TextView) parentView.findViewById(R.id.avg_lon_txt);
        avgLatTxt = (TextView) parentView.findViewById(R.id.avg_lat_txt);
        avgAltTxt = (TextView) parentView.findViewById(R.id.avg_alt_txt);
        satelliteCount = (TextView) parentView.findViewById(R.id.satellite_count);
        gpsAccuracy = (TextView) parentView.findViewById(R.id.gps_accuracy);
        gpsGetTime = (TextView) parentView.findViewById(R.id.gps_get_time);
        parentView.findViewById(R.id.gps_panel_btn_haiba).setOnClickListener(this);
        parentView.findViewById(R.id.gps_panel_btn_gps_time).setOnClickListener(this);
        parentView.findViewById(R.id.gps_panel_btn_location).setOnClickListener(this);
    }


    /**
     * Only onLocationChanged acts; it passes each new fix to showLocation.
     */
    LocationListener locationListener = new LocationListener() {
        // Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        // Provider被enable时触发此函数，比如GPS被打开
        @Override
        public void onProviderEnabled(String provider) {
        }

        // Provider被disable时触发此函数，比如GPS被关闭
        @Override
        public void onProviderDisabled(String provider) {
        }

        // 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
        @Override
        public void onLocationChanged(Location location) {
            showLocation(location);
        }
    };

    /**
     * A null location leaves every field as it was. The avg fields receive the same single-fix
     * values as the current fields. The time uses the hh pattern, a 12-hour clock with no AM/PM
     * marker, after GPSDateCorrect adjusts the fix time.
     */
    private void showLocation(Location location) {
        if (location != null) {
            longCurrTV.setText(df.format(location.getLongitude()));
            latiCurrTV.setText(df.format(location.getLatitude()));
            altiCurrTV.setText(df.format(location.getAltitude()));
            gpsAccuracy.setText(location.getAccuracy() + "");

            avgLonTxt.setText(df.format(location.getLongitude()));
            avgLatTxt.setText(df.format(location.getLatitude()));
            avgAltTxt.setText(df.format(location.getAltitude()));
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            String time = formatter.format(new Date(GPSDateCorrect.correctGpsTime(location.getTime())));
            gpsGetTime.setText(time + "");
        }
    }


    /**
     * Up to seven decimals with trailing zeros dropped and half-even rounding, so 116.40 shows as
     * "116.4" and 116.3912345678 as "116.3912346".
     */
    DecimalFormat df = new DecimalFormat("#.#######");

    @Override
    public void onResume() {
        super.onResume();
        // panelListener is used without a null check, so setPanelListener must be called before
        // the fragment resumes.
        panelListener.afterPanelShow(this);
    }

    /**
     * 监听卫星变换
     */
    public int updateNumStatus(int event, GpsStatus status) {
        // Counts satellites by walking the iterator. The bound is checked before each increment,
        // so the count can reach maxSatel + 1. For example, with a max of 5 and 8 satellites the
        // loop runs for counts 0 through 5 and returns 6. A null status gives 0.
        int count;
        if (status == null)
            count = 0;
        else {
            count = 0;
            int maxSatel = status.getMaxSatellites();//max是收到的最多的卫星数,不是手机能够收到的最大卫星数
            Iterator<GpsSatellite> it = status.getSatellites().iterator();  //current卫星数量
            while (it.hasNext() && count <= maxSatel) {
                it.next();
                count++;
            }
        }

        return count;
    }

    @Override
    public void showPanel() {
        this.show();
    }

    @Override
    public void closePanel() {
        this.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (panelListener != null) {
            // Reads newView, so setContentView must have run before destruction whenever a
            // listener is set.
            String newValueStr = newView.getText().toString().trim();
            boolean changed;
            //两者一个不空，一个为空是证明修改过了
            if ((!TextUtils.isEmpty(newValueStr) && !newValueStr.equals(oldValue)) || (TextUtils.isEmpty(newValueStr) && !TextUtils.isEmpty(oldValue))) {
                changed = true;
            } else {
                changed = false;
            }
            //如果是两个都为空，认为没改过

            if (changed) {
                //保存到历史记录
                recordManger.saveHistoryRecord(historyName, newValueStr);
            }
            // Both overloads fire in this order. The four-argument form also passes closeByButton,
            // which is true only after the close button was tapped.
            panelListener.closePanelListener(this, changed, newValueStr);
            panelListener.closePanelListener(this, changed, newValueStr, closeByButton);
        }
    }

    @Override
    public void onClick(final View v) {
        final int viewId = v.getId();
        if (viewId == R.id.rl_panel_clear_hist) {

            // Shows the confirm dialog only when the adapter exists and has rows; with no history
            // name the adapter is null and the toast is shown instead.
            if (adapter != null && adapter.getCount() > 0) {
                // 清除历史
                Uni_AlertDialogs.getInstance().showBaseDialogCloseByTouchOutside(context, "清除历史记录", "历史记录清除后不可恢复，确认要清除历史记录吗？", "确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (!TextUtils.isEmpty(historyName)) {
                            // Clears both the stored history and the rows currently shown.
                            recordManger.clearHistory(historyName);
                            adapter.clearItems();
                        } else {
                            Toast.makeText(getActivity().getBaseContext(), "清除历史失败", Toast.LENGTH_LONG).show();
                        }
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            } else {
                Toast.makeText(v.getContext(), "没有历史记录", Toast.LENGTH_LONG).show();
            }
        }
        //清空
        else if (viewId == R.id.ll_btn_common) {
            if (!this.newView.getText().toString().equals("")) {
                // Blanking tvShow directly also covers the case where the watcher's call would
                // otherwise leave it in some other state; tvShow becomes empty together with the
                // field.
                this.newView.setText("");
                tvShow.setText("");
            }
        }
        //确定,标题的
        else if (viewId == R.id.ll_btn_common_sure) {
            // Compared untrimmed here, unlike the trimmed comparison in onDestroy.
            String newStr = newView.getText().toString();
            if (oldValue.equals(newStr)) {
                panelListener.closePanelListener(this, false, newStr);
            } else {
                panelListener.closePanelListener(this, true, newStr);
                recordManger.saveHistoryRecord(historyName, newStr);
                //关闭输入法
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(newView.getWindowToken(), 0);
            }
        }
        //关闭的
        else if (viewId == R.id.ll_btn_common_clear) {
            closePanel();
            // closeByButton is read only in onDestroy, where it is passed to the four-argument
            // listener call.
            closeByButton = true;
            //点击取消或关闭存盘后，取消键盘的显示
            View decorView = ((Activity) context).getWindow().peekDecorView();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }


        /**
         * 海拔
         */
        else if (viewId == R.id.gps_panel_btn_haiba) {
            String altStr = altiCurrTV.getText().toString();
            // Copies the altitude only when it is non-empty and not the "获取中" placeholder.
            if (!altStr.contains("获取中") && !TextUtils.isEmpty(altStr)) {
                newView.setText(altStr);
            }
        }
        /**
         * gpsTime
         */
        else if (viewId == R.id.gps_panel_btn_gps_time) {
            String gpsTimeStr = gpsGetTime.getText().toString();
            // Skips readings that contain "1970", which is what a zero epoch time formats to.
            if (!gpsTimeStr.contains("1970") && !TextUtils.isEmpty(gpsTimeStr)) {
                newView.setText(gpsTimeStr);
            }
        }
        /**
         * 位置
         */
        else if (viewId == R.id.gps_panel_btn_location) {
            String longStr = longCurrTV.getText().toString();
            String latiStr = latiCurrTV.getText().toString();
            if (!longStr.contains("获取中") && !latiStr.contains("获取中") && !TextUtils.isEmpty(longStr) && !TextUtils.isEmpty(latiStr)) {
                // Produces a string such as "long:116.4;lat:39.9".
                String location = "long:" + longStr + ";lat:" + latiStr;
                newView.setText(location);
            }
        } else if (viewId == R.id.uni_panel_text_date_picker_sure_btn) {
            // Adds one to the zero-based month with no zero padding, so mMonth 2 and mDay 5 give
            // "<year>-3-5".
            currentDate = mYear + "-" + (mMonth + 1) + "-" + mDay;
            newView.setText(currentDate);
        } else if (viewId == R.id.uni_panel_text_time_picker_sure_btn) {
            String minuteText;
            // Only the minutes are padded, so 9:05 becomes "9 : 05" and 14:30 becomes "14 : 30".
            minuteText = mMinute < 10 ? "0" + mMinute : mMinute + "";
            currentTime = mHour + " : " + minuteText;
            newView.setText(currentTime);
        }
    }


    /**
     * 控制布局是否显示
     *
     * @param btnId 要显示的布局id
     */
    private void setButtonVisible(int btnId) {
        // Shows the layout matching btnId and hides the other three. An id that is not in the
        // array hides all four.
        int[] ids = {R.id.history_tv_layout, R.id.data_tv_layout, R.id.time_tv_layout, R.id.star_tv_layout};
        for (int id : ids) {
            if (btnId == id) {
                parentView.findViewById(id).setVisibility(View.VISIBLE);
            } else {
                parentView.findViewById(id).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // s is the Editable, and String.equals returns false for any non-String, so tvShow is
        // updated on every change, including the setText calls made by this class.
        if (!oldValue.equals(s)) {
            tvShow.setText(s);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public TextPanelListener getPanelListener() {
        return panelListener;
    }

    public void setPanelListener(TextPanelListener panelListener) {
        this.panelListener = panelListener;
    }

    /**
     * @param root           最外层的View 如android.R.id.content
     * @param scrollToView   被键盘遮挡的EditText
     */
    private void controlKeyboardLayout(final View root, final View scrollToView) {
        // Each call adds another global layout listener to root; none is removed here.
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        //获取root在窗体的可视区域
                        root.getWindowVisibleDisplayFrame(rect);
                        //获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
                        int rootInvisibleHeight = root.getRootView()
                                .getHeight() - rect.bottom;
                        //若不可视区域高度大于100，则键盘显示
                        if (rootInvisibleHeight > 100) {
                            // Runs when more than 100 px of the root is hidden, which is taken to
                            // mean the keyboard is up. For example, with a root height of 1920 and
                            // a visible bottom of 1100, 820 px are hidden. A field at y 1000 that
                            // is 80 px tall then gives a scroll of 1080 − 1100 = −20.
                            int[] location = new int[2];
                            //获取scrollToView在窗体的坐标
                            scrollToView.getLocationInWindow(location);
                            //计算root滚动高度，使scrollToView在可见区域
                            int srollHeight = (location[1] + scrollToView.getHeight()) - rect.bottom;
                            // The root is scrolled so the field's bottom lines up with the visible
                            // bottom. The else branch resets the scroll to 0 once the keyboard
                            // hides.
                            root.scrollTo(0, srollHeight);
                        } else {
                            //键盘隐藏
                            root.scrollTo(0, 0);
                        }
                    }
                }
        );

    }

    /**
     * afterPanelShow is called from onResume. On destroy both closePanelListener overloads are
     * called; the two-argument one must be implemented, and the four-argument one is optional.
     */
    public static abstract class TextPanelListener {
        // 用来显示面板完毕一些事情
        public void afterPanelShow(Uni_TextFragment textPanel) {
        }
        ;

        public abstract void closePanelListener(Uni_TextFragment textPanel, boolean changeValue, String newValue);

        // 添加一个按钮，为了区分是否是按钮添加的值
        public void closePanelListener(Uni_TextFragment textPanel, boolean changeValue, String newValue, boolean closeByButton) {
        }
        ;
    }
}
