/*
 * Builds and shows a two-button alert at once and returns it, so the caller can close it. A null
 * listener leaves that button simply closing the dialog.
 */
package com.veldania.priritor.trade.ui.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {

	public static AlertDialog showAlert(Context context, String message, String title, String positiveText,
			String negativeText, DialogInterface.OnClickListener onPositive,
			DialogInterface.OnClickListener onNegative) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(positiveText, onPositive).setNegativeButton(negativeText, onNegative).show();
	}
}
