/*
 * Each test builds ValentineHeartSettingsAct with Robolectric, drives its lifecycle by hand and
 * reads results from SharedPreferences files whose names and keys come from string resources. A
 * save is observed after stop, together with the SET flag in the signalling file. The photo pick
 * is simulated by queuing an activity result and registering a cursor for the picked URI. Timed
 * behaviour is checked by moving the main looper clock. Fields without getters are read by
 * reflection, so renaming them in the activity breaks these tests.
 */
package com.zr.valentine.photo.heart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.SeekBar;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen's jobs, started as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * SLIDERS and KEYS are parallel arrays: the slider at index i is saved under the key at the
	 * same index, and every loop here depends on that order.
	 */
	private static final int[] SLIDERS = { R.id.seekBarMoveSpeed, R.id.seekBarMovePattern, R.id.seekBarHeartCount,
			R.id.seekBarGrowSpeed, R.id.seekBarRotationSpeed };
	private static final int[] KEYS = { R.string.RADIUS_SPEED, R.string.MOVE_PATTERN, R.string.PARTICLE_COUNT,
			R.string.SCALE_SPEED, R.string.ROTATION_SPEED };

	private static SharedPreferences prefs(int name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(key(name), Context.MODE_PRIVATE);
	}

	private static String key(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * expected needs one value per slider, given in SLIDERS order.
	 */
	private static void assertSliders(Activity screen, int... expected) {
		for (int i = 0; i < SLIDERS.length; i++)
			assertEquals(expected[i], ((SeekBar) screen.findViewById(SLIDERS[i])).getProgress());
	}

	/**
	 * Every call also asserts that exactly one of the two radio buttons is checked.
	 */
	private static boolean customChecked(Activity screen) {
		boolean custom = ((RadioButton) screen.findViewById(R.id.rbCustomImage)).isChecked();
		assertEquals(!custom, ((RadioButton) screen.findViewById(R.id.rbDefaultColor)).isChecked());
		return custom;
	}

	/** A MediaStore answer: one row whose DATA column holds the path. */
	private static class PathCursor extends BaseCursor {
		private final String path;

		PathCursor(String path) {
			this.path = path;
		}

		@Override
		public boolean moveToFirst() {
			return true;
		}

		@Override
		public int getColumnIndex(String column) {
			// Only DATA is found; any other column gets -1, and getString returns the path
			// whatever index it is given.
			return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1;
		}

		@Override
		public String getString(int column) {
			return path;
		}

		/**
		 * Does nothing, so the screen may close the cursor freely.
		 */
		@Override
		public void close() {
		}
	}

	@Test
	public void openShowsDefaultsThenStoredValues() {
		Activity screen = Robolectric.buildActivity(ValentineHeartSettingsAct.class).setup().get();
		assertSliders(screen, 2, 4, 2, 3, 6);
		int[] maxima = { 9, 7, 8, 6, 19 };
		for (int i = 0; i < SLIDERS.length; i++)
			assertEquals(maxima[i], ((SeekBar) screen.findViewById(SLIDERS[i])).getMax());
		assertFalse(customChecked(screen));

		SharedPreferences.Editor editor = prefs(R.string.SHARED_PREFS_NAME).edit();
		// Every stored value differs from its default, and the non-empty image path should select
		// the custom image radio on the new screen.
		int[] stored = { 9, 0, 8, 6, 19 };
		for (int i = 0; i < KEYS.length; i++)
			editor.putInt(key(KEYS[i]), stored[i]);
		// commit writes all the puts made through this one editor.
		editor.putString(key(R.string.CUSTOM_TEXTURE_FILE), "/sdcard/heart.jpg").commit();
		screen = Robolectric.buildActivity(ValentineHeartSettingsAct.class).setup().get();
		assertSliders(screen, stored);
		assertTrue(customChecked(screen));
	}

	@Test
	public void stopSavesValuesAndFlipsSignal() {
		// An old path is seeded so that choosing default colour has to overwrite it.
		prefs(R.string.SHARED_PREFS_NAME).edit().putString(key(R.string.CUSTOM_TEXTURE_FILE), "/sdcard/old.jpg")
				.commit();
		ActivityController<ValentineHeartSettingsAct> controller = Robolectric
				.buildActivity(ValentineHeartSettingsAct.class).setup();
		Activity screen = controller.get();
		int[] chosen = { 7, 1, 5, 0, 11 };
		for (int i = 0; i < SLIDERS.length; i++)
			((SeekBar) screen.findViewById(SLIDERS[i])).setProgress(chosen[i]);
		((RadioButton) screen.findViewById(R.id.rbDefaultColor)).setChecked(true);
		controller.pause().stop();

		SharedPreferences saved = prefs(R.string.SHARED_PREFS_NAME);
		for (int i = 0; i < KEYS.length; i++)
			assertEquals(chosen[i], saved.getInt(key(KEYS[i]), -1));
		// Default colour is saved as an empty path, not as a missing key; the null fallback would
		// reveal a removal.
		assertEquals("", saved.getString(key(R.string.CUSTOM_TEXTURE_FILE), null));
		// The fallback of true shows that the first stop wrote false. The second stop below writes
		// true, so the flag alternates on each save.
		assertFalse(prefs(R.string.SIGNALING_PREFS_NAME).getBoolean("SET", true));

		controller.restart().pause().stop();
		assertTrue(prefs(R.string.SIGNALING_PREFS_NAME).getBoolean("SET", false));
	}

	@Test
	public void customImageRadioPicksPhotoPathOrFallsBackOnCancelOrNoPath() {
		ActivityController<ValentineHeartSettingsAct> controller = Robolectric
				.buildActivity(ValentineHeartSettingsAct.class).setup();
		Activity screen = controller.get();
		screen.findViewById(R.id.rbCustomImage).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		controller.pause().stop(); // the picker's own stop saves nothing
		assertFalse(prefs(R.string.SIGNALING_PREFS_NAME).contains("SET"));

		Uri picked = Uri.parse("content://gallery.test/images/7");
		// The resolver answers a query on this URI with the cursor, whose DATA value is the path
		// to store.
		shadowOf(screen.getContentResolver()).setCursor(picked, new PathCursor("/sdcard/heart.jpg"));
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertTrue(customChecked(screen));
		// Coming back and stopping again is what saves the picked path.
		controller.restart().pause().stop();
		assertEquals("/sdcard/heart.jpg", prefs(R.string.SHARED_PREFS_NAME)
				.getString(key(R.string.CUSTOM_TEXTURE_FILE), null));

		// A cancelled pick falls back to default colour, and the next save clears the stored path
		// to an empty string.
		controller.restart().resume();
		screen.findViewById(R.id.rbCustomImage).performClick();
		pick = shadowOf(screen).getNextStartedActivityForResult();
		controller.pause().stop();
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertFalse(customChecked(screen));
		controller.restart().pause().stop();
		assertEquals("", prefs(R.string.SHARED_PREFS_NAME).getString(key(R.string.CUSTOM_TEXTURE_FILE), null));

		controller.restart().resume();
		screen.findViewById(R.id.rbCustomImage).performClick();
		pick = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://cloud.test/photos/8"))); // no cursor
		// A URI with no registered cursor yields no path, which also falls back to default colour.
		assertFalse(customChecked(screen));
	}

	@Test
	public void aboutDialogAnimatesRatingUntilClosed() {
		Activity screen = Robolectric.buildActivity(ValentineHeartSettingsAct.class).setup().get();
		screen.findViewById(R.id.btnAbout).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		RatingBar rating = about.findViewById(R.id.ratingBar1);
		// The rating reaches 0.5 after 250 ms and rises by 0.5 every 150 ms. Seven more ticks
		// reach 4.0 at 1300 ms, and the eighth wraps it to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertEquals(0.5f, rating.getRating(), 0f);
		for (float expected : new float[] { 1f, 1.5f, 2f, 2.5f, 3f, 3.5f, 4f, 0f }) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
			assertEquals(expected, rating.getRating(), 0f);
		}
		about.findViewById(R.id.btnClose).performClick();
		assertFalse(about.isShowing());
		// A further second leaves the rating at 0 and the looper idle, so closing the dialog
		// cancelled every pending tick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(0f, rating.getRating(), 0f);
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void chartboostFailureFallsBackToAdMobOnlyWithPlayServices() {
		ActivityController<ValentineHeartSettingsAct> controller = Robolectric
				.buildActivity(ValentineHeartSettingsAct.class).setup();
		ValentineHeartSettingsAct screen = controller.get();
		// The AdMob interstitial loaded and showed; its close marked the screen stopped
		assertTrue(ReflectionHelpers.<Boolean>getField(screen, "stopped"));
		assertNotNull(ReflectionHelpers.getField(screen, "adView"));
		com.chartboost.sdk.Chartboost.sharedChartboost().showInterstitial();
		shadowOf(Looper.getMainLooper()).runOneTask(); // the failure, which loads nothing now
		// An idle looper afterwards shows that the failure posted no further work.
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		screen.onBackPressed();
		assertTrue(screen.isFinishing());

		// The field is static, so the finally block restores 0 even when an assertion fails, which
		// keeps later tests unaffected.
		com.google.android.gms.common.d.answer = 1;
		try {
			screen = Robolectric.buildActivity(ValentineHeartSettingsAct.class).setup().get();
			assertNull(ReflectionHelpers.getField(screen, "adView"));
			assertNull(ReflectionHelpers.getField(screen, "interstitial"));
			assertFalse(ReflectionHelpers.<Boolean>getField(screen, "stopped"));
		} finally {
			com.google.android.gms.common.d.answer = 0;
		}
	}
}
