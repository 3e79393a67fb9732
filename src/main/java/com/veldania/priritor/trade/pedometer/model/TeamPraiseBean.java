/*
 * A plain mutable holder for one liker's avatar address and nickname.
 */
package com.veldania.priritor.trade.pedometer.model;

/**
 * 给成员点赞的人
 */
public class TeamPraiseBean {
	public String imageUrl;
	public String nickName;
}
