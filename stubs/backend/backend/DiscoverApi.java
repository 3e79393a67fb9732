package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The HTML home page (HomeHtmlFragment) and the news pages it links to, from discover.json. The page
 * calls the app's bridge "syh": redirectSrpNews(igid, url) for a news item, loadingFinished() once
 * shown. (The discover list is flag 3 of the circle-image endpoint, served by LeagueApi.)
 */
public class DiscoverApi {

	private final JsonObject data = Backend.data("discover").getAsJsonObject();

	public DiscoverApi(Backend backend) {
		backend.route(null, "/trade/home", this::home);
		backend.route(null, "/trade/news", this::news);
	}

	private Object home(Backend.Request r) {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><ul>");
		for (JsonElement e : data.getAsJsonArray("news")) {
			JsonObject n = e.getAsJsonObject();
			String url = "http://" + r.host + "/trade/news?id=" + n.get("id").getAsString();
			html.append("<li><a href=\"javascript:syh.redirectSrpNews('jlqnzs','").append(url).append("')\">")
					.append(n.get("title").getAsString()).append("</a></li>");
		}
		return html.append("</ul><script>syh.loadingFinished();</script></body></html>").toString();
	}

	private Object news(Backend.Request r) {
		for (JsonElement e : data.getAsJsonArray("news")) {
			JsonObject n = e.getAsJsonObject();
			if (n.get("id").getAsString().equals(r.param("id"))) {
				return "<html><head><meta charset=\"utf-8\"></head><body><h1>" + n.get("title").getAsString()
						+ "</h1><p>" + n.get("text").getAsString() + "</p></body></html>";
			}
		}
		throw new IllegalArgumentException("no news " + r.param("id"));
	}
}
