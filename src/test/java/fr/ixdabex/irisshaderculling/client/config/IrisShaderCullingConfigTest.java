package fr.ixdabex.irisshaderculling.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.caffeinemc.mods.sodium.client.gui.VideoSettingsScreen;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class IrisShaderCullingConfigTest {
	private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("leaves_culling.json");

	@AfterEach
	void reset() throws IOException {
		// Deleting the file keeps one test's saved mode from being loaded by the next.
		Files.deleteIfExists(FILE);
		IrisShaderCullingConfig.setLeafModelCullingMode(null);
	}

	@Test
	void startThroughTheLoaderLoadsTheSavedMode() throws IOException {
		Files.createDirectories(FILE.getParent());
		Files.writeString(FILE, "{\"leafModelCullingMode\": \"EXTERNAL\"}");
		for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
			mod.onInitializeClient();
		}
		assertEquals(LeafModelCullingMode.EXTERNAL, IrisShaderCullingConfig.getLeafModelCullingMode());
	}

	@Test
	void loadKeepsTheModeWithoutAFileOrModeAndResetsOnMalformedJson() throws IOException {
		// Three cases, in order: no file keeps the mode set in memory, a null mode in the file
		// keeps it too, and JSON cut off mid-value falls back to REDUCED.
		IrisShaderCullingConfig.setLeafModelCullingMode(LeafModelCullingMode.EXTERNAL);
		IrisShaderCullingConfig.load();
		assertEquals(LeafModelCullingMode.EXTERNAL, IrisShaderCullingConfig.getLeafModelCullingMode());

		Files.createDirectories(FILE.getParent());
		Files.writeString(FILE, "{\"leafModelCullingMode\": null}");
		IrisShaderCullingConfig.load();
		assertEquals(LeafModelCullingMode.EXTERNAL, IrisShaderCullingConfig.getLeafModelCullingMode());

		Files.writeString(FILE, "{\"leafModelCullingMode\": ");
		IrisShaderCullingConfig.load();
		assertEquals(LeafModelCullingMode.REDUCED, IrisShaderCullingConfig.getLeafModelCullingMode());
	}

	@Test
	void saveCreatesTheFolderAndWritesWhatLoadReads() throws IOException {
		Files.deleteIfExists(FILE);
		// The folder is empty once the file is gone, so this removes it too and proves that save
		// creates it; deleteIfExists would throw if the folder still held other files.
		Files.deleteIfExists(FILE.getParent());
		IrisShaderCullingConfig.setLeafModelCullingMode(LeafModelCullingMode.EXTERNAL);
		IrisShaderCullingConfig.save();
		// The exact text fixes the layout: two-space indent and no trailing newline.
		assertEquals("{\n  \"leafModelCullingMode\": \"EXTERNAL\"\n}", Files.readString(FILE));

		// Setting REDUCED first proves that the EXTERNAL seen after load came from the file.
		IrisShaderCullingConfig.setLeafModelCullingMode(LeafModelCullingMode.REDUCED);
		IrisShaderCullingConfig.load();
		assertEquals(LeafModelCullingMode.EXTERNAL, IrisShaderCullingConfig.getLeafModelCullingMode());
	}

	@Test
	void applyingExternalInTheVideoSettingsSetsAndSavesTheMode() throws IOException {
		VideoSettingsScreen screen = new VideoSettingsScreen();
		assertEquals("Leaves Culling", screen.mods.get(0).name);
		assertEquals("Leaf Model Culling", screen.mods.get(0).pages.get(0).groups.get(0).options.get(0).name.getString());

		// The option id is namespace:path and the value is the constant's name; Main treats the
		// true result as a request to build the chunk meshes again.
		assertTrue(screen.apply("leaves_culling:leaf_model_culling", "EXTERNAL"));
		assertEquals(LeafModelCullingMode.EXTERNAL, IrisShaderCullingConfig.getLeafModelCullingMode());
		assertTrue(Files.readString(FILE).contains("EXTERNAL"));
	}
}
