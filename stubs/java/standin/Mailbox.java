/*
 * Stand-in for the voicemail server, written from the client's code: one mailbox, kept as a
 * sub-folder of the data folder named by its number (PDN). Everything is read from the folder on
 * each request, so files changed by hand count at once:
 *   mailbox.properties   pin, optional organization, accountStatus (ACTIVE, BLOCKED, DISABLED,
 *                        LOCKED), the PIN policy (pinState, pinUserMaySet, pinMinLength,
 *                        pinMaxLength, pinExpires, pinLifetime, pinWarningTime, pinForceChange,
 *                        pinLastSet), c2dmSupported (true, false or absent), c2dmAccountId,
 *                        the handshake's capabilities transcriptionSupported, tcpPushSupported,
 *                        greetingSettingsSupported, passwordManagementSupported and
 *                        transcriptionEnabled (true or false, true when absent),
 *                        pushToken, the greeting switches greeting.<TYPE>, and what the client
 *                        reported in C2DMInfo (c2dmEnabled, c2dmRegistrationId, c2dmDeviceId)
 *   <id>.wav|.pdf|.tif   a message; <id>.properties beside it holds its details (see StoredMessage)
 *   prompts/<id>.wav     an uploaded greeting; prompts/<id>.properties its type, language, filename
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Mailbox {

	public static final String SETTINGS = "mailbox.properties";

	private final String m_pdn;
	private final File m_dir;
	private final PropsFile m_settings;

	private Mailbox(String pdn, File dir) throws IOException {
		m_pdn = pdn;
		m_dir = dir;
		m_settings = new PropsFile(new File(dir, SETTINGS));
	}

	/** The mailbox of that number, or null if the data folder has none. */
	public static Mailbox open(File dataDir, String pdn) throws IOException {
		if (pdn == null || !pdn.matches("[A-Za-z0-9][A-Za-z0-9._-]*")) {
			return null;
		}
		File dir = new File(dataDir, pdn);
		return new File(dir, SETTINGS).isFile() ? new Mailbox(pdn, dir) : null;
	}

	public static List<Mailbox> all(File dataDir) throws IOException {
		List<Mailbox> boxes = new ArrayList<Mailbox>();
		String[] names = dataDir.list();
		if (names != null) {
			Arrays.sort(names);
			for (String name : names) {
				Mailbox box = open(dataDir, name);
				if (box != null) {
					boxes.add(box);
				}
			}
		}
		return boxes;
	}

	public String getPdn() {
		return m_pdn;
	}

	public File getDir() {
		return m_dir;
	}

	public PropsFile settings() {
		return m_settings;
	}

	public String getPin() {
		return m_settings.get("pin", "");
	}

	/**
	 * A wrong PIN or organization gets the authentication fault with INVALID_CREDENTIALS; a
	 * blocked, disabled or locked account gets the fault that the client maps for it.
	 */
	public void authenticate(String pin, String organization, String ns) throws SoapFault {
		String org = m_settings.get("organization", null);
		boolean orgOk = org == null || organization == null || organization.isEmpty() || org.equals(organization);
		if (!getPin().equals(pin) || !orgOk) {
			throw SoapFault.authentication(ns, "INVALID_CREDENTIALS");
		}
		String status = m_settings.get("accountStatus", "ACTIVE");
		if (status.equals("BLOCKED")) {
			throw SoapFault.authentication(ns, "ACCOUNT_BLOCKED");
		} else if (status.equals("DISABLED")) {
			throw new SoapFault(true, "Account disabled", ns, "AccountDisabledFault", "ACCOUNT_DISABLED");
		} else if (status.equals("LOCKED")) {
			throw new SoapFault(true, "Account locked", ns, "AccountLockedFault", "ACCOUNT_LOCKED");
		}
	}

	/** The TCP push token: pushToken, or a non-zero number derived from the PDN. */
	public long getPushToken() {
		try {
			return Long.parseLong(m_settings.get("pushToken", ""));
		} catch (NumberFormatException e) {
			return (m_pdn.hashCode() & 0x7fffffffL) + 1;
		}
	}

	public List<StoredMessage> messages() throws IOException {
		List<StoredMessage> messages = new ArrayList<StoredMessage>();
		File[] files = m_dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (StoredMessage.isMessageFile(file)) {
					messages.add(new StoredMessage(file));
				}
			}
		}
		return messages;
	}

	public StoredMessage message(String id) throws IOException {
		for (StoredMessage message : messages()) {
			if (message.getId().equals(id)) {
				return message;
			}
		}
		return null;
	}

	public File promptsDir() {
		return new File(m_dir, "prompts");
	}

	public List<Prompt> prompts() throws IOException {
		List<Prompt> prompts = new ArrayList<Prompt>();
		String[] names = promptsDir().list();
		if (names != null) {
			Arrays.sort(names);
			for (String name : names) {
				if (name.endsWith(".wav") && !name.startsWith(".")) {
					prompts.add(new Prompt(new File(promptsDir(), name)));
				}
			}
		}
		return prompts;
	}

	public Prompt prompt(String id) throws IOException {
		for (Prompt prompt : prompts()) {
			if (prompt.getId().equals(id)) {
				return prompt;
			}
		}
		return null;
	}

	/** Stores an uploaded greeting under the next free id, prompt-N. */
	public Prompt createPrompt(String type, String language, String filename, byte[] wav) throws IOException {
		int n = m_settings.number("lastPromptId", 0);
		File file;
		do {
			n++;
			file = new File(promptsDir(), "prompt-" + n + ".wav");
		} while (file.exists());
		m_settings.set("lastPromptId", String.valueOf(n));
		m_settings.save();
		promptsDir().mkdirs();
		Files.write(file.toPath(), wav);
		Prompt prompt = new Prompt(file);
		prompt.m_props.set("type", type);
		prompt.m_props.set("language", language);
		if (filename != null) {
			prompt.m_props.set("filename", filename);
		}
		prompt.m_props.save();
		return prompt;
	}

	/** A stored greeting. */
	public static class Prompt {
		final File m_file;
		final PropsFile m_props;

		Prompt(File file) throws IOException {
			m_file = file;
			m_props = new PropsFile(new File(file.getParentFile(), getId(file) + ".properties"));
		}

		private static String getId(File file) {
			return file.getName().substring(0, file.getName().length() - 4);
		}

		public String getId() {
			return getId(m_file);
		}

		public String getType() {
			return m_props.get("type", "ALL_CALL_GREETING");
		}

		public String getLanguage() {
			return m_props.get("language", "en_US");
		}

		public String getFilename() {
			return m_props.get("filename", m_file.getName());
		}

		public byte[] getAudio() throws IOException {
			return Files.readAllBytes(m_file.toPath());
		}

		public void delete() {
			m_file.delete();
			m_props.getFile().delete();
		}
	}
}
