/*
 * Records a group's name and its enum options in public fields.
 */
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;

/**
 * Stand-in for Sodium's builder of an option group.
 */
public final class OptionGroupBuilder {
	public class_2561 name;
	public final List<EnumOptionBuilder<?>> options = new ArrayList<>();

	public OptionGroupBuilder setName(class_2561 name) {
		this.name = name;
		return this;
	}

	public OptionGroupBuilder addOption(EnumOptionBuilder<?> option) {
		options.add(option);
		return this;
	}
}
