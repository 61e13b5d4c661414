/*
 * Adds a text field to table XB through its field screen, gives three parcels two land-type
 * values, then sets a unique-values renderer and a label from the layers popup and checks them
 * both in the renderer objects and in the pixels drawn. The screen steps run in a fixed order: the
 * field must exist before the UPDATE writes it, and the renderer must be applied before the map is
 * read. square builds the parcels; pixel and marks project a map point to the screen and read the
 * rendered bitmap there; renderItems is polled until the renderer list fills. Last, a label style
 * is built from an XML fragment, written back and built again to check that the field order
 * survives.
 */
package cn.dradavo.mapzone.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.draderio.mapzone.data.core.DataManager;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.util.ExchangeScreens;

import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.UniqueValueFeatureRender;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.polygonsymbol.SimplePolygonSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.bean.XmlLayerLabelStyle;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils.XmlUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the layers popup, a unique-values renderer on a field, then a label field. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatureLayerRendererActivityTest {

    @Test
    public void uniqueValuesGiveEachClassItsSymbolAndLabelsDraw() throws Exception {
        // The project opened here has to hold the 小班 layer over table XB, since both are looked up
        // by name below and used without a null check.
        MainActivity main = LayerProject.open();
        // a text field added as the layer's field screen adds it, and three parcels of two land types
        Intent addField = new Intent(main, StructFieldActivity.class).putExtra("openStatus", 1).putExtra("tableName", "XB");
        // setup() takes the activity through create, start and resume, so its views exist before
        // the name and alias are typed in.
        StructFieldActivity field = Robolectric.buildActivity(StructFieldActivity.class, addField).setup().get();
        ((EditText) field.findViewById(R.id.templayer_feildname)).setText("DL");
        ((EditText) field.findViewById(R.id.templayer_feildalias)).setText("地类");
        // Pressing 确定 saves field DL into XB. The UPDATE below writes DL, so this has to come
        // first.
        field.getMenuView("确定").performClick();
        GeoMap geoMap = MapzoneApplication.getInstance().getGeoMap();
        FeatureLayer layer = geoMap.getFeatureLayer("小班");
        ZDBFeatureClass parcels = (ZDBFeatureClass) layer.getFeatureClass();
        parcels.insertGeometry(square(116.0));
        // The value insertGeometry returns is used as the PK_UID in the UPDATE, which picks out
        // this middle parcel, the one spanning 116.02 to 116.03.
        String east = parcels.insertGeometry(square(116.02));
        parcels.insertGeometry(square(116.04));
        // The CASE gives the middle parcel 02 and the west and east parcels 01, so there are
        // exactly two distinct values and two classes.
        DataManager.getInstance().getTable("XB").getDataProvider().execSql("UPDATE XB SET DL = CASE PK_UID WHEN " + east + " THEN '02' ELSE '01' END");

        LayerProject.layers(main);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView layers = popup.getContentView().findViewById(R.id.kjtc_layer_drag_listview);
        // Idling lets the popup's list lay out its rows, so getChildAt(0) returns a row and not
        // null.
        ShadowLooper.idleMainLooper();
        layers.performItemClick(layers.getChildAt(0), 0, 0);
        LayerSettingActivity setting = LayerProject.start(main, LayerSettingActivity.class);
        LayerProject.click(setting.getWindow().getDecorView(), "分类符号");
        FeatureLayerRendererActivity renderer = LayerProject.start(setting, FeatureLayerRendererActivity.class);
        Spinner fields = renderer.findViewById(R.id.renderer_field);
        // indexOf throws unless the spinner offers the alias 地类, so this also checks that the new
        // field reached the renderer screen.
        fields.setSelection(indexOf(fields, "地类"));
        // Idling runs the spinner's selection callback before the menu is opened.
        ShadowLooper.idleMainLooper();
        ((ViewGroup) renderer.findViewById(R.id.menu_bar_activity_base)).getChildAt(0).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_listadapter_popup);
        // Item 0 of the menu popup is clicked with a null view. The list is expected to fill from
        // DL's values.
        menu.performItemClick(null, 0, 0);
        // Two items means one class for 01 and one for 02. The await keeps polling until the list
        // is filled.
        MapProjects.await(() -> renderItems(renderer) == 2);
        // The renderer is read from the layer only after leaving by back, so the checks below
        // cover what leaving the screen keeps.
        renderer.findViewById(R.id.tool_bar_back).performClick();

        // one class a land type, each filled in its own colour inside the layer's border, and each parcel drawn so
        UniqueValueFeatureRender unique = (UniqueValueFeatureRender) layer.getFeatureRenderer();
        assertEquals("DL", unique.getRendererFields());
        SimplePolygonSymbol west = (SimplePolygonSymbol) unique.getRendererItemToValue("01").getSymbol();
        SimplePolygonSymbol eastSymbol = (SimplePolygonSymbol) unique.getRendererItemToValue("02").getSymbol();
        // Every class symbol has to share the default item's border colour; only the fill tells
        // the classes apart.
        int border = ((SimplePolygonSymbol) unique.getDefaultRendererItem().getSymbol()).getBorderColor();
        assertEquals(border, west.getBorderColor());
        assertEquals(border, eastSymbol.getBorderColor());
        int westFill = west.getFillColor();
        int eastFill = eastSymbol.getFillColor();
        // A centre of 116.025, 39.005 is the middle of the middle parcel. At scale 115000 all
        // three squares, 116.0 to 116.05, are meant to be on screen, so each centre can be
        // sampled.
        geoMap.SetMapCenter(116.025, 39.005);
        geoMap.setMapScale(115000);
        geoMap.refreshAsync();
        // refreshAsync draws in the background, so the test polls until the west centre shows the
        // west fill, then reads the other two.
        MapProjects.await(() -> pixel(geoMap, 116.005, 39.005) == westFill);
        assertEquals(eastFill, pixel(geoMap, 116.025, 39.005));
        // The east parcel at 116.04 also has DL 01, so its centre shows the same fill as the west
        // parcel.
        assertEquals(westFill, pixel(geoMap, 116.045, 39.005));
        assertNotEquals(westFill, eastFill);
        // No label is on yet, so every pixel in the window around the west centre is still the
        // fill.
        assertEquals(0, marks(geoMap, westFill));

        // one label of the land type, drawn over each parcel
        LayerProject.click(setting.getWindow().getDecorView(), "标注");
        FeatureLayerLabelActivity label = LayerProject.start(setting, FeatureLayerLabelActivity.class);
        label.findViewById(R.id.label_radio_one).performClick();
        Spinner text = label.findViewById(R.id.label_text_one);
        text.setSelection(indexOf(text, "地类"));
        ShadowLooper.idleMainLooper();
        ((CheckBox) label.findViewById(R.id.show_label)).setChecked(true);
        label.findViewById(R.id.tool_bar_back).performClick();
        // Back is expected to apply the label, so the visible flag is already set when the screen
        // has gone.
        assertTrue(layer.getLabelVisible());
        // Label text draws in pixels that differ from the fill, so a count above zero means a
        // label was drawn over the west parcel.
        MapProjects.await(() -> marks(geoMap, westFill) > 0);
        // a second label left on its placeholder field is asked about on leaving, not saved
        LayerProject.click(setting.getWindow().getDecorView(), "标注");
        label = LayerProject.start(setting, FeatureLayerLabelActivity.class);
        label.findViewById(R.id.label_radio_two).performClick();
        label.findViewById(R.id.tool_bar_back).performClick();
        // Leaving with the second label's field unchosen has to bring up this question instead of
        // saving.
        ExchangeScreens.dialogWith("还有未选择的标注字段,是否放弃修改?");
        MapProjects.close(main.getMapControl());

        // a label of a field divided by two joined ones keeps its order when saved and loaded
        Element xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
                "<Layer><LableStyle><Rule><CommonInfo off-set='0' priority='0'/><TextSymbolizer font-Size='7' bold-size='0' text-italicangle='0'/>"
                + "<LabelExpression><DivideLabel><Label expression='[A]'/><UnionLabel><Label expression='[B]'/><Label expression='[C]'/>"
                + "</UnionLabel></DivideLabel></LabelExpression></Rule></LableStyle></Layer>"))).getDocumentElement();
        XmlLayerLabelStyle style = new XmlLayerLabelStyle.Builder(XmlUtils.getChildElement(xml, "LableStyle")).build();
        Element saved = xml.getOwnerDocument().createElement("Layer");
        new XmlLayerLabelStyle.Translator(style).translate(saved);
        // Builder parses LableStyle, Translator writes it into the empty Layer element, and a
        // second Builder reads it back. getFields(false) lists A, then the UnionLabel's B and C,
        // each followed by a comma.
        assertEquals("A,B,C,", new XmlLayerLabelStyle.Builder(XmlUtils.getChildElement(saved, "LableStyle")).build().getLabel().getFields(false));
    }

    /**
     * Returns 0 while no adapter is set, so the await can poll before the renderer list is built.
     */
    private static int renderItems(FeatureLayerRendererActivity renderer) {
        ListView items = renderer.findViewById(R.id.other_render_list);
        return items.getAdapter() == null ? 0 : items.getAdapter().getCount();
    }

    /**
     * Items are compared with equals, so the adapter must hold the display strings themselves. A
     * missing text fails with an AssertionError carrying that text.
     */
    private static int indexOf(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (text.equals(spinner.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError(text);
    }

    /** Pixels around the west parcel's centre not in its fill. */
    private static int marks(GeoMap geoMap, int fill) {
        Bitmap map = geoMap.getRenderedCanvas().getBitmap();
        PointF p = geoMap.getTransform().mapPoint2ScreenPoint(new GeoPoint(CoordinateSystem.create(4490), 116.005, 39.005));
        int count = 0;
        for (int x = (int) p.x - 20; x <= p.x + 20; x++) {
            for (int y = (int) p.y - 10; y <= p.y + 10; y++) {
                count += map.getPixel(x, y) == fill ? 0 : 1;
            }
        }
        return count;
    }

    private static int pixel(GeoMap geoMap, double x, double y) {
        Bitmap map = geoMap.getRenderedCanvas().getBitmap();
        PointF p = geoMap.getTransform().mapPoint2ScreenPoint(new GeoPoint(CoordinateSystem.create(4490), x, y));
        // The projected screen point is cut to int before the pixel is read.
        return map.getPixel((int) p.x, (int) p.y);
    }

    /**
     * Builds a closed ring of five points (the first repeated last), 0.01 degrees on a side, from
     * latitude 39.0 to 39.01. For example, west 116.02 gives a square spanning 116.02 to 116.03.
     */
    private static GeoPolygon square(double west) {
        CoordinateSystem cs = CoordinateSystem.create(4490);
        GeoPolygon square = new GeoPolygon(cs);
        square.addPoints(new ArrayList<>(Arrays.asList(new GeoPoint(cs, west, 39.0), new GeoPoint(cs, west + 0.01, 39.0),
                new GeoPoint(cs, west + 0.01, 39.01), new GeoPoint(cs, west, 39.01), new GeoPoint(cs, west, 39.0))));
        return square;
    }
}
