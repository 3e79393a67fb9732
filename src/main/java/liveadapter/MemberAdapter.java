/*
 * Backs a RecyclerView of viewer heads. addMember prepends after checking the list's contains,
 * removeMember drops by the found index, and setMembers replaces everything. Each bound head
 * passes clicks, with its member, to the optional listener. getLastUserId reads the far end of the
 * list as a paging cursor.
 */
package liveadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.uil.ZSImageView;
import com.facebook.drawee.uil.g_2;
import com.veldania.priritor.live.R;
import com.veldania.priritor.live.model.MemberInfo;

import java.util.ArrayList;

/**
 * 观众头像条：新进的观众排在最前，同一 userId 只出现一次
 */
public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.Holder> {

	public interface MemberClickListener {
		void onMemberClick(View v, MemberInfo memberInfo);
	}

	static class Holder extends RecyclerView.ViewHolder {
		Holder(View itemView) {
			super(itemView);
		}
	}

	private final Context context;
	/**
	 * Position 0 holds the most recently added member. getLastUserId reads the other end.
	 */
	private final ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();
	private MemberClickListener listener;

	public MemberAdapter(Context context) {
		this.context = context;
	}

	/** 翻页游标：最后一位观众的 id */
	public String getLastUserId() {
		// An empty list gives "" as the cursor.
		return members.isEmpty() ? "" : members.get(members.size() - 1).getUserId();
	}

	public boolean addMember(MemberInfo member) {
		// contains relies on MemberInfo.equals, so that method decides what counts as a duplicate.
		// A null member or a duplicate returns false and changes nothing.
		if (member == null || members.contains(member)) {
			return false;
		}
		members.add(0, member);
		// notifyItemInserted(0) lets the RecyclerView animate just the new head instead of
		// rebinding every row.
		notifyItemInserted(0);
		return true;
	}

	public void addMembers(ArrayList<MemberInfo> list) {
		// Each member is prepended in turn, so passing [A, B] leaves B, then A, in front of the
		// older members.
		for (MemberInfo member : list) {
			addMember(member);
		}
	}

	public void removeMember(MemberInfo member) {
		// indexOf also uses equals. A member that isn't in the list is ignored.
		int index = members.indexOf(member);
		if (index >= 0) {
			members.remove(index);
			notifyItemRemoved(index);
		}
	}

	public void setMembers(ArrayList<MemberInfo> list) {
		members.clear();
		if (list != null) {
			members.addAll(list);
		}
		// A full refresh, because every position may have changed.
		notifyDataSetChanged();
	}

	public void setOnMemberClickListener(MemberClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return members.size();
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Each head is a square of the live_member_head size with a right gap of one sixth of it.
		// A 60 px head gets a 10 px margin.
		int size = context.getResources().getDimensionPixelSize(R.dimen.live_member_head);
		ZSImageView head = new ZSImageView(context);
		RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
		lp.rightMargin = size / 6;
		head.setLayoutParams(lp);
		return new Holder(head);
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		final MemberInfo member = members.get(position);
		ZSImageView head = (ZSImageView) holder.itemView;
		head.a(member.getUserImage(), g_2.d(context, R.drawable.live_default_head));
		// The listener is read at click time, so one set after binding still receives clicks.
		// member is captured as final for this row.
		head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onMemberClick(v, member);
				}
			}
		});
	}
}
