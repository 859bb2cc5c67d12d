package com.zr.valentine.photo.heart;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * An image view that cycles through resourceIds every displayDelay ms. A tap opens the targetUrls
 * entry at the same index.
 */
public class ZrAdBanner extends ImageView {

	private ArrayList<Integer> resourceIds;
	private ArrayList<String> targetUrls;
	// -1 until the first tick, which shows the first image
	private int currentIndex = -1;
	private int displayDelay;
	private Handler handler;
	private Context context;

	private Runnable rotateTask = new Runnable() {

		@Override
		public void run() {

			// The index wraps to 0 past the end. The task reposts itself even when hidden or
			// empty, so rotation resumes once the view is visible again. It stops while the view
			// is detached from its window.
			if (getVisibility() == View.VISIBLE && resourceIds.size() > 0) {
				currentIndex++;

				if (currentIndex >= resourceIds.size())
					currentIndex = 0;

				setImageResource(resourceIds.get(currentIndex));
			}

			handler.postDelayed(rotateTask, displayDelay);

		}
	};

	public ZrAdBanner(Context c, AttributeSet a) {
		super(c, a);
		context = c;

		init();
	}

	public ZrAdBanner(Context c) {
		super(c);
		context = c;

		init();
	}

	private void init() {
		setScaleType(ImageView.ScaleType.FIT_XY);

		resourceIds = new ArrayList<Integer>();
		targetUrls = new ArrayList<String>();

		handler = new Handler();
		displayDelay = 4000;

		handler.post(rotateTask);
	}

	public void addBanner(int resourceId, String targetUrl) {
		resourceIds.add(resourceId);
		targetUrls.add(targetUrl);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Rotation goes on where it stopped; a banner not yet shown is shown at once
		handler.removeCallbacks(rotateTask);
		handler.postDelayed(rotateTask, currentIndex < 0 ? 0 : displayDelay);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(rotateTask);
		super.onDetachedFromWindow();
	}

	public int getDisplayDelay() {
		return displayDelay;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only ACTION_DOWN with an index inside targetUrls opens a link. Every other event goes to
		// ImageView.
		if (event.getAction() == MotionEvent.ACTION_DOWN && currentIndex >= 0
				&& currentIndex < targetUrls.size()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(targetUrls.get(currentIndex)));
			context.startActivity(i);

			return true;
		} else
			return super.onTouchEvent(event);
	}

	/**
	 * The new delay applies from the next repost; a run already queued keeps the old delay.
	 */
	public void setDisplayDelay(int delay) {
		displayDelay = delay;
	}
}
