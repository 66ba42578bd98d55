// A stand-in of the app's backend (not the real server), for the tests and the start command: serves Api on 127.0.0.1 ports 28080, 29080, 30080, 10080 and 80.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;
import javax.management.StandardMBean;

/**
 * Start with {@code java -cp <classes>:<gson.jar> backend.Backend} (root, for port 80), or {@link #start()} in a test.
 * <p>
 * One server per JVM: each Robolectric sandbox loads this class anew (StartApp's native graphics get a sandbox of
 * their own when it runs with other test classes), so the running instance is registered in the platform MBean
 * server, and the static methods below reach it there from any class loader.
 */
public final class Backend {

	private static final int[] PORTS = {28080, 29080, 30080, 10080, 80};
	private static final String NAME = "backend:type=Backend";

	private Backend() {
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("[backend] listening on 127.0.0.1 ports " + Arrays.toString(PORTS));
		Thread.currentThread().join();
	}

	/** Starts the servers once per JVM; later calls (from any thread or class loader) do nothing. */
	public static void start() {
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		synchronized (mbs) {
			try {
				ObjectName name = new ObjectName(NAME);
				if (mbs.isRegistered(name)) return;
				Api api = new Api();
				ExecutorService pool = Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "backend");
					t.setDaemon(true);
					return t;
				});
				List<HttpServer> servers = new ArrayList<>();
				for (int attempt = 1; servers.size() < PORTS.length; attempt++) {
					try {
						for (int port : PORTS) {
							HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
							servers.add(server);
							server.createContext("/", exchange -> serve(exchange, api, port));
							server.setExecutor(pool);
							server.start();
						}
					} catch (BindException busy) { // another JVM (a parallel test run) holds the ports: wait for it, up to 3 minutes
						servers.forEach(s -> s.stop(0));
						servers.clear();
						if (attempt == 180) throw busy;
						if (attempt == 1) System.out.println("[backend] ports in use by another process, waiting");
						Thread.sleep(1000);
					}
				}
				Admin admin = (op, args) -> {
					synchronized (api) {
						return api.admin(op, args);
					}
				};
				mbs.registerMBean(new StandardMBean(admin, Admin.class), name);
			} catch (IOException | JMException | InterruptedException e) {
				throw new IllegalStateException("the backend stand-in could not start", e);
			}
		}
	}

	/** The last SMS code sent to that mobile, or null. */
	public static String lastCode(String mobile) {
		return (String) call("lastCode", mobile);
	}

	/** Creates the user (or resets its password and nickname) and returns a session key valid for it. */
	public static String addUser(String mobile, String password, String nickname) {
		return (String) call("addUser", mobile, password, nickname);
	}

	public static void addMessage(String mobile, String title, String content) {
		call("addMessage", mobile, title, content);
	}

	/** Returns the favorites_id. */
	public static String addFavorite(String mobile, String title, String url, String type) {
		return (String) call("addFavorite", mobile, title, url, type);
	}

	/** The version file's contents; forbidVersions as "A#B". */
	public static void setVersion(String version, String description, String forbidVersions) {
		call("setVersion", version, description, forbidVersions);
	}

	/** The urls recorded by addVisit, oldest first. */
	@SuppressWarnings("unchecked")
	public static List<String> visits() {
		return (List<String>) call("visits");
	}

	/** The next request to that action (or shop op, or last path part) is answered with this body as it stands, as a broken server or a proxy's page would be. */
	public static void replyOnce(String action, String body) {
		call("replyOnce", action, body);
	}

	private static Object call(String op, String... args) {
		start();
		try {
			return ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName(NAME), "admin", new Object[]{op, args},
					new String[]{String.class.getName(), String[].class.getName()});
		} catch (RuntimeMBeanException e) {
			throw e.getTargetException();
		} catch (JMException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The running instance's door for the static methods (JDK types only cross it). */
	public interface Admin {
		Object admin(String op, String[] args);
	}

	// ---- HTTP: parameters from the query string and the body (form-urlencoded, or multipart with files)

	private static void serve(HttpExchange exchange, Api api, int port) {
		try {
			Map<String, String> params = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			parseForm(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, params);
			byte[] body = exchange.getRequestBody().readAllBytes();
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(body, headerParam(type, "boundary"), params, files);
			} else if (body.length > 0) {
				Charset charset = headerParam(type, "charset") == null ? StandardCharsets.UTF_8 : Charset.forName(headerParam(type, "charset"));
				parseForm(new String(body, charset), charset, params);
			}
			Api.Reply reply;
			synchronized (api) {
				reply = api.handle(port, exchange.getRequestURI().getPath(), params, files, exchange.getRequestHeaders().getFirst("Host"));
			}
			exchange.getResponseHeaders().set("Content-Type", reply.type);
			exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			exchange.getResponseBody().write(reply.body);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (IOException alreadySent) {
				// the reply had begun; closing ends it
			}
		} finally {
			exchange.close();
		}
	}

	private static void parseForm(String form, Charset charset, Map<String, String> params) {
		if (form == null) return;
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
			params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
		}
	}

	private static String headerParam(String header, String name) {
		if (header == null) return null;
		Matcher m = Pattern.compile(";\\s*" + name + "=(?:\"([^\"]*)\"|([^;\\s]+))", Pattern.CASE_INSENSITIVE).matcher(header);
		return !m.find() ? null : m.group(1) != null ? m.group(1) : m.group(2);
	}

	/** Parts with a filename go to files, the others to params (in their part's charset, UTF-8 by default). */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
		if (boundary == null) return;
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blankLine = {'\r', '\n', '\r', '\n'};
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
			int next = indexOf(body, delimiter, start);
			int headersEnd = indexOf(body, blankLine, start);
			if (next < 0 || headersEnd < 0 || headersEnd > next) break;
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2)); // CRLF before the delimiter
			String name = headerParam(headers, "name"), filename = headerParam(headers, "filename"), charset = headerParam(headers, "charset");
			if (name != null) {
				if (filename != null) files.put(name, content);
				else params.put(name, new String(content, charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset)));
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
			return i;
		}
		return -1;
	}
}
