/*
 * Provides the shared frame for wizard screens: a title, a header, a Prev/Next footer and a
 * content area into which each subclass's view is inserted. onCreate inflates the frame and asks
 * the subclass for its content through onCreateWizardContentView. It places that content in a
 * scroll or linear container chosen by getViewContainerType, then wires the buttons to
 * onPrevClicked and onNextClicked. Steps chain through startNextActivity; when a later step
 * finishes with RESULT_WIZARD_COMPLETED, each earlier step passes that result up, finishes and
 * calls onWizardCompleted. A helper also fills a TextView with support contact details drawn from
 * string resources.
 */
package com.fenleren.vvm.android.activities.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenleren.vvm.android.R;

public abstract class BaseWizardActivity extends Activity {

    protected enum ViewContainerType {
        SCROLLVIEW, LINEAR_LAYOUT
    }

    Button m_prevButton;
    Button m_nextButton;
    TextView m_title;

    /**
     * Request code used by startNextActivity; onActivityResult acts only on results carrying this
     * code.
     */
    protected final static int REQUEST_NEXT_STEP = 1;
    /**
     * Custom result code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so a step that
     * completed can be told apart from one the user left.
     */
    protected final static int RESULT_WIZARD_COMPLETED = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, otherwise Android throws
        // an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wizard_base);

        // Put derived content view into scroll or linear container.
        final View child = onCreateWizardContentView();

        // onCreateWizardContentView has already run before the buttons and title below are looked
        // up, so a subclass must not use those from inside it. Only the chosen container is made
        // visible; the other one is left as the layout defines it.
        switch (getViewContainerType()) {
            case SCROLLVIEW:
                final ScrollView scrollView = (ScrollView) findViewById(R.id.wizard_content_scrollview);

                scrollView.setVisibility(View.VISIBLE);
                scrollView.addView(child);
                break;

            case LINEAR_LAYOUT:
                // In a LinearLayout the child gets MATCH_PARENT in both directions so it fills the
                // container; the ScrollView branch adds the child without explicit params.
                final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                final LinearLayout layout = (LinearLayout) findViewById(R.id.wizard_content_linearLayout);

                layout.setVisibility(View.VISIBLE);
                layout.addView(child, params);
                break;
        }

        m_prevButton = (Button) findViewById(R.id.prev_button);
        m_prevButton.setText(R.string.prev_button);
        m_prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onPrevClicked();
            }
        });

        m_nextButton = (Button) findViewById(R.id.next_button);
        m_nextButton.setText(R.string.next_button);
        m_nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onNextClicked();
            }
        });

        m_title = (TextView) findViewById(R.id.title_view);
    }

    protected abstract View onCreateWizardContentView();

    protected ViewContainerType getViewContainerType() {
        return ViewContainerType.SCROLLVIEW;
    }

    protected Button getPrevButton() {
        return m_prevButton;
    }

    protected void setPrevVisibility(int visibility) {
        m_prevButton.setVisibility(visibility);
    }

    protected void setPrevEnabled(boolean enable) {
        m_prevButton.setEnabled(enable);
    }

    protected void setPrevText(String text) {
        m_prevButton.setText(text);
    }

    protected void setPrevText(int resId) {
        m_prevButton.setText(resId);
    }

    /**
     * Prev goes through onBackPressed by default, so a subclass that overrides onBackPressed
     * changes Prev's behaviour as well.
     */
    protected void onPrevClicked() {
        onBackPressed();
    }

    protected Button getNextButton() {
        return m_nextButton;
    }

    protected void setNextVisibility(int visibility) {
        m_nextButton.setVisibility(visibility);
    }

    protected void setNextEnabled(boolean enable) {
        m_nextButton.setEnabled(enable);
    }

    protected void setNextText(String text) {
        m_nextButton.setText(text);
    }

    protected void setNextText(int resId) {
        m_nextButton.setText(resId);
    }

    protected void onNextClicked() {}

    protected TextView getTitleTextView() {
        return m_title;
    }

    protected void setTitleText(String title) {
        m_title.setText(title);
    }

    protected void setTitleText(int resId) {
        m_title.setText(resId);
    }

    protected final String getApplicationName() {
        return getString(R.string.app_name);
    }


    @SuppressWarnings("UnusedDeclaration")
    protected final void setSupportText(int textViewResId) {
        setSupportText((TextView) findViewById(textViewResId));

    }

    /**
     * Builds the text from the wizard_support template, whose %1$s, %2$s and %3$s placeholders
     * take the app name, phone number and email. When a contact detail is empty, plain string
     * replacement cuts the surrounding literal text; for example, an empty phone removes the
     * fragment "%2$s or" and puts the email into %3$s. These replacements only have an effect if
     * the template contains exactly those fragments. When both details are present, normal format
     * arguments are used instead.
     */
    protected final void setSupportText(TextView textView) {

        final String phoneNumber = getString(R.string.support_phone_number);
        final String emailAddress = getString(R.string.support_email_address);
        final String supportTexts = getString(R.string.wizard_support);

        String supportText;

        if (TextUtils.isEmpty(phoneNumber) && TextUtils.isEmpty(emailAddress)) {
            supportText = supportTexts.replace("%1$s", getApplicationName())
                    .replace("at %2$s or", "")
                    .replace("%3$s", "");
        } else if (TextUtils.isEmpty(phoneNumber)) {
            supportText = supportTexts.replace("%1$s", getApplicationName())
                    .replace("%2$s or", "")
                    .replace("%3$s", emailAddress);
        } else if (TextUtils.isEmpty(emailAddress)) {
            supportText = supportTexts.replace("%1$s", getApplicationName())
                    .replace("%2$s", phoneNumber)
                    .replace("or %3$s", "");
        } else {
            supportText = getString(R.string.wizard_support, getApplicationName(), phoneNumber, emailAddress);
        }

        // A template containing an anchor tag is rendered as HTML with a link movement method so
        // its links respond to taps; plain text instead has every link type detected
        // automatically.
        if (supportText.contains("<a href")) {
            textView.setText(Html.fromHtml(supportText));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        else {
            textView.setAutoLinkMask(Linkify.ALL);
            textView.setText(supportText);
        }

        // Touches are forwarded to the view's own handling, but any exception thrown there is
        // treated as a consumed touch and true is returned instead of the exception propagating.
        textView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean b = true;
                try {
                    b = v.onTouchEvent(event);
                } catch (Exception e) {
                    b = true;
                }
                return b;
            }
        });
    }

    /**
     * Helper to signal that the work is done. We return RESULT_WIZARD_COMPLETED so that parent Activities
     * can tell the difference between a user giving up on the work or successfully completing it.
     *
     * @param intent optional intent to transfer results.
     */
    protected final void markWizardCompleted(Intent intent) {
        setResult(RESULT_WIZARD_COMPLETED, intent);
        finish();
    }

    protected final void markWizardCompleted() {
        markWizardCompleted(null);
    }

    /**
     * Later steps must be started through this method rather than startActivity, because only a
     * result carrying REQUEST_NEXT_STEP lets completion travel back up the chain.
     */
    protected final void startNextActivity(Intent intent) {
        // Use startActivityForResult so that the next step in the sequence can signal a completion back to this Activity.
        startActivityForResult(intent, REQUEST_NEXT_STEP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request or result code, including the user backing out of the next step, is
        // ignored and this step stays open. onWizardCompleted is called after finish, so it serves
        // as a clean-up hook and cannot keep the screen open.
        if (requestCode == REQUEST_NEXT_STEP && resultCode == RESULT_WIZARD_COMPLETED) {
            // A result that represented completion of a multi-step process, so we want to signal the wizard complete result
            // and then give sub-classes a chance to clean-up after themselves.
            setResult(RESULT_WIZARD_COMPLETED, data);
            finish();

            onWizardCompleted();
        }
    }

    protected void onWizardCompleted() {}

    /**
     * Header and footer are looked up on every call; if the layout has no such view, the call does
     * nothing.
     */
    protected final void setHeaderVisibility(int visibility) {
        final View header = findViewById(R.id.header_panel);
        if (header != null)
            header.setVisibility(visibility);
    }

    protected final void setFooterVisibility(int visibility) {
        final View footer = findViewById(R.id.action_panel);
        if (footer != null)
            footer.setVisibility(visibility);
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Override the default back processing and add custom Wizard processing.

        boolean handled = false;
        // Only the first BACK event goes to onBackPressed, so subclass overrides apply; repeated
        // events from a held key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
