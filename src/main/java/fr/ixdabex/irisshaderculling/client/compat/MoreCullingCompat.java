/*
 * Asks the moreculling mod, through reflection, whether a leaf face should be drawn, so there is
 * no compile-time dependency on it. shouldDrawFace first checks that the mod is loaded and fetches
 * the reflected method. It then reads the neighbouring block in the given direction and invokes
 * the method. The method is found lazily with double-checked locking over two volatile fields, and
 * the search runs only once, even if it fails. Every failure path answers true, so faces are drawn
 * rather than hidden.
 */
package fr.ixdabex.irisshaderculling.client.compat;

import fr.ixdabex.irisshaderculling.client.IrisShaderCullingClient;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;

@Environment(EnvType.CLIENT)
public final class MoreCullingCompat {
	/**
	 * Makes sure only the first failure is logged, however many face queries fail afterwards.
	 */
	private static final AtomicBoolean LOGGED_FAILURE = new AtomicBoolean();

	private static volatile Method shouldDrawSideCulling;
	private static volatile boolean lookupComplete;

	private MoreCullingCompat() {
	}

	public static boolean shouldDrawFace(class_1920 level, class_2680 state, class_2338 pos, class_2350 direction) {
		if (!IrisShaderCullingClient.isMoreCullingLoaded()) {
			return true;
		}

		Method method = getShouldDrawSideCulling();

		if (method == null) {
			return true;
		}

		class_2338 neighborPos = pos.method_10093(direction);
		class_2680 neighborState = level.method_8320(neighborPos);

		try {
			Object result = method.invoke(null, state, neighborState, level, pos, direction, neighborPos);

			// A null or non-Boolean result also counts as "draw".
			return !(result instanceof Boolean draw) || draw;
		} catch (ReflectiveOperationException | RuntimeException exception) {
			logFailure(exception);

			return true;
		}
	}

	private static Method getShouldDrawSideCulling() {
		if (lookupComplete) {
			return shouldDrawSideCulling;
		}

		synchronized (MoreCullingCompat.class) {
			if (lookupComplete) {
				return shouldDrawSideCulling;
			}

			try {
				Class<?> utility = Class.forName("ca.fxco.moreculling.utils.CullingUtils");

				for (Method method : utility.getDeclaredMethods()) {
					if (method.getName().equals("shouldDrawSideCulling")
						&& method.getParameterCount() == 6
						&& Modifier.isStatic(method.getModifiers())) {
						method.setAccessible(true);
						shouldDrawSideCulling = method;
						break;
					}
				}
			} catch (ReflectiveOperationException | RuntimeException exception) {
				logFailure(exception);
			} finally {
				// Set even on failure, so a missing class or method leaves the field null and
				// turns the check off for the rest of the run.
				lookupComplete = true;
			}

			return shouldDrawSideCulling;
		}
	}

	private static void logFailure(Exception exception) {
		if (LOGGED_FAILURE.compareAndSet(false, true)) {
			IrisShaderCullingClient.LOGGER.warn("Could not query More Culling's leaf face decision", exception);
		}
	}
}
