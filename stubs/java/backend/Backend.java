// Stand-in for the app's backend server: a small in-memory HTTP server that the app reaches through the JVM's HTTP proxy settings.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Every http://app.*.example/... request arrives here with its absolute URI (the server is the
 * proxy). The last path segment names the endpoint; the eight host names are one backend.
 */
public class Backend {

	private static HttpServer server;
	private static volatile Store store;

	/** Starts the server once on a free 127.0.0.1 port, points the JVM's HTTP proxy at it and returns the port. */
	public static synchronized int start() {
		if (server == null) {
			try {
				if (store == null) {
					store = Store.load();
				}
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				server.createContext("/", Backend::handle);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "backend");
					t.setDaemon(true);
					return t;
				}));
				server.start();
				log("started on 127.0.0.1:" + server.getAddress().getPort());
			} catch (IOException e) {
				throw new IllegalStateException("backend could not start", e);
			}
		}
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
		return port;
	}

	/** Reloads the seed data, so every caller starts from the same state. */
	public static synchronized void reset() {
		store = Store.load();
	}

	/** The live state (users, tokens, issued phone codes, ...), for tests that must look inside. */
	public static synchronized Store state() {
		if (store == null) {
			store = Store.load();
		}
		return store;
	}

	static void log(String line) {
		System.out.println("[backend] " + line);
	}

	/** One request: its endpoint name, its parameters (query, urlencoded or multipart) and uploaded files. */
	static class Req {
		String name;
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final Map<String, String> fileNames = new HashMap<String, String>();
		JSONObject user;

		String get(String key) {
			return params.get(key);
		}

		boolean has(String key) {
			String v = params.get(key);
			return v != null && v.trim().length() > 0;
		}
	}

	/** A finished answer: status, content type, body. */
	static class Reply {
		int status;
		String type;
		byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(JSONObject jo) {
			return new Reply(200, "application/json; charset=utf-8", jo.toString().getBytes(StandardCharsets.UTF_8));
		}

		static Reply html(int status, String html) {
			return new Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Req req = parse(ex);
			Store s = store;
			synchronized (s) {
				reply = new Api(s).answer(req, ex.getRequestURI().getPath());
			}
			log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.html(500, "<html><body>server error</body></html>");
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	private static Req parse(HttpExchange ex) throws IOException {
		Req req = new Req();
		URI uri = ex.getRequestURI();
		String path = uri.getPath() == null ? "" : uri.getPath();
		req.name = path.substring(path.lastIndexOf('/') + 1);
		decodeForm(uri.getRawQuery(), req.params);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
			parseMultipart(body, boundary, req);
		} else if (body.length > 0) {
			decodeForm(new String(body, StandardCharsets.UTF_8), req.params);
		}
		return req;
	}

	static void decodeForm(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data: plain fields go to params, file parts (e.g. "Filedata") to files. */
	static void parseMultipart(byte[] body, String boundary, Req req) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4;
			int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next delimiter
			byte[] data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
			String name = headerAttr(head, "name");
			String fileName = headerAttr(head, "filename");
			if (name != null) {
				if (fileName != null) {
					req.files.put(name, data);
					req.fileNames.put(name, fileName);
				} else {
					req.params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String headerAttr(String head, String attr) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + attr + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		if (in == null) {
			return new byte[0];
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
