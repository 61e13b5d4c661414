/*
 * Edits the line symbol of one renderer item on a feature layer, changing the symbol object that
 * the item returns. initData finds the layer by the name passed in the intent. It then takes
 * either the default item or the value-specific item of its unique-value renderer, and gives that
 * same symbol to the preview view. The width spinner and the colour picker each write into that
 * shared symbol and invalidate the preview, so every edit is drawn at once. initView must run
 * before initData, which fills the views it looks up.
 */
package cn.dradavo.mapzone.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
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

public class FeatureLayerRendererEditLine extends BaseActivity {

    private RenderTestView lineRender;
    private Spinner lineSize;
    private FrameLayout fillColorLayout;

    private SimplePolylineSymbol polygon;

    private FeatureLayer featureLayer;
    private UniqueValueFeatureRender renderer;
    private FeatureRendererItem renderItem;
    private ArrayAdapter<String> adapter;
    private List<String> lineSizes = new ArrayList<>();

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.featurelayer_renderer_line);
        setTitle("线符号");
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        fillColorLayout.setOnClickListener(fillColorListener);
        lineSize.setOnItemSelectedListener(sizeListener);
    }

    /**
     * Reads four intent extras: FeatureLayerName, ISDEF, RENDERERITEMNAME and SELECTFIELD. The
     * casts assume the layer uses a UniqueValueFeatureRender and that the item holds a
     * SimplePolylineSymbol; any other type throws ClassCastException.
     */
    private void initData() {
        MZLog.MZStabilityLog("");
        String str = "";
        String FeatureLayerName = getIntent().getStringExtra("FeatureLayerName");
        featureLayer = MapzoneApplication.getInstance().getGeoMap().getFeatureLayer(FeatureLayerName);
        boolean isdef = getIntent().getBooleanExtra("ISDEF", false);
        renderer = (UniqueValueFeatureRender) featureLayer.getFeatureRenderer();
        if (isdef) {
            renderItem = renderer.getDefaultRendererItem();
        } else {
            String label_Name = getIntent().getStringExtra("RENDERERITEMNAME");
            renderItem = renderer.getRendererItemToValue(label_Name);
            // Only a value-specific item gets the "-field" suffix, so the header reads
            // "layer-field" for it and only the layer name for the default item.
            str = "-" + getIntent().getStringExtra("SELECTFIELD");

        }
        TextView rendererMessage = findViewById(R.id.renderer_message);
        rendererMessage.setText(FeatureLayerName + str);
        polygon = (SimplePolylineSymbol) renderItem.getSymbol();
        // lineRender keeps this same object, so each later setter on polygon followed by
        // invalidate() shows the change in the preview.
        lineRender.setiSymbol(polygon);
        fillColorLayout.setBackgroundColor(polygon.getLineColor());
        int sizep = 0;
        int j = 0;
        // Width choices run from 0.1 to 2.0 in steps of 0.1. Values are compared as one-decimal
        // text, so float drift in i and in the stored width cannot block a match. j stops counting
        // once sizep is set, so sizep holds the matching index: a width of 0.5 gives "0.5" at
        // index 4. A match on 0.1 leaves sizep at 0; with no match the stored width is added as a
        // last choice and selected.
        boolean matched = false;
        for (int k = 1; k <= 20; k++) {
            float i = k / 10f;
            DecimalFormat decimalFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
            String istr = decimalFormat.format(i);
            String widthstr = decimalFormat.format(polygon.getBorderWidth());
            if (istr.equals(widthstr)) {
                sizep = j;
                matched = true;
            }
            lineSizes.add(istr);
            if (sizep == 0) j++;

        }
        // A stored width outside the 0.1 to 2.0 choices, such as 2.5, is added as a 21st entry
        // ("2.5", index 20) and selected. String.valueOf output still parses in sizeListener.
        if (!matched) {
            lineSizes.add(String.valueOf(polygon.getBorderWidth()));
            sizep = lineSizes.size() - 1;
        }

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lineSizes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lineSize.setAdapter(adapter);
        // The selection listener is attached later in initListener. The spinner can still report
        // this first position once it is laid out, which writes the same width back.
        lineSize.setSelection(sizep);


    }

    private void initView() {
        lineSize = findViewById(R.id.line_size);
        fillColorLayout = findViewById(R.id.line_fill_color);
        lineRender = findViewById(R.id.line_render);
    }


    /**
     * Parses the chosen entry and stores it as the width in millimetres. Every entry, listed or
     * appended, is a plain decimal, so parseFloat accepts it.
     */
    private AdapterView.OnItemSelectedListener sizeListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            polygon.setBorderWidthToMM(Float.parseFloat(lineSizes.get(position)));
            lineRender.invalidate();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Opens the picker seeded with the symbol's border colour. OK writes the colour to the swatch
     * and to both the border and line colour, so the two never differ after an edit. Cancel leaves
     * the symbol unchanged.
     */
    private View.OnClickListener fillColorListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            final ColorPickerDialog mDialog = new ColorPickerDialog(FeatureLayerRendererEditLine.this, polygon.getBorderColor(), null,
                    getString(R.string.confirm), getString(R.string.btn_cancel), new ColorPickerDialog.OnColorPickerListener() {
                @Override
                public void onOk(ColorPickerDialog dialog, int color) {
                    fillColorLayout.setBackgroundColor(color);
                    polygon.setBorderColor(color);
                    polygon.setLineColor(color);
                    lineRender.invalidate();

                }

                @Override
                public void onCancel(ColorPickerDialog dialog) {
                }
            });
            mDialog.show();
        }
    };
}
