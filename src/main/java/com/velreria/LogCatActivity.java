/*
 * Displays a text file's contents in a TextView, taking the path from the launching intent and
 * reading the whole file as UTF-8.
 */
package com.velreria;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the crash log whose path comes under "LogPath".
 */
public class LogCatActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_cat);
        TextView logText = (TextView) findViewById(R.id.log_cat_text);
        String logPath = getIntent().getStringExtra("LogPath");
        // If the extra is missing or the path is not a regular file, the view stays empty.
        if (logPath != null && new File(logPath).isFile()) {
            try (InputStream in = new FileInputStream(logPath)) {
                // The buffer is sized to the file length at open time.
                byte[] data = new byte[(int) new File(logPath).length()];
                int read = 0;
                while (read < data.length) {
                    // A single read may return fewer bytes, so the loop keeps reading until the
                    // buffer is full.
                    read += in.read(data, read, data.length - read);
                }
                logText.setText(new String(data, "UTF-8"));
            } catch (IOException e) {
                // On failure, the exception text is shown in place of the log.
                logText.setText(e.toString());
            }
        }
    }
}
