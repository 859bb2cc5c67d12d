/*
 * Checks that ZrAdBanner rotates its added banners on the main looper. It moves one step per
 * getDisplayDelay while attached and visible, makes none while invisible or detached, and opens
 * the shown banner's link with ACTION_VIEW on a touch down.
 */
package com.zr.valentine.photo.heart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZrAdBannerTest {

	private static void assertShows(ZrAdBanner banner, int resourceId) {
		// The drawable's source resource id tells which banner is shown.
		assertEquals(resourceId, shadowOf(banner.getDrawable()).getCreatedFromResId());
	}

	private static void assertTouchOpens(Activity activity, ZrAdBanner banner, String link) {
		// Only a touch down is expected to open a link; an up opens nothing.
		banner.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse(link), opened.getData());
	}

	@Test
	public void showsBannersInTurnWhileAttachedAndTouchOpensTheShownLink() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ZrAdBanner banner = new ZrAdBanner(activity);
		banner.addBanner(android.R.drawable.star_on, "https://example.com/one");
		banner.addBanner(android.R.drawable.star_off, "https://example.com/two");
		activity.setContentView(banner);
		Duration delay = Duration.ofMillis(banner.getDisplayDelay());

		// Running the pending work shows the first banner.
		shadowOf(Looper.getMainLooper()).idle();
		assertShows(banner, android.R.drawable.star_on);
		assertTouchOpens(activity, banner, "https://example.com/one");
		shadowOf(Looper.getMainLooper()).idleFor(delay);
		assertShows(banner, android.R.drawable.star_off);
		assertTouchOpens(activity, banner, "https://example.com/two");
		shadowOf(Looper.getMainLooper()).idleFor(delay);
		// After the last banner the rotation wraps back to the first.
		assertShows(banner, android.R.drawable.star_on);

		banner.setVisibility(View.INVISIBLE);
		// While the banner is invisible, a full delay passes without a change.
		shadowOf(Looper.getMainLooper()).idleFor(delay);
		assertShows(banner, android.R.drawable.star_on);

		banner.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertNull(shadowOf(activity).getNextStartedActivity());

		banner.setVisibility(View.VISIBLE);
		// Replacing the content view detaches the banner, which stops rotation even though it is
		// visible. Attaching it again resumes with the next banner.
		activity.setContentView(new View(activity));
		shadowOf(Looper.getMainLooper()).idleFor(delay);
		assertShows(banner, android.R.drawable.star_on);
		activity.setContentView(banner);
		shadowOf(Looper.getMainLooper()).idleFor(delay);
		assertShows(banner, android.R.drawable.star_off);
	}
}
