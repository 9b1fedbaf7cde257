package net.caffeinemc.mods.sodium.client.render.model;

import net.minecraft.class_1920;
import net.minecraft.class_2338;

/**
 * Stand-in for Sodium's block render context: the level and the position of the block being rendered.
 */
public abstract class AbstractBlockRenderContext {
	protected class_1920 level;
	protected class_2338 pos;
}
