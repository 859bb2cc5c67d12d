/*
 * Stand-in for Google Play services' ad listener, under the short names the app calls: a() is
 * told when an ad has loaded, c() when it has closed.
 */
package com.google.android.gms.ads;

public abstract class a_2 {
	public void a() {
	}

	public void c() {
	}
}
