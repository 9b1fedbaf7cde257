package net.minecraft;

import java.util.List;

/**
 * Stand-in for Minecraft's block model: its quads, each four vertices of x, y, z, u and v.
 */
public record class_1087(List<float[]> quads) {
}
