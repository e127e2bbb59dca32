/*
 * Stand-in for the voicemail server that the app talks to, written from the client's code (its
 * request composers, response parsers and fault register), not from
 * any server's code. JDK only.
 *
 * HTTP on 127.0.0.1:PORT, any path:
 *   POST  a SOAP 1.1 request (gzipped when Content-Encoding: gzip), dispatched on the local name of
 *         the first Body child to the handler registered for it (MessagingOperations,
 *         GreetingsOperations, PasswordOperations; other classes add theirs with register).
 *         Answers text/xml, 200, or 500 with a soap:Fault.
 *   GET   *.xml: the wizard's trial-program list, from trials.properties of the data folder, with
 *         each ServerURL pointing back at this server as the client reached it.
 * TCP push on its own port (PushServer). Mailboxes are folders of the data folder (Mailbox).
 *
 * Run: java standin.VoicemailServer [PORT [DATA_DIR [PUSH_PORT]]]  (defaults 8080 stubs/data 7070)
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class VoicemailServer {

	private final File m_dataDir;
	private final Map<String, SoapHandler> m_handlers = new ConcurrentHashMap<String, SoapHandler>();
	private final Object m_lock = new Object();
	private HttpServer m_http;
	private ExecutorService m_executor;
	private PushServer m_push;

	public VoicemailServer(File dataDir) {
		m_dataDir = dataDir;
		MessagingOperations.install(this);
		GreetingsOperations.install(this);
		PasswordOperations.install(this);
		ConferencingOperations.install(this);
	}

	/** Starts a server on that port (0: a free one), with the push server on a free port. */
	public static VoicemailServer start(int port, File dataDir) throws IOException {
		return start(port, dataDir, 0);
	}

	public static VoicemailServer start(int port, File dataDir, int pushPort) throws IOException {
		VoicemailServer server = new VoicemailServer(dataDir);
		server.listen(port, pushPort);
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File dataDir = new File(args.length > 1 ? args[1] : "stubs/data");
		int pushPort = args.length > 2 ? Integer.parseInt(args[2]) : 7070;
		if (!dataDir.isDirectory()) {
			System.err.println("No data folder " + dataDir.getAbsolutePath());
			System.exit(2);
		}
		VoicemailServer server = start(port, dataDir, pushPort);
		System.out.println("Voicemail stand-in: http://127.0.0.1:" + server.getPort() + "/ (push on port "
				+ server.getPushPort() + "), data in " + dataDir.getAbsolutePath());
	}

	/**
	 * Makes requests whose first Body child has that local name go to the handler; this is how
	 * further services (e.g. conferencing) join in.
	 */
	public void register(String operation, SoapHandler handler) {
		m_handlers.put(operation, handler);
	}

	public File getDataDir() {
		return m_dataDir;
	}

	public int getPort() {
		return m_http.getAddress().getPort();
	}

	public int getPushPort() {
		return m_push.getPort();
	}

	/** Signals the push subscribers of a mailbox now (a new file in its folder does this by itself). */
	public int signal(String pdn) {
		return m_push.signal(pdn);
	}

	public void stop() {
		m_http.stop(0);
		m_executor.shutdown();
		m_push.stop();
	}

	private void listen(int port, int pushPort) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		m_push = new PushServer(m_dataDir, loopback, pushPort);
		m_http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
		m_http.createContext("/", this::exchange);
		m_executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(true);
			return t;
		});
		m_http.setExecutor(m_executor);
		m_http.start();
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			if (method.equals("POST")) {
				InputStream in = ex.getRequestBody();
				if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
					in = new GZIPInputStream(in);
				}
				soap(ex, path, in.readAllBytes());
			} else if (method.equals("GET") && path.endsWith(".xml")) {
				reply(ex, 200, trials(ex));
			} else {
				reply(ex, 404, "<error>Not found: " + Xml.esc(method + " " + path) + "</error>");
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, envelope(new SoapFault(false, "Stand-in error: " + e, null, null, null).toXml()));
		} finally {
			ex.close();
		}
	}

	private void soap(HttpExchange ex, String path, byte[] body) throws IOException {
		Element header;
		Element operation;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
			header = child(doc.getDocumentElement(), "Header");
			operation = child(child(doc.getDocumentElement(), "Body"), null);
		} catch (Exception e) {
			operation = null;
			header = null;
		}
		if (operation == null) {
			reply(ex, 500, envelope(new SoapFault(true, "Not a SOAP request", null, null, null).toXml()));
			return;
		}
		SoapRequest request = new SoapRequest(this, header, operation, host(ex));
		String name = operation.getLocalName();
		SoapHandler handler = m_handlers.get(name);
		String answer;
		int status = 200;
		try {
			if (handler == null) {
				throw SoapFault.notSupported(operation.getNamespaceURI(), name);
			}
			synchronized (m_lock) {
				answer = handler.handle(request);
			}
		} catch (SoapFault fault) {
			answer = fault.toXml();
			status = 500;
		}
		System.out.println("soap: " + path + " " + name + " " + request.header("username") + " -> "
				+ (status == 200 ? "ok" : answer.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()));
		reply(ex, status, envelope(answer));
	}

	/** The trial-program list that TrialInfo.parse reads; ServerURL is this server's base URL. */
	private String trials(HttpExchange ex) throws IOException {
		Properties p = new Properties();
		File file = new File(m_dataDir, "trials.properties");
		if (file.isFile()) {
			try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
				p.load(in);
			}
		}
		TreeSet<Integer> ids = new TreeSet<Integer>();
		for (String key : p.stringPropertyNames()) {
			if (key.matches("[0-9]+\\.name")) {
				ids.add(Integer.valueOf(key.substring(0, key.indexOf('.'))));
			}
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Trials>\n");
		for (int id : ids) {
			String def = String.valueOf(id).equals(p.getProperty("default")) ? " default=\"true\"" : "";
			b.append("  <TrialInfo").append(def).append(">").append(Xml.el("ID", id));
			b.append(Xml.el("Name", p.getProperty(id + ".name")));
			b.append(Xml.el("ServerURL", base + p.getProperty(id + ".path", "").replaceFirst("^/", "")));
			String org = p.getProperty(id + ".orgID", "");
			if (!org.isEmpty()) {
				b.append(Xml.el("DefaultOrgID", org));
			}
			b.append("</TrialInfo>\n");
		}
		return b.append("</Trials>\n").toString();
	}

	/** The host name in the request's Host header, or the address the request came to. */
	private static String host(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null || host.isEmpty()) {
			return ex.getLocalAddress().getAddress().getHostAddress();
		}
		int colon = host.lastIndexOf(':');
		return colon > host.lastIndexOf(']') ? host.substring(0, colon) : host;
	}

	/** The first child element with that local name (any, when null). */
	private static Element child(Element parent, String localName) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	/** No Header: header children would break the client's SAX-parsed operations. */
	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + Xml.SOAP + "\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>";
	}

	private static void reply(HttpExchange ex, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
