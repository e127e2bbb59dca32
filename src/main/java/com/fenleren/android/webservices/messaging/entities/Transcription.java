package com.fenleren.android.webservices.messaging.entities;

import com.fenleren.android.common.annotations.Immutable;
import com.fenleren.android.webservices.messaging.MessagingSpec;

/**
 * <p>Message transcription data.</p>
 *
 * <p>This is an immutable class.</p>
 *
 */
@Immutable
public class Transcription {

    private final MessagingSpec.TranscriptionStatus m_status;
    /**
     * An Integer, so that null can mean no quality. Unboxing getQuality without checking
     * hasQuality throws NullPointerException.
     */
    private final Integer m_quality;
    private final String m_text;

    /**
     * <p>Creates a new transcription.</p>
     *
     * @param status Transcription status.
     * @param quality Quality of the transcription.
     * If <code>null</code>, the quality is undefined and needs to be ignored.
     * @param text Transcription text, or <code>null</code> if the message transcription has not been completed.
     */
    public Transcription(
            final MessagingSpec.TranscriptionStatus status, 
            final Integer quality,
            final String text) {

        // Nothing ties the text to the status. Text may arrive with any status, so test hasText
        // rather than inferring it from the status.
        m_status = status;
        m_quality = quality;
        m_text = text;
    }

    /**
     * <p>Returns the quality of the transcription.
     * If <code>null</code>, the quality is undefined and needs to be ignored.
     *
     * @return Returns the quality of the transcription.
     */
    public Integer getQuality() {
        return m_quality;
    }

    /**
     * <p>Returns a transcription status.</p>
     * 
     * @return Returns a transcription status.
     */
    public MessagingSpec.TranscriptionStatus getStatus() {
        return m_status;
    }

    /**
     * <p>Returns a transcription text, or <code>null</code> if the message transcription has not been completed.
     *
     * @return Returns a transcription text, or <code>null</code> if the message transcription has not been completed.
     */
    public String getText() {
        return m_text;
    }

    /**
     * <p>Returns <code>true</code> if the transcription has the quality assigned.
     *
     * @return <code>true</code> if the transcription has the quality assigned.
     */
    public boolean hasQuality() {
        // Same as getQuality() != null; use it before unboxing.
        return m_quality != null;
    }

    /**
     * <p>Returns <code>true</code> if the transcription text is not <code>null</code>.
     *
     * @return <code>true</code> if the transcription text is not <code>null</code>.
     */
    public boolean hasText() {
        // True only means the text is not null. An empty string still counts as having text.
        return m_text != null;
    }

}
