/*
 * Stand-in for the jPCT-AE 3D engine's Light: a light of a world that keeps its position.
 */
package com.threed.jpct;

public class Light {
	private final SimpleVector position = new SimpleVector();

	public Light(World world) {
		world.addLight(this);
	}

	public void setPosition(SimpleVector v) {
		position.x = v.x;
		position.y = v.y;
		position.z = v.z;
	}
}
