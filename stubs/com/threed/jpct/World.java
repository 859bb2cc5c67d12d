/*
 * Stand-in for the jPCT-AE 3D engine's World: keeps its objects, lights, ambient light and camera.
 * Rendering and drawing are left to the frame buffer, which draws nothing.
 */
package com.threed.jpct;

import java.util.ArrayList;
import java.util.List;

public class World {
	private final List<Object3D> objects = new ArrayList<Object3D>();
	private final List<Light> lights = new ArrayList<Light>();
	private final Camera camera = new Camera();
	private final int[] ambientLight = new int[3];

	/**
	 * Returns the object's place in this world's list, which starts again at 0 after
	 * removeAllObjects; jPCT returns the object's own id.
	 */
	public synchronized int addObject(Object3D object) {
		objects.add(object);
		return objects.size() - 1;
	}

	synchronized void addLight(Light light) {
		lights.add(light);
	}

	public synchronized void removeAllObjects() {
		objects.clear();
	}

	public synchronized int getSize() {
		return objects.size();
	}

	public void setAmbientLight(int r, int g, int b) {
		ambientLight[0] = r;
		ambientLight[1] = g;
		ambientLight[2] = b;
	}

	public Camera getCamera() {
		return camera;
	}

	/**
	 * Only checks that the buffer is not disposed; jPCT's renderScene transforms and lights the
	 * scene, and draw draws it.
	 */
	public void renderScene(FrameBuffer buffer) {
		buffer.check();
	}

	public void draw(FrameBuffer buffer) {
		buffer.check();
	}
}
