/*
 * Shows a live GPS fix in a form panel, can keep a running mean of fixes, and on save either
 * writes the chosen coordinates into a data row or returns them as a string. The fragment
 * registers itself as the location and GPS status listener in onCreateView. Each location update
 * flows through showLocation into the current readout, the averaging lists and the coordinate
 * system label. Projection to X/Y and coordinate system names come from an optional
 * GPSPanelListener; without one, longitude and latitude are shown as they are. commit reads back
 * the displayed text rather than numbers, and closing or destroying the panel clears the averages
 * and unregisters both listeners.
 */
package com.draderio.mapzone.mzform.panel;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.mapzone.data.bean.CustomCoordinateObject;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.mzform.additional.AdditionalCoordication;
import com.draderio.mapzone.mzform.additional.AdditionalManager;
import com.calvira.dradavo.utils.GPSDateCorrect;
import com.calvira.dradavo.utils.MZLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class GpsFragment extends BasePanelFragment implements LocationListener, GpsStatus.Listener {

    /**
     * Comes from the factory methods, not from fragment attachment; initGpsListener needs it for
     * the system service and permission checks, and showLocation uses it for toasts.
     */
    private Context context;
    private LocationManager locationManager;
    /**
     * Latest fix, null until the first onLocationChanged; showLocation and commit treat null as
     * "no fix yet".
     */
    private Location location;

    private TextView projX_curr;
    private TextView long_curr;
    private TextView lati_curr;
    private TextView projY_curr;
    private TextView alti_curr;
    private CheckBox cb_choice_model;
    private LinearLayout avg_select_ll;
    private TextView avg_long_coordinate;
    private TextView avg_lati_coordinate;
    private TextView avg_projX;
    private TextView avg_projY;
    private TextView avg_alti;
    private TextView avg_proj_coordinate_system;
    private TextView avg_point_count;
    private TextView satellite_count;
    private TextView gps_accuracy;
    private TextView gps_get_time;
    private TextView projection_coordinate_system_curr;

    /**
     * Number of fixes added since averaging was last switched on; getAVGResult divides by it, so
     * it has to stay equal to each list's size, which holds because only addAvgList and
     * clearAvgList change it and the lists together.
     */
    private int avgLocatoinCount = 0;
    /**
     * Parallel sample lists for longitude, latitude and altitude, one entry per fix taken while
     * averaging is checked.
     */
    private List<Double> logList = new ArrayList<>();
    private List<Double> latiList = new ArrayList<>();
    private List<Double> altiList = new ArrayList<>();
    /**
     * Row to save into; when null, commit hands back a coordinate string through setValue instead
     * of saving.
     */
    private DataRow dataRow;
    private GPSPanelListener gpsPanelListener;

    /**
     * Must be set before onCreateView to affect the coordinate system label: if it is absent then,
     * the WGS84 text is written, and setProjectionCoorName only re-queries while the label shows
     * the waiting text.
     */
    public void setGpsPanelListener(GPSPanelListener gpsPanelListener) {
        this.gpsPanelListener = gpsPanelListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Both factories store the context that initGpsListener later needs; the second also binds the
     * row that commit saves into.
     */
    public static GpsFragment getInstance(Context context) {
        GpsFragment gpsFragment = new GpsFragment();
        gpsFragment.setContext(context);
        return gpsFragment;
    }
    public static GpsFragment getInstance(Context context, DataRow dataRow) {
        GpsFragment gpsFragment = new GpsFragment();
        gpsFragment.setContext(context);
        gpsFragment.dataRow = dataRow;
        return gpsFragment;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * df keeps up to 7 fraction digits for degrees (116.3974123456 -> "116.3974123") and
     * decimalFormat up to 2 for altitude; US symbols keep '.' as the decimal mark, which matters
     * because commit and saveGPSInfo parse these texts back with Double.parseDouble.
     */
    DecimalFormat df = new DecimalFormat("##.#######", DecimalFormatSymbols.getInstance(Locale.US));
    DecimalFormat decimalFormat = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * Joins longitude and latitude into the string sent to the listener, and splits the listener's
     * projected result into X and Y.
     */
    public static String COORDINATE_SPLIT_CHAR = "-"; //坐标拼接 经纬度-x-y 分隔符

    @Override
    void onCreateView(ViewGroup contentView) {
        // initGpsListener runs before the views are looked up; callbacks arrive later through the
        // calling thread's looper, after this method returns. initData needs both the checkbox
        // from initTitleView and the views from initView.
        setContentView(R.layout.layout_gps_panel_base);

        initGpsListener();
        initTitleView();
        initView();
        initData();

    }

    private void initGpsListener() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            // Either permission passes the check; with neither, no updates are requested, the
            // fields keep the waiting text and commit reports that no fix was obtained. A minimum
            // time of 0 and a distance of 0.0 ask for every GPS fix.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f, this);
                locationManager.addGpsStatusListener(this);
            }
        }
    }

    private void initTitleView() {
        contentView.findViewById(R.id.btn_save_base_panel_fragment).setVisibility(View.VISIBLE);

        cb_choice_model = ((CheckBox) contentView.findViewById(R.id.cb_choice_model));
        cb_choice_model.setVisibility(View.VISIBLE);
        cb_choice_model.setText("使用均值");
        // Toggling updates both the layout and the shared GpsManagerAvg flag, which commit reads
        // to choose between averaged and current values; unchecking also discards collected
        // samples through setAvgLayout.
        cb_choice_model.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAvgLayout(isChecked);
                GpsManagerAvg.getInstance().setUsedAverageValue(isChecked);
            }
        });
    }

    private void initView() {
        long_curr = (TextView) contentView.findViewById(R.id.long_curr);
        lati_curr = (TextView) contentView.findViewById(R.id.lati_curr);
        projX_curr = (TextView) contentView.findViewById(R.id.projX_curr);
        projY_curr = (TextView) contentView.findViewById(R.id.projY_curr);
        alti_curr = (TextView) contentView.findViewById(R.id.alti_curr);
        projection_coordinate_system_curr = (TextView) contentView.findViewById(R.id.projection_coordinate_system_curr);
        //均值
        avg_select_ll = (LinearLayout) contentView.findViewById(R.id.avg_select_ll);
        avg_long_coordinate = (TextView) contentView.findViewById(R.id.long_avg_coordinate);
        avg_lati_coordinate = (TextView) contentView.findViewById(R.id.lati_avg_coordinate);
        avg_projX = (TextView) contentView.findViewById(R.id.projX_curr_avg);
        avg_projY = (TextView) contentView.findViewById(R.id.projY_curr_avg);
        avg_alti = (TextView) contentView.findViewById(R.id.haiba_avg);
        avg_proj_coordinate_system = (TextView) contentView.findViewById(R.id.projection_coordinate_system_avg_tv);
        avg_point_count = (TextView) contentView.findViewById(R.id.count_avg);

        satellite_count = (TextView) contentView.findViewById(R.id.satellite_count);
        gps_accuracy = (TextView) contentView.findViewById(R.id.gps_accuracy);
        gps_get_time = (TextView) contentView.findViewById(R.id.gps_get_time);
    }

    private void initData() {
        initAvgCheckbox();
        initProjectionCoorSystemName(0);
    }

    /**
     * Called with 0 at start and with the fix's longitude from setProjectionCoorName. With a
     * listener but no row, both labels are left unchanged; an empty name from the listener shows
     * the waiting text, so the next fix asks again.
     */
    private void initProjectionCoorSystemName(double longitude) {
        if (gpsPanelListener != null) {
            if (dataRow != null) {
                String projCoordinateSystemName = gpsPanelListener.getProjectionCoordinateSystemName(longitude, dataRow.getTableName());
                if (TextUtils.isEmpty(projCoordinateSystemName)) {
                    projection_coordinate_system_curr.setText(getResources().getString(R.string.txt_is_getting));
                    avg_proj_coordinate_system.setText(getResources().getString(R.string.txt_is_getting));
                } else {
                    projection_coordinate_system_curr.setText(projCoordinateSystemName);
                    avg_proj_coordinate_system.setText(projCoordinateSystemName);
                }
            }
        } else {
            projection_coordinate_system_curr.setText("WGS84坐标系 经纬度");
            avg_proj_coordinate_system.setText("WGS84坐标系 经纬度");
        }
    }

    /**
     * Restores the checkbox from the process-wide flag so the averaging choice carries over
     * between panel openings; setAvgLayout is called directly because setChecked fires the change
     * listener only when the state changes.
     */
    private void initAvgCheckbox() {
        boolean isUsedAvg = GpsManagerAvg.getInstance().isUsedAverageValue();
        cb_choice_model.setChecked(isUsedAvg);
        setAvgLayout(isUsedAvg);
    }

    /**
     * Hiding resets the samples and puts the waiting text back into the average fields; commit
     * treats that text as "no average yet".
     */
    private void setAvgLayout(boolean isShowAVG) {
        if (isShowAVG) {
            avg_select_ll.setVisibility(View.VISIBLE);
        } else {
            clearAvgList();
            avg_select_ll.setVisibility(View.GONE);
            avg_long_coordinate.setText(getResources().getString(R.string.txt_is_getting));
            avg_lati_coordinate.setText(getResources().getString(R.string.txt_is_getting));
            avg_projX.setText(getResources().getString(R.string.txt_is_getting));
            avg_projY.setText(getResources().getString(R.string.txt_is_getting));
            avg_alti.setText(getResources().getString(R.string.txt_is_getting));
            avg_point_count.setText(getResources().getString(R.string.txt_is_getting));

        }
    }

    /**
     * Current values are shown first, then averages, then the label is refreshed using this fix's
     * longitude.
     */
    private void showLocation() {
        if (location == null) {
            Toast.makeText(context, "未获取到GNSS信号！", Toast.LENGTH_SHORT).show();
        } else {
            setLocationInfo();
            setAVGLocationInfo();
            setProjectionCoorName();
        }
    }

    /**
     * Queries the listener only while the label still shows the waiting text, so once a non-empty
     * name arrives it is not asked again.
     */
    private void setProjectionCoorName() {
        String coorSystemName = projection_coordinate_system_curr.getText().toString();
        String wait = getResources().getString(R.string.txt_is_getting);
        if (coorSystemName.equals(wait)) {
            initProjectionCoorSystemName(location.getLongitude());
        }
    }

    private void setLocationInfo() {
        long_curr.setText(df.format(location.getLongitude()));
        lati_curr.setText(df.format(location.getLatitude()));
        alti_curr.setText(decimalFormat.format(location.getAltitude()));
        //投影坐标 WGS84为input 传入投影坐标
        parseCoordinate(location.getLongitude(), location.getLatitude(), projX_curr, projY_curr);
        //获取时间
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The fix time is passed through GPSDateCorrect.correctGpsTime and formatted in the
        // device's default time zone; accuracy is shown as the raw float.
        String time = dateFormat.format(new Date(GPSDateCorrect.correctGpsTime(location.getTime())));
        gps_get_time.setText(time);
        gps_accuracy.setText(location.getAccuracy()+"");
    }

    private void setAVGLocationInfo() {
        // Samples are only collected while the box is checked, so fixes received earlier are not
        // part of the mean.
        if (cb_choice_model.isChecked()) {
            addAvgList();
            double avgX = getAVGResult(logList);
            double avgY = getAVGResult(latiList);
            avg_long_coordinate.setText(df.format(avgX));
            avg_lati_coordinate.setText(df.format(avgY));
            avg_alti.setText(decimalFormat.format(getAVGResult(altiList)));
            avg_point_count.setText(avgLocatoinCount + "");
            //经纬度转 投影坐标
            parseCoordinate(avgX, avgY, avg_projX, avg_projY);
        }
    }

    /**
     * Mean of the samples: longitudes 116.0 and 116.2 with a count of 2 give 232.2 / 2 = 116.1.
     * The divisor is avgLocatoinCount, not the list size, and an empty list yields 0.
     */
    private double getAVGResult(List<Double> list) {
        double avg;
        if (list.size() == 0) {
            avg = 0;
        } else {
            double sum = 0;
            for (double l : list) {
                sum += l;
            }
            avg = divide(sum, avgLocatoinCount);
        }
        return avg;
    }

    /**
     * Returns 0 when the count is 0, so no division by zero takes place; a sum of exactly 0 also
     * short-circuits to 0, the same value the division would give.
     */
    private double divide(double sum, int avgLocatoinCount) {
        if (sum == 0d || avgLocatoinCount == 0)
            return 0d;
        else
            return sum / avgLocatoinCount;
    }

    /**
     * The count and all three lists grow in one step, keeping getAVGResult's divisor in line with
     * each list's size.
     */
    private void addAvgList() {
        avgLocatoinCount++;
        logList.add(location.getLongitude());
        latiList.add(location.getLatitude());
        altiList.add(location.getAltitude());
    }

    /**
     * Empty or null text maps to 0; any other non-numeric text throws NumberFormatException.
     */
    public double parseStringToDouble(String value) {
        return TextUtils.isEmpty(value) ? 0 : Double.parseDouble(value);
    }

    public int parseStringToInt(String value) {
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }

    private void clearAvgList() {
        avgLocatoinCount = 0;
        if (logList != null)
            logList.clear();
        if (latiList != null)
            latiList.clear();
        if (altiList != null)
            altiList.clear();
    }

    /**
     * With a listener, sends e.g. "116.3974-39.9093" together with the row's table name and
     * expects "x-y" back, taking the first two parts as X and Y. If the result is empty or has no
     * separator, the views keep their previous text. Without a listener, the degrees are shown
     * with df.
     */
    public void parseCoordinate(double longitude, double latitude, TextView textViewX, TextView textViewY) {
        if (gpsPanelListener != null) {
            //根据表名，解析经纬度
            String value = longitude + COORDINATE_SPLIT_CHAR + latitude;
            String tableName = dataRow.getTableName();
            String proCoordinateStr = gpsPanelListener.projectionCoordinate(tableName, value);
            if (!TextUtils.isEmpty(proCoordinateStr) && proCoordinateStr.contains(COORDINATE_SPLIT_CHAR)) {
                String[] proCoordinate = proCoordinateStr.split(COORDINATE_SPLIT_CHAR);
                textViewX.setText(proCoordinate[0]);
                textViewY.setText(proCoordinate[1]);
            }
        } else {
            textViewX.setText(df.format(longitude));
            textViewY.setText(df.format(latitude));
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored before showLocation because every display method reads the field; the log line
        // uses wall-clock time, not the fix time.
        this.location = location;
        //记录 gps原始坐标
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = dateFormat.format(System.currentTimeMillis());
        MZLog.MZStabilityLog("时间:" + time + " gps面板经纬度:" + location.getLongitude()+","+location.getLatitude());
        showLocation();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * 保存按钮
     */
    @Override
    protected void commit() {
        // Without any fix the panel closes without saving or returning a value.
        if (location == null) {
            Toast.makeText(getContext(), "未定位成功，无法获取当前坐标", Toast.LENGTH_SHORT).show();
            closeGPSPanel();
        } else {
            //获取X坐标
            String projX;
            //获取Y坐标
            String projY;
            //获取海拔
            String alti;

            // Values come from the displayed text, so what gets saved is the formatted string (7
            // or 2 fraction digits, or the listener's projected text); the waiting text means a
            // field was never filled.
            if (GpsManagerAvg.getInstance().isUsedAverageValue()) {
                projX = avg_projX.getText().toString();
                projY = avg_projY.getText().toString();
                alti = avg_alti.getText().toString();
                //判断是否定位成功
                String waitingStr = getResources().getString(R.string.txt_is_getting);
                if (projX.equals(waitingStr) || projX.equals(waitingStr) || alti.equals(waitingStr)) {
                    Toast.makeText(getContext(), "均值未定位成功，无法获取当前坐标", Toast.LENGTH_SHORT).show();
                    closeGPSPanel();
                    return;
                }
            } else {
                projX = projX_curr.getText().toString();
                projY = projY_curr.getText().toString();
                alti = alti_curr.getText().toString();
                //判断是否定位成功
                String waitingStr = getResources().getString(R.string.txt_is_getting);
                if (projX.equals(waitingStr) || projY.equals(waitingStr) || alti.equals(waitingStr)) {
                    Toast.makeText(getContext(), "未定位成功，无法获取当前坐标", Toast.LENGTH_SHORT).show();
                    closeGPSPanel();
                    return;
                }
            }

            //如果数据为空，设置为0
            if (TextUtils.isEmpty(projX))
                projX = "0";
            // Empty texts become "0" so that the later Double.parseDouble calls in saveGPSInfo
            // receive a number.
            if (TextUtils.isEmpty(projY))
                projY = "0";
            if (TextUtils.isEmpty(alti))
                alti = "0";
            //dataRow为空时直接返回坐标值，否则保存数据
            if (dataRow == null) {
                // Returned as "x-y-altitude", e.g. "500123.45-4400123.12-52.3", passed as both
                // arguments of setValue.
                String coordinate = projX + "-" + projY + "-" + alti;
                setValue(coordinate, coordinate);
            } else {
                saveGPSInfo(dataRow, projX, projY, alti);
            }
            // Reached on both the return-value path and the save path, so GPS updates stop after
            // every successful commit.
            closeGPSPanel();
        }
    }

    //保存GPS信息
    private void saveGPSInfo(DataRow dataRow, String projLong, String projLati, String projAlti) {
        // Writes only the fields that the table's custom coordinate config names and the table
        // actually has, each rounded to its accuracy. The row is saved before the additional
        // coordinate record; when that record is written, its result replaces the row's save
        // result passed to afterDataRowSaved. Nothing happens when the config is absent.
        String tableName = dataRow.getTableName();
        Table table = DataManager.getInstance().getTable(tableName);
        Struct struct = table.getStructInfo();
        CustomCoordinateObject customCoordinateObject = struct.getCustomCoordinateObject();
        //防止空指针
        if (customCoordinateObject != null) {
            //获取配置文件中x,y,z坐标字段
            String fieldX = customCoordinateObject.getFieldX();
            String fieldY = customCoordinateObject.getFieldY();
            String haiBa = customCoordinateObject.getFieldElevation();

            //默认精度
            int xAccuracy = customCoordinateObject.getAccuracyX();
            int yAccuracy = customCoordinateObject.getAccuracyY();
            int haiBaElevation = customCoordinateObject.getAccuracyElevation();

            //获取最终精度
            xAccuracy = getAccuracy(xAccuracy, fieldX, dataRow.getTableName());
            yAccuracy = getAccuracy(yAccuracy, fieldY, dataRow.getTableName());
            haiBaElevation = getAccuracy(haiBaElevation, haiBa, dataRow.getTableName());

            boolean isHaiBaFieldModify = !TextUtils.isEmpty(haiBa)
                    && table.getField(haiBa) != null;
            boolean isXFieldModify = !TextUtils.isEmpty(fieldX)
                    && table.getField(fieldX) != null;
            boolean isYFieldModify = !TextUtils.isEmpty(fieldY)
                    && table.getField(fieldY) != null;
            boolean result = true;

            if (isHaiBaFieldModify) {
                // Parses the display text; non-numeric text throws NumberFormatException here.
                double dProjAlti = Double.parseDouble(projAlti);
                dataRow.setValue(haiBa, doubleToString(dProjAlti, haiBaElevation, false));
            }
            String srid;
            if (isXFieldModify) {
                double dProjLong = Double.parseDouble(projLong);
                // projLong and projLati are replaced by their rounded strings, so the additional
                // record stores the same values as the row, e.g. 500123.456789 with accuracy 2
                // becomes "500123.46".
                projLong = doubleToString(dProjLong, xAccuracy, false);
                dataRow.setValue(fieldX, projLong);
            }

            if (isYFieldModify) {
                double dProjLati = Double.parseDouble(projLati);
                projLati = doubleToString(dProjLati, yAccuracy, false);
                dataRow.setValue(fieldY, projLati);
            }

            //dataRow中保存数据
            result = dataRow.save();

            // Only when both X and Y were written. The srid is looked up by the fix's longitude,
            // with the config's coordinate system as fallback; with no listener it stays empty and
            // parseStringToInt turns it into 0.
            if (isXFieldModify && isYFieldModify) {
                srid = "";
                //有监听时，根据经度获取对应的srid
                if (gpsPanelListener != null){
                    srid = gpsPanelListener.getProjectionCoordinateSystemSrid(location.getLongitude(), tableName);
                    //获取不到时，取配置中的坐标系
                    if (TextUtils.isEmpty(srid)) {
                        srid = customCoordinateObject.getCoordinateSystem();
                    }
                }

                AdditionalManager additionalManager = AdditionalManager.getInstance();
                String MZMAINGUID = getMainGUID();
                //新建AdditionalCoordication，存放经纬度、srid、投影坐标
                AdditionalCoordication addCoordication = new AdditionalCoordication(
                        tableName, MZMAINGUID,
                        location.getLongitude(), location.getLatitude(),
                        parseStringToInt(srid), "",
                        parseStringToDouble(projLong),
                        parseStringToDouble(projLati)
                );
                result = additionalManager.insertOrUpdate(addCoordication);
            }

            if (gpsPanelListener != null) {
                gpsPanelListener.afterDataRowSaved(dataRow, result);
            }
        }
    }

    /**
     * Examples: accuracy 4 stays 4; accuracy -1 for a field with 3 decimal digits becomes 3; an
     * empty field name gives 0. If the field is not found, -1 is returned unchanged.
     */
    private int getAccuracy(int accuracy, String field, String tableName) {
        if (TextUtils.isEmpty(field)) {
            accuracy = 0;
        } else if (accuracy == -1) {
            StructField structField =
                    DataManager.getInstance().getTable(tableName).getField(field);
            if (structField != null)
                accuracy = structField.iDecimalDigits;
        }
        return accuracy;
    }

    /**
     * Without a listener or unique keys, the row's MZGUID value is used. Otherwise the non-empty
     * values of the listed fields are joined with "_": values "12" and "7" give "12_7", while an
     * empty first value and "7" give "_7".
     */
    private String getMainGUID() {
        String guidValue = "";
        if (gpsPanelListener == null) {
            guidValue = dataRow.getValue("MZGUID");
        } else {
            String[] uniqueKeys = gpsPanelListener.getSavedCondinateInfoUniqueKey();
            if (uniqueKeys == null || uniqueKeys.length == 0)
                guidValue = dataRow.getValue("MZGUID");
            else {
                for (int i = 0; i < uniqueKeys.length; i++) {
                    String value = dataRow.getValue(uniqueKeys[i]);
                    if (!TextUtils.isEmpty(value)) {
                        if (i == 0) {
                            guidValue += value;
                        } else {
                            guidValue += "_" + value;
                        }
                    }
                }
            }
        }
        return guidValue;
    }

    /**
     * Stops GPS updates and clears samples before closing; commit and close both end here.
     */
    public void closeGPSPanel() {
        clearListAndUnRegisterGPS();
        //关闭面板
        closePanel();
    }

    private void clearListAndUnRegisterGPS() {
        //清空各种集合
        clearAvgList();
        //取消监听GPS
        unRegisterGpsProvider();
    }

    private void unRegisterGpsProvider() {
        // Null when the context offered no location service; both listeners are removed together.
        if (locationManager != null){
            locationManager.removeUpdates(GpsFragment.this);
            locationManager.removeGpsStatusListener(GpsFragment.this);
        }
    }

    @Override
    public void onGpsStatusChanged(int event) {
        // Only satellite status events are handled: the satellites in the status are counted and
        // capped at getMaxSatellites; the count shows 0 when no status could be read.
        switch (event) {
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                int count = 0;
                GpsStatus gpsStatus = getGpsStatus();
                if (gpsStatus != null) {
                    Iterable<GpsSatellite> allSatellites = gpsStatus.getSatellites();
                    Iterator<GpsSatellite> iterator = allSatellites.iterator();
                    while (iterator.hasNext()) {
                        iterator.next();
                        //统计卫星数
                        count++;
                    }
                    count = Math.min(gpsStatus.getMaxSatellites(), count);
                }
                satellite_count.setText(count+"");
                break;
        }
    }

    @Override
    public boolean close() {
        closeGPSPanel();
        return true;
    }

    /**
     * Passing null makes LocationManager create a fresh GpsStatus on each call; a
     * SecurityException (missing permission) yields null.
     */
    public GpsStatus getGpsStatus() {
        GpsStatus bestStatus = null;
        try {
            bestStatus = locationManager.getGpsStatus(null);
        } catch (SecurityException e) {
            return bestStatus;
        }
        return bestStatus;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup repeats here so listeners are removed even when the fragment is destroyed
        // without going through close or commit.
        clearListAndUnRegisterGPS();
        InputTemplate.clearGPSPanel();
    }

    /**
     * Rounds to at most fraction digits with DecimalFormat's default HALF_EVEN mode and no minimum
     * digits: 1.125 with 2 gives "1.12", and 3.0 gives "3"; commas are stripped even when grouping
     * is on.
     */
    public String doubleToString(double digit, int fraction, boolean bGroupingUsed) {
        DecimalFormat df = new DecimalFormat();
        df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
        df.setMaximumFractionDigits(fraction);
        df.setGroupingUsed(bGroupingUsed);
        return df.format(digit).replaceAll(",", "");
    }

    /**
     * Supplies the table-specific projection, coordinate system name, srid and record key, and is
     * told the save result; when it is absent, the panel falls back to plain WGS84 degrees.
     */
    public interface GPSPanelListener {
        //获取投影坐标方式
        String projectionCoordinate(String tableName, String gpsCoordinate);

        //数据保存后回调
        boolean afterDataRowSaved(DataRow dataRow, boolean isSaved);

        //根据经度 获取坐标系名称
        String getProjectionCoordinateSystemName(double longitude, String tableName);

        //根据经度 获取srid
        String getProjectionCoordinateSystemSrid(double longitude, String tableName);

        //获取保存gps坐标相关信息 所需的 唯一值
        String[] getSavedCondinateInfoUniqueKey();
    }
}
