package com.tencent.av;

/**
 * Stand-in for the Tencent AV SDK's TIMAvManager (the video service is not rebuilt here).
 * Only the stream result type that the live screen names.
 */
public class TIMAvManager {

	/** 推流结果 */
	public static class StreamRes {
	}
}
