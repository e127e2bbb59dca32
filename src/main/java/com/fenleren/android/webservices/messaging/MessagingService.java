/*
 * Declares the remote messaging operations a client can call, from the handshake and push settings
 * to finding, fetching, re-marking and deleting messages, with SoapMessagingService in this
 * package as the SOAP-backed implementation. Every method declares AuthenticationException,
 * MessagingException and WebServiceException, so callers can tell authentication failures apart
 * from other service errors.
 */
package com.fenleren.android.webservices.messaging;

import com.fenleren.android.webservices.core.WebService;
import com.fenleren.android.webservices.core.exceptions.AuthenticationException;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.messaging.entities.C2DMInfo;
import com.fenleren.android.webservices.messaging.entities.C2DMResult;
import com.fenleren.android.webservices.messaging.entities.ClientInfo;
import com.fenleren.android.webservices.messaging.entities.HandshakeResult;
import com.fenleren.android.webservices.messaging.entities.Message;
import com.fenleren.android.webservices.messaging.entities.MessageAttachment;
import com.fenleren.android.webservices.messaging.exceptions.InvalidFormatException;
import com.fenleren.android.webservices.messaging.exceptions.MessageNotFoundException;
import com.fenleren.android.webservices.messaging.exceptions.MessagingException;

import java.io.File;
import java.util.List;

public interface MessagingService extends WebService {

    /**
     * InvalidFormatException is declared only here and on handshake, the two calls that take an
     * entity rather than plain parameters.
     */
    public C2DMResult c2dmSettings(C2DMInfo info) throws AuthenticationException, InvalidFormatException, MessagingException, WebServiceException;

    public void deleteMessage(
            String messageId)
            throws AuthenticationException, MessageNotFoundException, MessagingException, WebServiceException;

    /**
     * Unlike the other calls that take a message id, this one does not declare
     * MessageNotFoundException; includeTranscription is a boxed Boolean, so null is a third value
     * besides true and false.
     */
    public List<Message> findMessage(
            String sender,
            List<MessagingSpec.MessageStatus> statuses,
            String messageId,
            Boolean includeTranscription)
            throws AuthenticationException, MessagingException, WebServiceException;

    /**
     * soundFile is given to the response object in the SOAP implementation rather than sent in the
     * request; markAsRead is a primitive boolean, so it cannot be left null.
     */
    public List<MessageAttachment> getMessageAttachment(
            String messageId,
            MessagingSpec.AudioFormat audioFormat,
            boolean markAsRead,
            File soundFile)
            throws AuthenticationException, MessageNotFoundException, MessagingException, WebServiceException;

    public HandshakeResult handshake(ClientInfo info) throws AuthenticationException, InvalidFormatException, MessagingException, WebServiceException;

    /**
     * status is one of MessagingSpec.MessageStatus, READ or UNREAD.
     */
    public void modifyMessageStatus(
            String messageId,
            MessagingSpec.MessageStatus status)
            throws AuthenticationException, MessageNotFoundException, MessagingException, WebServiceException;

}
