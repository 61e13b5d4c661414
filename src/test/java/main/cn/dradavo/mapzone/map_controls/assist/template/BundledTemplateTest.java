/*
 * Checks that the single JSON template among the app's assets loads into a DTTemplate with three
 * layers of fixed geometry types. It also checks that every field configured with a dictionary
 * finds a non-empty dictionary in the template's stores. Last, the template is saved to JSON and
 * loaded into a fresh DTTemplate, which must keep the land-type dictionary with its parent link.
 * The asset is read whole into memory, flattened, parsed, then checked; the save step works from
 * the template already loaded.
 */
package main.cn.dradavo.mapzone.map_controls.assist.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.Dictionarys;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;

/** The template shipped under assets/dttemplates loads as the template list reads it. */
@RunWith(RobolectricTestRunner.class)
public class BundledTemplateTest {

    @Test
    public void bundledTemplateGivesLayersFieldsAndTheirDictionaries() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String[] names = context.getAssets().list("dttemplates");
        // Exactly one asset is expected, because only names[0] is opened; adding a second template
        // file fails the test here.
        assertEquals(1, names.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = context.getAssets().open("dttemplates/" + names[0])) {
            byte[] buf = new byte[4096];
            // Copies in 4096-byte chunks until read stops returning a positive count, which at end
            // of stream it signals with -1.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        // Read as MapTemplatesActivity reads it: lines joined, tabs and spaces dropped.
        String json = out.toString("UTF-8").replaceAll("[\r\n]", "").replaceAll("\t", "").replaceAll(" ", "");
        DTTemplate template = new DTTemplate();
        // loadFrom reports success as a boolean, so a template that parses as JSON but is rejected
        // by the loader fails here.
        assertTrue(template.loadFrom(new JSONObject(json)));

        List<DTLayer> layers = template.getDtLayers();
        // Layers are checked by position, so the template's layer order is part of what is tested:
        // polygons first, then points, then lines.
        assertEquals(3, layers.size());
        assertEquals(GeometryType.GeometryTypeMultiPolygon, layers.get(0).getGeometryType());
        assertEquals(GeometryType.GeometryTypePoint, layers.get(1).getGeometryType());
        assertEquals(GeometryType.GeometryTypeMultiPolyline, layers.get(2).getGeometryType());

        for (DTLayer layer : layers) {
            for (StructField field : layer.getFields()) {
                // Only flagged fields are checked: sCodeTablePK picks the dictionary store and
                // configDictionaryName the dictionary inside it; the field name is the assertion
                // message so a failure names the field.
                if (field.isConfigDictionary) {
                    Dictionarys store = template.getDictionarys().get(field.sCodeTablePK);
                    Dictionary dictionary = store.getDictionaryCache(field.configDictionaryName);
                    assertTrue(field.sFieldName, dictionary.getDictionaryItems().size() > 0);
                }
            }
        }
        // The 基础字典库 store's 地类 dictionary is expected to hold exactly six items, with item 0 as
        // the parent of item 1.
        Dictionary landType = template.getDictionarys().get("基础字典库").getDictionaryCache("地类");
        assertEquals(6, landType.getDictionaryItems().size());
        // "#0101-乔木林地" sits under "01-林地".
        assertEquals(landType.getDictionaryItems().get(0).getLID(), String.valueOf(landType.getDictionaryItems().get(1).parentId));

        // saved and read back, the template keeps its dictionaries
        DTTemplate saved = new DTTemplate();
        // saveToJson's output goes straight into a new template's loadFrom, without the text
        // flattening used for the asset.
        assertTrue(saved.loadFrom(template.saveToJson()));
        Dictionary savedLandType = saved.getDictionarys().get("基础字典库").getDictionaryCache("地类");
        assertEquals(6, savedLandType.getDictionaryItems().size());
        // Item 1's code and name must come through the round trip unchanged.
        assertEquals(landType.getDictionaryItems().get(1).getCodeAndName(), savedLandType.getDictionaryItems().get(1).getCodeAndName());
        // The parent link is checked again on the reloaded copy: item 1's parentId, as a string,
        // must equal item 0's LID there.
        assertEquals(savedLandType.getDictionaryItems().get(0).getLID(), String.valueOf(savedLandType.getDictionaryItems().get(1).parentId));
    }
}
