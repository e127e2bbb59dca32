package com.fenleren.vvm.android.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.fenleren.android.common.utils.Tags;
import com.fenleren.vvm.android.entities.Message;
import com.fenleren.vvm.android.entities.MessageProperties;
import com.fenleren.vvm.android.providers.MessageProvider;
import com.fenleren.vvm.android.views.ManageMessageState;
import com.fenleren.vvm.android.views.MessageState;

import java.util.Set;

/**
 * Controller for the manage screen. It tracks which messages are selected and keeps read and
 * unread counts of that selection for the status layout.
 */
public final class ManageController extends
        BaseMessageListController<ManageControllerListener> {

    private static final String TAG = Tags.getTag(ManageController.class);

    // Number of selected items.
    private int totalSelectedRead = 0;
    private int totalSelectedUnread = 0;

    // Content provider data change observer
    private Handler handler = new Handler();
    /**
     * Handler() binds to the constructing thread's looper, so change callbacks run on that thread
     * and it needs a looper.
     */
    private ContentObserver contentObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            onContentChange(selfChange);
        }
    };

    public ManageController(Context context) {
        super(context);

        ContentResolver resolver = context.getContentResolver();
        Uri uri = MessageProvider.getUri(getContext());
        // With notifyForDescendants true, changes under any child URI also trigger a recount.
        // destroy unregisters the observer.
        resolver.registerContentObserver(uri, true, contentObserver);
    }

    // //////////////////////////////////////////////////////////////////////////
    // Content change management methods
    // //////////////////////////////////////////////////////////////////////////

    protected void onContentChange(boolean selfChange) {
        // Recounts the selection from zero. Selected messages that no longer load are deselected.
        // Listeners get the counts even when they did not change.
        Log.d(TAG, "Got a content update notification");

        totalSelectedRead = 0;
        totalSelectedUnread = 0;

        Set<String> messageIds = getIdsByState(ManageMessageState.SELECTED);
        for (String messageId : messageIds) {
            Message message = loadMessage(messageId);

            if (message == null) {
                changeMessageState(messageId, ManageMessageState.NOT_SELECTED);
            } else {
                // Any status other than READ counts as unread here.
                if (message.getMessageProperties().getStatus()
                        .equals(MessageProperties.MessageStatus.READ)) {
                    totalSelectedRead++;
                } else {
                    totalSelectedUnread++;
                }
            }
        }

        synchronized (this.listenerLock) {
            for (ManageControllerListener listener : listeners) {
                listener.handleStatusLayoutChange(this.totalSelectedRead,
                        this.totalSelectedUnread);
            }
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    // MessageState handling
    // //////////////////////////////////////////////////////////////////////////

    @Override
    protected MessageState createDefaultMessageState() {
        return ManageMessageState.NOT_SELECTED;
    }

    // //////////////////////////////////////////////////////////////////////////
    // MessageState change methods
    // //////////////////////////////////////////////////////////////////////////

    public final void toggleMessage(String messageId) {
        // Flips one message's selection and moves the matching count by one. The message is loaded
        // before messageStateLock is taken.
        Message message = loadMessage(messageId);
        synchronized (this.messageStateLock) {
            if (getMessageState(messageId)
                    .equals(ManageMessageState.NOT_SELECTED)) {
                changeMessageState(messageId, ManageMessageState.SELECTED);
                // Any status other than UNREAD counts as read here.
                if (message.getMessageProperties().getStatus()
                        .equals(MessageProperties.MessageStatus.UNREAD)) {
                    this.totalSelectedUnread++;
                } else {
                    this.totalSelectedRead++;
                }
            } else {
                changeMessageState(messageId, ManageMessageState.NOT_SELECTED);
                if (message.getMessageProperties().getStatus()
                        .equals(MessageProperties.MessageStatus.UNREAD)) {
                    this.totalSelectedUnread--;
                } else {
                    this.totalSelectedRead--;
                }
            }

            synchronized (this.listenerLock) {
                for (ManageControllerListener listener : listeners) {
                    listener.handleStatusLayoutChange(totalSelectedRead,
                            totalSelectedUnread);
                }
            }
        }
    }

    /**
     * Applies messageStatus to every selected message. Selection and counts are not changed here.
     */
    public final void toggleSelectedStatus(MessageProperties.MessageStatus messageStatus) {
        Set<String> messageIds = getIdsByState(ManageMessageState.SELECTED);
        for (String messageId : messageIds) {
            changeMessageStatus(messageId, messageStatus);
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    // Destroy methods
    // //////////////////////////////////////////////////////////////////////////

    @Override
    public final void destroy() {
        // The observer registered in the constructor is removed before the base teardown.
        getContext().getContentResolver()
                .unregisterContentObserver(contentObserver);
        super.destroy();
    }

    /**
     * Deletes every selected message. Counts are not changed here.
     */
    public void deleteSelected() {
        Set<String> messageIds = getIdsByState(ManageMessageState.SELECTED);
        for (String messageId : messageIds) {
            deleteMessage(messageId);
        }
    }
}
