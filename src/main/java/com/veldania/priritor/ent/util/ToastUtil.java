/*
 * Shows the text as a short toast using the given context.
 */
package com.veldania.priritor.ent.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void show(Context ctx, String text) {
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}
}
