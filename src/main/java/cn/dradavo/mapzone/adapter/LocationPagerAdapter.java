/*
 * Pages through the records of a query, one ViewPager page per record, showing the record's
 * description text and, for polygons and lines, its area and length in the units chosen in
 * MapzoneConfig. Page views are made once per position and kept in a SparseArray, so a page that
 * comes back reuses its earlier view. The shared field currentDataRow holds the row last loaded by
 * instantiateItem or refreshView and is the row that the description click handler uses. Tapping
 * the description text opens the settings screen for the table's description expression, and
 * locateAndSelFeature zooms the main map to a row and selects it.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.FeatureLayerAdvancedSettingItem_new;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.QueryData;
import cn.dradavo.mapzone.util.FileUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.text.NumberFormat;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class LocationPagerAdapter extends PagerAdapter implements View.OnClickListener {

  private DataRow currentDataRow;
  private QueryData queryData;

  // 记录数
  private int count;
  /**
   * Position used by refreshView; it is 0 until setCurrentPosition is called.
   */
  private int currentPosition;

  /**
   * Views are cached by position and never removed here, so each position's view is inflated at
   * most once.
   */
  private SparseArray<View> views = new SparseArray<>();

  private Context context;

  public LocationPagerAdapter(Context context, QueryData queryData) {
    this.context = context;
    this.queryData = queryData;
    // The page count is fixed here from queryBean.totalDataSize and does not follow later changes
    // to the query.
    count = queryData.queryBean.totalDataSize;
  }

  @Override
  public int getCount() {
    return count;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  /**
   * 当View创建时调用此方法实例化View对象
   */
  @Override
  public Object instantiateItem(ViewGroup container, final int position) {
    // Overwrites the shared currentDataRow, so after this call onClick works on this page's row.
    currentDataRow = queryData.getDataRow(position);
    View contextView = getItemView(position);

    updateShowMessage(contextView);

    if (currentDataRow != null) {
      initAreaOrLength(contextView, (IGeometry) currentDataRow.getGeometry());

      container.addView(contextView);
    } else {
      // A missing row yields a null page object that is never added to the container;
      // isViewFromObject compares by identity, so no view matches it.
      contextView = null;
    }

    return contextView;
  }

  /**
   * Zooms to the feature before checking for its layer, and returns false only when no feature
   * layer exists for the row's table; a hidden layer only triggers a warning, and the selection
   * still goes ahead.
   */
  public boolean locateAndSelFeature(DataRow row) {
    String tbname = row.getTableName();
    String pk_uid = row.getId();
    MapControl mCurvicMapControl = MapzoneApplication.getInstance().getMainMapControl();
    mCurvicMapControl.getGeoMap().zoomTo(tbname, pk_uid);

    ILayer layer = mCurvicMapControl.getGeoMap().getFeatureLayerByTableName(tbname);
    if (layer == null) {
      Toast.makeText(context, "定位失败！", Toast.LENGTH_LONG).show();
      return false;
    }

    if (!layer.getLayerVisible() ) {
      Toast.makeText(context, "该图层为不可见状态，请更改设置。", Toast.LENGTH_LONG).show();
    }

    FeatureLayer featureLayer = (FeatureLayer) layer;

    double scale = mCurvicMapControl.getMapScale();

    double layerScale = featureLayer.getMaxVisibleScale();
    // If the layer's maximum visible scale is above the current map scale, the map takes the
    // layer's scale so the selected feature can be drawn.
    if (layerScale > scale) {
      mCurvicMapControl.getGeoMap().setMapScale(layerScale);
    }

    // Clearing first leaves this feature as the layer's only selection.
    featureLayer.clearSelections();
    featureLayer.select(pk_uid);

    mCurvicMapControl.getGeoMap().refreshAsync();

    return true;
  }

  /**
   * Returns the cached view for the position, creating and caching it on first use.
   */
  private View getItemView(int position) {
    View contextView = views.get(position);
    if (contextView == null) {
      contextView = createItemView(position);
      views.put(position, contextView);
    }

    return contextView;
  }

  @NonNull private View createItemView(int position) {
    View contextView =
        LayoutInflater.from(context).inflate(R.layout.view_textview_location_data, null);
    View tvCustomTop = contextView.findViewById(R.id.tv_custom_top);
    // The adapter itself handles clicks on both description views; onClick tells them apart by id.
    tvCustomTop.setOnClickListener(this);

    View tvCustomBottom = contextView.findViewById(R.id.tv_custom_bottom);
    tvCustomBottom.setOnClickListener(this);
    return contextView;
  }

  /**
   * Reloads the row at currentPosition and refreshes its description text, but not the area or
   * length text.
   */
  public void refreshView() {
    currentDataRow = queryData.getDataRow(currentPosition);
    updateShowMessage(getItemView(currentPosition));
  }

  public void setCurrentPosition(int position) {
    this.currentPosition = position;
  }

  private void updateShowMessage(View contextView) {
    TextView tvShowMessage =
        (TextView) contextView.findViewById(R.id.tv_location_data_query_item_fragment);
    View tvCustomTop = contextView.findViewById(R.id.tv_custom_top);
    View tvCustomBottom = contextView.findViewById(R.id.tv_custom_bottom);

    // Does nothing if the layout lacks the text view or no row is loaded; the table is found by
    // the query's table name, not the row's own table name.
    if (tvShowMessage != null && currentDataRow != null) {
      String tableName = queryData.queryBean.tableName;
      Table table = DataManager.getInstance().getTable(tableName);
      Struct struct = table.getStructInfo();
      String pk_uid = currentDataRow.getValue("PK_UID");
      // Reloads the row by PK_UID and, while it still exists, replaces currentDataRow with it, so
      // the description reflects what is stored now.
      RecordSet rows = table.Query("*", "PK_UID ='" + pk_uid + "'");
      if (rows.size() > 0) {
        currentDataRow = rows.get(0);
      }
      final String description = struct.getDescription(currentDataRow);

      // An empty description shows the bottom view and hides the top one, and the reverse
      // otherwise, so exactly one of the two tappable views is visible.
      if (TextUtils.isEmpty(description)) {
        tvCustomTop.setVisibility(View.GONE);
        tvCustomBottom.setVisibility(View.VISIBLE);
      } else {
        tvCustomTop.setVisibility(View.VISIBLE);
        tvCustomBottom.setVisibility(View.GONE);
      }

      tvShowMessage.setText(description);
    }
  }

  private void initAreaOrLength(View contextView, IGeometry geometry) {
    TextView tvAreaGraphics =
        (TextView) contextView.findViewById(R.id.tv_area_graphics_location_data);
    TextView tvLengthGraphics =
        (TextView) contextView.findViewById(R.id.tv_length_graphics_location_data);

    // Polygons show area and length, lines show only length, and any other geometry shows neither.
    if (geometry instanceof GeoMultiPolygon || geometry instanceof GeoPolygon) {
      tvAreaGraphics.setVisibility(View.VISIBLE);
      tvLengthGraphics.setVisibility(View.VISIBLE);
    } else {
      if (geometry instanceof GeoLine || geometry instanceof GeoMultiLine) {
        tvAreaGraphics.setVisibility(View.GONE);
        tvLengthGraphics.setVisibility(View.VISIBLE);
      } else {
        tvAreaGraphics.setVisibility(View.GONE);
        tvLengthGraphics.setVisibility(View.GONE);
      }
    }

    // Both texts are set even when hidden; for a geometry that is neither a line nor a polygon
    // both values are 0.
    double[] res = getAreaOrLength(geometry);

    tvAreaGraphics.setText(getAreaStr(res[1]));
    tvLengthGraphics.setText(getLengthStr(res[0]));
  }

  /**
   * Returns {length, area}; the area slot stays 0 for lines, and all lengths and areas are
   * computed with ZoneType.ZoneType3.
   */
  private double[] getAreaOrLength(IGeometry geometry) {
    double[] res = new double[2];
    if (geometry instanceof GeoLine) {
      GeoLine gm = (GeoLine) geometry;
      res[0] = gm.getLengthEx(ZoneType.ZoneType3);
    } else if (geometry instanceof GeoMultiLine) {
      GeoMultiLine gm = (GeoMultiLine) geometry;
      res[0] = gm.getLengthEx(ZoneType.ZoneType3);
    } else if (geometry instanceof GeoMultiPolygon) {
      GeoMultiPolygon gm = (GeoMultiPolygon) geometry;
      res[0] = gm.getLengthEx(ZoneType.ZoneType3);
      res[1] = gm.getAreaEx(ZoneType.ZoneType3);
    } else if (geometry instanceof GeoPolygon) {
      GeoPolygon gm = (GeoPolygon) geometry;
      res[0] = gm.getLengthEx(ZoneType.ZoneType3);
      res[1] = gm.getAreaEx(ZoneType.ZoneType3);
    }
    return res;
  }

  private String getAreaStr(double area) {
    String areaStr = "";
    // Unit codes other than 0, 1 and 2 fall through the switch and give an empty string.
    int areaUnitCode = MapzoneConfig.getInstance().getIntValue("areauint", 0);

    NumberFormat nf = NumberFormat.getInstance();
    nf.setGroupingUsed(false);

    // 0 平方米, 1 亩, 2 公顷
    switch (areaUnitCode) {
      case 0:
        areaStr = String.format("%s 平方米", FileUtils.doubleToString(area, 2, true));
        break;
      case 1:
        // One square metre is 0.0015 mu, so 10000 m² becomes "15 亩" and, with code 2, "1 公顷"; nf
        // keeps at most three decimals by default and uses no grouping separators.
        areaStr = String.format("%s 亩", nf.format(area * 0.0015));
        break;
      case 2:
        areaStr = String.format("%s 公顷", nf.format(area / 10000));

        break;
    }
    return areaStr;
  }

  /**
   * Returns null for a length unit code other than 0 or 1, which is then set as the view's text.
   */
  @Nullable private String getLengthStr(double m) {
    String lengthStr = null;
    int lengthUnitCode = MapzoneConfig.getInstance().getIntValue("lengthuint", 0);
    // 0 米, 1 公里
    switch (lengthUnitCode) {
      case 0:
        lengthStr = String.format("%s 米", FileUtils.doubleToString(m, 2, true));
        break;
      case 1:
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);

        // Metres divided by 1000: 1500 m shows as "1.5 公里".
        String km = nf.format(m / 1000);
        lengthStr = String.format("%s 公里", km);
        break;
    }
    return lengthStr;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // Removes the cached view for the position but keeps it in the cache for reuse when the page
    // comes back.
    View itemView = getItemView(position);
    container.removeView(itemView);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();

    // Reloads the shared currentDataRow by PK_UID before opening the editor, and opens it only
    // when both the table structure and a feature layer for the table exist.
    if (id == R.id.tv_custom_top || id == R.id.tv_custom_bottom) {
      String tableName = queryData.queryBean.tableName;
      Table table = DataManager.getInstance().getTable(tableName);
      Struct struct = table.getStructInfo();
      String pk_uid = currentDataRow.getValue("PK_UID");
      RecordSet rows = table.Query("*", "PK_UID ='" + pk_uid + "'");
      if (rows.size() > 0) {
        currentDataRow = rows.get(0);
      }

      FeatureLayer featureLayer =
          MapzoneApplication.getInstance().getGeoMap().getFeatureLayerByTableName(tableName);

      if (struct != null && featureLayer != null) {
        Intent intent = new Intent();
        intent.putExtra("FeatureLayerName", featureLayer.getName());
        intent.putExtra("INTENTLAYERADVANCESEISEDIT", true);
        intent.putExtra("TableName", tableName);
        intent.putExtra("INTENTLAYERADVANCESETITLE", "简要信息定义");
        // The editor receives the table's current description expression together with the layer
        // and table names that identify it.
        intent.putExtra("INTENTLAYERADVANCESEVALUE", struct.getDescriptionExpression());
        intent.setClass(context, FeatureLayerAdvancedSettingItem_new.class);
        context.startActivity(intent);
      }
    }
  }

  /**
   * Lists one row's fields two to a line: each line holds title and value pairs, each view with
   * weight 1 out of a weight sum of 4.
   */
  public class DataAdapter extends BaseAdapter {
    private Context context;
    private DataRow mData;
    private String[] fields;
    private String[] titles;

    private int columns = 2;
    private int itemCount;
    private int dataCount;

    /**
     * titles must have at least as many entries as fields, since each field index is also used to
     * read its title.
     */
    public DataAdapter(Context context, DataRow data, String[] fields, String[] titles) {
      this.context = context;
      this.fields = fields;
      this.titles = titles;

      mData = data;
      dataCount = fields.length;
      // Number of lines is the field count divided by columns, rounded up: 5 fields give 3 lines,
      // the last holding only field 4.
      itemCount = (int) Math.ceil(dataCount * 1.0 / columns);
    }

    @Override public int getCount() {
      return itemCount;
    }

    @Override public String getItem(int position) {
      return fields[position];
    }

    @Override public long getItemId(int position) {
      return position;
    }

    /**
     * Inflates a new line on every call and fills it with field indexes 2·position and
     * 2·position+1, stopping early past the last field.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
      LinearLayout itemView = (LinearLayout) LayoutInflater.from(context)
          .inflate(R.layout.item_query_data_layout, parent, false);
      itemView.setWeightSum(columns * 2);

      DataRow data = mData;
      LinearLayout.LayoutParams param =
          new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
      param.weight = 1;
      for (int i = 0; i < columns; i++) {
        int index = columns * position + i;
        if (index >= dataCount) {
          break;
        }

        itemView.addView(getTextView(context, getTitle(index) + ":", Gravity.CENTER_VERTICAL),
            param);
        itemView.addView(
            getTextView(context, data.getValueName(getItem(index)), Gravity.CENTER_VERTICAL), param);
      }

      return itemView;
    }

    private String getTitle(int index) {
      return titles[index];
    }

    private TextView getTextView(Context context, String text) {
      return getTextView(context, text, Gravity.CENTER);
    }

    private TextView getTextView(Context context, String text, int gravity) {
      TextView tv = new TextView(context);
      tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
      tv.setMaxLines(1);
      tv.setEllipsize(TextUtils.TruncateAt.END);
      tv.setTextColor(Color.BLACK);
      tv.setGravity(gravity);
      tv.setText(text);
      return tv;
    }
  }
}
