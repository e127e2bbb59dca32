package com.fenleren.vvm.android;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenleren.vvm.android.misc.PreferenceNames;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import standin.VoicemailServer;

/**
 * The stand-in voicemail server on a copy of stubs/data, for one test.
 */
public class StandIn extends ExternalResource {
	final int m_port;
	final TemporaryFolder m_folder = new TemporaryFolder();
	public VoicemailServer server;
	public File data;

	/** On a free port. */
	public StandIn() {
		this(0);
	}

	/** On the given port: 8080 is where the app's own resources point. */
	public StandIn(int port) {
		m_port = port;
	}

	@Override
	protected void before() throws Throwable {
		m_folder.create();
		data = m_folder.getRoot();
		copy(Paths.get("stubs/data"), data.toPath());
		server = VoicemailServer.start(m_port, data);
	}

	@Override
	protected void after() {
		server.stop();
		m_folder.delete();
	}

	static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				}
				else {
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	public String endpoint() {
		return "http://localhost:" + server.getPort() + "/";
	}

	public File mailbox(String pdn) {
		return new File(data, pdn);
	}

	/** Leaves the settings as the setup wizard does for that mailbox on this server: setup done, a sync due. */
	public void signIn(String pdn, String pin) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Screens.app()).edit();
		editor.putString(PreferenceNames.ServerEndpoint, endpoint());
		editor.putString(PreferenceNames.Pdn, pdn);
		editor.putString(PreferenceNames.Pin, pin);
		editor.putString(PreferenceNames.Organization, "");
		editor.putBoolean("needResync", true);
		editor.putBoolean("initialConfigurationDone", true);
		editor.commit();
	}
}
