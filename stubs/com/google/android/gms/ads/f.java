/*
 * Stand-in for Google Play services' interstitial ad, under the short names the app calls:
 * a(String) takes the unit id, a(a_2) the listener, a(c) loads, reporting a() (loaded) to the
 * listener on the main thread, and a() shows, reporting c() (closed) at once, as there is no ad
 * to look at.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class f {
	private String unitId;
	private a_2 listener;
	private boolean loaded;

	public f(Context context) {
	}

	public void a(String unitId) {
		this.unitId = unitId;
	}

	public void a(a_2 listener) {
		this.listener = listener;
	}

	public void a(c request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loaded = true;
				listener.a();
			}
		});
	}

	public void a() {
		if (loaded) {
			loaded = false;
			listener.c();
		}
	}
}
