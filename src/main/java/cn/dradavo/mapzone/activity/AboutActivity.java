/*
 * Fills the about screen with the application's label and its version name and code, both read
 * from the package manager.
 */
package cn.dradavo.mapzone.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

/**
 * About: the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    /**
     * Returning false lets the base activity's back handling go on to beforeActivityFinish and
     * close the screen.
     */
    @Override
    protected boolean keycodeBack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(getString(R.string.about_title));
        TextView name = (TextView) findViewById(R.id.about_app_name);
        TextView version = (TextView) findViewById(R.id.about_app_version);
        name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version.setText(getString(R.string.about_version, info.versionName, info.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            version.setText("");
        }
    }
}
