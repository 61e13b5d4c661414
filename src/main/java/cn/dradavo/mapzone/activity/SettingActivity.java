/*
 * Shows the settings by placing SettingFragmentPortrait in its container through the platform
 * fragment manager, not the support one. Back closes the screen through the base activity, because
 * keycodeBack returns false.
 */
package cn.dradavo.mapzone.activity;

import android.os.Bundle;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.fragment.SettingFragmentPortrait;

/**
 * The settings screen: hosts SettingFragmentPortrait.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(getString(R.string.setting_title));
        // replace, rather than add, leaves a single settings fragment in the container each time
        // onCreate runs.
        getFragmentManager().beginTransaction()
                .replace(R.id.setting_fragment_container, new SettingFragmentPortrait()).commit();
    }
}
