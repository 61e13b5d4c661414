package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.draderio.mapzone.checkrule.ui.FormHost;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.dradavo.mapzone.R;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTLayer;
import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands.EditCommand;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * The select bar's edit tools on stands tapped on the main screen: 修边 (refused across the
 * layer's forbidden boundary, then kept inside it), 分割, 属性复制 and 属性粘贴, 合并, 复制到 and 节点列表; then a
 * copy edit of the selection into the stand layer.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectBarEditTest {

    @Test
    public void theEditToolsReshapeSplitPasteMergeCopyAndListNodes() throws Exception {
        BaseMainActivity main = Screens.openMainScreen();
        File project = StandProject.create(main, "forest", new DTLayer("JYQ", "经营区", StandProject.CGCS2000, GeometryType.GeometryTypePolygon));
        StandProject.settings(project, "\"禁止超边界\":\"JYQ\"");
        MapControl map = StandProject.open(main, project, "001", "002");
        ((ZDBFeatureClass) map.getGeoMap().getFeatureLayerByTableName("JYQ").getFeatureClass())
                .insertGeometry(StandProject.square(112.999, 27.999, 0.022));
        View root = main.getWindow().getDecorView();
        StandProject.tap(map, 113.005, 28.005);

        // 修边: a bulge north beyond the management zone is refused; 回退 and a smaller one is kept
        LayerProject.click(root, "修边");
        sketch(map, 113.003, 28.008, 113.003, 28.023, 113.007, 28.023, 113.007, 28.008);
        LayerProject.click(root, "完成");
        assertNotNull(FormHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "修边失败!\n失败原因:修边后，图形超出边界"));
        Screens.confirm();
        for (int i = 0; i < 3; i++) {
            LayerProject.click(root, "回退");
        }
        sketch(map, 113.003, 28.015, 113.007, 28.015, 113.007, 28.008);
        LayerProject.click(root, "完成");
        Screens.idle();
        assertEquals(28.015, shape("001").getEnvelope().getYMax(), 1e-4);

        // 分割 north to south through the middle of 001
        LayerProject.click(root, "分割");
        sketch(map, 113.005, 27.995, 113.005, 28.02);
        LayerProject.click(root, "完成");
        Screens.idle();
        assertEquals(Arrays.asList("001", "001", "002"), numbers());

        // 002's values pasted onto the east half of 001
        StandProject.tap(map, 113.015, 28.005);
        Screens.more(main, "属性复制");
        StandProject.tap(map, 113.0075, 28.005);
        Screens.more(main, "属性粘贴");
        LayerProject.click(root, "小班号");
        LayerProject.click(root, "粘贴");
        Screens.idle();
        assertEquals(Arrays.asList("001", "002", "002"), numbers());

        // 追加 002 to the selection and 合并 the two
        LayerProject.click(root, "追加");
        StandProject.tap(map, 113.015, 28.005);
        LayerProject.click(root, "合并");
        choose(0);
        assertEquals(Arrays.asList("001", "002"), numbers());
        assertEquals(113.005, shape("002").getEnvelope().getXMin(), 1e-4);

        // 复制到 the management zone layer; the node list of the merged stand
        Screens.more(main, "复制到");
        choose(0);
        assertNotNull(FormHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "执行复制到已完成，复制成功!"));
        assertEquals(2, DataManager.getInstance().getTableByName("JYQ").Query("PK_UID", "1=1").size());
        Screens.more(main, "节点列表");
        Screens.await(() -> FormHost.find(root, "第1个外边界") != null);

        // the copy edit, finished, puts the selected zone into the layer it was started with
        EditCommand copy = new EditCommand(map);
        copy.startCopyToFeatureEdit(StandProject.TABLE);
        copy.doSubCommand(EditCommand.CommandFinish);
        assertEquals(3, DataManager.getInstance().getTableByName(StandProject.TABLE).Query("PK_UID", "1=1").size());
    }

    /** Taps the sketch's points on the map, given as longitude, latitude pairs. */
    private static void sketch(MapControl map, double... points) {
        for (int i = 0; i < points.length; i += 2) {
            StandProject.tap(map, points[i], points[i + 1]);
        }
    }

    /** Picks a row of the popup list that an edit tool opened and taps its button. */
    private static void choose(int row) {
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_custom_popup_merge);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        list.getAdapter().getView(row, null, list).findViewById(R.id.editpop_item_select).performClick();
        Screens.idle();
    }

    private static List<String> numbers() {
        List<String> numbers = new ArrayList<>();
        RecordSet rows = DataManager.getInstance().getTableByName(StandProject.TABLE).Query("XBH", "1=1");
        for (int i = 0; i < rows.size(); i++) {
            numbers.add(rows.get(i).getValue("XBH"));
        }
        Collections.sort(numbers);
        return numbers;
    }

    private static IGeometry shape(String number) {
        return (IGeometry) DataManager.getInstance().getTableByName(StandProject.TABLE).Query("*", "XBH='" + number + "'").get(0).getGeometry();
    }
}
