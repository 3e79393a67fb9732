package com.veldania.priritor.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldania.priritor.module.User;
import com.veldania.priritor.utils.SYUserManager;

/**
 * Stand-in for the account service's sign-in screen (not rebuilt here): the user types a name and
 * is signed in as a registered user (userType "1") with an id derived from the name.
 */
public class SignInActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(getIntent().getStringExtra("title"));
		final EditText name = new EditText(this);
		name.setHint("用户名");
		Button ok = new Button(this);
		ok.setText("登录");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = name.getText().toString().trim();
				if (text.length() == 0) {
					return;
				}
				SYUserManager.getInstance().setUser(new User(text, text, "1", Math.abs((long) text.hashCode()), ""));
				setResult(RESULT_OK);
				finish();
			}
		});
		layout.addView(title);
		layout.addView(name);
		layout.addView(ok);
		setContentView(layout);
	}
}
