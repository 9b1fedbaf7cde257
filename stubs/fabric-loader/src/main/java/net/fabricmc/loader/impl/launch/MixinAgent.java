package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.ClassReader;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.ISyntheticClassInfo;
import org.spongepowered.asm.service.ISyntheticClassRegistry;

/**
 * Stand-in for Fabric Loader's mixin part: a -javaagent that boots the real Mixin library with the
 * mixin configs of the mods on the class path, then runs each class through Mixin's transformer as
 * it loads.
 */
public final class MixinAgent {
	private static final int CONSTANT_CLASS = 7;

	private MixinAgent() {
	}

	public static void premain(String arguments, Instrumentation instrumentation) throws ReflectiveOperationException {
		System.setProperty("mixin.service", AgentMixinService.class.getName());
		MixinBootstrap.init();
		for (JsonObject mod : FabricLoader.getInstance().mods) {
			if (mod.has("mixins")) {
				for (JsonElement config : mod.getAsJsonArray("mixins")) {
					Mixins.addConfiguration(config.getAsString());
				}
			}
		}
		Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
		gotoPhase.setAccessible(true);
		gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
		gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

		IMixinTransformer transformer = AgentMixinService.transformerFactory.createTransformer();
		ISyntheticClassRegistry synthetics = transformer.getExtensions().getSyntheticClassRegistry();
		// Classes that Mixin generates are defined straight into the loader of the class that uses them.
		instrumentation.redefineModule(Object.class.getModule(), Set.of(), Map.of(),
			Map.of("java.lang", Set.of(MixinAgent.class.getModule())), Set.of(), Map.of());
		Method defineClass = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class);
		defineClass.setAccessible(true);

		instrumentation.addTransformer(new ClassFileTransformer() {
			@Override
			public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
				if (loader == null || name == null) {
					return null;
				}
				try {
					String className = name.replace('/', '.');
					byte[] transformed = transformer.transformClassBytes(className, className, bytes);
					ClassReader reader = new ClassReader(transformed);
					char[] buffer = new char[reader.getMaxStringLength()];
					for (int item = 1; item < reader.getItemCount(); item++) {
						int offset = reader.getItem(item);
						if (offset == 0 || transformed[offset - 1] != CONSTANT_CLASS) {
							continue;
						}
						ISyntheticClassInfo synthetic = synthetics.findSyntheticClass(reader.readUTF8(offset, buffer));
						if (synthetic != null && !synthetic.isLoaded()) {
							byte[] generated = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), synthetic.getClassName());
							defineClass.invoke(loader, synthetic.getClassName(), generated, 0, generated.length);
						}
					}
					return transformed;
				} catch (Throwable failure) {
					// The JVM would drop this and load the class untransformed: print it and fail the load.
					failure.printStackTrace();
					return new byte[0];
				}
			}
		});
	}
}
