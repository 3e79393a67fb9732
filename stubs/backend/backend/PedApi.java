package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veldania.priritor.trade.net.TradeUrlConfig;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 计步历史的两个接口：上传每日汇总（jbdata），以及查询某用户最后上传到的时间。
 * 每个用户（syname）按日期保存最近一次上传的汇总；lastUptime 是其中最晚的 end，从未上传为 "0"。
 */
public class PedApi {

	/** syname → 日期 → 当日汇总 */
	private final Map<String, Map<String, JsonObject>> uploads = new ConcurrentHashMap<String, Map<String, JsonObject>>();

	public void install(Backend backend) {
		backend.route(TradeUrlConfig.TRADE_PED_LASTTIME, this::lastTime);
		backend.route(TradeUrlConfig.TRADE_PED_UPLOAD_RECORD, this::upload);
	}

	private Map<String, JsonObject> days(String syname) {
		return uploads.computeIfAbsent(syname, k -> new TreeMap<String, JsonObject>());
	}

	private JsonElement lastTime(Backend.Request request) {
		String last = "0";
		Map<String, JsonObject> days = days(request.param("syname", ""));
		synchronized (days) {
			for (JsonObject day : days.values()) {
				String end = day.get("end").getAsString();
				if (last.equals("0") || end.compareTo(last) > 0) {
					last = end;
				}
			}
		}
		JsonObject date = new JsonObject();
		date.addProperty("lastUptime", last);
		JsonObject reply = new JsonObject();
		reply.add("date", date);
		return reply;
	}

	private JsonElement upload(Backend.Request request) {
		JsonObject data = JsonParser.parseString(request.param("jbdata")).getAsJsonObject();
		Map<String, JsonObject> days = days(data.get("syname").getAsString());
		int saved = 0;
		synchronized (days) {
			for (JsonElement e : data.getAsJsonArray("content")) {
				JsonObject day = e.getAsJsonObject();
				days.put(day.get("date").getAsString(), day);
				saved++;
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("code", 200);
		reply.addProperty("saved", saved);
		return reply;
	}
}
