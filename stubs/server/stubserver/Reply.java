// Stand-in shop server: one HTTP reply, usually the JSON envelope the app's STATUS reads.
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class Reply {
	public int status;
	public final String type;
	public final byte[] body;

	public Reply(int status, String type, byte[] body) {
		this.status = status;
		this.type = type;
		this.body = body;
	}

	/**
	 * {"state":..,"errcode":..,"msg":..,"data":..}. data goes out as given: a JSONObject or
	 * JSONArray nested, a String as a JSON string (pass obj.toString() where a caller wants JSON
	 * text in a string), a Number as a number, null as JSON null.
	 */
	public static Reply of(int state, int errcode, String msg, Object data) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("state", state);
			jo.put("errcode", errcode);
			jo.put("msg", msg);
			jo.put("data", data == null ? JSONObject.NULL : data);
			return json(jo);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** state 1, errcode 0. */
	public static Reply ok(Object data) {
		return of(1, 0, "ok", data);
	}

	/** state 0, errcode 1, the message shown by the screens that toast msg, data "". */
	public static Reply fail(String msg) {
		return of(0, 1, msg, "");
	}

	public static Reply json(JSONObject jo) {
		return new Reply(200, "application/json; charset=utf-8", jo.toString().getBytes(StandardCharsets.UTF_8));
	}
}
