package ca.fxco.moreculling.utils;

import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3481;

/**
 * Stand-in for More Culling's culling utilities: a face shows unless its neighbour is leaves or an
 * opaque full cube.
 */
public final class CullingUtils {
	private CullingUtils() {
	}

	public static boolean shouldDrawSideCulling(class_2680 state, class_2680 neighbourState, class_1920 level,
		class_2338 pos, class_2350 direction, class_2338 neighbourPos) {
		return !neighbourState.method_26164(class_3481.field_15503) && !neighbourState.method_26234(level, neighbourPos);
	}
}
