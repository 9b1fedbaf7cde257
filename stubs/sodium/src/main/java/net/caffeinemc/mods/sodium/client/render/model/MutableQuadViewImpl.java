/*
 * Sodium's class packs each vertex into an int array. This stub keeps five floats per vertex, plus
 * separate colour and light arrays that start at zero.
 */
package net.caffeinemc.mods.sodium.client.render.model;

/**
 * Stand-in for Sodium's mutable quad: position, UV, colour and light of four vertices.
 */
public class MutableQuadViewImpl {
	/**
	 * x, y, z, u and v of each vertex in turn.
	 */
	public final float[] vertices;
	private final int[] colors = new int[4];
	private final int[] lights = new int[4];

	public MutableQuadViewImpl(float[] vertices) {
		this.vertices = vertices.clone();
	}

	public float getX(int vertex) {
		return vertices[vertex * 5];
	}

	public float getY(int vertex) {
		return vertices[vertex * 5 + 1];
	}

	public float getZ(int vertex) {
		return vertices[vertex * 5 + 2];
	}

	public float getTexU(int vertex) {
		return vertices[vertex * 5 + 3];
	}

	public float getTexV(int vertex) {
		return vertices[vertex * 5 + 4];
	}

	public int baseColor(int vertex) {
		return colors[vertex];
	}

	public int getLight(int vertex) {
		return lights[vertex];
	}

	public void setPos(int vertex, float x, float y, float z) {
		vertices[vertex * 5] = x;
		vertices[vertex * 5 + 1] = y;
		vertices[vertex * 5 + 2] = z;
	}

	public void setUV(int vertex, float u, float v) {
		vertices[vertex * 5 + 3] = u;
		vertices[vertex * 5 + 4] = v;
	}

	public void setColor(int vertex, int color) {
		colors[vertex] = color;
	}

	public void setLight(int vertex, int light) {
		lights[vertex] = light;
	}
}
