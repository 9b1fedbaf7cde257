package net.caffeinemc.mods.sodium.api.config;

import net.caffeinemc.mods.sodium.api.config.structure.ConfigBuilder;

/**
 * Stand-in for Sodium's config entrypoint, named sodium:config_api_user in a mod's fabric.mod.json.
 */
public interface ConfigEntryPoint {
	void registerConfigLate(ConfigBuilder builder);
}
