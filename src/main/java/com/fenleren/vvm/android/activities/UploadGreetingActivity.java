/*
 * Runs a wizard step that uploads a recorded greeting file to the greetings service as the prompt
 * for one greeting type. onCreate checks the type and the file path taken from the intent and
 * shows a failure with no retry when either is bad. On first creation it starts an UploadTask,
 * which deletes the existing prompts of that type and creates the new one off the UI thread. The
 * task's success, failure or cancellation moves the wizard between PROGRESS, FAILED and COMPLETED,
 * and Next returns a result intent marking the greeting as set.
 */
package com.fenleren.vvm.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenleren.android.webservices.greetings.GreetingsService;
import com.fenleren.android.webservices.greetings.GreetingsSpec;
import com.fenleren.android.webservices.greetings.entities.Prompt;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.activities.wizard.BaseProgressWizardActivity;
import com.fenleren.vvm.android.exceptions.Exception2MessageMap;
import com.fenleren.vvm.android.misc.GreetingsHelper;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class UploadGreetingActivity extends BaseProgressWizardActivity {

    public static final String EXTRA_GREETING_TYPE = GreetingsHelper.EXTRA_GREETING_TYPE;
    public static final String EXTRA_GREETING_FILE_PATH = "greetingFilePath";

    /**
     * The greeting type comes from the intent and is 0 when absent; the background task reads it
     * together with m_greetingFile.
     */
    int m_greetingType = 0;
    String m_greetingName;
    String m_greetingTitle;
    File m_greetingFile;
    private UploadTask m_uploadTask;

    @Override
    protected View onCreateWizardContentView() {
        return LayoutInflater.from(this).inflate(R.layout.upload_greeting, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_greetingType = getIntent().getIntExtra(EXTRA_GREETING_TYPE, 0);
        if (!GreetingsHelper.isValidGreetingType(m_greetingType)) {
            setState(State.FAILED);
            setError(getString(R.string.upload_greeting_error_internal),
                     getString(R.string.upload_greeting_error_no_greeting_type));
            View retryButton = findViewById(R.id.retry_button);
            // Retry is hidden because a new attempt cannot fix a missing type, so the user can
            // only go back.
            retryButton.setVisibility(View.GONE);
            return;
        }

        if (!extractPromptFile(getIntent())) {
            setState(State.FAILED);
            setError(getString(R.string.upload_greeting_error_no_greeting_file_general),
                    getString(R.string.upload_greeting_error_no_greeting_file_details));
            View retryButton = findViewById(R.id.retry_button);
            retryButton.setVisibility(View.GONE);
            return;
        }

        m_greetingName = GreetingsHelper.getGreetingTypeName(m_greetingType);
        m_greetingTitle = GreetingsHelper.getGreetingTypeTitle(m_greetingType);
        setTitleText(m_greetingTitle);

        TextView progressMsg = (TextView)findViewById(R.id.progress_message);
        String msg = getString(R.string.upload_greeting_progress_message, m_greetingName);
        progressMsg.setText(msg);

        TextView completedText = (TextView)findViewById(R.id.completed_text);
        completedText.setText(getString(R.string.upload_greeting_completed_message, m_greetingName));

        // A recreated activity with saved state skips this, so a configuration change does not
        // start a second upload.
        if (null == savedInstanceState) {
            setState(State.PROGRESS);
            startUpload();
        }
    }

    @Override
    protected void onDestroy() {
        // The upload is cancelled only when the activity is really finishing, not when it is
        // destroyed for a configuration change.
        if (isFinishing()) {
            cancelUpload();
        }
        super.onDestroy();
    }

    protected boolean extractPromptFile(Intent requestIntent) {
        String filePath = requestIntent.getStringExtra(EXTRA_GREETING_FILE_PATH);
        if (null == filePath) {
            return false;
        }
        File file = new File(filePath);
        // A missing or zero-length file is rejected, so the service never receives an empty
        // greeting.
        if (!file.exists() || 0 == file.length()) {
            return false;
        }
        m_greetingFile = file;
        return true;
    }

    @Override
    protected void setState(State state) {
        super.setState(state);
        // Each state sets the Prev and Next buttons: in PROGRESS, Prev reads as cancel, and in
        // COMPLETED only Next stays enabled.
        switch (state) {
        case PROGRESS:
            setPrevText(R.string.cancel);
            setNextEnabled(false);
            break;
        case FAILED:
            setPrevText(R.string.prev_button);
            setNextEnabled(false);
            break;
        case COMPLETED:
            setPrevText(R.string.prev_button);
            setPrevEnabled(false);
            setNextEnabled(true);
            break;
        }
    }

    public void onCancelClicked(View v) {
        cancelUpload();
    }

    @Override
    protected void onPrevClicked() {
        // While the upload runs, Prev cancels the task instead of leaving, and onCancelled then
        // shows the user-cancelled error.
        if (getState() == State.PROGRESS)
            cancelUpload();
        else
            super.onPrevClicked();
    }

    @Override
    protected void onNextClicked() {
        Intent intent = new Intent();
        // These extras tell the caller which greeting type now exists and that it should be set.
        intent.putExtra(GreetingsHelper.EXTRA_GREETING_TYPE, m_greetingType);
        intent.putExtra(GreetingsHelper.EXTRA_GREETING_TYPE_EXISTS, true);
        intent.putExtra("setGreeting", true);
        markWizardCompleted(intent);
    }

    @Override
    public void onBackPressed() {
        // After completion, Back acts like Next so the caller still receives the completed result.
        if (getState() == State.COMPLETED)
            onNextClicked();
        else
            super.onBackPressed();
    }

    @Override
    protected void onRetryClicked() {
        startUpload();
    }

    protected void startUpload() {
        // Any earlier task is cancelled before the field is pointed at the new one.
        if (null != m_uploadTask) {
            m_uploadTask.cancel(true);
        }
        m_uploadTask = new UploadTask();
        m_uploadTask.execute();
        setState(State.PROGRESS);
    }

    protected void cancelUpload() {
        // This does nothing when no upload has been started.
        if (null != m_uploadTask) {
            m_uploadTask.cancel(true);
        }
    }

    protected void onUploadCompleted() {
        setState(State.COMPLETED);
    }

    protected void onUploadFailed(Throwable ex) {
        setState(State.FAILED);
        setError(Exception2MessageMap.getMessage(ex));
    }

    protected void onUploadCancelled() {
        setState(State.FAILED);
        setError(R.string.upload_greeting_error_user_cancelled);
    }

    private class UploadTask extends AsyncTask<Object, Object, Object> {

        /**
         * Holds any exception from doInBackground so that onPostExecute, on the UI thread, can
         * choose between completion and failure.
         */
        Throwable m_error;

        @Override
        protected Object doInBackground(Object... params) {
            try {
                Context ctx = UploadGreetingActivity.this;
                GreetingsService greetingsService = GreetingsHelper.getGreetingsService(ctx);
                GreetingsSpec.PromptType promptType = GreetingsHelper.toPromptType(m_greetingType);
                // Replace any existing prompt of this type with the new file
                List<Prompt> prompts = greetingsService.findPrompt(null, promptType, null, null);
                // If a delete throws, createPrompt is never reached and the exception is reported
                // as a failed upload.
                for (Prompt prompt : prompts) {
                    greetingsService.deletePrompt(prompt.getId());
                }
                // Locale.US.toString() gives "en_US" as the prompt's locale string.
                greetingsService.createPrompt(promptType, m_greetingFile, null, Locale.US.toString());
            }
            catch (Exception ex) {
                m_error = ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (null == m_error) {
                onUploadCompleted();
            }
            else {
                onUploadFailed(m_error);
            }
        }

        @Override
        protected void onCancelled() {
            onUploadCancelled();
        }
    }
}
