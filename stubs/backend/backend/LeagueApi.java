package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

/**
 * League endpoints: my circles, platform activities, home images (flag 1 carousel, 2 tiles,
 * 3 discover), the images themselves and the web pages the league opens; content from league.json.
 */
public class LeagueApi {

	private static final String BASE = "http://api.example";
	private final JsonObject data = Backend.data("league").getAsJsonObject();

	public void install(Backend backend) {
		backend.route(null, "/trade/ped/myteam", this::myTeam);
		backend.route(null, "/league/platformActive", this::platformActive);
		backend.route(null, "/league/circleImage", this::circleImage);
		backend.route(null, "/league/image", this::image);
		for (String page : new String[] { "/league/page", "/league/myActive", "/league/myProject",
				"/league/activeList", "/league/active", "/content/detail" }) {
			backend.route(null, page, this::page);
		}
	}

	/** The circles whose members hold the request's userId. */
	private Object myTeam(Backend.Request r) {
		JsonArray list = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("teams")) {
			JsonObject team = e.getAsJsonObject();
			JsonArray members = team.getAsJsonArray("members");
			if (!members.contains(new JsonPrimitive(Long.parseLong(r.param("userId", "-1"))))) {
				continue;
			}
			JsonObject t = team.deepCopy();
			t.remove("members");
			t.addProperty("team_member_number", String.valueOf(members.size()));
			t.addProperty("interest_logo", imageUrl("team"));
			list.add(t);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("state", 200);
		reply.add("data", list);
		return reply;
	}

	/** The publisher's activities, at most limit of them. */
	private Object platformActive(Backend.Request r) throws Exception {
		String publisher = r.param("publisher", "");
		int limit = Integer.parseInt(r.param("limit", "100"));
		JsonArray content = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("activities")) {
			JsonObject a = e.getAsJsonObject();
			if (content.size() < limit && a.get("publisher").getAsString().equals(publisher)) {
				JsonObject item = a.deepCopy();
				item.addProperty("a_logo", imageUrl("active"));
				item.addProperty("detail_url", BASE + "/league/active?id=" + a.get("id").getAsString());
				content.add(item);
			}
		}
		JsonObject url = new JsonObject();
		url.addProperty("more_url", BASE + "/league/activeList?publisher=" + URLEncoder.encode(publisher, "UTF-8"));
		JsonObject body = new JsonObject();
		body.add("url", url);
		body.add("content", content);
		JsonObject reply = new JsonObject();
		reply.addProperty("state", 200);
		reply.add("data", body);
		return reply;
	}

	/** The home images of the request's flag, in the shape the app parses. */
	private Object circleImage(Backend.Request r) {
		JsonArray list = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("images")) {
			JsonObject img = e.getAsJsonObject();
			if (!img.get("flag").getAsString().equals(r.param("flag"))) {
				continue;
			}
			JsonObject item = new JsonObject();
			item.addProperty("title", img.get("title").getAsString());
			item.addProperty("picurl", imageUrl(img.get("image").getAsString()));
			item.addProperty("type", img.get("type").getAsString());
			item.addProperty("url", text(img, "url"));
			item.addProperty("md5", text(img, "md5"));
			JsonObject nested = new JsonObject();
			nested.addProperty("keyword", text(img, "keyword"));
			nested.addProperty("srpid", text(img, "srpid"));
			item.add("data", nested);
			list.add(item);
		}
		JsonObject body = new JsonObject();
		body.add("list", list);
		JsonObject reply = new JsonObject();
		reply.addProperty("state", 200);
		reply.add("data", body);
		return reply;
	}

	/** A small PNG in the colour the data file gives the image's name. */
	private Object image(Backend.Request r) throws Exception {
		Color color = Color.decode(data.getAsJsonObject("colors").get(r.param("name")).getAsString());
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				img.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** A web page: a named page, the publisher's activity list or one activity. */
	private Object page(Backend.Request r) {
		StringBuilder html = new StringBuilder("<html><body>");
		if (r.path.equals("/league/active") || r.path.equals("/league/activeList")) {
			for (JsonElement e : data.getAsJsonArray("activities")) {
				JsonObject a = e.getAsJsonObject();
				if (r.param("id", "").equals(a.get("id").getAsString())
						|| a.get("publisher").getAsString().equals(r.param("publisher"))) {
					html.append("<h2>").append(a.get("a_name").getAsString()).append("</h2><p>")
							.append(a.get("address").getAsString()).append("</p>");
				}
			}
		} else {
			String name = r.param("name", r.path.substring(r.path.lastIndexOf('/') + 1));
			JsonElement title = data.getAsJsonObject("pages").get(name);
			html.append("<h1>").append(title == null ? r.param("keyword", name) : title.getAsString()).append("</h1>");
		}
		return html.append("</body></html>").toString();
	}

	private static String imageUrl(String name) {
		return BASE + "/league/image?name=" + name;
	}

	private static String text(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsString() : "";
	}
}
