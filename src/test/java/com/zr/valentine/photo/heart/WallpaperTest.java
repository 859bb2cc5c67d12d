/*
 * Tests the wallpaper engine in two ways. With WallpaperHost.showSurface the real GL thread draws,
 * and the test waits for frames before checking the EGL context, the scene and the frame buffer.
 * With sceneOnTestThread no surface is shown, so the test calls the renderer itself and moves the
 * main looper clock with advance, which makes each frame's elapsed time exact. Preferences are
 * written before the host is built, so the scene is made from them.
 */
package com.zr.valentine.photo.heart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Object3D;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** The wallpaper's jobs, started as the wallpaper host starts them. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	private static SharedPreferences prefs(int name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(key(name), Context.MODE_PRIVATE);
	}

	private static String key(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The host without a surface: the test makes the renderer calls itself, on one thread. */
	private static WallpaperHost sceneOnTestThread() {
		// No surface is shown, so nothing else draws and every renderer call happens on the test
		// thread. Null gl and config are passed because the scene is built without a GL context.
		WallpaperHost host = new WallpaperHost(0x20000);
		renderer(host).onSurfaceCreated(null, null);
		renderer(host).onSurfaceChanged(null, 480, 800);
		return host;
	}

	private static GLWallpaperService.GLRenderer renderer(WallpaperHost host) {
		return (GLWallpaperService.GLRenderer) host.engine;
	}

	private static File photo(int width, int height) throws Exception {
		File file = File.createTempFile("photo", ".png");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank image of the given size; only its dimensions matter to the tests.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * The tests read 16 as the default texture and 256 as a loaded photo.
	 */
	private static int customTextureWidth() {
		return TextureManager.getInstance().getTexture("custom").getWidth();
	}

	private static int clientVersion() {
		EGL10 egl = (EGL10) EGLContext.getEGL();
		int[] version = new int[1];
		// Queries the client version of the context that EGL reports as current; the tests expect
		// 2 or 1.
		assertTrue(egl.eglQueryContext(egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY),
				egl.eglGetCurrentContext(), 0x3098, version));
		return version[0];
	}

	@Test
	public void gles2DeviceGetsVersion2ContextAndShader() throws Exception {
		WallpaperHost host = new WallpaperHost(0x20000);
		host.showSurface(480, 800);
		host.awaitFrames(1);
		// A GLES 2 device gets a version 2 context and a shader, with FrameBuffer.getGL null. The
		// next test shows the reverse for a device that reports 0.
		assertEquals(2, clientVersion());
		assertNotNull(((Object3D) host.field("heartObject")).getShader());
		assertNull(((FrameBuffer) host.field("frameBuffer")).getGL());
		host.destroy();
	}

	@Test
	public void deviceWithoutGles2GetsVersion1ContextWithoutShader() throws Exception {
		WallpaperHost host = new WallpaperHost(0);
		host.showSurface(480, 800);
		host.awaitFrames(1);
		assertEquals(1, clientVersion());
		assertNull(((Object3D) host.field("heartObject")).getShader());
		assertNotNull(((FrameBuffer) host.field("frameBuffer")).getGL());
		host.destroy();
	}

	@Test
	public void sceneHoldsHeartRedObjectAndParticlesFromPreferences() throws Exception {
		prefs(R.string.SHARED_PREFS_NAME).edit().putInt(key(R.string.PARTICLE_COUNT), 3).commit();
		WallpaperHost host = new WallpaperHost(0x20000);
		host.showSurface(480, 800);
		host.awaitFrames(1);
		Particle[] particles = host.field("particles");
		// A count of 3 gives 35 particles (0 gives 20 below, and no stored value gives 45). The
		// world holds them plus the heart and red objects.
		assertEquals(35, particles.length);
		assertEquals(37, ((World) host.field("world")).getSize());
		TextureManager textures = TextureManager.getInstance();
		assertEquals(textures.getTextureID("custom"), ((Object3D) host.field("heartObject")).getTextureID());
		assertEquals(textures.getTextureID("red"), ((Object3D) host.field("redObject")).getTextureID());
		assertEquals(textures.getTextureID("heart"), particles[0].object.getTextureID());
		host.destroy();
	}

	@Test
	public void framesMoveParticlesFadeAndRestartThemAndTurnObjects() {
		WallpaperHost host = sceneOnTestThread();
		Particle[] particles = host.field("particles");
		Particle first = particles[1];
		Particle fading = particles[42];
		Particle last = particles[44];
		float radius = first.radius, angle = first.angle, lastRadius = last.radius;
		FrameBuffer buffer = host.field("frameBuffer");

		renderer(host).onDrawFrame(null); // under 10 ms since the last frame: sleeps 10 ms only
		assertEquals(0, buffer.getFramesDisplayed());
		assertEquals(radius, first.radius, 0f);

		advance(30);
		renderer(host).onDrawFrame(null); // 40 ms at the default speeds
		assertEquals(1, buffer.getFramesDisplayed());
		// Default speeds per ms are 0.03 for radius, 0.0007 for angle and 0.0048 for scale. After
		// 40 ms the first particle is at radius +1.2, angle +0.028 and scale 1.192.
		assertEquals(radius + 40 * 0.03f, first.radius, 1e-4f);
		assertEquals(angle + 40 * 0.0007f, first.angle, 1e-5f);
		assertEquals(1 + 40 * 0.0048f, first.scale, 1e-5f);
		assertEquals(1 + 40 * 0.0048f, first.object.getScale(), 1e-5f);
		assertEquals(first.radius * (float) Math.sin(first.angle), first.object.getTranslation().x, 1e-4f);
		assertEquals(lastRadius + 40 * 0.03f, last.radius, 1e-4f);
		assertEquals((int) ((85 - fading.radius) * 0.9411765f), fading.object.getTransparency());
		assertEquals(7, first.object.getTransparency());
		// Each ms turns the heart by 0.001 and the red object by −0.001, so 40 ms gives ±0.04.
		assertEquals(0.04f, ((Object3D) host.field("heartObject")).getRotationY(), 1e-6f);
		assertEquals(-0.04f, ((Object3D) host.field("redObject")).getRotationY(), 1e-6f);

		advance(3000);
		renderer(host).onDrawFrame(null); // a 3 s gap counts as 500 ms
		// The 3 s gap counts as 500 ms, so the first particle has moved for 540 ms in all. The
		// last one passed its limit and restarted at radius 0, scale 1 and transparency 7.
		assertEquals(radius + 540 * 0.03f, first.radius, 1e-3f);
		assertEquals(0f, last.radius, 0f);
		assertEquals(1f, last.scale, 0f);
		assertEquals(7, last.object.getTransparency());
		host.destroy();
	}

	@Test
	public void surfaceSizeSetsFrameBufferAndCameraDistance() throws Exception {
		WallpaperHost host = new WallpaperHost(0x20000);
		host.showSurface(480, 800);
		FrameBuffer buffer = host.awaitFrames(1);
		assertEquals(480, buffer.getWidth());
		assertEquals(800, buffer.getHeight());
		World world = host.field("world");
		// Camera z is −25 − 30 × width/height: −43 for 480×800, and −75 after the switch to
		// 800×480.
		assertEquals(-25f - 0.6f * 30f, world.getCamera().getPosition().z, 1e-4f);

		host.engine.onSurfaceChanged(host.holder, PixelFormat.RGB_565, 800, 480);
		// The resize reaches the GL thread asynchronously, so the test polls for the new frame
		// buffer.
		WallpaperHost.await(() -> ((FrameBuffer) host.field("frameBuffer")).getWidth() == 800);
		assertEquals(480, ((FrameBuffer) host.field("frameBuffer")).getHeight());
		assertEquals(-25f - (800 / 480f) * 30f, world.getCamera().getPosition().z, 1e-4f);
		host.destroy();
	}

	@Test
	public void swipeAddsCappedBoostThatDecaysEachFrame() {
		WallpaperHost host = sceneOnTestThread();
		// The first offset has no earlier time to measure against, so it adds nothing. 0.25 over
		// the next 50 ms gives 0.25 / 50 × 35 = 0.175, and 0.5 over the following 50 ms brings the
		// boost to the 0.35 cap.
		host.engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
		assertEquals(0f, (float) host.field("boost"), 0f);
		advance(50);
		host.engine.onOffsetsChanged(0.25f, 0f, 0.25f, 0f, 0, 0);
		assertEquals(0.25f / 50 * 35, (float) host.field("boost"), 1e-6f);
		advance(50);
		host.engine.onOffsetsChanged(0.75f, 0f, 0.25f, 0f, 0, 0);
		assertEquals(0.35f, (float) host.field("boost"), 0f);

		renderer(host).onDrawFrame(null);
		// Each frame multiplies the boost by 0.95 and adds it to the heart's turn: 100 ms × 0.001
		// + 0.3325 = 0.4325.
		assertEquals(0.35f * 0.95f, (float) host.field("boost"), 1e-6f);
		assertEquals(100 * 0.001f + 0.35f * 0.95f, ((Object3D) host.field("heartObject")).getRotationY(), 1e-6f);
		host.destroy();
	}

	@Test
	public void settingsSignalReloadsSceneOnNextVisibleFrame() {
		WallpaperHost host = sceneOnTestThread();
		assertEquals(45, ((Particle[]) host.field("particles")).length);
		prefs(R.string.SHARED_PREFS_NAME).edit().putInt(key(R.string.PARTICLE_COUNT), 0).commit();
		// Writing the SET flag signals a change. The reload happens only on a frame drawn while
		// visible, and a count of 0 then gives 20 particles and 22 world objects.
		prefs(R.string.SIGNALING_PREFS_NAME).edit().putBoolean("SET", false).commit();

		advance(20);
		renderer(host).onDrawFrame(null); // hidden: the reload waits
		assertEquals(45, ((Particle[]) host.field("particles")).length);

		host.setVisible(true);
		advance(20);
		renderer(host).onDrawFrame(null);
		assertEquals(20, ((Particle[]) host.field("particles")).length);
		assertEquals(22, ((World) host.field("world")).getSize());
		host.destroy();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photoGivesCroppedSquareTexture() throws Exception {
		// Mounted storage lets the photo load, and a wide photo and a tall photo both become a 256
		// × 256 texture.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (File photo : new File[] { photo(600, 300), photo(300, 700) }) {
			prefs(R.string.SHARED_PREFS_NAME).edit().putString(key(R.string.CUSTOM_TEXTURE_FILE), photo.getPath())
					.commit();
			WallpaperHost host = sceneOnTestThread();
			assertEquals(256, customTextureWidth());
			assertEquals(256, TextureManager.getInstance().getTexture("custom").getHeight());
			host.destroy();
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photoNotAvailableGivesDefaultTextureAndRetries() throws Exception {
		File photo = photo(300, 300);
		prefs(R.string.SHARED_PREFS_NAME).edit().putString(key(R.string.CUSTOM_TEXTURE_FILE), photo.getPath())
				.commit();
		// Unmounted storage gives the default texture and a retry after 10 s: at 9990 ms nothing
		// has changed, and at 10000 ms the photo loads.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		WallpaperHost host = sceneOnTestThread();
		assertEquals(16, customTextureWidth());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		advance(9990);
		assertEquals(16, customTextureWidth());
		advance(10);
		assertEquals(256, customTextureWidth());
		host.destroy();

		// A missing file is retried after 30 s instead; the rename makes the file appear between
		// load attempts.
		File missing = new File(photo.getPath() + ".later");
		missing.deleteOnExit();
		prefs(R.string.SHARED_PREFS_NAME).edit().putString(key(R.string.CUSTOM_TEXTURE_FILE), missing.getPath())
				.commit();
		host = sceneOnTestThread();
		assertEquals(16, customTextureWidth());
		assertTrue(photo.renameTo(missing));
		advance(29990);
		assertEquals(16, customTextureWidth());
		advance(10);
		assertEquals(256, customTextureWidth());
		host.destroy();
	}

	@Test
	public void surfaceFactoryRetriesUntilTheWindowSurfaceIsMade() {
		EGLSurface made = new EGLSurface() {
		};
		int[] calls = { 0 };
		EGL10 egl = (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] { EGL10.class },
				(proxy, method, args) -> ++calls[0] == 1 ? EGL10.EGL_NO_SURFACE : made);
		assertSame(made, new RetryingSurfaceFactory().createSurface(egl, null, null, new Object()));
		// Two calls in all: one retry after the failure and none after success.
		assertEquals(2, calls[0]);
	}

	@Test
	public void hiddenStopsContinuousDrawingAndVisibleResumesIt() throws Exception {
		WallpaperHost host = new WallpaperHost(0x20000);
		host.showSurface(480, 800);
		host.setVisible(true);
		FrameBuffer buffer = host.awaitFrames(3);
		host.setVisible(false);
		// 100 ms lets a frame in progress finish. A further 300 ms with no new frame shows that
		// drawing stopped while hidden.
		Thread.sleep(100);
		int frames = buffer.getFramesDisplayed();
		Thread.sleep(300);
		assertEquals(frames, buffer.getFramesDisplayed());
		host.setVisible(true);
		host.awaitFrames(frames + 3);
		host.destroy();
	}
}
