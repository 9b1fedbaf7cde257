package net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline;

import java.util.ArrayList;
import java.util.List;

import net.caffeinemc.mods.sodium.client.render.model.AbstractBlockRenderContext;
import net.caffeinemc.mods.sodium.client.render.model.MutableQuadViewImpl;
import net.minecraft.class_1087;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

/**
 * Stand-in for Sodium's block renderer: each quad of a block's model goes through processQuad into
 * the chunk mesh.
 */
public class BlockRenderer extends AbstractBlockRenderContext {
	/**
	 * The quads that reached the chunk mesh, laid out as MutableQuadViewImpl.vertices.
	 */
	public final List<float[]> mesh = new ArrayList<>();

	public BlockRenderer(class_1920 level) {
		this.level = level;
	}

	public void renderModel(class_1087 model, class_2680 state, class_2338 pos, class_2338 origin) {
		this.pos = pos;
		for (float[] quad : model.quads()) {
			processQuad(new MutableQuadViewImpl(quad));
		}
	}

	protected void processQuad(MutableQuadViewImpl quad) {
		mesh.add(quad.vertices.clone());
	}
}
