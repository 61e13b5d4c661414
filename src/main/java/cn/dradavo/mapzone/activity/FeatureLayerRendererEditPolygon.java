/*
 * Edits the symbol of one renderer item of a polygon feature layer: border width, border color,
 * fill color and fill on or off. The layer, the item and the title text come from intent extras,
 * and the item's SimplePolygonSymbol is then changed in place through its setters as the user
 * edits. onCreate must run initView, initData and initListener in that order, because initData
 * fills the views and the listeners read the symbol that initData loads. A separate
 * SimplePolylineSymbol mirrors the border for its own swatch, and each handler updates both
 * symbols and redraws the previews.
 */
package cn.dradavo.mapzone.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.view.ColorPickerDialog;
import cn.dradavo.mapzone.view.RenderTestView;

import com.calvira.dradavo.utils.MZLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.FeatureRendererItem;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.UniqueValueFeatureRender;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.linesymbol.SimplePolylineSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.polygonsymbol.SimplePolygonSymbol;

public class FeatureLayerRendererEditPolygon extends BaseActivity {
    private Spinner lineSize;
    private RenderTestView lineColorLayout;
    private FrameLayout fillColorLayout;
    private ArrayAdapter<String> adapter;
    private RenderTestView polygonRender;
    private FeatureLayer featureLayer;
    private UniqueValueFeatureRender renderer;
    private SimplePolygonSymbol polygon;
    /**
     * Stand-alone line symbol that copies the polygon's border and is used only to draw the border
     * swatch; the listeners keep its color and width in step with the polygon.
     */
    private SimplePolylineSymbol lineSymbol;
    private FeatureRendererItem renderItem;
    /**
     * Row texts of the width spinner, built once in initData; the size listener parses them back
     * to floats, so each must be a plain decimal with a dot.
     */
    private List<String> lineSizes = new ArrayList<>();
    private LinearLayout isfill_ll;
    private CheckBox isfill_cb;
    /**
     * True only while the symbol's border width has no matching row; the size listener clears it
     * on its first event.
     */
    private boolean keepUnlistedWidth;

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.featurelayer_renderer_polygon);
        setTitle("面符号");
        initView();
        initData();
        initListener();
    }

    private void initView() {
        lineSize = (Spinner) findViewById(R.id.polygon_line_size);
        lineColorLayout = (RenderTestView) findViewById(R.id.polygon_line_color);
        fillColorLayout = (FrameLayout) findViewById(R.id.polygon_fill_color);
        polygonRender = (RenderTestView) findViewById(R.id.polygon_render);
        isfill_ll = (LinearLayout) findViewById(R.id.isfill_ll);
        isfill_cb = (CheckBox) findViewById(R.id.isfill_cb);

        isfill_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row toggles fill rather than the checkbox itself, so the checkbox is set
                // from the negated current value before the symbol flips, and both end in the same
                // state.
                isfill_cb.setChecked(!polygon.isFill());
                polygon.setFill(!polygon.isFill());
                // Handing the symbol to the preview again before invalidate makes it redraw with
                // the new fill state.
                polygonRender.setiSymbol(polygon);
                polygonRender.invalidate();
            }
        });
    }

    private void initData() {
        MZLog.MZStabilityLog("");
        String featureLayerName = getIntent().getStringExtra("FeatureLayerName");
        featureLayer = MapzoneApplication.getInstance().getGeoMap().getFeatureLayer(featureLayerName);
        // ISDEF picks the renderer's default item. Otherwise the item is looked up by the
        // RENDERERITEMNAME label and the SELECTFIELD extra is appended after a dash, so layer L
        // with field F shows as "L-F", while the default item shows only "L".
        boolean isDel = getIntent().getBooleanExtra("ISDEF", false);
        // The cast requires the layer's renderer to be a UniqueValueFeatureRender; any other
        // renderer type throws ClassCastException here.
        renderer = (UniqueValueFeatureRender) featureLayer.getFeatureRenderer();
        String selectField = "";
        if (isDel) {
            renderItem = renderer.getDefaultRendererItem();
        } else {
            String labelName = getIntent().getStringExtra("RENDERERITEMNAME");
            renderItem = renderer.getRendererItemToValue(labelName);
            selectField = "-" + getIntent().getStringExtra("SELECTFIELD");
        }
        TextView rendererMessage = (TextView) findViewById(R.id.renderer_message);
        rendererMessage.setText(featureLayerName + selectField);

        MZLog.MZStabilityLog("执行polygon = (SimplePolygonSymbol) renderItem.getSymbol()");
        // The item must hold a SimplePolygonSymbol, and every later edit in this class goes
        // through this reference.
        polygon = (SimplePolygonSymbol) renderItem.getSymbol();
        polygonRender.setiSymbol(polygon);

        // Built from the border width and color so that the line swatch draws the current border.
        lineSymbol = new SimplePolylineSymbol(
                polygon.getBorderWidth(),
                polygon.getBorderColor(),
                false,
                0f,
                polygon.getBorderColor());
        lineColorLayout.setiSymbol(lineSymbol);
        // The fill swatch is a plain background color, so each fill change must reset it by hand,
        // as the fill listener does.
        fillColorLayout.setBackgroundColor(polygon.getFillColor());
        int position = 0;
        int count = 0;
        // Builds the width choices from 0.1 upward in steps of 0.1. Matching compares one-decimal
        // strings, so float drift such as 0.3000001 still matches "0.3". Example: border width 0.5
        // formats to "0.5", which matches at count 4, so position becomes 4. After the first
        // non-zero match, count stops advancing. A width not in the list leaves position at 0, and
        // the first selection event for that row is skipped so the width is kept.
        for (int k = 1; k <= 20; k++) {
            float i = k / 10f;
            // Locale.US fixes the decimal separator to a dot, so the row strings parse with
            // Float.parseFloat in the size listener under any device locale.
            DecimalFormat decimalFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));//保留1位小数,不足时以0补足.
            String istr = decimalFormat.format(i);//format 返回的是字符串
            // Formatting the width to one decimal also rounds it: a width of 0.46 reads "0.5" and
            // selects that row.
            String widthstr = decimalFormat.format(polygon.getBorderWidth()); // 宽度
            if (istr.equals(widthstr)) {
                position = count;
            }
            lineSizes.add(istr);
            if (position == 0) {
                count++;
            }
        }
        // The width is formatted again and compared with the chosen row. Width 0.1 sits at row 0
        // and gives false. Width 2.5 leaves position at 0, "0.1" differs from "2.5", and the flag
        // becomes true.
        keepUnlistedWidth = !lineSizes.get(position).equals(new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(polygon.getBorderWidth()));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lineSizes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lineSize.setAdapter(adapter);
        // The selection is set here, before initListener attaches the size listener.
        lineSize.setSelection(position);
        // The checkbox starts from the symbol's fill state, and the row click keeps the two paired
        // afterwards.
        isfill_cb.setChecked(polygon.isFill());
    }

    private void initListener() {
        lineColorLayout.setOnClickListener(lineColorListener);
        fillColorLayout.setOnClickListener(fillColorListener);
        lineSize.setOnItemSelectedListener(sizeListener);
    }

    private View.OnClickListener lineColorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker opens on the current border color; onCancel leaves everything unchanged.
            ColorPickerDialog mDialog = new ColorPickerDialog(FeatureLayerRendererEditPolygon.this, polygon.getBorderColor(), null,
                    FeatureLayerRendererEditPolygon.this.getString(R.string.confirm),
                    FeatureLayerRendererEditPolygon.this.getString(R.string.btn_cancel),
                    new ColorPickerDialog.OnColorPickerListener() {

                        @Override
                        public void onCancel(ColorPickerDialog dialog) {
                        }

                        @Override
                        public void onOk(ColorPickerDialog dialog, int color) {
                            // Both symbols take the color so that the polygon preview and the
                            // border swatch agree, and both views are then redrawn.
                            lineSymbol.setLineColor(color);
                            polygon.setBorderColor(color);
                            polygonRender.invalidate();
                            lineColorLayout.invalidate();
                        }
                    });
            mDialog.show();
        }
    };

    private View.OnClickListener fillColorListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The picker opens on the current fill color; cancel leaves it unchanged.
            ColorPickerDialog mDialog = new ColorPickerDialog(FeatureLayerRendererEditPolygon.this, polygon.getFillColor(), null,
                    FeatureLayerRendererEditPolygon.this.getString(R.string.confirm),
                    FeatureLayerRendererEditPolygon.this.getString(R.string.btn_cancel),
                    new ColorPickerDialog.OnColorPickerListener() {

                        @Override
                        public void onCancel(ColorPickerDialog dialog) {
                        }

                        @Override
                        public void onOk(ColorPickerDialog dialog, int color) {
                            // The swatch background, the symbol and the preview are all updated,
                            // because the swatch does not read from the symbol.
                            fillColorLayout.setBackgroundColor(color);
                            polygon.setFillColor(color);
                            polygonRender.invalidate();
                        }
                    });
            mDialog.show();
        }
    };


    private AdapterView.OnItemSelectedListener sizeListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The first event consumes the flag. At row 0 it returns, so the unlisted width
            // survives; any other row on that first event is applied normally.
            if (keepUnlistedWidth) {
                keepUnlistedWidth = false;
                if (position == 0) {
                    return;
                }
            }
            // The row text is parsed back to a float and passed to the MM width setters of both
            // symbols. For example, row 4 reads "0.5" and sets 0.5 on each.
            polygon.setBorderMMWidth(Float.parseFloat(lineSizes.get(position)));
            lineSymbol.setLineWidthToMM(Float.parseFloat(lineSizes.get(position)));
            polygonRender.invalidate();
            lineColorLayout.invalidate();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

}
