package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import cn.dradavo.mapzone.Host;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.com.mapzone_utils_camera.CameraActivity;
import main.com.mapzone_utils_camera.library.JCameraView;
import main.com.mapzone_utils_camera.photo.activity.MPhotoGridActivity;

/** A stand tapped on the map, its details screen's 拍照 twice; 浏览照片 lists both photos there and none on the next stand. */
@RunWith(RobolectricTestRunner.class)
public class DetailsPhotoToolsTest {

    /** The camera that 拍照 opened, its preview up, and its shutter pressed. */
    private static void shoot(BaseDetailsActivity details) {
        Screens.detailsTool(details, "拍照");
        CameraActivity camera = Screens.next(details, CameraActivity.class).get();
        SurfaceView surface = (SurfaceView) ((JCameraView) camera.findViewById(com.lorvetec_utils_camera.R.id.jcameraview)).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        Host.find(camera.getWindow().getDecorView(), v -> v instanceof Button && "拍照".contentEquals(((Button) v).getText())).performClick();
    }

    @Test
    public void twoPhotosTakenFromTheDetailsScreenAreBrowsedOnTheirStandAlone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BaseMainActivity main = Screens.openMainScreen();
        StandProject.open(main, StandProject.create(main, "forest"), "1", "2");
        DetailsActivity details = Screens.details(main, new GeoPoint(StandProject.CGCS2000, 113.005, 28.005), DetailsActivity.class).get();

        shoot(details);
        // a second apart, as the photos are named by the second they are taken
        Thread.sleep(1100);
        shoot(details);
        assertEquals(2, browse(details));
        details.finish();
        Screens.idle();
        // the next stand's own photos: none
        assertEquals(0, browse(Screens.details(main, new GeoPoint(StandProject.CGCS2000, 113.015, 28.005), DetailsActivity.class).get()));
    }

    /** The count of photos that the details screen's 浏览照片 lists. */
    private static int browse(BaseDetailsActivity details) {
        Screens.detailsTool(details, "浏览照片");
        MPhotoGridActivity grid = Screens.next(details, MPhotoGridActivity.class).get();
        return ((GridView) grid.findViewById(com.lorvetec_utils_camera.R.id.gv_show_photo_fragment)).getAdapter().getCount();
    }
}
