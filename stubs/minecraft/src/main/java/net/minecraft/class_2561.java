package net.minecraft;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's text: a translation key, read from assets/NAMESPACE/lang/en_us.json on
 * the class path, NAMESPACE being the key's first part. A key without a translation shows as itself.
 */
public record class_2561(String key) {
	private static final Map<String, Map<String, String>> LANGUAGES = new HashMap<>();

	public static class_2561 method_43471(String key) {
		return new class_2561(key);
	}

	public String getString() {
		String namespace = key.split("\\.")[0];
		return LANGUAGES.computeIfAbsent(namespace, class_2561::load).getOrDefault(key, key);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> load(String namespace) {
		var stream = class_2561.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json");
		if (stream == null) {
			return Map.of();
		}
		try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
			return new Gson().fromJson(reader, Map.class);
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
	}
}
