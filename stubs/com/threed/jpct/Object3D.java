/*
 * Stand-in for the jPCT-AE 3D engine's Object3D: keeps its mesh (vertices, texture coordinates,
 * triangle indices) and what it is given (texture, shader, transparency, lighting, scale,
 * translation, rotation about y). It draws nothing.
 */
package com.threed.jpct;

public class Object3D {
	public static final int TRANSPARENCY_MODE_DEFAULT = 0;
	public static final int TRANSPARENCY_MODE_ADD = 1;
	public static final int LIGHTING_ALL_ENABLED = 0;
	public static final int LIGHTING_NO_LIGHTS = 1;

	private final float[] vertices;
	private final float[] uvs;
	private final int[] indices;
	private int textureId;
	private GLSLShader shader;
	private int transparency = -1;
	private int transparencyMode = TRANSPARENCY_MODE_DEFAULT;
	private int lighting = LIGHTING_ALL_ENABLED;
	private float scale = 1f;
	private float rotationY;
	private final SimpleVector translation = new SimpleVector();
	private boolean built;

	public Object3D(float[] vertices, float[] uvs, int[] indices, int textureId) {
		this.vertices = vertices;
		this.uvs = uvs;
		this.indices = indices;
		this.textureId = textureId;
	}

	/** A copy sharing the mesh, with the same texture, shader, transparency and lighting. */
	public Object3D cloneObject() {
		Object3D copy = new Object3D(vertices, uvs, indices, textureId);
		copy.shader = shader;
		copy.transparency = transparency;
		copy.transparencyMode = transparencyMode;
		copy.lighting = lighting;
		copy.scale = scale;
		return copy;
	}

	/**
	 * Only sets a flag; jPCT's build() also works out the normals and bounds.
	 */
	public void build() {
		built = true;
	}

	public void setTexture(String name) {
		textureId = TextureManager.getInstance().getTextureID(name);
	}

	public void setShader(GLSLShader shader) {
		this.shader = shader;
	}

	public void setTransparency(int transparency) {
		this.transparency = transparency;
	}

	public void setTransparencyMode(int mode) {
		transparencyMode = mode;
	}

	public void setLighting(int mode) {
		lighting = mode;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void rotateY(float angle) {
		rotationY += angle;
	}

	public void clearTranslation() {
		translation.x = 0;
		translation.y = 0;
		translation.z = 0;
	}

	public void translate(float x, float y, float z) {
		translation.x += x;
		translation.y += y;
		translation.z += z;
	}

	public int getTextureID() {
		return textureId;
	}

	public GLSLShader getShader() {
		return shader;
	}

	public int getTransparency() {
		return transparency;
	}

	public float getScale() {
		return scale;
	}

	public float getRotationY() {
		return rotationY;
	}

	public SimpleVector getTranslation() {
		return new SimpleVector(translation.x, translation.y, translation.z);
	}

	public int getVertexCount() {
		return vertices.length / 3;
	}
}
