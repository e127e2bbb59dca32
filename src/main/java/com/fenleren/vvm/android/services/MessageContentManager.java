package com.fenleren.vvm.android.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenleren.android.common.utils.Strings;
import com.fenleren.android.common.utils.Tags;
import com.fenleren.android.webservices.core.exceptions.AccountDisabledException;
import com.fenleren.android.webservices.core.exceptions.RequestNotSupportedException;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.messaging.MessagingSpec;
import com.fenleren.android.webservices.messaging.entities.HandshakeResult;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.entities.AudioSample;
import com.fenleren.vvm.android.entities.FaxMessage;
import com.fenleren.vvm.android.entities.MailboxCredentials;
import com.fenleren.vvm.android.entities.Message;
import com.fenleren.vvm.android.entities.MessageProperties;
import com.fenleren.vvm.android.entities.VoicemailMessage;
import com.fenleren.vvm.android.exceptions.ErrorMessage;
import com.fenleren.vvm.android.exceptions.Exception2MessageMap;
import com.fenleren.vvm.android.misc.PreferenceNames;
import com.fenleren.vvm.android.misc.WizardHelper;
import com.fenleren.vvm.android.providers.MessageProvider;
import com.fenleren.vvm.android.providers.MessagingModel;
import com.fenleren.vvm.android.services.exceptions.MessageContentOperationException;
import com.fenleren.vvm.android.services.exceptions.StorageUnavailableException;
import com.fenleren.vvm.android.services.storage.AudioStorage;
import com.fenleren.vvm.android.services.storage.DefaultAudioStorage;
import com.fenleren.vvm.android.services.web.MessagingService;
import com.fenleren.vvm.android.services.web.SoapMessagingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A content manager is responsible for all activities that involve
 * synchronization of server bound and local data (i.e. the ones that are only
 * tagged "local").
 */
public final class MessageContentManager {
    /**
     * Debug tag.
     */
    private static final String TAG = Tags.getTag(MessageContentManager.class);

    /**
     * Context. Required for retrieving service settings.
     */
    private Context m_context;

    /**
     * Object that performs audio(attachments) storage operations.
     */
    private AudioStorage m_audioStorage;

    /**
     * Credentials the messaging service is initialized with.
     */
    private MailboxCredentials m_credentials;

    /**
     * The service.
     */
    private MessagingService m_service;

    /**
     * Indicates that message sync operation is being cancelled (service is
     * being re-initialized).
     */
    private AtomicBoolean m_cancelling = new AtomicBoolean(false);

    /**
     * Locks for sync operations.
     */
    private Object m_syncMessageLock = new Object();


    /** list of event listeners */
    private List<MessageContentManagerListener> m_listeners = new ArrayList<MessageContentManagerListener>();

    /**
     * Change listener for the preferences.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener m_preferenceChangeListener;

    /**
     * Keys whose change makes the preference listener rebuild the messaging service. The set is
     * unmodifiable.
     */
    public static final Set<String> DEPENDANT_PREFERENCES;

    /**
     * Set to true when each sync starts and to false when a sync fails with an "Authentication
     * Error" message.
     */
    public boolean isCallForwardVisible = true;

    static {
        final Set<String> depPrefs = new HashSet<String>();
        depPrefs.add(PreferenceNames.Pin);
        depPrefs.add(PreferenceNames.Pdn);
        depPrefs.add(PreferenceNames.Organization);
        depPrefs.add(PreferenceNames.ServerEndpoint);
        depPrefs.add(PreferenceNames.UseGzip);
        depPrefs.add(PreferenceNames.UseTrainingServer);

        DEPENDANT_PREFERENCES = Collections.unmodifiableSet(depPrefs);
    }

    /**
     * C-tor.
     */
    private MessageContentManager(final Context context) {
        m_context = context;

        // creating a preference listener to update the service on certain
        // changes
        m_preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                    String key) {
                // Changing any of these keys rebuilds the service, which also cancels audio
                // downloads of a running sync.
                if (DEPENDANT_PREFERENCES.contains(key)) {
                    initService();
                }

            }
        };

        init();
    }

    /**
     * Static constructor.
     *
     * @param context
     * @return
     */
    public static MessageContentManager create(Context context) {
        final MessageContentManager mgr = new MessageContentManager(context);
        return mgr;
    }

    /**
     * Object initialization. Initializes the listeners, service and the audio
     * storage.
     */
    protected synchronized void init() {
        // Audio storage and the service are set up before the listener is registered, so a
        // preference change cannot reach initService before the first initialization.
        initAudioStorage();
        initService();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
        prefs.registerOnSharedPreferenceChangeListener(m_preferenceChangeListener);
    }

    /**
     * Undo the initialization except for the audio storage.
     */
    public synchronized void destroy() {
        // The audio storage is kept, so audio lookups and purges still work after destroy. Sync
        // calls fail checkServiceInitialized until the service is initialized again.
        m_service = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
        prefs.unregisterOnSharedPreferenceChangeListener(m_preferenceChangeListener);
    }

    /**
     * Initializes the audio storage object.
     */
    private void initAudioStorage() {
        m_audioStorage = new DefaultAudioStorage();
    }

    /**
     * Returns the value of audio storage object.
     *
     * @return
     */
    public AudioStorage getAudioStorage() {
        return m_audioStorage;
    }

    public String getMessageAudioUri(String messageId) {
        return m_audioStorage.getAudioUri(messageId);
    }

    private void deleteAudioIfExists(String messageId) {
        try {
            m_audioStorage.deleteAudio(m_context, messageId);
            Log.d(TAG, "Deleted the audio for " + messageId);
        } catch (StorageUnavailableException e) {
            Log.w(TAG, "Failed to delete the audio for " + messageId
                    + ": storage not available");
        }
    }

    /**
     * Loads a stored message.
     *
     * @param context
     * @param messageId
     * @return
     */
    public static Message loadLocalMessage(final Context context, final String messageId) {
        Message result = null;
        // A null id returns null without querying. When no row matches, the result is also null.
        // Only the first matching row is used.
        if (messageId == null) {
            result = null;
        } else {
            Cursor cursor = context.getContentResolver().query(
                    MessageProvider.getUri(context), MessagingModel.fullProjection,
                    "server_id = ?", new String[] { messageId }, null);
            try {
                if (cursor.moveToFirst()) {
                    result = MessagingModel.detabulate(cursor);
                }

            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Loads a stored message.
     *
     * @param id The ID
     * @return
     */
    public Message loadLocalMessage(String id) {
        return loadLocalMessage(m_context, id);
    }

    /**
     * Loads all stored messages.
     *
     * @param context
     * @return
     */
    public static List<Message> loadLocalMessages(final Context context) {
        final List<Message> result = new ArrayList<Message>();

        Cursor cursor = context.getContentResolver().query(MessageProvider.getUri(context),
                MessagingModel.fullProjection, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Message message = MessagingModel.detabulate(cursor);
                result.add(message);
            }

        } finally {
            cursor.close();
        }

        return result;
    }

    public List<Message> loadLocalMessages() {
        return MessageContentManager.loadLocalMessages(m_context);
    }

    /**
     * Removes all locally stored messages. Removes a all audio data files.
     *
     * @param context The Android context.
     * @param audioStorage An implementation of {@link AudioStorage} that is
     *        used for clearing audio data.
     */
    public static void purgeLocalMessages(final Context context, final AudioStorage audioStorage) {
        // The audio files are removed before the rows, whose attachment types name the files (a
        // fax's .pdf or .tif). When storage is unavailable the rows are gone, but that message's
        // audio remains.
        final List<Message> messages = MessageContentManager.loadLocalMessages(context);

        Log.i(TAG, "Removing all local messages\' audio files");
        for (Message message : messages) {
            try {
                audioStorage.deleteAudio(context, message.getId());
            } catch (StorageUnavailableException ex) {
                Log.w(TAG, "Failed to delete audio for " + message.getId()
                        + " because the storage is not available");
            }
        }

        Log.i(TAG, "Removing all local messages from database");
        context.getContentResolver().delete(MessageProvider.getUri(context), null, null);
    }

    /**
     * Removes all locally stored messages. Removes a all audio data files.
     */
    public void purgeLocalMessages() {
        purgeLocalMessages(m_context, m_audioStorage);
    }

    /**
     * Starts message purge in a different thread.
     */
    public void purgeLocalMessagesAsync() {
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                final String oldName = Thread.currentThread().getName();
                // The worker thread carries the name "MessagePurge" while it purges and gets its
                // old name back afterwards.
                Thread.currentThread().setName("MessagePurge");

                purgeLocalMessages();

                Thread.currentThread().setName(oldName);

                return null;
            }
        };

        task.execute();
    }

    /**
     * Initializes the messaging service. Reads the required parameters from
     * shared preferences and creates an instance of SoapMessagingService.
     */
    private synchronized void initService() {
        Log.d(TAG, "(re-)initializing the messaging service");
        // trying to cancel any running operations
        m_cancelling.set(true);
        // re-initializing the cancel flag
        m_cancelling = new AtomicBoolean(false);
        m_service = null;

        Resources resources = m_context.getResources();
        final SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(m_context);
        final boolean useTrainingServer = sharedPreferences
                .getBoolean(PreferenceNames.UseTrainingServer, false);
        final String trainingServer = resources.getString(R.string.preferences_training_server_url);

        if (useTrainingServer) {
            Log.i(TAG, "Using the training server: " + trainingServer);
        }

        // When the training server is enabled, the ServerEndpoint preference is ignored.
        final String serverEndpoint = useTrainingServer ? trainingServer : sharedPreferences
                .getString(PreferenceNames.ServerEndpoint, null);
        final String pdn = sharedPreferences.getString(PreferenceNames.Pdn, null);
        final String pin = sharedPreferences.getString(PreferenceNames.Pin, null);
        String organizationId = "";

        if (m_context.getResources().getBoolean(R.bool.use_org_id)) {
            organizationId = sharedPreferences.getString(PreferenceNames.Organization, null);
        }
        final boolean useGzip = sharedPreferences.getBoolean(PreferenceNames.UseGzip, true);

        Log.d(TAG, "Using GZIP encoding: " + useGzip);

        // organizationId is "" when use_org_id is off, so it only blocks initialization when it is
        // enabled and the preference is missing. If any value is missing, or the PDN or PIN is
        // empty (MailboxCredentials refuses those), m_service stays null and m_credentials keeps
        // whatever it held before.
        if (serverEndpoint != null && Strings.hasValue(pdn) && Strings.hasValue(pin) && organizationId != null) {
            m_service = new SoapMessagingService(serverEndpoint, useGzip);
            m_credentials = new MailboxCredentials(organizationId, pdn, pin);
            m_service.setCredentials(m_credentials);
        } else {
            Log.d(TAG, "some preferences are not available, service not initialized");
        }
    }

    /**
     * Synchronized on this manager, so it reads m_service only while initService or destroy is not
     * running.
     */
    private synchronized boolean isServiceInitialized() {
        return m_service != null;
    }

    /**
     * Throws the corresponding exception if service is not initialized properly
     *
     * @throws MessageContentOperationException
     */
    protected final void checkServiceInitialized() throws MessageContentOperationException {
        if (!isServiceInitialized()) {
            String errorMessage = m_context.getString(R.string.error_service_not_initialized);
            throw new MessageContentOperationException(errorMessage);
        }
    }

    /**
     * Same as the preference listener's rebuild, including cancelling audio downloads that are
     * still running.
     */
    public synchronized void updateServiceSettings() {
        initService();
    }

    /**
     * Stores the current time as the time of the last synchronization.
     */
    private void updateLastSyncTime() {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(m_context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored as milliseconds since the epoch under "lastSyncTime".
        editor.putLong("lastSyncTime", new Date().getTime());
        editor.commit();
    }

    /**
     * Changes the status of a message on the server and in the local storage.
     *
     * @throws MessageContentOperationException
     */
    public synchronized void changeMessageStatus(final Context context, final String messageId,
            final MessageProperties.MessageStatus newStatus) throws MessageContentOperationException {
        try {
            // The server is updated first. If it throws, the local status is left unchanged.
            // messageId must not be null, because equals is called on it. The id 1232123 only gets
            // the local update.
            if (!messageId.equals(WizardHelper.WELCOME_MESSAGE_ID)) {
                checkServiceInitialized();
                m_service.changeMessageStatus(messageId, newStatus);
            }

            ContentValues values = new ContentValues();
            values.put("status", newStatus.name());
            context.getContentResolver().update(MessageProvider.getUri(context),
                                                values,
                                                "server_id = ?",
                                                new String[] { messageId });
        } catch (final WebServiceException ex) {
            throw convertServerException(ex);
        }
    }

    /**
     * Deletes a message from the server, the local storage and its audio.
     *
     * @throws MessageContentOperationException
     */
    public synchronized void deleteMessage(final Context context, final String messageId)
            throws MessageContentOperationException {
        try {
            // If the server delete throws, the local row and audio are kept. Otherwise the audio is
            // removed before the row, whose attachment type names the file (a fax's .pdf or .tif),
            // and an unavailable storage leaves the audio file in place.
            if (!messageId.equals(WizardHelper.WELCOME_MESSAGE_ID)) {
                Log.d(TAG, "Deleting message " + messageId + " from server");
                checkServiceInitialized();
                m_service.deleteMessage(messageId);
            }
            Log.d(TAG, "Deleting message " + messageId + " audio from local storage, if exists");
            deleteAudioIfExists(messageId);

            Log.d(TAG, "Deleting message " + messageId + " from local storage");
            context.getContentResolver().delete(MessageProvider.getUri(context),
                                                "server_id = ?",
                                                new String[] { messageId });

        } catch (final WebServiceException ex) {
            throw convertServerException(ex);
        }
    }

    /**
     * Server request to synchronize messages. Forms the difference between
     * local message storage and server messages, updating the local storage.
     *
     * @throws MessageContentOperationException thrown if the service is not
     *         initilized correctly.
     */
    public void syncMessages() throws MessageContentOperationException {
        // This runs before the try, so an uninitialized service throws without firing the started
        // or finished events.
        checkServiceInitialized();

        try {

            isCallForwardVisible = true;
            onMessageSyncStarted();

            // checking if synchronization is in progress
            if (Thread.holdsLock(m_syncMessageLock)) {
                Log.w(TAG, "Several threads started updates simultenously!");
                return;
            } else {
                synchronized (m_syncMessageLock) {

                    final List<Message> serverMessages = loadServerMessages();
                    Log.d(TAG, "Total " + serverMessages.size() + " server messages");
                    // Google analytics event with the inbox size
                    if (WizardHelper.getGoogleAnalyticsTracker(m_context) != null) {
                        SharedPreferences sharedPreferences = PreferenceManager
                                .getDefaultSharedPreferences(m_context);
                        WizardHelper
                                .getGoogleAnalyticsTracker(m_context)
                                .trackEvent(
                                        "Inbox List Event",
                                        "Total messages in inbox : "
                                                + serverMessages.size(),
                                        sharedPreferences.getString(
                                                PreferenceNames.Pdn, ""), 0);
                    }
                    final List<Message> localMessages = loadLocalMessages();
                    Log.d(TAG, "Total " + localMessages.size() + " local messages");

                    mergeMessages(serverMessages, localMessages);

                    // synchronization is completed, updating timestamp
                    updateLastSyncTime();
                }
            }
        }
        // account disabled exception
        catch (AccountDisabledException e) {
            ErrorMessage errorMessage = Exception2MessageMap.getMessage(e);
            // isCallForwardVisible is reset to true at the start of every sync. It ends false only
            // when the mapped short description equals "Authentication Error", ignoring case.
            if (errorMessage.getShortDescription()
                    .equalsIgnoreCase("Authentication Error")){
                isCallForwardVisible = false;
            }
            purgeLocalMessagesAsync();
            throw convertServerException(e);
        } catch (final WebServiceException ex) {
            ErrorMessage errorMessage = Exception2MessageMap.getMessage(ex);
            if (errorMessage.getShortDescription()
                    .equalsIgnoreCase("Authentication Error")){
                isCallForwardVisible = false;
            }
            throw convertServerException(ex);
        } finally {
            onMessageSyncFinished();
        }
    }

    /**
     * Merges local messages with the server ones. Performs the following
     * operations: 1. Deletes all messages that are in the local storage but not
     * in the server storage; 2. Inserts all messages that are present on the
     * server and not present locally; 3. Updates files for all messages that
     * are both in local and server storage.
     *
     * @param serverMessages List of server messages.
     * @param localMessages List of local messages.
     * @throws WebServiceException
     */
    private void mergeMessages(final List<Message> serverMessages,
                               final List<Message> localMessages) throws WebServiceException {
        // Take the flag object now, not at each check. initService sets the current flag to true
        // and then swaps in a new one, so this merge sees only the cancel aimed at it, and a later
        // sync starts with a fresh false flag.
        final AtomicBoolean cancelling = m_cancelling;

        final Map<String, Message> localMessageMap = new TreeMap<String, Message>();

        // Keyed by id, so if two local rows share an id, only the last one read is kept.
        for (Message localMessage : localMessages) {
            localMessageMap.put(localMessage.getId(), localMessage);
        }

        // will collect ids of messages added during merge to guard against
        // cases when server returns same message twice
        final Set<String> addedIds = new HashSet<String>();

        // messages that need to loads audio for
        final List<Message> messagesToLoadAudio = new ArrayList<Message>();

        boolean transactionSucceeded = false;

        // The provider is told to open a transaction through a query on a special URI. Every
        // insert, update and delete below runs inside it until the finally block commits or
        // cancels it.
        m_context.getContentResolver().query(MessageProvider.getBeginTransactionUri(m_context),
                                             null,
                                             null,
                                             null,
                                             null);

        try {
            for (Message serverMessage : serverMessages) {

                if (localMessageMap.containsKey(serverMessage.getId())) {
                    Log.d(TAG, "Message " + serverMessage.getId()
                            + " is present locally, updating");
                    // updating the message, server bound details should be
                    // updated
                    // and local entries should not be updated
                    ContentValues values = MessagingModel.tabulate(serverMessage, false, true);
                    m_context.getContentResolver()
                             .update(MessageProvider.getUri(m_context),
                                    values,
                                   "server_id= ?",
                                   new String[] { serverMessage.getId() });

                    // remove the action from the local message collection so as
                    // to be
                    // able to identify all obsolete messages afterwise
                    localMessageMap.remove(serverMessage.getId());

                    // Both this check and the fax check below run for every message. A message
                    // that is both types would be queued twice.
                    if (serverMessage instanceof VoicemailMessage) {
                        try {
                            // Voicemail and fax both use the size-checking test, so a file that is
                            // present but empty, as a failed download leaves it, is downloaded
                            // again.
                            if (!m_audioStorage.audioExistsWithSizeCheck(m_context,
                                    serverMessage.getId())) {
                                Log.w(TAG, "Message "
                                        + serverMessage.getId()
                                        + " is present locally but audio not found - downloading");
                                messagesToLoadAudio.add(serverMessage);
                            }
                        } catch (StorageUnavailableException e) {
                            Log.w(TAG, "Did not load audio for " + serverMessage.getId()
                                    + " because the storage is not available");
                        }

                    }

                    if (serverMessage instanceof FaxMessage) {
                        try {
                            if (!m_audioStorage.audioExistsWithSizeCheck(m_context, serverMessage.getId())) {
                                Log.w(TAG, "Message "
                                        + serverMessage.getId()
                                        + " is present locally but attachment not found - downloading");
                                messagesToLoadAudio.add(serverMessage);
                            }
                        } catch (StorageUnavailableException e) {
                            Log.w(TAG, "Did not load Fax for " + serverMessage.getId()
                                    + " because the storage is not available");
                        }
                    }

                    // A message that already exists locally is removed from localMessageMap above.
                    // Recording its id here sends a second copy in the same server list to the
                    // duplicate branch instead of inserting it again.
                    addedIds.add(serverMessage.getId());
                } else {

                    if (addedIds.contains(serverMessage.getId())) {
                        Log.w(TAG, "Server sent " + serverMessage.getId() + " twice");
                    } else {
                        Log.d(TAG, "Message " + serverMessage.getId()
                                + " was not present locally, inserting");
                        // New rows get tabulate with two arguments, while existing rows use the
                        // three-argument form above.
                        ContentValues values = MessagingModel.tabulate(serverMessage, false);
                        m_context.getContentResolver().insert(MessageProvider.getUri(m_context),
                                                              values);
                        if (serverMessage instanceof VoicemailMessage) {
                            messagesToLoadAudio.add(serverMessage);
                        }

                        if (serverMessage instanceof FaxMessage) {
                            messagesToLoadAudio.add(serverMessage);
                        }
                        addedIds.add(serverMessage.getId());
                    }
                }
            }

            // All actions that remain in this list are obsolete ones, they
            // should be removed
            for (final String messageId : localMessageMap.keySet()) {

                // The id 1232123 is never deleted here, even though the server list does not
                // contain it. deleteMessage and changeMessageStatus skip the server call for the
                // same id.
                if (!messageId.equals(WizardHelper.WELCOME_MESSAGE_ID)) {
                    Log.d(TAG, "Deleting " + messageId + " as it was removed from the server");

                    deleteAudioIfExists(messageId);

                    m_context.getContentResolver().delete(MessageProvider.getUri(m_context),
                                                          "server_id= ?",
                                                          new String[] { messageId });
                }
            }

            transactionSucceeded = true;
        } finally {
            // Commit only when the loop reached its end. Any exception, including a
            // RuntimeException from the resolver, cancels the whole merge, so a sync never leaves
            // the table half merged.
            final Uri uri = transactionSucceeded ? MessageProvider.getCommitTransactionUri(m_context) : MessageProvider.getCancelTransactionUri(m_context);

            m_context.getContentResolver().query(uri, null,
                                                 null,
                                                 null,
                                                 null);
        }

        // download audio.
        // sort messages by date
        Collections.sort(messagesToLoadAudio, new Comparator<Message>() {
            // will be most recent first
            public int compare(Message lhs, Message rhs) {
                // The comparison is negated, so the order is newest first. A message sent at 10:00
                // comes before one sent at 9:00, and the most recent audio is available first if
                // the run is cancelled.
                return -lhs.getSendingDate().compareTo(rhs.getSendingDate());
            }
        });

        // Audio is downloaded only after the transaction has ended, so slow network calls never
        // hold it open. current is 1-based. For three queued messages the listeners get (1,3),
        // (2,3), (3,3).
        int current = 1;
        for (final Message m : messagesToLoadAudio) {
            // only stop at the next load operation, as it may take some time
            if (cancelling.get()) {
                return;
            }
            onMessageSyncProgress(current, messagesToLoadAudio.size());
            current++;
            loadAndStoreAudio(m);
        }

        Log.i(TAG, "Message sync done");
    }

    /**
     * Loads and stores audio for a given message. If Audio data is null in
     * response, no file is stored and no notification is sent.
     * <p>
     * Message audio will be loaded only if external storage is available.
     *
     * @param message the Message to load audio for.
     * @throws WebServiceException
     */
    private void loadAndStoreAudio(final Message message) throws WebServiceException {
        String messageId = message.getId();
        Log.d(TAG, "Loading audio for " + messageId);

        if (!m_audioStorage.isStorageAvailable()) {
            // external storage is not available, can't load audio.
            Log.w(TAG, "External storage not available");
            return;
        }
        AudioSample sample = null;
        try {
            sample = m_service.loadAudioData(messageId);
        } catch (WebServiceException e) {
            Log.w(TAG, "Exception occurred while downloading audio for " + messageId
                    + ": Creating dummy file");
            // A failed download does not abort the sync. An AudioSample built from an empty string
            // is stored in its place, and the row is still updated below.
            sample = new AudioSample("");
        }

        if (sample == null) {
            Log.w(TAG, "No audio available for " + messageId);
        } else {
            String mediaFileType = getMessageAttachmentType(sample);
            // Integer division, so 1500 bytes logs as "1kb" and anything under 1024 bytes logs as
            // "0kb".
            Log.d(TAG, "Loaded " + sample.getDataLength() / 1024 + "kb of audio data");
            try {
                m_audioStorage.storeAudio(m_context, messageId, sample);
            } catch (StorageUnavailableException e) {
                Log.w(TAG, "Failed to store audio for " + messageId
                        + ": storage not available");
            } catch (RuntimeException ex) {
                Log.w(TAG, "Failed to store audio for " + messageId + ": RuntimeException");
            }
            // The temp file is removed whether or not storing succeeded. Store failures are only
            // logged, and the row update below still runs.
            sample.deleteTempFile();
            message.setAttachmentType(mediaFileType);

            // This update runs outside the merge transaction, one row per downloaded message.
            ContentValues values = MessagingModel.tabulate(message, false);
            m_context.getContentResolver().update(MessageProvider.getUri(m_context),
                                                  values,
                                                  "server_id = ?",
                                                  new String[] { message.getId() });
        }

    }

    /**
     * Loads the server messages.
     *
     * @return The list of messages from the server.
     * @throws WebServiceException
     */
    private List<Message> loadServerMessages() throws WebServiceException {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(m_context);

        boolean supportsHandshake = false;
        boolean serverTranscriptionsSupported = false;
        boolean serverTranscriptionsEnabled = false;
        boolean serverPushNotificationsSupported = false;
        String serverPushNotificationAddress = null;
        long serverPushNotificationToken = 0L;
        boolean serverGreetingMgmtSupported = false;
        boolean serverPasswordMgmtSupported = false;

        try {
            HandshakeResult handshakeResult = m_service.handshake();
            supportsHandshake = true;

            HandshakeResult.ServerSettings serverSettings = handshakeResult.getServerSettings();
            HandshakeResult.AccountSettings accountSettings = handshakeResult
                    .getAccountSettings();

            int serverSupportedC2DM = 2;
            String C2DMAccountId = "";

            if (serverSettings != null) {
                serverTranscriptionsSupported = serverSettings.isTranscriptionSupported();
                serverPushNotificationsSupported = serverSettings.isTcpPushSupported();
                HandshakeResult.TcpPushSettings tcpPushSettings = accountSettings != null
                        ? accountSettings.getTcpPushSettings() : null;
                serverSupportedC2DM = serverSettings.isC2dmSupported();
                if (tcpPushSettings != null) {
                    serverPushNotificationAddress = tcpPushSettings.getAddress();
                    serverPushNotificationToken = tcpPushSettings.getToken();
                }
                serverGreetingMgmtSupported = serverSettings.isGreetingManagementSupported();
                serverPasswordMgmtSupported = serverSettings.isPasswordManagementSupported();
            }

            if (accountSettings != null) {
                serverTranscriptionsEnabled = accountSettings.isTranscriptionEnabled();
                C2DMAccountId = accountSettings.getC2DMAccountId();
            }
            SharedPreferences sharedPreferences2 = PreferenceManager
                    .getDefaultSharedPreferences(m_context);
            SharedPreferences.Editor editor = sharedPreferences2.edit();
            // serverSupportedC2DM and C2DMAccountId are written only after a successful handshake.
            // Without one, the stored values from earlier runs remain. A null account id is stored
            // as an empty string.
            editor.putInt("serverSupportedC2DM", serverSupportedC2DM);
            editor.putString("C2DMAccountId", C2DMAccountId == null ? "" : C2DMAccountId);
            editor.commit();
        } catch (RequestNotSupportedException e) {
            Log.w(TAG, "Handshake is not supported. Ingoring.");
        }

        // These push values are written even when the handshake is not supported. In that case
        // they overwrite earlier values with false, null and 0. They are also written before
        // loadMessages, so they stay changed if that call fails.
        sharedPreferences.edit()
                         .putBoolean("serverPushNotificationSupported",
                                 serverPushNotificationsSupported)
                         .putString("serverPushNotificationAddress",
                                 serverPushNotificationAddress)
                         .putLong("serverPushNotificationToken",
                                 serverPushNotificationToken).commit();

        List<Message> messages = m_service.loadMessages();

        // Without a handshake, transcription support is inferred from the messages. One message
        // whose status is anything but NOT_PROVIDED_BY_SERVER sets both supported and enabled to
        // true. An empty list leaves both false. Greeting and password management stay false on
        // this path.
        if (!supportsHandshake) {
            /*
             * In case when handshake is not supported, we can deduct whether
             * transcription is supported by iterating over messages.
             */
            boolean transcriptionsAvailable = false;
            for (Message m : messages) {
                MessageProperties props = m.getMessageProperties();
                MessageProperties.TranscriptionStatus status = props.getTranscriptionStatus();

                if (status != MessageProperties.TranscriptionStatus.NOT_PROVIDED_BY_SERVER) {
                    transcriptionsAvailable = true;
                    break;
                }
            }

            serverTranscriptionsSupported = transcriptionsAvailable;
            serverTranscriptionsEnabled = transcriptionsAvailable;
        }

        sharedPreferences.edit()
                         .putBoolean("serverTranscriptionsSupported",
                                 serverTranscriptionsSupported)
                         .putBoolean("serverTranscriptionsEnabled",
                                 serverTranscriptionsEnabled)
                         .putBoolean("serverGreetingMgmgtSupported",
                                 serverGreetingMgmtSupported)
                         .putBoolean("serverPasswordMgmgtSupported",
                                 serverPasswordMgmtSupported).commit();

        return messages;
    }

    /**
     * Converts exception thrown by the server to the corresponding
     * {@link MessageContentOperationException}.
     *
     * @param ex
     * @return
     */
    private MessageContentOperationException convertServerException(WebServiceException ex) {
        Log.e(TAG, "Converting server exception: " + ex, ex);
        ErrorMessage errorMessage = Exception2MessageMap.getMessage(ex);
        return new MessageContentOperationException(errorMessage.getShortDescription(),
                                                    errorMessage.getDetailedDescription());
    }

    /**
     * Adds a content manager listener.
     *
     * @param listener
     */
    public void addListener(MessageContentManagerListener listener) {
        synchronized (m_listeners) {
            m_listeners.add(listener);
        }
    }

    /**
     * Removes the listener.
     *
     * @param listener
     */
    public void removeListener(MessageContentManagerListener listener) {
        synchronized (m_listeners) {
            m_listeners.remove(listener);
        }
    }

    /**
     * Called when message synchronization starts.
     */
    protected void onMessageSyncStarted() {
        synchronized (m_listeners) {
            // Listeners are called on the syncing thread while m_listeners is locked. A listener
            // that adds or removes listeners from another thread will block until the loop ends.
            for (MessageContentManagerListener listener : m_listeners) {
                listener.handleMessageSyncStarted();
            }
        }
    }

    /**
     * Called when message synchronization progresses.
     *
     * @param loadingIndex The index of message that is being synchronized
     * @param total Total number of messages
     */
    protected void onMessageSyncProgress(final int loadingIndex, final int total) {
        synchronized (m_listeners) {
            // loadingIndex starts at 1 and reaches total on the last download.
            for (MessageContentManagerListener listener : m_listeners) {
                listener.handleMessageSyncProgress(loadingIndex, total);
            }
        }
    }

    /**
     * Called when message synchronization stops.
     */
    protected void onMessageSyncFinished() {
        synchronized (m_listeners) {
            for (MessageContentManagerListener listener : m_listeners) {
                listener.handleMessageSyncFinished();
            }
        }
    }

    /*
     * to find the media file  .wav/.tif/.pdf for the received message 
     */
    public static String getMessageAttachmentType(final AudioSample audioSample)
    {
        // IMAGE maps to ".tif" and PDF maps to ".pdf". Any other attachment type, including null,
        // gives ".wav".
        String mediaFileType = ".wav";
        
        if (audioSample.getAttachmentType() == MessagingSpec.MessageAttachmentType.IMAGE) {
            mediaFileType = ".tif";
        }
        else if (audioSample.getAttachmentType() == MessagingSpec.MessageAttachmentType.PDF) {
            mediaFileType = ".pdf";
        }
        
        return mediaFileType;
    } 
}
