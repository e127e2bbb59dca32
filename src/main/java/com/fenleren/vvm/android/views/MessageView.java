package com.fenleren.vvm.android.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.contacts.ContactMerger;
import com.fenleren.vvm.android.contacts.ContactMergerFactory;
import com.fenleren.vvm.android.contacts.IMergedContact;
import com.fenleren.vvm.android.entities.ContactIdentity;
import com.fenleren.vvm.android.entities.FaxMessage;
import com.fenleren.vvm.android.entities.Message;
import com.fenleren.vvm.android.entities.MessageProperties;
import com.fenleren.vvm.android.entities.PhoneNumberType;
import com.fenleren.vvm.android.entities.VoicemailMessage;
import com.fenleren.vvm.android.misc.StringFormatter;
import com.fenleren.vvm.android.misc.WizardHelper;

/**
 * Base row view for one message. Subclasses must implement updateViewsForState and may opt in to
 * icon clicks. bindMessage has to run before setDefaultBackground or any subclass code that reads
 * the message, because the message field starts null.
 */
public abstract class MessageView extends FrameLayout {
    /**
     * Message to display to the user.
     */
    private Message message;

    /**
     * The view's current state.
     */
    private MessageState state;

    // Text that marks an unavailable sender or phone number
    private String unavailableText = getResources().getString(R.string.unavailable);

    /**
     * The view for the whole component.
     */
    private View contentView;

    /**
     * The view's lines.
     */
    private TextView senderView;
    private TextView phoneView;
    protected TextView dateView;
    protected TextView lengthView;
    protected ImageView arrowImage;
    private ImageView shadowImage;

    /**
     * An icon to indicate the message's type (a phone or a fax).
     */
    private ImageView messageIcon;

    /**
     * An icon representing the profile's photo.
     */
    private ImageView profileIcon;

    /**
     * The contact merger, which handles contacts from various sources
     */
    private static ContactMerger contactMerger = null;

    /**
     * Merged contact built from the sender and the local contact data
     */
    protected IMergedContact mergedContact;

    /**
     * Initialize content and initial state of the view.
     * @param context application Context object
     */
    public MessageView(final Context context) {
        super(context);
        // The merger is static, so it is built once from the first view's context and shared by
        // every later view. Later contexts never replace it.
        if (null == contactMerger) {
            contactMerger = ContactMergerFactory.getContactMerger(context);
        }
        contentView = LayoutInflater.from(context).inflate(R.layout.message_view, null);

        senderView = (TextView) contentView.findViewById(R.id.sender_view);
        phoneView = (TextView) contentView.findViewById(R.id.phone_view);
        dateView = (TextView) contentView.findViewById(R.id.date_view);
        lengthView = (TextView) contentView.findViewById(R.id.length_view);
        arrowImage = (ImageView) contentView.findViewById(R.id.arrow_image);
        shadowImage = (ImageView) contentView.findViewById(R.id.shadow_image);
        messageIcon = (ImageView) contentView.findViewById(R.id.message_icon);
        // This runs inside the superclass constructor, before subclass field initializers, so
        // overrides of isMessageIconClickable and isProfileIconClickable must not depend on
        // subclass instance fields.
        if (isMessageIconClickable()) {
            messageIcon.setClickable(true);
            messageIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleMessageIconClick();
                }
            });
        }
        profileIcon = (ImageView) contentView.findViewById(R.id.profile_icon);
        if (isProfileIconClickable()) {
            profileIcon.setClickable(true);
            profileIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleProfileIconClick();
                }
            });
        }

        // The layout was inflated with a null parent, so this call is the only thing that attaches
        // it to this frame.
        addView(contentView);
    }

    /**
     * Binds a message associated with this view.
     * @param aMessage message to be delivered.
     * @param aState message state.
     */
    public final void bindMessage(final Message aMessage, final MessageState aState) {
        // Both arguments are checked before either field is assigned, so a null argument throws
        // and leaves the previous binding untouched.
        Preconditions.checkNotNull(aMessage, "message");
        Preconditions.checkNotNull(aState, "state");

        message = aMessage;
        state = aState;

        // The message field must already be set here, because setDefaultBackground reads the
        // field, not the parameter. Message content is applied first and the state-specific
        // changes after it.
        updateViewsForMessage(message);
        updateViewsForState(state);

        forceLayout();
    }

    /**
     * Returns the attached message.
     */
    public final Message getMessage() {
        return message;
    }

    /**
     * Returns the attached message state.
     */
    public final MessageState getState() {
        return state;
    }

    private void resetComponents() {
        profileIcon.setVisibility(View.INVISIBLE);
        shadowImage.setVisibility(View.VISIBLE);
    }

    /**
     * Update view with the new message content.
     * @param message message to be delivered.
     */
    protected void updateViewsForMessage(Message message) {
        PreferenceManager.getDefaultSharedPreferences(getContext());

        // The profile icon stays hidden while its image is chosen below and is made visible again
        // once that is done.
        resetComponents();
        Resources resources = getResources();

        // The merged identity is changed in place further down by the welcome and demo overrides.
        // The mergedContact field then exposes the result to subclasses.
        mergedContact = contactMerger.mergeWithLocalData(getContext(), message.getSender());

        // If this is the Welcome Message, keep the sender's own personal name
        if (message.getId().equals(WizardHelper.WELCOME_MESSAGE_ID)) {
            mergedContact.getMergedIdentity().setPersonalName(message.getSender().getPersonalName());
        }
        //Override sender information with demo content
        int indexOfDemoMessage = WizardHelper.findDemoNumberIndex(message, getContext());
        // A return of -1 means the message is not a demo. Any other value is used as an index into
        // demo_orgnization, demo_title and demo_names, so each array needs an entry for every
        // index WizardHelper can return.
        if (indexOfDemoMessage != -1) {
            String[] demo_orgnizations = getResources().getStringArray(R.array.demo_orgnization);
            mergedContact.getMergedIdentity().setOrganizationName(demo_orgnizations[indexOfDemoMessage]);
            String[] demo_titles = getResources().getStringArray(R.array.demo_title);
            mergedContact.getMergedIdentity().setOrganizationTitle(demo_titles[indexOfDemoMessage]);
            String[] demo_names = getResources().getStringArray(R.array.demo_names);
            mergedContact.getMergedIdentity().setPersonalName(demo_names[indexOfDemoMessage]);
        }

        ContactIdentity sender = mergedContact.getMergedIdentity();
        
        String bestRepresentation = sender.getBestRepresentation();
        // A null representation, or one equal to the unavailable text ignoring case, shows the
        // anonymous sender text.
        if (bestRepresentation != null) {
            if (bestRepresentation.equalsIgnoreCase(unavailableText)) {
                senderView.setText(resources.getString(R.string.anonymous_sender));
            } else {
                senderView.setText(bestRepresentation);
            }
        } else {
            senderView.setText(resources.getString(
                    R.string.anonymous_sender));
        }
        
        // Views may be rebound to other messages, so each branch sets text size and line mode
        // again: three fixed lines at 13 in transcription mode, one line at 16 otherwise.
        if (WizardHelper.shouldShowTranscription(getContext())) {
            phoneView.setTextSize(13);
            phoneView.setSingleLine(false);
            phoneView.setMinLines(3);
            phoneView.setMaxLines(3);
            if (!message.hasTranscription() && !message.pendingTranscription()) {
                phoneView.setText(R.string.not_recorded_message);
                // A fax without a transcription shows an empty line instead of the not recorded
                // text.
                if (message instanceof FaxMessage) {
                    phoneView.setText("");
                }
            } else if (message.hasTranscription()) {
                // A transcription of just "." or an empty one counts as not recorded.
                if ((message.getTranscription().equals(".")) || (message.getTranscription().equals(""))) {
                    phoneView.setText(R.string.not_recorded_message);
                } else {
                    phoneView.setText(message.getTranscription());
                }
            } else if (message.pendingTranscription()) {
                phoneView.setText(getContext().getString(R.string.status_transcription_in_progress));
            }
        } else {
            phoneView.setTextSize(16);
            phoneView.setSingleLine(true);

            String phoneNumber = sender.getPhoneNumber();

            String formattedPhoneNumber = null;
            if (null != phoneNumber) {
                formattedPhoneNumber = StringFormatter.formatPhoneNumber(phoneNumber);
            }

            String number = null;
            if (phoneNumber != null && !phoneNumber.equalsIgnoreCase(unavailableText)) {
                // phoneNumber is non-null here, so formattedPhoneNumber was set. When the sender
                // line already shows this same number, the second line shows the unknown caller
                // text instead of repeating it.
                if (formattedPhoneNumber.equals(bestRepresentation)) {
                    number = resources.getString(R.string.unknown_caller);
                } else {
                    // A known number type puts its label, a space, then the formatted number.
                    if (mergedContact.getPhoneNumberType() != PhoneNumberType.UNKNOWN) {
                    	StringBuilder builder = new StringBuilder();
                        builder.append(resources.getString(mergedContact.getPhoneNumberType().getTextResource())).append(" ").append(formattedPhoneNumber);
                        number = builder.toString();
                    } else {
                        number = formattedPhoneNumber;
                    }
                }
            } else {
                number = resources.getString(R.string.anonymous_caller);
            }

            phoneView.setText(number);
            
            // Show the Welcome Message's transcription as the headline
            if (message.getId().equals(WizardHelper.WELCOME_MESSAGE_ID)) {
                phoneView.setText(message.getTranscription());
            }
        }

        boolean isAnonymous = mergedContact.getMergedIdentity().isAnonymous();

        // With no contact photo, a known sender gets the generic face. An anonymous sender gets no
        // image and the shadow is hidden.
        if (!mergedContact.setPhotoToImageView(profileIcon)) {
            if (!isAnonymous) {
                profileIcon.setImageResource(R.drawable.face);
            } else {
                profileIcon.setImageDrawable(null);
                shadowImage.setVisibility(View.GONE);
            }
        }
             
        // This runs after the contact photo step, so the welcome image always replaces any contact
        // photo.
        if (message.getId().equals(WizardHelper.WELCOME_MESSAGE_ID)) {
            profileIcon.setImageResource(R.drawable.welcomemsgphoto);
        }
        
        profileIcon.setVisibility(View.VISIBLE);

        // Overriding the profile image of demo voicemails
        if (indexOfDemoMessage != -1) {
            // This comes last, so a demo image replaces both the contact photo and the welcome
            // image.
            int demo_image_resource = WizardHelper.getDemoImageResource(indexOfDemoMessage);
            profileIcon.setImageResource(demo_image_resource);
        }

        dateView.setText(StringFormatter.smartFormatDate(message.getSendingDate(),
                getContext()));

        setDefaultBackground();
        if (message.getMessageProperties().getStatus().equals(
                MessageProperties.MessageStatus.UNREAD)) {
            senderView.setTextColor(resources.getColor(R.color.text_highlighted));
            senderView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            senderView.setTextColor(resources.getColor(R.color.text_dim));
            senderView.setTypeface(Typeface.DEFAULT);
        }

        if (message instanceof VoicemailMessage) {
            VoicemailMessage voicemail = (VoicemailMessage) message;
            lengthView.setText(StringFormatter.formatAudioTimeShort(voicemail.getAudioProperties()
                    .getLengthSeconds()));
        } else if (message instanceof FaxMessage) {
            FaxMessage fax = (FaxMessage) message;
            // A fax with zero pages shows no length.
            if (0 == fax.getFaxProperties().getNumberOfPages()) {
                lengthView.setText("");
            } else {
                lengthView.setText(StringFormatter.formatNumPages(
                        fax.getFaxProperties().getNumberOfPages()));
            }
        } else {
            lengthView.setText("");
        }
    }

    /**
     * Returns message type icon, which will be used to display fax/phone images.
     */
    protected final ImageView getMessageIcon() {
        return messageIcon;
    }

    /**
     * Returns colorful icon, which will be used to display contact profiles.
     */
    protected final ImageView getProfileIcon() {
        return profileIcon;
    }

    /**
     * Apply specific background to the whole view.
     * @param resourceId resource identified by background.
     */
    protected final void setBackground(int resourceId) {
        // The background goes on the inflated content view, not on this frame.
        contentView.setBackgroundDrawable(getResources().getDrawable(resourceId));
    }

    /**
     * Apply default background to the whole view.
     */
    protected final void setDefaultBackground() {
        if (message.getMessageProperties().getStatus().equals(
                MessageProperties.MessageStatus.UNREAD)) {
            setBackground(R.drawable.message_view_background_unread);
        } else {
            setBackground(R.drawable.message_view_background);
        }
    }

    /**
     * Derived class must perform properly view setup, if message state has changed.
     * @param state message state.
     */
    protected abstract void updateViewsForState(MessageState state);

    /**
     * Updates view state component, if we want to highlight any changes in the view.
     * @param newState new message state
     */
    public final void updateState(MessageState newState) {
        // Only the state changes here. The message content is not rendered again.
        Preconditions.checkNotNull(newState, "newState");
        this.state = newState;
        updateViewsForState(newState);
    }

    /**
     * Derived class can override message icon click capability.
     * @return <code>true</code> when message icon is clickable and <code>false</code> otherwise.
     */
    protected boolean isMessageIconClickable() {
        return false;
    }

    /**
     * Derived class can override message icon click handling.
     */
    protected void handleMessageIconClick() {
        return;
    }

    /**
     * Derived class can override profile icon click capability.
     * @return <code>true</code> when profile icon is clickable and <code>false</code> otherwise.
     */
    protected boolean isProfileIconClickable() {
        return false;
    }

    /**
     * Derived class can override profile icon click handling.
     */
    protected void handleProfileIconClick() {
        return;
    }
}
