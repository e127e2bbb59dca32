/*
 * Shows the first page of the setup wizard and sends the user one of three ways: to the manual
 * setup pages, into a demo account, or to an external info page. onCreate reads boolean and string
 * resources to decide which buttons are visible, and wires each button to one of these paths. It
 * also rewrites the TrustAllCertificate preference on every creation. The demo path runs
 * skipSetupWizard, which stores the demo credentials, marks the wizard complete and opens
 * BrowseActivity.
 */
package com.fenleren.vvm.android.activities.wizard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenleren.android.common.utils.Tags;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.activities.BrowseActivity;
import com.fenleren.vvm.android.misc.PreferenceNames;
import com.fenleren.vvm.android.misc.WizardHelper;

/**
 * Setup Wizard Introduction page.
 */
public final class WizardIntroActivity extends BaseWizardActivity {
    private static final String TAG = Tags.getTag(WizardIntroActivity.class);

    @Override
    protected View onCreateWizardContentView() {
        return LayoutInflater.from(this).inflate(R.layout.wizard_intro, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFooterVisibility(View.GONE);

        // Set page title
        setTitleText(R.string.wizard_intro_title);

        // Setup more-info button
        boolean more_info_visible = getResources().getBoolean(
                R.bool.wizard_intro_more_info_visible);

        // Show / hide demo button.
        boolean demo_btn_visible = getResources().getBoolean(
                R.bool.enable_demo_integration);

        // Hide more info button, if no URL is supplied.
        String more_info_url = getString(R.string.wizard_intro_more_info_url);
        // A blank or whitespace-only URL hides the button even when the visibility resource is
        // true, because openMoreInfoUrl would have nothing to open.
        if (more_info_url == null || more_info_url.trim().length() == 0) {
            more_info_visible = false;
        }

        Button moreInfoBtn = (Button) findViewById(R.id.wizard_intro_more_info_btn);
        if (moreInfoBtn != null) {
            if (!more_info_visible) {
                moreInfoBtn.setVisibility(View.GONE);
            } else {
                moreInfoBtn.setVisibility(View.VISIBLE);
            }

            moreInfoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMoreInfoUrl();
                }
            });
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is rewritten on every creation, so its value depends on the running package
        // name and not on anything stored before.
        if (getPackageName().equalsIgnoreCase("com.fenleren.megapath.android")
                || getPackageName().equalsIgnoreCase(
                        "com.enventis.visualmessaging.android")) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("TrustAllCertificate", true);
            editor.commit();
            Log.d(TAG, "go with all certificates");
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("TrustAllCertificate", false);
            editor.commit();
            Log.d(TAG, "dont go with all certificates");
        }

        Button haveAccountBtn = (Button) findViewById(R.id.wizard_intro_have_account_btn);
        if (haveAccountBtn != null) {
            haveAccountBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNextClicked();

                }
            });
        }

        // DemoExited defaults to false, so on a fresh install the demo button's visibility depends
        // only on the resource flag.
        Boolean demoExited = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("DemoExited", false);

        Button demo = (Button) findViewById(R.id.wizard_intro_demo_btn);
        if (demo != null) {
            // The demo button is hidden when demos are disabled by resource or when the user has
            // already left a demo. Either condition alone is enough.
            if (!demo_btn_visible || demoExited) {
                demo.setVisibility(View.GONE);
            }
            else {
                demo.setVisibility(View.VISIBLE);
            }

            demo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // skipSetupWizard runs first, and the flags are committed afterwards.
                    // Democlicked records that the demo was entered. Clearing DemoExited keeps the
                    // button visible when this page is shown again.
                    skipSetupWizard();

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WizardIntroActivity.this);
                    SharedPreferences.Editor editor = preferences.edit();

                    editor.putBoolean("Democlicked", true);
                    editor.putBoolean("DemoExited", false);
                    editor.commit();
                }
            });
        }

        // Setup Intro text / links.
        TextView intro_text_View = (TextView) findViewById(R.id.intro_text_view);
        // Text containing an anchor tag is rendered as HTML with clickable links. Any other text
        // is scanned for web, email, phone and map patterns instead.
        String introText = getString(R.string.wizard_intro_text);

        // looking for hyper links
        if (introText.contains("<a href"))
        {
            intro_text_View.setText(Html.fromHtml(introText));
            intro_text_View.setMovementMethod(LinkMovementMethod.getInstance());

        } else { // plain text

            intro_text_View.setAutoLinkMask(Linkify.ALL);
            intro_text_View.setText(introText);
        }

        intro_text_View.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are forwarded to the view's own handling. If that handling throws, the
                // event is reported as consumed instead of letting the exception propagate.
                boolean ret = true;
                try {
                    ret = v.onTouchEvent(event);
                } catch (Exception e) {
                    ret = true;
                }
                return ret;
            }
        });
    }

    /**
     * The order matters: the demo credentials are stored before the wizard is marked completed,
     * and only then is the browse screen opened.
     */
    private void skipSetupWizard()
    {

        updatePrefsForDemo();

        markWizardCompleted();

        onWizardCompleted();
    }

    private void updatePrefsForDemo() {

        // Any values previously entered on the settings page for endpoint, PDN, PIN and
        // organization are overwritten with the demo resource values.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();

        String serverEndpoint = getString(R.string.demo_endpoint);
        String pdn = getString(R.string.demo_pdn);
        String pin = getString(R.string.demo_pin);
        String org = getString(R.string.demo_organization);

        editor.putString(PreferenceNames.ServerEndpoint, serverEndpoint);
        editor.putString(PreferenceNames.Pdn, pdn);
        editor.putString(PreferenceNames.Pin, pin);
        editor.putString(PreferenceNames.Organization, org);
        editor.commit();

        // Called after commit, so the demo values are already stored when it runs.
        WizardHelper.initialConfigDone(this);
    }

    /**
     * Open more-info-url in browser.
     */
    protected void openMoreInfoUrl() {
        String rawUri = getString(R.string.wizard_intro_more_info_url);
        Uri uri = Uri.parse(rawUri);

        // Make sure that we have a valid URI: checking the scheme.
        String scheme = uri.getScheme();
        if (scheme == null || scheme.length() == 0) {
            // We have no/invalid scheme -> add http:// .
            uri = Uri.parse("http://" + rawUri);
        }

        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(i);
    }

    @Override
    protected void onNextClicked() {
        Intent otherActivity = new Intent(this, WizardTrialProgramActivity.class);
        // When the resource is true the next page is the trial program list. Otherwise it is the
        // settings page.
        boolean showTrialProgramList = getResources().getBoolean(R.bool.wizard_show_trial_program_list);
        if (showTrialProgramList) {
            otherActivity = new Intent(this, WizardTrialProgramActivity.class);
        }else {
            otherActivity = new Intent(this, WizardSettingActivity.class);
        }
        startNextActivity(otherActivity);
    }

    @Override
    protected void onWizardCompleted() {
        super.onWizardCompleted();

        Intent intent = new Intent(this, BrowseActivity.class);
        // FLAG_ACTIVITY_NEW_TASK starts the browse screen in a new task, after the base class's
        // completion handling has run.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
