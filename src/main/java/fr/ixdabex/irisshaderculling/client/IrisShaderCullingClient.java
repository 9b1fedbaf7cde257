/*
 * Client entry point. It loads the saved leaf culling setting at start-up and provides two static
 * checks used during rendering: whether a block state gets leaf handling, and whether moreculling
 * is present.
 */
package fr.ixdabex.irisshaderculling.client;

import fr.ixdabex.irisshaderculling.client.config.IrisShaderCullingConfig;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2680;
import net.minecraft.class_3481;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public final class IrisShaderCullingClient implements ClientModInitializer {
	public static final String MOD_ID = "leaves_culling";
	public static final String MOD_VERSION = "1.3.2-1.21.11";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitializeClient() {
		IrisShaderCullingConfig.load();
		LOGGER.info("Leaves Culling {} initialized", MOD_VERSION);
	}

	/**
	 * True when method_26164 accepts class_3481.field_15503 for this state. The config is not
	 * consulted here.
	 */
	public static boolean shouldPrepareLeafRendering(class_2680 state) {
		return state.method_26164(class_3481.field_15503);
	}

	/**
	 * Asks the Fabric loader on every call, so MoreCullingCompat repeats this check on each face
	 * query.
	 */
	public static boolean isMoreCullingLoaded() {
		return FabricLoader.getInstance().isModLoaded("moreculling");
	}
}
