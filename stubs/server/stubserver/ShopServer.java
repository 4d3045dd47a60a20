// Stand-in for the shop's HTTP server (user centre and shop API on one host), for tests only.
// It keeps its state in memory (Store), seeded from catalogue.json (Catalogue), and answers
// from that state. The per-area calls register their routes from the *Calls classes.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class ShopServer {

	/** Answers one call; Request.params holds the query and body parameters. */
	public interface Handler {
		Reply handle(Request r) throws Exception;
	}

	/** Set in the system properties so a second class loader (another Robolectric sandbox) re-seeds the running server. */
	private static final String RESEED_KEY = "stubserver.reseed";

	private static ShopServer instance;

	private final Store store = new Store();
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Map<String, Handler> prefixRoutes = new LinkedHashMap<String, Handler>();

	private ShopServer() {
		route("/img/*", ShopServer::image);
		UserCalls.register(this);
		BrowseCalls.register(this);
		DetailCalls.register(this);
		CartCalls.register(this);
		AddressCalls.register(this);
		OrderCalls.register(this);
	}

	/** Starts the server once per JVM; every later call only re-seeds the state from the data file. */
	public static synchronized void start() {
		Object reseed = System.getProperties().get(RESEED_KEY);
		if (reseed != null) {
			((Runnable) reseed).run();
			return;
		}
		try {
			ShopServer s = new ShopServer();
			s.store.reseed();
			int port = Integer.getInteger("shop.server.port", 18080);
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
			http.setExecutor(Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			}));
			http.createContext("/", s::serve);
			http.start();
			instance = s;
			System.getProperties().put(RESEED_KEY, (Runnable) s.store::reseed);
			System.out.println("[stubserver] listening on http://127.0.0.1:" + port);
		} catch (IOException e) {
			throw new IllegalStateException("stub server could not start", e);
		}
	}

	/** The state of the server started in this class loader (null before start()). */
	public static Store store() {
		return instance == null ? null : instance.store;
	}

	/** Registers a handler; the path is matched case-insensitively, trailing slash optional. A path ending in "/*" matches everything under it. */
	public void route(String path, Handler h) {
		if (path.endsWith("/*")) {
			prefixRoutes.put(key(path.substring(0, path.length() - 1)), h);
		} else {
			routes.put(key(path), h);
		}
	}

	static String key(String path) {
		String k = path.toLowerCase(Locale.ROOT);
		while (k.length() > 1 && k.endsWith("/")) {
			k = k.substring(0, k.length() - 1);
		}
		return k;
	}

	private Handler find(String path) {
		String k = key(path);
		Handler h = routes.get(k);
		if (h != null) {
			return h;
		}
		for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
			if (k.startsWith(e.getKey())) {
				return e.getValue();
			}
		}
		return null;
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		String line = ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath()
				+ (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery());
		try {
			Request r = Request.from(ex);
			Handler h = find(r.path);
			if (h == null) {
				reply = Reply.of(0, 404, "no such call: " + r.path, "");
				reply.status = 404;
			} else {
				synchronized (store) {
					reply = h.handle(r);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.of(0, 500, String.valueOf(e), "");
			reply.status = 500;
		}
		System.out.println("[stubserver] " + (line.length() > 200 ? line.substring(0, 200) + "..." : line)
				+ " -> " + reply.status);
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	/** /img/...: a small PNG of one colour, "_rrggbb" at the end of the file name, else one made from the path. */
	private static Reply image(Request r) {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		String base = dot < 0 ? name : name.substring(0, dot);
		int rgb;
		if (base.matches(".*_[0-9a-fA-F]{6}")) {
			rgb = Integer.parseInt(base.substring(base.length() - 6), 16);
		} else {
			rgb = r.path.hashCode() & 0xffffff;
		}
		return new Reply(200, "image/png", png(16, 16, rgb));
	}

	static byte[] png(int w, int h, int rgb) {
		byte[] raw = new byte[h * (1 + 3 * w)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (!d.finished()) {
			z.write(buf, 0, d.deflate(buf));
		}
		d.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		byte[] ihdr = { 0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0 };
		putInt(ihdr, 0, w);
		putInt(ihdr, 4, h);
		chunk(out, "IHDR", ihdr);
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] b = new byte[12 + data.length];
		putInt(b, 0, data.length);
		for (int i = 0; i < 4; i++) {
			b[4 + i] = (byte) type.charAt(i);
		}
		System.arraycopy(data, 0, b, 8, data.length);
		CRC32 crc = new CRC32();
		crc.update(b, 4, 4 + data.length);
		putInt(b, 8 + data.length, (int) crc.getValue());
		out.write(b, 0, b.length);
	}

	private static void putInt(byte[] b, int at, int v) {
		b[at] = (byte) (v >>> 24);
		b[at + 1] = (byte) (v >>> 16);
		b[at + 2] = (byte) (v >>> 8);
		b[at + 3] = (byte) v;
	}

	/** Runs the server on a plain JVM until it is killed. */
	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}
}
