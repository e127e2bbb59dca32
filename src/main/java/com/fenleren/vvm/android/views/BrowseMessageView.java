package com.fenleren.vvm.android.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.View;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.contacts.ContactActivityHelper;
import com.fenleren.vvm.android.controller.BrowseController;
import com.fenleren.vvm.android.entities.ContactIdentity;
import com.fenleren.vvm.android.entities.FaxMessage;
import com.fenleren.vvm.android.entities.Message;
import com.fenleren.vvm.android.entities.MessageProperties;
import com.fenleren.vvm.android.entities.VoicemailMessage;
import com.fenleren.vvm.android.misc.WizardHelper;

/**
 * Represents a BrowseMessageView. Used when in the state browsing inbox.
 */
public class BrowseMessageView extends MessageView {

    /** The controller. */
    private BrowseController controller;

    /**
     * Instantiates a new browse message view.
     * 
     * @param context
     *            the context
     * @param controller
     *            the controller to use
     */
    public BrowseMessageView(Context context, BrowseController controller) {
        super(context);
        this.controller = controller;

    }

    @Override
    protected void updateViewsForMessage(Message message) {
        super.updateViewsForMessage(message);

        // Only for senders with no local contact but a phone number. A message without a sender
        // throws NullPointerException here.
        if (!mergedContact.isLocallyKnown() && message.getSender().getPhoneNumber() != null) {
            // There was no local contact lookup for this message
            // so the add contact icon can be shown (this does an immediate
            // lookup on the phone number
            // so should only be needed when in a message list).
            if (mergedContact.getMergedIdentity().isAnonymous()) {
                getProfileIcon().setVisibility(View.INVISIBLE);
            } else {
                getProfileIcon().setVisibility(View.VISIBLE);
                getProfileIcon().setImageResource(R.drawable.add_contact);
            }
            // Setting the image for the welcome message
            if (message.getId().equals(WizardHelper.WELCOME_MESSAGE_ID)) {
                getProfileIcon().setImageResource(R.drawable.welcomemsgphoto);
            }

            // Check if the message is coming from one of our demo numbers. If it is, set the photo
            // to the corresponding demo image.
            int demoMessageIndex = WizardHelper.findDemoNumberIndex(message, getContext());
            // -1 means the sender is not a demo number.
            if (demoMessageIndex != -1) {
                int demoImageResource = WizardHelper.getDemoImageResource(demoMessageIndex);
                getProfileIcon().setImageResource(demoImageResource);
            }
        }
    }

    /**
     * The hourglass while audio loads wins over status and priority. Voicemail uses both priority
     * and status. Fax uses priority only. Any other message type keeps the plain read icon.
     */
    private void setReadUnreadMessageIcon() {
        int id = R.drawable.read;
        Message message = getMessage();
        if (controller.isLoadingAudio(getMessage(), getContext())) {
            id = R.drawable.hourglass;
            getMessageIcon().setImageResource(id);
        } else {

            MessageProperties msgProps = getMessage().getMessageProperties();
            MessageProperties.MessageStatus msgStatus = msgProps.getStatus();
            MessageProperties.MessagePriority msgPriority = msgProps.getPriority();
            // Set the message icon.

            if (message instanceof VoicemailMessage) {
                if (msgPriority.equals(MessageProperties.MessagePriority.HIGH)) {
                    if (msgStatus.equals(MessageProperties.MessageStatus.READ)) {
                        id = R.drawable.urgent_read;
                    } else {
                        id = R.drawable.urgent_unread;
                    }
                } else if (msgStatus.equals(MessageProperties.MessageStatus.READ)) {
                    id = R.drawable.read;
                } else {
                    id = R.drawable.unread;
                }
            } else if (message instanceof FaxMessage) {
                // Setting the icon for Fax Message
                if (msgPriority.equals(MessageProperties.MessagePriority.HIGH)) {
                    id = R.drawable.urgent_fax;
                } else {
                    id = R.drawable.fax;
                }
            }
            getMessageIcon().setImageResource(id);
        }
    }

    @Override
    protected void updateViewsForState(MessageState state) {
        // The icon and text colours are only refreshed in NOT_ACTIVATED. In the other states they
        // keep what was last set.
        if (!state.equals(BrowseMessageState.NOT_ACTIVATED)) {
            setBackground(R.drawable.message_view_background_selected);
        } else {
            setDefaultBackground();
            setReadUnreadMessageIcon();
            dateView.setTextColor(getContext().getResources()
                    .getColor(R.color.message_view_date_view));
            lengthView.setTextColor(getContext().getResources()
                    .getColor(R.color.message_view_date_view));
        }
    }

    @Override
    protected void handleMessageIconClick() {
        // Clicks are ignored while audio loads, matching the hourglass icon.
        if (!controller.isLoadingAudio(getMessage(), getContext())) {
            BrowseMessageState state = (BrowseMessageState) getState();
            // USER_PAUSED has no case and does nothing. A state that is not a BrowseMessageState
            // throws ClassCastException.
            switch (state) {
            case ACTIVATED:
            case PAUSED:
                controller.playSound();
                break;
            case PLAYING:
                controller.pauseSound();
                break;
            case NOT_ACTIVATED:
                MessageProperties.MessageStatus status = getMessage().getMessageProperties().getStatus();
                // Toggles the status: UNREAD becomes READ, and any other status becomes UNREAD.
                controller.changeMessageStatus(
                        getMessage().getId(),
                        status.equals(MessageProperties.MessageStatus.UNREAD) ? MessageProperties.MessageStatus.READ
                                : MessageProperties.MessageStatus.UNREAD);
                break;
            }
        }
    }

    @Override
    protected boolean isMessageIconClickable() {
        return true;
    }

    @Override
    protected void handleProfileIconClick() {
        final Context c = getContext();

        // Do not open Contacts App for Voice Guide
        if (!getMessage().getId().equals(WizardHelper.WELCOME_MESSAGE_ID)) {

            ContactIdentity sender = getMessage().getSender();
            try {
                ContactActivityHelper.startContactActivity(c, sender, mergedContact);
            } catch (ActivityNotFoundException anf) {
                // The contact interaction activity was not found, e.g. because
                // the user has removed or disabled the contacts app. The
                // exception is silently ignored.
            }
        }
    }

    @Override
    protected boolean isProfileIconClickable() {
        return true;
    }
}
