package com.veldania.priritor.live.model;

/** 打赏消息（本页不展示打赏） */
public class RewordVeldaNiaBi {
}
