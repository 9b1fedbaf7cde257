/*
 * Registers a Sodium options page with one enum option for the leaf model culling mode. The option
 * reads and writes through the getter and setter of IrisShaderCullingConfig, and the storage
 * handler persists changes by calling save. Changing the option requests a renderer reload. All
 * LeafModelCullingMode values are allowed.
 */
package fr.ixdabex.irisshaderculling.client.config;

import fr.ixdabex.irisshaderculling.client.IrisShaderCullingClient;

import java.util.EnumSet;
import java.util.Locale;

import net.caffeinemc.mods.sodium.api.config.ConfigEntryPoint;
import net.caffeinemc.mods.sodium.api.config.StorageEventHandler;
import net.caffeinemc.mods.sodium.api.config.option.OptionFlag;
import net.caffeinemc.mods.sodium.api.config.option.OptionImpact;
import net.caffeinemc.mods.sodium.api.config.structure.ConfigBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionGroupBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionPageBuilder;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

@Environment(EnvType.CLIENT)
public final class IrisShaderCullingSodiumConfigBuilder implements ConfigEntryPoint {
	/**
	 * Option id in the mod's namespace: leaves_culling:leaf_model_culling.
	 */
	private static final class_2960 LEAF_MODEL_CULLING =
		class_2960.method_60655(IrisShaderCullingClient.MOD_ID, "leaf_model_culling");
	/**
	 * Given to Sodium as the option's storage handler. It rewrites the whole config file through
	 * save.
	 */
	private static final StorageEventHandler STORAGE_HANDLER = IrisShaderCullingConfig::save;

	@Override
	public void registerConfigLate(ConfigBuilder builder) {
		// Each mode is labelled from its lower-case name. For example, EXTERNAL becomes
		// leaves_culling.options.leaf_model_culling.mode.external, and Locale.ROOT keeps that
		// lower-casing independent of the user's locale.
		OptionGroupBuilder leafModels = builder.createOptionGroup()
			.setName(class_2561.method_43471("leaves_culling.options.group.leaf_rendering"))
			.addOption(builder.createEnumOption(LEAF_MODEL_CULLING, LeafModelCullingMode.class)
				.setName(class_2561.method_43471("leaves_culling.options.leaf_model_culling"))
				.setTooltip(class_2561.method_43471("leaves_culling.options.leaf_model_culling.tooltip"))
				.setImpact(OptionImpact.MEDIUM)
				.setFlags(OptionFlag.REQUIRES_RENDERER_RELOAD)
				.setStorageHandler(STORAGE_HANDLER)
				.setBinding(
					IrisShaderCullingConfig::setLeafModelCullingMode,
					IrisShaderCullingConfig::getLeafModelCullingMode)
				.setDefaultValue(IrisShaderCullingConfig.DEFAULT_LEAF_MODEL_CULLING_MODE)
				.setAllowedValues(EnumSet.allOf(LeafModelCullingMode.class))
				.setElementNameProvider(mode -> class_2561.method_43471(
					"leaves_culling.options.leaf_model_culling.mode." +
						mode.name().toLowerCase(Locale.ROOT))));

		OptionPageBuilder page = builder.createOptionPage()
			.setName(class_2561.method_43471("leaves_culling.options.title"))
			.addOptionGroup(leafModels);

		// Shown under the literal name "Leaves Culling" with the version string held in
		// IrisShaderCullingClient.
		builder.registerOwnModOptions()
			.setName("Leaves Culling")
			.setVersion(IrisShaderCullingClient.MOD_VERSION)
			.addPage(page);
	}
}
