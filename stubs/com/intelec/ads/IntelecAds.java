/*
 * Stand-in for the IntelecAds ad SDK, which is not served by any package registry. It holds only
 * the calls that Common makes; each one is written to the log under the tag "IntelecAds" and no ad
 * is shown.
 */
package com.intelec.ads;

import android.app.Activity;
import android.util.Log;

public class IntelecAds {
	static final String TAG = "IntelecAds";

	public static void inicializar(Activity activity, String banner, String interstitial) {
		Log.i(TAG, "inicializar " + banner + " " + interstitial);
	}

	public static void cargarInterstitial(Activity activity) {
		Log.i(TAG, "cargarInterstitial");
	}

	public static void mostrarInterstitial(Activity activity, String tag) {
		Log.i(TAG, "mostrarInterstitial " + tag);
	}

	public static void cargarBanner(Activity activity, String tag) {
		Log.i(TAG, "cargarBanner " + tag);
	}

	public static void cargarAppWall(Activity activity, String tag) {
		Log.i(TAG, "cargarAppWall " + tag);
	}

	public static void cargarAppDia(Activity activity, String tag) {
		Log.i(TAG, "cargarAppDia " + tag);
	}
}
