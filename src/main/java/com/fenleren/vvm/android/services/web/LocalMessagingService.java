/*
 * Serves canned voicemail messages from an in-memory list instead of a server. The constructor
 * fills the list with the anonymous-caller set. Each setup method clears the list and rebuilds it
 * through the create and add helpers, which supply default properties and a transcription.
 * loadMessages hands out the list itself, and loadAudioData looks a message up in it by id and
 * returns an audio sample backed by a newly created temporary file. handshake returns fixed
 * settings, and the status and delete operations only log.
 */
package com.fenleren.vvm.android.services.web;

import android.util.Log;

import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.messaging.entities.C2DMResult;
import com.fenleren.android.webservices.messaging.entities.HandshakeResult;
import com.fenleren.android.webservices.messaging.entities.HandshakeResult.AccountSettings;
import com.fenleren.android.webservices.messaging.entities.HandshakeResult.ServerSettings;
import com.fenleren.vvm.android.entities.AudioProperties;
import com.fenleren.vvm.android.entities.AudioSample;
import com.fenleren.vvm.android.entities.ContactIdentity;
import com.fenleren.vvm.android.entities.MailboxCredentials;
import com.fenleren.vvm.android.entities.Message;
import com.fenleren.vvm.android.entities.MessageProperties;
import com.fenleren.vvm.android.entities.MessageProperties.MessagePriority;
import com.fenleren.vvm.android.entities.MessageProperties.MessageSensitivity;
import com.fenleren.vvm.android.entities.MessageProperties.MessageStatus;
import com.fenleren.vvm.android.entities.MessageProperties.TranscriptionStatus;
import com.fenleren.vvm.android.entities.VoicemailMessage;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Local messaging service that serves a fixed set of test messages instead of talking to a server.
 */
public class LocalMessagingService implements MessagingService {
    static final String TAG = "LocalMessagingService";
 
    /**
     * The single store read by loadMessages and loadAudioData. Every setup method replaces its
     * contents in place, so list references already handed out see the new set.
     */
    List<Message> m_messages = new LinkedList<Message>() ;
         
    /**
     * Starts with the anonymous-caller set from setupDefaultMessages, so a new instance already
     * holds eight messages.
     */
    public LocalMessagingService() {
        setupDefaultMessages();
    }

    /**
     * Subtracts the minute, hour and day offsets in milliseconds from the current time. The long
     * literals make each product long, so large day counts do not wrap around as int. For example,
     * (2, 3, 30) subtracts 1,800,000 + 10,800,000 + 172,800,000 = 185,400,000 ms.
     */
    static Date getOldDate(int daysOld, int hoursOld, int minutesOld) {
        Date nowDate = new Date(); 
         long now = nowDate.getTime();
         long old = now;
         old -= minutesOld * 60000L;
         old -= hoursOld * 3600000L;
         old -= daysOld * 86400000L;
         Date d = new Date(old);
         return d; 
    }

   void clearMessages() {
        m_messages.clear();
    }
    
    void addMessage(Message msg) {
        m_messages.add(msg);
    }
    
    void addVoicemailMessage(String messageId, String name, String mail, String phone, int messageLenSec) {
        addMessage(createVoicemailMessage(messageId, name, mail, phone, messageLenSec));
    }    

    /**
     * Convenience form that dates the message now, leaves message properties to the defaults, and
     * sets the audio length to messageLenSec.
     */
    Message createVoicemailMessage(String messageId, String name, String mail, String phone, int messageLenSec) {
        return createVoicemailMessage(messageId, name, mail, phone, new Date(), null, new AudioProperties(messageLenSec));
    }    
    
    void addVoicemailMessage(String messageId, String name, String mail, String phone, Date sentDate, MessageProperties msgProps, AudioProperties audioProps) {
        addMessage(createVoicemailMessage(messageId, name, mail, phone, sentDate, msgProps, audioProps));
    }    

    /**
     * A null msgProps becomes NORMAL priority, UNREAD status and NORMAL sensitivity. A null
     * audioProps becomes a zero-length AudioProperties. The name, phone and mail go into the
     * ContactIdentity unchanged, so nulls are kept.
     */
    Message createVoicemailMessage(String messageId, String name, String mail, String phone, Date sentDate, MessageProperties msgProps, AudioProperties audioProps) {
        MessageProperties properties = msgProps != null ? msgProps : new MessageProperties(MessagePriority.NORMAL,MessageStatus.UNREAD,MessageSensitivity.NORMAL);
        AudioProperties audioProperties = audioProps != null ? audioProps : new AudioProperties(0);
        
        ContactIdentity callerId = new ContactIdentity();
        callerId.setPersonalName(name);
        callerId.setPhoneNumber(phone);
        callerId.setEmailAddress(mail);
        Message msg = new VoicemailMessage(messageId, callerId, sentDate, properties, audioProperties);                 
           
        // Gives every message a default transcription naming its id, such as "This is msg #6000".
        // The setup methods may overwrite it afterwards.
        msg.setTranscription("This is msg #" + messageId);
        return msg;
    }

    void addOldVoicemailMessage(String messageId, String name, String mail, String phone, int messageLenSec, int daysOld, int hoursOld, int minutesOld) {
        addMessage(createOldVoicemailMessage(messageId, name, mail, phone, messageLenSec, daysOld, hoursOld, minutesOld));
    }    

    /**
     * Each old message has its own audio length and a sent date shifted back by getOldDate.
     * Message properties stay at the defaults.
     */
    Message createOldVoicemailMessage(String messageId, String name, String mail, String phone, int messageLenSec, int daysOld, int hoursOld, int minutesOld) {
        Date dt = getOldDate(daysOld,hoursOld,minutesOld);
        AudioProperties audioProperties = new AudioProperties(messageLenSec);
        
        return createVoicemailMessage(messageId, name, mail, phone, dt, null, audioProperties);
    }    
    
    /**
     * Builds three messages with ids 6000 to 6002, one for each of the AVAILABLE, SCHEDULED and
     * NOT_AVAILABLE transcription statuses. The status name doubles as the caller name so each
     * entry is recognisable.
     */
    void setupPendingTranscriptionMessages() {
        int id = 6000;
        clearMessages();
        
        Message msg = null;
        msg = createVoicemailMessage(Integer.toString(id), TranscriptionStatus.AVAILABLE.name(), "test@test.com", "78000111555", 1);
        msg.setTranscription("some transcription");
        // Only the AVAILABLE message keeps a transcription text; the other two have theirs set to
        // null to match their status.
        msg.getMessageProperties().setTranscriptionStatus(TranscriptionStatus.AVAILABLE);
        addMessage(msg);
        id++;

        msg = createVoicemailMessage(Integer.toString(id), TranscriptionStatus.SCHEDULED.name(), "test@test.com", "78000111333", 1);
        msg.setTranscription(null);
        msg.getMessageProperties().setTranscriptionStatus(TranscriptionStatus.SCHEDULED);
        addMessage(msg);
        id++;
        
        msg = createVoicemailMessage(Integer.toString(id), TranscriptionStatus.NOT_AVAILABLE.name(), "test@test.com", "78000111000", 1);
        msg.setTranscription(null);
        msg.getMessageProperties().setTranscriptionStatus(TranscriptionStatus.NOT_AVAILABLE);
        addMessage(msg);
        id++;
    }

    /**
     * Builds eight messages with ids 6000 to 6007, one for each combination of name, mail and
     * phone being null or present. Each transcription spells out its combination.
     */
    void setupAnonymousMessages() {
        int id = 6000;
        clearMessages();
        
        Message msg = null;
        // The first entry has no caller details at all. createVoicemailMessage passes these nulls
        // straight into the ContactIdentity.
        msg = createVoicemailMessage(Integer.toString(id), null, null, null, 1);
        msg.setTranscription("name - null, mail - null, phone - null");
        addMessage(msg);
        id++;

        msg = createVoicemailMessage(Integer.toString(id), null, null, "PHONE NUMBER", 1);
        msg.setTranscription("name - null, mail - null, phone - has");
        addMessage(msg);
        id++;
        
        msg = createVoicemailMessage(Integer.toString(id), null, "EMAIL", null, 1);
        msg.setTranscription("name - null, mail - has, phone - null");
        addMessage(msg);
        id++;
        
        msg = createVoicemailMessage(Integer.toString(id), "NAME", null, null, 1);
        msg.setTranscription("name - has, mail - null, phone - null");
        addMessage(msg);
        id++;
        
        msg = createVoicemailMessage(Integer.toString(id), "NAME", "EMAIL", null, 1);
        msg.setTranscription("name - has, mail - has, phone - null");
        addMessage(msg);
        id++;
        
        msg = createVoicemailMessage(Integer.toString(id), "NAME", null, "PHONE NUMBER", 1);
        msg.setTranscription("name - has, mail - null, phone - has");
        addMessage(msg);
        id++;
        
        msg = createVoicemailMessage(Integer.toString(id), null, "EMAIL", "PHONE NUMBER", 1);
        msg.setTranscription("name - null, mail - has, phone - has");
        addMessage(msg);
        id++;

        msg = createVoicemailMessage(Integer.toString(id), "NAME", "EMAIL", "PHONE NUMBER", 1);
        msg.setTranscription("name - has, mail - has, phone - has");
        addMessage(msg);
        id++;

    }


    /**
     * Builds fourteen messages with ids 7000 to 7013. The audio lengths run from 1 to 14 seconds,
     * and the ages run from one minute up to 93 days, so the dates fall into a wide spread of
     * ranges.
     */
    void setupOldMessages() {
        int id = 7000;

        clearMessages();
        // The arguments after the phone are audio seconds, then days, hours and minutes old. For
        // example, this message is 1 second long and one minute old.
        addOldVoicemailMessage(Integer.toString(id), "Local #1", "test1@local.com", "0000001", 1, 0, 0, 1);
        id++;
        addOldVoicemailMessage(Integer.toString(id), "Local #2", "test2@local.com", "0000002", 2, 0, 0, 30);
        id++;
        addOldVoicemailMessage(Integer.toString(id), "Local #3", "test3@local.com", "0000003", 3, 0, 1, 0);
        id++;
        addOldVoicemailMessage(Integer.toString(id), "Local #4", "test4@local.com", "0000004", 4, 0, 3, 0);
        id++;
        addOldVoicemailMessage(Integer.toString(id), "Local #5", "test5@local.com", "0000005", 5, 1, 0, 0);
        id++;
        addOldVoicemailMessage(Integer.toString(id), "Local #6", "test6@local.com", "0000006", 6, 2, 0, 0);
        id++;
        addOldVoicemailMessage(Integer.toString(id), "Local #7", "test7@local.com", "0000007", 7, 3, 0, 0);
        id++;
        addOldVoicemailMessage(Integer.toString(id), "Local #8", "test8@local.com", "0000008", 8, 4, 0, 0);
        id++;
        addOldVoicemailMessage(Integer.toString(id), "Local #9", "test9@local.com", "0000009", 9, 5, 0, 0);        
        id++;
        addOldVoicemailMessage(Integer.toString(id), "Local #10", "test10@local.com", "0000010", 10, 6, 0, 0);
        id++;
        addOldVoicemailMessage(Integer.toString(id), "Local #11", "test11@local.com", "0000011", 11, 7, 0, 0);
        id++;
        addOldVoicemailMessage(Integer.toString(id), "Local #12", "test12@local.com", "0000012", 12, 14, 0, 0);
        id++;
        addOldVoicemailMessage(Integer.toString(id), "Local #13", "test13@local.com", "0000013", 13, 31, 0, 0);
        id++;
        addOldVoicemailMessage(Integer.toString(id), "Local #14", "test14@local.com", "0000014", 14, 93, 0, 0);
        id++;
    }
    
    /**
     * Builds ten messages with ids 7000 to 7009, all dated now with 13-second audio. They differ
     * only in priority, read status or sensitivity, and the caller name states which value each
     * one tests.
     */
    void setupAllKindsOfMessages() {
        int id = 7000;
        // Create number of msgs. Priority: HIGH,NORMAL,LOW; Status: READ, UNREAD; Sensity: conf,norm,pers,priv
        clearMessages();
        
        addVoicemailMessage(Integer.toString(id), "High Pri", "high.pri@local.com", "0000015", new Date(), 
                new MessageProperties(MessagePriority.HIGH, MessageStatus.UNREAD, MessageSensitivity.NORMAL),   
                new AudioProperties(13));
                
        id++;
        addVoicemailMessage(Integer.toString(id), "High Pri read", "high.pri@local.com", "0000015", new Date(), 
                new MessageProperties(MessagePriority.HIGH, MessageStatus.READ, MessageSensitivity.NORMAL),   
                new AudioProperties(13));
        
        id++;
        addVoicemailMessage(Integer.toString(id), "Normal Pri", "normal.pri@local.com", "0000015", new Date(), 
                new MessageProperties(MessagePriority.NORMAL, MessageStatus.UNREAD, MessageSensitivity.NORMAL),   
                new AudioProperties(13));
                
        id++;
        addVoicemailMessage(Integer.toString(id), "Low Pri", "low.pri@local.com", "0000015", new Date(), 
                new MessageProperties(MessagePriority.LOW, MessageStatus.UNREAD, MessageSensitivity.NORMAL),   
                new AudioProperties(13));
        
        id++;
        addVoicemailMessage(Integer.toString(id), "Read", "read@local.com", "0000015", new Date(), 
                new MessageProperties(MessagePriority.LOW, MessageStatus.READ, MessageSensitivity.NORMAL),   
                new AudioProperties(13));
        
        id++;
        addVoicemailMessage(Integer.toString(id), "Unread", "unread@local.com", "0000015", new Date(), 
                new MessageProperties(MessagePriority.LOW, MessageStatus.UNREAD, MessageSensitivity.NORMAL),   
                new AudioProperties(13));
        
        id++;
        addVoicemailMessage(Integer.toString(id), "Confidential Sens", "confidential.sens@local.com", "0000015", new Date(), 
                new MessageProperties(MessagePriority.LOW, MessageStatus.UNREAD, MessageSensitivity.CONFIDENTIAL),   
                new AudioProperties(13));
        
        id++;
        addVoicemailMessage(Integer.toString(id), "Normal Sens", "normal.sens@local.com", "0000015", new Date(), 
                new MessageProperties(MessagePriority.LOW, MessageStatus.UNREAD, MessageSensitivity.NORMAL),   
                new AudioProperties(13));
        
        id++;
        addVoicemailMessage(Integer.toString(id), "Personal Sens", "personal.sens@local.com", "0000015", new Date(), 
                new MessageProperties(MessagePriority.LOW, MessageStatus.UNREAD, MessageSensitivity.PERSONAL),   
                new AudioProperties(13));
        
        id++;
        addVoicemailMessage(Integer.toString(id), "Private Sens", "private.sens@local.com", "0000015", new Date(), 
                new MessageProperties(MessagePriority.LOW, MessageStatus.UNREAD, MessageSensitivity.PRIVATE),   
                new AudioProperties(13));
        
        id++;
    }
    
    /**
     * Chooses the set loaded by the constructor. Changing the call here changes what a new
     * instance serves.
     */
    void setupDefaultMessages() {
        setupAnonymousMessages();
    }

	@Override
	public void setCredentials(MailboxCredentials credentials)
	{
	}

	@Override
	public HandshakeResult handshake() throws WebServiceException
	{
		// Returns the same fixed server and account settings on every call, whatever credentials
		// were set.
		return new HandshakeResult(new ServerSettings(true, true, true, true, 2), new AccountSettings(true, null, null));
	}

	@Override
	public C2DMResult c2dmSetting(String enable, String registrationId)
			throws WebServiceException
	{
		return null;
	}

	@Override
	public List<Message> loadMessages() throws WebServiceException {
		// Returns the live field rather than a copy, so a caller that modifies the list changes
		// what this service serves afterwards.
		return m_messages;
	}

	@Override
	public AudioSample loadAudioData(String messageId) throws WebServiceException {
        Message requestedMsg = null;
        // Linear search that stops at the first message whose id matches. With duplicate ids
        // across sets, only the earliest entry in the current list is found.
        for (Message msg: m_messages) {
            if (msg.getId().equals(messageId)) {
                requestedMsg = msg;
                break;
            }
        }
        // Returns null both for an unknown id and for a message that is not a VoicemailMessage.
        if (requestedMsg == null || !(requestedMsg instanceof VoicemailMessage)) {
            return null;
        }
        
        AudioSample audioSample = null;
        try {
        	// createTempFile places an empty file with prefix "tmp" and suffix "vvm" in the
        	// default temporary directory. The returned sample points at that file's absolute
        	// path.
        	File tmpFile = File.createTempFile("tmp", "vvm");
        	tmpFile.createNewFile();
        	audioSample = new AudioSample(tmpFile.getAbsolutePath());
        }
        catch (IOException ex) {
        	Log.v(TAG, "Failed to create file.");
        }
       
        return audioSample;
	}

	@Override
	public void changeMessageStatus(String messageId, MessageStatus newStatus)
			throws WebServiceException
	{
		// Makes no change to the stored message, so its status in m_messages stays as it was set
		// up.
		Log.v(TAG, "Function changeMessageStatus is not implemented. Pretending everything is fine.");
	}

	@Override
	public void deleteMessage(String messageId) throws WebServiceException
	{
		// The message stays in m_messages and is still returned by later loadMessages calls.
		Log.v(TAG, "Function deleteMessage is not implemented. Pretending everything is fine.");
	}
	   
}
