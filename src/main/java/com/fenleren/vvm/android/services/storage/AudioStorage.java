package com.fenleren.vvm.android.services.storage;

import android.content.Context;
import android.media.MediaPlayer;

import com.fenleren.vvm.android.entities.AudioSample;
import com.fenleren.vvm.android.services.exceptions.StorageUnavailableException;

import java.io.IOException;

/**
 * The storage for downloaded audio samples. The class basically saves incoming audio streams and restores them so that they may be played 
 * by the MediaPlayer class.
 */
public interface AudioStorage 
{
	/**
	 * Saves the audio sample.
	 * @param context the current context, needed to get access to the internal storage
	 * @param messageId specifies the audio sample by message ID 
	 * @param audioSample the audio sample to store
	 * @throws StorageUnavailableException if the storage is not mounted 
	 */
	void storeAudio(Context context, String messageId, AudioSample audioSample) throws StorageUnavailableException;
	
	/**
	 * Deletes the audio sample.
	 * @param context the current context, needed to get access to the internal storage
	 * @param messageId specifies the audio sample by message ID 
	 * @throws StorageUnavailableException if the storage is not mounted
	 */
	void deleteAudio(Context context, String messageId) throws StorageUnavailableException;
	
	/**
	 * This method checks if an audio sample exists in the storage (determined by message ID).
	 * @param context the current context, needed to get access to the internal storage
	 * @throws StorageUnavailableException if the storage is not mounted
	 * @return true if an audio sample for the specified message exists, false otherwise 
	 */
	boolean audioExists(Context context, String messageId) throws StorageUnavailableException;
	
	/**
	 * This method tests if the audio file exists and has size bigger than 0
	 * 
	 * @throws StorageUnavailableException if the storage is not mounted
	 */
	public boolean audioExistsWithSizeCheck(Context context, String msgId) throws StorageUnavailableException;
	
	/**
	 * Sets the data source for the specified media player to the audio sample specified by message ID.
	 * @param mediaPlayer the media player to set up
	 * @param context the current context, needed to get access to the internal storage
	 * @param messageId specifies the audio sample by message ID 
	 * @throws IOException if access to storage files is not possible
	 * @throws StorageUnavailableException if the storage is not mounted
	 */
	void setDataSourceTo(MediaPlayer mediaPlayer, Context context, String messageId) throws IOException, StorageUnavailableException;
		
	/**
	 * Checks if storage is available or not.
	 * @return true if storage is available and false otherwise
	 */
    boolean isStorageAvailable();
    
    /**
     * Build an URI for storaged sound file.
     * @param messageId
     * @return URI for file or null
     */
    String getAudioUri(String messageId);
}
