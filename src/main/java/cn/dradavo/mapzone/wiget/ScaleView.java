/*
 * Map scale bar with a pop-up menu for changing the map scale. changeScale or
 * changeScaleWithMultiple stores the map scale. getProperScale picks a round ground length from
 * scales, sets both labels and reports whether anything changed. showScaleView turns that length
 * into a bar width and invalidates, and onDraw paints the labels and bracket. Menu actions act on
 * the application's main MapControl, then call changeScale so the bar matches the new map scale.
 */
package cn.dradavo.mapzone.wiget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.view.DownwardPopupWindow;
import cn.dradavo.mapzone.view.MListPopupWindow;
import cn.dradavo.mapzone.view.ShowLayersPopupWindow;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class ScaleView extends View implements View.OnClickListener {
    // very first time
    private String scaleShow = "50米";
    /**
     * Ratio label drawn on the second text row; scaleShow is the ground-length label on the first
     * row.
     */
    private String scaleStr = "1:1000";
    /**
     * Bar length in pixels, set by showScaleView; onDraw uses it for the bracket's right end.
     */
    private int linewidth;
    private Paint linePaint;
    private Paint textPaint;
    /**
     * White stroke paint drawn under each black text and line to give it a halo against the map.
     */
    private Paint paintOut;
    public float rightPadding = 6;
    /**
     * Current map scale denominator; lastScale holds the value last used for the labels, so
     * repeated calls with the same scale skip the work.
     */
    private double scale;
    private double lastScale;
    private float scaleLevel;
    /**
     * Chosen ground length the bar stands for, in centimetres (getScaleShowWithUint divides by 100
     * to get metres).
     */
    private long properScale;
    private MListPopupWindow popupWindow;
    private ShowLayersPopupWindow layersPop;
    /**
     * 线粗细，为密度的1.5倍
     */
    private float lineBorder;
    /**
     * 矩形文字高度
     */
    private float rowheightPX;
    private float rowspacingPX;// 矩形间距
    private float storkeWidth = 3;
    /**
     * Candidate ground lengths in centimetres, ascending; getProperScale relies on this order.
     */
    private long[] scales = { 50, 100, 500, 1000, 2500, 5000, 10000, 20000,

            50000, 100000, 200000, 500000, 1000000, 2000000, 3000000, 5000000, 10000000, 20000000, 50000000, 100000000,

            200000000, 400000000 };
    /**
     * Upper limit on bar length in centimetres used when choosing a candidate.
     */
    private int scaleViewMaxLengthUintWithCM = 2;
    /**
     * 密度
     */
    private float density;

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        lineBorder = density * 1.5f;
        rightPadding = density * 6;
        storkeWidth = lineBorder * 3 / 2;
        rowheightPX = context.getResources().getDimension(R.dimen.scaleview_textsize);
        rowspacingPX = density * 3;

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(rowheightPX);

        paintOut = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintOut.setColor(Color.WHITE);
        paintOut.setStyle(Paint.Style.FILL_AND_STROKE);
        paintOut.setStrokeWidth(storkeWidth);
        paintOut.setTextSize(rowheightPX);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.BLACK);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(lineBorder);

    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Each text and line is drawn twice, first with the wide white paintOut and then with the
        // thinner black paint on top.
        super.onDraw(canvas);
        // show text outside
        canvas.drawText(scaleStr, lineBorder * 2, rowheightPX * 2 + rowspacingPX + lineBorder * 4, paintOut);
        canvas.drawText(scaleStr, lineBorder * 2, rowheightPX * 2 + rowspacingPX + lineBorder * 4, textPaint);
        canvas.drawText(scaleShow, lineBorder * 2, rowheightPX + lineBorder * 2, paintOut);
        canvas.drawText(scaleShow, lineBorder * 2, rowheightPX + lineBorder * 2, textPaint);

        // show the rectangle outside
        canvas.drawLine(lineBorder * 1, rowheightPX + lineBorder * 6,
                linewidth - rightPadding - lineBorder, rowheightPX
                        + lineBorder * 6, paintOut);
        canvas.drawLine(lineBorder * 1, rowheightPX + lineBorder * 4,
                lineBorder * 1, rowheightPX + lineBorder * 7, paintOut);
        canvas.drawLine(linewidth - rightPadding - lineBorder, rowheightPX
                + lineBorder * 4, linewidth - rightPadding - lineBorder,
                rowheightPX + lineBorder * 7, paintOut);
        // show the rectangle inside
        canvas.drawLine(lineBorder * 1, rowheightPX + lineBorder * 6,
                linewidth - rightPadding - lineBorder, rowheightPX
                        + lineBorder * 6, linePaint);
        canvas.drawLine(lineBorder * 1, rowheightPX + lineBorder * 4,
                lineBorder * 1, rowheightPX + lineBorder * 7, linePaint);
        canvas.drawLine(linewidth - rightPadding - lineBorder, rowheightPX
                + lineBorder * 4, linewidth - rightPadding - lineBorder,
                rowheightPX + lineBorder * 7, linePaint);

    }

    private void setText(String scaleShow, String scale) {
        this.scaleShow = scaleShow;
        this.scaleStr = scale;
    }

    public void changeScale(double mapScale, float mapLevel) {
        this.scale = mapScale;
        // 截断保留一位小数，类似1.6
        this.scaleLevel = (int) (mapLevel * 10) / 10f;
        showScaleView();
    }

    /**
     * 提供地图缩放后统一缩放比
     *
     * @param multiple 每次缩放的倍数
     */
    public void changeScaleWithMultiple(float multiple) {
        this.scale = this.scale * multiple;
        showScaleView();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Widens the requested width by rightPadding, which onDraw subtracts from the bar's right
        // end.
        params.width = (int) (params.width + rightPadding);
        super.setLayoutParams(params);
    }

    private void showScaleView() {
        if (getProperScale()) {
            // Bar length in mm is properScale / scale × 10. With scale 1000 and properScale 1000
            // (10 m), that gives 10 mm, converted to pixels for this display.
            double px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, (float) ((properScale / scale) * 10), getResources().getDisplayMetrics());
            linewidth = Double.valueOf(px).intValue();
            invalidate();

        }
    }

    private boolean getProperScale() {
        double currentScale = scale;
        // Ground length in cm that a 2 cm bar covers at this scale.
        double scaleViewMaxLengthAfterZoom = currentScale * scaleViewMaxLengthUintWithCM;
        if (currentScale != lastScale) {
            int i = 0;
            for (; i < scales.length; i++) {
                // Picks the entry just below the first one that exceeds the limit. With scale 1000
                // the limit is 2000, the first larger entry is 2500, so properScale becomes 1000.
                // When even 50 exceeds the limit (scale under 25), 50 is used anyway.
                if (scaleViewMaxLengthAfterZoom < scales[i]) {
                    if (i == 0) {
                        properScale = scales[i];
                    } else {
                        properScale = scales[i - 1];
                    }
                    String scaleShowWithUint = getScaleShowWithUint();
                    String scaleString = getScaleString(currentScale);
                    setText(scaleShowWithUint, scaleString);
                    break;
                }
            }
            // No candidate exceeded the limit. The labels and the bar use the largest entry.
            if (i == scales.length) {
                properScale = scales[scales.length - 1];
                String scaleShowWithUint = getScaleShowWithUint();
                String scaleString = getScaleString(currentScale);
                setText(scaleShowWithUint, scaleString);
                lastScale = currentScale;

                return true;
            }
            lastScale = currentScale;

            return true;
        } else {
            // Unchanged scale: labels and linewidth are kept and no redraw is requested.
            return false;
        }
    }

    private String getScaleString(double scale) {

        String scaleStr;
        String judgeValueStr;
        // Three ranges. From 1e8 upward: one decimal of scale/1e8, truncated and multiplied by
        // 10000 before adding 万; 150000000 gives "1:15000.0万". From 1e4 upward: one decimal of
        // scale/1e4, truncated; 25000 gives "1:2.5万". Below 1e4: the integer part, as in "1:5000".
        double judgeValue = scale / 100000000;
        if (judgeValue >= 1) {
            judgeValueStr = String.valueOf(judgeValue);
            // substring up to one character past the decimal point truncates to one decimal place.
            scaleStr = "1:" + (Double.valueOf(judgeValueStr.substring(0, judgeValueStr.indexOf(".") + 2)) * 10000) + "万";
        } else {
            judgeValue = (scale / 10000);
            if (judgeValue >= 1) {
                judgeValueStr = String.valueOf(judgeValue);
                scaleStr = "1:" + (judgeValueStr.substring(0, judgeValueStr.indexOf(".") + 2)) + "万";
            } else {
                scaleStr = "1:" + (new Double(scale).intValue());

            }
        }
        return scaleStr;
    }

    private String getScaleShowWithUint() {
        String currentUint;
        float currentValue = properScale / 100f;
        // Only the 50 cm entry gives a fractional metre value, shown as "0.5米". Entries up to 500
        // m are shown as whole metres. Larger ones are converted to whole kilometres by integer
        // division, so 3000000 gives "30公里".
        if (currentValue == .5) {
            currentUint = currentValue + "米";

        } else if (currentValue <= 500) {
            int currentValueInt = (int) currentValue;
            currentUint = currentValueInt + "米";
        } else {
            currentUint = (int) properScale / 100000 + "公里";
        }

        return currentUint;
    }

    @Override
    public void onClick(View v) {

        showPop(v);

    }

    private void showPop(final View v) {
        // data and imageIds are built in parallel; the item positions must match the switch cases
        // below.
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<Integer> imageIds = new ArrayList<Integer>();
        data.add("全图");
        imageIds.add(R.drawable.ic_layer_property_pressed);
        data.add("显示图层");
        imageIds.add(R.drawable.ic_layer_property_pressed);
        data.add("1:5000");
        imageIds.add(R.drawable.ic_layer_property_pressed);
        data.add("1:1万");
        imageIds.add(R.drawable.ic_layer_property_pressed);
        data.add("1:2.5万");
        imageIds.add(R.drawable.ic_layer_property_pressed);
        data.add("1:5万");
        imageIds.add(R.drawable.ic_layer_property_pressed);
        data.add("指定比例尺");
        imageIds.add(R.drawable.ic_layer_property_pressed);

        // 图标比条目多一个
        imageIds.add(R.drawable.ic_layer_property_pressed);

        popupWindow = new DownwardPopupWindow(getContext(), 3, 10, v, data, imageIds, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Case 0 zooms to the full extent and then reads the resulting scale and level
                // back. Cases 2–5 apply fixed scales. Case 6 opens the custom-scale dialog.
                switch (position) {
                    case 0:
                        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
                        mapControl.FullExtent();
                        changeScale(mapControl.getMapScale(), mapControl.getGeoMap().getMapLevel());
                        break;
                    case 1:
                        showSelectableLayerPop(v);
                        break;
                    case 2:
                        setMapScale(5000);
                        break;
                    case 3:
                        setMapScale(10000);
                        break;
                    case 4:
                        setMapScale(25000);
                        break;
                    case 5:
                        setMapScale(50000);
                        break;
                    case 6:
                        showScaleEdit();
                        break;
                    default:
                        break;
                }
                // The window is dismissed and the reference cleared after any item, including the
                // ones that open a further dialog.
                popupWindow.dismiss();
                popupWindow = null;
            }
        }) {
            // The overridden show() does nothing, so the window appears only through
            // showAsDropDown below.
            @Override
            public void show() {

            }
        };

        int dp48 = (int) (48 * v.getContext().getResources().getDisplayMetrics().density);
        // The negative y offset of the popup's max height plus 48 dp shifts the window upward from
        // the anchor's drop-down position.
        popupWindow.showAsDropDown(v, 0, -(popupWindow.getMaxheight() + dp48));
    }

    private void setMapScale(double mapScale) {
        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
        mapControl.setMapScale(mapScale);
        // Refreshes the map asynchronously, then updates the bar from the requested scale and the
        // map's current level.
        mapControl.getGeoMap().refreshAsync();
        changeScale(mapScale, mapControl.getGeoMap().getMapLevel());
    }

    private void showSelectableLayerPop(final View v) {
        GeoMap geoMap = MapzoneApplication.getInstance().getGeoMap();
        List<FeatureLayer> featureLayers = geoMap.getFeatureLayers();

        // 空白地图的时候，避免弹出没有可显示图层的弹窗
        if (featureLayers.size() == 0 && !DataManager.getInstance().isLoadData()) {
            AlertDialogs.getInstance().showCustomViewDialog(getContext(), "请先打开一份工程。");
            return;
        }

        ArrayList<FeatureLayer> visibleLayers = getVisibleLayerCount(featureLayers);
        if (visibleLayers.size() == 0) {
            AlertDialogs.getInstance().showCustomViewDialog(getContext(), "没有可显示的图层，请检查图层设置。");
            return;
        }

        layersPop = new ShowLayersPopupWindow(getContext(), v, visibleLayers, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, final int pos, long id) {
                GeoMap geoMap = MapzoneApplication.getInstance().getGeoMap();
                // The layer is looked up by the name the popup shows at the clicked position.
                ILayer iLayer = geoMap.getLayer(layersPop.getSelectName(pos));
                showSelectLayer(iLayer);

            }

        });
        layersPop.show();
    }

    /**
     * Returns the visible layers themselves, in input order; null or empty input gives an empty
     * list.
     */
    private ArrayList<FeatureLayer> getVisibleLayerCount(List<FeatureLayer> featurelayers) {
        ArrayList<FeatureLayer> visibleLayers = new ArrayList<FeatureLayer>();
        if (featurelayers == null || featurelayers.size() == 0) {
            return visibleLayers;
        }
        for (FeatureLayer f : featurelayers) {
            if (f.getLayerVisible()) {
                visibleLayers.add(f);
            }
        }
        return visibleLayers;
    }

    public void showSelectLayer(ILayer iLayer) {
        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();

        // An envelope with all four bounds at zero is treated as having no usable extent.
        Envelope env = iLayer.getEnvelope();
        boolean isAllClipInValid = false;
        if ((env.getXMax() == 0) && (env.getXMin() == 0) && (env.getYMax() == 0) && (env.getYMin() == 0)) {
            isAllClipInValid = true;
        }
        Envelope clippableEnv = env;

        // Midpoint of the layer's visibility range; 0 when both limits are 0.
        double mapScale = (iLayer.getMaxVisibleScale() + iLayer.getMinVisibleScale()) / 2;

        // With a usable extent and no visibility range, the map zooms to the first feature whose
        // geometry field is non-zero. A point feature is only panned to, and no zoom or bar update
        // follows. With no such feature, it zooms to the full extent. If both the extent and the
        // scale are zero, nothing happens. These paths cast iLayer to FeatureLayer with a
        // ZDBFeatureClass, so other layer types throw ClassCastException.
        if (!isAllClipInValid && mapScale == 0) {

            Table layerTable = ((FeatureLayer) iLayer).getTable();

            String geometryField = ((ZDBFeatureClass) ((FeatureLayer) iLayer).getFeatureClass()).getGeometryField();
            String where = geometryField + "!=0";
            // Query with limit "1" fetches at most one matching record.
            RecordSet rs = layerTable.Query("*", where, "", "1");
            if (rs.getDataRows().size() > 0) {
                IGeometry geometry = (IGeometry) rs.get(0).getGeometry();
                if (geometry instanceof GeoPoint) {
                    mapControl.MoveTo((GeoPoint) geometry);
                    clippableEnv = null;
                } else {
                    clippableEnv = geometry.getEnvelope();
                }
            } else {
                clippableEnv = mapControl.getGeoMap().getFullExtent(true);
            }
            if (clippableEnv != null) {
                mapControl.zoomToEnvelope(clippableEnv, 3);
                changeScale(mapControl.getMapScale(), mapControl.getGeoMap().getMapLevel());
            }
        } else if (mapScale != 0) {
            // 设置图层比例尺
            mapControl.setMapScale(mapScale);
            // 设置图层的中心点，
            Envelope clipEnv = null;
            if (isAllClipInValid) {
                clipEnv = mapControl.getGeoMap().getFullExtent();
            } else {
                Table layerTable = ((FeatureLayer) iLayer).getTable();

                String geometryField = ((ZDBFeatureClass) ((FeatureLayer) iLayer).getFeatureClass()).getGeometryField();
                String where = geometryField + "!=0";
                RecordSet rs = layerTable.Query("*", where, "", "1");
                if (rs.getDataRows().size() > 0) {
                    IGeometry geometry = (IGeometry) rs.get(0).getGeometry();
                    if (geometry instanceof GeoPoint) {
                        // For a point feature, clipEnv stays null, so after MoveTo there is no
                        // centring, refresh or bar update.
                        mapControl.MoveTo(((GeoPoint) geometry));
                    } else {
                        clipEnv = geometry.getEnvelope();
                    }

                } else {
                    clipEnv = mapControl.getGeoMap().getFullExtent(true);
                }
            }
            if (clipEnv != null) {
                // 设置图层的中心点
                GeoPoint centrePoint = clipEnv.getCentrePoint();
                mapControl.getGeoMap().SetMapCenter(centrePoint);
                mapControl.getGeoMap().refreshAsync();
                changeScale(mapControl.getMapScale(), mapControl.getGeoMap().getMapLevel());
            }

        }
    }

    public void showScaleEdit() {

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.singleline_edittext_layout, null);
        final EditText etScaleValue = (EditText) contentView.findViewById(R.id.singleline_edittext_et);
        // The decimal flag only affects the keyboard; the isDigitsOnly check below rejects '.', so
        // only whole numbers are accepted.
        etScaleValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etScaleValue.setHint("请输入比例");
        etScaleValue.setSelection(etScaleValue.getText().length());
        TextView tvLable = (TextView) contentView.findViewById(R.id.tv_name_lable);
        tvLable.setText("指定比例:");

        AlertDialogs.getInstance().showCustomViewDialog(getContext(), contentView, Constances.app_name, new AlertDialogs.DialogOnClickListener() {

            @Override
            public void onClickListener(View v, Dialog d) {
                String scaleVaule = etScaleValue.getText().toString();
                // Empty or non-digit input returns before dismiss, which leaves the dialog open
                // for correction.
                if (TextUtils.isEmpty(scaleVaule)) {
                    AlertDialogs.getInstance().showShortToast(getContext(), "填写比例不可以为空");
                    return;
                }
                if (!TextUtils.isDigitsOnly(scaleVaule)) {
                    AlertDialogs.getInstance().showShortToast(getContext(), "比例只能为数字");
                    return;
                }
                double scaleValue = Double.valueOf(scaleVaule);
                // Accepted range is 25 to 200000000 inclusive. Out-of-range values show a toast
                // but still close the dialog.
                if (scaleValue > 200000000) {
                    AlertDialogs.getInstance().showShortToast(getContext(), "比例过大");
                } else if (scaleValue < 25) {
                    AlertDialogs.getInstance().showShortToast(getContext(), "比例过小");
                } else {
                    setMapScale(scaleValue);
                }
                d.dismiss();
            }
        });

    }
}
