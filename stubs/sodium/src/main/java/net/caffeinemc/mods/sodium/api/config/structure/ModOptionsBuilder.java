package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Sodium's builder of a mod's entry in the video settings.
 */
public final class ModOptionsBuilder {
	public String name;
	public String version;
	public final List<OptionPageBuilder> pages = new ArrayList<>();

	public ModOptionsBuilder setName(String name) {
		this.name = name;
		return this;
	}

	public ModOptionsBuilder setVersion(String version) {
		this.version = version;
		return this;
	}

	public ModOptionsBuilder addPage(OptionPageBuilder page) {
		pages.add(page);
		return this;
	}
}
