/*
 * Shows each message in the manage list as a ManageMessageView and binds the message with its
 * current state whenever a view is created or reused.
 */
package com.fenleren.vvm.android.controller;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.fenleren.vvm.android.entities.Message;
import com.fenleren.vvm.android.views.ManageMessageView;
import com.fenleren.vvm.android.views.MessageState;

public final class ManageAdapter extends
        BaseMessageAdapter<ManageController> {

    public ManageAdapter(ManageController controller, Activity activity) {
        super(controller, activity);
    }

    /**
     * The cast assumes that reused views were made by newView; any other view type would throw
     * ClassCastException.
     */
    @Override
    protected void bindView(View view, Message message, MessageState messageState) {
        ((ManageMessageView) view).bindMessage(message, messageState);
    }

    @Override
    protected View newView(Context context, Message message, MessageState messageState) {
        // The view is bound as soon as it is created, so it shows data even before any later
        // rebinding.
        ManageMessageView view = new ManageMessageView(context);
        view.bindMessage(message, messageState);
        return view;
    }
}
