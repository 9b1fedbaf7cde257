package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Fabric Loader: the mods are the fabric.mod.json files on the class path, and the game
 * folder is the working directory.
 */
public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();

	/**
	 * Each mod's fabric.mod.json; the mixin agent reads their mixin configs from here too.
	 */
	public final List<JsonObject> mods = new ArrayList<>();

	private FabricLoader() {
		try {
			for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
				try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
					mods.add(JsonParser.parseReader(reader).getAsJsonObject());
				}
			}
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
	}

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	public Path getConfigDir() {
		return Path.of("config").toAbsolutePath();
	}

	/**
	 * Only class-path fabric.mod.json files count, unlike Fabric Loader, which also lists built-in
	 * ids such as minecraft.
	 */
	public boolean isModLoaded(String id) {
		return mods.stream().anyMatch(mod -> mod.get("id").getAsString().equals(id));
	}

	public <T> List<T> getEntrypoints(String key, Class<T> type) {
		List<T> entrypoints = new ArrayList<>();
		for (JsonObject mod : mods) {
			JsonObject declared = mod.getAsJsonObject("entrypoints");
			if (declared == null || !declared.has(key)) {
				continue;
			}
			for (JsonElement name : declared.getAsJsonArray(key)) {
				try {
					// Only plain class names work here; Fabric Loader also takes Class::member
					// references.
					entrypoints.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
				} catch (ReflectiveOperationException exception) {
					throw new IllegalStateException("Cannot create entrypoint " + name, exception);
				}
			}
		}
		return entrypoints;
	}
}
