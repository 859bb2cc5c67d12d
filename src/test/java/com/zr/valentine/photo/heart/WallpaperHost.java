/*
 * Builds the service and sets the GLES version its ActivityManager reports before the engine
 * exists. It then creates the engine and calls onCreate with the engine's own surface holder. The
 * other methods replay the host's later calls in system order. Engine fields are read by name
 * through reflection, and await polls a condition every 10 ms for up to 20 s on the calling
 * thread.
 */
package com.zr.valentine.photo.heart;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.threed.jpct.FrameBuffer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the wallpaper host's part, as the system does: builds the service on a device reporting
 * the given GLES version, creates its engine and hands it the engine's surface holder.
 */
class WallpaperHost {
	final ValentineHeartPhoto3DSvc service;
	final WallpaperService.Engine engine;
	final SurfaceHolder holder;

	WallpaperHost(int glEsVersion) {
		service = Robolectric.buildService(ValentineHeartPhoto3DSvc.class).create().get();
		ConfigurationInfo info = new ConfigurationInfo();
		info.reqGlEsVersion = glEsVersion;
		shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE))
				.setDeviceConfigurationInfo(info);
		engine = service.onCreateEngine();
		holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
	}

	void showSurface(int width, int height) {
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGB_565, width, height);
	}

	/** The host reports visibility through the engine's own flag, then tells the engine. */
	void setVisible(boolean visible) {
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mReportedVisible", visible);
		engine.onVisibilityChanged(visible);
	}

	<T> T field(String name) {
		// The caller's type decides the cast, so a wrong type fails there with ClassCastException.
		return ReflectionHelpers.getField(engine, name);
	}

	/** Waits until the GL thread has displayed the given number of frames. */
	FrameBuffer awaitFrames(int frames) throws InterruptedException {
		// The null check comes first because frameBuffer stays unset until the engine has made
		// one.
		await(() -> field("frameBuffer") != null
				&& ((FrameBuffer) field("frameBuffer")).getFramesDisplayed() >= frames);
		return field("frameBuffer");
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("The GL thread did not get there");
			Thread.sleep(10);
		}
	}

	/**
	 * For a GLEngine this order matters: its onSurfaceDestroyed waits for the GL thread to release
	 * the surface, and its onDestroy joins the thread.
	 */
	void destroy() {
		setVisible(false);
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
	}
}
