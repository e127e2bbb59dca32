package com.fenleren.vvm.android.misc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.fenleren.android.common.utils.Files;
import com.fenleren.android.common.utils.Paths;
import com.fenleren.android.common.utils.Tags;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.application.VvmApplication;
import com.fenleren.vvm.android.report.LoggingManager;
import com.fenleren.vvm.android.report.Report;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is responsible for providing several functions like:
 *      Logging application events
 *      Sending status file and logs via email for bug report purpose
 *
 */
public class TroubleshootingManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = Tags.getTag(TroubleshootingManager.class);

    /**
     * Method called when application is starting...
     */
    public void onCreateApplication() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VvmApplication.getContext());
        // The listener is registered before the first start, so any later change to the logging
        // settings restarts the logger.
        prefs.registerOnSharedPreferenceChangeListener(this);
        startLogger(prefs);
    }

    /**
     * Method called when application is terminating..
     */
    public void onTerminateApplication() {
        LoggingManager.stopLogger();
    }

    /**
     * When application preferences changes...
     * @param prefs Application preferences
     * @param prefName Name of the preference that were changed
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String prefName) {

        if (prefName.equals(PreferenceNames.LogEnabled) ||
            prefName.equals(PreferenceNames.LogLevel) ||
            prefName.equals(PreferenceNames.LogSize)) {
            Log.d(TAG, "Logging settings were changed...");
            // Logs written under the old settings are cleared and the logger is started again with
            // the new level and size.
            LoggingManager.stopLogger();
            LoggingManager.clearLogs();
            startLogger(prefs);
        }
    }

    private void startLogger(SharedPreferences prefs) {

        // Logging stays off until LogEnabled is set, because the default is false.
        boolean logEnabled = prefs.getBoolean(PreferenceNames.LogEnabled, false);

        if (logEnabled)
        {
            // These defaults apply when a preference is missing or not an integer; for example, a
            // stored "abc" keeps Log.VERBOSE.
            int level = Log.VERBOSE;
            int size  = -1;
            String levelStr = prefs.getString(PreferenceNames.LogLevel, null);
            String sizeStr = prefs.getString(PreferenceNames.LogSize, null);

            if (levelStr != null)
                try {
                    level = Integer.parseInt(levelStr);
                } catch (NumberFormatException nfe) {
                }

            if (sizeStr != null)
                try {
                    size = Integer.parseInt(sizeStr);
                } catch (NumberFormatException nfe) {
                }

            Log.d(TAG, "Starting logger with level " + level + " and size limit of " + size);
            LoggingManager.startLogger(level, size);
        }
    }

    private void doReportBug(Context ctx) throws IOException {

        List<File> files = new LinkedList<File>();
        File statusFile = null;
        // stopLogger reports whether logging was running; stopping first keeps the log files from
        // changing while they are zipped, and the flag tells the finally block whether to restart.
        boolean restart = LoggingManager.stopLogger();

        try {
            File externalCacheDir = Paths.getExternalAppCacheDir(VvmApplication.getContext());
            // This IOException reaches doInBackground, which turns it into the message shown in
            // the toast.
            if (externalCacheDir == null)
                throw new IOException("External storage is not available");

            statusFile = File.createTempFile("status-report-", ".log", externalCacheDir);

            Report report = new Report();
            report.compose(statusFile);

            files.add(statusFile);

            for (File logFile : LoggingManager.getLogFiles())
                files.add(logFile);

            File zipFile = File.createTempFile("logs-and-status-", ".zip", externalCacheDir);
            Files.zip(zipFile, files);

            String emailAddress = ctx.getString(R.string.support_email_address);
            String uri = "file:" + zipFile.getAbsolutePath();
            String subject = ctx.getString(R.string.bug_report_email_subject);
            String body = ctx.getString(R.string.bug_report_email_body);

            Platform.sendEmail(ctx, emailAddress, subject, body, uri);

        } finally {
            // This runs even when composing, zipping or sending fails, so the temporary status
            // file is always removed and logging resumes. The zip file is not deleted here because
            // the email refers to it by its file: URI.
            if (statusFile != null)
                statusFile.delete();
            if (restart)
                LoggingManager.restartLogger();
        }
    }

    /**
     * Method responsible for disable logging, create status report and compress
     * logs with status report file and send via email (this method call theard
     * to process in background).
     * @param ctx Application context. This is needed to access resources and start Activity
     *            for sending Email. Also this value is used to show progress dialog...
     */
    public void reportBug(Context ctx) {

        // The report is built off the UI thread, so this returns at once.
        AsyncReportBug reportBugTask = new AsyncReportBug(ctx);
        reportBugTask.execute();
    }

    /**
     * Helper class needed to send bugs report email via background thread using AsyncTask
     *
     */
    class AsyncReportBug extends AsyncTask<Object, Object, Object> {

        Context m_ctx;
        ProgressDialog m_progressDialog;

        public AsyncReportBug(Context ctx) {
            m_ctx = ctx;
            m_progressDialog = new ProgressDialog(m_ctx);
            m_progressDialog.setTitle(m_ctx.getString(R.string.bug_report_preparing_title));
            m_progressDialog.setMessage(m_ctx.getString(R.string.bug_report_preparing_message));
            m_progressDialog.setIndeterminate(false);
            // The user cannot dismiss the dialog; only onPostExecute closes it.
            m_progressDialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            m_progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                doReportBug(m_ctx);
            } catch (IOException ex) {
                Log.e(TAG, "Failed to report bug.", ex);
                // the toast has to be shown on the UI thread
                return "Couldn't report a bug: " + ex.getMessage();
            }
            // A null result means success, and onPostExecute shows a toast only for a non-null
            // message.
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            m_progressDialog.dismiss();
            if (result != null) {
                Toast.makeText(m_ctx, (String) result, Toast.LENGTH_LONG).show();
            }
        }
    }
}
