/*
 * Merges animation entries from compat .animation.json files into the cached baked animation set
 * for the bone_anchor base, so compat entries add to or replace base animations of the same name.
 * queue stores the manager, scans the compat files once for the animation names they define, and
 * opens a 200-tick retry window. tick then calls apply on each tick until the base set holds every
 * expected name or the window closes. All state is static and shared by these calls, and
 * loggedApply keeps the summary log from repeating after the first apply that found files.
 */
package com.valtevel.punchy.client.render.anim;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

import org.slf4j.Logger;

import software.bernie.geckolib.cache.GeckoLibResources;
import software.bernie.geckolib.cache.animation.Animation;
import software.bernie.geckolib.loading.object.BakedAnimations;

public final class PunchyAnimationOverrides {
	private static final class_2960 BASE_ANIMATIONS = class_2960.method_60655("punchy", "bone_anchor");
	private static final String COMPAT_SEARCH_PATH = "punchy/compat";
	private static final String COMPAT_PREFIX = "punchy/compat/";
	private static final String MOD_COMPAT_SEARCH_PATH = "compat";
	private static final String MOD_COMPAT_PREFIX = "compat/";
	private static final String ANIMATION_SUFFIX = ".animation.json";
	private static final Logger LOGGER = LogUtils.getLogger();
	
	/**
	 * Retry state set by queue and cleared by tick once the budget is spent; apply reads only
	 * expectedAnimations and loggedApply from it.
	 */
	private static class_3300 pendingManager;
	private static boolean pendingApply;
	private static int pendingTicks;
	private static boolean loggedApply;
	/**
	 * Only used for the summary log, so a null here just means no base set has been found since
	 * class load.
	 */
	private static class_2960 lastResolvedBaseId;
	private static Set<String> expectedAnimations = Set.of();
	
	private PunchyAnimationOverrides() {
	}
	
	public static void queue(class_3300 manager) {
		pendingManager = manager;
		pendingApply = true;
		// With a budget of 200, apply can run at most 200 times; the 201st tick finds zero and
		// clears the pending state.
		pendingTicks = 200;
		loggedApply = false;
		// Read eagerly from the files so tick can tell when the cache already holds every override
		// and stop calling apply.
		expectedAnimations = collectExpectedAnimations(manager);
	}
	
	public static void tick() {
		if (!pendingApply) {
			return;
		}
		// Clearing expectedAnimations here makes a later cacheContainsExpected report false until
		// queue runs again.
		if (pendingTicks <= 0) {
			pendingApply = false;
			pendingManager = null;
			expectedAnimations = Set.of();
			return;
		}
		pendingTicks--;
		// Keep re-applying until the cache holds every expected override or the tick budget runs out
		if (!cacheContainsExpected()) {
			apply(pendingManager);
		}
	}
	
	public static boolean apply(class_3300 manager) {
		if (manager == null) {
			return false;
		}
		Map<class_2960, class_3298> overrideFiles = new HashMap<>();
		collectCompatAnimationFiles(manager, COMPAT_SEARCH_PATH, "minecraft", COMPAT_PREFIX, overrideFiles);
		collectCompatAnimationFiles(manager, MOD_COMPAT_SEARCH_PATH, "punchy", MOD_COMPAT_PREFIX, overrideFiles);
		BakedAnimations base = resolveBaseAnimations();
		
		// If the base set is not in the cache yet, return false so the next tick can try again.
		if (base == null || base.animations() == null) {
			return false;
		}
		
		// Returns without setting loggedApply, so with no files the summary is logged on every
		// call.
		if (overrideFiles.isEmpty()) {
			logCompatSummary(overrideFiles);
			return true;
		}
		
		Map<String, Animation> baseAnimations = base.animations();
		// Sorting gives a fixed merge order: if two files both define the same animation name, the
		// file whose id sorts later wins, because putAll overwrites.
		List<class_2960> sorted = new ArrayList<>(overrideFiles.keySet());
		sorted.sort(java.util.Comparator.comparing(class_2960::toString));
		logCompatSummary(overrideFiles);
		
		for (class_2960 id : sorted) {
			class_3298 resource = overrideFiles.get(id);
			if (resource == null) {
				continue;
			}
			BakedAnimations baked = readAnimations(resource);
			// Unreadable, malformed or empty files are skipped without stopping the merge of the
			// rest.
			if (baked == null || baked.animations() == null || baked.animations().isEmpty()) {
				continue;
			}
			if (!loggedApply) {
			}
			baseAnimations.putAll(baked.animations());
		}
		
		if (!loggedApply && !expectedAnimations.isEmpty()) {
			Set<String> missing = new HashSet<>(expectedAnimations);
			missing.removeAll(baseAnimations.keySet());
			if (missing.isEmpty()) {
			}
		}
		// Set even if some expected names are still missing, so the summary logs only once per
		// queue.
		loggedApply = true;
		return true;
	}
	
	private static boolean cacheContainsExpected() {
		if (expectedAnimations.isEmpty()) {
			return false;
		}
		BakedAnimations base = resolveBaseAnimations();
		if (base == null || base.animations() == null) {
			return false;
		}
		// Holds only when every name found by collectExpectedAnimations is now a key of the base
		// map.
		return base.animations().keySet().containsAll(expectedAnimations);
	}
	
	private static void collectCompatAnimationFiles(class_3300 manager, String searchPath, String namespace, String prefix, Map<class_2960, class_3298> results) {
		// The filter keeps ids in the given namespace whose path has the prefix and ends in
		// .animation.json; the two callers pass different namespaces, so their results never
		// collide in results.
		Map<class_2960, class_3298> found = manager.method_14488(searchPath, loc ->
				loc.method_12836().equals(namespace)
						&& loc.method_12832().startsWith(prefix)
						&& loc.method_12832().endsWith(ANIMATION_SUFFIX)
		);
		for (Map.Entry<class_2960, class_3298> entry : found.entrySet()) {
			class_2960 id = entry.getKey();
			if (id == null) {
				continue;
			}
			results.put(id, entry.getValue());
		}
	}
	
	private static BakedAnimations readAnimations(class_3298 resource) {
		// A file may wrap its entries in an "animations" object or put them at the root; either
		// object is handed to the GeckoLib Gson. A non-object root throws inside the try and gives
		// null.
		try (InputStreamReader reader = new InputStreamReader(resource.method_14482(), StandardCharsets.UTF_8)) {
			JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
			JsonElement animationsElement = root.get("animations");
			JsonObject animationsObject = animationsElement != null && animationsElement.isJsonObject()
					? animationsElement.getAsJsonObject()
					: root;
			if (animationsObject == null || animationsObject.entrySet().isEmpty()) {
				return null;
			}
			return GeckoLibResources.GSON.fromJson(animationsObject, BakedAnimations.class);
		} catch (Exception ignored) {
			return null;
		}
	}
	
	/**
	 * Uses the same discovery as apply but keeps only entry names, skipping empty keys; files that
	 * fail to parse add nothing.
	 */
	private static Set<String> collectExpectedAnimations(class_3300 manager) {
		if (manager == null) {
			return Set.of();
		}
		Map<class_2960, class_3298> overrideFiles = new HashMap<>();
		collectCompatAnimationFiles(manager, COMPAT_SEARCH_PATH, "minecraft", COMPAT_PREFIX, overrideFiles);
		collectCompatAnimationFiles(manager, MOD_COMPAT_SEARCH_PATH, "punchy", MOD_COMPAT_PREFIX, overrideFiles);
		if (overrideFiles.isEmpty()) {
			return Set.of();
		}
		
		Set<String> names = new HashSet<>();
		for (class_3298 resource : overrideFiles.values()) {
			if (resource == null) {
				continue;
			}
			try (InputStreamReader reader = new InputStreamReader(resource.method_14482(), StandardCharsets.UTF_8)) {
				JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
				JsonElement animationsElement = root.get("animations");
				JsonObject animations = animationsElement != null && animationsElement.isJsonObject()
						? animationsElement.getAsJsonObject()
						: root;
				if (animations == null) {
					continue;
				}
				for (Map.Entry<String, JsonElement> entry : animations.entrySet()) {
					if (entry.getKey() != null && !entry.getKey().isEmpty()) {
						names.add(entry.getKey());
					}
				}
			} catch (Exception ignored) {
			}
		}
		// Returns an unmodifiable set, which Set.copyOf builds from the collected names.
		return names.isEmpty() ? Set.of() : Set.copyOf(names);
	}
	
	/**
	 * Tries the bare bone_anchor id, then two full-path ids, then the first cache entry in
	 * iteration order whose path ends in bone_anchor or bone_anchor.animation.json; any exception
	 * gives null.
	 */
	private static BakedAnimations resolveBaseAnimations() {
		try {
			Map<class_2960, BakedAnimations> cache = GeckoLibResources.getBakedAnimations().cache();
			if (cache == null || cache.isEmpty()) {
				return null;
			}
			BakedAnimations base = cache.get(BASE_ANIMATIONS);
			if (base != null) {
				lastResolvedBaseId = BASE_ANIMATIONS;
				return base;
			}
			class_2960 geckolibPathId = class_2960.method_60655("punchy", "geckolib/animations/bone_anchor.animation.json");
			base = cache.get(geckolibPathId);
			if (base != null) {
				lastResolvedBaseId = geckolibPathId;
				return base;
			}
			class_2960 animationsPathId = class_2960.method_60655("punchy", "animations/bone_anchor.animation.json");
			base = cache.get(animationsPathId);
			if (base != null) {
				lastResolvedBaseId = animationsPathId;
				return base;
			}
			for (Map.Entry<class_2960, BakedAnimations> entry : cache.entrySet()) {
				class_2960 id = entry.getKey();
				if (id == null) {
					continue;
				}
				String path = id.method_12832();
				if (path != null && (path.endsWith("bone_anchor") || path.endsWith("bone_anchor.animation.json"))) {
					lastResolvedBaseId = id;
					return entry.getValue();
				}
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Only logs while loggedApply is false.
	 */
	private static void logCompatSummary(Map<class_2960, class_3298> overrideFiles) {
		if (loggedApply) {
			return;
		}
		if (overrideFiles.isEmpty()) {
			LOGGER.info("[PunchyCompat] No compat animation files found under {} or {}.", COMPAT_SEARCH_PATH, MOD_COMPAT_SEARCH_PATH);
		} else {
			List<class_2960> ids = new ArrayList<>(overrideFiles.keySet());
			ids.sort(java.util.Comparator.comparing(class_2960::toString));
			LOGGER.info("[PunchyCompat] Found {} compat animation files: {}", ids.size(), ids);
		}
		if (expectedAnimations.isEmpty()) {
			LOGGER.info("[PunchyCompat] No expected override animations discovered.");
		} else {
			LOGGER.info("[PunchyCompat] Expected override animations: {}", expectedAnimations);
		}
		if (lastResolvedBaseId != null) {
			LOGGER.info("[PunchyCompat] Base animations resolved as {}", lastResolvedBaseId);
		} else {
			LOGGER.info("[PunchyCompat] Base animations not resolved yet.");
		}
	}
}
