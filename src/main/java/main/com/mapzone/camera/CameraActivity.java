/*
 * A camera screen activity that leaves setup to its base class, then inflates the
 * activity_camera_new layout, and exposes constants for continuous and single shooting modes.
 */
package main.com.mapzone.camera;

import android.os.Bundle;

import com.lorvetec_utils_camera.R;

import main.com.mapzone_utils_camera.photo.activity.CameraBaseActivity;

public class CameraActivity extends CameraBaseActivity {

    public static final int TAKE_MODE_CONTINUOUS = 0; //连拍
    public static final int TAKE_MODE_SINGEL = 1;     //单拍



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_new);
    }
}
