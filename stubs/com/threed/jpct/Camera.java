/*
 * Stand-in for the jPCT-AE 3D engine's Camera: keeps its position; it looks along +z, so moving
 * out (mode 2) goes back on z and moving in (mode 1) forward.
 */
package com.threed.jpct;

public class Camera {
	private final SimpleVector position = new SimpleVector();

	/**
	 * Moves along world z whatever way the camera faces, and any mode other than 1 or 2 does
	 * nothing; jPCT moves the camera along its own axes.
	 */
	public void moveCamera(int mode, float speed) {
		if (mode == 1)
			position.z += speed;
		else if (mode == 2)
			position.z -= speed;
	}

	public void setPosition(float x, float y, float z) {
		position.x = x;
		position.y = y;
		position.z = z;
	}

	public SimpleVector getPosition() {
		return new SimpleVector(position.x, position.y, position.z);
	}
}
