/*
 * Lets the user build a unique-value symbology for one feature layer, picking a classification
 * field and adding classes from all distinct column values, from the field's dictionary, or one
 * value at a time. The layer named in the intent supplies the renderer, which this screen keeps in
 * the renderer field and edits in place or replaces. After each change a fresh OthersRenderAdapter
 * over the current renderer is set on the list. save() writes the renderer and its field back to
 * the layer, saves the map XML and redraws. It runs on back and before opening a symbol editor, so
 * those screens see the current classes.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.MListAdapter;
import cn.dradavo.mapzone.adapter.OthersRenderAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.view.MListPopupWindow;
import cn.dradavo.mapzone.view.RenderTestView;
import cn.dradavo.mapzone.wiget.ButtonBar;

import com.draderio.mapzone.ansyctask.CommonTask;
import com.draderio.mapzone.ansyctask.CommonTaskListener;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.FeatureRendererItem;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.UniqueValueFeatureRender;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.linesymbol.SimplePolylineSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.SimplePointSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.polygonsymbol.SimplePolygonSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 *
 * @Description: 要素图层分类符号设置界面
 */
public class FeatureLayerRendererActivity extends BaseActivity {
	/**
	 * Distinct-value count at or above which addAllUniqueValue asks for confirmation before
	 * building the classes.
	 */
	private final static int MAXCOUNT = 200;
	private RenderTestView defaultRender;
	private ListView otherRenderList;
	private Spinner fieldSpinner;
	private ArrayAdapter<String> fieldAdapter;
	private OthersRenderAdapter renderAdapter;
	private UniqueValueFeatureRender renderer;

	/**
	 * Parallel lists for the single-value dialog, where index i of dicValue is the stored value or
	 * code and index i of dicAliasValue is its display name; only the dictionary branch fills
	 * dicAliasValue.
	 */
	private List<String> dicValue = new ArrayList<String>();
	private List<String> dicAliasValue = new ArrayList<String>();

	/**
	 * Both lists start with the "请选择" placeholder at index 0, so field i of fieldsUse sits at
	 * index i + 1 here.
	 */
	private List<String> fieldNames = new ArrayList<String>();
	private List<String> fieldAliasNames = new ArrayList<String>();

	private FeatureLayer featureLayer;
	private String featureLayerName;
	private DataManager dataManager;
    /**
     * fieldsAll holds every column of the layer's table, while fieldsUse keeps only those that
     * pass the name filter in initData, in table order.
     */
    private ArrayList<StructField> fieldsAll;
	private StructField selectField;
    private ArrayList<StructField> fieldsUse = new ArrayList<StructField>();
	private EditText oneRenderEdit;
	private TextView oneRenderName;
	private Spinner oneRenderSpinner;
	private CheckBox oneRenderCheck;
	/**
	 * Root of the single-value dialog, inflated again on each call to initDialogView.
	 */
	private View view;
	private ButtonBar buttonBar;

    @Override
    protected boolean keycodeBack() {
	    // Persists the renderer to the layer and the map file before the base class handles the
	    // back key.
	    save();
	    return false;
    }

    private void save(){
        MZLog.MZStabilityLog("");
        // The renderer field may have been replaced by one of the add actions, so it is set on the
        // layer again together with its classification field.
        featureLayer.setFeatureRenderer(renderer);
        featureLayer.setUniqueValueField(renderer.getRendererFields());

        MapControl map = MapzoneApplication.getInstance().getMainMapControl();
        // Writes the whole main map to XML, then redraws from cache so the new classes show at
        // once.
        XmlMapManager.getInstance(this).saveXml(map);
        map.getGeoMap().reRedrawUseCache();
    }

    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.featurelayer_renderer);
        addMenuButton(R.drawable.icon_more_bg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopWondow(v);
            }
        });
        // initView must run first because initData fills the views it finds, and the title needs
        // featureLayerName, which initData sets.
        initView();
        initData();
        initListener();
        setTitle("图层分类符号(" + featureLayerName +")");
    }

    /***
     * 功能描述: 显示下拉列表
     *
     * @param v
     */
    private void showPopWondow(View v) {
        // The icon and title lists are parallel, and the click handler below picks its action by
        // the title at the clicked index.
        ArrayList<Integer> imag = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        imag.add(R.drawable.ic_add_all_unique);
        imag.add(R.drawable.ic_add_all_dicvalue);
        imag.add(R.drawable.ic_add_single_unique);
        imag.add(R.drawable.ic_sketch_delete_pressed);

        titles.add("添加所有唯一值");
        titles.add("添加所有字典值");
        titles.add("添加单个值");
        titles.add("删除");

        new MListPopupWindow(this, v, imag, titles, false, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (titles.get(i)){
                    case "添加所有唯一值":
                        //添加所有唯一值
                        if (selectField != null) {
                            addAllUniqueValue();
                        } else {
                            String content = "\"分类字段\"为空,请选择！";
                            AlertDialogs.getInstance().showCustomViewDialog(FeatureLayerRendererActivity.this, Constances.app_name, content);
                        }
                        break;
                    case "添加所有字典值":
                        //添加所有字典值
                        if (selectField != null) {
                            // A field is treated as a dictionary field when sCodeTablePK is
                            // non-empty; otherwise both else branches show the same prompt.
                            if (!TextUtils.isEmpty(selectField.sCodeTablePK)) {
                                addAllDictionaryValue();
                            } else {
                                String content = "请选择\"分类字段\" 为字典类型！";
                                AlertDialogs.getInstance().showCustomViewDialog(FeatureLayerRendererActivity.this, Constances.app_name, content);
                            }
                        } else {
                            String content = "请选择\"分类字段\" 为字典类型！";
                            AlertDialogs.getInstance().showCustomViewDialog(FeatureLayerRendererActivity.this, Constances.app_name, content);
                        }
                        break;
                    case "添加单个值":
                        //添加单个值
                        if (selectField != null) {
                            addOneValue();
                        } else {
                            String content = "\"分类字段\"为空,请选择！";
                            AlertDialogs.getInstance().showCustomViewDialog(FeatureLayerRendererActivity.this, Constances.app_name, content);
                        }
                        break;
                    case "删除":
                        //删除
                        if (renderAdapter.getCount() > 0) {
                            // Delete mode only starts when the list has items, and it reveals the
                            // select-all, invert, delete and cancel bar.
                            renderAdapter.setState(MListAdapter.STATE_DELETE);
                            buttonBar.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        });
    }

    /**
     * 监听
     */
    private void initListener() {
        fieldSpinner.setOnItemSelectedListener(fieldListener);
        defaultRender.setOnClickListener(defaultEdit);
        buttonBar.setOnBarClickListener(buttonBarListener);
    }

    /**
     * 初始化view
     */
    private void initView() {
        fieldSpinner = (Spinner) findViewById(R.id.renderer_field);
        defaultRender = (RenderTestView) findViewById(R.id.default_render);
        otherRenderList = (ListView) findViewById(R.id.other_render_list);
        buttonBar = (ButtonBar) findViewById(R.id.list_delete_bar);
    }

    /**
     * 从地图获取数据
     */
    private void initData() {
        MZLog.MZStabilityLog("");
        // The layer is looked up by the name passed in the intent, and its renderer is cast
        // directly to UniqueValueFeatureRender.
        featureLayerName = getIntent().getStringExtra("FeatureLayerName");
        featureLayer = MapzoneApplication.getInstance().getGeoMap()
                .getFeatureLayer(featureLayerName);
        renderer = (UniqueValueFeatureRender)featureLayer.getFeatureRenderer();
        dataManager = DataManager.getInstance();
        // 获取Render设置的分类字段名称
        String renderField = renderer.getRendererFields();
        // 获取分类字段
        fieldsAll = dataManager.getTable(featureLayer.getFeatureClass().getName()).getStructFields();

        // fieldsUse starts as a full copy, and the loop below removes each filtered field so it
        // stays aligned with fieldAliasNames after the placeholder.
        int fieldsSize = fieldsAll.size();
        for (int i = 0; i < fieldsSize; i++) {
            fieldsUse.add(fieldsAll.get(i));
        }
        int iSelect = 0;
        fieldNames.add("请选择");
        fieldAliasNames.add("请选择");
        for (int i = 0; i < fieldsAll.size(); i++) {
            // 不需要的字段过滤
            String sFieldName = fieldsAll.get(i).sFieldName;
            // Filtering uses case-sensitive substring matching, so "SHAPE_AREA" and "guid_x" are
            // dropped while "ShapeArea" stays, because it contains neither "area" nor "AREA".
            if (sFieldName.contains("uid") || sFieldName.contains("UID")
                    || sFieldName.contains("GUID")
                    || sFieldName.contains("guid") || sFieldName.contains("area")
                    || sFieldName.contains("AREA")
                    || sFieldName.contains("length")
                    || sFieldName.contains("LENGTH")) {
                fieldsUse.remove(fieldsAll.get(i));
            } else {
                fieldNames.add(fieldsAll.get(i).sFieldName);
                // An empty alias falls back to the raw column name so the spinner never shows a
                // blank entry.
                if(TextUtils.isEmpty(fieldsAll.get(i).sFieldAliasName)){
                    fieldAliasNames.add(fieldsAll.get(i).sFieldName);
                }else {
                    fieldAliasNames.add(fieldsAll.get(i).sFieldAliasName);
                }
                // Preselects the field the renderer already classifies by. If it was filtered out
                // or is absent, iSelect stays 0 and selectField stays null.
                if (renderField.equals(fieldsAll.get(i).sFieldName)) {
                    selectField = fieldsAll.get(i);
                    // 当前字段刚加入列表末尾
                    iSelect = fieldAliasNames.size() - 1;
                }
            }
        }
        // 字段的适配器
        loadFieldAdapter(iSelect);

        // 加载列表的适配器
        defaultRender.setiSymbol(renderer.getDefaultRendererItem().getSymbol());
        // The list shows the renderer's non-default classes, and the adapter is given the selected
        // field, which may be null.
        renderAdapter = new OthersRenderAdapter(this, renderer);
        renderAdapter.setSelectField(selectField);
        otherRenderList.setAdapter(renderAdapter);

        // The bar's flags 0 to 3 in buttonBarListener follow this add order: select all, invert,
        // delete, cancel.
        ArrayList<ButtonBar.ButtonContent> btns = new ArrayList<>();
        ButtonBar.ButtonContent buttonContent = new ButtonBar.ButtonContent(
                1, "全选", getString(R.string.qingchuxuanze));
        btns.add(buttonContent);
        buttonContent = new ButtonBar.ButtonContent(1, "反选", getString(R.string.mz_fanxuan));
        btns.add(buttonContent);
        buttonContent = new ButtonBar.ButtonContent(
                1, "删除", getString(R.string.mz_shanchu));
        btns.add(buttonContent);
        buttonContent = new ButtonBar.ButtonContent(
                1, "取消", getString(R.string.mz_cancel));
        btns.add(buttonContent);

        buttonBar.setWeightSum(4);
        buttonBar.setContent(btns);
    }

    private void loadFieldAdapter(int sel) {
	    MZLog.MZStabilityLog("");
		// The same layout serves as both the closed view and the drop-down rows, and the spinner
		// shows alias names while fieldsUse supplies the matching fields.
		fieldAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_drop_item_layout, fieldAliasNames);
		fieldAdapter.setDropDownViewResource(R.layout.spinner_drop_item_layout);
		fieldSpinner.setAdapter(fieldAdapter);
		fieldSpinner.setSelection(sel);
	}

	private AdapterView.OnItemSelectedListener fieldListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Choosing the placeholder clears selectField, which makes the menu actions show their
			// field prompts.
			if(position == 0){
					selectField = null;
			}else{
				// Subtracts 1 to skip the placeholder; for example, alias index 3 maps to
				// fieldsUse.get(2).
				StructField temp = fieldsUse.get(position - 1);
				if (selectField == null
						|| !temp.sFieldName.equals(selectField.sFieldName)) {
					selectField = temp;

					// This renderer is local and only feeds the list; the renderer field keeps its
					// old field until an add action sees the mismatch with selectField and
					// rebuilds it.
					UniqueValueFeatureRender renderer = new UniqueValueFeatureRender(selectField.sFieldName);
					renderAdapter = new OthersRenderAdapter(FeatureLayerRendererActivity.this, renderer);
					renderAdapter.setSelectField(selectField);
					// Any pending delete mode is dropped because the list is being replaced with
					// an empty one for the new field.
					if(buttonBar.getVisibility() == View.VISIBLE){
						buttonBar.setVisibility(View.GONE);
					}
					otherRenderList.setAdapter(renderAdapter);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	// 添加所有字典值
	private void addAllDictionaryValue() {
	    MZLog.MZStabilityLog("");
		// A further check on the field object itself, beyond the sCodeTablePK test made in the
		// menu.
		boolean hasDic = selectField.hasDictionary();
		if (!hasDic) {
			Toast.makeText(getApplicationContext(), "当前分类字段不是字典类型", Toast.LENGTH_SHORT).show();
		} else {
			// On a field change, a new renderer of the layer's geometry type is built, keeping the
			// old default item's label and symbol.
			if (renderer == null || !renderer.getRendererFields().equals(selectField.sFieldName)) {
				FeatureRendererItem defItem = renderer.getDefaultRendererItem();
				renderer = new UniqueValueFeatureRender(selectField.sFieldName, featureLayer.getGeometryType());
				renderer.setDefaultRendererItem(defItem.getLabelName(), defItem.getSymbol());
			}

			ArrayList<DictionaryItem> items = dataManager
					.getTable(featureLayer.getFeatureClass().getName()).getFieldDictionary(selectField).getDictionaryItems();

			int color = Color.BLACK;
			float borderWidth = 0;
			// For polygon layers, new classes reuse the default symbol's border colour and width
			// with a random fill; other layers get random colours and a 0.2 width.
			boolean isSimplePolygonSymbol = renderer.getDefaultRendererItem().getSymbol() instanceof SimplePolygonSymbol;
			if(isSimplePolygonSymbol){
				SimplePolygonSymbol sym = (SimplePolygonSymbol)renderer.getDefaultRendererItem().getSymbol();
				color = sym.getBorderColor();
				borderWidth = sym.getBorderWidth();
			}

			GeometryType type = featureLayer.getGeometryType();
			for (int i = 0; i < items.size(); i++) {
				DictionaryItem item = items.get(i);
				// Codes that already have a class are skipped, so running this again only adds
				// dictionary entries that are new.
				if (renderer.getRendererItemToValue(item.code) == null) {
					if(isSimplePolygonSymbol) {
						renderer.addRendererItem(item.name, item.code,
								SymbolUtils.createSymbol(type, color, getColorRandom(), true, borderWidth, 1));
					}else{
						renderer.addRendererItem(item.name, item.code,
								SymbolUtils.createSymbol(type, getColorRandom(), getColorRandom(), true, 0.2f, 1));
					}
				}
			}

			// A new adapter is built because the renderer field may now point to a different
			// object.
			renderAdapter = new OthersRenderAdapter(FeatureLayerRendererActivity.this, renderer);
			renderAdapter.setSelectField(selectField);
			otherRenderList.setAdapter(renderAdapter);
		}
	}

	private void addAllUniqueValue() {
        MZLog.MZStabilityLog("");
        // Resets the default item from its own label and symbol, and records the chosen field on
        // the layer before querying.
        FeatureRendererItem defItem = renderer.getDefaultRendererItem();
        featureLayer.setUniqueValueField(selectField.sFieldName);
		renderer.setDefaultRendererItem(defItem.getLabelName(), defItem.getSymbol());
		Table table = dataManager.getTable(featureLayer.getFeatureClass().getName());
		// The field and table names are joined straight into the SQL, so each distinct column
		// value comes back as one row.
		String sql = "SELECT DISTINCT "+ selectField.sFieldName +" FROM "+ table.getTableName();
		final RecordSet rs = table.getDataProvider().rawQuery(sql);
		String title = "";
        // The prompt text depends on the count: 620 rows gives the fixed "大于500个" wording, while
        // 350 rows gives "添加分类项过多（350个）".
        if(rs.getDataRows().size() > 500) {
            title = "添加分类项过多（大于500个），此操作将会等待较长时间，是否继续?";
        }
		if (title.equals("")) {
			title = "添加分类项过多（" + rs.getDataRows().size()
					+ "个），此操作将会等待较长时间，是否继续?";
		}
		// With MAXCOUNT at 200, 199 distinct values build at once, while 200 or more wait for the
		// dialog. So the count-based prompt is only seen for 200 to 500 rows.
		if (rs.getDataRows().size() >= MAXCOUNT) {
			AlertDialogs.getInstance().showCustomViewDialog(this, Constances.app_name, title, false, new AlertDialogs.DialogOnClickListener() {

				@Override
				public void onClickListener(View v, Dialog dialog) {
					dialog.dismiss();
					// Any button other than cancel confirms, and the dialog is dismissed in both
					// cases.
					if (v.getId() != R.id.dialog_cancel) {
						addAllUniqueValue(rs);
					}
				}
			});
		} else {
			addAllUniqueValue(rs);
		}
	}

    /**
     * 添加所有唯一值
     *
     * @param rs
     */
    private void addAllUniqueValue(final RecordSet rs) {
	    MZLog.MZStabilityLog("");
        // The rows are turned into classes inside a CommonTask that shows a "请稍候" message, and the
        // list is refreshed in its result callback.
        CommonTask comm = new CommonTask(this, "请稍候", new CommonTaskListener() {

            @Override
            public Object doingOperate() {
                // isClear is fixed at true, so the first branch always runs and the result always
                // holds only the rows' values plus the copied default item.
                boolean isClear = true;
                UniqueValueFeatureRender newRenderer;
                if (isClear
                        || renderer == null
                        || !renderer.getRendererFields().equals(
                        selectField.sFieldName)) {
                    newRenderer = new UniqueValueFeatureRender(selectField.sFieldName,
                            featureLayer.getGeometryType());
                    newRenderer.setDefaultRendererItem(renderer.getDefaultRendererItem()
                            .getLabelName(), renderer.getDefaultRendererItem()
                            .getSymbol());
                } else {
                    newRenderer = renderer;
                }
                // Tracks values added in this pass, so a value appearing in several rows yields
                // one class.
                List<String> values = new ArrayList<String>();
                ArrayList<DataRow> rows = rs.getDataRows();
                String sField = selectField.sFieldName;

                int color = Color.BLACK;
                // The border width starts at 1 but is replaced by the default polygon symbol's
                // width whenever that branch runs; newRenderer shares the default symbol copied
                // from renderer, so both checks see the same symbol.
                float borderWidth = 1;
                boolean isSimplePolygonSymbol = renderer.getDefaultRendererItem().getSymbol() instanceof SimplePolygonSymbol;
                if(isSimplePolygonSymbol){
                    SimplePolygonSymbol sym = (SimplePolygonSymbol)newRenderer.getDefaultRendererItem().getSymbol();
                    color = sym.getBorderColor();
                    borderWidth = sym.getBorderWidth();
                }

                GeometryType type = featureLayer.getGeometryType();
                for (int i = 0; i < rows.size(); i++) {
                    String value = rows.get(i).getValue(sField);
                    // Labels come from getValueName, while the class is matched by the raw value
                    // from getValue.
                    if (!values.contains(value)
                            && newRenderer.getRendererItemToValue(value) == null) {
                        values.add(value);
                        if(isSimplePolygonSymbol){
                            newRenderer.addRendererItem(rows.get(i).getValueName(sField),
                                    value, SymbolUtils.createSymbol(type,
                                            color, getColorRandom(), true,borderWidth, 1));
                        }else{
                            newRenderer.addRendererItem(rows.get(i).getValueName(sField),
                                    value, SymbolUtils.createSymbol(type,
                                            getColorRandom(), getColorRandom(), true, 0.2f, 1));
                        }
                    }
                }
                // The renderer is swapped only after every row is handled, and the callback below
                // reads this field rather than the result argument.
                renderer = newRenderer;
                return renderer;
            }

            @Override
            public boolean resultOperate(Context mContext, Object result) {
                // Replaces the list adapter so the list shows the new renderer's classes.
                renderAdapter = new OthersRenderAdapter(
                        FeatureLayerRendererActivity.this, renderer);
                renderAdapter.setSelectField(selectField);
                otherRenderList.setAdapter(renderAdapter);
                return false;
            }

            @Override
            public void resultCancel(Context mContext) {

            }
        });
        comm.execute();
    }

	/**
	 * 添加单个值
	 */
	private void addOneValue() {
		// Each call builds a fresh dialog view, so no previous choice or text carries over.
		initDialogView();

		dicValue.clear();
		dicAliasValue.clear();
		// For dictionary fields only the spinner is used, listing names whose codes sit at the
		// same index in dicValue.
		if (!TextUtils.isEmpty(selectField.sCodeTablePK)) {
			oneRenderEdit.setVisibility(View.GONE);
			oneRenderCheck.setVisibility(View.GONE);

			Table table = dataManager.getTable(featureLayer.getFeatureClass().getName());
			ArrayList<DictionaryItem> items = table.getFieldDictionary(selectField).getDictionaryItems();
			for (int i = 0; i < items.size(); i++) {
				dicValue.add(items.get(i).code);
				dicAliasValue.add(items.get(i).name);
			}

			// The spinner shows aliases, while the click handler reads the code from dicValue at
			// the selected position.
			ArrayAdapter<String> dicAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, dicAliasValue);
			dicAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			oneRenderName.setText(TextUtils.isEmpty(selectField.sFieldAliasName) ? selectField.sFieldName : selectField.sFieldAliasName);
			oneRenderSpinner.setAdapter(dicAdapter);

		} else {
			oneRenderEdit.setVisibility(View.GONE);
			oneRenderCheck.setVisibility(View.VISIBLE);
			Table table = dataManager.getTable(featureLayer
					.getFeatureClass().getName());
			// Loads the field from every row with a "1=1" filter and keeps each value once, in
			// first-seen order.
			RecordSet rs = table.Query("["+ selectField.sFieldName +"]", "1=1");
			for (int i = 0; i < rs.getDataRows().size(); i++) {
				String value = rs.getDataRows().get(i).getValue(selectField.sFieldName);
				if (!dicValue.contains(value)) {
					dicValue.add(value);
				}
			}
			// An empty table still gives the spinner one blank entry, so getSelectedItemPosition
			// has an index to read.
			if (dicValue.size() == 0) {
				dicValue.add("");
			}
			ArrayAdapter<String> dicAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, dicValue);
			dicAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			oneRenderName.setText(TextUtils.isEmpty(selectField.sFieldAliasName) ? selectField.sFieldName : selectField.sFieldAliasName);
			oneRenderSpinner.setAdapter(dicAdapter);
		}

        // 弹出对话框,点击确定按钮,添加分类项
        AlertDialogs.getInstance().showCustomViewDialog(this, view,
                Constances.app_name, new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener(View v, Dialog dialog) {
                        // When the field changed, a new renderer is built here. Like the bulk
                        // adds, it keeps the old default item's label and symbol.
                        if (!selectField.sFieldName.equals(renderer.getRendererFields())){
                            FeatureRendererItem defItem = renderer.getDefaultRendererItem();
                            renderer = new UniqueValueFeatureRender(
                                    selectField.sFieldName,
                                    featureLayer.getGeometryType());
                            renderer.setDefaultRendererItem(defItem.getLabelName(), defItem.getSymbol());
                        }
                        // A dictionary field gets the code from dicValue and the label from
                        // dicAliasValue at the same spinner position.
                        if (!TextUtils.isEmpty(selectField.sCodeTablePK)) {
                            int iPosition = oneRenderSpinner
                                    .getSelectedItemPosition();
                            // On a duplicate, the return skips dismiss, so the dialog stays open
                            // for another choice.
                            if (renderer.getRendererItemToValue(dicValue
                                    .get(iPosition)) != null) {
                                Toast.makeText(FeatureLayerRendererActivity.this, "已有此渲染项", Toast.LENGTH_LONG)
                                        .show();
                                return;
                            }
                            // Matches the bulk adds: polygon classes take the default symbol's
                            // border colour and width with a random fill.
                            if (renderer.getDefaultRendererItem().getSymbol() instanceof SimplePolygonSymbol){
                                SimplePolygonSymbol sym = (SimplePolygonSymbol)renderer.getDefaultRendererItem().getSymbol();
                                renderer.addRendererItem(dicAliasValue.get(iPosition),
                                        dicValue.get(iPosition),
                                        SymbolUtils.createSymbol(featureLayer.getGeometryType(),
                                                sym.getBorderColor(), getColorRandom(), true,
                                                sym.getBorderWidth(), 1));
                            }else{
                                renderer.addRendererItem(dicAliasValue.get(iPosition),
                                        dicValue.get(iPosition),
                                        SymbolUtils.createSymbol(featureLayer.getGeometryType(),
                                                getColorRandom(), getColorRandom(), true, 0.2f, 1));
                            }
                        }else{
                            // With the box checked, the spinner's column value is used as both
                            // label and value; unchecked, the typed text is used for both.
                            if (oneRenderCheck.isChecked()) {
                                int iPosition = oneRenderSpinner.getSelectedItemPosition();
                                if (renderer.getRendererItemToValue(dicValue.get(iPosition)) != null) {
                                    Toast.makeText(FeatureLayerRendererActivity.this, "已有此渲染项", Toast.LENGTH_LONG)
                                            .show();
                                    return;
                                }
                                renderer.addRendererItem(dicValue.get(iPosition),
                                        dicValue.get(iPosition),
                                        SymbolUtils.createSymbol(featureLayer.getGeometryType(),
                                                getColorRandom(), getColorRandom(), true, 0.2f, 1));
                            } else {
                                // An empty edit box is checked and added like any other text.
                                if (renderer.getRendererItemToValue(oneRenderEdit.getText()
                                        .toString()) != null) {
                                    Toast.makeText(FeatureLayerRendererActivity.this, "已有此渲染项", Toast.LENGTH_LONG)
                                            .show();
                                    return;
                                }
                                renderer.addRendererItem(oneRenderEdit.getText().toString(), oneRenderEdit
                                        .getText().toString(),
                                        SymbolUtils.createSymbol(featureLayer.getGeometryType(),
                                                getColorRandom(), getColorRandom(), true, 0.2f, 1));
                            }
                        }

                        // Dismissal happens only after a class was added, since every duplicate
                        // path returns before this point.
                        dialog.dismiss();

                        renderAdapter = new OthersRenderAdapter(FeatureLayerRendererActivity.this,
                                renderer);
                        renderAdapter.setSelectField(selectField);
                        otherRenderList.setAdapter(renderAdapter);
                    }
                });
    }

	private void initDialogView() {
		// Views are fetched from the freshly inflated layout, and the fields are overwritten on
		// each call.
		view = LayoutInflater.from(this).inflate(R.layout.add_render_one, null);
		oneRenderName = (TextView) view.findViewById(R.id.one_render_name);
		oneRenderSpinner = (Spinner) view.findViewById(R.id.one_render_spinner);
		oneRenderCheck = (CheckBox) view.findViewById(R.id.one_render_check);
		oneRenderEdit = (EditText) view.findViewById(R.id.one_render_edit);
		// 控件的切换
		oneRenderCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking the box switches from free text to picking an existing column
						// value, and unchecking switches back.
						if (isChecked) {
							oneRenderEdit.setVisibility(View.GONE);
							oneRenderSpinner.setVisibility(View.VISIBLE);
						} else {
							oneRenderEdit.setVisibility(View.VISIBLE);
							oneRenderSpinner.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * 进入符号编辑界面
	 *
	 * @param labelItem
	 */
	public void startEditSymbol(FeatureRendererItem labelItem, boolean isDef) {
	    MZLog.MZStabilityLog("");
		Intent intent = null;
		// The editor screen is chosen by the symbol's concrete class; any other symbol type leaves
		// intent null and nothing happens.
		if (labelItem.getSymbol() instanceof SimplePolygonSymbol) {
			intent = new Intent(this, FeatureLayerRendererEditPolygon.class);
		} else if (labelItem.getSymbol() instanceof SimplePolylineSymbol) {
			intent = new Intent(this, FeatureLayerRendererEditLine.class);
		} else if (labelItem.getSymbol() instanceof SimplePointSymbol) {
			intent = new Intent(this, FeatureLayerRendererEditPoint.class);
		}

		if (intent != null) {
			// The editor receives only names and flags, not the renderer, so the layer and map
			// file are updated first.
			save();
			// 传值
			String renderField = renderer.getRendererFields();
			String alias = "";
				// Without a break, the last field with a matching name wins; alias stays empty if
				// no field matches, or if the matching field has no alias.
				for (int i = 0; i < fieldsUse.size(); i++) {
					if (renderField.equals(fieldsUse.get(i).sFieldName)) {
						alias = fieldsUse.get(i).sFieldAliasName;
					}
				}
			// The item is identified to the editor by its expression, and ISDEF tells it whether
			// this is the default class.
			intent.putExtra("RENDERERITEMNAME", labelItem.getExpression());
			intent.putExtra("FeatureLayerName", featureLayerName);
			intent.putExtra("ISDEF", isDef);
			intent.putExtra("SELECTFIELD", alias);
			startActivity(intent);
		}
	}

	private View.OnClickListener defaultEdit = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startEditSymbol(renderer.getDefaultRendererItem(), true);
		}
	};

	/**
	 * @return 随机color
	 */
	public int getColorRandom() {
		// Each channel is Math.random() * 255 truncated to an int, giving 0 to 254, so full
		// intensity 255 never appears.
		int red = (int) (Math.random() * 255);
		int green = (int) (Math.random() * 255);
		int blue = (int) (Math.random() * 255);
		return Color.rgb(red, green, blue);
	}

	private ButtonBar.OnBarClickListener buttonBarListener = new ButtonBar.OnBarClickListener() {
		@Override
		public void onBarClick(View view, int flag) {
			// The flags match the order the four buttons were added in initData.
			switch (flag) {
				case 0:
					// 全选
					renderAdapter.selectAll();
					break;
				case 1:
					// 反选
					renderAdapter.reverseSelect();
					break;
				case 2:
					// 删除
					renderAdapter.deleteSelect(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							buttonBar.setVisibility(View.GONE);
						}
					});
					break;
				case 3:
					// 取消
					renderAdapter.setState(MListAdapter.STATE_NORMAL);
					buttonBar.setVisibility(View.GONE);
					break;
			}
		}

		@Override
		public void onBarClosed() { }
	};

	/**
	 * Returns the current renderer, which the add actions may have replaced since the screen
	 * opened.
	 */
	public UniqueValueFeatureRender getRenderer() {
		return renderer;
	}
}
