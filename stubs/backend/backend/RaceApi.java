package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veldania.priritor.trade.net.TradeUrlConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Race mode: TRADE_PED_UPDATELATLNG. Keeps the last position each member reported, per team and
 * activity, and answers with the positions of the reporter's team in that activity.
 */
public class RaceApi {

	private final Map<String, Map<String, JsonObject>> positions = new ConcurrentHashMap<String, Map<String, JsonObject>>();

	public RaceApi(Backend backend) {
		backend.route(TradeUrlConfig.TRADE_PED_UPDATELATLNG, this::update);
	}

	private Object update(Backend.Request r) {
		JsonObject p = new JsonObject();
		p.addProperty("memberID", r.param("memberID"));
		p.addProperty("nick", r.param("nick"));
		p.addProperty("avatar", r.param("avatar"));
		p.addProperty("teamName", r.param("teamName"));
		p.addProperty("lat", Double.parseDouble(r.param("X")));
		p.addProperty("lng", Double.parseDouble(r.param("Y")));
		p.addProperty("flag", r.param("flag"));
		Map<String, JsonObject> team = positions.computeIfAbsent(r.param("teamID") + "/" + r.param("activeID"),
				k -> new ConcurrentHashMap<String, JsonObject>());
		team.put(r.param("memberID"), p);
		JsonArray list = new JsonArray();
		for (JsonObject o : team.values()) {
			list.add(o);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("code", 200);
		reply.add("data", list);
		return reply;
	}
}
