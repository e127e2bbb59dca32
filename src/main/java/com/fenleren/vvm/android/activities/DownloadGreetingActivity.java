package com.fenleren.vvm.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenleren.android.common.utils.Paths;
import com.fenleren.android.webservices.greetings.GreetingsService;
import com.fenleren.android.webservices.greetings.GreetingsSpec;
import com.fenleren.android.webservices.greetings.entities.Prompt;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.activities.wizard.BaseProgressWizardActivity;
import com.fenleren.vvm.android.exceptions.Exception2MessageMap;
import com.fenleren.vvm.android.misc.GreetingsHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Wizard step that fetches the current greeting of the requested type into a temp WAV file, then
 * starts RecordingActivity with UploadGreetingActivity as its next intent.
 */
public class DownloadGreetingActivity extends BaseProgressWizardActivity {
  public static final String  EXTRA_GREETING_EXISTS   = "greetingExists";
  public static final String  EXTRA_GREETING_TYPE     = GreetingsHelper.EXTRA_GREETING_TYPE;
  
  protected final static String  GREETING_FILE_PATH_KEY = "greetingFilePath";
  
  int                   m_greetingType = 0;
  String                m_greetingName;
  String                m_greetingTitle;
  File                  m_greetingFile;
  TextView              m_greetingDownloadedTextView;
  
  private DownloadTask  m_downloadTask;
  
  @Override
  protected View onCreateWizardContentView() {
    return LayoutInflater.from(this).inflate(R.layout.download_greeting, null);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    m_greetingType = getIntent().getIntExtra(EXTRA_GREETING_TYPE, 0);
    // A missing or unknown type cannot be fixed by retrying, so the retry button is hidden. FAILED
    // still enables Next, labelled Ignore.
    if (!GreetingsHelper.isValidGreetingType(m_greetingType)) {
      setState(State.FAILED);
      setError(
        getString(R.string.download_greeting_error_internal), 
        getString(R.string.download_greeting_error_no_greeting_type)
      );
      
      findViewById(R.id.retry_button).setVisibility(View.GONE);
    } else {
      m_greetingName = GreetingsHelper.getGreetingTypeName(m_greetingType);
      m_greetingTitle = GreetingsHelper.getGreetingTypeTitle(m_greetingType);
      
      setTitleText(m_greetingTitle);
      
      TextView progressMsgTextView = (TextView) findViewById(R.id.progress_message);
      String progressMsg = getString(R.string.download_greeting_progress_message, m_greetingName);
      progressMsgTextView.setText(progressMsg);
      
      m_greetingDownloadedTextView = (TextView) findViewById(R.id.download_completed); 
      String defMsg = getString(R.string.download_greeting_does_not_exist_message, m_greetingName);
      m_greetingDownloadedTextView.setText(defMsg);
      
  
      // The download starts here only on a fresh start. After recreation the file path comes back
      // through onRestoreInstanceState instead, which also restarts an interrupted download.
      if (savedInstanceState == null) {
        setState(State.PROGRESS);
        startDownload();
      }
    }
  }
  
  @Override
  protected void onDestroy() {
    // The task is bound to this instance, so it is cancelled here. A recreated instance, for
    // example after rotation, starts it again in onRestoreInstanceState.
    cancelDownload();
    super.onDestroy();
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    
    // The path is saved only if the file is still on disk, so a restored path always pointed at an
    // existing file when it was saved.
    if (m_greetingFile != null && m_greetingFile.exists()) {
      outState.putString(GREETING_FILE_PATH_KEY, m_greetingFile.getAbsolutePath());
    }
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    
    String path = savedInstanceState.getString(GREETING_FILE_PATH_KEY);
    if (path != null) {
      File greetingFile = new File(path);
      if (greetingFile.exists()) {
        m_greetingFile = greetingFile;
      }
    }
    if (getState() == State.PROGRESS) {
      startDownload();
    }
  }
  
  @Override
  protected void setState(State state) {
    super.setState(state);
    
    switch (state) {
    case PROGRESS:
      setPrevText(R.string.cancel);
      setNextEnabled(false);
      setNextText(R.string.next_button);
      break;
      
    case FAILED:
      setPrevText(R.string.prev_button);
      setNextEnabled(true);
      setNextText(R.string.ignore);
      break;
      
    case COMPLETED:
      setPrevText(R.string.prev_button);
      setNextEnabled(true);
      setNextText(R.string.next_button);
      break;
    }
  }

  private void updateResultIntent(Intent data) {
    if (getState() == State.COMPLETED) {
      // Both extras are written only when at least one is missing, so values already put by a
      // later step are kept. Nothing is added unless the download completed.
      if (!data.hasExtra(GreetingsHelper.EXTRA_GREETING_TYPE) || !data.hasExtra(GreetingsHelper.EXTRA_GREETING_TYPE_EXISTS)) {
        data.putExtra(GreetingsHelper.EXTRA_GREETING_TYPE, m_greetingType);
        data.putExtra(GreetingsHelper.EXTRA_GREETING_TYPE_EXISTS, m_greetingFile != null);
      }
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // RESULT_WIZARD_COMPLETED and RESULT_OK go on to the base wizard. Any other code ends this
    // step as cancelled.
    if (resultCode == RESULT_WIZARD_COMPLETED || resultCode == RESULT_OK) {
      updateResultIntent(data);
      super.onActivityResult(requestCode, resultCode, data);
    } else {
      Intent result = new Intent();
      updateResultIntent(result);
      setResult(RESULT_CANCELED, result);
      finish();
    }
  }
  
  @Override
  public void onBackPressed() {
    Intent result = new Intent();
    updateResultIntent(result);
    setResult(RESULT_CANCELED, result);
    
    super.onBackPressed();
  }
  
  public void onCancelClicked(View v) {
    cancelDownload();
  }
  
  @Override
  protected void onPrevClicked() {
    // While downloading, Prev is labelled Cancel, so it stops the task instead of going back.
    if (getState() == State.PROGRESS) {
      cancelDownload();
    } else {
      super.onPrevClicked();
    }
  }
  
  @Override
  protected void onNextClicked() {
    // Run Recorder and pass downloaded file to UploadGreetingActivity
    Intent intent = new Intent(this, RecordingActivity.class);
    
    // Pass the UploadGreetingActivity intent
    Intent nextIntent = new Intent(this, UploadGreetingActivity.class);
    nextIntent.putExtra(UploadGreetingActivity.EXTRA_GREETING_TYPE, m_greetingType);
    
    // Add extras to the intent for RecordingActivity
    intent.putExtra(getResources().getString(R.string.wizard_title), m_greetingTitle);
    intent.putExtra(getResources().getString(R.string.entity_name), m_greetingName);
    if (m_greetingFile != null) {
      intent.putExtra(getResources().getString(R.string.old_file), m_greetingFile.getAbsolutePath());
    }
    intent.putExtra(getResources().getString(R.string.next_intent), nextIntent);
    // The value is the key name, not a file path.
    intent.putExtra(getResources().getString(R.string.newfile_key), GREETING_FILE_PATH_KEY);
    
    switch (m_greetingType) {
    // Type 0 is the all-call system greeting, which can only be played back
    case GreetingsHelper.GREETING_TYPE_SYSTEM_DEFAULT:
      intent.putExtra(getResources().getString(R.string.playback_only), true);
      break;
    }

    startNextActivity(intent);
  }

  @Override
  protected void onRetryClicked() {
    startDownload();
  }
  
  protected void startDownload() {
    // Cancel the running task so only one task writes m_greetingFile at a time.
    if (m_downloadTask != null) {
      m_downloadTask.cancel(true);
    }
    m_downloadTask = new DownloadTask();
    m_downloadTask.execute();
    setState(State.PROGRESS);
  }

  protected void cancelDownload() {
    if (m_downloadTask != null) {
      m_downloadTask.cancel(true);
    }
  }
  
  protected void onDownloadCompleted() {
    setState(State.COMPLETED);
    
    // A null file means the server has no prompt of this type, so the user stays here. With a
    // file, go straight on to recording.
    if (m_greetingFile == null) {
      int resId = R.string.download_greeting_does_not_exist_message;
      m_greetingDownloadedTextView.setText(getString(resId, m_greetingName));
    } else {
      m_greetingDownloadedTextView.setVisibility(View.INVISIBLE);
      onNextClicked();
    }
  }

  protected void onDownloadFailed(Throwable ex) {
    setState(State.FAILED);
    setError(Exception2MessageMap.getMessage(ex));
  }
  
  protected void onDownloadCancelled() {
    setState(State.FAILED);
    setError(R.string.download_greeting_error_user_cancelled);
  }
  
  private class DownloadTask extends AsyncTask<Object, Object, Object> {
    Throwable m_error;
    
    /**
     * Every call creates a new uniquely named file in the app tmp dir.
     */
    protected File generateTmpFile(Context ctx) throws IOException {
      File tmpDir = Paths.getAppTmpDir(ctx);
      File tmpFile = File.createTempFile("greeting-", ".wav", tmpDir);
      return tmpFile;
    }
    
    @Override
    protected Object doInBackground(Object... params) {
      try {
        Context ctx = DownloadGreetingActivity.this;
        // Kept so the previous file can be deleted once it has been replaced.
        File oldGreetingFile = m_greetingFile;
        
        GreetingsService service = GreetingsHelper.getGreetingsService(ctx);
        
        if (m_greetingType != GreetingsHelper.GREETING_TYPE_SYSTEM_DEFAULT) {
          GreetingsSpec.PromptType promptType = GreetingsHelper.toPromptType(m_greetingType);
          
          String promptId = null;
          // The result may hold other prompt types. The first prompt of the requested type wins.
          List<Prompt> prompts = service.findPrompt(null, promptType, null, null);
          for (Prompt prompt : prompts) {
            if (prompt.getType() == promptType) {
              promptId = prompt.getId();
              break;
            }
          }

          if (promptId == null) {
            // No prompt of this type exists, so RecordingActivity gets no old file.
            m_greetingFile = null;
          } else {
            File tmpFile = generateTmpFile(ctx);
            try {
              service.getPromptAudio(promptId, tmpFile);
            } catch (Exception e) {
              tmpFile.delete();
              throw e;
            }
            m_greetingFile = tmpFile;
          }
        } else {
          File tmpFile = generateTmpFile(ctx);
          try {
            service.getSysPromptAudio(GreetingsSpec.SysPromptType.ALL_CALL_GREETING, tmpFile);
          } catch (Exception e) {
            tmpFile.delete();
            throw e;
          }
          m_greetingFile = tmpFile;
        }
    
        // Delete only a file that was actually replaced. If an exception is thrown first, the old
        // file and m_greetingFile stay as they were.
        if (oldGreetingFile != m_greetingFile && oldGreetingFile != null) {
          oldGreetingFile.delete();
        }
      } catch (Exception ex) {
        // The error is kept and reported on the UI thread in onPostExecute.
        m_error = ex;
      }
      return null;
    }

    @Override
    protected void onPostExecute(Object result) {
      if (m_error == null) {
        onDownloadCompleted();
      } else {
        onDownloadFailed(m_error);
      }
    }

    @Override
    protected void onCancelled() {
      onDownloadCancelled();
    }
  }
}
