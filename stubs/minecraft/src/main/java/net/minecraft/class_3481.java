package net.minecraft;

/**
 * Stand-in for Minecraft's block tags; here a value of it is the tag itself.
 */
public record class_3481(String id) {
	public static final class_3481 field_15503 = new class_3481("minecraft:leaves");
}
