package com.fenleren.vvm.android.services.storage;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.fenleren.android.common.utils.Streams;
import com.fenleren.android.common.utils.Tags;
import com.fenleren.vvm.android.application.VvmApplication;
import com.fenleren.vvm.android.entities.AudioSample;
import com.fenleren.vvm.android.entities.Message;
import com.fenleren.vvm.android.services.MessageContentManager;
import com.fenleren.vvm.android.services.exceptions.StorageUnavailableException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;

/**
 * This class gives access to the files of the internal storage, including external storage, if available.
 * <p>If external storage is mounted, it is used; otherwise the internal (private) storage is used.</p> 
 */
public class DefaultAudioStorage implements AudioStorage {

	private static final String TAG = Tags.getTag(DefaultAudioStorage.class);
	
	private static final String FILE_EXTENSION = ".wav";
    
    /**
     * File extension for the audio sample currently being stored, or null.
     */
    private String currentFileExtension = null;
    
    /**
     * Returns true if the external storage is available.
     */
    private boolean isExternalStorageAvailable() {
    	return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
        
    /**
     * Returns the root of the external storage.
     */
    private File getExternalStorageDirectory() {
    	File dir = new File(Environment.getExternalStorageDirectory(), "vvm");
    	
    	// Check if subdirectory inside SDCARD exists.
    	if (!dir.exists()) {
    		// mkdir creates only the last level and its result is not checked. If creation fails,
    		// the error appears later, when a file inside the directory is opened.
    		dir.mkdir();
    	}    	
    	return dir;
    }    
    /**
     * Throws the StorageUnavailableException if the external storage is not available.
     */
    private void checkStorageAvailability() throws StorageUnavailableException {
    	// Only external storage counts as available. After this check passes, the private-storage
    	// branches are reached only when no external file exists for the message.
    	if (!isExternalStorageAvailable()) {
    		throw new StorageUnavailableException();
    	}
    }
    
	/**
	 * Deletes the audio sample.
	 * @param context the current context, needed to get access to the internal storage
	 * @param messageId specifies the audio sample by message ID 
	 * @throws StorageUnavailableException if the storage is not mounted
	 */
    @Override
    public void deleteAudio(Context context, String messageId) throws StorageUnavailableException {
    	checkStorageAvailability();
    	
		if (isStoredInExternalFile(messageId)) {
			File file = getExternalStorageFile(messageId);
			if (!file.delete()) {
				Log.w(TAG, "Failed to delete external file " + file);
			}
		} else {
			String fileName = generateFileName(messageId);
			if(!context.deleteFile(fileName)) {
				Log.w(TAG, "Failed to delete private file " + fileName);
			}
		}
    }
    
    private boolean isStoredInExternalFile(String messageId) {
    	return isExternalStorageAvailable() && getExternalStorageFile(messageId).exists();
    }
    
    private File getExternalStorageFile(String messageId) {
        return new File(getExternalStorageDirectory(), generateFileName(messageId));
    }
    
    private String generateFileName(String messageId) {
    	
    	// Extension precedence: the sample currently being stored, then the attachment type of the
    	// locally stored message, then ".wav". For example, message "42" with no local record
    	// gives "42.wav". The type is appended as-is, with no separator added.
    	if( currentFileExtension != null ) {
    		return messageId + currentFileExtension;
    	} else if( getMessageAttachmentType(messageId) != null ) {
    		return messageId + getMessageAttachmentType(messageId);
    	} else {
    		return messageId + FILE_EXTENSION;
    	}
    }
    
	/**
	 * Saves the audio sample.
	 * @param context the current context, needed to get access to the internal storage
	 * @param messageId specifies the audio sample by message ID 
	 * @param audioSample the audio sample to store
	 * @throws StorageUnavailableException if the storage is not mounted 
	 */
	@Override
	public void storeAudio(Context context, String messageId, AudioSample audioSample) throws StorageUnavailableException {
		
		// The extension is taken from the sample before the file name is built, because
		// generateFileName prefers this field over the message's stored type. The field belongs to
		// the instance, so every caller of this storage shares it.
		currentFileExtension = MessageContentManager.getMessageAttachmentType(audioSample);
		
		checkStorageAvailability();
		OutputStream out = null;
		try {
			out = openBestOutputStream(context, messageId);
			// Reset file extension after call.
			currentFileExtension = null;
			audioSample.write(out);
		} catch (IOException e) {
			Log.e(TAG, "Error when storing audio for " + messageId, e);
			throw new RuntimeException(e);
		} finally {
			// Cleared again here so that a failure in the availability check or in opening the
			// stream cannot leave the field set. A stale value would make later lookups for other
			// messages use this sample's extension.
			currentFileExtension = null;
			Streams.closeQuietly(out);
		}			
	}
	
	private OutputStream openBestOutputStream(Context context, String messageId) throws IOException {
		FileOutputStream out = null;
		String fileName = generateFileName(messageId);
		// The mount state is read again here, independently of the earlier availability check.
		if (isExternalStorageAvailable()) {
			File file = new File(getExternalStorageDirectory(), fileName);
			Log.d(TAG, "Will store audio for " + messageId + " in the external storage at " + file);
			// A false result means the file already exists. The FileOutputStream opened next
			// truncates it, so the previous audio is replaced.
			if (!file.createNewFile()) {
				Log.w(TAG, "Already exists: " + file + " on external storage"); 
			}
			out = new FileOutputStream(file);
		} else {	
			Log.d(TAG, "Will store audio for " + messageId + " in the private storage at" + fileName);
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		}
		return out;
	}
	
	/**
	 * This method checks if an audio sample exists in the storage (determined by message ID).
	 * @param context the current context, needed to get access to the internal storage
	 * @throws StorageUnavailableException if the storage is not mounted
	 * @return true if an audio sample for the specified message exists, false otherwise 
	 */
	@Override
	public boolean audioExists(Context context, String messageId) throws StorageUnavailableException {
    	checkStorageAvailability();
		return isStoredInExternalFile(messageId) || isStoredInInternalFile(context, messageId);
    }
	
	/**
	 * This method tests if the audio file exists and has size bigger than 0
	 * 
	 * @throws StorageUnavailableException if the storage is not mounted
	 */
	@Override
	public boolean audioExistsWithSizeCheck(Context context, String messageId) throws StorageUnavailableException 
	{
    	checkStorageAvailability();
    	boolean ret = false;
		if (isExternalStorageAvailable()) 
		{
			File file = getExternalStorageFile(messageId);
			if (file.exists() && file.length() > 0)
			{
				ret = true;
			}
		} 
		else 
		{
			String expectedFileName = this.generateFileName(messageId);
			String[] fileNames = context.fileList();
			for (String fileName : fileNames) 
			{
				if (fileName.equals(expectedFileName)) 
				{
					File file = new File(expectedFileName);
					if (file.length() > 0)
					{
					}
				}
			}
		}
		return ret;		
	}
	
	private boolean isStoredInInternalFile(Context context, String messageId) {
		String expectedFileName = generateFileName(messageId);
		String[] fileNames = context.fileList();
		for (String fileName : fileNames) {
			if (fileName.equals(expectedFileName)) {
				return true;
			}
		}		
		return false;
	}
	
	/**
	 * Sets the data source for the specified media player to the audio sample specified by message ID.
	 * @param mediaPlayer the media player to set up
	 * @param context the current context, needed to get access to the internal storage
	 * @param messageId specifies the audio sample by message ID 
	 * @throws IOException if access to storage files is not possible
	 * @throws StorageUnavailableException if the storage is not mounted
	 */
    @Override
    public void setDataSourceTo(MediaPlayer mediaPlayer, Context context, String messageId) throws IOException, StorageUnavailableException {
    	checkStorageAvailability();
		if (isStoredInExternalFile(messageId)) {
			String path = "file://" + getExternalStorageFile(messageId).getPath(); 
			Log.d(TAG, "Setting path to " + path);
			mediaPlayer.setDataSource(context, Uri.parse(path));
			mediaPlayer.prepare();
		} else if (isStoredInInternalFile(context, messageId)) {
			// NOTE: FileInputStream.getFD() can throw IOException
			FileInputStream in = null;			
			try {
				in = context.openFileInput(generateFileName(messageId));
				// A private file is handed over as an open descriptor rather than a path, because
				// it lives in app-private storage.
				mediaPlayer.setDataSource(in.getFD());
				mediaPlayer.prepare();
			} catch (IOException e) {
				Log.e(TAG, "Failed to open audio for message " + messageId, e);
				throw e;
			} finally {
				// The descriptor may be closed once setDataSource has returned; prepare has
				// already run by this point.
				Streams.closeQuietly(in);
			}
		} else {
			// When no file exists, the player is left unconfigured and no exception is raised.
			Log.w(TAG, "No audio found for " + messageId);
		}
    }
    
    /**
     * Checks if storage is available or not.
     * @return true if storage is available and false otherwise
     */
    @Override
    public boolean isStorageAvailable() {
    	return isExternalStorageAvailable();
    }
    
    /**
     * Build an URI for storaged sound file.
     * @param id message id
     * @return URI for file or null
     */
    @Override
    public String getAudioUri(String id) {
		// Only external files get a URI. Private-storage audio always yields null.
		if(isExternalStorageAvailable() == false) {
			return null;
		} else {
	    	File file = getExternalStorageFile(id);
	    	if( file != null && file.exists() == true ) {
				try {
					return file.toURL().toString();
				} catch (MalformedURLException e) {
					return null;
				}
			} else {
				return null;
			}
		}    	
    }
    
    /**
     * Loads message attachment type stored with incoming voicemail message
     * @param messageId - String message id to lookup
     * @return attachment type of the voice message, or null if the message is not found  
     */
    private String getMessageAttachmentType(String messageId) {
        String type = null;
        
        // Uses the application context, not the caller's. The result is null when the message is
        // not stored locally.
        Message msg = MessageContentManager.loadLocalMessage(VvmApplication.getContext(), messageId);
        if( msg != null ) {
        	type = msg.getAttachmentType(); 
        } 
        
        return type;
    }
}
