/*
 * Shows the text composed by Report in a scrolling TextView. If composing throws an IOException,
 * the stack trace is shown instead, so the screen always has something to display.
 */
package com.fenleren.vvm.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenleren.vvm.android.report.Report;

import java.io.IOException;

/**
 * Error report preview activity.
 */
public class ReportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String txt;
        Report report = new Report();
        try {
            txt = report.compose();
        } catch (IOException ex) {
            txt = Log.getStackTraceString(ex);
        }

        TextView txtView = new TextView(this);
        txtView.setText(txt);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(txtView);

        setContentView(scroll);
    }
}
