/*
 * Stand-in for the Chartboost ad SDK: there is no ad network here, so an interstitial never
 * loads. showInterstitial() reports didFailToLoadInterstitial to the delegate on the main thread,
 * and onBackPressed() answers false, as no ad is on screen.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

public class Chartboost {
	private static final Chartboost INSTANCE = new Chartboost();

	private ChartboostDelegate delegate;

	/** The answer that an age gate gets; nothing here shows one. */
	public interface CBAgeGateConfirmation {
	}

	public static Chartboost sharedChartboost() {
		return INSTANCE;
	}

	public void onCreate(Activity activity, String appId, String appSignature,
			ChartboostDelegate delegate) {
		this.delegate = delegate;
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void showInterstitial() {
		final ChartboostDelegate target = delegate;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				target.didFailToLoadInterstitial("Default",
						CBError.CBImpressionError.NO_AD_FOUND);
			}
		});
	}

	public boolean onBackPressed() {
		return false;
	}
}
