/*
 * Adds a count in parentheses unless n is 1; for example, text "Hi" with n 3 gives "Hi(3)".
 */
package livepresenter;

import android.content.Context;

/** 提示文字：n 为 1 时原样，否则带上编号 */
public class MessageBuilder {

	public static String build(Context context, String text, int n) {
		return n == 1 ? text : text + "(" + n + ")";
	}
}
