/*
 * A dialog at the bottom of the screen with a text field and a send button. Send trims the text,
 * cuts it to maxLength and passes it with the set type to the ImManager, then clears the field and
 * closes. init reads the limit from a resource; maxLength is static, so all instances share it.
 */
package com.veldania.priritor.live.views.customviews;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.veldania.priritor.live.R;

import livepresenter.ImManager;

/**
 * 发言输入框：输入文字，经 IM 发到直播群
 */
public class ChatInputView extends Dialog {
	/** 单条发言的最长字数 */
	private static int maxLength = 100;
	private ImManager imManager;
	private int type;
	private final EditText input;

	public ChatInputView(Context context) {
		super(context, R.style.live_dialog_style);
		setContentView(R.layout.live_chat_input);
		getWindow().setGravity(Gravity.BOTTOM);
		input = (EditText) findViewById(R.id.live_chat_input_text);
		findViewById(R.id.live_chat_input_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				// Blank text or no ImManager leaves the dialog open with its text kept.
				if (TextUtils.isEmpty(text) || imManager == null) {
					return;
				}
				if (text.length() > maxLength) {
					// With a limit of 100, a 130-char message sends only its first 100 chars.
					text = text.substring(0, maxLength);
				}
				imManager.sendText(text, type);
				input.setText("");
				dismiss();
			}
		});
	}

	/** 读一次配置：发言长度上限 */
	public static void init(Context context) {
		maxLength = context.getResources().getInteger(R.integer.live_chat_max_length);
	}

	public void setImManager(ImManager imManager) {
		this.imManager = imManager;
	}

	public void setType(int type) {
		this.type = type;
	}
}
