/*
 * Stand-in for the voicemail server, written from the client's code: one message of a mailbox
 * folder. The file <id>.wav is a voicemail (mu-law WAV, or 8 kHz 16-bit PCM that is encoded when
 * sent), <id>.pdf or <id>.tif a fax. The optional <id>.properties beside it holds
 *   senderName, senderPhone, senderEmail, subject, date (ISO-8601, e.g. 2024-05-02T09:15:00Z),
 *   status (READ or UNREAD), priority (LOW, NORMAL, HIGH),
 *   sensitivity (NORMAL, PERSONAL, PRIVATE, CONFIDENTIAL), transcription (its text),
 *   transcriptionStatus (AVAILABLE, NOT_AVAILABLE, SCHEDULED), transcriptionQuality, faxPages.
 * Without it the message is new: unread, dated by the file's time, from an unknown sender.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoredMessage {

	private static final Pattern PDF_PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

	private final File m_file;
	private final String m_id;
	private final String m_ext;
	private final PropsFile m_props;

	public StoredMessage(File file) throws IOException {
		m_file = file;
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		m_id = name.substring(0, dot);
		m_ext = name.substring(dot + 1).toLowerCase();
		m_props = new PropsFile(new File(file.getParentFile(), m_id + ".properties"));
	}

	public static boolean isMessageFile(File file) {
		String name = file.getName().toLowerCase();
		return file.isFile() && !name.startsWith(".")
				&& name.matches(".+\\.(wav|pdf|tif|tiff)");
	}

	public String getId() {
		return m_id;
	}

	public PropsFile props() {
		return m_props;
	}

	public boolean isVoicemail() {
		return m_ext.equals("wav");
	}

	public String getType() {
		return isVoicemail() ? "VOICEMAIL" : "FAX";
	}

	/** The attachment type of GetMessageAttachment: AUDIO, PDF or IMAGE. */
	public String getAttachmentType() {
		return isVoicemail() ? "AUDIO" : m_ext.equals("pdf") ? "PDF" : "IMAGE";
	}

	public String getStatus() {
		return m_props.get("status", "UNREAD").toUpperCase();
	}

	public void setStatus(String status) throws IOException {
		m_props.set("status", status);
		m_props.save();
	}

	public Instant getDate() {
		try {
			return Instant.parse(m_props.get("date", ""));
		} catch (DateTimeParseException e) {
			return Instant.ofEpochMilli(m_file.lastModified());
		}
	}

	/** A voicemail as the canonical mu-law WAV the client accepts; a fax as it is stored. */
	public byte[] getAttachment() throws IOException {
		byte[] bytes = Files.readAllBytes(m_file.toPath());
		return isVoicemail() ? Wav.toUlawWav(bytes) : bytes;
	}

	public int getAudioSeconds() throws IOException {
		return isVoicemail() ? Wav.seconds(Files.readAllBytes(m_file.toPath())) : 0;
	}

	/** faxPages, or the pages a PDF names, or 1 for a TIFF. */
	public int getFaxPages() throws IOException {
		if (isVoicemail()) {
			return 0;
		}
		int pages = m_props.number("faxPages", 0);
		if (pages == 0 && m_ext.equals("pdf")) {
			Matcher m = PDF_PAGE.matcher(new String(Files.readAllBytes(m_file.toPath()), StandardCharsets.ISO_8859_1));
			while (m.find()) {
				pages++;
			}
		}
		return Math.max(pages, 1);
	}

	public void delete() {
		m_file.delete();
		m_props.getFile().delete();
	}
}
