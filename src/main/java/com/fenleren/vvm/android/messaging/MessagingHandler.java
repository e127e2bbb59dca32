/*
 * Android Handler that dispatches messaging requests by their what code. Delete and modify
 * requests are turned into tasks and added to the TaskQueue, so the web and storage work happens
 * when the queue runs them. configure replaces the web service after cancelling queued work and
 * purging local messages. Requests whose obj is missing or of the wrong type are logged and
 * dropped.
 */
package com.fenleren.vvm.android.messaging;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenleren.android.common.task.TaskQueue;
import com.fenleren.android.common.utils.Tags;
import com.fenleren.android.webservices.core.entities.WebServiceCredentials;
import com.fenleren.vvm.android.entities.MessageProperties;

import java.util.concurrent.TimeUnit;

class MessagingHandler extends Handler {

    private static final String TAG = Tags.getTag(MessagingHandler.class);

    private final Context m_context;
    private final TaskQueue m_taskQueue;
    private final LocalMessagingStorage m_storage;

    /**
     * Not final because configure replaces it; tasks already created keep the instance they were
     * constructed with.
     */
    private WebService m_webService;

    /**
     * Values for Message.what. CONFIGURE, DELETE_MSG and MODIFY_MSG need the matching request
     * object in obj, while CANCEL and SYNC_MSGS read none.
     */
    public static final int CONFIGURE = 1;
    public static final int CANCEL = 2;
    public static final int SYNC_MSGS = 3;
    public static final int DELETE_MSG = 4;
    public static final int MODIFY_MSG = 5;

    public MessagingHandler(Context context, Uri endpoint,
                            WebServiceCredentials credentials,
                            boolean useGzip) {
        m_context = context;
        m_webService = new WebService(m_context, endpoint, credentials, useGzip);
        m_taskQueue = new TaskQueue("WebServiceQueue",
                1, 4, 1000L, TimeUnit.MILLISECONDS);
        m_storage = new LocalMessagingStorage(m_context);
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes other than these constants fall through the switch and are ignored without a log
        // entry.
        switch(msg.what) {
            case CONFIGURE:
                if (msg.obj != null && msg.obj instanceof ConfigurationRequest) {
                    configure((ConfigurationRequest)msg.obj);
                } else {
                    Log.w(TAG, "CONFIGURE request is ignored, no configuration is specified.");
                }
                break;

            case CANCEL:
                cancel();
                break;

            case SYNC_MSGS:
                syncMessages();
                break;

            case DELETE_MSG:
                if (msg.obj != null && msg.obj instanceof DeleteMessageRequest) {
                    deleteMessage((DeleteMessageRequest)msg.obj);
                } else {
                    Log.w(TAG, "DELETE_MSG request is ignored, no request object is specified.");
                }
                break;

            case MODIFY_MSG:
                if (msg.obj != null && msg.obj instanceof ModifyMessageRequest) {
                    modifyMessage((ModifyMessageRequest)msg.obj);
                } else {
                    Log.w(TAG, "MODIFY_MSG request is ignored, no request object is specified.");
                }
                break;
        }
    }

    protected void configure(ConfigurationRequest config) {
        Log.d(TAG, "New configuration is requested. ");
        // endpoint and credentials are dereferenced here for logging, so both must be non-null.
        Log.d(TAG, String.format("  URI: %s. ", config.endpoint.toString()));

        Log.d(TAG, String.format("  Credentials: %s/%s",
                config.credentials.getOrganizationId(),
                config.credentials.getPdn()));

        Log.d(TAG, String.format("  GZIP: %s", config.useGzip));

        // Tasks are cancelled first so that none starts against the service being shut down or the
        // messages about to be purged.
        Log.d(TAG, "Configuration. Step #1: Cancelling all outstanding tasks.");
        m_taskQueue.cancelAllTasks();

        Log.d(TAG, "Configuration. Step #2: Shutting down web service layer.");
        m_webService.shutdown(true);

        // Local messages are purged before the new service is created, so no rows from the
        // previous endpoint or credentials remain.
        Log.d(TAG, "Configuration. Step #3: Purging local messages.");
        m_storage.deleteMessages();

        Log.d(TAG, "Configuration. Step #4: Creating new web service layer.");
        m_webService = new WebService(m_context, config.endpoint, config.credentials, config.useGzip);

        Log.d(TAG, "Configuration completed.");
    }


    protected void cancel() {
        Log.d(TAG, "Cancellation of outstanding tasks is requested.");
        m_taskQueue.cancelAllTasks();
    }

    protected void syncMessages() {

    }

    /**
     * Only queues the task, so this returns before anything is deleted on the server or locally.
     */
    protected void deleteMessage(DeleteMessageRequest req) {
        DeleteMessageTask task = new DeleteMessageTask(m_context, m_webService, m_storage, req.id);
        m_taskQueue.add(task);
    }

    protected void modifyMessage(ModifyMessageRequest req) {
        ModifyMessageTask task = new ModifyMessageTask(m_context, m_webService, m_storage, req.id, req.status);
        m_taskQueue.add(task);
    }

    /**
     * Payload for CONFIGURE; all three values go straight into the new WebService.
     */
    public static class ConfigurationRequest {
        public final Uri endpoint;
        public final WebServiceCredentials credentials;
        public final boolean useGzip;

        public ConfigurationRequest(Uri endpoint,
                                    WebServiceCredentials credentials,
                                    boolean useGzip) {
            this.endpoint = endpoint;
            this.credentials = credentials;
            this.useGzip = useGzip;
        }
    }

    /**
     * Payload for DELETE_MSG; id is the server message id handed to DeleteMessageTask.
     */
    public static class DeleteMessageRequest {
        public final String id;

        public DeleteMessageRequest(String id) {
            this.id = id;
        }
    }

    /**
     * Payload for MODIFY_MSG; id and status are passed unchanged to ModifyMessageTask.
     */
    public static class ModifyMessageRequest {
        public final String id;
        public final MessageProperties.MessageStatus status;

        public ModifyMessageRequest(String id, MessageProperties.MessageStatus status) {
            this.id = id;
            this.status = status;
        }
    }

}
