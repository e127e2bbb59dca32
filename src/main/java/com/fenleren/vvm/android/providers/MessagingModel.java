/*
 * Defines the messages table and converts messages to and from its rows. tabulate copies the
 * sender, properties and subtype-specific field of a message into ContentValues, and detabulate
 * reads the same columns back into a FaxMessage or VoicemailMessage, so the two must change
 * together column by column. MessageProvider builds, drops and sorts the table with the
 * package-private constants. The message_type column picks the subtype on the way back, and
 * fax_pages or audio_length carries that subtype's one number.
 */
package com.fenleren.vvm.android.providers;

import android.content.ContentValues;
import android.database.Cursor;

import com.fenleren.vvm.android.entities.AudioProperties;
import com.fenleren.vvm.android.entities.ContactIdentity;
import com.fenleren.vvm.android.entities.FaxMessage;
import com.fenleren.vvm.android.entities.FaxProperties;
import com.fenleren.vvm.android.entities.Message;
import com.fenleren.vvm.android.entities.MessageProperties;
import com.fenleren.vvm.android.entities.VoicemailMessage;

import java.util.Date;

/**
 * The messages table: its columns and the mapping between a {@link Message} and a row.
 * <p>Enums are stored by their constant names, dates as milliseconds since the epoch. The columns
 * attachment_type and audio_file_path are local: the server never sends them.</p>
 */
public final class MessagingModel {

	static final String TABLE_NAME = "messages";

	/**
	 * The row-id column name Android cursor adapters require.
	 */
	private static final String ID = "_id";
	private static final String SERVER_ID = "server_id";
	private static final String MESSAGE_TYPE = "message_type";
	private static final String SENDER_NAME = "sender_name";
	private static final String SENDER_PHONE = "sender_phone";
	private static final String SENDER_EMAIL = "sender_email";
	private static final String SENDER_ORGANIZATION = "sender_organization";
	private static final String SENDER_TITLE = "sender_title";
	private static final String SENDING_DATE = "sending_date";
	private static final String STATUS = "status";
	private static final String PRIORITY = "priority";
	private static final String SENSITIVITY = "sensitivity";
	private static final String TRANSCRIPTION_STATUS = "transcription_status";
	private static final String TRANSCRIPTION = "transcription";
	private static final String AUDIO_LENGTH = "audio_length";
	private static final String FAX_PAGES = "fax_pages";
	private static final String ATTACHMENT_TYPE = "attachment_type";
	private static final String AUDIO_FILE_PATH = "audio_file_path";

	/**
	 * Values of the message_type column.
	 */
	private static final String TYPE_VOICEMAIL = "VOICEMAIL";
	private static final String TYPE_FAX = "FAX";

	/**
	 * Newest message first.
	 */
	static final String DEFAULT_SORT_ORDER = SENDING_DATE + " DESC";

	/**
	 * AUTOINCREMENT keeps SQLite from reusing an _id after deletion. The NOT NULL columns are ones
	 * tabulate always fills; audio_length and fax_pages stay nullable because each row fills only
	 * one of them.
	 */
	static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
			+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ SERVER_ID + " TEXT NOT NULL, "
			+ MESSAGE_TYPE + " TEXT NOT NULL, "
			+ SENDER_NAME + " TEXT, "
			+ SENDER_PHONE + " TEXT, "
			+ SENDER_EMAIL + " TEXT, "
			+ SENDER_ORGANIZATION + " TEXT, "
			+ SENDER_TITLE + " TEXT, "
			+ SENDING_DATE + " INTEGER NOT NULL, "
			+ STATUS + " TEXT NOT NULL, "
			+ PRIORITY + " TEXT NOT NULL, "
			+ SENSITIVITY + " TEXT NOT NULL, "
			+ TRANSCRIPTION_STATUS + " TEXT, "
			+ TRANSCRIPTION + " TEXT, "
			+ AUDIO_LENGTH + " INTEGER, "
			+ FAX_PAGES + " INTEGER, "
			+ ATTACHMENT_TYPE + " TEXT, "
			+ AUDIO_FILE_PATH + " TEXT)";

	/**
	 * Every column. The list adapters need _id first, and read the server id at index 1.
	 */
	public static final String[] fullProjection = {
		ID,
		SERVER_ID,
		MESSAGE_TYPE,
		SENDER_NAME,
		SENDER_PHONE,
		SENDER_EMAIL,
		SENDER_ORGANIZATION,
		SENDER_TITLE,
		SENDING_DATE,
		STATUS,
		PRIORITY,
		SENSITIVITY,
		TRANSCRIPTION_STATUS,
		TRANSCRIPTION,
		AUDIO_LENGTH,
		FAX_PAGES,
		ATTACHMENT_TYPE,
		AUDIO_FILE_PATH
	};

	private MessagingModel() {
	}

	/**
	 * Same as {@link #tabulate(Message, boolean, boolean)} with all columns.
	 */
	public static ContentValues tabulate(Message message, boolean includeLocalId) {
		// With all columns, an update from this result overwrites attachment_type and, for a
		// voicemail, audio_file_path.
		return tabulate(message, includeLocalId, false);
	}

	/**
	 * Turns a message into column values.
	 * 
	 * @param includeLocalId puts the message's local id into _id
	 * @param serverFieldsOnly leaves out the local columns, so an update with the result keeps them
	 */
	public static ContentValues tabulate(Message message, boolean includeLocalId, boolean serverFieldsOnly) {
		final ContentValues values = new ContentValues();
		final ContactIdentity sender = message.getSender();
		final MessageProperties properties = message.getMessageProperties();

		if (includeLocalId) {
			// Left out for a new row, so SQLite assigns _id on insert.
			values.put(ID, message.getLocalId());
		}
		values.put(SERVER_ID, message.getId());
		values.put(SENDER_NAME, sender.getPersonalName());
		values.put(SENDER_PHONE, sender.getPhoneNumber());
		values.put(SENDER_EMAIL, sender.getEmailAddress());
		values.put(SENDER_ORGANIZATION, sender.getOrganizationName());
		values.put(SENDER_TITLE, sender.getOrganizationTitle());
		// Milliseconds since the epoch, e.g. a date 1.5 seconds after the epoch is stored as 1500.
		values.put(SENDING_DATE, message.getSendingDate().getTime());
		values.put(STATUS, properties.getStatus().name());
		values.put(PRIORITY, properties.getPriority().name());
		values.put(SENSITIVITY, properties.getSensitivity().name());
		// The only optional enum: null becomes SQL NULL, which detabulate maps back to null.
		values.put(TRANSCRIPTION_STATUS, properties.getTranscriptionStatus() != null ? properties.getTranscriptionStatus().name() : null);
		values.put(TRANSCRIPTION, message.getTranscription());

		// Anything not a FaxMessage is cast to VoicemailMessage, so any other subtype throws
		// ClassCastException.
		if (message instanceof FaxMessage) {
			values.put(MESSAGE_TYPE, TYPE_FAX);
			values.put(FAX_PAGES, ((FaxMessage) message).getFaxProperties().getNumberOfPages());
		} else {
			values.put(MESSAGE_TYPE, TYPE_VOICEMAIL);
			values.put(AUDIO_LENGTH, ((VoicemailMessage) message).getAudioProperties().getLengthSeconds());
		}

		// Leaving keys out, rather than writing null, lets an update keep the stored values; e.g.
		// a saved audio file path survives a refresh from the server.
		if (!serverFieldsOnly) {
			values.put(ATTACHMENT_TYPE, message.getAttachmentType());
			// A fax never sets audio_file_path, so its row keeps NULL there.
			if (message instanceof VoicemailMessage) {
				values.put(AUDIO_FILE_PATH, ((VoicemailMessage) message).getAudioFilePath());
			}
		}
		return values;
	}

	/**
	 * Builds the message of the cursor's current row. The cursor must hold the columns of
	 * {@link #fullProjection}.
	 */
	public static Message detabulate(Cursor cursor) {
		final ContactIdentity sender = new ContactIdentity();
		sender.setPersonalName(getString(cursor, SENDER_NAME));
		sender.setPhoneNumber(getString(cursor, SENDER_PHONE));
		sender.setEmailAddress(getString(cursor, SENDER_EMAIL));
		sender.setOrganizationName(getString(cursor, SENDER_ORGANIZATION));
		sender.setOrganizationTitle(getString(cursor, SENDER_TITLE));

		// valueOf throws IllegalArgumentException when a stored name matches no constant, so
		// stored names must follow the enum constants.
		final MessageProperties properties = new MessageProperties(
				MessageProperties.MessagePriority.valueOf(getString(cursor, PRIORITY)),
				MessageProperties.MessageStatus.valueOf(getString(cursor, STATUS)),
				MessageProperties.MessageSensitivity.valueOf(getString(cursor, SENSITIVITY)));
		final String transcriptionStatus = getString(cursor, TRANSCRIPTION_STATUS);
		properties.setTranscriptionStatus(transcriptionStatus != null ? MessageProperties.TranscriptionStatus.valueOf(transcriptionStatus) : null);

		final String id = getString(cursor, SERVER_ID);
		// Read as a long because millisecond values exceed the int range.
		final Date sendingDate = new Date(cursor.getLong(cursor.getColumnIndexOrThrow(SENDING_DATE)));

		final Message message;
		// Any type other than FAX, VOICEMAIL included, rebuilds a voicemail, mirroring the branch
		// in tabulate.
		if (TYPE_FAX.equals(getString(cursor, MESSAGE_TYPE))) {
			message = new FaxMessage(id, sender, sendingDate, properties,
					new FaxProperties(cursor.getInt(cursor.getColumnIndexOrThrow(FAX_PAGES))));
		} else {
			final VoicemailMessage voicemail = new VoicemailMessage(id, sender, sendingDate, properties,
					new AudioProperties(cursor.getInt(cursor.getColumnIndexOrThrow(AUDIO_LENGTH))));
			voicemail.setAudioFilePath(getString(cursor, AUDIO_FILE_PATH));
			message = voicemail;
		}
		// With _id set, passing this message to tabulate with includeLocalId writes back to the
		// same row.
		message.setLocalId(cursor.getInt(cursor.getColumnIndexOrThrow(ID)));
		message.setTranscription(getString(cursor, TRANSCRIPTION));
		message.setAttachmentType(getString(cursor, ATTACHMENT_TYPE));
		return message;
	}

	private static String getString(Cursor cursor, String column) {
		// Throws IllegalArgumentException when the cursor lacks the column, e.g. one queried with
		// a narrower projection than fullProjection.
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}
}
