/*
 * Connects this mod to the optional Better Combat library through reflection alone, so it can
 * react to that library's attacks and reuse its slash particles without a compile-time dependency.
 * initialize runs once, checks that the events class can be loaded, and registers dynamic-proxy
 * listeners. Their callbacks read the attack hand reflectively, and handleAttackHit passes the
 * hand and two-handed state to PunchyClient; both callbacks then stop the library's own swing
 * animation. forceStopAttackAnimation, applyTrailOverride, spawnComboParticles and suppressTrails
 * do nothing until initialize has set available. Trail suppression lives in shared static fields:
 * suppressTrails saves the config flag and turns it off, tickTrailSuppression counts down,
 * restoreTrailsIfNeeded writes the saved value back, and spawnComboParticles turns trails on only
 * around its own spawn call.
 */
package com.valtevel.punchy.compat;

import com.valtevel.punchy.Punchy;
import com.valtevel.punchy.PunchyClient;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Compatibilidade com Better Combat (opcional).
 * Versão reflexiva: detecta ataques via eventos do Better Combat quando ele está presente.
 */
public final class BetterCombatCompat {
    /**
     * Fully qualified names are only resolved with Class.forName at runtime and never referenced
     * statically, so this class still loads when the library is absent.
     */
    private static final String EVENTS_CLASS = "net.bettercombat.api.client.BetterCombatClientEvents";
    private static final String ATTACK_START_LISTENER = "net.bettercombat.api.client.BetterCombatClientEvents$PlayerAttackStart";
    private static final String ATTACK_HIT_LISTENER = "net.bettercombat.api.client.BetterCombatClientEvents$PlayerAttackHit";
    private static final String WEAPON_REGISTRY_CLASS = "net.bettercombat.logic.WeaponRegistry";
    private static final String CLIENT_MOD_CLASS = "net.bettercombat.client.BetterCombatClientMod";
    private static final String PARTICLE_UTIL_CLASS = "net.bettercombat.client.particle.SlashParticleUtil";
    private static final String PARTICLE_PLACEMENT_CLASS = "net.bettercombat.api.fx.ParticlePlacement";
    private static final String PLAYER_ATTACK_HELPER_CLASS = "net.bettercombat.logic.PlayerAttackHelper";

    /**
     * Becomes true once initialize finds the events class, and goes back to false if either
     * register method is missing or any reflection step throws.
     */
    private static boolean available = false;
    /**
     * Guards initialize, so a second call does nothing even when the first attempt failed.
     */
    private static boolean initialized = false;
    /**
     * Cached after the first successful lookup in isBetterCombatWeapon; a failed lookup leaves it
     * null, so later calls try again.
     */
    private static Method weaponRegistryGetAttributes;
    /**
     * Holds the trail flag captured by the first suppressTrails call of a suppression window; null
     * means nothing was saved, and a restore then writes nothing.
     */
    private static Boolean previousTrailSetting;
    /**
     * True from suppressTrails until restoreTrailsIfNeeded; spawnComboParticles checks it to
     * decide whether to turn trails back on while it spawns.
     */
    private static boolean trailOverrideActive = false;
    /**
     * Remaining ticks of suppression; suppressTrails keeps the larger of the current and requested
     * counts, so overlapping requests lengthen the window but never shorten it.
     */
    private static int trailSuppressTicks = 0;
    /**
     * These four members are resolved together, lazily, in spawnComboParticles.
     */
    private static Method spawnParticlesMethod;
    private static Method appearanceFromItemStackMethod;
    private static Method getStaticRangeMethod;
    private static Constructor<?> particlePlacementCtor;

    private BetterCombatCompat() {}

    public static void initialize() {
        if (initialized) {
            return;
        }
        // Set before any lookup, so a failed or partial setup is never retried.
        initialized = true;

        available = isClassPresent(EVENTS_CLASS);
        if (!available) {
            return;
        }

        try {
            Class<?> events = Class.forName(EVENTS_CLASS);
            Field attackStartField = events.getField("ATTACK_START");
            Object startPublisher = attackStartField.get(null);
            Class<?> startListenerType = Class.forName(ATTACK_START_LISTENER);
            // The register method is chosen by signature, not by name: the first one-argument
            // public method whose parameter type is compatible with the listener interface.
            Method startRegister = findRegisterMethod(startPublisher, startListenerType);
            if (startRegister == null) {
                available = false;
                return;
            }
            // A dynamic proxy implements the listener interface, so no library type is needed at
            // compile time; the first argument is treated as the player and the second as the
            // attack hand.
            Object startListener = Proxy.newProxyInstance(
                startListenerType.getClassLoader(),
                new Class[]{startListenerType},
                (proxy, method, args) -> {
                    if ("onPlayerAttackStart".equals(method.getName()) && args != null && args.length >= 2) {
                        handleAttackStart(args[0], args[1]);
                    }
                    return null;
                }
            );
            // The start listener is registered before the hit listener is looked up, so it stays
            // registered even if a later step sets available to false.
            startRegister.invoke(startPublisher, startListener);

            Field attackHitField = events.getField("ATTACK_HIT");
            Object hitPublisher = attackHitField.get(null);
            Class<?> hitListenerType = Class.forName(ATTACK_HIT_LISTENER);
            Method hitRegister = findRegisterMethod(hitPublisher, hitListenerType);
            if (hitRegister == null) {
                available = false;
                return;
            }
            // Built the same way as the start listener, with calls routed to handleAttackHit.
            Object hitListener = Proxy.newProxyInstance(
                hitListenerType.getClassLoader(),
                new Class[]{hitListenerType},
                (proxy, method, args) -> {
                    if ("onPlayerAttackStart".equals(method.getName()) && args != null && args.length >= 2) {
                        handleAttackHit(args[0], args[1]);
                    }
                    return null;
                }
            );
            hitRegister.invoke(hitPublisher, hitListener);
        } catch (Exception ignored) {
            available = false;
        }
    }

    public static boolean isAvailable() {
        return available;
    }

    /**
     * Cancels the library's swing on the given player; any failure is swallowed inside
     * stopBetterCombatAnimation.
     */
    public static void forceStopAttackAnimation(net.minecraft.class_746 player) {
        if (!available || player == null) {
            return;
        }

        stopBetterCombatAnimation(player);
    }

    /**
     * Only the disabled case acts: turning the compat off restores any trail setting that
     * suppressTrails saved, while passing true leaves the current state alone.
     */
    public static void applyTrailOverride(boolean compatEnabled) {
        if (!available) {
            return;
        }

        if (!compatEnabled) {
            restoreTrailsIfNeeded();
        }
    }

    private static void handleAttackStart(Object playerObj, Object attackHandObj) {
        // Like handleAttackHit, this returns silently when the config switch is off, no client
        // instance exists, or field_1724 holds no player.
        if (!Punchy.BETTER_COMPAT_ENABLED) {
            return;
        }

        PunchyClient client = PunchyClient.getInstance();
        if (client == null) {
            return;
        }

        net.minecraft.class_746 player = net.minecraft.class_310.method_1551().field_1724;
        if (player == null) {
            return;
        }

        boolean isOffHand = readIsOffHand(attackHandObj);
        String animation = readAnimationId(attackHandObj);
        boolean dualHanded = animation != null && animation.contains("dual_handed");
        boolean twoHandedWeapon = readIsTwoHanded(attackHandObj);

        net.minecraft.class_746 currentPlayer = net.minecraft.class_310.method_1551().field_1724;
        net.minecraft.class_1799 mainStack = currentPlayer != null 
            ? currentPlayer.method_5998(net.minecraft.class_1268.field_5808) 
            : net.minecraft.class_1799.field_8037;
        net.minecraft.class_1799 offStack = currentPlayer != null 
            ? currentPlayer.method_5998(net.minecraft.class_1268.field_5810) 
            : net.minecraft.class_1799.field_8037;
        boolean dualWielding = isBetterCombatWeapon(mainStack) && isBetterCombatWeapon(offStack);

        if (twoHandedWeapon) {
            dualHanded = true;
        } else if (dualWielding) {
            dualHanded = false;
        }

        net.minecraft.class_1268 hand = isOffHand
            ? net.minecraft.class_1268.field_5810
            : net.minecraft.class_1268.field_5808;

        // Start events only cancel the library's own animation; in this class, only
        // handleAttackHit calls onBetterCombatAttack.
        stopBetterCombatAnimation(player);
    }

    private static void handleAttackHit(Object playerObj, Object attackHandObj) {
        if (!Punchy.BETTER_COMPAT_ENABLED) {
            return;
        }

        PunchyClient client = PunchyClient.getInstance();
        if (client == null) {
            return;
        }

        net.minecraft.class_746 player = net.minecraft.class_310.method_1551().field_1724;
        if (player == null) {
            return;
        }

        boolean isOffHand = readIsOffHand(attackHandObj);
        String animation = readAnimationId(attackHandObj);
        // An animation id containing "dual_handed" marks a two-hand swing, but the weapon checks
        // below can override that.
        boolean dualHanded = animation != null && animation.contains("dual_handed");
        boolean twoHandedWeapon = readIsTwoHanded(attackHandObj);

        net.minecraft.class_746 currentPlayer = net.minecraft.class_310.method_1551().field_1724;
        net.minecraft.class_1799 mainStack = currentPlayer != null 
            ? currentPlayer.method_5998(net.minecraft.class_1268.field_5808) 
            : net.minecraft.class_1799.field_8037;
        net.minecraft.class_1799 offStack = currentPlayer != null 
            ? currentPlayer.method_5998(net.minecraft.class_1268.field_5810) 
            : net.minecraft.class_1799.field_8037;
        // Dual wielding means both the main and off-hand stacks are registered weapons; empty
        // stacks, and the empty stack used when there is no player, count as not a weapon.
        boolean dualWielding = isBetterCombatWeapon(mainStack) && isBetterCombatWeapon(offStack);

        // Precedence: a two-handed weapon forces true, otherwise dual wielding forces false,
        // otherwise the animation id decides. Example: an id containing "dual_handed", a
        // one-handed weapon in each hand, and isTwoHanded false gives false.
        if (twoHandedWeapon) {
            dualHanded = true;
        } else if (dualWielding) {
            dualHanded = false;
        }

        // isOffHand true maps to field_5810 and false to field_5808; that hand is the one passed
        // to the client.
        net.minecraft.class_1268 hand = isOffHand
            ? net.minecraft.class_1268.field_5810
            : net.minecraft.class_1268.field_5808;

        // The client is notified before the library's animation is stopped.
        client.onBetterCombatAttack(hand, dualHanded);
        stopBetterCombatAnimation(player);
    }

    /**
     * Calls a public no-argument isOffHand accessor on whatever object the library passes; null, a
     * missing method or a non-Boolean result all read as false.
     */
    private static boolean readIsOffHand(Object attackHandObj) {
        if (attackHandObj == null) {
            return false;
        }

        try {
            Method isOffHand = attackHandObj.getClass().getMethod("isOffHand");
            Object result = isOffHand.invoke(attackHandObj);
            return result instanceof Boolean value && value;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Calls attack() and then animation(), and returns the result's toString; any null or
     * reflection failure gives null, which callers treat as not dual-handed.
     */
    private static String readAnimationId(Object attackHandObj) {
        if (attackHandObj == null) {
            return null;
        }

        try {
            Method attackMethod = attackHandObj.getClass().getMethod("attack");
            Object attack = attackMethod.invoke(attackHandObj);
            if (attack == null) {
                return null;
            }

            Method animationMethod = attack.getClass().getMethod("animation");
            Object animation = animationMethod.invoke(attack);
            return animation == null ? null : animation.toString();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Calls attributes() and then isTwoHanded(); null, a missing method or a non-Boolean result
     * gives false.
     */
    private static boolean readIsTwoHanded(Object attackHandObj) {
        if (attackHandObj == null) {
            return false;
        }

        try {
            Method attributesMethod = attackHandObj.getClass().getMethod("attributes");
            Object attributes = attributesMethod.invoke(attackHandObj);
            if (attributes == null) {
                return false;
            }

            Method twoHanded = attributes.getClass().getMethod("isTwoHanded");
            Object result = twoHanded.invoke(attributes);
            return result instanceof Boolean value && value;
        } catch (Exception ignored) {
            return false;
        }
    }

    private static net.minecraft.class_1799 readItemStack(Object attackHandObj) {
        if (attackHandObj == null) {
            return net.minecraft.class_1799.field_8037;
        }

        try {
            Method itemStack = attackHandObj.getClass().getMethod("itemStack");
            Object result = itemStack.invoke(attackHandObj);
            if (result instanceof net.minecraft.class_1799 stack) {
                return stack;
            }
        } catch (Exception ignored) {
            return net.minecraft.class_1799.field_8037;
        }

        return net.minecraft.class_1799.field_8037;
    }

    /**
     * A stack counts as a weapon when WeaponRegistry.getAttributes returns non-null for it; null
     * or empty stacks return false before any reflection.
     */
    public static boolean isBetterCombatWeapon(net.minecraft.class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }

        // The lookup runs only until it first succeeds; the static invoke passes null as the
        // receiver.
        Method method = weaponRegistryGetAttributes;
        if (method == null) {
            try {
                Class<?> registry = Class.forName(WEAPON_REGISTRY_CLASS);
                method = registry.getMethod("getAttributes", net.minecraft.class_1799.class);
                weaponRegistryGetAttributes = method;
            } catch (Exception ignored) {
                return false;
            }
        }

        try {
            Object result = method.invoke(null, stack);
            return result != null;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Looks up stopAttackAnimation(float) by name on the player's runtime class and passes 0.0f;
     * if the method is absent or throws, nothing happens.
     */
    private static void stopBetterCombatAnimation(net.minecraft.class_746 player) {
        try {
            Method stop = player.getClass().getMethod("stopAttackAnimation", float.class);
            stop.invoke(player, 0.0f);
        } catch (Exception ignored) {
        }
    }

    public static void spawnComboParticles(net.minecraft.class_746 player, net.minecraft.class_1268 hand, String mode) {
        // A null or empty mode means no particles are spawned.
        if (!available || player == null || hand == null || mode == null || mode.isEmpty()) {
            return;
        }

        try {
            Method appearanceMethod = appearanceFromItemStackMethod;
            Method rangeMethod = getStaticRangeMethod;
            Method spawnMethod = spawnParticlesMethod;
            Constructor<?> placementCtor = particlePlacementCtor;

            // All four members are resolved again when any cached one is null; findMethod matches
            // by name and parameter count only.
            if (appearanceMethod == null || rangeMethod == null || spawnMethod == null || placementCtor == null) {
                Class<?> util = Class.forName(PARTICLE_UTIL_CLASS);
                appearanceMethod = findMethod(util, "appearanceFromItemStack", 1);
                spawnMethod = findMethod(util, "spawnParticles", 5);

                Class<?> helper = Class.forName(PLAYER_ATTACK_HELPER_CLASS);
                rangeMethod = findMethod(helper, "getStaticRange", 2);

                Class<?> placementClass = Class.forName(PARTICLE_PLACEMENT_CLASS);
                placementCtor = placementClass.getConstructor(
                    String.class,
                    float.class, float.class, float.class,
                    float.class, float.class, float.class
                );

                appearanceFromItemStackMethod = appearanceMethod;
                spawnParticlesMethod = spawnMethod;
                getStaticRangeMethod = rangeMethod;
                particlePlacementCtor = placementCtor;
            }

            // findMethod can return null, and that null is cached too, so each later call repeats
            // the lookup and returns here.
            if (appearanceMethod == null || rangeMethod == null || spawnMethod == null || placementCtor == null) {
                return;
            }

            // The stack in the requested hand supplies both the particle appearance and the static
            // range.
            net.minecraft.class_1799 stack = player.method_5998(hand);

            // Com as trilhas suprimidas, reativa-as só durante a emissão das partículas do combo
            boolean restoreTrails = false;
            Boolean previous = null;
            if (trailOverrideActive) {
                try {
                    Class<?> clientMod = Class.forName(CLIENT_MOD_CLASS);
                    Field configField = clientMod.getField("config");
                    Object config = configField.get(null);
                    if (config != null) {
                        Field trailsField = config.getClass().getField("isShowingWeaponTrails");
                        Object current = trailsField.get(config);
                        if (current instanceof Boolean) {
                            previous = (Boolean) current;
                        }
                        trailsField.set(config, true);
                        restoreTrails = true;
                    }
                } catch (Exception ignored) {
                    restoreTrails = false;
                }
            }

            Object appearance = appearanceMethod.invoke(null, stack);
            // 3.0f is the fallback range when getStaticRange returns something that is not a
            // Number.
            float range = 3.0f;
            Object rangeValue = rangeMethod.invoke(null, player, stack);
            if (rangeValue instanceof Number) {
                range = ((Number) rangeValue).floatValue();
            }
            Object placement = buildParticlePlacement(placementCtor, mode);
            if (placement == null) {
                // With no placement there is nothing to spawn, so the trail flag is put back
                // before returning.
                if (restoreTrails) {
                    try {
                        Class<?> clientMod = Class.forName(CLIENT_MOD_CLASS);
                        Field configField = clientMod.getField("config");
                        Object config = configField.get(null);
                        if (config != null && previous != null) {
                            Field trailsField = config.getClass().getField("isShowingWeaponTrails");
                            trailsField.set(config, previous);
                        }
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
            // spawnParticles takes a list of placements, so the single placement is wrapped in an
            // immutable list.
            List<?> placements = List.of(placement);
            boolean offhand = hand == net.minecraft.class_1268.field_5810;

            // Arguments follow the five-parameter method found earlier: player, offhand flag,
            // range, placements, appearance.
            spawnMethod.invoke(null, player, offhand, range, placements, appearance);

            // Writes back the value captured before spawning, so the suppression window set by
            // suppressTrails resumes.
            if (restoreTrails) {
                try {
                    Class<?> clientMod = Class.forName(CLIENT_MOD_CLASS);
                    Field configField = clientMod.getField("config");
                    Object config = configField.get(null);
                    if (config != null) {
                        Field trailsField = config.getClass().getField("isShowingWeaponTrails");
                        if (previous != null) {
                            trailsField.set(config, previous);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Only the first call in a window captures the original flag, so an overlapping second call
     * does not save the already-forced false as the value to restore.
     */
    public static void suppressTrails(int ticks) {
        if (!available || ticks <= 0) {
            return;
        }

        try {
            Class<?> clientMod = Class.forName(CLIENT_MOD_CLASS);
            Field configField = clientMod.getField("config");
            Object config = configField.get(null);
            if (config == null) {
                return;
            }

            Field trailsField = config.getClass().getField("isShowingWeaponTrails");
            if (previousTrailSetting == null) {
                Object current = trailsField.get(config);
                if (current instanceof Boolean) {
                    previousTrailSetting = (Boolean) current;
                }
            }

            trailsField.set(config, false);
            trailOverrideActive = true;
            // Example: with 5 ticks left, a request for 3 keeps 5, while a request for 8 raises
            // the count to 8.
            trailSuppressTicks = Math.max(trailSuppressTicks, ticks);
        } catch (Exception ignored) {
        }
    }

    /**
     * Called once per tick; with 1 tick left, this call drops the count to 0 and restores the
     * saved setting. It does nothing when no override is active.
     */
    public static void tickTrailSuppression() {
        if (!trailOverrideActive || trailSuppressTicks <= 0) {
            return;
        }

        trailSuppressTicks--;
        if (trailSuppressTicks <= 0) {
            restoreTrailsIfNeeded();
        }
    }

    /**
     * "stab" in any letter case selects the stab placement, and every other mode falls back to
     * slash90; the six floats go to the constructor in the order it declares them.
     */
    private static Object buildParticlePlacement(Constructor<?> placementCtor, String mode) {
        if (placementCtor == null) {
            return null;
        }

        try {
            if ("stab".equalsIgnoreCase(mode)) {
                return placementCtor.newInstance("stab", 0.0f, -0.13f, 0.2f, 0.0f, 0.0f, 0.0f);
            }
            return placementCtor.newInstance("slash90", 0.0f, -0.1f, 0.0f, 0.0f, 0.0f, 0.0f);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Scans public methods, including inherited ones, and returns the first with the given name
     * and parameter count; overloads with the same count are not told apart, and getMethods
     * returns them in no set order.
     */
    private static Method findMethod(Class<?> type, String name, int paramCount) {
        if (type == null || name == null) {
            return null;
        }

        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == paramCount) {
                return method;
            }
        }

        return null;
    }

    /**
     * Writes the saved flag back only when one was captured, and the finally block always clears
     * the override state, so even a failed restore ends the suppression window.
     */
    private static void restoreTrailsIfNeeded() {
        if (!trailOverrideActive) {
            return;
        }

        try {
            Class<?> clientMod = Class.forName(CLIENT_MOD_CLASS);
            Field configField = clientMod.getField("config");
            Object config = configField.get(null);
            if (config != null && previousTrailSetting != null) {
                Field trailsField = config.getClass().getField("isShowingWeaponTrails");
                trailsField.set(config, previousTrailSetting);
            }
        } catch (Exception ignored) {
        } finally {
            trailOverrideActive = false;
            trailSuppressTicks = 0;
            previousTrailSetting = null;
        }
    }

    /**
     * Accepts a one-parameter public method whose parameter type is a supertype or subtype of the
     * listener type; the first such method wins, whatever its name.
     */
    private static Method findRegisterMethod(Object publisher, Class<?> listenerType) {
        if (publisher == null || listenerType == null) {
            return null;
        }

        for (Method method : publisher.getClass().getMethods()) {
            if (method.getParameterCount() != 1) {
                continue;
            }
            Class<?> param = method.getParameterTypes()[0];
            if (param.isAssignableFrom(listenerType) || listenerType.isAssignableFrom(param)) {
                return method;
            }
        }

        return null;
    }

    /**
     * Class.forName also initializes the class it finds; only ClassNotFoundException maps to
     * false, and other errors propagate to the caller.
     */
    private static boolean isClassPresent(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }
}
