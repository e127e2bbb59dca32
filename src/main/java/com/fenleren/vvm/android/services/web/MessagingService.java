package com.fenleren.vvm.android.services.web;

import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.messaging.entities.C2DMResult;
import com.fenleren.android.webservices.messaging.entities.HandshakeResult;
import com.fenleren.vvm.android.entities.AudioSample;
import com.fenleren.vvm.android.entities.MailboxCredentials;
import com.fenleren.vvm.android.entities.Message;
import com.fenleren.vvm.android.entities.MessageProperties;

import java.util.List;

/**
 * The Interface MessagingService.
 */
public interface MessagingService {

    /**
     * Credentials used by every later call. The SOAP implementation reads them on each request, so
     * set them before calling any other method.
     */
    void setCredentials(MailboxCredentials mailboxCredentials);

    /**
     * Performs the (soap) handshake with the server.
     * 
     * @return the object returned by the server
     * @throws WebServiceException
     *             thrown if an error occurs
     */
    HandshakeResult handshake() throws WebServiceException;

    /**
     * C2dm setting.
     * 
     * @param enable
     *            the enable flag
     * @param registrationId
     *            the registration id
     * @return the result
     * @throws WebServiceException
     *             thrown if an error occurs
     */
    C2DMResult c2dmSetting(String enable, String registrationId) throws WebServiceException;

    /**
     * Load messages.
     * 
     * @return the list of loaded messages
     * @throws WebServiceException
     *             if an error occurs
     */
    List<Message> loadMessages() throws WebServiceException;

    /**
     * Fetches the audio for one message. The SOAP implementation returns null when the server
     * sends no attachments, and fails before any request when external cache storage is missing.
     */
    AudioSample loadAudioData(String messageId) throws WebServiceException;

    /**
     * Change message status.
     * 
     * @param messageId
     *            the message id
     * @param status
     *            the new status
     * @throws WebServiceException
     *             thrown if an error occurs
     */
    void changeMessageStatus(String messageId, MessageProperties.MessageStatus status) throws WebServiceException;

    /**
     * Delete message.
     * 
     * @param messageId
     *            the message id
     * @throws WebServiceException
     *             thrown if an error occurs
     */
    void deleteMessage(String messageId) throws WebServiceException;
}
