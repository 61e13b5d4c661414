/*
 * Two tests build a stand project whose advanced_settings.cus sets a region relation: a dictionary
 * domain, levels 1 to 3, and the stand table at level 3 keyed by XBH. Each project is opened with
 * one stand, 430101. The tests add dictionary rows, centre the map, rebuild the relation, and read
 * the title's text views joined in order. They check that a code listed twice is dropped, and that
 * a second project in the same run uses its own domain.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.draderio.mapzone.data.core.DataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dradavo.mapzone.R;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * The region title over the map names the regions of the region layer's feature under the map
 * centre, from the top level down, as the project's region relation and dictionary give them.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionTitleTest {

    @Test
    public void aCodeListedTwiceInTheDictionaryIsLeftOutOfTheTitle() throws Exception {
        BaseMainActivity main = Screens.openMainScreen();
        // 43 is level 1 and 430101 level 3, while 4301 appears twice (长沙 at level 2, 长沙县 at level
        // 3). The expected title holds neither name.
        assertEquals("湖南  >  城区", title(main, "region", "zq", "(0, '43', '湖南', 1, 1, 1, 1, 'zq'),"
                + " (0, '4301', '长沙', 2, 1, 1, 1, 'zq'), (0, '4301', '长沙县', 3, 1, 1, 2, 'zq'), (0, '430101', '城区', 3, 1, 1, 1, 'zq')"));
    }

    @Test
    public void aSecondProjectTitlesByItsOwnRegionDomain() throws Exception {
        BaseMainActivity main = Screens.openMainScreen();
        assertEquals("湖南  >  城区", title(main, "first", "zq", "(0, '43', '湖南', 1, 1, 1, 1, 'zq'), (0, '430101', '城区', 3, 1, 1, 1, 'zq')"));
        // The second project reuses codes 43 and 430101 under domain xz with other names. So a
        // title left from the first project would still read 湖南  >  城区.
        assertEquals("湖北  >  新区", title(main, "second", "xz", "(0, '43', '湖北', 1, 1, 1, 1, 'xz'), (0, '430101', '新区', 3, 1, 1, 1, 'xz')"));
    }

    /** The region title of a new project whose region relation keeps to the domain given, with these dictionary rows, over a stand 430101. */
    private static String title(BaseMainActivity main, String name, String domain, String rows) throws Exception {
        File project = StandProject.create(main, name);
        // The settings file is written and closed before the project opens, so it is read when the
        // project loads.
        try (FileOutputStream out = new FileOutputStream(new File(project, "advanced_settings.cus"))) {
            out.write(("{\"version\":11,\"工程配置\":{\"可生成增量表\":\"\",\"政区关系\":{\"政区字典域\":\"" + domain + "\",\"政区顶级级别\":1,"
                    + "\"政区低级级别\":3,\"政区图层\":[{\"图层名\":\"" + StandProject.TABLE + "\",\"图层级别\":3,\"政区字段\":\"XBH\"}]}},"
                    + "\"图层\":[{\"表名称\":\"" + StandProject.TABLE + "\"}]}").getBytes(StandardCharsets.UTF_8));
        }
        // The stand's XBH is the region field set above, so its value 430101 is the code looked up
        // in the dictionary.
        MapControl map = StandProject.open(main, project, "430101");
        // The rows go into the open project's dictionary table before initRegionRelation reads
        // them.
        DataManager.getInstance().getTable("FL_SYS_BACKUPDICTS").getDataProvider().execSql("INSERT INTO FL_SYS_BACKUPDICTS"
                + " (I_PARID, C_CODE, C_DESCRIBE, I_JB, I_ISUSED, I_ISEDIT, I_BH, C_DOMAINNAME) VALUES " + rows);
        // The centre is set before the relation is rebuilt, because the title follows the feature
        // under the map centre.
        map.getGeoMap().SetMapCenter(113.005, 28.005);
        main.initRegionRelation();
        Screens.idle();

        ViewGroup title = main.findViewById(R.id.show_filter_zq_title_ll);
        StringBuilder shown = new StringBuilder();
        // Separators, if any, come from the children's own texts; nothing is added here.
        for (int i = 0; i < title.getChildCount(); i++) {
            shown.append(((TextView) title.getChildAt(i)).getText());
        }
        return shown.toString();
    }
}
