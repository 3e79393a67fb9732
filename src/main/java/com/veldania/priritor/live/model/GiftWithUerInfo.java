package com.veldania.priritor.live.model;

/** 礼物消息（本页不展示礼物） */
public class GiftWithUerInfo {
}
