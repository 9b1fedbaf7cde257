package net.caffeinemc.mods.sodium.api.config;

/**
 * Stand-in for Sodium's storage handler, called after an option's value is stored.
 */
public interface StorageEventHandler {
	void afterSave();
}
