/*
 * Queued task that changes one message's status on the server and then applies the same status to
 * the local row. If the web service throws, the local row keeps its old status and the error is
 * wrapped in TaskFailedException.
 */
package com.fenleren.vvm.android.messaging;

import android.content.Context;
import android.util.Log;

import com.fenleren.android.common.task.exceptions.TaskFailedException;
import com.fenleren.android.common.utils.Tags;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.vvm.android.entities.MessageProperties;

public class ModifyMessageTask extends MessagingTask<ModifyMessageTask> {

    private static final String TAG = Tags.getTag(ModifyMessageTask.class);

    private final String m_id;
    private final MessageProperties.MessageStatus m_status;

    public ModifyMessageTask(Context ctx,
                             WebService ws,
                             LocalMessagingStorage storage,
                             String id,
                             MessageProperties.MessageStatus status) {
        super("ModifyMessage", ctx, ws, storage);
        m_id = id;
        m_status = status;
    }

    @Override
    protected ModifyMessageTask getThis() {
        return this;
    }

    @Override
    public Object onExecute() throws TaskFailedException {
        try {
            Log.d(TAG, String.format("Modifying message %s status to %s on server", m_id, m_status));
            getWebService().changeMessageStatus(m_id, m_status);

            Log.d(TAG, String.format("Modifying message %s status to %s locally", m_id, m_status));
            // Runs only after changeMessageStatus returns without throwing, so the local status
            // never gets ahead of the server call.
            getStorage().modifyMessage(m_id, m_status);

            // The task produces no result value.
            return null;
        } catch (WebServiceException ex) {
            throw new TaskFailedException(ex);
        }
    }
}
