/*
 * Stand-in for the jPCT-AE 3D engine's Loader: reads the meshes of a 3DS file (main 0x4D4D,
 * editor 0x3D3D, object 0x4000, mesh 0x4100 with vertices 0x4110, faces 0x4120 and texture
 * coordinates 0x4140) into one Object3D per object, in file order, and reads text files.
 */
package com.threed.jpct;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Loader {

	public static Object3D[] load3DS(InputStream in, float scale) {
		ByteBuffer data = ByteBuffer.wrap(readAll(in)).order(ByteOrder.LITTLE_ENDIAN);
		List<Object3D> objects = new ArrayList<Object3D>();
		readChunks(data, data.limit(), scale, objects, new Mesh());
		return objects.toArray(new Object3D[0]);
	}

	public static String loadTextFile(InputStream in) {
		return new String(readAll(in), StandardCharsets.UTF_8);
	}

	private static class Mesh {
		float[] vertices = new float[0];
		float[] uvs;
		int[] indices = new int[0];
	}

	private static void readChunks(ByteBuffer data, int end, float scale, List<Object3D> objects,
			Mesh mesh) {
		while (data.position() + 6 <= end) {
			int start = data.position();
			int id = data.getShort() & 0xffff;
			int chunkEnd = start + data.getInt();
			if (chunkEnd > end || chunkEnd < start + 6)
				throw new IllegalArgumentException("Broken 3DS chunk " + Integer.toHexString(id));
			switch (id) {
			case 0x4D4D:
			case 0x3D3D:
			case 0x4100:
				readChunks(data, chunkEnd, scale, objects, mesh);
				break;
			case 0x4000:
				while (data.get() != 0) {
					// Skip the object's name
				}
				Mesh objectMesh = new Mesh();
				readChunks(data, chunkEnd, scale, objects, objectMesh);
				if (objectMesh.uvs == null)
					objectMesh.uvs = new float[objectMesh.vertices.length / 3 * 2];
				// Every object gets texture id -1 here, whatever materials the file names; jPCT's
				// loader takes textures from the materials.
				objects.add(new Object3D(objectMesh.vertices, objectMesh.uvs, objectMesh.indices, -1));
				break;
			case 0x4110:
				mesh.vertices = new float[(data.getShort() & 0xffff) * 3];
				for (int i = 0; i < mesh.vertices.length; i++)
					mesh.vertices[i] = data.getFloat() * scale;
				break;
			case 0x4140:
				mesh.uvs = new float[(data.getShort() & 0xffff) * 2];
				for (int i = 0; i < mesh.uvs.length; i++)
					mesh.uvs[i] = data.getFloat();
				break;
			case 0x4120:
				mesh.indices = new int[(data.getShort() & 0xffff) * 3];
				for (int i = 0; i < mesh.indices.length; i += 3) {
					mesh.indices[i] = data.getShort() & 0xffff;
					mesh.indices[i + 1] = data.getShort() & 0xffff;
					mesh.indices[i + 2] = data.getShort() & 0xffff;
					data.getShort(); // face flags
				}
				break;
			default:
				break;
			}
			data.position(chunkEnd);
		}
	}

	private static byte[] readAll(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
