/*
 * Wraps a facade built from an endpoint, credentials and a gzip flag, and turns each messaging
 * operation into a call on the messaging service the facade hands out. handshake sends client
 * details plus a TCP push feature keyed by the device identifier. loadMessages fetches the
 * server's messages and maps their priority, status, sensitivity and transcription onto the app's
 * voicemail and fax types. loadAudioData downloads one message's attachments into the external
 * cache directory and keeps a single audio file. The other methods forward status changes,
 * deletions and shutdown by message id or flag, and the facade is the only state they share.
 */
package com.fenleren.vvm.android.messaging;

import android.content.Context;
import android.net.Uri;

import com.fenleren.android.common.utils.Paths;
import com.fenleren.android.webservices.WebServicesFacade;
import com.fenleren.android.webservices.core.entities.WebServiceCredentials;
import com.fenleren.android.webservices.core.exceptions.ClientException;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.messaging.MessagingService;
import com.fenleren.android.webservices.messaging.MessagingSpec;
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
import com.fenleren.vvm.android.entities.Message;
import com.fenleren.vvm.android.entities.MessageProperties;
import com.fenleren.vvm.android.entities.VoicemailMessage;
import com.fenleren.vvm.android.misc.Platform;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

class WebService {
	
	/**
	 * Owns the connection settings; every method asks it for the messaging service at call time
	 * instead of holding a service reference.
	 */
	private final WebServicesFacade m_wsFacade;

	public WebService(Context context, Uri endpoint, WebServiceCredentials credentials, boolean useGzip) {
		m_wsFacade = new WebServicesFacade(context, endpoint, credentials, useGzip);
	}

	/**
	 * The flag is passed through unchanged, so what happens to in-flight requests is decided
	 * entirely by the facade.
	 */
	public void shutdown(boolean cancelPendingOperations) {
		m_wsFacade.shutdown(cancelPendingOperations);
	}

	public HandshakeResult handshake() throws WebServiceException {

		MessagingService service = m_wsFacade.getMessagingService();

		// The SDK field is the API level as a string, sent as the platform version.
		String platformVersion = android.os.Build.VERSION.SDK;
		String productName = VvmApplication.getContext().getString(R.string.app_name);
		String productVersion = VvmApplication.getContext().getString(R.string.build_version_name);
		MessagingSpec.ClientType clientType = MessagingSpec.ClientType.ANDROID_GENERIC;
		
		List<FeatureConfiguration> features = new LinkedList<FeatureConfiguration>();
		// Platform.getDeviceId falls back down to a stored random UUID, so the push feature is
		// always given some identifier.
		features.add(new FeatureConfiguration(MessagingSpec.FeatureType.TCP_PUSH, Platform.getDeviceId()));
		
		ClientInfo info = new ClientInfo(
			platformVersion, productName, productVersion, 
			clientType, features
		);

		return service.handshake(info);
	}

	public List<Message> loadMessages() throws WebServiceException {
		
		MessagingService service = m_wsFacade.getMessagingService();
		
		List<com.fenleren.android.webservices.messaging.entities.Message> msgs
		= service.findMessage(null, null, null, true);
		
		// Only VOICEMAIL and FAX messages are added below, so messages of any other type are
		// dropped and the result can be shorter than the server list.
		List<Message> convertedMsgs = new LinkedList<Message>();
		
		for (com.fenleren.android.webservices.messaging.entities.Message msg
		: msgs) {

			ContactIdentity identity = new ContactIdentity();
            identity.setEmailAddress(msg.getSenderEmailAddress());
            identity.setPersonalName(msg.getSenderPersonalName());
            identity.setPhoneNumber(msg.getSenderPhoneNumber());

			// NORMAL is preset so that a priority value not named in the switch still yields a
			// usable property.
			MessageProperties.MessagePriority priority = MessageProperties.MessagePriority.NORMAL;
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

			// Every status except UNREAD, including any future server value, is treated as read.
			MessageProperties.MessageStatus status = MessageProperties.MessageStatus.READ;
			if (msg.getStatus().equals(MessagingSpec.MessageStatus.UNREAD)) {
				status = MessageProperties.MessageStatus.UNREAD;
			}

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

			MessageProperties props = new MessageProperties(
				priority, status, sensitivity
			);

			// NOT_PROVIDED_BY_SERVER survives only when the message has no transcription object at
			// all; when one exists, its text is copied whatever its status, so it may be null even
			// when the status is SCHEDULED.
			MessageProperties.TranscriptionStatus transcriptionStatus
				= MessageProperties.TranscriptionStatus.NOT_PROVIDED_BY_SERVER;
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

			// Audio length goes into AudioProperties, and the transcription text is attached only
			// here; fax messages below keep the transcription status but drop the text.
			if (msg.getType().equals(MessagingSpec.MessageType.VOICEMAIL)) {
				
				AudioProperties audioProps = new AudioProperties(msg.getAudioLength());
				
				VoicemailMessage convertedMsg = new VoicemailMessage(
					msg.getId(), identity, msg.getSentDate(),
					props, audioProps
				);
				
				convertedMsg.setTranscription(transcription);
				convertedMsgs.add(convertedMsg);
			}
			else if (msg.getType().equals(MessagingSpec.MessageType.FAX)) {
				
				FaxProperties faxProperties = new FaxProperties(msg.getFaxPages());

				convertedMsgs.add(
					new FaxMessage(
						msg.getId(), identity, msg.getSentDate(),
						props, faxProperties
					)
				);
			}
		}
		
		return convertedMsgs;
	}
	
	/**
	 * Downloads all attachments in μ-law audio format and keeps the first AUDIO one; every other
	 * downloaded file is deleted. For attachments [image, audio, audio], the image and the second
	 * audio file are deleted and the first audio path is wrapped. Returns null when no audio
	 * attachment arrives.
	 */
	public AudioSample loadAudioData(String messageId) throws WebServiceException {

		MessagingService service = m_wsFacade.getMessagingService();
		
		File cacheDir = Paths.getExternalAppCacheDir(
			VvmApplication.getContext()
		);
		
		// Attachments are written to disk, so without external storage the call fails before any
		// request is sent.
		if (cacheDir == null) {
			throw new ClientException("External storage is not available.");
		}

        List<MessageAttachment> attachments = service.getMessageAttachment(
			messageId, MessagingSpec.AudioFormat.ULAW, false, cacheDir
		);

        AudioSample sample = null;
        for (MessageAttachment attachment : attachments) {
        	if (attachment.getType().equals(MessagingSpec.MessageAttachmentType.AUDIO)
        			&& sample == null) {
            	sample = new AudioSample(attachment.getDataFile().getAbsolutePath());
        	}
        	else {
            	attachment.getDataFile().delete();
        	}
        }

        return sample;
	}

	/**
	 * Only UNREAD maps to the server's UNREAD; every other app status is sent as READ.
	 */
	public void changeMessageStatus(String messageId, MessageProperties.MessageStatus newStatus) throws WebServiceException {
        MessagingService service = m_wsFacade.getMessagingService();
        
        com.fenleren.android.webservices.messaging.MessagingSpec.MessageStatus
        newConvertedstatus = com.fenleren.android.webservices.messaging.MessagingSpec.MessageStatus.READ;
        
        if (newStatus == MessageProperties.MessageStatus.UNREAD) {
        	newConvertedstatus = com.fenleren.android.webservices.messaging.MessagingSpec.MessageStatus.UNREAD;
        }
        
        service.modifyMessageStatus(
        	messageId, newConvertedstatus
		);
	}

	public void deleteMessage(String messageId) throws WebServiceException {
        MessagingService service = m_wsFacade.getMessagingService();
        service.deleteMessage(messageId);
	}
}
