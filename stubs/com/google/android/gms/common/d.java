/*
 * Stand-in for Google Play services' availability check, under the short name the app calls:
 * a(Context) answers 0, services present. A test may set another answer.
 */
package com.google.android.gms.common;

import android.content.Context;

public class d {
	public static int answer = 0;

	public static int a(Context context) {
		return answer;
	}
}
