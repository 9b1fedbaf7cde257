/*
 * Holds the single leaf model culling setting in memory and stores it as pretty-printed JSON named
 * after the mod id in the Fabric config directory. load replaces the in-memory Data only when the
 * file parses with a non-null mode. save writes the current Data, creating parent directories
 * first.
 */
package fr.ixdabex.irisshaderculling.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.ixdabex.irisshaderculling.client.IrisShaderCullingClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public final class IrisShaderCullingConfig {
	public static final LeafModelCullingMode DEFAULT_LEAF_MODEL_CULLING_MODE = LeafModelCullingMode.REDUCED;

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Path PATH = FabricLoader.getInstance()
						 .getConfigDir()
						 .resolve(IrisShaderCullingClient.MOD_ID + ".json");

	private static Data data = new Data();

	private IrisShaderCullingConfig() {
	}

	public static void load() {
		// A missing file keeps the defaults already held in data.
		if (!Files.exists(PATH)) {
			return;
		}

		try (BufferedReader reader = Files.newBufferedReader(PATH)) {
			Data loaded = GSON.fromJson(reader, Data.class);

			// A file without the mode, or with a null or unparseable mode, is ignored, so
			// getLeafModelCullingMode never returns null.
			if (loaded != null && loaded.leafModelCullingMode != null) {
				data = loaded;
			}
		} catch (IOException | RuntimeException ignored) {
			// Unreadable or malformed JSON resets the setting to its defaults instead of failing
			// client start-up.
			data = new Data();
		}
	}

	public static void save() {
		try {
			Files.createDirectories(PATH.getParent());

			try (BufferedWriter writer = Files.newBufferedWriter(PATH)) {
				GSON.toJson(data, writer);
			}
		} catch (IOException ignored) {
		}
	}

	public static LeafModelCullingMode getLeafModelCullingMode() {
		return data.leafModelCullingMode;
	}

	public static void setLeafModelCullingMode(LeafModelCullingMode mode) {
		// Null maps to REDUCED, which keeps the same no-null rule that load enforces.
		data.leafModelCullingMode = mode == null ? DEFAULT_LEAF_MODEL_CULLING_MODE : mode;
	}

	@Environment(EnvType.CLIENT)
	private static final class Data {
		private LeafModelCullingMode leafModelCullingMode = DEFAULT_LEAF_MODEL_CULLING_MODE;
	}
}
