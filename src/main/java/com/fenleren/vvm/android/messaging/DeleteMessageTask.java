/*
 * Queued task that deletes one message, first on the server through the web service and then from
 * local storage. A server failure therefore leaves the local copy in place, and web service errors
 * are rethrown as TaskFailedException.
 */
package com.fenleren.vvm.android.messaging;

import android.content.Context;
import android.util.Log;

import com.fenleren.android.common.task.exceptions.TaskFailedException;
import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.common.utils.Tags;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;

class DeleteMessageTask extends MessagingTask<DeleteMessageTask> {

    private static final String TAG = Tags.getTag(DeleteMessageTask.class);

    private final String m_id;

    public DeleteMessageTask(Context ctx, WebService ws,
                             LocalMessagingStorage storage, String id) {
        super("DeleteMessage", ctx, ws, storage);

        // The id check runs at construction, before the task is queued, not when the queue
        // executes it.
        Preconditions.checkHasValue(id, "id");

        m_id = id;
    }

    @Override
    protected DeleteMessageTask getThis() {
        return this;
    }

    @Override
    public Object onExecute() throws TaskFailedException {
        try {
            Log.d(TAG, String.format("Deleting message %s from server", m_id));
            getWebService().deleteMessage(m_id);

            Log.d(TAG, String.format("Deleting message %s from client", m_id));
            getStorage().deleteMessage(m_id);

            // The task has no result value and runs only for its side effects.
            return null;
        } catch (WebServiceException ex) {
            throw new TaskFailedException(ex);
        }
    }
}
