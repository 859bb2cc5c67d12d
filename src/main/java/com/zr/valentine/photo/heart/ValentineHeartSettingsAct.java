/*
 * Settings screen for the heart effect. onCreate loads the stored slider positions and image
 * choice into the views, and onStop writes them back. Choosing a custom image launches the gallery
 * picker; pickingImage keeps that launch's onStop from saving, and onActivityResult turns the pick
 * into texturePath. Each save also flips a flag in a second preferences file. The lifecycle
 * methods also drive Chartboost and Google Mobile Ads calls, with stopped blocking further ad
 * requests after the first stop. An About dialog shows a rating bar that animates while the dialog
 * is open.
 */
package com.zr.valentine.photo.heart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.a_2;

public class ValentineHeartSettingsAct extends Activity {

	private Dialog aboutDialog;
	/**
	 * True from onPrepareDialog until the dialog is dismissed; ratingAnimator stops reposting once
	 * it is false.
	 */
	private boolean aboutShowing;

	private Handler handler;
	private AdView adView;
	/**
	 * Stays null when the availability check in onCreate returns early, which is why the
	 * Chartboost failure callback checks it.
	 */
	private com.google.android.gms.ads.f interstitial;
	private SharedPreferences prefs;

	/**
	 * Request code matched in onActivityResult for the gallery pick.
	 */
	private final int PICK_REQUEST = 1;
	/**
	 * Dialog id shared by showDialog, onCreateDialog and onPrepareDialog.
	 */
	private final int ABOUT_DIALOG = 2;
	/**
	 * Set in onStop and by the ad listener's c(); the shown code never clears it, so later ad
	 * requests are skipped.
	 */
	private boolean stopped;

	/**
	 * An empty string means the default colour is used instead of a picture.
	 */
	private String texturePath;
	/**
	 * True while the picker activity is in front, so the onStop it causes skips saving.
	 */
	private boolean pickingImage;
	private float ratingValue;
	private Chartboost chartboost;

	/**
	 * Allows interstitial requests and display, including in the first session, but turns off
	 * requests for the more-apps list.
	 */
	private ChartboostDelegate chartboostDelegate = new ChartboostDelegate() {

		@Override
		public boolean shouldRequestInterstitialsInFirstSession() {
			return true;
		}

		@Override
		public boolean shouldRequestInterstitial(String location) {
			return true;
		}

		@Override
		public boolean shouldRequestMoreApps() {
			return false;
		}

		@Override
		public boolean shouldDisplayMoreApps() {
			return true;
		}

		@Override
		public boolean shouldDisplayInterstitial(String location) {
			return true;
		}

		@Override
		public boolean shouldDisplayLoadingViewForMoreApps() {
			return true;
		}

		@Override
		public boolean shouldPauseClickForConfirmation(
				Chartboost.CBAgeGateConfirmation confirmation) {
			return true;
		}

		@Override
		public void didShowMoreApps() {

		}

		@Override
		public void didShowInterstitial(String location) {

		}

		@Override
		public void didFailToRecordClick(String uri, CBError.CBClickError error) {

		}

		@Override
		public void didFailToLoadMoreApps(CBError.CBImpressionError error) {

		}

		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) 
		{
			// When Chartboost cannot load an interstitial and the screen has not stopped, a
			// request is built and handed to interstitial, provided onCreate set it up.
			if (!stopped) 
			{
				com.google.android.gms.ads.c adRequest = new com.google.android.gms.ads.c.a().a();
				if (interstitial != null)
					interstitial.a(adRequest);
			}
		}

		@Override
		public void didDismissMoreApps() {

		}

		@Override
		public void didDismissInterstitial(String location) {

		}

		@Override
		public void didClickMoreApps() {

		}

		@Override
		public void didClickInterstitial(String location) {

		}

		@Override
		public void didCloseMoreApps() {

		}

		@Override
		public void didCloseInterstitial(String location) {

		}

		@Override
		public void didCacheMoreApps() {

		}

		@Override
		public void didCacheInterstitial(String location) {

		}
	};

	/**
	 * Must run after setContentView, since it writes into the layout's views. Each slider gets a
	 * max, and then the stored value, or the default when none is stored. Example: rotation speed
	 * has max 19, giving positions 0 to 19, and defaults to 6.
	 */
	private void loadSettings() {
		texturePath = prefs.getString(
				getString(R.string.CUSTOM_TEXTURE_FILE), "");

		// Any non-empty stored path selects the custom-image button, whether or not the file still
		// exists.
		if (!"".equals(texturePath)) {
			((RadioButton) findViewById(R.id.rbCustomImage)).setChecked(true);
			((RadioButton) findViewById(R.id.rbDefaultColor)).setChecked(false);

		} else {
			((RadioButton) findViewById(R.id.rbCustomImage)).setChecked(false);
			((RadioButton) findViewById(R.id.rbDefaultColor)).setChecked(true);
		}

		// radius
		int sRadiusInt = prefs.getInt(getString(R.string.RADIUS_SPEED), 2);
		SeekBar sRadius = (SeekBar) findViewById(R.id.seekBarMoveSpeed);
		sRadius.setMax(9);
		sRadius.setProgress(sRadiusInt);

		// pattern
		int movePattern = prefs.getInt(getString(R.string.MOVE_PATTERN), 4);
		SeekBar sMovePattern = (SeekBar) findViewById(R.id.seekBarMovePattern);
		sMovePattern.setMax(7);
		sMovePattern.setProgress(movePattern);

		// particle count
		int particleCount = prefs.getInt(getString(R.string.PARTICLE_COUNT), 2);
		SeekBar sParticleCount = (SeekBar) findViewById(R.id.seekBarHeartCount);
		sParticleCount.setMax(8);
		sParticleCount.setProgress(particleCount);

		// scale speed
		int scaleSpeed = prefs.getInt(getString(R.string.SCALE_SPEED), 3);
		SeekBar sScaleSpeed = (SeekBar) findViewById(R.id.seekBarGrowSpeed);
		sScaleSpeed.setMax(6);
		sScaleSpeed.setProgress(scaleSpeed);

		// rotation speed
		int rotationSpeed = prefs.getInt(getString(R.string.ROTATION_SPEED), 6);
		SeekBar sRotationSpeed = (SeekBar) findViewById(R.id.seekBarRotationSpeed);
		sRotationSpeed.setMax(19);
		sRotationSpeed.setProgress(rotationSpeed);
	}

	/**
	 * When the default-colour button is checked, an empty path is stored even if a picture was
	 * picked earlier.
	 */
	private void saveSettings() {
		SharedPreferences.Editor editor = prefs.edit();

		if (((RadioButton) findViewById(R.id.rbDefaultColor)).isChecked()) {
			editor.putString(getString(R.string.CUSTOM_TEXTURE_FILE), "");
		} else {
			editor.putString(getString(R.string.CUSTOM_TEXTURE_FILE),
					texturePath);
		}

		// save all the slider bars' values
		SeekBar sRadius = (SeekBar) findViewById(R.id.seekBarMoveSpeed);
		editor.putInt(getString(R.string.RADIUS_SPEED), sRadius.getProgress());

		SeekBar sMovePattern = (SeekBar) findViewById(R.id.seekBarMovePattern);
		editor.putInt(getString(R.string.MOVE_PATTERN),
				sMovePattern.getProgress());

		SeekBar sParticleCount = (SeekBar) findViewById(R.id.seekBarHeartCount);
		editor.putInt(getString(R.string.PARTICLE_COUNT),
				sParticleCount.getProgress());

		SeekBar sScaleSpeed = (SeekBar) findViewById(R.id.seekBarGrowSpeed);
		editor.putInt(getString(R.string.SCALE_SPEED),
				sScaleSpeed.getProgress());

		SeekBar sRotationSpeed = (SeekBar) findViewById(R.id.seekBarRotationSpeed);
		editor.putInt(getString(R.string.ROTATION_SPEED),
				sRotationSpeed.getProgress());

		editor.commit();

		// toggle settings changing flag
		SharedPreferences signalingPrefs = this.getApplicationContext()
				.getSharedPreferences(
						getString(R.string.SIGNALING_PREFS_NAME),
						Context.MODE_PRIVATE);

		// Flipping the value means every save changes this file, even when no setting changed. The
		// default true makes the first save write false.
		boolean flag = signalingPrefs.getBoolean("SET", true);
		flag = !flag;

		// apply
		editor = signalingPrefs.edit();
		editor.putBoolean("SET", flag);
		editor.commit();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared for every result, so the next onStop saves again.
		pickingImage = false;
		switch (requestCode) {
		case PICK_REQUEST:
			if (resultCode == RESULT_OK) {
				Uri selectedImage = data.getData();
				// The picked content URI is turned into a file path through the MediaStore DATA
				// column. Only the first row is read. A pick that gives no path falls back as a
				// cancel does.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				String picturePath = null;
				if (cursor != null) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (cursor.moveToFirst() && columnIndex >= 0)
						picturePath = cursor.getString(columnIndex);
					cursor.close();
				}

				// A pick that gives no path clears the custom image and selects the default-colour
				// button.
				texturePath = picturePath != null ? picturePath : "";

				((RadioGroup) findViewById(R.id.rgImageSelect))
						.check(picturePath != null ? R.id.rbCustomImage : R.id.rbDefaultColor);
			} else {
				((RadioGroup) findViewById(R.id.rgImageSelect))
						.check(R.id.rbDefaultColor);
				texturePath = "";
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {

		// Only when Chartboost reports it did not handle the press does the normal back behaviour
		// run.
		if (!chartboost.onBackPressed())
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Chartboost is set up before the layout is built, so the onStart that follows can use it.
		chartboost = Chartboost.sharedChartboost();
		String appId = "YOUR_CHARTBOOST_APP_ID";
		String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";

		// Configure Chartboost
		chartboost.onCreate(this, appId, appSignature, chartboostDelegate);
		handler = new Handler();

		setContentView(R.layout.settings_screen);

		pickingImage = false;
		// Prefs must be assigned before loadSettings, which reads from it.
		prefs = this.getApplicationContext().getSharedPreferences(
				getString(R.string.SHARED_PREFS_NAME), Context.MODE_PRIVATE);

		loadSettings();

		((RadioButton) findViewById(R.id.rbCustomImage))
				.setOnClickListener(pickImageListener);

		((Button) findViewById(R.id.btnAbout))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showDialog(ABOUT_DIALOG);
					}
				});

		// A nonzero result ends onCreate here, so the banner and interstitial are never set up and
		// interstitial stays null.
		if (com.google.android.gms.common.d.a(getBaseContext()) != 0)
			return;

		// Look up the AdView as a resource and load a request.

		adView = (com.google.android.gms.ads.AdView) this
				.findViewById(R.id.adView);
		com.google.android.gms.ads.c adRequest = new com.google.android.gms.ads.c.a().a();
		adView.a(adRequest);

		// Prepare the interstitial ad
		interstitial = new com.google.android.gms.ads.f(this);
		interstitial.a("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");

		// Set Ad Listener to use the callbacks below
		interstitial.a(new a_2() {
			@Override
			public void a() {
				// The interstitial's a() is only called while the screen has not stopped.
				if (!stopped)
					interstitial.a();
			}

			@Override
			public void c() {
				stopped = true;
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The activity calls this only the first time a dialog id is shown; later shows reuse the
		// dialog and go only through onPrepareDialog.
		Dialog dialog = null;
		switch (id) {

		case ABOUT_DIALOG:
			dialog = new Dialog(ValentineHeartSettingsAct.this,
					R.style.CodeFont);
			dialog.setContentView(R.layout.about_dlg);

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					aboutShowing = false;
				}
			});

			((Button) dialog.findViewById(R.id.btnClose))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Uses the aboutDialog field, which is set just below before the
							// dialog can be shown.
							aboutDialog.dismiss();
						}
					});

			aboutDialog = dialog;
			break;
		}

		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		chartboost.onDestroy(this);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case ABOUT_DIALOG:
			aboutShowing = true;
			// Runs on every show of the dialog, so the animation restarts after 250 ms each time
			// it opens.
			handler.postDelayed(ratingAnimator, 250);

			break;
		}
	}

	private Runnable ratingAnimator = new Runnable() {

		@Override
		public void run() {

			if (aboutDialog != null && aboutShowing) {
				// ratingValue steps by 0.5 every 150 ms: 0.5, 1.0 … 4.0, and then 4.5 exceeds 4
				// and resets to 0, so one cycle is 9 steps. The value carries over between
				// openings.
				ratingValue += 0.5f;
				if (ratingValue > 4)
					ratingValue = 0;
				((RatingBar) aboutDialog.findViewById(R.id.ratingBar1))
						.setRating(ratingValue);
				handler.postDelayed(ratingAnimator, 150);
			}
		}
	};

	private View.OnClickListener pickImageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Set before the picker starts, because launching it stops this activity.
			pickingImage = true;
			Intent i = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			startActivityForResult(i, PICK_REQUEST);
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// An interstitial is requested on every start, including the return from the image picker.
		chartboost.onStart(this);

		// Show an interstitial
		chartboost.showInterstitial();

	}

	@Override
	protected void onStop() {
		super.onStop();

		// A stop caused by the picker is skipped, so settings are saved and Chartboost is stopped
		// only when the user actually leaves the screen.
		if (!pickingImage) {
			saveSettings();
			stopped = true;
			chartboost.onStop(this);
		}

	}
}
