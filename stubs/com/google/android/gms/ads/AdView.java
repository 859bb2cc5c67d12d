/*
 * Stand-in for Google Play services' banner view: no ad network here, so it is a plain empty view
 * that takes its request through a(c).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private c request;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void a(c request) {
		this.request = request;
	}
}
