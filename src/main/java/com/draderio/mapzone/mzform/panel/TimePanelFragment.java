/*
 * The panel lets the user pick a time, a date, or both with Android's DatePicker and TimePicker.
 * The chosen moment lives in one Calendar and is written back as a formatted string. The Calendar
 * can be set from an initial string and seeds the pickers when the view is built. After that, each
 * picker change updates the Calendar and calls dataChange, which formats it and stores the result
 * as both the input cache and the value. Formatting and parsing go through a static, replaceable
 * ITimeParse. Its default keeps three SimpleDateFormat patterns, which refreshFormat resets and
 * then overrides per field from the table's time field definitions.
 */
package com.draderio.mapzone.mzform.panel;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.draderio.R;
import com.draderio.mapzone.data.bean.TimeFieldBean;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimePanelFragment extends BasePanelFragment {

    public static final int TYPE_TIME = 1;
    public static final int TYPE_DATE = 2;
    public static final int TYPE_DATETIME = 3;

    /**
     * Defaults to TYPE_DATE. initView reads this once to choose which picker layouts show, and
     * every parse and format call also uses it. Changing it after the view is built changes the
     * string format but not the visible pickers.
     */
    private int time_type = TYPE_DATE;

    /**
     * Holds the selected moment. It starts at the current time, may be replaced by a parsed
     * initial value, and is then updated field by field by the picker listeners.
     */
    private Calendar calendar = Calendar.getInstance();

    private DatePicker datePicker;
    private TimePicker timePicker;
    private View datePickerLayout , timePickerLayout;

    /**
     * Because this is static, a parser set through setTimeParse or refreshed through
     * setStructField is shared by every instance of this panel.
     */
    public static ITimeParse timeParse = new DefualtTimeParse();

    /**
     * Screen density, used to turn dp sizes into pixels for the narrow-screen check and the wheel
     * resizing.
     */
    private float density;

    @Override
    void onCreateView(ViewGroup contentView) {
        setContentView(R.layout.panel_layout_time_fragment_layout);
        initView();
    }

    public static void setTimeParse(ITimeParse timeParse) {
        TimePanelFragment.timeParse = timeParse;
    }

    public void setTimeType(int time_type) {
        this.time_type = time_type;
    }

    @Override
    public void setInitValue(String initValue) {
        super.setInitValue(initValue);
        // An empty initial value leaves the calendar unchanged, still at the time it was created
        // unless something set it earlier.
        if(!TextUtils.isEmpty(initValue)){
            Date date = timeParse.stringToDate(initValue , time_type);
            if(date != null){
                calendar.setTime(date);
            }
        }
    }

    private void dataChange(){
        Date time = calendar.getTime();
        // Formats the calendar with the pattern for time_type. For example, with the default HH:mm
        // pattern and TYPE_TIME, a calendar at 9:05 gives "09:05".
        String strTime = timeParse.timeToString(time , time_type);
        setValue(strTime);
    }

    /**
     * Stores the same string in the input cache and as both arguments of the two-argument
     * setValue. initView checks that cache to decide whether to push a first value.
     */
    private void setValue(String strTime){
        setInputCache(strTime);
        setValue(strTime, strTime);
    }

    public void setStructField(StructField structField){
        // This rebuilds the formats on the shared static parser. To have an initial string parsed
        // with the field's own format, it must run before setInitValue.
        timeParse.refreshFormat(structField);
    }

    private void initView(){
        density = getContext().getResources().getDisplayMetrics().density;
        initNext();
        setClearVisible(View.VISIBLE);
        datePicker = (DatePicker) findViewById(R.id.date_Picker_time_panel);
        timePicker = (TimePicker) findViewById(R.id.time_Picker_time_panel);
        datePickerLayout = findViewById(R.id.fl_date_Picker_time_panel);
        timePickerLayout = findViewById(R.id.fl_time_Picker_time_panel);
        // Blocking descendant focus keeps the text fields inside the wheels from taking focus, so
        // values change by scrolling the wheels rather than by typing.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        // TYPE_DATE needs no extra setup here because the date picker is initialized below for
        // every type. An unknown type leaves both layouts as the layout file defines them.
        switch (time_type){
            case TYPE_TIME:
                datePickerLayout.setVisibility(View.GONE);
                timePickerLayout.setVisibility(View.VISIBLE);
                initTime();
                break;
            case TYPE_DATE:
                datePickerLayout.setVisibility(View.VISIBLE);
                timePickerLayout.setVisibility(View.GONE);
                break;
            case TYPE_DATETIME:
                datePickerLayout.setVisibility(View.VISIBLE);
                timePickerLayout.setVisibility(View.VISIBLE);
                initDataTime();
                break;
        }

        // Calendar.MONTH is zero-based, as DatePicker expects, and Calendar.DATE is the day of the
        // month.
        datePicker.init(calendar.get(Calendar.YEAR) , calendar.get(Calendar.MONTH) , calendar.get(Calendar.DATE) , dataListen);

        // The listener is attached only after initTime has set the hour and minute, so that
        // seeding does not trigger dataChange.
        timePicker.setOnTimeChangedListener(timeListen);

        // Runs only when nothing is cached yet, so a freshly opened panel still writes the
        // calendar's current value as its value.
        if(TextUtils.isEmpty(getInputCache())){
            dataChange();
        }
    }

    private void initDataTime() {
        initTime();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        Point outPoint = new Point();
        wm.getDefaultDisplay().getSize(outPoint);
        int width = outPoint.x;
        // For example, at density 2 the threshold is 840 px. A 720 px wide display counts as
        // narrow, so each date wheel becomes 108 px wide, each time wheel 96 px, and both get 6 px
        // margins on each side.
        if(width > 420 * density){
            return;
        }

        // 窄屏时缩小日期和时间选择器
        resizePikcer( datePicker , 54 ,3);
        resizePikcer( timePicker , 48 ,3);
    }

    private void initTime(){
        boolean is24Hour = timeParse.is24Hour();
        timePicker.setIs24HourView(is24Hour);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // HOUR_OF_DAY is 0 to 23, and setCurrentHour takes that 24-hour value whichever display
        // mode is set.
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    /**
     * Both DatePicker and TimePicker extend FrameLayout, so either can be passed here.
     */
    private void resizePikcer(FrameLayout tp , int width , int margin) {
        List<NumberPicker> npList = findNumberPicker(tp);
        for (NumberPicker np : npList) {
            resizeNumberPicker(np , width , margin);
        }
    }

    private void resizeNumberPicker(NumberPicker np , int width , int margin) {
        // The new LinearLayout.LayoutParams replace whatever the wheel had before, so each wheel
        // gets exactly this width and these margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (width * density), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins((int) (margin * density),0,(int) (margin * density),0);
        np.setPadding(0,0,0,0);
        np.setLayoutParams(params);
    }

    /**
     * Searches depth-first in child order. Wheels nested deeper are appended after their parent's
     * position in the walk, and a null group gives an empty list.
     */
    private List<NumberPicker> findNumberPicker(ViewGroup viewGroup){
        List<NumberPicker> npList = new ArrayList<NumberPicker>();
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker)child);
                }else if(child instanceof ViewGroup){
                    List<NumberPicker> result = findNumberPicker((ViewGroup) child);
                    if(result.size() > 0){
                        npList.addAll(result);
                    }
                }
            }
        }
        return npList;
    }

    private DatePicker.OnDateChangedListener dataListen = new DatePicker.OnDateChangedListener(){
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Only the date fields change here, so any hour and minute already chosen are kept in
            // the formatted datetime.
            calendar.set(Calendar.YEAR , year);
            calendar.set(Calendar.MONTH , monthOfYear);
            calendar.set(Calendar.DATE , dayOfMonth);
            dataChange();
        }
    };

    private TimePicker.OnTimeChangedListener timeListen = new TimePicker.OnTimeChangedListener(){
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            // Only the hour and minute change here, so the date part picked earlier survives.
            calendar.set(Calendar.HOUR_OF_DAY , hourOfDay);
            calendar.set(Calendar.MINUTE , minute);
            dataChange();
        }
    };

    private void initNext(){
        TextView btnNext = (TextView) findViewById(R.id.btn_next_time_panel);

        // When this is the last input, the button gets its own label and closes the panel instead
        // of moving on to the next input.
        if(panelListen.isLastInput()){
            btnNext.setText("完成");
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vibrate();
                    closePanel();
                }
            });
        }else{
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vibrate();
                    next();
                }
            });
        }
    }

    @Override
    protected void clear() {
        // Clearing empties the value and cache but leaves the calendar as it was, so the next
        // picker change writes a full value again.
        setValue("");
    }

    /**
     * Default parser. Each field type keeps its pattern string alongside a SimpleDateFormat built
     * from it.
     */
    public static class DefualtTimeParse implements ITimeParse{

        private String dateTimeFormat = "yyyy-MM-dd HH:mm";
        private String dateFormat = "yyyy-MM-dd";
        private String timeFormat = "HH:mm";

        private SimpleDateFormat format_datetime = new SimpleDateFormat(dateTimeFormat);
        private SimpleDateFormat format_date = new SimpleDateFormat(dateFormat);
        private SimpleDateFormat format_time = new SimpleDateFormat(timeFormat);

        @Override
        public void refreshFormat(StructField structField) {
            // The defaults are reset first, so a null structField or a field without a matching
            // definition does not keep the previous field's formats.
            dateTimeFormat = "yyyy-MM-dd HH:mm";
            dateFormat = "yyyy-MM-dd";
            timeFormat = "HH:mm";

            format_datetime = new SimpleDateFormat(dateTimeFormat);
            format_date = new SimpleDateFormat(dateFormat);
            format_time = new SimpleDateFormat(timeFormat);

            if(structField != null) {
                Table table = DataManager.getInstance().getTable(structField.dbTableName);
                List<TimeFieldBean> beans = table.getStructInfo().getTimeFieldBean();
                for (TimeFieldBean bean : beans) {
                    // Field names match case-insensitively. If several matching beans share a
                    // type, the last one wins, and unrecognized types are ignored.
                    if(structField.sFieldName.toLowerCase().equals(bean.getFieldName().toLowerCase())) {
                        switch (bean.getFieldType().toLowerCase()) {
                            case "date":
                                dateFormat = bean.getFieldFormat();
                                format_date = new SimpleDateFormat(dateFormat);
                                break;
                            case "time":
                                timeFormat = bean.getFieldFormat();
                                format_time = new SimpleDateFormat(timeFormat);
                                break;
                            case "datetime":
                                dateTimeFormat = bean.getFieldFormat();
                                format_datetime = new SimpleDateFormat(dateTimeFormat);
                                break;
                        }
                    }
                }
            }
        }

        @Override
        public String timeToString(Date time, int time_type) {
            SimpleDateFormat dataFormat = getDataFormat(time_type);
            // SimpleDateFormat formats in the default locale and time zone.
            return dataFormat.format(time);
        }

        @Override
        public boolean is24Hour() {
            // This returns true whatever the patterns are, so the TimePicker shows a 24-hour view
            // even if a field pattern uses a 12-hour hour.
            return true;
        }

        @Nullable
        @Override
        public Date stringToDate(String timeStr , int time_type) {
            // On a parse failure the method returns this fresh Date, meaning the current time,
            // instead of null. That makes the calendar land on now in that case.
            Date date = new Date();

            try {
                SimpleDateFormat dateFormat = getDataFormat(time_type);
                date = dateFormat.parse(timeStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return date;
        }

        /**
         * Any type other than the three constants falls back to the datetime format.
         */
        private SimpleDateFormat getDataFormat(int time_type){
            SimpleDateFormat dateFormat;
            switch (time_type){
                case TYPE_TIME:
                    dateFormat = format_time;
                    break;
                case TYPE_DATE:
                    dateFormat = format_date;
                    break;
                case TYPE_DATETIME:
                    dateFormat = format_datetime;
                    break;
                default:
                    dateFormat = format_datetime;
                    break;
            }
            return dateFormat;
        }
    }

    //规定时间格式工具
    public interface ITimeParse{
        //判断是否是24小时制
        boolean is24Hour();

        //将Date类转换为string
        String timeToString(Date time, int time_type);

        //将String转换成Date类
        @Nullable
        Date stringToDate(String timeStr, int time_type);

        //更新时间格式
        void refreshFormat(StructField structField);
    }

}
