/*
 * Implements MessagingService over SOAP: each operation builds a fresh request object from the
 * soap package and a matching response object, then hands both to the inherited performRequest,
 * whose return value becomes the method's result. The class adds no fields beyond TAG, so its
 * per-call state lives only in those two objects. The four message operations construct their
 * requests with null as the first argument, while handshake and c2dmSettings wrap the caller's
 * entity directly.
 */
package com.fenleren.android.webservices.messaging;

import com.fenleren.android.common.utils.Tags;
import com.fenleren.android.webservices.core.SoapWebServiceBase;
import com.fenleren.android.webservices.core.exceptions.AuthenticationException;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.core.soap.SoapOperationFactory;
import com.fenleren.android.webservices.messaging.entities.C2DMInfo;
import com.fenleren.android.webservices.messaging.entities.C2DMResult;
import com.fenleren.android.webservices.messaging.entities.ClientInfo;
import com.fenleren.android.webservices.messaging.entities.HandshakeResult;
import com.fenleren.android.webservices.messaging.entities.Message;
import com.fenleren.android.webservices.messaging.entities.MessageAttachment;
import com.fenleren.android.webservices.messaging.exceptions.InvalidFormatException;
import com.fenleren.android.webservices.messaging.exceptions.MessageNotFoundException;
import com.fenleren.android.webservices.messaging.exceptions.MessagingException;
import com.fenleren.android.webservices.messaging.soap.C2DMInfoRequest;
import com.fenleren.android.webservices.messaging.soap.C2DMInfoResponse;
import com.fenleren.android.webservices.messaging.soap.DeleteMessageRequest;
import com.fenleren.android.webservices.messaging.soap.FindMessageRequest;
import com.fenleren.android.webservices.messaging.soap.FindMessageResponse;
import com.fenleren.android.webservices.messaging.soap.GetMessageAttachmentRequest;
import com.fenleren.android.webservices.messaging.soap.GetMessageAttachmentResponse;
import com.fenleren.android.webservices.messaging.soap.HandshakeRequest;
import com.fenleren.android.webservices.messaging.soap.HandshakeResponse;
import com.fenleren.android.webservices.messaging.soap.MessagingVoidResponse;
import com.fenleren.android.webservices.messaging.soap.ModifyMessageStatusRequest;

import java.io.File;
import java.util.List;

public class SoapMessagingService extends SoapWebServiceBase implements MessagingService {

    /**
     * Package-private static tag, computed once from this class by Tags.getTag and passed to the
     * base constructor.
     */
    static final String TAG = Tags.getTag(SoapMessagingService.class);

    /**
     * The factory goes straight to SoapWebServiceBase with DEFAULT_ENDPOINT_POSTFIX,
     * "MessagingService", so this class stores nothing itself.
     */
    public SoapMessagingService(SoapOperationFactory soapOperationFactory) {
        super(TAG, MessagingSpec.DEFAULT_ENDPOINT_POSTFIX, soapOperationFactory);
    }

    public C2DMResult c2dmSettings(C2DMInfo info) throws AuthenticationException, InvalidFormatException, MessagingException, WebServiceException {
        C2DMInfoRequest request = new C2DMInfoRequest(info);
        C2DMInfoResponse response = new C2DMInfoResponse();
        // The same performRequest call yields a different result type in each method, matched to
        // the response object passed in; here C2DMResult.
        return performRequest(request, response);
    }

    public void deleteMessage(
            String messageId)
            throws AuthenticationException, MessageNotFoundException, MessagingException, WebServiceException {
        DeleteMessageRequest request = new DeleteMessageRequest(null, messageId);
        MessagingVoidResponse response = new MessagingVoidResponse();
        // Any result of performRequest is ignored; the response type is the MessagingVoidResponse
        // also used by modifyMessageStatus.
        performRequest(request, response);
    }

    public List<Message> findMessage(
            String sender,
            List<MessagingSpec.MessageStatus> statuses,
            String messageId,
            Boolean includeTranscription)
            throws AuthenticationException, MessagingException, WebServiceException {
        // sender, statuses, messageId and includeTranscription are passed on as given, so null
        // values reach the request object unchanged.
        FindMessageRequest request = new FindMessageRequest(null, sender, statuses, messageId, includeTranscription);
        FindMessageResponse response = new FindMessageResponse();
        return performRequest(request, response);
    }

    public List<MessageAttachment> getMessageAttachment(
            String messageId,
            MessagingSpec.AudioFormat audioFormat,
            boolean markAsRead,
            File soundFile)
            throws AuthenticationException, MessageNotFoundException, MessagingException, WebServiceException {
        GetMessageAttachmentRequest request = new GetMessageAttachmentRequest(null, messageId, audioFormat, markAsRead);
        // soundFile is given to the response object rather than the request, which carries only
        // the id, audio format and markAsRead flag besides its null first argument.
        GetMessageAttachmentResponse response = new GetMessageAttachmentResponse(soundFile);
        return performRequest(request, response);
    }

    public HandshakeResult handshake(ClientInfo info) throws AuthenticationException, InvalidFormatException, MessagingException, WebServiceException {
        // Unlike the message calls, the request wraps the ClientInfo entity with no null argument.
        HandshakeRequest request = new HandshakeRequest(info);
        HandshakeResponse response = new HandshakeResponse();
        return performRequest(request, response);
    }

    public void modifyMessageStatus(
            String messageId,
            MessagingSpec.MessageStatus status)
            throws AuthenticationException, MessageNotFoundException, MessagingException, WebServiceException {
        // Follows the deleteMessage pattern, adding the new status; the result of performRequest
        // is discarded.
        ModifyMessageStatusRequest request = new ModifyMessageStatusRequest(null, messageId, status);
        MessagingVoidResponse response = new MessagingVoidResponse();
        performRequest(request, response);
    }

}
