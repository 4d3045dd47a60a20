// Stand-in shop server: loads the seed data file /stubserver/catalogue.json from the class path.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Catalogue {
	/** "now", "now+2d", "now-3h", "now+30m" in the file become "/Date(ms)/" at load time. */
	private static final Pattern NOW = Pattern.compile("now(?:([+-]\\d+)([dhm]))?");

	private Catalogue() {
	}

	/** A fresh copy of the catalogue, with the relative times resolved against the clock. */
	public static JSONObject load() {
		try (InputStream in = Catalogue.class.getResourceAsStream("/stubserver/catalogue.json")) {
			if (in == null) {
				throw new IllegalStateException("/stubserver/catalogue.json is not on the class path");
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			JSONObject c = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
			resolve(c, System.currentTimeMillis());
			return c;
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("catalogue.json: " + e, e);
		}
	}

	/** The .NET date form the app reads: "/Date(ms)/". */
	public static String date(long ms) {
		return "/Date(" + ms + ")/";
	}

	/** The milliseconds of a "/Date(ms)/" text, or -1 when it has none. */
	public static long millis(String date) {
		int open = date == null ? -1 : date.indexOf('(');
		int close = date == null ? -1 : date.indexOf(')');
		if (open < 0 || close < open) {
			return -1;
		}
		try {
			return Long.parseLong(date.substring(open + 1, close));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static Object resolve(Object v, long now) throws JSONException {
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String k = it.next();
				o.put(k, resolve(o.get(k), now));
			}
		} else if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			for (int i = 0; i < a.length(); i++) {
				a.put(i, resolve(a.get(i), now));
			}
		} else if (v instanceof String) {
			Matcher m = NOW.matcher((String) v);
			if (m.matches()) {
				long ms = now;
				if (m.group(1) != null) {
					long unit = m.group(2).equals("d") ? 86400000L : m.group(2).equals("h") ? 3600000L : 60000L;
					ms += Long.parseLong(m.group(1)) * unit;
				}
				return date(ms);
			}
		}
		return v;
	}
}
