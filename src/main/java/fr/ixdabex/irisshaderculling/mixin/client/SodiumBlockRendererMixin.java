/*
 * Culls leaf geometry inside Sodium's block renderer by hooking the start and end of its
 * renderModel and the start of its processQuad. When a model starts, per-thread fields record
 * whether the block should get leaf handling and its state, and they are reset when the model
 * returns. Each leaf quad that exactly covers a cube face is dropped if MoreCullingCompat says
 * that face should not be drawn. Any other leaf quad is either dropped whole (REDUCED mode, all
 * six neighbours occupied) or clipped to the parts lying past sides whose neighbour is open. Those
 * parts are fed back through processQuad as triangles, and the original quad is cancelled.
 */
package fr.ixdabex.irisshaderculling.mixin.client;

import fr.ixdabex.irisshaderculling.client.IrisShaderCullingClient;
import fr.ixdabex.irisshaderculling.client.compat.MoreCullingCompat;
import fr.ixdabex.irisshaderculling.client.config.IrisShaderCullingConfig;
import fr.ixdabex.irisshaderculling.client.config.LeafModelCullingMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.caffeinemc.mods.sodium.client.render.model.MutableQuadViewImpl;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1087;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(targets = "net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderer", remap = false)
public abstract class SodiumBlockRendererMixin {
    /**
     * Tolerance for comparing vertex coordinates against the 0 and 1 planes of the block.
     */
    private static final float EPSILON = 0.001F;
    /**
     * One bit per side, so sets of sides fit in an int mask; ALL_SIDES is 63.
     */
    private static final int SIDE_DOWN = 1;
    private static final int SIDE_UP = 1 << 1;
    private static final int SIDE_NORTH = 1 << 2;
    private static final int SIDE_SOUTH = 1 << 3;
    private static final int SIDE_WEST = 1 << 4;
    private static final int SIDE_EAST = 1 << 5;
    private static final int ALL_SIDES = SIDE_DOWN | SIDE_UP | SIDE_NORTH | SIDE_SOUTH | SIDE_WEST | SIDE_EAST;
    /**
     * Index-aligned with DIRECTION_ORDER: the bit at index i belongs to the class_2350 value at
     * index i, which getHiddenSides relies on when it builds its mask.
     */
    private static final int[] SIDE_ORDER = {
        SIDE_DOWN,
        SIDE_UP,
        SIDE_NORTH,
        SIDE_SOUTH,
        SIDE_WEST,
        SIDE_EAST
    };
    private static final class_2350[] DIRECTION_ORDER = {
        class_2350.field_11033,
        class_2350.field_11036,
        class_2350.field_11043,
        class_2350.field_11035,
        class_2350.field_11039,
        class_2350.field_11034
    };
    /**
     * Thread-local because the renderer state is tracked per thread and must not leak between
     * threads; set at renderModel head, reset at its return.
     */
    private static final ThreadLocal<Boolean> irisShaderCulling$currentBlockIsLeaf = ThreadLocal.withInitial(() -> false);
    private static final ThreadLocal<class_2680> irisShaderCulling$currentBlockState = new ThreadLocal<>();
    /**
     * True while renderClippedPolygons re-enters processQuad, so the hook lets those generated
     * quads through untouched instead of clipping them again.
     */
    private static final ThreadLocal<Boolean> irisShaderCulling$processingClippedQuad = ThreadLocal.withInitial(() -> false);
    /**
     * Shared across all threads so the culling message is logged once per process.
     */
    private static final AtomicBoolean irisShaderCulling$loggedCulledQuad = new AtomicBoolean();

    /**
     * Calls the target's own processQuad; because the head injection also runs on these calls, the
     * re-entry guard is required.
     */
    @Shadow
    protected abstract void processQuad(MutableQuadViewImpl quad);

    @Inject(method = "renderModel", at = @At("HEAD"))
    private void irisShaderCulling$rememberLeafState(class_1087 model, class_2680 state, class_2338 pos, class_2338 origin, CallbackInfo ci) {
        // The state is kept too, since the full-face check in processQuad needs it for
        // MoreCullingCompat.
        irisShaderCulling$currentBlockIsLeaf.set(IrisShaderCullingClient.shouldPrepareLeafRendering(state));
        irisShaderCulling$currentBlockState.set(state);
    }

    @Inject(method = "renderModel", at = @At("RETURN"))
    private void irisShaderCulling$clearLeafState(class_1087 model, class_2680 state, class_2338 pos, class_2338 origin, CallbackInfo ci) {
        irisShaderCulling$currentBlockIsLeaf.set(false);
        // Removing rather than nulling drops the thread's reference to the state once the model is
        // done.
        irisShaderCulling$currentBlockState.remove();
    }

    @Inject(method = "processQuad", at = @At("HEAD"), cancellable = true)
    private void irisShaderCulling$cullHiddenLeafQuads(MutableQuadViewImpl quad, CallbackInfo ci) {
        // Quads generated by renderClippedPolygons must pass straight through, or they would be
        // clipped and cancelled again.
        if (irisShaderCulling$processingClippedQuad.get()) {
            return;
        }

        boolean leaf = irisShaderCulling$currentBlockIsLeaf.get();
        // Only leaf quads are tested; for non-leaf blocks both fullCubeFace and extraLeafQuad end
        // up false and the quad is left alone.
        class_2350 fullCubeFace = leaf ? irisShaderCulling$getFullCubeFaceDirection(quad) : null;
        boolean extraLeafQuad = leaf && fullCubeFace == null;
        if (fullCubeFace != null) {
            LeafRenderContext context = irisShaderCulling$getRenderContext();
            class_2680 state = irisShaderCulling$currentBlockState.get();
            // The quad is cancelled only when the context, the state and the compat check all
            // agree it is hidden; otherwise it renders normally.
            if (context != null && state != null && !MoreCullingCompat.shouldDrawFace(context.level(), state, context.pos(), fullCubeFace)) {
                ci.cancel();
            }
            // Full cube faces return here whether drawn or not, so they never reach the clipping
            // path.
            return;
        }

        LeafModelCullingMode mode = IrisShaderCullingConfig.getLeafModelCullingMode();
        if (!extraLeafQuad) {
            return;
        }

        LeafRenderContext context = irisShaderCulling$getRenderContext();
        if (context == null) {
            return;
        }
        // In REDUCED mode nothing is clipped: the whole quad stays if any neighbour is open and is
        // dropped only when all six are occupied.
        if (mode == LeafModelCullingMode.REDUCED) {
            if (irisShaderCulling$hasOpenNeighbor(context.level(), context.pos())) {
                return;
            }

            irisShaderCulling$logCulledQuad();
            ci.cancel();
            return;
        }

        // Example: neighbours occupied below and above give a hidden mask of 3, so visibleSides =
        // 63 & ~3 = 60 (north, south, west, east).
        int visibleSides = ALL_SIDES & ~irisShaderCulling$getHiddenSides(context);
        List<List<ClippedVertex>> visiblePolygons = irisShaderCulling$buildVisibleSidePolygons(quad, visibleSides);

        if (!visiblePolygons.isEmpty()) {
            irisShaderCulling$renderClippedPolygons(quad, visiblePolygons);
        }

        // The original is cancelled even when no visible piece remains, so a quad lying wholly
        // within the block, or only past hidden sides, is not drawn at all.
        irisShaderCulling$logCulledQuad();
        ci.cancel();
    }

    private static void irisShaderCulling$logCulledQuad() {
        if (irisShaderCulling$loggedCulledQuad.compareAndSet(false, true)) {
            IrisShaderCullingClient.LOGGER.info("Culled a hidden 3D leaf quad before lighting and vertex processing");
        }
    }

    /**
     * Relies on the target also implementing AbstractBlockRenderContextAccessor; a null result
     * makes the callers leave the quad as it is.
     */
    private LeafRenderContext irisShaderCulling$getRenderContext() {
        AbstractBlockRenderContextAccessor context = (AbstractBlockRenderContextAccessor) this;
        class_1920 level = context.irisShaderCulling$getLevel();
        class_2338 pos = context.irisShaderCulling$getPos();
        if (level == null || pos == null) {
            return null;
        }

        return new LeafRenderContext(level, pos);
    }

    private static int irisShaderCulling$getHiddenSides(LeafRenderContext context) {
        int sides = 0;
        for (int index = 0; index < DIRECTION_ORDER.length; index++) {
            if (irisShaderCulling$isOccupied(context.level(), context.pos(), DIRECTION_ORDER[index])) {
                sides |= SIDE_ORDER[index];
            }
        }

        return sides;
    }

    /**
     * Returns on the first unoccupied neighbour, in DIRECTION_ORDER order.
     */
    private static boolean irisShaderCulling$hasOpenNeighbor(class_1920 level, class_2338 pos) {
        for (class_2350 direction : DIRECTION_ORDER) {
            if (!irisShaderCulling$isOccupied(level, pos, direction)) {
                return true;
            }
        }

        return false;
    }

    private static boolean irisShaderCulling$isOccupied(class_1920 level, class_2338 pos, class_2350 direction) {
        class_2338 neighborPos = pos.method_10093(direction);
        class_2680 neighbor = level.method_8320(neighborPos);
        // A neighbour counts as occupied if it passes either the tag test or the state test, so
        // leaves next to leaves hide each other's sides.
        return neighbor.method_26164(class_3481.field_15503) || neighbor.method_26234(level, neighborPos);
    }

    /**
     * Vertex 0's colour and light are used for every generated vertex, while the saved per-vertex
     * values are used only for the restore.
     */
    private void irisShaderCulling$renderClippedPolygons(MutableQuadViewImpl quad, List<List<ClippedVertex>> polygons) {
        ClippedVertex[] original = new ClippedVertex[4];
        int[] originalColors = new int[4];
        int[] originalLights = new int[4];
        for (int vertex = 0; vertex < 4; vertex++) {
            original[vertex] = irisShaderCulling$readVertex(quad, vertex);
            originalColors[vertex] = quad.baseColor(vertex);
            originalLights[vertex] = quad.getLight(vertex);
        }

        // Set before re-entering processQuad and cleared in finally, so an exception cannot leave
        // the guard stuck on for this thread.
        irisShaderCulling$processingClippedQuad.set(true);
        try {
            for (List<ClippedVertex> polygon : polygons) {
                // Fan-triangulate the polygon; each triangle is emitted as a quad with its last vertex doubled
                for (int vertex = 1; vertex < polygon.size() - 1; vertex++) {
                    // A polygon with n vertices gives n - 2 processQuad calls; a pentagon sharing
                    // vertex 0 emits three.
                    irisShaderCulling$writeVertex(quad, 0, polygon.get(0), originalColors[0], originalLights[0]);
                    irisShaderCulling$writeVertex(quad, 1, polygon.get(vertex), originalColors[0], originalLights[0]);
                    irisShaderCulling$writeVertex(quad, 2, polygon.get(vertex + 1), originalColors[0], originalLights[0]);
                    irisShaderCulling$writeVertex(quad, 3, polygon.get(vertex + 1), originalColors[0], originalLights[0]);
                    this.processQuad(quad);
                }
            }
        } finally {
            // Writing the saved vertices back leaves the caller's quad as it was before clipping.
            for (int vertex = 0; vertex < 4; vertex++) {
                irisShaderCulling$writeVertex(quad, vertex, original[vertex], originalColors[vertex], originalLights[vertex]);
            }
            irisShaderCulling$processingClippedQuad.set(false);
        }
    }

    private static void irisShaderCulling$writeVertex(MutableQuadViewImpl quad, int index, ClippedVertex vertex, int color, int light) {
        quad.setPos(index, vertex.x(), vertex.y(), vertex.z());
        quad.setUV(index, vertex.u(), vertex.v());
        quad.setColor(index, color);
        quad.setLight(index, light);
    }

    /**
     * Each visible side claims the part of the quad beyond its plane, with overlaps resolved in
     * SIDE_ORDER order. Example: a quad sticking out below and to the west gives the corner
     * below-west to the down piece; the west piece then has y < 0 removed by
     * clipInsideSide(SIDE_DOWN), so the corner is emitted once.
     */
    private static List<List<ClippedVertex>> irisShaderCulling$buildVisibleSidePolygons(MutableQuadViewImpl quad, int visibleSides) {
        List<ClippedVertex> original = new ArrayList<>(4);
        for (int vertex = 0; vertex < 4; vertex++) {
            original.add(irisShaderCulling$readVertex(quad, vertex));
        }

        List<List<ClippedVertex>> polygons = new ArrayList<>(6);
        int previousVisibleSides = 0;

        for (int side : SIDE_ORDER) {
            if ((visibleSides & side) == 0) {
                continue;
            }

            // Keep the part beyond this side, minus anything already claimed by earlier visible sides
            List<ClippedVertex> polygon = irisShaderCulling$clipOutsideSide(original, side);
            for (int previousSide : SIDE_ORDER) {
                if ((previousVisibleSides & previousSide) != 0) {
                    polygon = irisShaderCulling$clipInsideSide(polygon, previousSide);
                }
            }

            // Clipping can leave fewer than three vertices (nothing, a point or an edge), which
            // cannot form a triangle.
            if (polygon.size() >= 3) {
                polygons.add(polygon);
            }
            previousVisibleSides |= side;
        }

        return polygons;
    }

    /**
     * Keeps the part of the polygon beyond the side's plane: y <= 0 for down, y >= 1 for up, z for
     * north and south, x for west and east.
     */
    private static List<ClippedVertex> irisShaderCulling$clipOutsideSide(List<ClippedVertex> polygon, int side) {
        if (side == SIDE_DOWN) {
            return irisShaderCulling$clip(polygon, 1, 0.0F, false);
        }
        if (side == SIDE_UP) {
            return irisShaderCulling$clip(polygon, 1, 1.0F, true);
        }
        if (side == SIDE_NORTH) {
            return irisShaderCulling$clip(polygon, 2, 0.0F, false);
        }
        if (side == SIDE_SOUTH) {
            return irisShaderCulling$clip(polygon, 2, 1.0F, true);
        }
        if (side == SIDE_WEST) {
            return irisShaderCulling$clip(polygon, 0, 0.0F, false);
        }
        return irisShaderCulling$clip(polygon, 0, 1.0F, true);
    }

    /**
     * The complement of clipOutsideSide: keeps the part on the block's side of that plane,
     * removing what an earlier side already claimed.
     */
    private static List<ClippedVertex> irisShaderCulling$clipInsideSide(List<ClippedVertex> polygon, int side) {
        if (side == SIDE_DOWN) {
            return irisShaderCulling$clip(polygon, 1, 0.0F, true);
        }
        if (side == SIDE_UP) {
            return irisShaderCulling$clip(polygon, 1, 1.0F, false);
        }
        if (side == SIDE_NORTH) {
            return irisShaderCulling$clip(polygon, 2, 0.0F, true);
        }
        if (side == SIDE_SOUTH) {
            return irisShaderCulling$clip(polygon, 2, 1.0F, false);
        }
        if (side == SIDE_WEST) {
            return irisShaderCulling$clip(polygon, 0, 0.0F, true);
        }
        return irisShaderCulling$clip(polygon, 0, 1.0F, false);
    }

    // Clips the polygon against a single axis-aligned plane (Sutherland-Hodgman)
    private static List<ClippedVertex> irisShaderCulling$clip(List<ClippedVertex> input, int axis, float boundary, boolean keepGreater) {
        // An empty polygon stays empty, so repeated clips after everything is removed are cheap.
        if (input.isEmpty()) {
            return input;
        }

        List<ClippedVertex> output = new ArrayList<>(input.size() + 1);
        // Starting from the last vertex makes the edge from the last vertex back to the first the
        // first edge tested, closing the polygon.
        ClippedVertex previous = input.getLast();
        boolean previousInside = irisShaderCulling$isInside(previous, axis, boundary, keepGreater);

        for (ClippedVertex current : input) {
            boolean currentInside = irisShaderCulling$isInside(current, axis, boundary, keepGreater);
            // A crossing point is added only where an edge changes sides, so the two coordinates
            // differ. Example: boundary 0, previous y = -0.5, current y = 0.5 gives amount 0.5,
            // and the new vertex sits at y = 0 with UV halfway between.
            if (currentInside != previousInside) {
                float previousCoordinate = irisShaderCulling$coord(previous, axis);
                float currentCoordinate = irisShaderCulling$coord(current, axis);
                float amount = (boundary - previousCoordinate) / (currentCoordinate - previousCoordinate);
                output.add(irisShaderCulling$interpolate(previous, current, amount));
            }

            if (currentInside) {
                output.add(current);
            }

            previous = current;
            previousInside = currentInside;
        }

        return output;
    }

    private static boolean irisShaderCulling$isInside(ClippedVertex vertex, int axis, float boundary, boolean keepGreater) {
        float coordinate = irisShaderCulling$coord(vertex, axis);
        // The EPSILON margin means a vertex lying on the plane counts as inside for both the
        // keep-greater and keep-smaller clips.
        return keepGreater ? coordinate >= boundary - EPSILON : coordinate <= boundary + EPSILON;
    }

    /**
     * Position and texture coordinates are interpolated together so the texture stays in place on
     * the cut edge.
     */
    private static ClippedVertex irisShaderCulling$interpolate(ClippedVertex first, ClippedVertex second, float amount) {
        return new ClippedVertex(
            irisShaderCulling$lerp(first.x(), second.x(), amount),
            irisShaderCulling$lerp(first.y(), second.y(), amount),
            irisShaderCulling$lerp(first.z(), second.z(), amount),
            irisShaderCulling$lerp(first.u(), second.u(), amount),
            irisShaderCulling$lerp(first.v(), second.v(), amount)
        );
    }

    private static float irisShaderCulling$lerp(float first, float second, float amount) {
        return first + (second - first) * amount;
    }

    private static ClippedVertex irisShaderCulling$readVertex(MutableQuadViewImpl quad, int vertex) {
        return new ClippedVertex(
            quad.getX(vertex),
            quad.getY(vertex),
            quad.getZ(vertex),
            quad.getTexU(vertex),
            quad.getTexV(vertex)
        );
    }

    private static float irisShaderCulling$coord(ClippedVertex vertex, int axis) {
        if (axis == 0) {
            return vertex.x();
        }
        if (axis == 1) {
            return vertex.y();
        }
        return vertex.z();
    }

    /**
     * Axes are tested in x, y, z order and the first match wins; vertex 0's coordinate near 0
     * picks the lower face on that axis, otherwise the upper face.
     */
    private static class_2350 irisShaderCulling$getFullCubeFaceDirection(MutableQuadViewImpl quad) {
        if (irisShaderCulling$isFullCubeFaceOnAxis(quad, 0)) {
            return irisShaderCulling$nearlyEqual(quad.getX(0), 0.0F) ? class_2350.field_11039 : class_2350.field_11034;
        }
        if (irisShaderCulling$isFullCubeFaceOnAxis(quad, 1)) {
            return irisShaderCulling$nearlyEqual(quad.getY(0), 0.0F) ? class_2350.field_11033 : class_2350.field_11036;
        }
        if (irisShaderCulling$isFullCubeFaceOnAxis(quad, 2)) {
            return irisShaderCulling$nearlyEqual(quad.getZ(0), 0.0F) ? class_2350.field_11043 : class_2350.field_11035;
        }

        return null;
    }

    /**
     * True when all four vertices lie on vertex 0's plane, that plane is 0 or 1, and the other two
     * axes span 0 to 1 within EPSILON. Example: every x = 1.0 with y and z each covering 0..1
     * passes, while a quad with z only reaching 0.5 fails.
     */
    private static boolean irisShaderCulling$isFullCubeFaceOnAxis(MutableQuadViewImpl quad, int planeAxis) {
        float plane = irisShaderCulling$coord(quad, 0, planeAxis);
        if (!irisShaderCulling$isBoundary(plane)) {
            return false;
        }

        // Mins start at 1 and maxes at 0 so any coordinate inside the block range updates them.
        float minA = 1.0F;
        float minB = 1.0F;
        float maxA = 0.0F;
        float maxB = 0.0F;
        // The two other axes are picked cyclically: plane axis 1 (y) gives axes 2 and 0.
        int axisA = (planeAxis + 1) % 3;
        int axisB = (planeAxis + 2) % 3;
        for (int vertex = 0; vertex < 4; vertex++) {
            if (!irisShaderCulling$nearlyEqual(irisShaderCulling$coord(quad, vertex, planeAxis), plane)) {
                return false;
            }

            float coordA = irisShaderCulling$coord(quad, vertex, axisA);
            float coordB = irisShaderCulling$coord(quad, vertex, axisB);
            minA = Math.min(minA, coordA);
            minB = Math.min(minB, coordB);
            maxA = Math.max(maxA, coordA);
            maxB = Math.max(maxB, coordB);
        }

        return minA <= EPSILON && minB <= EPSILON && maxA >= 1.0F - EPSILON && maxB >= 1.0F - EPSILON;
    }

    private static boolean irisShaderCulling$isBoundary(float value) {
        return irisShaderCulling$nearlyEqual(value, 0.0F) || irisShaderCulling$nearlyEqual(value, 1.0F);
    }

    private static boolean irisShaderCulling$nearlyEqual(float first, float second) {
        return Math.abs(first - second) <= EPSILON;
    }

    private static float irisShaderCulling$coord(MutableQuadViewImpl quad, int vertex, int axis) {
        if (axis == 0) {
            return quad.getX(vertex);
        }
        if (axis == 1) {
            return quad.getY(vertex);
        }
        return quad.getZ(vertex);
    }

    @Environment(EnvType.CLIENT)
    private record LeafRenderContext(class_1920 level, class_2338 pos) {
    }

    /**
     * Carries only position and texture coordinates; colour and light are taken from the original
     * quad when vertices are written back.
     */
    @Environment(EnvType.CLIENT)
    private record ClippedVertex(float x, float y, float z, float u, float v) {
    }
}
