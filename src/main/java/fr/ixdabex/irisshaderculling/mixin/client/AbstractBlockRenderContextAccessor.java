/*
 * Mixin accessor that exposes the level and pos fields of Sodium's AbstractBlockRenderContext.
 * remap is off, so the target and field names are used exactly as written.
 */
package fr.ixdabex.irisshaderculling.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1920;
import net.minecraft.class_2338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(targets = "net.caffeinemc.mods.sodium.client.render.model.AbstractBlockRenderContext", remap = false)
public interface AbstractBlockRenderContextAccessor {
	@Accessor("level")
	class_1920 irisShaderCulling$getLevel();

	@Accessor("pos")
	class_2338 irisShaderCulling$getPos();
}
