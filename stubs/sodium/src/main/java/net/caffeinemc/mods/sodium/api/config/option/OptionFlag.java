package net.caffeinemc.mods.sodium.api.config.option;

/**
 * Stand-in for Sodium's option flags.
 */
public enum OptionFlag {
	REQUIRES_RENDERER_RELOAD
}
