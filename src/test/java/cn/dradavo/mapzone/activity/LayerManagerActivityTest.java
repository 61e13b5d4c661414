/*
 * Checks the layer manager reached from the layer popup's 高级管理 entry. The test creates a point
 * layer through the manager's menu and hands that screen's result back, because Robolectric does
 * not deliver it. It then drags the new row above the first and expects the map's layer order to
 * change too. Finally it follows the row's menu to the layer settings and on to grouping
 * statistics. Each screen is built from the intent its predecessor started, so the steps must run
 * in this order.
 */
package cn.dradavo.mapzone.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.groupingstatistics.GroupingStatisticsActivity;
import cn.dradavo.mapzone.util.ExchangeScreens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The layer popup's 高级管理 opens the layer manager, which lists, reorders and edits the
 * layers, and lists one created from its menu; a layer's settings group its table.
 */
@RunWith(RobolectricTestRunner.class)
public class LayerManagerActivityTest {

    @Test
    public void advancedManagementListsReordersAndEditsLayersAndListsOneCreatedThere() throws Exception {
        MainActivity main = LayerProject.open();
        LayerProject.layers(main);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // 高级管理 is an entry of the popup's function grid, picked by its shown text.
        ExchangeScreens.click((AdapterView<?>) popup.findViewById(R.id.kuaijietuceg_gva), "高级管理");
        LayerManagerActivity manager = LayerProject.start(main, LayerManagerActivity.class);
        ListView list = manager.findViewById(R.id.layer_drag_listview);
        // A new project from LayerProject.open has only its 小班 layer.
        assertEquals(1, list.getAdapter().getCount());

        // its menu's 创建图层: a point layer, listed on return
        ((ViewGroup) manager.findViewById(R.id.menu_bar_activity_base)).getChildAt(0).performClick();
        LayerProject.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "创建图层");
        // The request is kept so its intent can be paired with the create screen's result below.
        ShadowActivity.IntentForResult request = shadowOf(manager).getNextStartedActivityForResult();
        CreateLayerActivity create = Robolectric.buildActivity(CreateLayerActivity.class, request.intent).setup().get();
        LayerProject.createLayer(create, "DCD", "调查点", R.id.templayeredit_layertype_point);
        // Robolectric does not route a finished activity's result, so the manager is handed the
        // create screen's result code and intent by hand.
        shadowOf(manager).receiveResult(request.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        // The list gains the new point layer, going from one row to two.
        assertEquals(2, list.getAdapter().getCount());

        // the new layer's row is dragged above the first one, and the map's layers follow
        ShadowLooper.idleMainLooper();
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        // A press one pixel into the second row, released 10 ms later one pixel into the first
        // row, drags the new layer to the top.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, second.getTop() + 1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, first.getTop() + 1, 0));
        // The reorder reaches the map: its first data layer is now 调查点.
        assertEquals("调查点", MapzoneApplication.getInstance().getGeoMap().getDataLayers().get(0).getName());

        // a row's menu edits its layer
        ShadowLooper.idleMainLooper();
        // Row 0 now holds 调查点, so its more button edits that layer.
        list.getChildAt(0).findViewById(R.id.mlist_item_more).performClick();
        LayerProject.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "图层属性");
        LayerSettingActivity setting = LayerProject.start(manager, LayerSettingActivity.class);
        // The settings screen is told the layer by its alias, 调查点.
        assertEquals("调查点", setting.getIntent().getStringExtra("FeatureLayerName"));

        // the layer's 分组统计 groups its table
        ((ViewGroup) setting.findViewById(R.id.menu_bar_activity_base)).getChildAt(0).performClick();
        LayerProject.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "分组统计");
        GroupingStatisticsActivity statistics = LayerProject.start(setting, GroupingStatisticsActivity.class);
        // Grouping statistics gets the table name, DCD, not the alias the settings screen was
        // given.
        assertEquals("DCD", statistics.getIntent().getStringExtra(GroupingStatisticsActivity.INTENT_KEY_TALENAME));
    }
}
