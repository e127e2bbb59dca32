/*
 * Stand-in for the voicemail server, written from the client's code (PushNotificationThread and
 * its packet classes): the TCP push server. A client connects, sends
 * SubscribeRequest 01 01 00 <token:int64>, and gets 02 00 <major> <minor> <len:int16> when the
 * token is a mailbox's (02 02 when not, 02 01 for another protocol version). The connection then
 * stays open: the client's NOOP 03 01 is read and dropped, and whenever a new message file appears
 * in that mailbox's folder (the folders are polled every 500 ms) its subscribers get the signal
 * 03 02, on which the client syncs. Never a NOOP from here: every signal makes the client sync.
 */
package standin;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer {

	private final File m_dataDir;
	private final ServerSocket m_socket;
	private final List<Subscriber> m_subscribers = new CopyOnWriteArrayList<Subscriber>();
	private final Map<String, Set<String>> m_seen = new HashMap<String, Set<String>>();
	private volatile boolean m_running = true;

	private static class Subscriber {
		final String pdn;
		final Socket socket;

		Subscriber(String pdn, Socket socket) {
			this.pdn = pdn;
			this.socket = socket;
		}
	}

	public PushServer(File dataDir, InetAddress address, int port) throws IOException {
		m_dataDir = dataDir;
		m_socket = new ServerSocket(port, 50, address);
		poll();
		daemon("push-accept", this::acceptLoop);
		daemon("push-watch", this::watchLoop);
	}

	public int getPort() {
		return m_socket.getLocalPort();
	}

	/** Sends the UPDATE signal 03 02 to every subscriber of that mailbox; returns how many got it. */
	public int signal(String pdn) {
		int count = 0;
		for (Subscriber s : m_subscribers) {
			if (s.pdn.equals(pdn)) {
				try {
					synchronized (s) {
						OutputStream out = s.socket.getOutputStream();
						out.write(new byte[] { 3, 2 });
						out.flush();
					}
					count++;
				} catch (IOException e) {
					drop(s);
				}
			}
		}
		System.out.println("push: signalled " + count + " subscriber(s) of " + pdn);
		return count;
	}

	public void stop() {
		m_running = false;
		try {
			m_socket.close();
		} catch (IOException e) {
			// closing anyway
		}
		for (Subscriber s : m_subscribers) {
			drop(s);
		}
	}

	private void acceptLoop() {
		while (m_running) {
			try {
				Socket socket = m_socket.accept();
				daemon("push-client", () -> serve(socket));
			} catch (IOException e) {
				if (m_running) {
					System.err.println("push: " + e);
				}
			}
		}
	}

	private void serve(Socket socket) {
		Subscriber subscriber = null;
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			int type = in.readByte();
			int major = in.readByte();
			in.readByte(); // minor
			long token = in.readLong();
			Mailbox box = type == 1 && major == 1 ? findByToken(token) : null;
			if (type != 1 || major != 1) {
				out.write(new byte[] { 2, 1 });
			} else if (box == null) {
				out.write(new byte[] { 2, 2 });
			} else {
				subscriber = new Subscriber(box.getPdn(), socket);
				synchronized (subscriber) {
					out.write(new byte[] { 2, 0, 1, 0, 0, 0 });
					m_subscribers.add(subscriber);
				}
				System.out.println("push: " + box.getPdn() + " subscribed from " + socket.getRemoteSocketAddress());
			}
			out.flush();
			while (subscriber != null && in.read() >= 0) {
				// the client's NOOP keep-alive (03 01): nothing to answer
			}
		} catch (IOException e) {
			// the client went away
		}
		if (subscriber != null) {
			drop(subscriber);
		} else {
			close(socket);
		}
	}

	private Mailbox findByToken(long token) throws IOException {
		for (Mailbox box : Mailbox.all(m_dataDir)) {
			if (box.getPushToken() == token) {
				return box;
			}
		}
		return null;
	}

	private void watchLoop() {
		while (m_running) {
			try {
				Thread.sleep(500);
				for (String pdn : poll()) {
					signal(pdn);
				}
			} catch (InterruptedException e) {
				return;
			} catch (IOException e) {
				System.err.println("push: " + e);
			}
		}
	}

	/** The mailboxes that have a message file not seen before (none on the first pass). */
	private synchronized List<String> poll() throws IOException {
		List<String> changed = new ArrayList<String>();
		for (Mailbox box : Mailbox.all(m_dataDir)) {
			Set<String> now = new HashSet<String>();
			for (StoredMessage message : box.messages()) {
				now.add(message.getId());
			}
			Set<String> before = m_seen.put(box.getPdn(), now);
			if (before != null && !before.containsAll(now)) {
				changed.add(box.getPdn());
			}
		}
		return changed;
	}

	private void drop(Subscriber s) {
		m_subscribers.remove(s);
		close(s.socket);
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already gone
		}
	}

	private static void daemon(String name, Runnable body) {
		Thread t = new Thread(body, name);
		t.setDaemon(true);
		t.start();
	}
}
