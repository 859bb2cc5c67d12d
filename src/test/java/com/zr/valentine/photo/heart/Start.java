/*
 * Drives the wallpaper through WallpaperHost until its GL thread has shown 30 frames, then prints
 * the scene read from the engine's fields and textures. It then tears the host down, opens the
 * settings screen and prints each slider as progress/max along with the image choice. Nothing is
 * asserted: a run fails only through the 20 s frame wait or an exception while reading the scene.
 */
package com.zr.valentine.photo.heart;

import android.widget.RadioButton;
import android.widget.SeekBar;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Object3D;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start, run by `mvn -q test -Dtest=Start`: plays only the hosts' part. The wallpaper host
 * starts the wallpaper on a GLES 2 device and lets its GL thread draw; the launcher opens the
 * settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// 0x20000 is the reqGlEsVersion encoding of OpenGL ES 2.0.
		WallpaperHost host = new WallpaperHost(0x20000);
		host.showSurface(480, 800);
		// While visible the engine keeps drawing, and the 30-frame wait depends on that.
		host.setVisible(true);
		FrameBuffer buffer = host.awaitFrames(30);
		World world = host.field("world");
		Particle[] particles = host.field("particles");
		Object3D heart = host.field("heartObject");
		System.out.println("Wallpaper: " + buffer.getFramesDisplayed() + " frames drawn through the GL thread on a "
				+ buffer.getWidth() + "x" + buffer.getHeight() + " frame buffer");
		System.out.println("  world holds " + world.getSize() + " objects: heart (" + heart.getVertexCount()
				+ " vertices, shader " + (heart.getShader() != null) + "), red object and " + particles.length + " particles");
		for (String name : new String[] { "custom", "red", "heart" }) {
			Texture texture = TextureManager.getInstance().getTexture(name);
			System.out.println("  texture " + name + ": " + texture.getWidth() + "x" + texture.getHeight());
		}
		System.out.println("  camera at " + world.getCamera().getPosition() + ", heart turned by "
				+ heart.getRotationY());
		// The host is destroyed before the settings screen opens, so the GL thread has exited and
		// released its EGL objects.
		host.destroy();

		ActivityController<ValentineHeartSettingsAct> launcher = Robolectric
				.buildActivity(ValentineHeartSettingsAct.class).setup();
		ValentineHeartSettingsAct screen = launcher.get();
		StringBuilder sliders = new StringBuilder();
		for (int id : new int[] { R.id.seekBarMoveSpeed, R.id.seekBarMovePattern, R.id.seekBarHeartCount,
				R.id.seekBarGrowSpeed, R.id.seekBarRotationSpeed }) {
			SeekBar bar = screen.findViewById(id);
			sliders.append(' ').append(bar.getProgress()).append('/').append(bar.getMax());
		}
		System.out.println("Settings screen: sliders" + sliders + "; image: "
				+ (((RadioButton) screen.findViewById(R.id.rbDefaultColor)).isChecked() ? "default colour"
						: "custom image"));
		// The full lifecycle lets the screen's stop save its values as it would on a device.
		launcher.pause().stop().destroy();
	}
}
