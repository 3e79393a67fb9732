package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's PayTask (a billing service, not rebuilt here). pay() blocks like the real one and
 * answers not paid (status 6001, cancelled by the user) unless a test has called answerPaid(true); then it
 * answers 9000 with the order info signed as paid.
 */
public class PayTask {

	private static volatile boolean paid;

	/** For tests only: whether pay() answers paid. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		if (!paid) {
			return "resultStatus={6001};memo={用户中途取消};result={}";
		}
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}
}
