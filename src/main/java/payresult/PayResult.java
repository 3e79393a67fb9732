/*
 * Splits the Alipay result string into resultStatus and result. Both stay empty when raw is null
 * or the key is missing.
 */
package payresult;

/**
 * 支付宝 PayTask.pay 返回的结果串："resultStatus={9000};memo={…};result={…}"。
 * 每个值取到它后面的 "};" 为止，result 自身可以含有分号。
 */
public class PayResult {

	private String resultStatus = "";
	private String result = "";

	public PayResult(String raw) {
		if (raw == null) {
			return;
		}
		resultStatus = value(raw, "resultStatus");
		result = value(raw, "result");
	}

	private static String value(String raw, String key) {
		String start = key + "={";
		// A key counts only at the start of the string or right after a semicolon. In
		// "resultStatus={9000};memo={};result={a;b}", result starts after ";result={", finds no
		// later "};" and ends at the last "}", giving "a;b".
		int from = raw.startsWith(start) ? 0 : raw.indexOf(";" + start);
		if (from < 0) {
			return "";
		}
		from = raw.indexOf(start, from) + start.length();
		int end = raw.indexOf("};", from);
		if (end < 0) {
			end = raw.lastIndexOf('}');
		}
		// When no closing brace follows the value, end falls before from and the value is empty.
		return end < from ? "" : raw.substring(from, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
