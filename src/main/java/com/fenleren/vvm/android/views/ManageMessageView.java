package com.fenleren.vvm.android.views;

import android.content.Context;

/**
 * Represents a Manage Message View, used when in Manage Messages State
 */
public class ManageMessageView extends MessageView {

    /**
     * Instantiates a new manage message view.
     *
     * @param context the context
     */
    public ManageMessageView(Context context) {
        super(context);
    }
    
    /* (non-Javadoc)
     * @see com.fenleren.vvm.android.views.MessageView#updateViewsForState(com.fenleren.vvm.android.views.MessageState)
     */
    @Override
    protected void updateViewsForState(MessageState state) {
        // Every state other than SELECTED, including BrowseMessageState values, shows the
        // unchecked box.
        if (state.equals(ManageMessageState.SELECTED)) {
            getMessageIcon().setImageResource(android.R.drawable.checkbox_on_background);
        } else {
            getMessageIcon().setImageResource(android.R.drawable.checkbox_off_background);
        }
    }
}
