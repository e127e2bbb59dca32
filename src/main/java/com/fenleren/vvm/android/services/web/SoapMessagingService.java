/*
 * Adapts the app's mailbox operations to the SOAP messaging client from the webservices library
 * and converts its entities into the app's own message types. Each public call first obtains a
 * fresh client built from the credentials stored by setCredentials and the endpoint given at
 * construction, so setCredentials must run before any other method. loadMessages maps server
 * messages, priorities, statuses, sensitivities and transcriptions into the app's model, while
 * loadAudioData downloads attachments into the external app cache directory. Status changes and
 * deletions pass message ids straight through to the client.
 */
package com.fenleren.vvm.android.services.web;

import android.net.Uri;
import android.os.Build;

import com.fenleren.android.common.utils.Paths;
import com.fenleren.android.webservices.WebServicesFacade;
import com.fenleren.android.webservices.core.entities.WebServiceCredentials;
import com.fenleren.android.webservices.core.exceptions.ClientException;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.messaging.MessagingSpec;
import com.fenleren.android.webservices.messaging.entities.C2DMInfo;
import com.fenleren.android.webservices.messaging.entities.C2DMResult;
import com.fenleren.android.webservices.messaging.entities.ClientInfo;
import com.fenleren.android.webservices.messaging.entities.FeatureConfiguration;
import com.fenleren.android.webservices.messaging.entities.HandshakeResult;
import com.fenleren.android.webservices.messaging.entities.MessageAttachment;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.application.VvmApplication;
import com.fenleren.vvm.android.entities.AudioProperties;
import com.fenleren.vvm.android.entities.AudioSample;
import com.fenleren.vvm.android.entities.ContactIdentity;
import com.fenleren.vvm.android.entities.FaxMessage;
import com.fenleren.vvm.android.entities.FaxProperties;
import com.fenleren.vvm.android.entities.MailboxCredentials;
import com.fenleren.vvm.android.entities.Message;
import com.fenleren.vvm.android.entities.MessageProperties;
import com.fenleren.vvm.android.entities.VoicemailMessage;
import com.fenleren.vvm.android.misc.Platform;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * The Class SoapMessagingService.
 */
public class SoapMessagingService implements MessagingService {

    /**
     * Base endpoint URI as a string; it is parsed with Uri.parse on every call to
     * getMessagingService rather than once here.
     */
    String m_endpoint;

    boolean m_useGzip;

    /**
     * Mailbox credentials shared by all service calls; null until setCredentials runs, and
     * getMessagingService then fails with a NullPointerException when it reads the organization
     * id.
     */
    MailboxCredentials m_credentials;

    /**
     * Instantiates a new soap messaging service.
     * 
     * @param baseEndpoint
     *            the base endpoint
     * @param useGzip
     *            ignored, gzip is always enabled
     */
    public SoapMessagingService(String baseEndpoint, boolean useGzip) {
        m_endpoint = baseEndpoint;
        // gzip is always enabled, regardless of the argument.
        m_useGzip = true;
    }

    /**
     * Builds a new facade and client per call from the credentials' organization id, PDN and PIN
     * plus the stored endpoint, so nothing is cached and a later setCredentials takes effect on
     * the very next request.
     */
    private com.fenleren.android.webservices.messaging.MessagingService getMessagingService(MailboxCredentials credentials) {
        WebServiceCredentials wsCredentials = new WebServiceCredentials("http://www.vendor.example/webservices/vxsa/messaging/v1_0_types/",
                credentials.getOrganizationId(), credentials.getPdn(), credentials.getPin());
        WebServicesFacade facade = new WebServicesFacade(VvmApplication.getContext(), Uri.parse(m_endpoint),
                wsCredentials);
        return facade.getMessagingService();
    }

    /**
     * Only stores the reference; no request is sent and nothing is validated until a service
     * method is called.
     */
    @Override
    public void setCredentials(MailboxCredentials credentials) {
        m_credentials = credentials;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HandshakeResult handshake() throws WebServiceException {
        // The client info describes this device: the SDK string as platform version, app name and
        // version name from resources, a generic Android client type and a single TCP_PUSH feature
        // keyed by the device id.
        com.fenleren.android.webservices.messaging.MessagingService service = getMessagingService(m_credentials);

        String platformVersion = Build.VERSION.SDK;
        String productName = VvmApplication.getContext().getString(R.string.app_name);
        String productVersion = VvmApplication.getContext().getString(R.string.build_version_name);
        MessagingSpec.ClientType clientType = MessagingSpec.ClientType.ANDROID_GENERIC;
        List<FeatureConfiguration> features = new LinkedList<FeatureConfiguration>();
        features.add(new FeatureConfiguration(MessagingSpec.FeatureType.TCP_PUSH, Platform.getDeviceId()));

        ClientInfo info = new ClientInfo(platformVersion, productName, productVersion, clientType, features);

        HandshakeResult handshakeResult = service.handshake(info);
        return handshakeResult;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public C2DMResult c2dmSetting(String enable, String registrationId) throws WebServiceException {
        com.fenleren.android.webservices.messaging.MessagingService service = getMessagingService(m_credentials);

        // The device id is sent alongside the enable flag and registration id, so the server can
        // tie the push registration to the same device id used in handshake.
        C2DMInfo info = new C2DMInfo(enable, registrationId, Platform.getDeviceId());
        C2DMResult c2dmResult = service.c2dmSettings(info);
        return c2dmResult;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Message> loadMessages() throws WebServiceException {
        com.fenleren.android.webservices.messaging.MessagingService service = getMessagingService(m_credentials);

        // Get the messages.
        List<com.fenleren.android.webservices.messaging.entities.Message> msgs = service.findMessage(null, null, null, Boolean.TRUE);

        // An empty server result yields an empty list, not null.
        List<Message> convertedMsgs = new LinkedList<Message>();
        for (com.fenleren.android.webservices.messaging.entities.Message msg : msgs) {
            // Sender.
            ContactIdentity identity = new ContactIdentity();
            String email = msg.getSenderEmailAddress();
            // Drop sender addresses that are not valid e-mail addresses.
            if (email != null && !email.contains("@")) {
                email = null;
            }
            identity.setEmailAddress(email);
            identity.setPersonalName(msg.getSenderPersonalName());
            identity.setPhoneNumber(msg.getSenderPhoneNumber());

            // Create properties.
            MessageProperties.MessagePriority priority = MessageProperties.MessagePriority.NORMAL;
            // The priority starts as NORMAL, so a server value not listed in the cases still ends
            // up NORMAL.
            switch (msg.getPriority()) {
            case HIGH:
                priority = MessageProperties.MessagePriority.HIGH;
                break;
            case LOW:
                priority = MessageProperties.MessagePriority.LOW;
                break;
            case NORMAL:
                priority = MessageProperties.MessagePriority.NORMAL;
                break;
            }

            // Only UNREAD stays unread; every other server status is treated as READ.
            MessageProperties.MessageStatus status = MessageProperties.MessageStatus.READ;
            if (msg.getStatus().equals(MessagingSpec.MessageStatus.UNREAD)) {
                status = MessageProperties.MessageStatus.UNREAD;
            }

            // As with priority, unlisted sensitivities fall back to the NORMAL default set here.
            MessageProperties.MessageSensitivity sensitivity = MessageProperties.MessageSensitivity.NORMAL;
            switch (msg.getSensitivity()) {
            case CONFIDENTIAL:
                sensitivity = MessageProperties.MessageSensitivity.CONFIDENTIAL;
                break;
            case NORMAL:
                sensitivity = MessageProperties.MessageSensitivity.NORMAL;
                break;
            case PERSONAL:
                sensitivity = MessageProperties.MessageSensitivity.PERSONAL;
                break;
            case PRIVATE:
                sensitivity = MessageProperties.MessageSensitivity.PRIVATE;
                break;
            }
            MessageProperties props = new MessageProperties(priority, status, sensitivity);

            // A message without transcription data keeps NOT_PROVIDED_BY_SERVER and a null text,
            // which lets callers tell "not sent" apart from "not available".
            MessageProperties.TranscriptionStatus transcriptionStatus = MessageProperties.TranscriptionStatus.NOT_PROVIDED_BY_SERVER;
            String transcription = null;
            if (msg.getTranscription() != null) {
                switch (msg.getTranscription().getStatus()) {
                case AVAILABLE:
                    transcriptionStatus = MessageProperties.TranscriptionStatus.AVAILABLE;
                    break;
                case NOT_AVAILABLE:
                    transcriptionStatus = MessageProperties.TranscriptionStatus.NOT_AVAILABLE;
                    break;
                case SCHEDULED:
                    transcriptionStatus = MessageProperties.TranscriptionStatus.SCHEDULED;
                    break;
                }

                transcription = msg.getTranscription().getText();
            }
            props.setTranscriptionStatus(transcriptionStatus);

            // Finally, create the message
            if (msg.getType().equals(MessagingSpec.MessageType.VOICEMAIL)) {
                AudioProperties audioProps = new AudioProperties(msg.getAudioLength());
                VoicemailMessage convertedMsg = new VoicemailMessage(msg.getId(), identity, msg.getSentDate(), props,
                        audioProps);
                convertedMsg.setTranscription(transcription);
                convertedMsgs.add(convertedMsg);

            } else if (msg.getType().equals(MessagingSpec.MessageType.FAX)) {
                // Fax messages carry the page count instead of an audio length.
                FaxProperties faxProperties = new FaxProperties(msg.getFaxPages());
                FaxMessage convertedMsg = new FaxMessage(msg.getId(), identity, msg.getSentDate(), props, faxProperties);
                convertedMsgs.add(convertedMsg);
            }
        }

        return convertedMsgs;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AudioSample loadAudioData(String messageId) throws WebServiceException {
        com.fenleren.android.webservices.messaging.MessagingService service = getMessagingService(m_credentials);

        // Stays null when the server returns no attachments, so callers must handle a null sample.
        AudioSample result = null;
        File cacheDir = Paths.getExternalAppCacheDir(VvmApplication.getContext());
        // Without external storage there is nowhere to write the downloaded files, so the call
        // fails with a ClientException instead of returning null.
        if (cacheDir != null) {
            // Attachments are requested in ULAW format and written into the cache directory; each
            // result refers to a file there.
            List<MessageAttachment> attachments = service.getMessageAttachment(messageId,
                    MessagingSpec.AudioFormat.ULAW, false, cacheDir);
            for (MessageAttachment attachment : attachments) {
                // The first attachment becomes the sample, built from its absolute file path and
                // tagged with its attachment type.
                if (result == null) {
                    result = new AudioSample(attachment.getDataFile().getAbsolutePath());
                    result.setAttachmentType(attachment.getType());
                } else {
                    // Only the first attachment is used; remove the others.
                    attachment.getDataFile().delete();
                }
            }
        } else {
            throw new ClientException("External storage is not available.");
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changeMessageStatus(String messageId, MessageProperties.MessageStatus newStatus) throws WebServiceException {
        com.fenleren.android.webservices.messaging.MessagingService service = getMessagingService(m_credentials);

        // Only UNREAD maps to the server's UNREAD; any other value, including null, is sent as
        // READ.
        MessagingSpec.MessageStatus newConvertedstatus = MessagingSpec.MessageStatus.READ;
        if (newStatus == MessageProperties.MessageStatus.UNREAD) {
            newConvertedstatus = MessagingSpec.MessageStatus.UNREAD;
        }
        service.modifyMessageStatus(messageId, newConvertedstatus);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteMessage(String messageId) throws WebServiceException {
        // The message id is passed through unchanged; errors surface as the client's
        // WebServiceException.
        com.fenleren.android.webservices.messaging.MessagingService service = getMessagingService(m_credentials);
        service.deleteMessage(messageId);
    }
}
