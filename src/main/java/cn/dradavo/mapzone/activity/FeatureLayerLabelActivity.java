/*
 * Edits how a map feature layer labels its features: up to four attribute fields, one shared text
 * symbol, a visibility switch and a scale range. onCreate looks up the layer named by the
 * "FeatureLayerName" intent extra and splits its existing label tree into LabelSingle slots. It
 * then preselects the radio button, size spinner and field spinners before any listener is
 * attached. The listeners keep labelSingles, labelSinglesExpression and testSymbol in step, and
 * radio or size changes rebuild the tree in initLabel to refresh the preview. Pressing back writes
 * the tree, symbol and scale range to the layer and persists the map XML, unless an active slot
 * still has no field chosen.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.ShowZoomUtil;
import cn.dradavo.mapzone.view.ColorPickerDialog;
import cn.dradavo.mapzone.view.LabelTestView;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.label.ILabel;
import main.cn.dradavo.mapzone.map_controls.gis.label.LabelMultiple;
import main.cn.dradavo.mapzone.map_controls.gis.label.LabelSingle;
import main.cn.dradavo.mapzone.map_controls.gis.label.PartsDataInLabel;
import main.cn.dradavo.mapzone.map_controls.gis.label.PartsInLabel;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.textsymbol.SimpleTextSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;

/**
 * @Description 图层标注类
 *
 */
public class FeatureLayerLabelActivity extends BaseActivity implements ColorPickerDialog.OnColorPickerListener {
    private LabelTestView labelYuLan;
    private FrameLayout colorLayout;
    private Spinner sizeSpinner, labelTextOne, labelTextTwo, labelTextThree, labelTextFour;
    private RadioGroup labelGroup;
    /**
     * Filled with "1" to "19" in initData, so spinner position p stands for text size p + 1.
     */
    private List<String> textSizes = new ArrayList<>();
    private ArrayAdapter<String> adapter, labelTextAdapter;
    private DataManager dataManager;
    private String tableName;
    /**
     * Index 0 holds the placeholder "A" and the rest are table field names; fieldAliasNames lines
     * up with it entry for entry, so a spinner position indexes both lists.
     */
    private List<String> fieldNames = new ArrayList<>();
    private List<String> fieldAliasNames = new ArrayList<>();
    /**
     * Slots of the label being edited, in the order initLabel combines them; the count always
     * follows the checked radio button once the group listener runs.
     */
    private List<LabelSingle> labelSingles = new ArrayList<>();
    /**
     * Field name chosen for each slot, same index as labelSingles; a slot equal to
     * fieldNames.get(0) means no field has been picked yet.
     */
    private String[] labelSinglesExpression = new String[4];
    /**
     * One symbol shared by every slot: initLabel and saveLabel assign it to each leaf, so size and
     * color edits apply to all fields at once.
     */
    private SimpleTextSymbol testSymbol = null;
    private CheckBox showlabel;
    private EditText etZoomOutLabel, etZoomInLabel;
    private String featureLayerName;
    private FeatureLayer featureLayer;
    /**
     * Current label tree; null when the "clean" radio button leaves zero slots.
     */
    private ILabel iLabel;


    /**
     * Sample values shown in the preview instead of real data, one letter per slot.
     */
    private String[] previewExpressionValues = new String[]{"A", "B", "C", "D"};

    /**
     * Only acts when some radio button is checked; otherwise it returns false without saving
     * anything.
     */
    @Override
    protected boolean keycodeBack() {
        if (labelGroup.getCheckedRadioButtonId() != -1) {
            // Only the active slots are checked, so stale names left in higher slots after
            // shrinking the count do not block saving.
            for (int i = 0; i < labelSingles.size(); i++) {
                if (labelSinglesExpression[i].equals(fieldNames.get(0))) {
                    // Returns true with the dialog shown, so nothing is saved until every active
                    // slot has a field.
                    showDialog();
                    return true;
                }
            }
            // Saves first and then refreshes the main map, so the redraw uses the new label and
            // scale range.
            save();
            MapzoneApplication.getInstance().getMainMapControl().getGeoMap().refreshAsync();
            return false;
        }
       return false;
    }

    private void showDialog() {
        String content = "还有未选择的标注字段,是否放弃修改?";

        AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, content, false, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener(View v, Dialog dialog) {
                dialog.dismiss();
                // Any button other than cancel discards the edits by finishing without calling
                // save.
                if (v.getId() != R.id.dialog_cancel) {
                    MapzoneApplication.getInstance().removeStack(0);
                    finish();
                }
            }
        });
    }

    @Override
    public boolean beforeActivityFinish() {
        return super.beforeActivityFinish();
    }

    /**
     * 保存标注
     */
    private void save() {
        MZLog.MZStabilityLog("");
        // Rebuilds iLabel from the current slots, so a count of zero stores null on the layer
        // below.
        initLabel();
        if (iLabel != null) {
            this.saveLabel(this.iLabel);
        }

        this.featureLayer.setiLabel(this.iLabel);
        saveLabelZoom();
        // Persists the whole main map control, so the label change survives only through this XML
        // write.
        XmlMapManager.getInstance(this).saveXml(MapzoneApplication.getInstance().getMainMapControl());
    }

    /**
     * 保存标注比例尺显示范围
     */
    private void saveLabelZoom() {
        MZLog.MZStabilityLog("");
        String minLabelVisible = etZoomOutLabel.getText().toString();
        String maxLabelVisible = etZoomInLabel.getText().toString();
        // "Zoom out" text becomes the minimum scale and "zoom in" the maximum; parsing is left to
        // FileUtils.parseStringToDouble.
        this.featureLayer.setMinLabelVisibleScale(FileUtils.parseStringToDouble(minLabelVisible));
        this.featureLayer.setMaxLabelVisibleScale(FileUtils.parseStringToDouble(maxLabelVisible));
    }

    /*
    * @Description 初始化标注
    * */
    private void initLabel() {
        MZLog.MZStabilityLog("");
        // Sample row used only to compute the preview: each chosen field gets its slot letter,
        // e.g. slot 0 on field NAME gives expression "[NAME]" and NAME = "A".
        DataRow dr = new DataRow(tableName);
        for (int i = 0; i < labelSingles.size(); i++) {
            labelSingles.get(i).setExpression("["+labelSinglesExpression[i]+"]");
            labelSingles.get(i).setTextSymbol(testSymbol);
            // If two slots pick the same field, the later slot's letter overwrites the earlier one
            // in this row.
            dr.setValue(labelSinglesExpression[i],previewExpressionValues[i]);
        }

        // The singles are combined in slot order: two as a divide b, three as (a union b) divide
        // c, four as (a union b) divide (c union d). collectLabelSingles walks getLabA before
        // getLabB, so reopening the screen lists them in this same order.
        switch (labelSingles.size()) {
            case 0:
                iLabel = null;
                break;
            case 1:
                iLabel = labelSingles.get(0);
                break;
            case 2:
                iLabel = labelSingles.get(0).divide(labelSingles.get(1));
                break;
            case 3:
                LabelMultiple multiplea;
                multiplea = labelSingles.get(0).union(labelSingles.get(1));
                iLabel = multiplea.divide(labelSingles.get(2));
                break;
            case 4:
                LabelMultiple multiple1, multiple2;

                multiple1 = labelSingles.get(0).union(labelSingles.get(1));
                multiple2 = labelSingles.get(2).union(labelSingles.get(3));
                iLabel = multiple1.divide(multiple2);
                break;
        }

        // Gathers the expressions of every leaf in the tree so PartsDataInLabel can evaluate them
        // against the sample row.
        PartsInLabel partsInLabel = new PartsInLabel();
        if (iLabel instanceof LabelMultiple) {
            ((LabelMultiple) iLabel).getExpressions(partsInLabel);
        } else if (iLabel instanceof LabelSingle) {
            ((LabelSingle) iLabel).getExpressions(partsInLabel);
        }

        PartsDataInLabel partsDataInLabel = new PartsDataInLabel(partsInLabel);
        partsDataInLabel.calcExpressions(dr);
        //为预览界面显示填充文本
        List<StringBuilder> expressionValues = partsDataInLabel.getExpressionValues();

        int size = expressionValues.size();

        // Each computed value is replaced by the preview letter of the same index, so the first
        // expression shows "A", the second "B", and so on.
        for (int i = 0; i < size; i++) {
            StringBuilder expressionValue = expressionValues.get(i);
            expressionValue.delete(0, expressionValue.length());
            expressionValue.append(previewExpressionValues[i]);
        }

        // Box size is computed only for a real label; setLm still receives null so the preview can
        // show nothing.
        if (iLabel != null) {
            iLabel.calcBoxRECT(partsDataInLabel);
        }
        labelYuLan.setLm(iLabel, partsDataInLabel);
    }

    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.featurelayer_label);
        setTitle("图层标注");
        // Views are bound, then filled by initData, and only then given listeners, so the
        // programmatic selections in initData do not trigger the listeners' rebuilds.
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the preview on every resume, including the first one right after onCreate.
        initLabel();
    }

    private void initListener() {
        colorLayout.setOnClickListener(colorListener);
        sizeSpinner.setOnItemSelectedListener(sizeListener);
        labelGroup.setOnCheckedChangeListener(groupListener);
        labelTextOne.setOnItemSelectedListener(textOneListener);
        labelTextTwo.setOnItemSelectedListener(textTwoListener);
        labelTextThree.setOnItemSelectedListener(textThreeListener);
        labelTextFour.setOnItemSelectedListener(textFourListener);
        showlabel.setOnCheckedChangeListener(showLabelListener);
    }

    private void initView() {
        labelYuLan = (LabelTestView) findViewById(R.id.labeltestview);
        colorLayout = (FrameLayout) findViewById(R.id.label_color);
        sizeSpinner = (Spinner) findViewById(R.id.label_size);
        labelGroup = (RadioGroup) findViewById(R.id.label_radio_group);
        labelTextOne = (Spinner) findViewById(R.id.label_text_one);
        labelTextTwo = (Spinner) findViewById(R.id.label_text_two);
        labelTextThree = (Spinner) findViewById(R.id.label_text_three);
        labelTextFour = (Spinner) findViewById(R.id.label_text_four);
        showlabel = (CheckBox) findViewById(R.id.show_label);
        etZoomOutLabel = (EditText) findViewById(R.id.et_zoom_out_label_activity);
        etZoomInLabel = (EditText) findViewById(R.id.et_zoom_in_label_activity);

        View btnSettingZoomLabel = findViewById(R.id.btn_setting_zoom_label_activity);
        btnSettingZoomLabel.setOnClickListener(viewListen);
    }

    private View.OnClickListener viewListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSettingShowLabelDialog();
        }
    };

    private void showSettingShowLabelDialog() {
        // The listener is attached after the dialog is shown; a picked entry only fills the two
        // text fields, and the layer sees them on save.
        ShowZoomUtil showZoomUtil = new ShowZoomUtil(this);
        showZoomUtil.showSettingZoomDialog();
        showZoomUtil.setShowZoomListener(new ShowZoomUtil.ZoomListener() {
            @Override
            public void onItemClickZoomBean(ShowZoomUtil.ZoomBean zoomBean) {
                if (zoomBean != null) {
                    etZoomOutLabel.setText(String.valueOf(zoomBean.zoomOut));
                    etZoomInLabel.setText(String.valueOf(zoomBean.zoomIn));
                }
            }

        });
    }

    private void initData() {
        MZLog.MZStabilityLog("");
        featureLayerName = getIntent().getStringExtra("FeatureLayerName");
        this.featureLayer = MapzoneApplication.getInstance().getGeoMap().getFeatureLayer(featureLayerName);
        // Existing label tree, or null when the layer has none yet.
        this.iLabel = this.featureLayer.getiLabel();

        testSymbol = new SimpleTextSymbol();
        tableName = this.featureLayer.getFeatureClass().getName();
        dataManager = DataManager.getInstance();

        // The symbol is read from the leftmost leaf, at most two levels deep, which matches the
        // shapes initLabel builds: a pair puts a single on the left and three or four slots put a
        // union there.
        if (iLabel != null) {
            if (iLabel instanceof LabelMultiple) {
                ILabel iLabelA = ((LabelMultiple) iLabel).getLabA();
                if (iLabelA instanceof LabelMultiple) {
                    testSymbol = ((LabelSingle) ((LabelMultiple) iLabelA).getLabA()).getTextSymbol();
                } else {
                    testSymbol = ((LabelSingle) iLabelA).getTextSymbol();
                }
            } else {
                testSymbol = ((LabelSingle) iLabel).getTextSymbol();
            }
        } else {
            // With no label yet, a new symbol at size 7 is used.
            testSymbol.setTextSize(7.0f);
        }
        colorLayout.setBackgroundColor(testSymbol.getColor());
        int position = 0;
        // Picks the spinner entry equal to the integer part of the symbol's size in millimetres,
        // e.g. 7.x mm selects position 6 ("7"); sizes outside 1 to 19 leave position 0.
        for (int i = 1; i < 20; i++) {
            if (((int) testSymbol.getTextSizeToMM()) == i) {
                position = i - 1;
            }
            textSizes.add(i + "");
        }
        adapter = new ArrayAdapter<String>(this, R.layout.spinner_show_layout, textSizes);
        adapter.setDropDownViewResource(R.layout.spinner_drop_item_layout);
        sizeSpinner.setAdapter(adapter);
        sizeSpinner.setSelection(position);
        if (iLabel != null) {
            collectLabelSingles(iLabel);
        }
        switch (labelSingles.size()) {
            case 0:
                RadioButton button = (RadioButton) findViewById(R.id.label_radio_clean);
                button.setChecked(true);
                break;
            case 1:
                button = (RadioButton) findViewById(R.id.label_radio_one);
                button.setChecked(true);
                break;
            case 2:
                button = (RadioButton) findViewById(R.id.label_radio_two);
                button.setChecked(true);
                break;
            case 3:
                button = (RadioButton) findViewById(R.id.label_radio_three);
                button.setChecked(true);
                break;
            case 4:
                button = (RadioButton) findViewById(R.id.label_radio_four);
                button.setChecked(true);
                break;
        }
        // Table schema of the layer's feature class supplies the choices for the field spinners.
        ArrayList<StructField> fields = dataManager.getTable(tableName).getStructFields();

        fieldNames.add("A");
        fieldAliasNames.add("请选择字段");

        for (int i = 0; i < fields.size(); i++) {
            fieldNames.add(fields.get(i).sFieldName);
            // An empty alias falls back to the field name, keeping both lists the same length.
            if (TextUtils.isEmpty(fields.get(i).sFieldAliasName)) {
                fieldAliasNames.add(fields.get(i).sFieldName);
            } else {
                fieldAliasNames.add(fields.get(i).sFieldAliasName);
            }
        }

        loadTextAdapter();
        this.showlabel.setChecked(this.featureLayer.getLabelVisible());

        // Every slot starts as the placeholder; the field spinner listeners overwrite a slot with
        // the selected field name whenever they report a selection.
        labelSinglesExpression[0] = fieldNames.get(0);
        labelSinglesExpression[1] = fieldNames.get(0);
        labelSinglesExpression[2] = fieldNames.get(0);
        labelSinglesExpression[3] = fieldNames.get(0);

        // A layer without a label still gets one sample slot so the preview has something to draw,
        // although the "clean" button stays checked.
        if (labelSingles.size() == 0) {
            labelSingles.add(new LabelSingle(testSymbol, "示例文字"));
        }

        // Scales are shown truncated to whole numbers.
        this.etZoomOutLabel.setText("" + (int) featureLayer.getMinLabelVisibleScale());
        this.etZoomInLabel.setText("" + (int) featureLayer.getMaxLabelVisibleScale());
    }

    private void loadTextAdapter() {
        // One adapter over the alias list backs all four field spinners.
        labelTextAdapter = new ArrayAdapter<String>(this, R.layout.spinner_show_layout, fieldAliasNames);
        labelTextAdapter.setDropDownViewResource(R.layout.spinner_drop_item_layout);

        labelTextOne.setAdapter(labelTextAdapter);
        labelTextTwo.setAdapter(labelTextAdapter);
        labelTextThree.setAdapter(labelTextAdapter);
        labelTextFour.setAdapter(labelTextAdapter);

        for (int i = 0; i < labelSingles.size(); i++) {
            loadTextAdapter(labelSingles.get(i), i);
        }
    }

    private void loadTextAdapter(LabelSingle labelSingle, int sum) {
        try {
            String expression = labelSingle.getExpression();
            // Takes the text between the first "[" and the last "]", e.g. "[NAME]" gives "NAME";
            // an expression without brackets throws here and lands in the catch, leaving the
            // spinner unchanged.
            String field = expression.substring(expression.indexOf("[") + 1, expression.lastIndexOf("]"));

            for (int i = 0; i < fieldNames.size(); i++) {
                // Matching ignores case, and the first matching field wins; with no match the
                // spinner keeps its default entry.
                if (fieldNames.get(i).equalsIgnoreCase(field)) {
                    switch (sum) {
                        case 0:
                            labelTextOne.setSelection(i);
                            break;
                        case 1:
                            labelTextTwo.setSelection(i);
                            break;
                        case 2:
                            labelTextThree.setSelection(i);
                            break;
                        case 3:
                            labelTextFour.setSelection(i);
                            break;
                    }
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends every leaf single to labelSingles, left subtree first.
     * Every leaf must be a LabelSingle for the cast.
     */
    private void collectLabelSingles(ILabel iLabel) {
        MZLog.MZStabilityLog("");
        if (iLabel instanceof LabelMultiple) {
            collectLabelSingles(((LabelMultiple) iLabel).getLabA());
            collectLabelSingles(((LabelMultiple) iLabel).getLabB());
        } else {
            labelSingles.add((LabelSingle) iLabel);
        }
    }

    @Override
    public void onCancel(ColorPickerDialog dialog) {

    }

    @Override
    public void onOk(ColorPickerDialog dialog, int color) {
        // The shared symbol takes the color, so every slot uses it the next time initLabel or
        // saveLabel assigns the symbol.
        testSymbol.setColor(color);
        colorLayout.setBackgroundColor(testSymbol.getColor());
        colorLayout.invalidate();
        labelYuLan.invalidate();
    }

    private View.OnClickListener colorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the picker on the current color with this activity as callback, so the result
            // arrives in onOk or onCancel.
            ColorPickerDialog mDialog = new ColorPickerDialog(FeatureLayerLabelActivity.this, testSymbol.getColor(), null, getString(R.string.confirm), getString(R.string.btn_cancel), FeatureLayerLabelActivity.this);
            mDialog.show();
        }
    };

    private AdapterView.OnItemSelectedListener sizeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Converts the chosen entry back to a size, e.g. position 6 gives "7" and 7.0f, then
            // rebuilds the preview.
            testSymbol.setTextSize(Float.parseFloat(textSizes.get(position)));
            initLabel();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private CompoundButton.OnCheckedChangeListener showLabelListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Written straight to the layer, so it takes effect even if the edits are later
            // discarded through the dialog.
            featureLayer.setLabelVisible(isChecked);
        }
    };

    /*
     * @Description 标注选择RadioButton
     * */
    private RadioGroup.OnCheckedChangeListener groupListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Maps the checked button to a slot count; an id not listed here leaves the count at
            // 0.
            int count = 0;
            if (checkedId == R.id.label_radio_clean) {
                count = 0;
            } else if (checkedId == R.id.label_radio_one) {
                count = 1;
            } else if (checkedId == R.id.label_radio_two) {
                count = 2;
            } else if (checkedId == R.id.label_radio_three) {
                count = 3;
            } else if (checkedId == R.id.label_radio_four) {
                count = 4;
            }
            // Growing appends slots bound to the placeholder field, and shrinking drops slots from
            // the end, e.g. going from 3 to 1 removes slots 2 and 1.
            if (count > labelSingles.size()) {
                while (labelSingles.size() < count) {
                    LabelSingle label = null;
                    label = new LabelSingle(testSymbol, "[" + fieldNames.get(0) + "]");
                    labelSingles.add(label);
                }
            } else if (count < labelSingles.size()) {
                while (labelSingles.size() > count) {
                    labelSingles.remove(labelSingles.size() - 1);
                }
            }
            initLabel();
        }
    };

    private AdapterView.OnItemSelectedListener textOneListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The position indexes fieldNames because the adapter shows fieldAliasNames in the
                // same order; position 0 stores the placeholder.
                labelSinglesExpression[0] = fieldNames.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener textTwoListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Same as the first spinner, for slot 1.
                labelSinglesExpression[1] = fieldNames.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener textThreeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Same as the first spinner, for slot 2.
                labelSinglesExpression[2] = fieldNames.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener textFourListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Same as the first spinner, for slot 3.
                labelSinglesExpression[3] = fieldNames.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Walks the tree like collectLabelSingles and gives every leaf the shared symbol; any leaf
     * that is not a LabelMultiple must be a LabelSingle for the cast.
     */
    private void saveLabel(ILabel iLabel) {
        MZLog.MZStabilityLog("");
        if (iLabel instanceof LabelMultiple) {
            saveLabel(((LabelMultiple) iLabel).getLabA());
            saveLabel(((LabelMultiple) iLabel).getLabB());
        } else {
            ((LabelSingle) iLabel).setTextSymbol(testSymbol);
        }
    }
}
