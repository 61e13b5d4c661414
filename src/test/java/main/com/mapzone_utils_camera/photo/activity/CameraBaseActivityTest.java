/*
 * Checks how CameraBaseActivity names photos and prepares their folder from the intent's extras.
 * Each test builds the activity through Robolectric and reads the results after parseIntent. A
 * name gets a 14-digit time suffix unless the uniqueness flag is 1. A missing name is replaced by
 * a generated one.
 */
package main.com.mapzone_utils_camera.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The naming rule of photos: the form's name with the time, unless the layer wants it unique. */
@RunWith(RobolectricTestRunner.class)
public class CameraBaseActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds the intent, creates the activity, then calls parseIntent itself before returning it.
     * A null name leaves out the name extra, but the uniqueness flag is always sent.
     */
    private CameraBaseActivity open(String name, int unique) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraBaseActivity.class);
        intent.putExtra("camera_picture_dir", new File(tmp.getRoot(), "照片").getPath());
        if (name != null) {
            intent.putExtra("camera_picture_name", name);
        }
        intent.putExtra("camera_picture_name_unique", unique);
        CameraBaseActivity activity = Robolectric.buildActivity(CameraBaseActivity.class, intent).create().get();
        activity.parseIntent();
        return activity;
    }

    @Test
    public void theNameGetsTheTimeUnlessItIsUnique() {
        // With flag 0, "XB0001" becomes "XB0001_" followed by exactly 14 digits.
        assertTrue(open("XB0001", 0).getPictureName().matches("XB0001_\\d{14}"));
        assertEquals("XB0001", open("XB0001", 1).getPictureName());
    }

    @Test
    public void theFolderEndsWithASeparatorAndAMissingNameIsMadeUp() {
        CameraBaseActivity activity = open(null, 1);
        // The directory comes back with a trailing separator, and it must already exist on disk
        // after parsing.
        assertEquals(new File(tmp.getRoot(), "照片").getPath() + File.separator, activity.pictureDir);
        assertTrue(new File(activity.pictureDir).isDirectory());
        // Only the length of the generated name, 36 characters, is checked, not its content.
        assertEquals(36, activity.getPictureName().length());
    }
}
