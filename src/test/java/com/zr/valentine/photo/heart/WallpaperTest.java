package com.zr.valentine.photo.heart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.threed.jpct.Object3D;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wallpaper's jobs, started as the wallpaper host starts them. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	private static int clientVersion() {
		EGL10 egl = (EGL10) EGLContext.getEGL();
		int[] version = new int[1];
		assertTrue(egl.eglQueryContext(egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY),
				egl.eglGetCurrentContext(), 0x3098, version));
		return version[0];
	}

	@Test
	public void gles2DeviceGetsVersion2ContextAndShader() throws Exception {
		WallpaperHost host = new WallpaperHost(0x20000);
		host.showSurface(480, 800);
		host.awaitFrames(1);
		assertEquals(2, clientVersion());
		assertNotNull(((Object3D) host.field("heartObject")).getShader());
		host.destroy();
	}

	@Test
	public void deviceWithoutGles2GetsVersion1ContextWithoutShader() throws Exception {
		WallpaperHost host = new WallpaperHost(0);
		host.showSurface(480, 800);
		host.awaitFrames(1);
		assertEquals(1, clientVersion());
		assertNull(((Object3D) host.field("heartObject")).getShader());
		host.destroy();
	}

	@Test
	public void sceneHoldsHeartRedObjectAndParticlesFromPreferences() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(app.getString(R.string.SHARED_PREFS_NAME), Context.MODE_PRIVATE).edit()
				.putInt(app.getString(R.string.PARTICLE_COUNT), 3).commit();
		WallpaperHost host = new WallpaperHost(0x20000);
		host.showSurface(480, 800);
		host.awaitFrames(1);
		Particle[] particles = host.field("particles");
		assertEquals(35, particles.length);
		assertEquals(37, ((World) host.field("world")).getSize());
		TextureManager textures = TextureManager.getInstance();
		assertEquals(textures.getTextureID("custom"), ((Object3D) host.field("heartObject")).getTextureID());
		assertEquals(textures.getTextureID("red"), ((Object3D) host.field("redObject")).getTextureID());
		assertEquals(textures.getTextureID("heart"), particles[0].object.getTextureID());
		host.destroy();
	}
}
