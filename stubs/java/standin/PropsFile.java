/*
 * Stand-in for the voicemail server, written from the client's code: a small properties file of
 * the data folder (mailbox settings, one message's details, one prompt's details). Changes are
 * written back line by line, so the comments and order of a hand-written file stay as they were.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PropsFile {

	private final File m_file;
	private final Properties m_props = new Properties();
	private final Map<String, String> m_changes = new LinkedHashMap<String, String>();

	public PropsFile(File file) throws IOException {
		m_file = file;
		if (file.isFile()) {
			m_props.load(new StringReader(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
		}
	}

	public File getFile() {
		return m_file;
	}

	public boolean exists() {
		return m_file.isFile();
	}

	public String get(String key, String def) {
		String value = m_props.getProperty(key);
		return value == null || value.trim().isEmpty() ? def : value.trim();
	}

	public boolean flag(String key, boolean def) {
		return Boolean.parseBoolean(get(key, String.valueOf(def)));
	}

	public int number(String key, int def) {
		try {
			return Integer.parseInt(get(key, String.valueOf(def)));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public void set(String key, String value) {
		m_props.setProperty(key, value);
		m_changes.put(key, value);
	}

	/** Rewrites the changed keys in place and appends the new ones. */
	public void save() throws IOException {
		List<String> lines = new ArrayList<String>();
		if (m_file.isFile()) {
			lines.addAll(Files.readAllLines(m_file.toPath(), StandardCharsets.UTF_8));
		}
		Map<String, String> pending = new LinkedHashMap<String, String>(m_changes);
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i).trim();
			for (String key : pending.keySet()) {
				if (line.matches("\\Q" + key + "\\E\\s*[=:].*") || line.equals(key)) {
					lines.set(i, key + "=" + escape(pending.remove(key)));
					break;
				}
			}
		}
		for (Map.Entry<String, String> e : pending.entrySet()) {
			lines.add(e.getKey() + "=" + escape(e.getValue()));
		}
		Files.write(m_file.toPath(), lines, StandardCharsets.UTF_8);
		m_changes.clear();
	}

	private static String escape(String value) {
		return value.replace("\\", "\\\\").replace("\n", "\\n").replaceAll("^ ", "\\\\ ");
	}
}
