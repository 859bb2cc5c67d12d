package com.zr.valentine.photo.heart;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.GLSLShader;
import com.threed.jpct.Light;
import com.threed.jpct.Loader;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/*
 * The live wallpaper service itself....
 * 
 */
public class ValentineHeartPhoto3DSvc extends GLWallpaperService {

	// Heart engine...
	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new HeartEngine();

	}

	// Heart engine
	// implements preference changed listener
	// implements surface renderer
	class HeartEngine extends GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener, GLWallpaperService.GLRenderer {

		private FrameBuffer frameBuffer;
		private World world;

		// 3 objects
		// The main heart that is drawn
		// The particles
		// The red heart thing that wiggles around the main heart, 
		private Object3D heartObject;
		private Object3D redObject;

		private Particle[] particles;

		private GLSLShader shader;

		private long lastFrameTime;

		// Algorithm parameters	
		private int particleCount = 20;

		private float rotationSpeed = 0.0001f;
		private float radiusSpeed = 0.01f;
		private float scaleSpeed = 0.0008f;
		
		// Constants
		private final float maxRadius = 85f;
		private final float fadeStartRadius = maxRadius * 0.9f;			
		private final int maxTransparency = 7; 
		private final float fadeScale = 0.9411765f;	


			private float boost;
		private final float boostDecay = 0.95f;			

		// Wallpaper offset parameters
		private float lastOffset;
		private long lastOffsetTime;

				// Used for move pattern
		private float phaseStep = 0.5f;

		// Custom texture
		private String customTexturePath;
	
				// Rotation speeds, photo transformations...
		private float baseRotationRate = 0.001f;

				// Frame rate
		private final int minFrameInterval = 10;  // 100 f/s
		private final int maxFrameInterval = 500; // 2 f/s

		private Handler handler;
		private final int defaultRetryDelayMs = 10000;

		// Render mode
		private boolean useFallback;

		private ReentrantLock renderLock = new ReentrantLock(true);
		private boolean pendingReload = false;

		public HeartEngine() {
			super();
			
					useFallback = false;
		}

		/*
		 * Loads the custom texture, retries later through the handler if it is not available
		 */
		private void loadCustomTexture() {
			try {
				// Every branch registers a "custom" texture before it returns, so the heart always
				// has one to bind. A retry only replaces it later.
				if (customTexturePath == "") {
					// Load default texture
					Bitmap texture = loadRawBitmap(R.raw.red_texture);
					Texture tex = new Texture(texture);
					if (!TextureManager.getInstance().containsTexture("custom")) {
						TextureManager.getInstance().addTexture("custom", tex);
					} else {
						TextureManager.getInstance().replaceTexture("custom", tex);
					}
				} else {
					// SD card not mounted? Delay and try again
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						// Load default texture
						Bitmap texture = loadRawBitmap(R.raw.red_texture);
						Texture tex = new Texture(texture);
						if (!TextureManager.getInstance().containsTexture("custom")) {
							TextureManager.getInstance().addTexture("custom", tex);
						} else {
							TextureManager.getInstance().replaceTexture("custom", tex);
						}
						
						// a handler for reloading the picture...
						handler.postDelayed(new Runnable() {
							public void run() {
								renderLock.lock();
								loadCustomTexture();
								renderLock.unlock();
							}
						}, defaultRetryDelayMs);
					} else {
						// Load custom texture
						Bitmap texture = loadPhoto(customTexturePath);
						Texture tex = new Texture(texture);
						if (!TextureManager.getInstance().containsTexture("custom")) {
							TextureManager.getInstance().addTexture("custom", tex);
						} else {
							TextureManager.getInstance().replaceTexture("custom", tex);
						}
					}
				}
			} catch (Exception e) {
				// Just to be sure -> load default texture
				Bitmap texture = loadRawBitmap(R.raw.red_texture);
				Texture tex = new Texture(texture);
				if (!TextureManager.getInstance().containsTexture("custom")) {
					TextureManager.getInstance().addTexture("custom", tex);
				} else {
					TextureManager.getInstance().replaceTexture("custom", tex);
				}
				
				// If a custom picture is set, try to load it again later
				if (customTexturePath != "") {
					// After a load failure the retry waits three times longer, 30 s, and only when
					// a photo path is set.
					handler.postDelayed(new Runnable() {
						public void run() {
							renderLock.lock();
							loadCustomTexture();
							renderLock.unlock();
						}
					}, defaultRetryDelayMs * 3);
				}
			}
		}

		private Bitmap loadRawBitmap(int id) {
			InputStream in = getResources().openRawResource(id);
			try {
				// Transform resource into bitmap
				return BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				return null;
			} finally {
				try {
					in.close();
				} catch (Exception e) {
					// Ignore.
				}
			}
		}

		private void createParticles() {
			// First create a quad as particle base object
			float[] verts = new float[] { 
					-10f, -10f, 0f,
					-10f, 10f, 0f,
					10f, 10f, 0f, 
					10f, -10f, 0f };

			float[] texCoords = new float[] { 
					0f, 0f, 
					0f, 1f, 
					1f, 1f, 
					1f, 0f };

			int[] indices = new int[] {0, 1, 2, 0, 2, 3};

			// This is a 20x20 quad made of two triangles (0-1-2, 0-2-3) with UVs on its corners.
			// Additive blending and no lighting make the particles glow over the scene.
			Object3D baseObject = new Object3D(verts, texCoords, indices,
					TextureManager.getInstance().getTextureID("heart"));
			baseObject.setTransparency(maxTransparency);
			baseObject.setTransparencyMode(Object3D.TRANSPARENCY_MODE_ADD);
			baseObject.setLighting(Object3D.LIGHTING_NO_LIGHTS);

			// Now create the particle array
			particles = new Particle[particleCount];
			
			// create particle array
			float radiusStep = maxRadius / particleCount;
			// The array length equals particleCount, which updateParticles relies on. Both are set
			// from the same loadPreferences call.
			for (int i = 0; i < particleCount; i++) {
				float angle = i * phaseStep;
				particles[i] = new Particle(baseObject.cloneObject(), i * radiusStep,	angle);
				world.addObject(particles[i].object);
			}
		}

		private void loadModels() {
			InputStream modelStream = getApplicationContext().getResources().openRawResource(R.raw.serce);
			Object3D[] models = Loader.load3DS(modelStream, 1.1f);
			try {
				modelStream.close();
			} catch (Exception e) {
				// can't help it
			}

			heartObject = models[0];
			heartObject.setTransparency(-1);
			heartObject.build();
			heartObject.setTexture("custom");

			// Shader only in GLES 2 mode
			if (!useFallback) {
				heartObject.setShader(shader);
			}

			world.addObject(heartObject);
			redObject = models[1];
			redObject.setTransparency(-1);
			redObject.build();
			redObject.setTexture("red");
						// Shader only in GLES 2 mode
			if (!useFallback) {
				redObject.setShader(shader);
			}
			
						// Red object -> main world
			world.addObject(redObject);

			createParticles();
		}

		private void loadShader() {
			// Load vertex and fragment shader from resources...
			InputStream is = getApplicationContext().getResources().openRawResource(R.raw.phong_vp);
			String vertexShader = Loader.loadTextFile(is);
			InputStream fragmentStream = getApplicationContext().getResources().openRawResource(R.raw.phong_fp);
			String fragmentShader = Loader.loadTextFile(fragmentStream);
			// Create shader
			shader = new GLSLShader(vertexShader, fragmentShader);
			// Cleanup
			try {
				is.close();
				fragmentStream.close();
			} catch (Exception e) {
				// can't help it
			}
		}

		private void loadTextures() {
			// Red texture for particles
			Bitmap texture = loadRawBitmap(R.raw.red_texture);
			Texture tex = new Texture(texture);
			if (!TextureManager.getInstance().containsTexture("red")) {
				TextureManager.getInstance().addTexture("red", tex);
			} else {
				TextureManager.getInstance().replaceTexture("red", tex);
			}

			// The heart object uses a default texture
			texture = loadRawBitmap(R.raw.heart_texture);
			tex = new Texture(texture, true);
			if (!TextureManager.getInstance().containsTexture("heart")) {
				TextureManager.getInstance().addTexture("heart", tex);
			} else {
				TextureManager.getInstance().replaceTexture("heart", tex);
			}

			// Load custom texture
			loadCustomTexture();
		}

		private Bitmap loadPhoto(String path) {
			try {
				// Load bitmap
				BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
				setSampleSize(path, decodeOptions, 256);
				Bitmap tempImage = BitmapFactory.decodeFile(path, decodeOptions);
				Bitmap itemImage = null;
				// Scale image to 256x256
				if (tempImage.getWidth() > tempImage.getHeight()) {
					// Scale and crop horizontally
					int scaledWidth = (int) ((256f / tempImage.getHeight()) * tempImage.getWidth());
					Bitmap temp = Bitmap.createScaledBitmap(tempImage, scaledWidth, 256, true);
					itemImage = Bitmap.createBitmap(temp, (int) ((scaledWidth - 256) / 2f), 0, 256, 256);
				} else {
					// Scale and crop vertically
					int scaledHeight = (int) ((256f / tempImage.getWidth()) * tempImage.getHeight());
					Bitmap temp = Bitmap.createScaledBitmap(tempImage, 256, scaledHeight, true);
					itemImage = Bitmap.createBitmap(temp, 0, (int) ((scaledHeight - 256) / 2f), 256, 256);
				}
				// Any failure, including running out of memory, returns null instead of throwing.
				return itemImage;
			} catch (OutOfMemoryError e) {
				// Well, this is bad
				return null;
			} catch (Exception e) {
				// Well...
				return null;
			}
		}

		private void setSampleSize(String path, BitmapFactory.Options decodeOptions, int targetSize) {
			decodeOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, decodeOptions);
			decodeOptions.inJustDecodeBounds = false;
			int scale = 1;
			if (decodeOptions.outWidth > targetSize || decodeOptions.outHeight > targetSize) {
				// The smaller of the two rounded ratios is kept, so the shorter side still reaches
				// about the target size. For example, 1000x600 gives round(2.34) = 2 and
				// round(3.9) = 4, so inSampleSize is 2 and the decode is 500x300.
				scale = Math.round((float) decodeOptions.outHeight / (float) targetSize);
				int scaleW = Math.round((float) decodeOptions.outWidth / (float) targetSize);
				// Use the smaller factor so the shorter side still covers the target size
				if (scale >= scaleW) {
					scale = scaleW;
				}
			}
			decodeOptions.inSampleSize = scale;
		}

		// World object
		private void createWorld() {
			world = new World();
			SimpleVector sv = new SimpleVector();
			Light sun = new Light(world);
			sv.z = -50;
			sv.y = -13;
			sun.setPosition(sv);
			world.setAmbientLight(20, 20, 20);
			world.getCamera().moveCamera(2, 50f);
		}

		private void loadPreferences() {
			SharedPreferences prefs = getApplicationContext().getSharedPreferences(
					getString(R.string.SHARED_PREFS_NAME),
					Context.MODE_PRIVATE
			);
			
			// Load rotation speed
			rotationSpeed = (prefs.getInt(getString(R.string.ROTATION_SPEED), 6) + 1) * 0.0001f;
			radiusSpeed = (prefs.getInt(getString(R.string.RADIUS_SPEED), 2) + 1) * 0.01f;
			scaleSpeed = ScaleCurves.scaleValues[prefs.getInt(getString(R.string.SCALE_SPEED), 5)];
			
			int movePattern = prefs.getInt(getString(R.string.MOVE_PATTERN), 4);
			phaseStep = (movePattern + 1) * 0.1f;
			
			// The default index 5 gives (5+4)*5 = 45 particles. Index 0 gives 20.
			particleCount = (prefs.getInt(getString(R.string.PARTICLE_COUNT), 5) + 4) * 5;
			customTexturePath = prefs.getString(getString(R.string.CUSTOM_TEXTURE_FILE), "");
		}

		// GLES 2 properly supported?
		private boolean supportsGles2() {
			final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
			// The major GLES version is held in the upper 16 bits, so 0x20000 means 2.0.
			return configurationInfo.reqGlEsVersion >= 0x20000; // 0x20000 = 131072                            
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			handler = new Handler();
			if (supportsGles2()) {
				try {
					// useFallback is read on the render side in onSurfaceCreated, onSurfaceChanged
					// and loadModels, so each branch sets it together with the renderer.
					setRenderer(this);
					useFallback = false;
				} catch (RuntimeException e) {
					// fall back to GLES 1
					setEGLContextFactory(new Gles1ContextFactory());
					setRenderer(this);
					useFallback = true;
				}
			} else {
				// The GLES 1 context factory is installed before setRenderer is called.
				setEGLContextFactory(new Gles1ContextFactory());
				useFallback = true;
				setRenderer(this);
			}
			// Changes are observed on the signaling preferences, while the actual values are read
			// from the SHARED_PREFS_NAME file in loadPreferences.
			getApplicationContext().getSharedPreferences(
					getString(R.string.SIGNALING_PREFS_NAME), Context.MODE_PRIVATE)
					.registerOnSharedPreferenceChangeListener(this);
			
			
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// Create world
			createWorld();
			// Order matters. The world must exist before models are added to it. Preferences set
			// particleCount before createParticles runs. The "custom", "red" and "heart" textures,
			// and the shader in GLES 2 mode, must all be registered before loadModels assigns
			// them.
			loadPreferences();
			loadTextures();
			// Shaders are only used in GLES 2 mode
			if (!useFallback) {
				loadShader();
			}
			loadModels();
		}

		// Rotate the objects
		private void rotateObjects(long deltaTime) {
			// Little boost -> this creates the heart swing
			float rotateY = baseRotationRate * deltaTime;
			// The swipe boost shrinks by 5% per frame until it drops under 0.001. From the 0.35
			// cap that takes about 114 frames.
			if (boost > 0.001f) {
				boost *= boostDecay;
				rotateY += boost;
			} 
			
			// Rotate
			heartObject.rotateY(rotateY);
			// The red object turns the opposite way to the heart.
			redObject.rotateY(-rotateY);
		}
		
		// Update particle objects
		private void updateParticles(long deltaTime) {
			float rotationFactor = deltaTime * rotationSpeed;
			float scaleFactor = deltaTime * scaleSpeed;
			float radiusFactor = deltaTime * radiusSpeed;
			
			for (int i = 0; i < particleCount; i++) {
				// Increase radius, angle and scale
				particles[i].radius += radiusFactor;
				particles[i].angle += rotationFactor;
				particles[i].scale += scaleFactor;		
				
				// No restriction on scale factors		
				
				// Restart particles that left the outer radius
				if (particles[i].radius > maxRadius) {
					particles[i].radius = 0f;
					particles[i].scale = 1f;
					particles[i].object.setTransparency(maxTransparency);
				}
				
				// Position on the spiral
				float x = particles[i].radius * (float) Math.sin(particles[i].angle);
				float y = particles[i].radius * (float) Math.cos(particles[i].angle);
				
				particles[i].object.clearTranslation();
				particles[i].object.translate(x, y, 40f);
				
				particles[i].object.setScale(particles[i].scale);
				
				// Fade
				if (particles[i].radius > fadeStartRadius) {
					// Alpha falls linearly from the fade start to zero at maxRadius. For example,
					// radius 80 gives (85-80)*0.941 ≈ 4.7, which truncates to 4.
					float newAlpha = (maxRadius - particles[i].radius) * fadeScale;
					particles[i].object.setTransparency((int) newAlpha);
				}
			}
		}

		@Override
		public void onDrawFrame(GL10 gl) {
						// Determines the frame interval, applies a limit for max processing time
			// The gap is measured from the last frame that actually rendered. A too-early call
			// only sleeps and leaves lastFrameTime alone, so the next call still sees the full
			// elapsed time.
			long deltaTime = SystemClock.uptimeMillis() - lastFrameTime;
			if (deltaTime < minFrameInterval) {
				SystemClock.sleep(minFrameInterval);
			} else {
				// A long stall is capped at 500 ms. For example, after a 3 s pause the radius
				// grows by at most 0.03 * 500 = 15 units at the default speed, instead of 90.
				deltaTime = deltaTime > maxFrameInterval ? maxFrameInterval : deltaTime;
				
				lastFrameTime = SystemClock.uptimeMillis();
				
				// Reload if necessary
				if (pendingReload) {
					// This runs before the lock is taken because reloadScene locks on its own.
					// While the wallpaper is invisible, reloadScene does nothing and pendingReload
					// stays set, so the reload is tried again on the next frame.
					reloadScene();
				}
				
				renderLock.lock();

				// Update the particles
				updateParticles(deltaTime);
				
				// Rotate objects
				rotateObjects(deltaTime);

				// Update scene
				frameBuffer.clear();
				world.renderScene(frameBuffer);
				world.draw(frameBuffer);
				// Draw frame buffer
				frameBuffer.display();
				renderLock.unlock();
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// Create or recreate frame buffer
			renderLock.lock();
			if (frameBuffer != null) {
				frameBuffer.dispose();
			}
			if (!useFallback) {
				frameBuffer = new FrameBuffer(width, height);
			} else {
				frameBuffer = new FrameBuffer(gl, width, height);
			}
			// Resetting the clock here keeps the first frame after a resize from seeing a large
			// delta.
			lastFrameTime = SystemClock.uptimeMillis();

			// Camera distance depends on the aspect ratio
			world.getCamera().setPosition(0, 0, -25f - (width / (float) height) * 30f);
			
			renderLock.unlock();
		}

		// Reload the scene - when preferences change
		private void reloadScene() {
			if (isVisible()) {
				renderLock.lock();
				// The heart and red objects are reused and re-added. The particles are rebuilt
				// because the particle count may have changed.
				world.removeAllObjects();

				loadPreferences();
				// You shall reload the texture resources - this is a must
				loadTextures();
				
				// Assign textures...
				heartObject.setTexture("custom");
				world.addObject(heartObject);
				redObject.setTexture("red");
				world.addObject(redObject);
				
				// Recreate the particles
				createParticles();

				// Unlock
				renderLock.unlock();
				pendingReload = false;
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			getApplicationContext().getSharedPreferences(
					getString(R.string.SIGNALING_PREFS_NAME), Context.MODE_PRIVATE)
					.unregisterOnSharedPreferenceChangeListener(this);
			handler.removeCallbacksAndMessages(null);
		}

		@Override
		// Change boost, actually the object will be rotated
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			try {
				long currentTime = SystemClock.uptimeMillis();

				// The boost is boost factor = delta x / delta time
				// Follows difference x - input param
				float offsetDelta = lastOffset - xOffset;
				long timeDelta = currentTime - lastOffsetTime;
				
				// Well, this is not possible.
				if (timeDelta < 0) {
					// A backwards clock only resynchronises the stored offset and time and adds no
					// boost.
					lastOffset = xOffset;
					lastOffsetTime = currentTime;
					return;
				}

				// Save last time
				lastOffset = xOffset;
				lastOffsetTime = currentTime;

				final float boostFactor = 35f;
				// The boost is swipe speed in offset units per ms, scaled by 35. For example, a
				// 0.25 offset change over 50 ms adds 0.175.
				if (offsetDelta != 0)
					boost += Math.abs(offsetDelta / timeDelta * boostFactor);

				// Limit boost because heart gets crazy...
				if (boost > 0.35f) {
					boost = 0.35f;
				}
			} catch (Exception e) {
				// Ignored
			}
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		}
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
			// Set variable to change properties...
			if (key == "SET" && !pendingReload) {
				pendingReload = true;
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
		}	

		@Override
		// User touch screen
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
			}
		}

		@Override
		// Switches the render mode according to the visibility
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				setRenderMode(1);
			} else {
				setRenderMode(0);
			}
		}
	}
}
