package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The pay endpoints of api.example: each user's wallet (balance, points, points per yuan, pay password, which
 * channels are on) from pay.json, and the orders. Submitting (250008) deducts what balance and points cover,
 * cancelling (250009) gives it back, verifying (250005) marks an order paid when the Alipay result is signed.
 */
public class PayApi {

	static final String HOST = "api.example";
	/** The instance the running backend installed, for tests to look at. */
	public static PayApi current;

	public final Map<String, JsonObject> wallets = new LinkedHashMap<String, JsonObject>();
	public final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();
	public final JsonObject app;

	PayApi(Backend backend) {
		JsonObject data = Backend.data("pay").getAsJsonObject();
		current = this;
		app = data.getAsJsonObject("app");
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("wallets").entrySet()) {
			wallets.put(e.getKey(), e.getValue().getAsJsonObject());
		}
		backend.route(HOST, "/pay/info", this::info);
		backend.route(HOST, "/pay/submit", this::submit);
		backend.route(HOST, "/pay/cancel", this::cancel);
		backend.route(HOST, "/pay/verify", this::verify);
		backend.route(HOST, "/pay/orderDetail", this::orderDetail);
		backend.route(HOST, "/pay/securityCenter", this::securityCenter);
	}

	private static JsonObject reply(String code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		return o;
	}

	private static double num(String s) {
		return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
	}

	/**
	 * Signs with the hex of String.hashCode over the text, where Alipay signs order info with RSA
	 * and WeChat Pay signs with an MD5 or HMAC-SHA256 digest over the sorted fields and the
	 * merchant key.
	 */
	private static String sign(String text) {
		return Integer.toHexString(text.hashCode());
	}

	synchronized Object info(Backend.Request r) {
		JsonObject w = wallets.get(r.param("userid"));
		if (w == null) {
			return reply("0", "用户不存在");
		}
		int points = w.get("points").getAsInt();
		int rate = w.get("rate").getAsInt();
		int usable = Math.min(points, (int) Math.floor(num(r.param("amount")) * rate));
		if (!r.param("max_integrate", "").isEmpty()) {
			usable = Math.min(usable, (int) num(r.param("max_integrate")));
		}
		JsonObject d = new JsonObject();
		d.addProperty("ali_status", w.get("ali").getAsBoolean());
		d.addProperty("wx_status", w.get("wx").getAsBoolean());
		d.addProperty("usable_balance", w.get("balance").getAsString());
		d.addProperty("left_integrate", points);
		d.addProperty("banance_status", w.get("balance_on").getAsBoolean());
		d.addProperty("integral_status", w.get("points_on").getAsBoolean());
		d.addProperty("integral_convert", rate);
		d.addProperty("usable_integrate", usable);
		JsonObject o = reply("1", "");
		o.add("data", d);
		return o;
	}

	synchronized Object submit(Backend.Request r) {
		JsonObject w = wallets.get(r.param("username"));
		if (w == null) {
			return reply("0", "请先登录");
		}
		int payType = (int) num(r.param("pay_type"));
		double balance = num(r.param("balance"));
		int integral = (int) num(r.param("integral"));
		int rate = w.get("rate").getAsInt();
		if (balance > 0 || integral > 0) {
			if (!w.get("password").getAsString().equals(r.param("pay_password"))) {
				return reply("0", "支付密码错误");
			}
			if (balance > 0 && (!w.get("balance_on").getAsBoolean() || balance > num(w.get("balance").getAsString()))) {
				return reply("0", "余额不足");
			}
			if (integral > 0 && (!w.get("points_on").getAsBoolean() || rate <= 0 || integral > w.get("points").getAsInt())) {
				return reply("0", "积分不足");
			}
		}
		if ((payType == 1 && !w.get("ali").getAsBoolean()) || (payType == 2 && !w.get("wx").getAsBoolean())) {
			return reply("0", "该支付方式不可用");
		}
		if (payType != 0 && !app.has(payType == 1 ? "partner" : "wx_appid")) { // no merchant: no order, a message
			return reply("1", "该支付方式暂未开通");
		}
		double third = payType == 1 ? num(r.param("third_amount")) : payType == 2 ? num(r.param("third_amount")) / 100 : 0;
		double covered = balance + (integral > 0 ? (double) integral / rate : 0) + third;
		if (covered < num(r.param("total_fee")) - 0.005) {
			return reply("0", "支付金额不足");
		}
		String no = "MP" + (10001 + orders.size());
		w.addProperty("balance", String.format(Locale.US, "%.2f", num(w.get("balance").getAsString()) - balance));
		w.addProperty("points", w.get("points").getAsInt() - integral);
		JsonObject order = new JsonObject();
		order.addProperty("user", r.param("username"));
		order.addProperty("balance", balance);
		order.addProperty("integral", integral);
		order.addProperty("third", third);
		order.addProperty("subject", r.param("subject", ""));
		order.addProperty("status", payType == 0 ? "paid" : "pending");
		orders.put(no, order);
		JsonObject o = reply("1", "下单成功");
		o.addProperty("out_trade_no", no);
		if (payType == 1) {
			// The order info carries only partner, out_trade_no, subject, total_fee and
			// notify_url, while Alipay's mobile pay order info also names fields such as service,
			// seller_id and payment_type along with a sign_type.
			String info = "partner=\"" + app.get("partner").getAsString() + "\"&out_trade_no=\"" + no
					+ "\"&subject=\"" + r.param("subject", "") + "\"&total_fee=\"" + String.format(Locale.US, "%.2f", third)
					+ "\"&notify_url=\"http://" + HOST + "/pay/notify\"";
			o.addProperty("body", info + "&sign=\"" + sign(info) + "\"");
		} else if (payType == 2) {
			JsonObject b = new JsonObject();
			b.addProperty("appid", app.get("wx_appid").getAsString());
			b.addProperty("partnerid", app.get("wx_partnerid").getAsString());
			// The prepay id is built here from the order number, whereas with WeChat Pay it is
			// issued by WeChat's unified order call.
			b.addProperty("prepayid", "wx" + no);
			b.addProperty("noncestr", sign(no + third));
			b.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			b.addProperty("sign", sign(b.toString()));
			o.add("body", b);
		}
		return o;
	}

	synchronized Object cancel(Backend.Request r) {
		JsonObject order = orders.get(r.param("out_trade_no"));
		if (order == null) {
			return reply("0", "订单不存在");
		}
		String status = order.get("status").getAsString();
		if ("paid".equals(status)) {
			return reply("0", "订单已支付");
		}
		if ("pending".equals(status)) {
			JsonObject w = wallets.get(order.get("user").getAsString());
			w.addProperty("balance", String.format(Locale.US, "%.2f", num(w.get("balance").getAsString())
					+ order.get("balance").getAsDouble()));
			w.addProperty("points", w.get("points").getAsInt() + order.get("integral").getAsInt());
			order.addProperty("status", "cancelled");
		}
		return reply("1", "订单已取消");
	}

	/** The Alipay result: the order info with &success="true", signed as submit signed it. */
	synchronized Object verify(Backend.Request r) {
		String result = r.param("result", "");
		int at = result.indexOf("&success=\"true\"");
		int no = result.indexOf("out_trade_no=\"");
		int signAt = result.indexOf("&sign=\"");
		JsonObject order = no < 0 ? null : orders.get(result.substring(no + 14, result.indexOf('"', no + 14)));
		// A result counts as signed when its sign equals sign() over the text before &sign, not
		// when it passes a check of Alipay's RSA signature against Alipay's public key.
		if (at < 0 || signAt < 0 || order == null || !"pending".equals(order.get("status").getAsString())
				|| !result.substring(signAt + 7, result.indexOf('"', signAt + 7)).equals(sign(result.substring(0, signAt)))) {
			return reply("0", "支付结果校验失败");
		}
		order.addProperty("status", "paid");
		return reply("1", "支付成功");
	}

	synchronized Object orderDetail(Backend.Request r) {
		JsonObject order = orders.get(r.param("out_trade_no"));
		return order == null ? "<html><body>订单不存在</body></html>"
				: "<html><body><h3>" + order.get("subject").getAsString() + "</h3><p>" + r.param("out_trade_no")
						+ "</p><p>" + order.get("status").getAsString() + "</p></body></html>";
	}

	/** The pay-password page: a POST with username and password sets that user's pay password. */
	synchronized Object securityCenter(Backend.Request r) {
		JsonObject w = wallets.get(r.param("username", ""));
		if ("POST".equals(r.method) && w != null && r.param("password", "").length() > 5) {
			w.addProperty("password", r.param("password"));
			return "<html><body>支付密码已设置</body></html>";
		}
		return "<html><body><form method=\"post\"><input name=\"username\"/>"
				+ "<input name=\"password\" type=\"password\"/><button>设置支付密码</button></form></body></html>";
	}
}
