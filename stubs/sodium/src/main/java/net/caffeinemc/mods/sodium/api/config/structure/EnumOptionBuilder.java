package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.caffeinemc.mods.sodium.api.config.StorageEventHandler;
import net.caffeinemc.mods.sodium.api.config.option.OptionFlag;
import net.caffeinemc.mods.sodium.api.config.option.OptionImpact;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

/**
 * Stand-in for Sodium's builder of an option whose values are an enum's constants.
 */
public final class EnumOptionBuilder<E extends Enum<E>> {
	public final class_2960 id;
	public class_2561 name;
	public class_2561 tooltip;
	public OptionImpact impact;
	public Set<OptionFlag> flags = Set.of();
	public StorageEventHandler storageHandler;
	public Consumer<E> setter;
	public Supplier<E> getter;
	public E defaultValue;
	public Set<E> allowedValues;
	public Function<E, class_2561> elementNameProvider;

	EnumOptionBuilder(class_2960 id) {
		this.id = id;
	}

	public EnumOptionBuilder<E> setName(class_2561 name) {
		this.name = name;
		return this;
	}

	public EnumOptionBuilder<E> setTooltip(class_2561 tooltip) {
		this.tooltip = tooltip;
		return this;
	}

	public EnumOptionBuilder<E> setImpact(OptionImpact impact) {
		this.impact = impact;
		return this;
	}

	public EnumOptionBuilder<E> setFlags(OptionFlag... flags) {
		this.flags = Set.of(flags);
		return this;
	}

	public EnumOptionBuilder<E> setStorageHandler(StorageEventHandler storageHandler) {
		this.storageHandler = storageHandler;
		return this;
	}

	public EnumOptionBuilder<E> setBinding(Consumer<E> setter, Supplier<E> getter) {
		this.setter = setter;
		this.getter = getter;
		return this;
	}

	public EnumOptionBuilder<E> setDefaultValue(E defaultValue) {
		this.defaultValue = defaultValue;
		return this;
	}

	public EnumOptionBuilder<E> setAllowedValues(Set<E> allowedValues) {
		this.allowedValues = allowedValues;
		return this;
	}

	public EnumOptionBuilder<E> setElementNameProvider(Function<E, class_2561> elementNameProvider) {
		this.elementNameProvider = elementNameProvider;
		return this;
	}
}
