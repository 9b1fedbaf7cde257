package net.minecraft;

import java.util.Set;

/**
 * Stand-in for Minecraft's block state: a block's id, its tags and whether it is an opaque full cube.
 */
public record class_2680(String id, Set<class_3481> tags, boolean opaqueFullCube) {
	public static final class_2680 AIR = new class_2680("air", Set.of(), false);

	public boolean method_26164(class_3481 tag) {
		return tags.contains(tag);
	}

	public boolean method_26234(class_1920 level, class_2338 pos) {
		return opaqueFullCube;
	}
}
