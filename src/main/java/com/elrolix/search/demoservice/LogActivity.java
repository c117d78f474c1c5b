/*
 * Reads the whole crash log into one text view when the screen opens, line by line, and shows a
 * placeholder text when nothing was read.
 */
package com.elrolix.search.demoservice;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.elrolix.search.app.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Shows log.txt, where YourOwnSender appends each crash report.
 */
public class LogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        StringBuilder log = new StringBuilder();
        // openFileInput reads from the app's private files directory; a missing file throws
        // FileNotFoundException, an IOException, so before the first report the catch is reached
        // with an empty builder.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(openFileInput("log.txt")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                log.append(line).append('\n');
            }
        } catch (IOException e) {
            // no report has been written yet
        }
        TextView logText = findViewById(R.id.log_text);
        logText.setText(log.length() == 0 ? getString(R.string.log_empty) : log);
    }
}
