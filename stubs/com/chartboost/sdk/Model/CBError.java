/*
 * Stand-in for the Chartboost ad SDK's errors.
 */
package com.chartboost.sdk.Model;

public class CBError {
	public enum CBClickError {
		URI_INVALID
	}

	public enum CBImpressionError {
		NO_AD_FOUND
	}
}
