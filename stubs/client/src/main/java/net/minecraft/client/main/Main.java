package net.minecraft.client.main;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.caffeinemc.mods.sodium.client.gui.VideoSettingsScreen;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderer;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1087;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3481;

/**
 * Stand-in for the game's client start. It starts every client mod, reads the world file named first
 * (a block a line: x y z and oak_leaves, stone or glass), builds each block's mesh through Sodium's
 * block renderer, shows Sodium's video settings, applies each following "--set ID=VALUE" as their
 * Apply button does, and prints the quads in each block's mesh.
 */
public final class Main {
	private static final Map<String, class_2680> BLOCKS = Map.of(
		"oak_leaves", new class_2680("oak_leaves", Set.of(class_3481.field_15503), false),
		"stone", new class_2680("stone", Set.of(), true),
		"glass", new class_2680("glass", Set.of(), false));

	private Main() {
	}

	public static void main(String[] args) throws IOException {
		for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
			mod.onInitializeClient();
		}

		Map<class_2338, class_2680> world = new LinkedHashMap<>();
		for (String line : Files.readAllLines(Path.of(args[0]))) {
			String[] words = line.trim().split("\\s+");
			if (words.length == 4) {
				class_2680 block = BLOCKS.get(words[3]);
				if (block == null) {
					throw new IllegalArgumentException("Unknown block " + words[3]);
				}
				world.put(new class_2338(Integer.parseInt(words[0]), Integer.parseInt(words[1]), Integer.parseInt(words[2])), block);
			}
		}
		Map<class_2338, List<float[]>> meshes = buildMeshes(world);

		VideoSettingsScreen screen = new VideoSettingsScreen();
		screen.print(System.out);
		for (int arg = 1; arg + 1 < args.length; arg += 2) {
			String[] change = args[arg + 1].split("=", 2);
			boolean reload = screen.apply(change[0], change[1]);
			System.out.println("Applied " + args[arg + 1] + (reload ? "; chunk meshes built again" : ""));
			if (reload) {
				meshes = buildMeshes(world);
			}
		}

		meshes.forEach((pos, mesh) -> {
			System.out.println(world.get(pos).id() + " at " + pos.x() + " " + pos.y() + " " + pos.z() + ": " + mesh.size() + " quads");
			for (float[] quad : mesh) {
				StringBuilder vertices = new StringBuilder(" ");
				for (int at = 0; at < quad.length; at += 5) {
					vertices.append(String.format(" (%.2f %.2f %.2f uv %.2f %.2f)", quad[at], quad[at + 1], quad[at + 2], quad[at + 3], quad[at + 4]));
				}
				System.out.println(vertices);
			}
		});
	}

	private static Map<class_2338, List<float[]>> buildMeshes(Map<class_2338, class_2680> world) {
		Map<class_2338, List<float[]>> meshes = new LinkedHashMap<>();
		world.forEach((pos, state) -> {
			BlockRenderer renderer = new BlockRenderer(at -> world.getOrDefault(at, class_2680.AIR));
			renderer.renderModel(model(state), state, pos, pos);
			meshes.put(pos, renderer.mesh);
		});
		return meshes;
	}

	/**
	 * A cube's six faces; leaves also get a flat quad through their middle that reaches half a block
	 * beyond each side.
	 */
	private static class_1087 model(class_2680 state) {
		List<float[]> quads = new ArrayList<>();
		for (int axis = 0; axis < 3; axis++) {
			quads.add(square(axis, 0, 0, 1));
			quads.add(square(axis, 1, 0, 1));
		}
		if (state.method_26164(class_3481.field_15503)) {
			quads.add(square(1, 0.5F, -0.5F, 1.5F));
		}
		return new class_1087(quads);
	}

	/**
	 * A square on the plane at this coordinate of the axis, spanning from..to on the other two axes,
	 * with UV 0..1 across it.
	 */
	private static float[] square(int axis, float plane, float from, float to) {
		float[] vertices = new float[20];
		for (int vertex = 0; vertex < 4; vertex++) {
			float a = vertex == 1 || vertex == 2 ? 1 : 0;
			float b = vertex >= 2 ? 1 : 0;
			vertices[vertex * 5 + axis] = plane;
			vertices[vertex * 5 + (axis + 1) % 3] = from + (to - from) * a;
			vertices[vertex * 5 + (axis + 2) % 3] = from + (to - from) * b;
			vertices[vertex * 5 + 3] = a;
			vertices[vertex * 5 + 4] = b;
		}
		return vertices;
	}
}
