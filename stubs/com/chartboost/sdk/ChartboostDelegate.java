/*
 * Stand-in for the Chartboost ad SDK's delegate: the callbacks that an app answers.
 */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public interface ChartboostDelegate {
	boolean shouldRequestInterstitialsInFirstSession();

	boolean shouldRequestInterstitial(String location);

	boolean shouldRequestMoreApps();

	boolean shouldDisplayMoreApps();

	boolean shouldDisplayInterstitial(String location);

	boolean shouldDisplayLoadingViewForMoreApps();

	boolean shouldPauseClickForConfirmation(Chartboost.CBAgeGateConfirmation confirmation);

	void didShowMoreApps();

	void didShowInterstitial(String location);

	void didFailToRecordClick(String uri, CBError.CBClickError error);

	void didFailToLoadMoreApps(CBError.CBImpressionError error);

	void didFailToLoadInterstitial(String location, CBError.CBImpressionError error);

	void didDismissMoreApps();

	void didDismissInterstitial(String location);

	void didClickMoreApps();

	void didClickInterstitial(String location);

	void didCloseMoreApps();

	void didCloseInterstitial(String location);

	void didCacheMoreApps();

	void didCacheInterstitial(String location);
}
