/*
 * Local message store backed by the MessageProvider content provider, with each message's audio
 * kept separately in an AudioStorage. Rows are matched on their server_id column, so ids passed in
 * are server ids. Reads turn cursor rows into Message objects through MessagingModel, and deletes
 * remove audio before rows.
 */
package com.fenleren.vvm.android.messaging;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.fenleren.android.common.utils.Tags;
import com.fenleren.vvm.android.entities.Message;
import com.fenleren.vvm.android.entities.MessageProperties;
import com.fenleren.vvm.android.providers.MessageProvider;
import com.fenleren.vvm.android.providers.MessagingModel;
import com.fenleren.vvm.android.services.exceptions.StorageUnavailableException;
import com.fenleren.vvm.android.services.storage.AudioStorage;
import com.fenleren.vvm.android.services.storage.DefaultAudioStorage;

import java.util.ArrayList;
import java.util.List;

public class LocalMessagingStorage {

    private static final String TAG = Tags.getTag(LocalMessagingStorage.class);

    final Context m_context;
    final AudioStorage m_audioStorage;

    public LocalMessagingStorage(Context ctx) {
        m_context = ctx;
        m_audioStorage = new DefaultAudioStorage();
    }

    public void addMessage(Message message) {
        ContentValues values =
                MessagingModel.tabulate(message, false);
        m_context.getContentResolver().insert(
                MessageProvider.getUri(m_context), values
        );
    }

    /**
     * Writes only the status column, storing the enum constant's name, so a constant named X is
     * stored as "X". Every row whose server_id equals id is updated, and an unknown id changes
     * nothing.
     */
    public void modifyMessage(String id, MessageProperties.MessageStatus status) {
        ContentResolver resolver = m_context.getContentResolver();

        Uri uri = MessageProvider.getUri(m_context);
        String where = "server_id = ?";
        ContentValues values = new ContentValues();
        values.put("status", status.name());

        resolver.update(uri, values, where, new String[] { id } );
    }

    /**
     * Returns null for a null id or when no row matches; if several rows share the server id, only
     * the first is converted.
     */
    public Message getMessage(String id) {
        if (id == null) return null;

        ContentResolver resolver = m_context.getContentResolver();

        Uri uri = MessageProvider.getUri(m_context);
        String where = "server_id = ?";

        Cursor cursor = resolver.query(uri, MessagingModel.fullProjection, where,
                new String[] { id }, null);

        try {
            if (cursor.moveToFirst()) {
                return MessagingModel.detabulate(cursor);
            } else {
                return null;
            }
        }
        finally {
            // Closing in finally releases the cursor even when detabulate throws.
            cursor.close();
        }
    }

    /**
     * Returns every row in the provider's default order (no sort order is given), as a new list
     * that is empty when the store holds no messages.
     */
    public List<Message> getMessages() {
        List<Message> messages = new ArrayList<Message>();
        ContentResolver resolver = m_context.getContentResolver();

        Uri uri = MessageProvider.getUri(m_context);
        Cursor cursor = resolver.query(uri, MessagingModel.fullProjection, null, null, null);

        try {
            while(cursor.moveToNext()) {
                Message message = MessagingModel.detabulate(cursor);

                messages.add(message);
            }

            return messages;
        }
        finally {
            cursor.close();
        }
    }

    /**
     * Audio removal comes first, and a StorageUnavailableException there is only logged, so the
     * row is still deleted while the audio storage is unavailable.
     */
    public void deleteMessage(String id) {
        try {
            m_audioStorage.deleteAudio(m_context, id);
        } catch (StorageUnavailableException ex) {
            Log.w(TAG, "Failed to delete audio for " + id + " because the storage is not available");
        }

        ContentResolver resolver = m_context.getContentResolver();
        Uri uri = MessageProvider.getUri(m_context);
        String where = "server_id = ?";
        Log.d(TAG, String.format("Deleting message %s from local storage", id));
        resolver.delete(uri, where, new String[] { id });
    }

    /**
     * Audio is deleted per message before the rows, because the ids come from the rows that the
     * final delete removes; each unavailable-storage failure is logged and skipped.
     */
    public void deleteMessages() {
        Log.i(TAG, "Removing all local messages audio files from SD.");
        List<Message> localMessages = getMessages();

        for (Message message : localMessages) {
            try {
                m_audioStorage.deleteAudio(m_context, message.getId());
            } catch (StorageUnavailableException ex) {
                Log.w(TAG, String.format(
                        "Failed to delete audio for %s because the storage is not available", message.getId()
                ));
            }
        }

        Log.i(TAG, "Removing all local messages from DB.");

        ContentResolver resolver = m_context.getContentResolver();
        Uri uri = MessageProvider.getUri(m_context);

        // A null selection deletes all rows at the URI.
        resolver.delete(uri, null, null);
    }
}
