/*
 * Viewer identity whose equality depends only on userId, so lists and sets treat two entries with
 * the same id as one viewer. It is Serializable, so it can travel in a Bundle.
 */
package com.veldania.priritor.live.model;

import android.text.TextUtils;

import java.io.Serializable;

/** 观众，按 userId 区分 */
public class MemberInfo implements Serializable {
	private String userId, nickname, userImage;

	public MemberInfo(String userId, String nickname, String userImage) {
		this.userId = userId;
		this.nickname = nickname;
		this.userImage = userImage;
	}

	public String getUserId() { return userId; }
	public String getNickname() { return nickname; }
	public String getUserImage() { return userImage; }

	@Override
	public boolean equals(Object o) {
		// TextUtils.equals treats two null ids as equal, and hashCode gives 0 for null to match.
		return o instanceof MemberInfo && TextUtils.equals(userId, ((MemberInfo) o).userId);
	}

	@Override
	public int hashCode() {
		return userId == null ? 0 : userId.hashCode();
	}
}
