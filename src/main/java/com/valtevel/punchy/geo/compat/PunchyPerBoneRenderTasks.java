/*
 * Stores per-bone render tasks inside a GeckoLib render state, grouped first by renderer and then
 * by bone. get lazily creates the tasks record and attaches it under PER_BONE_TASKS, then lazily
 * creates a ForRenderer for the renderer; addTask appends to a per-bone list. Both maps compare
 * keys by identity, so distinct renderer or bone objects get separate entries even if they are
 * equal.
 */
package com.valtevel.punchy.geo.compat;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.Reference2ObjectArrayMap;
import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.base.GeoRenderer;

public record PunchyPerBoneRenderTasks(Map<GeoRenderer<?, ?, ?>, PunchyPerBoneRenderTasks.ForRenderer<?>> map) {

    @ApiStatus.Internal
    public static PunchyPerBoneRenderTasks create() {
        // Created with capacity 0; the map grows on the first insert.
        return new PunchyPerBoneRenderTasks(new Reference2ObjectOpenHashMap<>(0));
    }

    public static <R extends GeoRenderState> ForRenderer<R> get(GeoRenderer<?, ?, R> renderer, GeoRenderState renderState) {
        // The null default lets a missing entry be detected and created below.
        PunchyPerBoneRenderTasks tasks = renderState.getOrDefaultGeckolibData(PunchyCompatDataTickets.PER_BONE_TASKS, null);

        if (tasks == null) {
            tasks = create();
            renderState.addGeckolibData(PunchyCompatDataTickets.PER_BONE_TASKS, tasks);
        }

        // The cast is unchecked; entries are created here keyed by the renderer whose type
        // parameter R they share.
        var forRenderer = (ForRenderer<R>) tasks.map.computeIfAbsent(renderer, ForRenderer::new);
        return forRenderer;
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    /**
     * Drops every renderer's ForRenderer along with all of its tasks.
     */
    public void clear() {
        map.clear();
    }

    public static final class ForRenderer<R extends GeoRenderState> implements Iterable<Map.Entry<GeoBone, List<PunchyPerBoneRender<R>>>> {

        /**
         * Array-backed map keyed by bone identity, so each lookup is a linear scan.
         */
        private final Map<GeoBone, List<PunchyPerBoneRender<R>>> tasks = new Reference2ObjectArrayMap<>(0);

        ForRenderer(GeoRenderer<?, ?, R> renderer) {
        }

        public void addTask(GeoBone bone, PunchyPerBoneRender<R> task) {
            // Tasks for the same bone keep their insertion order.
            tasks.computeIfAbsent(bone, k -> new ObjectArrayList<>())
                    .add(task);
        }

        public boolean isEmpty() {
            return tasks.isEmpty();
        }

        public void clear() {
            tasks.clear();
        }

        @Override
        public @NotNull Iterator<Map.Entry<GeoBone, List<PunchyPerBoneRender<R>>>> iterator() {
            // Iterates entries in the order their bones were first added.
            return tasks.entrySet().iterator();
        }
    }
}
