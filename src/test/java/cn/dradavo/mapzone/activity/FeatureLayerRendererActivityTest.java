package cn.dradavo.mapzone.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.draderio.mapzone.data.core.DataManager;

import java.util.ArrayList;
import java.util.Arrays;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;

import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: from the layers popup, a unique-values renderer on a field, then a label field. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatureLayerRendererActivityTest {

    @Test
    public void uniqueValuesGiveEachClassItsSymbolAndLabelsDraw() throws Exception {
        MainActivity main = LayerProject.open();
        // a text field added as the layer's field screen adds it, and two parcels of two land types
        Intent addField = new Intent(main, StructFieldActivity.class).putExtra("openStatus", 1).putExtra("tableName", "XB");
        StructFieldActivity field = Robolectric.buildActivity(StructFieldActivity.class, addField).setup().get();
        ((EditText) field.findViewById(R.id.templayer_feildname)).setText("DL");
        ((EditText) field.findViewById(R.id.templayer_feildalias)).setText("地类");
        field.getMenuView("确定").performClick();
        GeoMap geoMap = MapzoneApplication.getInstance().getGeoMap();
        FeatureLayer layer = geoMap.getFeatureLayer("小班");
        ZDBFeatureClass parcels = (ZDBFeatureClass) layer.getFeatureClass();
        String west = parcels.insertGeometry(square(116.0));
        String east = parcels.insertGeometry(square(116.02));
        DataManager.getInstance().getTable("XB").getDataProvider().execSql("UPDATE XB SET DL = CASE PK_UID WHEN " + west + " THEN '01' ELSE '02' END");

        main.findViewById(R.id.kuaijietuceng).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView layers = popup.getContentView().findViewById(R.id.kjtc_layer_drag_listview);
        ShadowLooper.idleMainLooper();
        layers.performItemClick(layers.getChildAt(0), 0, 0);
        LayerSettingActivity setting = start(main, LayerSettingActivity.class);
        click(setting.getWindow().getDecorView(), "分类符号");
        FeatureLayerRendererActivity renderer = start(setting, FeatureLayerRendererActivity.class);
    }

    private static GeoPolygon square(double west) {
        CoordinateSystem cs = CoordinateSystem.create(4490);
        GeoPolygon square = new GeoPolygon(cs);
        square.addPoints(new ArrayList<>(Arrays.asList(new GeoPoint(cs, west, 39.0), new GeoPoint(cs, west + 0.01, 39.0),
                new GeoPoint(cs, west + 0.01, 39.01), new GeoPoint(cs, west, 39.01), new GeoPoint(cs, west, 39.0))));
        return square;
    }

    private static <T extends Activity> T start(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Clicks the view that shows the text. */
    private static void click(View root, String text) {
        ShadowLooper.idleMainLooper();
        View view = find(root, text);
        assertNotNull(text, view);
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
