/*
 * Robolectric tests of the layer-creation screen. The first opens a project's main screen and goes
 * from its layers popup to the creation screen to add a point layer with one field. It then drags
 * the new row above the old one and hides the old one, checking the map's layer order, visibility
 * and the saved map document. The second adds a field, recreates the screen and checks the field
 * is kept, then checks that a freshly built screen lists none.
 */
package cn.dradavo.mapzone.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.draderio.mapzone.data.core.DataManager;

import java.util.List;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.view.ShortcutLayerManagerPopupWindow;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.wiget.DragDropListView;

import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the main screen's layers popup, a layer with a field is created, then reordered and hidden. */
@RunWith(RobolectricTestRunner.class)
public class CreateLayerActivityTest {

    @Test
    public void layerIsCreatedThenReorderedAndHidden() throws Exception {
        MainActivity main = LayerProject.open();
        ShortcutLayerManagerPopupWindow shortcut = LayerProject.layers(main);
        // The popup is read as the application's latest popup window straight after the layers
        // popup opens, before any other popup could replace it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        content.findViewById(R.id.shortcut_create_layer_ll).performClick();
        // Robolectric only records the started intent, so the creation screen is built by hand
        // from that same intent to keep its extras.
        Intent createIntent = shadowOf(main).getNextStartedActivity();
        CreateLayerActivity create = Robolectric.buildActivity(CreateLayerActivity.class, createIntent).setup().get();

        LayerProject.createLayer(create, "DCD", "调查点", R.id.templayeredit_layertype_point, "SZ:树种");

        // back on the main screen, its popup shows the new layer, as the screen refreshes it on resume
        shortcut.refresh();
        // Two layers: the project's existing 小班 plus the new 调查点; the popup's list must show the
        // same count.
        assertEquals(2, MapzoneApplication.getInstance().getGeoMap().getDataLayers().size());
        DragDropListView list = content.findViewById(R.id.kjtc_layer_drag_listview);
        assertEquals(2, list.getAdapter().getCount());
        assertNotNull(DataManager.getInstance().getTable("DCD").getStructInfo().getStructField("SZ"));

        // the new layer's row is dragged by its handle above the first one, and the first one is hidden
        ShadowLooper.idleMainLooper();
        // Rows are read after the looper has run, so the list has laid out its children; row 0 is
        // 小班 and row 1 the new layer.
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        View handle = second.findViewById(R.id.fl_drag_view_layer_item);
        // The touch point is the handle's horizontal centre and one pixel below its top, offset by
        // the second row's top, so the press lands on the drag handle.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, second.getTop() + handle.getTop() + 1, 0));
        // The release is ten milliseconds later, one pixel inside the first row, so the dragged
        // row is dropped at position 0.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, first.getTop() + 1, 0));
        ShadowLooper.idleMainLooper();
        // After the reorder, row 1 holds 小班, so this toggles 小班's visibility and leaves 调查点 shown.
        list.getChildAt(1).findViewById(R.id.layer_show_shortcut_layer_setting).performClick();
        popup.dismiss();

        List<ILayer> layers = MapzoneApplication.getInstance().getGeoMap().getDataLayers();
        assertEquals("调查点", layers.get(0).getName());
        assertEquals("小班", layers.get(1).getName());
        assertTrue(layers.get(0).getLayerVisible());
        assertFalse(layers.get(1).getLayerVisible());
        // the map document is saved in the background as the popup closes
        MapProjects.await(() -> LayerProject.mzmap().matches("(?s).*name=\"调查点\".*name=\"小班\".*")
                && LayerProject.mzmap().matches("(?s).*name=\"小班\"[^>]* visible=\"false\".*"));
    }

    @Test
    public void fieldsAddedSurviveRotationAndANewScreenStartsEmpty() {
        ActivityController<CreateLayerActivity> screen = Robolectric.buildActivity(CreateLayerActivity.class).setup();
        screen.get().findViewById(R.id.templayeredit_addfield).performClick();
        StructFieldActivity field = LayerProject.start(screen.get(), StructFieldActivity.class);
        ((EditText) field.findViewById(R.id.templayer_feildname)).setText("SZ");
        ((EditText) field.findViewById(R.id.templayer_feildalias)).setText("树种");
        field.getMenuView("确定").performClick();

        // Recreate tears the screen down as a configuration change would and builds it again, so a
        // count of 1 means the added field was restored.
        screen.recreate();
        assertEquals(1, ((ListView) screen.get().findViewById(R.id.templayeredit_lv)).getAdapter().getCount());

        screen.get().finish();
        // This time the screen is finished and fully destroyed rather than recreated, so the next
        // instance must start with an empty field list.
        screen.pause().stop().destroy();
        CreateLayerActivity next = Robolectric.buildActivity(CreateLayerActivity.class).setup().get();
        assertEquals(0, ((ListView) next.findViewById(R.id.templayeredit_lv)).getAdapter().getCount());
    }
}
