package fr.ixdabex.irisshaderculling;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixdabex.irisshaderculling.client.config.IrisShaderCullingConfig;
import fr.ixdabex.irisshaderculling.client.config.LeafModelCullingMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderer;
import net.caffeinemc.mods.sodium.client.render.model.MutableQuadViewImpl;
import net.minecraft.class_1087;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3481;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Lies outside the mixin package, which Mixin keeps from loading. Runs with the loader stand-in's
 * agent, so BlockRenderer carries the mixins, and with the More Culling stand-in on the class path.
 */
class SodiumBlockRendererMixinTest {
	private static final class_2680 LEAVES = new class_2680("oak_leaves", Set.of(class_3481.field_15503), false);
	private static final class_2680 STONE = new class_2680("stone", Set.of(), true);
	private static final class_2338 ORIGIN = new class_2338(0, 0, 0);
	/** A flat quad at y 0.5 reaching half a block beyond the four horizontal sides. */
	private static final float[] EXTRA = {-0.5F, 0.5F, -0.5F, 0, 0, -0.5F, 0.5F, 1.5F, 1, 0, 1.5F, 0.5F, 1.5F, 1, 1, 1.5F, 0.5F, -0.5F, 0, 1};
	private static final float[] EAST_FACE = {1, 0, 0, 0, 0, 1, 1, 0, 1, 0, 1, 1, 1, 1, 1, 1, 0, 1, 0, 1};
	private static final float[] WEST_FACE = {0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 1, 1, 1, 1, 0, 0, 1, 0, 1};

	@AfterEach
	void reset() {
		IrisShaderCullingConfig.setLeafModelCullingMode(null);
	}

	/**
	 * Renders the block at the origin with these quads, its neighbours leaves except the open sides,
	 * checking that each processQuad leaves its caller's quad as it was.
	 */
	private static List<float[]> render(class_2680 state, Set<class_2350> open, float[]... quads) {
		Map<class_2338, class_2680> world = new HashMap<>();
		for (class_2350 direction : class_2350.values()) {
			world.put(ORIGIN.method_10093(direction), open.contains(direction) ? class_2680.AIR : LEAVES);
		}
		BlockRenderer renderer = new BlockRenderer(pos -> world.getOrDefault(pos, class_2680.AIR)) {
			@Override
			protected void processQuad(MutableQuadViewImpl quad) {
				float[] before = quad.vertices.clone();
				super.processQuad(quad);
				assertArrayEquals(before, quad.vertices);
			}
		};
		renderer.renderModel(new class_1087(List.of(quads)), state, ORIGIN, ORIGIN);
		return renderer.mesh;
	}

	/**
	 * The area that the triangles of a horizontal mesh cover, each emitted with its last vertex doubled.
	 */
	private static float area(List<float[]> mesh) {
		float area = 0;
		for (float[] quad : mesh) {
			area += Math.abs((quad[5] - quad[0]) * (quad[12] - quad[2]) - (quad[10] - quad[0]) * (quad[7] - quad[2])) / 2;
		}
		return area;
	}

	@Test
	void reducedKeepsAnExtraLeafQuadWholeOnlyWhileASideIsOpen() {
		assertEquals(0, render(LEAVES, Set.of(), EXTRA).size());
		assertArrayEquals(EXTRA, render(LEAVES, Set.of(class_2350.field_11036), EXTRA).get(0));
	}

	@Test
	void externalEmitsTrianglesOnlyBeyondOpenSides() {
		IrisShaderCullingConfig.setLeafModelCullingMode(LeafModelCullingMode.EXTERNAL);
		for (class_2350 open : class_2350.values()) {
			List<float[]> mesh = render(LEAVES, Set.of(open), EXTRA);
			assertEquals(open.y == 0 ? 1.0F : 0, area(mesh), 0.001F, open.name());
			for (float[] quad : mesh) {
				for (int at = 0; at < 20; at += 5) {
					assertTrue(open.x * (quad[at] - 0.5F) + open.z * (quad[at + 2] - 0.5F) >= 0.499F);
					assertEquals((quad[at] + 0.5F) / 2, quad[at + 4], 0.001F);
					assertEquals((quad[at + 2] + 0.5F) / 2, quad[at + 3], 0.001F);
				}
			}
		}

		// The corner beyond both the west and the north side is emitted once.
		assertEquals(1.75F, area(render(LEAVES, Set.of(class_2350.field_11039, class_2350.field_11043), EXTRA)), 0.001F);
		assertEquals(0, render(LEAVES, Set.of(), EXTRA).size());
	}

	@Test
	void moreCullingDropsOnlyTheFullFacesThatFaceHiddenNeighbours() {
		List<float[]> mesh = render(LEAVES, Set.of(class_2350.field_11034), EAST_FACE, WEST_FACE);
		assertEquals(1, mesh.size());
		assertArrayEquals(EAST_FACE, mesh.get(0));
	}

	@Test
	void quadsOfOtherBlocksPassUntouched() {
		IrisShaderCullingConfig.setLeafModelCullingMode(LeafModelCullingMode.EXTERNAL);
		List<float[]> mesh = render(STONE, Set.of(), EXTRA, WEST_FACE);
		assertArrayEquals(EXTRA, mesh.get(0));
		assertArrayEquals(WEST_FACE, mesh.get(1));
	}
}
