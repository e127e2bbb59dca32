/*
 * Shows and edits the greeting settings held by a remote greetings service. onCreate shows the
 * download layout and starts GetServerSettingsAsyncTask, which fetches prompts and settings off
 * the UI thread and turns them into a ServerGreetingSettings. onGetServerSettingsCompleted stores
 * that object, refreshes the preference summaries and shows the preference layout. Clicking a
 * greeting preference opens DownloadGreetingActivity, and its result updates the recorded flags
 * and may start SetActiveGreetingAsyncTask. The shared m_serverGreetingSettings object feeds the
 * summaries, the active-greeting dialog and the extras sent to DownloadGreetingActivity;
 * setGreetingAutomatic passes a "no progress dialog" hint from onActivityResult to the
 * set-greeting task.
 */
package com.fenleren.vvm.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenleren.android.common.utils.Tags;
import com.fenleren.android.webservices.greetings.GreetingsService;
import com.fenleren.android.webservices.greetings.GreetingsSpec;
import com.fenleren.android.webservices.greetings.entities.GreetingSetting;
import com.fenleren.android.webservices.greetings.entities.Prompt;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.activities.dialogs.ErrorDialog;
import com.fenleren.vvm.android.exceptions.ErrorMessage;
import com.fenleren.vvm.android.exceptions.Exception2MessageMap;
import com.fenleren.vvm.android.misc.GreetingsHelper;
import com.fenleren.vvm.android.misc.PreferenceNames;
import com.fenleren.vvm.android.misc.WizardHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Exactly one of three layouts is visible at a time, switched by setState; the preference list
 * itself lives inside m_preferenceLayout.
 */
public class GreetingSettingsActivity extends PreferenceActivity {

    // Logcat tag
    private static final String TAG = Tags.getTag(GreetingSettingsActivity.class);

    // Our layouts: download, error and preferences
    View m_downloadLayout;
    View m_failedLayout;
    View m_preferenceLayout;

    // Select active greeting dialog list adapter
    ActiveGreetingListAdapter m_activeGreetingListAdapter;

    /**
     * All four greeting preferences use this one request code, so onActivityResult tells them
     * apart by the greeting type extra in the result, not by the code.
     */
    private static final int CHANGE_GREETING_REQUEST_CODE = 1;

    // Async task to get server settings or cancel that task
    private GetServerSettingsAsyncTask m_getServerSettingsAsyncTask;
    // Server settings
    ServerGreetingSettings m_serverGreetingSettings = new ServerGreetingSettings();
    // Layout to display
    enum State {
        /**
         * Each value maps to one layout in setState: DOWNLOAD while fetching, FAILED after an
         * error or a cancel, PREFERENCE once the settings are loaded.
         */
        DOWNLOAD,
        FAILED,
        PREFERENCE,
    }

    /**
     * Set to true only in onActivityResult, just before an automatic setActiveGreeting call, so
     * that SetActiveGreetingAsyncTask.onPreExecute skips its progress dialog; onPostExecute of
     * that task resets it to false.
     */
    private boolean setGreetingAutomatic = false;
    // Setting active greeting dialog ID
    private static final int DLG_SELECT_ACTIVE_GREETING = 2;

    // Async task to set active greeting type or cancel that task
    private SetActiveGreetingAsyncTask m_setActiveGreetingAsyncTask;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The content view must be set before the three layout views are looked up, and setState
        // dereferences all three, so each id must exist in greeting_settings.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.greeting_settings);
        addPreferencesFromResource(R.xml.greeting_preferences);
        m_downloadLayout = findViewById(R.id.download_layout);
        m_failedLayout = findViewById(R.id.failed_layout);
        m_preferenceLayout = findViewById(R.id.preference_layout);

        // One adapter serves every showing of the managed dialog; onPrepareDialog updates its
        // enabled flags before each display.
        m_activeGreetingListAdapter = new ActiveGreetingListAdapter(this);

        // Opens the managed select-active-greeting dialog; returning false leaves the click
        // unconsumed by this listener.
        Preference pref = findPreference(getString(R.string.preferences_greeting_mgmt_active_key));
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDialog(DLG_SELECT_ACTIVE_GREETING);
                return false;
            }
        });

        setupPreferenceIntents();
        // A restored instance downloads too, as the settings are kept in no saved state.
        setState(State.DOWNLOAD);
        // The settings are fetched on every create, so until the task finishes the defaults in
        // ServerGreetingSettings back the summaries and extras.
        startGetServerSettings();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the running worker, and AsyncTask then calls onCancelled instead
        // of onPostExecute, so neither task's completion path reaches this activity.
        cancelGetServerSettings();
        cancelSetActiveGreeting();
        super.onDestroy();
    }

    /**
     * Wires each greeting preference to DownloadGreetingActivity with its greeting type; each null
     * check lets the preference XML leave that entry out. The system default entry sends no
     * "greetingExists" extra, the other three send the current recorded flag.
     */
    protected void setupPreferenceIntents() {
        Preference pref = findPreference(getString(R.string.preferences_greeting_system_default_key));
        if (pref != null) {
            final GreetingSettingsActivity activity = this;
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(activity, DownloadGreetingActivity.class);
                    intent.putExtra(DownloadGreetingActivity.EXTRA_GREETING_TYPE, GreetingsHelper.GREETING_TYPE_SYSTEM_DEFAULT);
                    startActivityForResult(intent, CHANGE_GREETING_REQUEST_CODE);
                    return true;
                }
            });
        }

        pref = findPreference(getString(R.string.preferences_greeting_custom_key));
        if (pref != null) {
            final GreetingSettingsActivity activity = this;
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(activity, DownloadGreetingActivity.class);
                    intent.putExtra(DownloadGreetingActivity.EXTRA_GREETING_TYPE, GreetingsHelper.GREETING_TYPE_CUSTOM);
                    // The flag is read when clicked, so it reflects the latest download or the
                    // latest result from DownloadGreetingActivity.
                    intent.putExtra("greetingExists", m_serverGreetingSettings.hasCustomGreeting);
                    startActivityForResult(intent, CHANGE_GREETING_REQUEST_CODE);
                    return true;
                }
            });
        }

        pref = findPreference(getString(R.string.preferences_greeting_extended_absence_key));
        if (pref != null) {
            final GreetingSettingsActivity activity = this;
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(activity, DownloadGreetingActivity.class);
                    intent.putExtra(DownloadGreetingActivity.EXTRA_GREETING_TYPE, GreetingsHelper.GREETING_TYPE_EXTENDED_ABSENCE);
                    intent.putExtra("greetingExists", m_serverGreetingSettings.hasExtendedAbsenceGreeting);
                    startActivityForResult(intent, CHANGE_GREETING_REQUEST_CODE);
                    return true;
                }
            });
        }
        
        pref = findPreference(getString(R.string.preferences_name_announcment_change_key));
        if (pref != null) {
            final GreetingSettingsActivity activity = this;
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(activity, DownloadGreetingActivity.class);
                    intent.putExtra(DownloadGreetingActivity.EXTRA_GREETING_TYPE, GreetingsHelper.GREETING_TYPE_NAME_ANNOUNCEMENT);
                    intent.putExtra("greetingExists", m_serverGreetingSettings.hasNameAnnouncement);
                    startActivityForResult(intent, CHANGE_GREETING_REQUEST_CODE);
                    return true;
                }
            });
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == CHANGE_GREETING_REQUEST_CODE) {
            // With no result intent or no greeting type extra, nothing changes and the summaries
            // are not refreshed.
            if (data != null && data.hasExtra(GreetingsHelper.EXTRA_GREETING_TYPE)) {
                int greetingType = data.getIntExtra(GreetingsHelper.EXTRA_GREETING_TYPE, 0);
                boolean greetingTypeExists = data.getBooleanExtra(GreetingsHelper.EXTRA_GREETING_TYPE_EXISTS, false);
                boolean setGreeting = data.getBooleanExtra("setGreeting", false);

                // Types 1 and 2 can become the active greeting. Type 3 only sets a server flag, off
                // the UI thread; a failure there is shown as the set-greeting failures are, and the
                // summaries are still refreshed below.
                switch (greetingType) {
                    case GreetingsHelper.GREETING_TYPE_CUSTOM:
                        m_serverGreetingSettings.hasCustomGreeting = greetingTypeExists;
                        if(setGreeting) {
                            // The flag is set before the call so the task started there shows no
                            // progress dialog; setActiveGreeting starts no task when this type is
                            // already active.
                            setGreetingAutomatic = true;
                            setActiveGreeting(GreetingsHelper.GREETING_TYPE_CUSTOM);
                        }
                        break;
                    case GreetingsHelper.GREETING_TYPE_EXTENDED_ABSENCE:
                        m_serverGreetingSettings.hasExtendedAbsenceGreeting = greetingTypeExists;
                        if(setGreeting) {
                            setGreetingAutomatic = true;
                            setActiveGreeting(GreetingsHelper.GREETING_TYPE_EXTENDED_ABSENCE);
                        }
                        break;
                    case GreetingsHelper.GREETING_TYPE_NAME_ANNOUNCEMENT:
                        m_serverGreetingSettings.hasNameAnnouncement = greetingTypeExists;
                        if (setGreeting) {
                            // The service is obtained on the UI thread and only its
                            // setGreetingSettings call runs in the background.
                            final GreetingsService service = GreetingsHelper.getGreetingsService(this);
                            // This task is kept in no field, so onDestroy and
                            // cancelSetActiveGreeting cannot cancel it.
                            new AsyncTask<Object, Object, Throwable>() {
                                @Override
                                protected Throwable doInBackground(final Object... params) {
                                    try {
                                        service.setGreetingSettings(
                                                GreetingsSpec.GreetingSettingType.NAME_ANNOUNCEMENT_USECUSTOM,
                                                true);
                                    } catch (Exception e) {
                                        Log.d(TAG, "failed to set flag for name anouncement");
                                        return e;
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(final Throwable result) {
                                    // On success nothing further happens: no local field records
                                    // the name announcement flag.
                                    if (result != null) {
                                        onSetActiveGreetingFailed(result);
                                    }
                                }
                            }.execute();
                        }
                        break;
                }

                // Summaries are rebuilt straight away from the updated recorded flags, before any
                // set-greeting task started above has finished; that task refreshes them again
                // when it completes.
                onServerSettingsChanged();
            }
        } else {
            // Any other request code reloads all settings from the server and shows the download
            // layout meanwhile.
            setState(State.DOWNLOAD);
            startGetServerSettings();
        }
    }

    protected void setState(final State state) {
        switch (state) {
            case DOWNLOAD: {
                m_downloadLayout.setVisibility(View.VISIBLE);
                m_failedLayout.setVisibility(View.GONE);
                m_preferenceLayout.setVisibility(View.GONE);
                break;
            }
            case FAILED: {
                m_downloadLayout.setVisibility(View.GONE);
                m_failedLayout.setVisibility(View.VISIBLE);
                m_preferenceLayout.setVisibility(View.GONE);
                break;
            }
            case PREFERENCE: {
                m_downloadLayout.setVisibility(View.GONE);
                m_failedLayout.setVisibility(View.GONE);
                m_preferenceLayout.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Spans cover only the prefix, because setSpan runs while the builder holds just the prefix
     * and SPAN_EXCLUSIVE_EXCLUSIVE keeps them from growing over text appended later. Example: a
     * 13-character prefix gets spans on 0..13, and the summary appended after it stays plain.
     */
    protected static CharSequence composeSummary( final String prefix, final String summary, Object... spans) {

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(prefix);
        for (Object span : spans) {
            builder.setSpan(span, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        builder.append(summary);
        return builder;
    }

    /**
     * Rebuilds every greeting summary and the active-greeting summary from
     * m_serverGreetingSettings; it is called after a download, after a result from
     * DownloadGreetingActivity and after a successful set-greeting task.
     */
    protected void onServerSettingsChanged() {

        // Apply various spans

        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        ForegroundColorSpan warningColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.warning));
        ForegroundColorSpan infoColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.info));

        // The trailing newline puts the label on its own line above the usual summary.
        String notRecordedLabel = getString(R.string.greeting_settings_not_recorded) + "\n";

        // Update custom greeting availability and full summary of all states (Recorded|Not Recored; Current active greeting type)
        int[] preferenceKeys = new int[] {
                R.string.preferences_greeting_custom_key,
                R.string.preferences_greeting_extended_absence_key,
                R.string.preferences_name_announcment_change_key
        };

        int[] summaries = new int[] {
                R.string.preferences_greeting_custom_summary,
                R.string.preferences_greeting_extended_absence_summary,
                R.string.preferences_name_announcment_change_summary
        };

        boolean[] recorded = new boolean[] {
                m_serverGreetingSettings.hasCustomGreeting,
                m_serverGreetingSettings.hasExtendedAbsenceGreeting,
                m_serverGreetingSettings.hasNameAnnouncement
        };


        for( int i = 0; i < preferenceKeys.length; i++ ) {
            // Unlike setupPreferenceIntents, this has no null check, so each key here must exist
            // in the preference XML.
            Preference pref = findPreference(getString(preferenceKeys[i]));
            String origSummary = getString(summaries[i]);
            CharSequence summary = origSummary;
            if(!recorded[i]) {  // If custom greeting removed then we need to add "Not recorded" description

                summary = composeSummary(notRecordedLabel, origSummary, boldSpan, warningColorSpan);
            }
            pref.setSummary(summary);
        }

        Preference pref = findPreference(getString(R.string.preferences_greeting_mgmt_active_key));
        String summary = getString(R.string.preferences_greeting_mgmt_active_summary);

        String[] greetingTypeNames = getResources().getStringArray(R.array.greeting_types);
        // The active type is used directly as an index into greeting_types, so it must lie within
        // that array; for example, type 1 selects names[1], the same entry the dialog adapter
        // shows at position 1.
        String activeGreetingType = greetingTypeNames[m_serverGreetingSettings.activeGreetingType];

        String activeGreetingMsg = getString(R.string.greeting_settings_active_greeting_message, activeGreetingType) + "\n";

        pref.setSummary(composeSummary(activeGreetingMsg, summary, boldSpan, infoColorSpan));
    }

    /**
     * Cancelling the download makes AsyncTask call onCancelled, which switches to the failed
     * layout with the user-cancelled message.
     */
    public void onCancelClicked(View v) {
        cancelGetServerSettings();
    }

    /**
     * startGetServerSettings cancels any download still running before it starts a new one.
     */
    public void onRetryClicked(View v) {
        startGetServerSettings();
        setState(State.DOWNLOAD);
    }

    /**
     * The failed layout text has the form "short description: detailed description".
     */
    protected void setError(Throwable ex) {
        ErrorMessage message = Exception2MessageMap.getMessage(ex);
        setError(message.getShortDescription() + ": " + message.getDetailedDescription());
    }

    protected void setError(String error) {
        TextView failedLayoutErrorText = (TextView)findViewById(R.id.error_text);
        failedLayoutErrorText.setText(error);
    }

    /**
     * Builds the single-choice dialog with nothing checked (-1); onPrepareDialog sets the check
     * before each showing. The item click listener does nothing, and the choice is read only when
     * Apply is pressed.
     */
    protected Dialog createSelectActiveGreetingDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setSingleChoiceItems(m_activeGreetingListAdapter, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // NOP
            }
        });

        builder.setTitle(R.string.preferences_greeting_mgmt_active_title);
        builder.setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                //NOP
            }
        });


        builder.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                AlertDialog alertDialog = (AlertDialog)dialog;
                ListView listView = alertDialog.getListView();
                // onPrepareDialog always checks the current type, so Apply normally reads a valid
                // position, and positions 0 to 2 are passed on directly as greeting types.
                setActiveGreeting(listView.getCheckedItemPosition());
            }

        });

        AlertDialog dialog = builder.create();

        // Hide divider for list dialog
        dialog.getListView().setDividerHeight(0);

        return dialog;
    }

    /**
     * Runs before each showing: it checks the current active type, and it enables the custom and
     * extended absence rows only when those greetings are recorded, so a greeting that was never
     * recorded cannot be chosen.
     */
    protected void updateSelectActiveGreetingDlg( final Dialog dialog) {
        AlertDialog alertDialog = (AlertDialog)dialog;
        ListView listView = alertDialog.getListView();
        listView.setItemChecked(m_serverGreetingSettings.activeGreetingType, true);
        boolean enableCustom = m_serverGreetingSettings.hasCustomGreeting;
        boolean enableExtendedAbsence = m_serverGreetingSettings.hasExtendedAbsenceGreeting;
        m_activeGreetingListAdapter.enableCustomGreeting(enableCustom);
        m_activeGreetingListAdapter.enableExtendedAbsenceGreeting(enableExtendedAbsence);
    }

    /**
     * Choosing the type that is already active sends nothing to the server.
     */
    protected void setActiveGreeting( final int greetingType ) {
        if( m_serverGreetingSettings.activeGreetingType != greetingType ) {
            startSetActiveGreeting(greetingType);
        }
    }

    /**
     * A managed dialog is created once and then reused; per-show state is applied in
     * onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
            case DLG_SELECT_ACTIVE_GREETING: {
                dialog = createSelectActiveGreetingDialog();
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        switch (id) {
            case DLG_SELECT_ACTIVE_GREETING: {
                updateSelectActiveGreetingDlg( dialog );
                break;
            }
            default: {
                super.onPrepareDialog( id, dialog );
                break;
            }
        }
    }

    /**
     * The previous download is cancelled first, so the field only ever refers to the newest task.
     */
    protected void startGetServerSettings() {
        cancelGetServerSettings();

        m_getServerSettingsAsyncTask = new GetServerSettingsAsyncTask();
        m_getServerSettingsAsyncTask.execute();
    }

    /**
     * The field is never cleared, so this may cancel a task that has already finished; AsyncTask
     * ignores a cancel on a finished task.
     */
    protected void cancelGetServerSettings() {
        if (m_getServerSettingsAsyncTask != null) {
            m_getServerSettingsAsyncTask.cancel(true);
        }
    }

    protected void onGetServerSettingsFailed(Throwable ex) {
        setState(State.FAILED);
        setError(ex);
    }

    /**
     * The whole settings object is replaced, and the summaries are filled in before the preference
     * layout becomes visible.
     */
    protected void onGetServerSettingsCompleted(ServerGreetingSettings settings) {
        m_serverGreetingSettings = settings;

        onServerSettingsChanged();
        setState(State.PREFERENCE);
    }

    /**
     * Reached through onCancelled, both from the Cancel button and from onDestroy.
     */
    protected void onGetServerSettingsCancelled() {
        setState(State.FAILED);
        setError(getString(R.string.greeting_settings_error_user_cancelled));
    }

    /**
     * Cancelling the previous set task makes its onCancelled dismiss its progress dialog before
     * the new task shows one.
     */
    protected void startSetActiveGreeting( final int greetingType ) {
        cancelSetActiveGreeting();

        m_setActiveGreetingAsyncTask = new SetActiveGreetingAsyncTask( greetingType );
        m_setActiveGreetingAsyncTask.execute();
    }

    protected void cancelSetActiveGreeting() {
        if( m_setActiveGreetingAsyncTask != null ) {
            m_setActiveGreetingAsyncTask.cancel(true);
        }
    }

    /**
     * The local active type changes only after the server has taken all three settings.
     */
    protected void onSetActiveGreetingCompleted( final int greetingType ) {
        m_serverGreetingSettings.activeGreetingType = greetingType;
        onServerSettingsChanged();
    }

    /**
     * Only an error dialog is shown; the local state is left as it was, so the dialog and
     * summaries keep the previously active type.
     */
    protected void onSetActiveGreetingFailed( final Throwable ex ) {
        ErrorMessage errorMessage = Exception2MessageMap.getMessage(ex);

        ErrorDialog errorDialog = new ErrorDialog(this, errorMessage);
        errorDialog.show();
    }


    // -------------------------------------- Inner classes ---------------------------------------------

    // Greeting list adapter
    static class ActiveGreetingListAdapter extends ArrayAdapter<CharSequence> {

        // Summary descriptions
        private static final int[] s_summary = { R.string.greeting_settings_system_default_summary,
                R.string.greeting_settings_custom_summary,
                R.string.greeting_settings_extended_absence_summary,
        };

        // If enabled=false, then corresponding list item must be disabled
        private boolean m_customGreetingEnabled = false;
        /**
         * Both flags start false, so before onPrepareDialog first runs, only the system default
         * row is enabled.
         */
        private boolean m_extendedAbsenceGreetingEnabled = false;

        /**
         * The first three names are added in order, so list positions 0 to 2 line up with
         * s_summary and with the greeting type indexes. The row layout must contain title, summary
         * and not_recorded_warning views, because getView uses all three.
         */
        public ActiveGreetingListAdapter(final Context context) {
            super(context, R.layout.select_dialog_singlechoice_descr, android.R.id.title);
            String[] names = context.getResources().getStringArray(R.array.greeting_types);
            add(names[0]);
            add(names[1]);
            add(names[2]);
        }

        /**
         * Returning false makes the list ask isEnabled for each position.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Position 0 is always enabled, positions 1 and 2 follow the recorded flags, and any other
         * position is disabled.
         */
        @Override
        public boolean isEnabled(final int position) {
            boolean enabled = false;
            switch(position) {
                case 0:
                    enabled = true;
                    break;
                case 1:
                    enabled = m_customGreetingEnabled;
                    break;
                case 2:
                    enabled = m_extendedAbsenceGreetingEnabled;
                    break;
            }
            return enabled;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // The superclass binds the greeting name into android.R.id.title. Example: when
            // hasCustomGreeting is false, row 1 is disabled and its not-recorded warning is
            // visible.
            View view = super.getView(position, convertView, parent);
            boolean enabled = isEnabled(position);
            view.setEnabled(enabled);

            // Hide/Show warning label for non enabled items
            TextView warning = (TextView)view.findViewById(R.id.not_recorded_warning);
            if( enabled ) {
                warning.setVisibility(View.GONE);
            } else {
                warning.setVisibility(View.VISIBLE);
            }

            // Update summary
            TextView descr = (TextView)view.findViewById(android.R.id.summary);
            if (position >= 0 && position < s_summary.length) {
                descr.setText(getContext().getString(s_summary[position]));
            }

            return view;
        }

        /**
         * notifyDataSetChanged makes the list rebuild its rows so the new enabled state and
         * warning show.
         */
        public void enableCustomGreeting(final boolean enable) {
            m_customGreetingEnabled = enable;
            notifyDataSetChanged();
        }

        public void enableExtendedAbsenceGreeting(final boolean enable) {
            m_extendedAbsenceGreetingEnabled = enable;
            notifyDataSetChanged();
        }

    };

    // Greeting settings retrieved from the server and can be changed from this activity
    static  class ServerGreetingSettings {
        /**
         * These defaults stand until a download succeeds: type 0 and nothing recorded.
         */
        public int activeGreetingType = 0;
        public boolean hasCustomGreeting = false;
        public boolean hasExtendedAbsenceGreeting = false;
        public boolean hasNameAnnouncement = false;
    };


    // Async task for getting the list of current greetings
    class GetServerSettingsAsyncTask extends AsyncTask< Object, Object, Throwable > {
        /**
         * Written on the worker thread and read in onPostExecute; AsyncTask makes the worker's
         * writes visible on the UI thread.
         */
        ServerGreetingSettings m_serverSettings;

        /**
         * Recorded flags come from the prompt types. The three active-type rules read the settings
         * map: both USECUSTOM flags off gives system default; ALL_CALL USECUSTOM on with
         * EXTENDED_ABSENCE_ON off gives custom; EXTENDED_ABSENCE USECUSTOM on with
         * EXTENDED_ABSENCE_ON on gives extended absence. Example: ALL_CALL USECUSTOM on,
         * EXTENDED_ABSENCE USECUSTOM off and EXTENDED_ABSENCE_ON on match no rule, so the type
         * stays 0.
         */
        protected void processServerResponse(final List<Prompt> prompts, final List<GreetingSetting> rawServerSettings) {
            m_serverSettings = new ServerGreetingSettings();
            m_serverSettings.activeGreetingType = 0;
            m_serverSettings.hasCustomGreeting = false;
            m_serverSettings.hasExtendedAbsenceGreeting = false;
            m_serverSettings.hasNameAnnouncement = false;

            // Prompt types not listed here are ignored, and repeated prompts of one type simply
            // set the same flag again.
            for (Prompt prompt : prompts) {
                switch(prompt.getType()) {
                    case ALL_CALL_GREETING: {
                        m_serverSettings.hasCustomGreeting = true;
                        break;
                    }
                    case EXTENDED_ABSENCE_GREETING: {
                        m_serverSettings.hasExtendedAbsenceGreeting = true;
                        break;
                    }
                    case NAME_ANNOUNCEMENT_GREETING: {
                        m_serverSettings.hasNameAnnouncement = true;
                        break;
                    }
                }
            }

            Map<GreetingsSpec.GreetingSettingType, Boolean> settingsMap = new HashMap<GreetingsSpec.GreetingSettingType, Boolean>();

            // Translating the list of settings to the map
            for(GreetingSetting setting : rawServerSettings) {
                // If a setting type repeats, the later entry wins. Each of the three types read
                // below must be present, because unboxing a missing entry throws a
                // NullPointerException, which doInBackground returns as a failure.
                settingsMap.put(setting.getType(), setting.isEnabled());
            }

            if(!settingsMap.get(GreetingsSpec.GreetingSettingType.ALL_CALL_GREETING_USECUSTOM) &&
                    !settingsMap.get(GreetingsSpec.GreetingSettingType.EXTENDED_ABSENCE_GREETING_USECUSTOM))
                m_serverSettings.activeGreetingType = GreetingsHelper.GREETING_TYPE_SYSTEM_DEFAULT;      // Default greeting really
            else if (settingsMap.get(GreetingsSpec.GreetingSettingType.ALL_CALL_GREETING_USECUSTOM) &&
                    !settingsMap.get(GreetingsSpec.GreetingSettingType.EXTENDED_ABSENCE_ON))
                m_serverSettings.activeGreetingType = GreetingsHelper.GREETING_TYPE_CUSTOM;      // Custom greeting really
            else if (settingsMap.get(GreetingsSpec.GreetingSettingType.EXTENDED_ABSENCE_GREETING_USECUSTOM) &&
                    settingsMap.get(GreetingsSpec.GreetingSettingType.EXTENDED_ABSENCE_ON))
                m_serverSettings.activeGreetingType = GreetingsHelper.GREETING_TYPE_EXTENDED_ABSENCE;      // Extended Absence greeting really
        }

        @Override
        protected Throwable doInBackground(final Object... params) {
            Throwable ex = null;

            try {
                GreetingsService service = GreetingsHelper.getGreetingsService(GreetingSettingsActivity.this);
                // Both requests run one after the other on the worker thread; an exception from
                // either call or from processServerResponse ends in onGetServerSettingsFailed.
                List<Prompt> prompts = service.findPrompt(null, null, null, null);
                List<GreetingSetting> settings = service.getGreetingSettings();
                processServerResponse(prompts, settings);
            }
            catch( Exception e) {
                ex = e;
            }

            return ex;
        }

        @Override
        protected void onPostExecute(final Throwable result) {
            if( result != null ) {
                onGetServerSettingsFailed(result);
            } else {
                onGetServerSettingsCompleted(m_serverSettings);
            }
        }

        @Override
        protected void onCancelled() {
            onGetServerSettingsCancelled();
        }
    };

    // Async task for setting active greeting type
    class SetActiveGreetingAsyncTask extends AsyncTask<Object, Object, Throwable> {
        /**
         * The dialog is always created but shown only for user-chosen changes; dismissing one that
         * was never shown is harmless.
         */
        private ProgressDialog m_progressDialog;
        private final int m_greetingType;

        public SetActiveGreetingAsyncTask(final int greetingType) {
            m_greetingType = greetingType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialog dialog = new ProgressDialog(GreetingSettingsActivity.this);

            // The flag is read on the UI thread here, and it is cleared again on the UI thread in
            // onPostExecute.
            if(!GreetingSettingsActivity.this.setGreetingAutomatic) {
                String[] greetingTypeNames = getResources().getStringArray(R.array.greeting_types);
                // m_greetingType indexes greeting_types just as in onServerSettingsChanged, so it
                // must lie within that array.
                String progressMsg = getString(R.string.greeting_settings_setting_greeting_progress, greetingTypeNames[m_greetingType]);
                dialog.setMessage(progressMsg);
                dialog.setTitle(getString(R.string.preferences_greeting_mgmt_active_title));

                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The button cancels whichever set task the field holds, which is this
                        // one, and its onCancelled then dismisses this dialog.
                        cancelSetActiveGreeting();
                    }
                });

                dialog.show();
            }
            m_progressDialog = dialog;

        }

        @Override
        protected Throwable doInBackground(final Object... params) {
            Throwable ex = null;
            try {
                // Converting the greetingType TO GreetingSettings to be set
                List<GreetingSetting> pending = new LinkedList<GreetingSetting>();
                boolean extendedAbsenceOn = false;
                boolean useCustomAllCallGreeting = false;
                boolean useCustomExtendedAbsenceGreeting = false;

                // A type other than these three leaves all three flags false, which sends the same
                // settings as the system default.
                switch(m_greetingType) {
                    case GreetingsHelper.GREETING_TYPE_SYSTEM_DEFAULT:   // System default greeting
                        extendedAbsenceOn = false;
                        useCustomAllCallGreeting = false;
                        useCustomExtendedAbsenceGreeting = false;
                        break;
                    case GreetingsHelper.GREETING_TYPE_CUSTOM:   // Custome greeting
                        extendedAbsenceOn = false;
                        useCustomAllCallGreeting = true;
                        useCustomExtendedAbsenceGreeting = false;
                        break;
                    case GreetingsHelper.GREETING_TYPE_EXTENDED_ABSENCE:   // Extended Absence greeting
                        extendedAbsenceOn = true;
                        useCustomAllCallGreeting = false;
                        useCustomExtendedAbsenceGreeting = true;
                        break;
                }

                // EXTENDED_ABSENCE_ON is sent first, and each setting goes in a separate call. If
                // a later call fails, the earlier ones stay applied on the server while the local
                // active type is unchanged.
                pending.add(new GreetingSetting(GreetingsSpec.GreetingSettingType.EXTENDED_ABSENCE_ON, extendedAbsenceOn));
                pending.add(new GreetingSetting(GreetingsSpec.GreetingSettingType.ALL_CALL_GREETING_USECUSTOM, useCustomAllCallGreeting));
                pending.add(new GreetingSetting(GreetingsSpec.GreetingSettingType.EXTENDED_ABSENCE_GREETING_USECUSTOM, useCustomExtendedAbsenceGreeting));

                GreetingsService service = GreetingsHelper.getGreetingsService(GreetingSettingsActivity.this);
                for(GreetingSetting setting : pending) {
                    service.setGreetingSettings(setting.getType(), setting.isEnabled());
                }

                // The analytics event is sent only when a tracker exists; its label is the stored
                // Pdn preference, or the empty string when none is stored.
                if(WizardHelper.getGoogleAnalyticsTracker(GreetingSettingsActivity.this) != null) {
                    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GreetingSettingsActivity.this);
                    WizardHelper.getGoogleAnalyticsTracker(GreetingSettingsActivity.this).trackEvent(
                            "Setting Related Event", getString(R.string.user_set_greetings), prefs.getString(
                                    PreferenceNames.Pdn, ""), 0);
                }

            } catch ( Exception e ) {
                ex = e;
            }
            return ex;
        }

        @Override
        protected void onPostExecute(final Throwable result) {
            // The flag is cleared before the result is handled, so the next change the user makes
            // in the dialog shows its progress dialog again.
            GreetingSettingsActivity.this.setGreetingAutomatic = false;
            m_progressDialog.dismiss();
            if( result != null ) {
                onSetActiveGreetingFailed(result);
            } else {
                onSetActiveGreetingCompleted(m_greetingType);
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task only closes its dialog; the local active type and summaries are
            // left unchanged.
            m_progressDialog.dismiss();
        }
    } ;
}
