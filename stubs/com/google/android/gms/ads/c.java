/*
 * Stand-in for Google Play services' ad request, under the short names the app calls: c is the
 * request and c.a its builder, whose a() builds it.
 */
package com.google.android.gms.ads;

public class c {
	public static class a {
		public c a() {
			return new c();
		}
	}
}
