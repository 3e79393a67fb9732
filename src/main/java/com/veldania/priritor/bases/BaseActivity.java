/*
 * Activity base adding findView, a plain alias for findViewById.
 */
package com.veldania.priritor.bases;

import android.app.Activity;
import android.view.View;

public class BaseActivity extends Activity {

	protected View findView(int id) {
		return findViewById(id);
	}
}
