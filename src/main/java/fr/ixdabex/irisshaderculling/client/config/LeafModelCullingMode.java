/*
 * Values of the leaf model culling setting; REDUCED is the configured default.
 */
package fr.ixdabex.irisshaderculling.client.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public enum LeafModelCullingMode {
	REDUCED,
	EXTERNAL
}
