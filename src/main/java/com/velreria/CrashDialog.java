/*
 * Screen shown after a crash that offers restart, log viewing or exit. The log path arrives as the
 * LogPath extra and is forwarded unchanged to LogCatActivity.
 */
package com.velreria;

import android.app.Activity;
import cn.dradavo.mapzone.activity.MainActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

public class CrashDialog extends Activity {
        private String logPath;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_crash);
                Intent intent = getIntent();
                // This is null when the launching intent carries no LogPath extra; the value is
                // passed on as it is.
                logPath = intent.getStringExtra("LogPath");
                Button btnRestart = (Button) findViewById(R.id.collapse_restart_crash_act);
                Button btnLogcat = (Button) findViewById(R.id.show_logcat_crash_act);
                Button btnExit = (Button) findViewById(R.id.collapse_exit_crash_act);
                // Outside debug builds the log button is hidden, so users see only restart and
                // exit. In debug builds both buttons keep their layout visibility.
                if (!LogConfig.Debug.isDebug) {
                        btnLogcat.setVisibility(View.GONE);
                        btnRestart.setVisibility(View.VISIBLE);
                }
                btnRestart.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                reStart();
                        }
                });
                btnLogcat.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                showLogCat();
                        }
                });
                btnExit.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                finish();
                        }
                });
        }

        private void showLogCat() {
                Intent intent = new Intent(getBaseContext(), LogCatActivity.class);
                intent.putExtra("LogPath", logPath);
                startActivity(intent);
                // Calls finish after the launch so that this screen is not left beneath the log
                // viewer.
                finish();
        }

        private void reStart() {
                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
                // 4 is KeyEvent.KEYCODE_BACK. The screen finishes, and the event still passes on
                // to the default handling.
                if (keyCode == 4) {
                        finish();
                }
                return super.onKeyDown(keyCode, event);
        }

}
