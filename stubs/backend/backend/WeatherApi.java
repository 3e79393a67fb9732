package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veldania.priritor.trade.net.TradeUrlConfig;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The weather endpoint (TradeUrlConfig.TRADE_WEATHER_PATH): apiname=weather, appid, appkey and
 * params={"prov","city","county"} (URL-encoded values). Answers {"data":{pm25,WS,weather,tempMin,tempMax}}
 * for the city asked, from the weather it holds per city (starting with weather.json); a city name
 * with the 市 suffix matches the plain name.
 */
public class WeatherApi {
	final Map<String, JsonObject> weather = new ConcurrentHashMap<String, JsonObject>();

	WeatherApi(Backend backend) {
		for (Map.Entry<String, JsonElement> e : Backend.data("weather").getAsJsonObject().entrySet()) {
			weather.put(e.getKey(), e.getValue().getAsJsonObject());
		}
		backend.route(TradeUrlConfig.TRADE_WEATHER_PATH, this::weather);
	}

	private Object weather(Backend.Request r) {
		if (!"weather".equals(r.param("apiname"))) {
			throw new IllegalArgumentException("apiname must be weather: " + r.param("apiname"));
		}
		JsonObject params = JsonParser.parseString(r.param("params", "{}")).getAsJsonObject();
		String city = params.has("city") ? URLDecoder.decode(params.get("city").getAsString(), StandardCharsets.UTF_8) : "";
		JsonObject data = weather.get(city);
		if (data == null && city.endsWith("市")) {
			data = weather.get(city.substring(0, city.length() - 1));
		}
		JsonObject reply = new JsonObject();
		if (data == null) {
			reply.addProperty("msg", "no weather for city " + city);
		} else {
			reply.add("data", data);
		}
		return reply;
	}
}
