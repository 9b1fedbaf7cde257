package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;

/**
 * Stand-in for Sodium's config builder, handed to a mod's config entrypoint.
 */
public final class ConfigBuilder {
	public final List<ModOptionsBuilder> mods = new ArrayList<>();

	public OptionGroupBuilder createOptionGroup() {
		return new OptionGroupBuilder();
	}

	/**
	 * The enum class is ignored here, while Sodium's builder receives it.
	 */
	public <E extends Enum<E>> EnumOptionBuilder<E> createEnumOption(class_2960 id, Class<E> type) {
		return new EnumOptionBuilder<>(id);
	}

	public OptionPageBuilder createOptionPage() {
		return new OptionPageBuilder();
	}

	public ModOptionsBuilder registerOwnModOptions() {
		ModOptionsBuilder mod = new ModOptionsBuilder();
		mods.add(mod);
		return mod;
	}
}
