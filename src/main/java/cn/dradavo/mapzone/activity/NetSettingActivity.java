/*
 * Edits the service address and the service project held by Constances. The fields start from the
 * stored values. The save button writes both back, trimmed, and closes the screen. Leaving with
 * back saves nothing, so the stored values stay as they were.
 */
package cn.dradavo.mapzone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.util.Constances;

/**
 * The service address setting: the address (host:port) and the service project that the sign-in
 * and data URLs are built from.
 */
public class NetSettingActivity extends BaseActivity {
    private EditText ipText;
    private EditText projectText;

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_setting);
        setTitle(getString(R.string.net_setting_title));
        ipText = (EditText) findViewById(R.id.net_setting_ip);
        projectText = (EditText) findViewById(R.id.net_setting_project);
        ipText.setText(Constances.getSERVICE_IP());
        projectText.setText(Constances.getServiceProject());
        findViewById(R.id.net_setting_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a value typed with leading or trailing spaces is stored without
                // them. Both setters run before finish, so the screen beneath already sees the new
                // values when it resumes.
                Constances.setSERVICE_IP(ipText.getText().toString().trim());
                Constances.setServiceProject(projectText.getText().toString().trim());
                finish();
            }
        });
    }
}
