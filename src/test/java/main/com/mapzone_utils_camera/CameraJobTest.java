/*
 * Exercises the camera module under Robolectric against a project opened in a temporary folder.
 * Before each test the camera and audio permissions are granted and AsyncTasks run at once on the
 * calling thread. The main test takes a photo and a video for one feature through CameraActivity.
 * It then follows them into the attachment store, the photo grid with its time sorting, and the
 * viewer, where deleting the photo must remove both its file and its link. A shadow camera
 * returning a 40 x 30 JPEG checks the saved photo's orientation, and a last test checks that
 * CameraView releases its camera when its surface is destroyed.
 */
package main.com.mapzone_utils_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import org.robolectric.RuntimeEnvironment;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.lorvetec_utils_camera.R;

import java.io.File;
import java.util.ArrayList;

import main.com.mapzone_utils_camera.library.JCameraView;
import main.com.mapzone_utils_camera.photo.activity.MPhotoGridActivity;
import main.com.mapzone_utils_camera.util.Constances;
import main.com.mapzone_utils_camera.video.activity.VideoPlayActivity;
import main.java.com.mz_map_adjunct.AdjunctBean;
import main.java.com.mz_map_adjunct.AdjunctManager;
import main.java.com.mz_map_adjunct.Condition;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import cn.dradavo.mapzone.Host;

/**
 * A photo and a video taken for a feature are named by the rule, stored in its folder and
 * linked in the attachment store, listed in the grid, and a photo is deleted from the viewer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraJobTest {
    /**
     * Table id and feature guid sent to the camera; the picture and video folders, the attachment
     * queries and the grid extras all use the same pair.
     */
    private static final String TABLE = "XB";
    private static final String GUID = "f-001";

    /**
     * A new root for each test, removed after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void openProject() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // AsyncTask work then runs inside execute, so files and store rows are written before a
        // click returns to the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        OpenProject.open(app, tmp.getRoot());
    }

    /** The extras with which a feature's form opens the camera (ToolBoxHelper.takePicture). */
    private Intent cameraIntent(String pictureDir) {
        Intent intent = new Intent(app, CameraActivity.class);
        intent.putExtra("camera_picture_dir", pictureDir);
        intent.putExtra("camera_picture_name", "XB0001");
        intent.putExtra("camera_picture_name_unique", 0);
        intent.putExtra("camera_picture_tableid", TABLE);
        intent.putExtra("camera_picture_guid", GUID);
        intent.putExtra("takemode", 0);
        return intent;
    }

    private CameraActivity openCamera(String pictureDir) {
        return open(cameraIntent(pictureDir));
    }

    /** The camera screen for this intent, its preview surface made as the device makes it. */
    public static CameraActivity open(Intent intent) {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        JCameraView view = camera.findViewById(R.id.jcameraview);
        SurfaceView surface = (SurfaceView) view.getChildAt(0);
        // Calls surfaceCreated on every callback the camera view registered, as happens on a
        // device when the surface is made.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return camera;
    }

    public static Button button(View root, String text) {
        // Walks the view tree for a Button whose text equals the given label exactly;
        // contentEquals compares the characters, not the CharSequence type.
        return (Button) Host.find(root, v -> v instanceof Button && text.contentEquals(((Button) v).getText()));
    }

    @Test
    public void photoAndVideoAreStoredLinkedListedAndThePhotoIsDeleted() {
        String pictureDir = MapzoneConfig.getInstance().getMZPicturePath(GUID, TABLE);
        // The folder the intent names is made before the camera opens, and listed after the shot.
        new File(pictureDir).mkdirs();

        // a photo: the shutter, and the camera screen closes
        CameraActivity camera = openCamera(pictureDir);
        button(camera.getWindow().getDecorView(), "拍照").performClick();
        assertTrue(camera.isFinishing());
        File[] photos = new File(pictureDir).listFiles();
        assertEquals(1, photos.length);
        // The name is the intent's prefix XB0001, an underscore, fourteen digits and .jpg; the
        // assert's message is the actual name.
        assertTrue(photos[0].getName(), photos[0].getName().matches("XB0001_\\d{14}\\.jpg"));

        // a video: record, the host's recorder writes the file, stop
        camera = openCamera(pictureDir);
        button(camera.getWindow().getDecorView(), "录像").performClick();
        // Reads the private mediaRecorder of the CameraInterface singleton by reflection, to learn
        // the output path the camera screen set.
        ShadowMediaRecorder recorder = shadowOf(
                (android.media.MediaRecorder) org.robolectric.util.ReflectionHelpers.getField(
                        main.com.mapzone_utils_camera.library.CameraInterface.getInstance(), "mediaRecorder"));
        File video = new File(recorder.getOutputPath());
        video.getParentFile().mkdirs();
        try {
            // The test makes the video file at that path itself; createNewFile returning true
            // shows nothing was there before.
            assertTrue(video.createNewFile());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // recorded a minute after the photo
        assertTrue(video.setLastModified(System.currentTimeMillis() + 60000));
        // The retriever reports a 3000 ms duration for that path.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        button(camera.getWindow().getDecorView(), "停止").performClick();
        assertTrue(camera.isFinishing());
        // The video's folder is the one getMZVidioPath gives for this table and guid.
        assertEquals(new File(MapzoneConfig.getInstance().getMZVidioPath(GUID, TABLE)), video.getParentFile());

        // both are linked to the feature in the store
        ArrayList<AdjunctBean> linked = AdjunctManager.getInstance().queryAdjuncts(
                new Condition.ConditionBuilder().setMainBodyGuid(GUID).getCondition());
        // Both the query and the count filter on the feature guid alone, and both see the two
        // files.
        assertEquals(2, linked.size());
        assertEquals(2, AdjunctManager.getInstance().getCount(
                new Condition.ConditionBuilder().setMainBodyGuid(GUID).getCondition()));

        // the grid of the feature's folder lists both
        Intent gridIntent = new Intent(app, MPhotoGridActivity.class);
        // The grid gets the parent of the picture folder, not the folder itself.
        gridIntent.putExtra(Constances.SHOW_PHOTO_PARENTPATH, new File(pictureDir).getParent());
        gridIntent.putExtra("tableName", TABLE);
        gridIntent.putExtra("mzguid", GUID);
        MPhotoGridActivity grid = Robolectric.buildActivity(MPhotoGridActivity.class, gridIntent).setup().get();
        // Runs what the grid posted to the main looper while loading, before the adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView gridView = grid.findViewById(R.id.gv_show_photo_fragment);
        assertEquals(2, gridView.getAdapter().getCount());
        // newest first, and oldest first once 按时间升序 is chosen
        assertTrue(((main.com.mapzone_utils_camera.bean.AbstractAdjunct) gridView.getAdapter().getItem(0)).getPath().endsWith(".mp4"));
        grid.findViewById(R.id.photo_grid_sort).performClick();
        // The sort button opens a popup; its above_for_time item is the 按时间升序 choice, after which
        // the older photo comes first.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.above_for_time).performClick();
        assertTrue(((main.com.mapzone_utils_camera.bean.AbstractAdjunct) gridView.getAdapter().getItem(0)).getPath().endsWith(".jpg"));

        // open the photo in the viewer and delete it
        int photoIndex = -1;
        // Finds the photo's position, since the sort changed it; only one .jpg exists, so the last
        // match is the photo.
        for (int i = 0; i < gridView.getAdapter().getCount(); i++) {
            if (((main.com.mapzone_utils_camera.bean.AbstractAdjunct) gridView.getAdapter().getItem(i)).getPath().endsWith(".jpg")) {
                photoIndex = i;
            }
        }
        View item = gridView.getAdapter().getView(photoIndex, null, gridView);
        item.performClick();
        Intent viewerIntent = shadowOf(grid).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), viewerIntent.getComponent().getClassName());
        // Robolectric records the next activity but does not start it, so the viewer is built from
        // the recorded intent.
        VideoPlayActivity viewer = Robolectric.buildActivity(VideoPlayActivity.class, viewerIntent).setup().get();
        viewer.findViewById(R.id.adjunct_delete_show_adjunct_activity).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Confirms the delete in the dialog; the looper is then idled so the posted updates run.
        dialog.findViewById(R.id.dialog_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(photos[0].exists());
        // the viewer goes on to the video that is left
        assertEquals(video.getName(), ((android.widget.TextView) viewer.findViewById(R.id.tv_title_show_adjunct_activity)).getText().toString());
        assertEquals(1, AdjunctManager.getInstance().getCount(
                new Condition.ConditionBuilder().setMainBodyGuid(GUID).getCondition()));
        assertEquals(1, gridView.getAdapter().getCount());
    }

    /** The host's camera, its JPEG 40x30 as a back camera's sensor lies, a quarter turn from the preview. */
    @Implements(Camera.class)
    public static class ShadowSensorCamera extends ShadowCamera {
        /**
         * The Camera object this shadow is attached to, passed to the JPEG callback.
         */
        @RealObject
        private Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            // A blank 40 x 30 landscape frame compressed at quality 100.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
            jpeg.onPictureTaken(out.toByteArray(), real);
        }
    }

    /**
     * The shadow applies to this test only.
     */
    @Test
    @Config(shadows = ShadowSensorCamera.class)
    public void aPhotoTakenWithTheDeviceUprightIsSavedUpright() {
        String pictureDir = MapzoneConfig.getInstance().getMZPicturePath(GUID, TABLE);
        button(openCamera(pictureDir).getWindow().getDecorView(), "拍照").performClick();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header: decodeFile returns no bitmap but fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(pictureDir).listFiles()[0].getPath(), options);
        // 30 x 40: the 40 x 30 sensor frame was turned a quarter turn before saving.
        assertEquals(30, options.outWidth);
        assertEquals(40, options.outHeight);
    }

    @Test
    public void theCameraViewReleasesItsCameraWhenItsSurfaceGoes() {
        // Built on the application context, with no activity around it.
        main.com.mapzone.camera.CameraView view = new main.com.mapzone.camera.CameraView(app);
        SurfaceView surface = (SurfaceView) view.getChildAt(1);
        // the camera opened as surfaceCreated opens it (the host's surface has no frame for the
        // preview's size); the screen then goes to the background
        main.com.mapzone.camera.ICamera camera = org.robolectric.util.ReflectionHelpers.getField(view, "mCamera");
        camera.doOpenCamera();
        // The android Camera inside the wrapper, kept before the surface goes so the same object
        // can be checked after.
        android.hardware.Camera held = org.robolectric.util.ReflectionHelpers.getField(camera, "mCamera");
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surface.getHolder());
        }
        // ShadowCamera records the release call on that camera.
        assertTrue(shadowOf(held).isReleased());
    }
}
