package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The live meeting endpoints ({@code *.live.example/payliveapp/api/...}): rooms, comments,
 * viewers, follows, diamond wallets, paid tickets, columns and goods, starting from live.json.
 * Every reply carries {@code headStatus} (200 when it succeeded).
 */
public class LiveApi {
	private final JsonObject users, rooms, columns, goods;
	private final Map<String, List<JsonObject>> comments = new HashMap<String, List<JsonObject>>();
	private final Map<String, List<JsonObject>> viewers = new HashMap<String, List<JsonObject>>();
	private final Map<String, Float> wallets = new HashMap<String, Float>();
	private final Set<String> follows = new HashSet<String>(), paid = new HashSet<String>();

	public LiveApi(Backend backend) {
		JsonObject data = Backend.data("live").getAsJsonObject();
		users = data.getAsJsonObject("users");
		rooms = data.getAsJsonObject("rooms");
		columns = data.getAsJsonObject("columns");
		goods = data.getAsJsonObject("goods");
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("comments").entrySet()) {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement c : e.getValue().getAsJsonArray()) {
				JsonObject o = c.getAsJsonObject();
				JsonObject item = new JsonObject();
				item.addProperty("id", o.get("id").getAsString());
				o.remove("id");
				item.add("actionParam", o);
				list.add(item);
			}
			comments.put(e.getKey(), list);
		}
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("viewers").entrySet()) {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement v : e.getValue().getAsJsonArray()) {
				list.add(v.getAsJsonObject());
			}
			viewers.put(e.getKey(), list);
		}
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("wallets").entrySet()) {
			wallets.put(e.getKey(), e.getValue().getAsFloat());
		}
		for (JsonElement f : data.getAsJsonArray("follows")) {
			follows.add(f.getAsJsonArray().get(0).getAsString() + ">" + f.getAsJsonArray().get(1).getAsString());
		}
		String base = "/payliveapp/api/";
		backend.route(null, base + "getRoomInfo", this::roomInfo);
		backend.route(null, base + "buyTicket", this::buy);
		backend.route(null, base + "getViewers", this::viewers);
		backend.route(null, base + "getUserInfo", r -> ok("isFollow",
				follows.contains(r.param("myUserId") + ">" + r.param("userId")) ? 1 : 0));
		backend.route(null, base + "follow", this::follow);
		backend.route(null, base + "getSybCount", r -> ok("sybCount", wallet(r.param("userId"))));
		backend.route(null, base + "getComments", this::comments);
		backend.route(null, base + "getGoods", r -> list("goodList", goods, r.param("liveId")));
		backend.route(null, base + "getColumns", r -> list("columns", columns, r.param("liveId")));
	}

	/** The room as this user sees it; a signed-in viewer joins its viewer list. */
	private synchronized JsonElement roomInfo(Backend.Request r) {
		JsonObject room = rooms.getAsJsonObject(r.param("foreshowId", ""));
		if (room == null) {
			return status(404);
		}
		JsonObject reply = room.deepCopy();
		JsonObject record = reply.getAsJsonObject("record");
		if (record == null) { // a foreshow with no live record yet: its host alone
			reply.addProperty("headStatus", 200);
			return reply;
		}
		String liveId = record.get("liveId").getAsString();
		String uid = r.param("uid", "");
		boolean host = uid.equals(reply.getAsJsonObject("host").get("userId").getAsString());
		List<JsonObject> list = viewersOf(liveId);
		if (!host && users.has(uid) && indexOf(list, uid) < 0) {
			JsonObject me = users.getAsJsonObject(uid).deepCopy();
			me.addProperty("userId", uid);
			list.add(0, me);
		}
		record.addProperty("role", host ? 4 : 0);
		record.addProperty("viewAuthority", host || paid.contains(uid + ">" + liveId) ? 1 : 0);
		record.addProperty("watchCount", list.size());
		reply.addProperty("headStatus", 200);
		return reply;
	}

	/** Pays the room's own price from the wallet; refused when the balance is short. */
	private synchronized JsonElement buy(Backend.Request r) {
		String uid = r.param("userId", ""), liveId = r.param("productId", "");
		JsonObject record = null;
		for (Map.Entry<String, JsonElement> e : rooms.entrySet()) {
			JsonObject rec = e.getValue().getAsJsonObject().getAsJsonObject("record");
			if (rec != null && rec.get("liveId").getAsString().equals(liveId)) {
				record = rec;
			}
		}
		if (record == null || uid.isEmpty()) {
			return status(404);
		}
		if (!paid.contains(uid + ">" + liveId)) {
			float price = record.get("sybPrice").getAsFloat();
			if (wallet(uid) < price) {
				return status(601);
			}
			wallets.put(uid, wallet(uid) - price);
			paid.add(uid + ">" + liveId);
		}
		return ok("sybCount", wallet(uid));
	}

	private synchronized JsonElement viewers(Backend.Request r) {
		List<JsonObject> list = viewersOf(r.param("liveId", ""));
		int size = Integer.parseInt(r.param("pageSize", "20"));
		int from = r.param("maxId", "").isEmpty() ? 0 : indexOf(list, r.param("maxId")) + 1;
		JsonArray page = new JsonArray();
		for (int i = from; i < Math.min(list.size(), from + size); i++) {
			page.add(list.get(i));
		}
		JsonObject reply = ok("hasMore", from + size < list.size());
		reply.add("user", page);
		return reply;
	}

	private synchronized JsonElement follow(Backend.Request r) {
		if (r.param("myUserId", "").isEmpty()) {
			return status(401);
		}
		follows.add(r.param("myUserId") + ">" + r.param("userId"));
		return status(200);
	}

	/** Newest first, older than lastId ("0" = the newest page); an unknown cursor has none. */
	private synchronized JsonElement comments(Backend.Request r) {
		List<JsonObject> list = comments.get(r.param("liveId", ""));
		String lastId = r.param("lastId", "0");
		int size = Integer.parseInt(r.param("pageSize", "20"));
		long before = lastId.equals("0") ? Long.MAX_VALUE : lastId.matches("\\d+") ? Long.parseLong(lastId) : 0;
		JsonArray page = new JsonArray();
		for (int i = list == null ? -1 : list.size() - 1; i >= 0 && page.size() < size; i--) {
			if (list.get(i).get("id").getAsLong() < before) {
				page.add(list.get(i));
			}
		}
		JsonObject reply = status(200);
		reply.add("commentList", page);
		return reply;
	}

	private JsonElement list(String key, JsonObject source, String liveId) {
		JsonObject reply = status(200);
		reply.add(key, source.has(liveId) ? source.get(liveId) : new JsonArray());
		return reply;
	}

	private List<JsonObject> viewersOf(String liveId) {
		List<JsonObject> list = viewers.get(liveId);
		if (list == null) {
			list = new ArrayList<JsonObject>();
			viewers.put(liveId, list);
		}
		return list;
	}

	private static int indexOf(List<JsonObject> list, String userId) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).get("userId").getAsString().equals(userId)) {
				return i;
			}
		}
		return -1;
	}

	private float wallet(String uid) {
		Float v = wallets.get(uid);
		return v == null ? 0 : v;
	}

	private static JsonObject status(int status) {
		JsonObject o = new JsonObject();
		o.addProperty("headStatus", status);
		return o;
	}

	private static JsonObject ok(String key, Object value) {
		JsonObject o = status(200);
		if (value instanceof Boolean) {
			o.addProperty(key, (Boolean) value);
		} else {
			o.addProperty(key, (Number) value);
		}
		return o;
	}
}
