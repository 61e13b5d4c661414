/*
 * Checks what CameraUtil writes to the attachment table when it saves a photo or video. Before
 * each test a fresh project "p" is opened in a new temporary folder, so rows from one test never
 * show up in another. Each test saves a file, then reads the linked rows back through
 * AdjunctManager by the feature's guid, or counts them by file name.
 */
package main.com.mapzone_utils_camera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.util.ArrayList;

import main.com.mapzone_utils_camera.OpenProject;
import main.java.com.mz_map_adjunct.AdjunctBean;
import main.java.com.mz_map_adjunct.AdjunctManager;
import main.java.com.mz_map_adjunct.Condition;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The attachment rules: what a saved photo or video links to its feature, and when it links nothing. */
@RunWith(RobolectricTestRunner.class)
public class CameraUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void openProject() {
        // Resets DataManager's providers and MapzoneConfig's root for each test, so this must run
        // before any save.
        OpenProject.open(RuntimeEnvironment.getApplication(), tmp.getRoot());
    }

    /**
     * Finds the attachment rows whose main body guid is the given feature id.
     */
    private static ArrayList<AdjunctBean> linked(String guid) {
        return AdjunctManager.getInstance().queryAdjuncts(new Condition.ConditionBuilder().setMainBodyGuid(guid).getCondition());
    }

    @Test
    public void aPhotoOfAFeatureIsLinkedWithItsFolderPositionAndType() {
        Location fix = new Location("gps");
        fix.setLongitude(116.1234567);
        fix.setLatitude(39.7654321);
        File photo = new File(tmp.getRoot(), "XB/f1/照片/XB0001.jpg");
        // The arguments are the bytes, the target path, a GPS fix, the table id "XB" and the
        // feature guid "f1". The file is written with all three bytes.
        assertTrue(CameraUtil.savePictureFile(new byte[]{1, 2, 3}, photo.getPath(), fix, "XB", "f1"));
        assertEquals(3, photo.length());
        AdjunctBean row = linked("f1").get(0);
        assertEquals(AdjunctBean.AdjunctType.PHOTO, row.getAdjunctType());
        assertEquals("XB", row.getMainBodyTableId());
        assertEquals("XB0001.jpg", row.getAdjunctName());
        // The stored path is the folder relative to the project root (the temporary folder), not
        // an absolute path.
        assertEquals("/XB/f1/照片", row.getAdjunctPath());
        assertEquals("p", row.getProjectId());
        // Coordinates are kept to six decimals: 116.1234567 is stored as 116.123457, and
        // 39.7654321 as 39.765432.
        assertEquals(116.123457, Double.parseDouble(row.getAdjunctLon()), 1e-9);
        assertEquals(39.765432, Double.parseDouble(row.getAdjunctLat()), 1e-9);
    }

    @Test
    public void aVideoIsLinkedAsAVideoOnlyWhenItsFileWasRecorded() throws Exception {
        File video = new File(tmp.getRoot(), "XB0001.mp4");
        // If the video file does not exist, saveVideoFile returns false and adds no row.
        assertFalse(CameraUtil.saveVideoFile(video.getPath(), null, "XB", "f2"));
        assertTrue(linked("f2").isEmpty());
        assertTrue(video.createNewFile());
        // An empty file is enough: once the file exists, the video is linked.
        assertTrue(CameraUtil.saveVideoFile(video.getPath(), null, "XB", "f2"));
        AdjunctBean row = linked("f2").get(0);
        assertEquals(AdjunctBean.AdjunctType.VIDIO, row.getAdjunctType());
        // The file lies at the temporary root, yet its stored path is "/XB/f2/视频". So for videos
        // the path is built from the table id and guid, not from where the file is.
        assertEquals("/XB/f2/视频", row.getAdjunctPath());
        // The format is the file's extension without the dot.
        assertEquals("mp4", row.getAdjunctNameFormat());
    }

    @Test
    public void aPhotoTakenForNoFeatureIsSavedButNotLinked() {
        File photo = new File(tmp.getRoot(), "loose/a.jpg");
        // With no table id or guid, the bytes are still written to disk but the method returns
        // false.
        assertFalse(CameraUtil.savePictureFile(new byte[]{1}, photo.getPath(), null, null, null));
        assertTrue(photo.exists());
        // Counted by file name, because there is no guid to query the link by.
        assertEquals(0, AdjunctManager.getInstance().getCount(new Condition.ConditionBuilder().setAdjunctName("a.jpg").getCondition()));
    }
}
