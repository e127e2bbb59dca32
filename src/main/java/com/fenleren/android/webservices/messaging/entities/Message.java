package com.fenleren.android.webservices.messaging.entities;

import com.fenleren.android.common.annotations.Immutable;
import com.fenleren.android.webservices.messaging.MessagingSpec;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>Messaging message.</p>
 * 
 * <p>This is an immutable class.</p>
 * 
 */
@Immutable
public class Message {

    /**
     * Only recipients is copied; every other argument is kept as passed, including null.
     */
    private final String m_id;
    /**
     * The type decides which of audio length and fax pages means anything.
     */
    private final MessagingSpec.MessageType m_type;
    private final String m_senderEmailAddress;
    private final String m_senderPersonalName;
    private final String m_senderPhoneNumber;    
    private final List<String> m_recipients;
    private final String m_subject;
    /**
     * Both dates are stored as passed in; either may be null, since neither is checked.
     */
    private final Date m_recvDate;
    private final Date m_sentDate;
    private final MessagingSpec.MessageStatus m_status;
    private final MessagingSpec.MessagePriority m_priority;
    private final MessagingSpec.MessageSensitivity m_sensitivity;
    /**
     * Both counts are meaningful only for their own message type. Other types carry whatever the
     * caller passed, so check getType before using them.
     */
    private final int m_audioLengthInSeconds;
    private final int m_faxPages;
    /**
     * May be null; nothing here checks it.
     */
    private final Transcription m_transcription;
    
    /**
     * <p>Creates a new message.</p>
     * 
     * @param id Message id.
     * @param type Message type. 
     * @param senderEmailAddress Sender's email address.
     * @param senderPersonalName Sender's personal name.
     * @param senderPhoneNumber Sender's phone number.
     * @param recipients Recipients.
     * @param subject Message subject.
     * @param recvDate Message received date.
     * @param sentDate Message sent date.
     * @param status Message status.
     * @param priority Message priority.
     * @param sensitivity Message sensitivity.
     * @param audioLengthInSeconds Audio length in seconds. For non-voice messages, the value is undefined and needs to be ignored.
     * @param faxPages Fax page count. For non-fax messages, the value is undefined and needs to be ignored.
     * @param transcription Message transcription.
     */
    public Message(final String id,
            final MessagingSpec.MessageType type,
            final String senderEmailAddress, 
            final String senderPersonalName, 
            final String senderPhoneNumber, 
            final List<String> recipients,
            final String subject,
            final Date recvDate,
            final Date sentDate,
            final MessagingSpec.MessageStatus status,
            final MessagingSpec.MessagePriority priority,
            final MessagingSpec.MessageSensitivity sensitivity,
            final int audioLengthInSeconds, 
            final int faxPages,
            final Transcription transcription) {
        
        m_id = id;
        m_type = type;
        m_senderEmailAddress = senderEmailAddress;
        m_senderPersonalName = senderPersonalName;
        m_senderPhoneNumber = senderPhoneNumber;
        // Copied so that later changes to the caller's list do not show here. A null list throws
        // NullPointerException at this point.
        m_recipients = new LinkedList<String>(recipients);
        m_subject = subject;
        m_recvDate = recvDate;
        m_sentDate = sentDate;
        m_status = status;
        m_priority = priority;
        m_sensitivity = sensitivity;
        m_audioLengthInSeconds = audioLengthInSeconds;
        m_faxPages = faxPages;
        m_transcription = transcription;
    }
    
    /**
     * <p>Returns audio length in seconds. For non-voice messages, the value is undefined and needs to be ignored.</p>
     * 
     * @return Audio length in seconds.
     */
    public int getAudioLength() {
        return m_audioLengthInSeconds;
    }

    /**
     * <p>Returns fax page count. For non-fax messages, the value is undefined and needs to be ignored.</p>
     * 
     * @return Returns fax page count.
     */
    public int getFaxPages() {
        return m_faxPages;
    }
    
    /**
     * <p>Returns message id.</p>
     * 
     * @return Returns message id.
     */
    public String getId() {
        return m_id;
    }
    
    /**
     * <p>Returns message priority.</p>
     * 
     * @return message priority.
     */
    public MessagingSpec.MessagePriority getPriority() {
        return m_priority;
    }
    
    /** 
     * <p>Returns recipients.</p>
     * 
     * @return Returns recipients.
     */
    public List<String> getRecipients() {
        // Returns a fresh copy on each call. Callers may edit the result without affecting this
        // message, but every call walks the whole list.
        return new LinkedList<String>(m_recipients);
    }
    
    /**
     * <p>Returns message received date.</p>
     * 
     * @return Returns message received date.
     */
    public Date getRecvDate() {
        return m_recvDate;
    }
    
    /**
     * <p>Returns sender's email address.</p>
     * 
     * @return Returns sender's email address.
     */
    public String getSenderEmailAddress()
    {
        return m_senderEmailAddress;
    }
    
    /**
     * <p>Returns sender's personal name.</p>
     * 
     * @return Returns sender's personal name.
     */
    public String getSenderPersonalName() {
        return m_senderPersonalName;
    }
    
    /**
     * <p>Returns sender's phone number.</p>
     * 
     * @return Returns sender's phone number.
     */
    public String getSenderPhoneNumber() {
        return m_senderPhoneNumber;
    }
    
    /**
     * <p>Returns message sensitivity.</p>
     * 
     * @return Returns message sensitivity.
     */
    public MessagingSpec.MessageSensitivity getSensitivity() {
        return m_sensitivity;
    }
    
    /**
     * <p>Returns message sent date.</p>
     * 
     * @return Returns message sent date.
     */
    public Date getSentDate() {
        return m_sentDate;
    }
    
    /**
     * <p>Returns message status.</p>
     * 
     * @return message status.
     */
    public MessagingSpec.MessageStatus getStatus() {
        return m_status;
    }
    
    /**
     * <p>Returns message subject.</p>
     * 
     * @return Returns message subject.
     */
    public String getSubject() {
        return m_subject;
    }
    
    /**
     * <p>Returns message transcription.</p>
     * 
     * @return Returns message transcription.
     */
    public Transcription getTranscription() {
        return m_transcription;
    }
    
    /**
     * <p>Returns message type.</p>
     * 
     * @return Returns message type.
     */
    public MessagingSpec.MessageType getType() {
        return m_type;
    }
}
