/*
 * Screen with a header and three controls, each of which closes it. onCreate locks the orientation
 * from the value StartActivity recorded and then inflates the layout. On Android 5.0 and later it
 * also makes the status bar transparent, sizes two header views to the status-bar height, wires
 * the click handler and registers the activity with the application's stack.
 */
package cn.dradavo.mapzone.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;

import com.draderio.mapzone.utils.Utils;
import com.calvira.dradavo.utils.MZLog;

/**
 * @desc:检查更新界面
 */
public class UpdateActivity extends FragmentActivity implements View.OnClickListener {
    private TextView tv_translucent_head_title;
    private TextView tv_state_bar_height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the layout is inflated.
        lockInitScreenOrientation();
        setContentView(R.layout.activity_update);
        initTheme();
        initHeadTitle();
        initView();
        MapzoneApplication.getInstance().addStack(this);
        MZLog.MZStabilityLog("UpdateActivity，更新界面");

    }

    //锁定屏幕方向
    private void lockInitScreenOrientation() {
        int appScreen = Utils.getAppScreenOrientation();
        // Any value other than landscape, including undefined, gives portrait; the sensor variants
        // still allow the 180-degree flip.
        if (appScreen == Configuration.ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * 初始化标题栏
     */
    public void initHeadTitle() {
        tv_translucent_head_title = findViewById(R.id.tv_translucent_head_title);
        tv_state_bar_height = findViewById(R.id.tv_state_bar_height);
        ViewGroup.LayoutParams tvlayoutParams = tv_translucent_head_title
                .getLayoutParams();
        // Both views take the status-bar height so the content starts below the transparent bar.
        tvlayoutParams.height = getStatusBarHeight();
        tv_translucent_head_title.setLayoutParams(tvlayoutParams);

        ViewGroup.LayoutParams tv2layoutParams = tv_state_bar_height
                .getLayoutParams();
        tv2layoutParams.height = getStatusBarHeight();
        tv_state_bar_height.setLayoutParams(tv2layoutParams);

        // Shown only on the same versions where initTheme makes the status bar transparent; below
        // that they keep the visibility set in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tv_translucent_head_title.setVisibility(View.VISIBLE);
            tv_state_bar_height.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        // getIdentifier returns 0 when the resource is missing, and the height then stays 0.
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void initTheme() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //改变状态栏的颜色，
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void initView() {
        ImageButton btn_title_update_activity =findViewById(R.id.btn_title_update_activity);
        TextView tv_title_base_activity = findViewById(R.id.tv_title_base_activity);
        btn_title_update_activity.setOnClickListener(this);
        findViewById(R.id.tool_bar_back).setOnClickListener(this);
        tv_title_base_activity.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id =v.getId();
        // All three ids lead to the same result: closing the screen.
        if (id == R.id.btn_title_update_activity||id == R.id.tool_bar_back||id == R.id.tv_title_base_activity) {
            finish();
        }
    }
}
