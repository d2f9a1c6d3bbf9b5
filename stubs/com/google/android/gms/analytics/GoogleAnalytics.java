/*
 * Stand-in for Google's analytics service, which is served only as Play-services packages that
 * need Google's servers. It holds only the calls that Common makes and sends nothing anywhere:
 * Tracker writes each hit to the log.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics instancia;

	public static GoogleAnalytics getInstance(Context context) {
		if (instancia == null)
			instancia = new GoogleAnalytics();
		return instancia;
	}

	/**
	 * Ignored here; in the real GoogleAnalytics this sets how often batched hits are sent.
	 */
	public void setLocalDispatchPeriod(int segundos) {
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
