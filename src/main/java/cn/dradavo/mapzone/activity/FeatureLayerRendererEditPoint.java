/*
 * Edits the point symbol of one renderer item on a feature layer, using the same intent-driven
 * lookup as the line editor. The point symbol is drawn in one preview. A separate polyline symbol,
 * built from the point's border width and colour, draws the outline in the border swatch. The
 * shape spinner, two size spinners that share one list, two colour pickers and an icon-font grid
 * dialog each write into the point and, where it applies, the outline symbol. After each change
 * they invalidate the previews. onCreate fills every view and spinner first, and onStart attaches
 * the listeners afterwards.
 */
package cn.dradavo.mapzone.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.PointStyleAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.util.AlertDialogs;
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
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.linesymbol.SimplePolylineSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.SimplePointSymbol;

/**
 * 符号化界面
 */
public class FeatureLayerRendererEditPoint extends BaseActivity {

    private Spinner pointStyle;
    private RenderTestView pointRender;
    /**
     * Acts as the border-colour swatch: it draws lineSymbol rather than a plain background, so it
     * shows both the border width and the border colour.
     */
    private RenderTestView lineColorLayout;
    private FrameLayout fillColorLayout;
    private Spinner pointSize;

    private SimplePointSymbol point;
    private SimplePolylineSymbol lineSymbol;

    private FeatureLayer featureLayer;
    private UniqueValueFeatureRender renderer;
    private FeatureRendererItem renderItem;

    private ArrayAdapter<String> adapter;
    private ArrayAdapter<String> sizeAdapter;
    private List<String> pointStyles = new ArrayList<>();
    private List<String> pointSizes = new ArrayList<>();
    /**
     * The size and fill rows are hidden and the icon-style row is shown only while the icon-font
     * shape is chosen; styleListener switches them.
     */
    private View point_size_layout;
    private View point_fill_color_layout;
    private Spinner pointInnerRing;
    private View point_edit_style_layout;

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.featurelayer_renderer_point);
        setTitle("点符号");
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible; this reassigns the same listener
        // objects, so repeat calls change nothing.
        initListener();
    }

    private void initListener() {
        pointStyle.setOnItemSelectedListener(styleListener);
        pointSize.setOnItemSelectedListener(sizeListener);
        lineColorLayout.setOnClickListener(lineColorListener);
        fillColorLayout.setOnClickListener(fillColorListener);
        pointInnerRing.setOnItemSelectedListener(ringListener);

    }

    /**
     * Reads the same four extras as the line editor. The casts assume a UniqueValueFeatureRender
     * whose item holds a SimplePointSymbol.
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
            str = "-" + getIntent().getStringExtra("SELECTFIELD");

        }
        TextView rendererMessage = findViewById(R.id.renderer_message);
        rendererMessage.setText(FeatureLayerName + str);

        MZLog.MZStabilityLog("执行renderItem.getSymbol()");
        point = (SimplePointSymbol) renderItem.getSymbol();
        String str_s = point.getPointSymbolShapeType();
        pointRender.setiSymbol(point);


        pointStyles.add("圆形");
        pointStyles.add("方形");
        pointStyles.add("三角形");
        pointStyles.add("其他点样式");
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, pointStyles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pointStyle.setAdapter(adapter);
        // Maps the stored shape type to its spinner position. A type outside these four leaves the
        // spinner at its first entry.
        if (str_s.equals("circle")) {
            pointStyle.setSelection(0);
        } else if (str_s.equals("square")) {
            pointStyle.setSelection(1);
        } else if (str_s.equals("triangle")) {
            pointStyle.setSelection(2);
        } else if (str_s.equals("IconFont")) {
            pointStyle.setSelection(3);
        }

        // lineSymbol is a separate object seeded from the point's border width and colour. That is
        // why the border colour and border width handlers update both symbols to keep the swatch
        // matching the point.
        lineSymbol = new SimplePolylineSymbol(point.getBorderWidthInMM(), point.getBorderColor(), false, 0, point.getBorderColor());
        lineColorLayout.setiSymbol(lineSymbol);
        fillColorLayout.setBackgroundColor(point.getFillColor());
        int sizep = 0;
        int ringp = 0;

        int j = 0;
        // Both spinners share these entries, compared as one-decimal text with the border width
        // (sizep) and the point size (ringp). j keeps counting while either index is still 0. For
        // a border of 0.5 and a size of 1.0, sizep becomes 4; j goes on, and ringp becomes 9. A
        // value that matches no entry leaves its index at 0.
        for (float i = 0.1f; i <= 3; i += 0.1f) {
            DecimalFormat decimalFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
            String istr = decimalFormat.format(i);
            String widthstr = decimalFormat.format(point.getBorderWidthInMM());
            String ringstr = decimalFormat.format(point.getSizeInMM());
            if (istr.equals(widthstr)) {
                sizep = j;
            }
            if (istr.equals(ringstr)) {
                ringp = j;
            }
            pointSizes.add(istr);
            if(sizep==0 || ringp==0 ){
                j++;
            }

        }
        MZLog.MZStabilityLog("执行sizeAdapter = new ArrayAdapter");

        sizeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, pointSizes);
        sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pointSize.setAdapter(sizeAdapter);
        pointSize.setSelection(sizep);

        // Both spinners share sizeAdapter, but their listeners store the chosen value in different
        // properties: the border width and the point size.
        pointInnerRing.setAdapter(sizeAdapter);
        pointInnerRing.setSelection(ringp);
    }

    private void initView() {
        pointStyle = (Spinner) findViewById(R.id.point_style);
        pointRender = (RenderTestView) findViewById(R.id.point_render);
        lineColorLayout = (RenderTestView) findViewById(R.id.point_line_color);
        fillColorLayout = (FrameLayout) findViewById(R.id.point_fill_color);
        pointSize = (Spinner) findViewById(R.id.point_size);
        pointInnerRing = (Spinner) findViewById(R.id.point_inner_ring);
        point_size_layout = findViewById(R.id.point_size_layout);
        point_fill_color_layout = findViewById(R.id.point_fill_color_layout);
        point_edit_style_layout = findViewById(R.id.point_edit_style_layout);
    }

    /**
     * Each call first restores the size and fill rows and hides the icon-style row, then applies
     * the chosen shape. This also runs for the spinner's first reported selection, so opening an
     * icon-font symbol sets its border to 0.1 mm.
     */
    private AdapterView.OnItemSelectedListener styleListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {

            point_size_layout.setVisibility(View.VISIBLE);
            point_fill_color_layout.setVisibility(View.VISIBLE);
            point_edit_style_layout.setVisibility(View.GONE);
            switch (position) {
                case 0:
                    // 圆
                    point.setShapeType("circle");
                    // The basic shapes clear the icon text, so switching back to the icon-font
                    // shape later falls back to the first icon.
                    point.setIconFontText("");
                    break;

                case 1:
                    // 方形
                    point.setShapeType("square");
                    point.setIconFontText("");

                    break;

                case 2:
                    // 三角形
                    point.setShapeType("triangle");
                    point.setIconFontText("");

                    break;
                case 3:
                    // 其他点样式
                    point.setShapeType("IconFont");
                    // Keeps an icon already chosen and only fills in the first entry of
                    // SymbolUtils.pointIconFonts when none is set.
                    if(TextUtils.isEmpty(point.getIconFontText())){
                        point.setIconFontText(SymbolUtils.pointIconFonts[0]);
                    }
                    // The border width is set on both symbols so the swatch stays matched. The
                    // size spinner's shown entry is not moved.
                    point.setBorderWidthToMM(0.1f);
                    lineSymbol.setLineWidthToMM(0.1f);
                    point_size_layout.setVisibility(View.GONE);
                    point_fill_color_layout.setVisibility(View.GONE);
                    point_edit_style_layout.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
            pointRender.invalidate();
            lineColorLayout.invalidate();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Opens the picker seeded with the point's border colour. OK applies the colour to the outline
     * symbol's border and line and to the point's border, then repaints both previews.
     */
    private View.OnClickListener lineColorListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            final ColorPickerDialog mDialog = new ColorPickerDialog(FeatureLayerRendererEditPoint.this, point.getBorderColor(), null,
                    getString(R.string.confirm), getString(R.string.btn_cancel), new ColorPickerDialog.OnColorPickerListener() {
                @Override
                public void onOk(ColorPickerDialog dialog, int color) {
                    lineSymbol.setBorderColor(color);
                    lineSymbol.setLineColor(color);
                    point.setBorderColor(color);
                    pointRender.invalidate();
                    lineColorLayout.invalidate();
                }

                @Override
                public void onCancel(ColorPickerDialog dialog) {
                }
            });
            mDialog.show();
        }
    };

    /**
     * OK sets the swatch background and the point's fill colour; only the point preview needs
     * repainting. Cancel does nothing.
     */
    private View.OnClickListener fillColorListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            final ColorPickerDialog mDialog = new ColorPickerDialog(FeatureLayerRendererEditPoint.this, point.getFillColor(), null,
                    getString(R.string.confirm), getString(R.string.btn_cancel), new ColorPickerDialog.OnColorPickerListener() {
                @Override
                public void onOk(ColorPickerDialog dialog, int color) {
                    fillColorLayout.setBackgroundColor(color);
                    point.setFillColor(color);
                    pointRender.invalidate();
                }

                @Override
                public void onCancel(ColorPickerDialog dialog) {
                }
            });
            mDialog.show();
        }
    };

    /**
     * Applies the chosen entry as the border width of both the point and the outline symbol, so
     * the swatch line width follows the point.
     */
    private AdapterView.OnItemSelectedListener sizeListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            point.setBorderWidthToMM(Float.parseFloat(pointSizes.get(position)));
            lineSymbol.setLineWidthToMM(Float.parseFloat(pointSizes.get(position)));
            pointRender.invalidate();
            lineColorLayout.invalidate();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Sets the point's size from the shared list. The outline symbol is not affected, so only the
     * point preview is invalidated.
     */
    private AdapterView.OnItemSelectedListener ringListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            point.setSizeInMM(Float.parseFloat(pointSizes.get(position)));
            pointRender.invalidate();

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Shows every entry of SymbolUtils.pointIconFonts in a grid inside a dialog. A tap stores that
     * entry as the point's icon text, closes the dialog and repaints both previews. It leaves the
     * shape type as it is.
     */
    public void showOtherStyle(View v) {

        View may_gradview = LayoutInflater.from(this).inflate(R.layout.select_other_point_style, null);
        GridView select_point_style_gridview = may_gradview.findViewById(R.id.select_point_style_gridview);

        final PointStyleAdapter adapter = new PointStyleAdapter(this, SymbolUtils.pointIconFonts);
        select_point_style_gridview.setAdapter(adapter);
        final AlertDialog dialog = AlertDialogs.getInstance().showCustomViewDialog(this, may_gradview, true);

        select_point_style_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FeatureLayerRendererEditPoint.this.point.setIconFontText((String) adapter.getItem(position));

                dialog.dismiss();
                pointRender.invalidate();
                lineColorLayout.invalidate();

            }
        });


    }


}
