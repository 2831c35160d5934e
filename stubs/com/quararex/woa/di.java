// Stand-in for the WOA sign-in service's internal class di: one statistics record (what happened,
// when, its result), written to the log by cf.
package com.quararex.woa;

import android.content.Context;

public class di {
	private final int action;
	private final String detail;
	private final long startTime;
	private final int result;
	private final long duration;
	private final String extra;

	public di(Context ctx, int action, String detail, long startTime, int result, long duration, int extra) {
		this(ctx, action, detail, startTime, result, duration, String.valueOf(extra));
	}

	public di(Context ctx, int action, String detail, long startTime, int result, long duration, String extra) {
		this.action = action;
		this.detail = detail;
		this.startTime = startTime;
		this.result = result;
		this.duration = duration;
		this.extra = extra;
	}

	@Override
	public String toString() {
		return "action=" + action + " detail=" + detail + " start=" + startTime + " result=" + result
				+ " duration=" + duration + " extra=" + extra + " app=" + by.appId + " channel=" + by.channelId
				+ " product=" + by.productId + " area=" + by.areaId + " caller=" + by.caller;
	}
}
