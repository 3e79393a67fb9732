package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The lottery sign-in endpoints (TempActivity), on the production and the test host, each a server
 * of its own: sign-ins per user id; a signed-in user who asks gets the next prize id still free; a
 * prize is received once. Replies: {"msg": text} and, when a prize waits or was just received,
 * "data": {"id": prize id}.
 */
public class LotteryApi {

	public static final String[] HOSTS = { "api.example", "api-test.example" };

	/** The state of one host. */
	static class Server {
		final Set<String> signedIn = new HashSet<String>();
		/** user id → prize id */
		final Map<String, String> prizeOf = new HashMap<String, String>();
		final Set<String> received = new HashSet<String>();
	}

	private final JsonArray prizes = Backend.data("lottery").getAsJsonObject().getAsJsonArray("prizes");
	private final Map<String, Server> servers = new HashMap<String, Server>();

	public LotteryApi(Backend backend) {
		for (String host : HOSTS) {
			final Server server = new Server();
			servers.put(host, server);
			backend.route(host, "/lottery/userSign", r -> sign(server, user(r)));
			backend.route(host, "/lottery/userPrize", r -> prize(server, user(r)));
			backend.route(host, "/lottery/receivePrize", r -> receive(server, user(r), r.param("id", "")));
		}
	}

	private static String user(Backend.Request r) {
		String id = r.param("userid", "");
		if (id.isEmpty()) {
			throw new IllegalArgumentException("userid missing");
		}
		return id;
	}

	private synchronized JsonElement sign(Server s, String user) {
		return reply(s.signedIn.add(user) ? "签到成功" : "已经签到过了", null);
	}

	private synchronized JsonElement prize(Server s, String user) {
		if (!s.signedIn.contains(user)) {
			return reply("还没有签到，不能抽奖", null);
		}
		String id = s.prizeOf.get(user);
		if (id == null) {
			id = nextFreePrize(s);
			if (id == null) {
				return reply("奖品已经抽完了", null);
			}
			s.prizeOf.put(user, id);
		}
		if (s.received.contains(id)) {
			return reply("奖品已领取", null);
		}
		return reply("恭喜中奖：" + name(id), id);
	}

	private synchronized JsonElement receive(Server s, String user, String id) {
		if (!id.equals(s.prizeOf.get(user))) {
			return reply("没有这个奖品", null);
		}
		return s.received.add(id) ? reply("领奖成功：" + name(id), id) : reply("奖品已领取，不能重复领取", null);
	}

	private String nextFreePrize(Server s) {
		for (JsonElement p : prizes) {
			String id = p.getAsJsonObject().get("id").getAsString();
			if (!s.prizeOf.containsValue(id)) {
				return id;
			}
		}
		return null;
	}

	private String name(String id) {
		for (JsonElement p : prizes) {
			if (p.getAsJsonObject().get("id").getAsString().equals(id)) {
				return p.getAsJsonObject().get("name").getAsString();
			}
		}
		return id;
	}

	private static JsonObject reply(String msg, String prizeId) {
		JsonObject o = new JsonObject();
		o.addProperty("msg", msg);
		if (prizeId != null) {
			JsonObject data = new JsonObject();
			data.addProperty("id", prizeId);
			o.add("data", data);
		}
		return o;
	}
}
