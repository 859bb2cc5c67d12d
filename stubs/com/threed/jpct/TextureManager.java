/*
 * Stand-in for the jPCT-AE 3D engine's TextureManager: the one registry of named textures, each
 * with the id it got when first added.
 */
package com.threed.jpct;

import java.util.HashMap;
import java.util.Map;

public class TextureManager {
	private static final TextureManager INSTANCE = new TextureManager();

	private final Map<String, Texture> textures = new HashMap<String, Texture>();
	private final Map<String, Integer> ids = new HashMap<String, Integer>();

	public static TextureManager getInstance() {
		return INSTANCE;
	}

	public synchronized boolean containsTexture(String name) {
		return textures.containsKey(name);
	}

	public synchronized void addTexture(String name, Texture texture) {
		if (textures.containsKey(name))
			throw new IllegalArgumentException("A texture named " + name + " is there already");
		ids.put(name, ids.size());
		textures.put(name, texture);
	}

	public synchronized void replaceTexture(String name, Texture texture) {
		if (!textures.containsKey(name))
			throw new IllegalArgumentException("No texture named " + name);
		textures.put(name, texture);
	}

	/** The texture's id, or -1 when there is none of that name. */
	public synchronized int getTextureID(String name) {
		Integer id = ids.get(name);
		return id == null ? -1 : id;
	}

	public synchronized Texture getTexture(String name) {
		return textures.get(name);
	}
}
