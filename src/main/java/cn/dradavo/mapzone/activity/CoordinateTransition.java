/*
 * Validates coordinates typed into a dialog view in one of three formats chosen by a radio group:
 * plane metres, decimal degrees, or degrees/minutes/seconds. It turns them into a point in the
 * map's origin coordinate system. handleCoorTrans shows a toast and returns false on empty or
 * out-of-range input. Otherwise plane input goes through transPlaneCoor, and degree input goes
 * through transLongtiLatiCoor after dDMMSSToDegree converts the third format. A successful call
 * leaves the result in geoPoint. The caller must assign view before calling handleCoorTrans, and
 * onClick empties the input fields of the pressed clear button.
 */
package cn.dradavo.mapzone.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.util.AlertDialogs;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

public class CoordinateTransition implements View.OnClickListener {
    private Context context;
    /**
     * Layout holding the radio group and all input fields; every handleCoorTrans call looks its
     * widgets up here.
     */
    public View view;
    private AlertDialogs dialogs = AlertDialogs.getInstance();

    private EditText xy_m_x_coordinate;
    private EditText xy_m_y_coordinate;
    private EditText xy_degrees_x_coordinate;
    private EditText xy_degrees_y_coordinate;
    private EditText xy_degrees_of_minute_x_degrees;
    private EditText xy_degrees_of_minute_x_minute;
    private EditText xy_degrees_of_minute_x_second;
    private EditText xy_degrees_of_minute_y_degrees;
    private EditText xy_degrees_of_minute_y_minute;
    private EditText xy_degrees_of_minute_y_second;

    /**
     * 三种坐标系转换后的地图坐标
     */
    public GeoPoint geoPoint;

    public CoordinateTransition(Context context) {
        this.context = context;
        initCoordinateView();
    }

    private void initCoordinateView() {
    }

    /**
     * 处理已输入的坐标，转换后将需要定位的坐标点添加到geoPoint
     */
    public boolean handleCoorTrans() {
        RadioGroup radpCoor = (RadioGroup) view.findViewById(R.id.xy_radiogroup);
        // 编辑地图坐标系类型
        int srcSrid = MapzoneApplication.getInstance().getGeoMap().getOriginCoordinateSystem().getSrid();
        // Stays (0, 0) if the checked id matches none of the three buttons, and that becomes the
        // point built below.
        double[] transMapCoor = new double[2];
        int checkedId = radpCoor.getCheckedRadioButtonId();
        if (checkedId == R.id.xy_radiobutton_m) {
            EditText mX = (EditText) view.findViewById(R.id.xy_m_x_coordinate);
            EditText mY = (EditText) view.findViewById(R.id.xy_m_y_coordinate);
            String xCoor = mX.getText().toString();
            String yCoor = mY.getText().toString();
            if (TextUtils.isEmpty(xCoor)) {
                dialogs.showShortToast(context, R.string.error_x_plane_coor_length);
                return false;
            } else if (TextUtils.isEmpty(yCoor)) {
                dialogs.showShortToast(context, R.string.error_y_plane_coor_length);
                return false;
            }
            // parseDouble throws NumberFormatException on text such as "-" or "." that is not a
            // number.
            double xCoorD = Double.parseDouble(xCoor);
            double yCoorD = Double.parseDouble(yCoor);
            // x must be in 100000..99999999 and y in 1000000..9999999, both inclusive. For
            // example, x = 500000 and y = 3500000 pass, while y = 999999 fails with the y toast.
            if (xCoorD <= 99999999 && xCoorD >= 100000) {// xCoor长度为8、6
                if (!(yCoorD < 1000000 || yCoorD > 9999999)) {// yCoor长度为7
                    // Returns null on a geographic or unknown map system, which the null check
                    // after the branches catches.
                    transMapCoor = transPlaneCoor(context, srcSrid, xCoor, yCoor);
                } else {
                    dialogs.showShortToast(context, R.string.error_y_plane_coor_input);
                    return false;
                }
            } else {
                dialogs.showShortToast(context, R.string.error_x_plane_coor_input);
                return false;
            }
        } else if (checkedId == R.id.xy_radiobutton_degrees) {
            EditText degreesX = (EditText) view.findViewById(R.id.xy_degrees_x_coordinate);
            EditText degreesY = (EditText) view.findViewById(R.id.xy_degrees_y_coordinate);
            String xCoorLait = degreesX.getText().toString();
            if (TextUtils.isEmpty(xCoorLait)) {
                dialogs.showShortToast(context, R.string.error_x_plane_coor_length_degree);
                return false;
            }
            String yCoorLait = degreesY.getText().toString();
            if (TextUtils.isEmpty(yCoorLait)) {
                dialogs.showShortToast(context, R.string.error_y_plane_coor_length_degree);
                return false;
            }
            double xCoorDeg = Double.parseDouble(xCoorLait);
            double yCoorDeg = Double.parseDouble(yCoorLait);
            // Both bounds are inclusive: longitude must be in -180..180 and latitude in -90..90.
            if (xCoorDeg < -180 || xCoorDeg > 180) {
                dialogs.showShortToast(context, R.string.error_x_plane_coor_input_degree);
                return false;
            }
            if (yCoorDeg < -90 || yCoorDeg > 90) {
                dialogs.showShortToast(context, R.string.error_y_plane_coor_input_degree);
                return false;
            }
            transMapCoor = transLongtiLatiCoor(context, srcSrid, xCoorDeg, yCoorDeg);
        } else if (checkedId == R.id.xy_radiobutton_degrees_of_minute) {
            EditText degreesofX = (EditText) view.findViewById(R.id.xy_degrees_of_minute_x_degrees);
            EditText minuteX = (EditText) view.findViewById(R.id.xy_degrees_of_minute_x_minute);
            EditText secondX = (EditText) view.findViewById(R.id.xy_degrees_of_minute_x_second);
            EditText degreesofY = (EditText) view.findViewById(R.id.xy_degrees_of_minute_y_degrees);
            EditText minuteY = (EditText) view.findViewById(R.id.xy_degrees_of_minute_y_minute);
            EditText secondY = (EditText) view.findViewById(R.id.xy_degrees_of_minute_y_second);
            String xDegCoor = degreesofX.getText().toString();
            if (TextUtils.isEmpty(xDegCoor)) {
                dialogs.showShortToast(context, R.string.error_x_plane_coor_length_degree);
                return false;
            }
            String xMinCoor = minuteX.getText().toString();
            if (TextUtils.isEmpty(xMinCoor)) {
                dialogs.showShortToast(context, R.string.error_x_plane_coor_length_min);
                return false;
            }
            String xSecCoor = secondX.getText().toString();
            if (TextUtils.isEmpty(xSecCoor)) {
                dialogs.showShortToast(context, R.string.error_x_plane_coor_length_second);
                return false;
            }
            String yDegCoor = degreesofY.getText().toString();
            if (TextUtils.isEmpty(yDegCoor)) {
                dialogs.showShortToast(context, R.string.error_y_plane_coor_length_degree);
                return false;
            }
            String yMinCoor = minuteY.getText().toString();
            if (TextUtils.isEmpty(yMinCoor)) {
                dialogs.showShortToast(context, R.string.error_y_plane_coor_length_min);
                return false;
            }
            String ySecCoor = secondY.getText().toString();
            if (TextUtils.isEmpty(ySecCoor)) {
                dialogs.showShortToast(context, R.string.error_y_plane_coor_length_second);
                return false;
            }

            double xTransCoor;
            double yTransCoor;

            // parseInt accepts whole numbers only, so "30.5" throws NumberFormatException.
            int xDegInt = Integer.parseInt(xDegCoor);
            int xMinInt = Integer.parseInt(xMinCoor);
            int xSecInt = Integer.parseInt(xSecCoor);
            int yDegInt = Integer.parseInt(yDegCoor);
            int yMinInt = Integer.parseInt(yMinCoor);
            int ySecInt = Integer.parseInt(ySecCoor);

            if (xDegInt < -180 || xDegInt > 180) {
                dialogs.showShortToast(context, R.string.error_x_plane_coor_input_degree);
                return false;
            }
            // Minutes and seconds must each be in 0..59.
            if (xMinInt >= 60 || xMinInt < 0) {
                dialogs.showShortToast(context, R.string.error_x_plane_coor_input_min);
                return false;
            }
            if (xSecInt >= 60 || xSecInt < 0) {
                dialogs.showShortToast(context, R.string.error_x_plane_coor_input_second);
                return false;
            }
            if (yDegInt < -90 || yDegInt > 90) {
                dialogs.showShortToast(context, R.string.error_y_plane_coor_input_degree);
                return false;
            }
            if (yMinInt >= 60 || yMinInt < 0) {
                dialogs.showShortToast(context, R.string.error_y_plane_coor_input_min);
                return false;
            }
            if (ySecInt >= 60 || ySecInt < 0) {
                dialogs.showShortToast(context, R.string.error_y_plane_coor_input_second);
                return false;
            }

            // For example, 116°23'24" becomes 116 + (23 + 24/60) / 60 = 116.39 degrees.
            xTransCoor = dDMMSSToDegree(xDegInt, xMinInt, xSecInt);
            yTransCoor = dDMMSSToDegree(yDegInt, yMinInt, ySecInt);
            transMapCoor = transLongtiLatiCoor(context, srcSrid, xTransCoor, yTransCoor);
        }
        // A null from either converter follows its own specific toast, and no point is built.
        if (transMapCoor == null) {
            dialogs.showShortToast(context, R.string.error_coor_trans);
            return false;
        } else {
            // Index 0 is x and index 1 is y, in the map's origin system.
            geoPoint = new GeoPoint(CoordinateSystem.create(srcSrid),
                    transMapCoor[0], transMapCoor[1]);
        }
        return true;
    }

    /**
     * 将度°分′秒″转化为度形式
     *
     * @param du int度
     * @param fen double分
     * @param miao double秒
     */
    public double dDMMSSToDegree(double du, double fen, double miao) {

        // The sign comes from the degree part alone. For example, (-116, 23, 24) gives -(116 + (23
        // + 24/60) / 60) = -116.39.
        if (du < 0.0) {
            return -(Math.abs(du) + (Math.abs(fen) + Math.abs(miao) / 60) / 60);
        } else {
            return Math.abs(du) + (Math.abs(fen) + Math.abs(miao) / 60) / 60;
        }

    }

    /**
     * 平面坐标转换
     */
    private double[] transPlaneCoor(Context context, int sysSird, String xCoor, String yCoor) {
        double[] coorArray = {Double.parseDouble(xCoor), Double.parseDouble(yCoor)};
        double[] transCoor = null;
        CoordinateSystem coordinateSystem = CoordinateSystem.create(sysSird);
        // A geographic map cannot take planar metres, so this warns and returns null. A projected
        // map takes the values unchanged because they are already in its units.
        if (coordinateSystem.isGeographicCoordinateSystem()) {
            dialogs.showShortToast(context, "当前地图文档坐标系是：经纬度坐标系。" +
                    "不能输入平面坐标，请输入经纬度坐标!");
        } else if (coordinateSystem.isProjectCoordinateSystem()) {
            transCoor = coorArray;
        } else {
            dialogs.showShortToast(context, R.string.error_coor_trans_system);
        }

        return transCoor;
    }

    /**
     * 经纬度是半球坐标，需要投影之后才可以使用
     */
    private double[] transLongtiLatiCoor(Context context, int sysSird, double xCoorLait, double yCoorLait) {
        double[] coorArray = {xCoorLait, yCoorLait};
        double[] transCoor = new double[2];
        CoordinateSystem coordinateSystem = CoordinateSystem.create(sysSird);
        // On a geographic map the degrees are already map coordinates and pass through as-is.
        if (coordinateSystem.isGeographicCoordinateSystem()) {
            transCoor = coorArray;
        } else if (coordinateSystem.isProjectCoordinateSystem()) {
            // The input point is built in the projection's underlying geographic system.
            // projectPoint then fills geoPointTo, which starts at the zeroed transCoor, and its
            // projected x and y are read back.
            CoordinateSystem geographicCoordinateSystem = coordinateSystem.getGeographicCoordinateSystem();
            GeoPoint geoPointfrom = new GeoPoint(geographicCoordinateSystem,
                    coorArray[0], coorArray[1]);
            GeoPoint geoPointTo = new GeoPoint(coordinateSystem, transCoor[0], transCoor[1]);
            CoordinateSystem.projectPoint(geoPointfrom, geoPointTo);
            transCoor[0] = geoPointTo.getX();
            transCoor[1] = geoPointTo.getY();
        } else {
            dialogs.showShortToast(context, R.string.error_coor_trans_system);
            // null tells handleCoorTrans that the map's system is neither geographic nor
            // projected.
            transCoor = null;
        }

        return transCoor;
    }

    @Override
    public void onClick(View v) {
        // Each clear button empties the fields of its own format and axis; the
        // degrees/minutes/seconds buttons clear all three parts of that axis.
        int v_id = v.getId();
        if (v_id == R.id.xy_m_x_clear) {
            this.xy_m_x_coordinate.setText("");
        } else if (v_id == R.id.xy_m_y_clear) {
            this.xy_m_y_coordinate.setText("");
        } else if (v_id == R.id.xy_degrees_x_clear) {
            this.xy_degrees_x_coordinate.setText("");
        } else if (v_id == R.id.xy_degrees_y_clear) {
            this.xy_degrees_y_coordinate.setText("");
        } else if (v_id == R.id.xy_degrees_of_minute_x_clear) {
            this.xy_degrees_of_minute_x_degrees.setText("");
            this.xy_degrees_of_minute_x_minute.setText("");
            this.xy_degrees_of_minute_x_second.setText("");
        } else if (v_id == R.id.xy_degrees_of_minute_y_clear) {
            this.xy_degrees_of_minute_y_degrees.setText("");
            this.xy_degrees_of_minute_y_minute.setText("");
            this.xy_degrees_of_minute_y_second.setText("");
        }
    }
}
