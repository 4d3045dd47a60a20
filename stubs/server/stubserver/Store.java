// Stand-in shop server: the in-memory state, seeded from catalogue.json.
// Each top-level array of the catalogue becomes a table (a mutable list of JSONObject rows),
// each top-level object a named object; handlers add tables of their own (sessions, codes, ...)
// simply by asking for them. The server runs one handler at a time, locked on the Store.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class Store {
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private final Map<String, JSONObject> objects = new HashMap<String, JSONObject>();

	/** Drops all state and loads the catalogue again. */
	public synchronized void reseed() {
		tables.clear();
		objects.clear();
		JSONObject c = Catalogue.load();
		for (Iterator<String> it = c.keys(); it.hasNext();) {
			String k = it.next();
			Object v = c.opt(k);
			if (v instanceof JSONArray) {
				JSONArray a = (JSONArray) v;
				List<JSONObject> rows = table(k);
				for (int i = 0; i < a.length(); i++) {
					rows.add(a.optJSONObject(i));
				}
			} else if (v instanceof JSONObject) {
				objects.put(k, (JSONObject) v);
			}
		}
	}

	/** The rows of a table, created empty on first use; change the list and its rows in place. */
	public List<JSONObject> table(String name) {
		List<JSONObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** A named object (e.g. "config", "version", "regions"), created empty on first use. */
	public JSONObject obj(String name) {
		JSONObject o = objects.get(name);
		if (o == null) {
			o = new JSONObject();
			objects.put(name, o);
		}
		return o;
	}

	/** The first row whose field, as text, equals the value (ignoring case), or null. */
	public JSONObject find(String table, String field, Object value) {
		for (JSONObject row : table(table)) {
			if (matches(row, field, value)) {
				return row;
			}
		}
		return null;
	}

	/** All rows whose field, as text, equals the value (ignoring case), in table order. */
	public List<JSONObject> where(String table, String field, Object value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : table(table)) {
			if (matches(row, field, value)) {
				out.add(row);
			}
		}
		return out;
	}

	/** One more than the largest integer in the field over the table (1 for an empty table). */
	public int nextId(String table, String field) {
		int max = 0;
		for (JSONObject row : table(table)) {
			max = Math.max(max, row.optInt(field));
		}
		return max + 1;
	}

	private static boolean matches(JSONObject row, String field, Object value) {
		Object v = row.opt(field);
		return v != null && value != null && String.valueOf(v).equalsIgnoreCase(String.valueOf(value));
	}
}
