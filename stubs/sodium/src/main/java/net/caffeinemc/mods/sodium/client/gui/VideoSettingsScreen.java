/*
 * Collects, when constructed, the options that each sodium:config_api_user entrypoint registers
 * through registerConfigLate. It then prints them as indented text or sets one option by id.
 * Sodium's real screen draws a GUI instead. This stub has no GUI and sets a single value
 * immediately on each apply call, running the setter and afterSave and reporting the
 * renderer-reload flag.
 */
package net.caffeinemc.mods.sodium.client.gui;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.caffeinemc.mods.sodium.api.config.ConfigEntryPoint;
import net.caffeinemc.mods.sodium.api.config.option.OptionFlag;
import net.caffeinemc.mods.sodium.api.config.structure.ConfigBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.EnumOptionBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.ModOptionsBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionGroupBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionPageBuilder;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Stand-in for Sodium's video settings screen, as text: the options that each mod's config
 * entrypoint registers, and the Apply button for one option.
 */
public final class VideoSettingsScreen {
	public final List<ModOptionsBuilder> mods = new ArrayList<>();

	public VideoSettingsScreen() {
		for (ConfigEntryPoint entryPoint : FabricLoader.getInstance().getEntrypoints("sodium:config_api_user", ConfigEntryPoint.class)) {
			ConfigBuilder builder = new ConfigBuilder();
			entryPoint.registerConfigLate(builder);
			mods.addAll(builder.mods);
		}
	}

	public void print(PrintStream out) {
		for (ModOptionsBuilder mod : mods) {
			out.println(mod.name + " " + mod.version);
			for (OptionPageBuilder page : mod.pages) {
				out.println("  Page: " + page.name.getString());
				for (OptionGroupBuilder group : page.groups) {
					out.println("    Group: " + group.name.getString());
					for (EnumOptionBuilder<?> option : group.options) {
						print(option, out);
					}
				}
			}
		}
	}

	private static <E extends Enum<E>> void print(EnumOptionBuilder<E> option, PrintStream out) {
		out.println("      " + option.name.getString() + " (" + option.id + "): " + valueName(option, option.getter.get()));
		out.println("        " + option.tooltip.getString());
		out.println("        Impact: " + option.impact + "; default: " + valueName(option, option.defaultValue));
		out.println("        Values: " + option.allowedValues.stream()
			.map(value -> valueName(option, value))
			.collect(Collectors.joining(", ")));
	}

	private static <E extends Enum<E>> String valueName(EnumOptionBuilder<E> option, E value) {
		return option.elementNameProvider.apply(value).getString();
	}

	/**
	 * Sets the option with this id to the allowed value of this constant name, as Apply does, and
	 * tells whether the chunk meshes must be built again.
	 */
	public boolean apply(String id, String value) {
		EnumOptionBuilder<?> option = mods.stream()
			.flatMap(mod -> mod.pages.stream())
			.flatMap(page -> page.groups.stream())
			.flatMap(group -> group.options.stream())
			.filter(candidate -> candidate.id.toString().equals(id))
			.findFirst()
			.orElseThrow(() -> new IllegalArgumentException("No option " + id));
		return apply(option, value);
	}

	private static <E extends Enum<E>> boolean apply(EnumOptionBuilder<E> option, String value) {
		option.setter.accept(option.allowedValues.stream()
			.filter(allowed -> allowed.name().equals(value))
			.findFirst()
			.orElseThrow(() -> new IllegalArgumentException(value + " is not a value of " + option.id)));
		option.storageHandler.afterSave();
		return option.flags.contains(OptionFlag.REQUIRES_RENDERER_RELOAD);
	}
}
