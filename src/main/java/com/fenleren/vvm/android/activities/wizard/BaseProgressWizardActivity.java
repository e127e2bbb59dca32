/*
 * Switches a wizard screen among three mutually exclusive panels (progress, failed, completed) on
 * top of the BaseWizardActivity frame, and fills the failed panel with a message and optional
 * details. Subclasses call setState to change panels and setError to fill the failed panel, and
 * they override onStateChanged and onRetryClicked to react; the layout's retry button is wired to
 * onRetryClicked. The current State is written to the saved-instance Bundle by name and reapplied
 * through setState on restore, so onStateChanged also fires after the activity is re-created.
 */
package com.fenleren.vvm.android.activities.wizard;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.exceptions.ErrorMessage;

public abstract class BaseProgressWizardActivity extends BaseWizardActivity {

    /**
     * Bundle key for the saved State: the nested enum's binary class name, as returned by getName.
     */
    private final static String STATE_KEY = State.class.getName();

    private View m_progressLayout;
    private View m_failedLayout;
    private View m_completedLayout;

    private Button m_retryButton;
    private TextView m_errorMessageView;
    private TextView m_errorDetailsView;

    /**
     * Starts as COMPLETED, but onCreate does not apply this value to the panels; only setState
     * changes their visibility.
     */
    private State m_state = State.COMPLETED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first because it sets the wizard frame as content view and
        // inserts the subclass content, and the lookups below search that tree.
        super.onCreate(savedInstanceState);

        m_progressLayout = findViewById(R.id.progress_layout);
        m_failedLayout = findViewById(R.id.failed_layout);
        m_completedLayout = findViewById(R.id.completed_layout);
        m_retryButton = (Button) findViewById(R.id.retry_button);
        m_errorMessageView = (TextView) findViewById(R.id.error_message_text);
        m_errorDetailsView = (TextView) findViewById(R.id.error_details_text);

        if (m_progressLayout == null || m_failedLayout == null || m_completedLayout == null || m_retryButton == null || m_errorDetailsView == null || m_errorDetailsView == null)
            throw new IllegalStateException("Layout does not have all required views.");

        m_retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onRetryClicked();
            }
        });
    }

    /**
     * Shows the panel matching state and hides the other two with GONE so they take no layout
     * space. The field is assigned before onStateChanged runs, so getState inside that callback
     * already returns the new value.
     */
    protected void setState(State state) {
        switch (state) {
            case PROGRESS:
                m_progressLayout.setVisibility(View.VISIBLE);
                m_failedLayout.setVisibility(View.GONE);
                m_completedLayout.setVisibility(View.GONE);
                break;

            case FAILED:
                m_progressLayout.setVisibility(View.GONE);
                m_failedLayout.setVisibility(View.VISIBLE);
                m_completedLayout.setVisibility(View.GONE);
                break;

            case COMPLETED:
                m_progressLayout.setVisibility(View.GONE);
                m_failedLayout.setVisibility(View.GONE);
                m_completedLayout.setVisibility(View.VISIBLE);
                break;
        }

        this.m_state = state;
        onStateChanged(m_state);
    }

    protected State getState() {
        return m_state;
    }

    protected void onStateChanged(State newState) {}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as the constant's name, for example "FAILED", which onRestoreInstanceState turns
        // back into the enum.
        outState.putString(STATE_KEY, m_state.name());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        final String stateName = savedInstanceState.getString(STATE_KEY);
        if (stateName != null) {
            // Enum.valueOf throws IllegalArgumentException if the stored name matches no constant;
            // setState then re-shows the panel and fires onStateChanged again.
            final State state = Enum.valueOf(State.class, stateName);
            setState(state);
        }
    }

    protected void onRetryClicked() {}

    protected void setError(String message) {
        setError(message, null);
    }

    protected void setError(int resId) {
        setError(getString(resId));
    }

    protected void setError(ErrorMessage message) {
        setError(message.getShortDescription(), message.getDetailedDescription());
    }

    /**
     * The other setError overloads all end up here. A null details string hides the details view
     * entirely; otherwise the view is made visible and shows the details.
     */
    protected void setError(String message, String details) {
        m_errorMessageView.setText(message);

        if (details == null) {
            m_errorDetailsView.setVisibility(View.GONE);
        } else {
            m_errorDetailsView.setVisibility(View.VISIBLE);
            m_errorDetailsView.setText(details);
        }
    }


    protected void setError(int resId, String details) {
        setError(getString(resId), details);
    }

    protected enum State {
        PROGRESS,
        FAILED,
        COMPLETED;
    }

}
