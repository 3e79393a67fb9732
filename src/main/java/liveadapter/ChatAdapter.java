/*
 * Adapts a list of chat entities to plain TextViews made in code, styling each row from the
 * entity's type and role. setData only swaps the reference and does not notify, so the list
 * refreshes only after the caller's notifyDataSetChanged.
 */
package liveadapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldania.priritor.live.R;
import com.veldania.priritor.live.model.ChatMeetEntity;

import java.util.ArrayList;

/**
 * 聊天列表：评论显示 "昵称：内容"，主播（角色 1/4）的昵称用主题色；系统类消息只显示内容
 */
public class ChatAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Held as given, so changes the caller makes to this list show up at the next redraw.
	 */
	private ArrayList<ChatMeetEntity> data;

	public ChatAdapter(Context context, ArrayList<ChatMeetEntity> data) {
		this.context = context;
		this.data = data;
	}

	public void setData(ArrayList<ChatMeetEntity> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return data == null ? 0 : data.size();
	}

	@Override
	public ChatMeetEntity getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This adapter only ever creates TextViews, so a recycled convertView can be cast
		// directly.
		TextView text = (TextView) convertView;
		if (text == null) {
			text = new TextView(context);
			// 4 dp of padding in pixels. On a density 3.0 screen, pad is 12 px.
			int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
			text.setPadding(pad, pad, pad, pad);
		}
		ChatMeetEntity entity = getItem(position);
		SpannableStringBuilder sb = new SpannableStringBuilder();
		// Type 18 rows get the sender-name prefix. Every other type shows only the content, in the
		// system colour.
		if (entity.getType() == 18) {
			sb.append(entity.getSenderName()).append("：");
			int color = context.getResources().getColor(entity.getRole() == 1 || entity.getRole() == 4
					? R.color.live_theme : R.color.live_chat_name);
			// The span is set before the content is appended, so it covers only the name and
			// colon. SPAN_EXCLUSIVE_EXCLUSIVE keeps text added later from taking the colour.
			sb.setSpan(new ForegroundColorSpan(color), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Text colour is set in both branches because a recycled view may still carry the
			// colour of a row of the other kind.
			text.setTextColor(context.getResources().getColor(R.color.live_chat_text));
		} else {
			text.setTextColor(context.getResources().getColor(R.color.live_chat_system));
		}
		// A null content becomes "", so a type 18 row then shows only "name：".
		sb.append(entity.getContext() == null ? "" : entity.getContext());
		text.setText(sb);
		return text;
	}
}
