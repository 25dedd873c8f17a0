/*
 * Maps the animation keys used by AnimatedTool to clip names in the shared bone_anchor animation.
 * It also answers per-variant clip queries through a private suffix enum. Duration and existence
 * checks resolve a clip name against the baked animations of two static models, one for each hand,
 * chosen by a _left or _right suffix. Empty strings mean "no clip" throughout, and null results
 * are turned into empty strings before they are returned.
 */
package com.valtevel.punchy.item;

import com.valtevel.punchy.client.ClientBridge;
import com.valtevel.punchy.geo.model.SharedBoneModel;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.manager.AnimatableManager;
import software.bernie.geckolib.cache.animation.Animation;

public class AnimatedBoneProxy extends AnimatedTool {

    public AnimatedBoneProxy() {
        // The item properties carry a key built from the punchy:animated_bone_proxy id.
        super(new class_1792.class_1793()
            .method_63686(class_5321.method_29179(class_7924.field_41197, class_2960.method_12829("punchy:animated_bone_proxy"))));
    }

    @Override
    protected String anim(String key, class_1268 hand) {
        // Most keys map to a clip of the same name, but some rename: "mining" becomes "punch", and
        // "select" or "select_left" become "hand_in". For example, anim("hand_out_left", hand)
        // returns "hand_out".
        return switch (key) {
            case "mining" -> clip("punch", hand);
            case "sway_forward" -> clip("sway_forward", hand);
            case "sway_forward_2" -> clip("sway_forward_2", hand);
            case "sway_forward_3" -> clip("sway_forward_3", hand);
            case "sway_sideways" -> clip("sway_sideways", hand);
            case "sway_sideways_2" -> clip("sway_sideways_2", hand);
            case "sway_sideways_3" -> clip("sway_sideways_3", hand);
            case "sway_digging" -> clip("sway_digging", hand);
            case "sway_throw" -> clip("sway_throw", hand);
            case "jump" -> clip("jump", hand);
            case "landing" -> clip("landing", hand);
            case "swiming" -> clip("swiming", hand);
            case "swiming_left" -> clip("swiming_left", hand);
            case "swiming_right" -> clip("swiming_right", hand);
            case "walk_on_water" -> clip("walk_on_water", hand);
            case "attack" -> clip("attack", hand);
            case "attack_2" -> clip("attack_2", hand);
            case "attack_3" -> clip("attack_3", hand);
            case "attack_mace" -> clip("attack_mace", hand);
            case "attack_mace_charge" -> clip("attack_mace_charge", hand);
            case "punch_attack" -> clip("punch_attack", hand);
            case "eat" -> clip("eat", hand);
            case "drink" -> clip("drink", hand);
            case "bucket_fill" -> clip("bucket_fill", hand);
            case "bucket_throw" -> clip("bucket_throw", hand);
            case "fishing" -> clip("fishing", hand);
            case "usebrush" -> clip("usebrush", hand);
            case "rise_shield" -> clip("rise_shield", hand);
            case "shield_hit" -> clip("shield_hit", hand);
            case "trident_throw" -> clip("trident_throw", hand);
            case "trident_throw_release" -> clip("trident_throw_release", hand);
            case "idle_stop" -> clip("idle_stop", hand);
            case "trident_attack" -> clip("trident_attack", hand);
            case "spear_attack" -> clip("spear_attack", hand);
            case "spear_hold" -> clip("spear_hold", hand);
            case "spear_release" -> clip("spear_release", hand);
            case "bow_load_bow_hand" -> clip("bow_load_bow_hand", hand);
            case "bow_load_arrow_hand" -> clip("bow_load_arrow_hand", hand);
            case "crossbow_load_crossbow_hand" -> clip("crossbow_load_crossbow_hand", hand);
            case "crossbow_load_arrow_hand" -> clip("crossbow_load_arrow_hand", hand);
            // Both spellings resolve to the single "usespyglass" clip.
            case "use_spyglass", "usespyglass" -> clip("usespyglass", hand);
            case "falling_in_water" -> clip("falling_in_water", hand);
            case "falling_in_water_loop" -> clip("falling_in_water_loop", hand);
            case "inspect_my_item" -> clip("inspect_my_item", hand);
            // Lantern keys go through remapClipName, so "idle_lantern" plays "idle" and
            // "walk_lantern" plays "walk".
            case "idle_lantern", "walk_lantern" -> clip(remapClipName(key), hand);
            case "hand_in", "hand_in_left" -> clip("hand_in", hand);
            case "hand_out", "hand_out_left" -> clip("hand_out", hand);
            case "select", "select_left" -> clip("hand_in", hand);
            case "select_out", "select_out_left" -> clip("hand_out", hand);
            case "insert" -> clip("insert", hand);
            case "flint_and_steel" -> clip("flint_and_steel", hand);
            // No bone clip is played for the idle transition key
            case "transition_to_idle_punch" -> "";
            // Unlisted keys yield an empty string, which means no clip.
            default -> "";
        };
    }

    /**
     * Turns null into an empty string and trims surrounding whitespace, so a padded name still
     * matches a clip.
     */
    private static String clip(String name, class_1268 hand) {
        return name == null ? "" : name.trim();
    }

    /**
     * Null or empty input comes back unchanged. The mining and activate family maps to "punch",
     * the *_block mining keys map to "insert", and any other name passes through. For example,
     * "mining_3_block" becomes "insert".
     */
    private static String remapClipName(String name) {
        if (name == null || name.isEmpty()) {
            return name;
        }

        return switch (name) {
            case "idle_lantern" -> "idle";
            case "walk_lantern" -> "walk";
            case "mining", "mining_2", "mining_3", "activate", "activate_block" -> "punch";
            case "mining_block", "mining_2_block", "mining_3_block" -> "insert";
            case "transition_to_idle_punch" -> "";
            case "sway_forward", "sway_sideways", "sway_digging" -> name;
            default -> name;
        };
    }

    /**
     * Animation variants for dynamic clip swapping.
     */
    private enum AnimationVariant {
        BLOCK("block"),
        FOOD("food"),
        BOW("bow"),
        CROSSBOW("crossbow"),
        SWAY_SIDEWAYS("sway_sideways");

        private final String suffix;
        AnimationVariant(String suffix) { this.suffix = suffix; }
        public String suffix() { return suffix; }

        /**
         * Exact, case-sensitive linear scan over the constants; an unknown or null suffix returns
         * null.
         */
        public static AnimationVariant fromSuffix(String suffix) {
            for (AnimationVariant v : values()) {
                if (v.suffix.equals(suffix)) return v;
            }
            return null;
        }

        /** Returns the actual clip name for this variant and command, or an empty string if unsupported. */
        public String clipFor(String clipKey, class_1268 hand) {
            // Worked cases: FOOD with "mining" gives "" because only BLOCK punches while mining.
            // FOOD with "activate" gives "punch". SWAY_SIDEWAYS with "activate" gives "".
            // SWAY_SIDEWAYS with "sway_sideways_3" gives that same clip.
            return switch (clipKey) {
                case "mining", "mining_2", "mining_3" -> switch (this) {
                    case BLOCK -> clip("punch", hand);
                    default -> "";
                };
                case "activate" -> switch (this) {
                    case BLOCK, FOOD, BOW, CROSSBOW -> clip("punch", hand);
                    default -> "";
                };
                default -> switch (this) {
                    case FOOD -> clipKey.equals("drink") ? clip("drink", hand)
                        : clipKey.equals("eat") ? clip("eat", hand) : "";
                    case SWAY_SIDEWAYS -> clipKey.equals("sway_sideways_2") ? clip("sway_sideways_2", hand)
                        : clipKey.equals("sway_sideways_3") ? clip("sway_sideways_3", hand) : "";
                    default -> "";
                };
            };
        }
    }

    @Override
    protected Collection<String> animationVariants() {
        // The list is immutable and follows the enum's declaration order.
        return List.of(
            AnimationVariant.BLOCK.suffix(),
            AnimationVariant.FOOD.suffix(),
            AnimationVariant.BOW.suffix(),
            AnimationVariant.CROSSBOW.suffix(),
            AnimationVariant.SWAY_SIDEWAYS.suffix()
        );
    }

    @Override
    protected String clipForVariant(String clipKey, String variant, class_1268 hand) {
        // An unrecognised suffix produces "" instead of an exception, so callers can test for
        // emptiness alone.
        AnimationVariant kind = AnimationVariant.fromSuffix(variant);
        if (kind == null) {
            return "";
        }
        String clip = kind.clipFor(clipKey, hand);
        return clip == null ? "" : clip;
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        // Renderer creation is handed to the client-side hooks.
        ClientBridge.hooks().createAnimatedBoneRenderer(consumer);
    }

    /**
     * Read by SharedBoneModel.getTextureResource(T) as the texture for this item.
     */
    public class_2960 getTextureId() {
        return class_2960.method_12829("minecraft:textures/block/stone.png");
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        super.registerControllers(controllers);
    }

    /**
     * Returns the length of the baked GeckoLib animation, or 0 if it cannot be found.
     */
    public double getAnimationDurationSeconds(String animationName) {
        // A missing animation and a zero-length one both return 0.0, so use hasAnimation to tell
        // them apart.
        Animation animation = lookupAnimation(animationName);
        return animation != null ? animation.length() : 0.0;
    }

    /**
     * Check if a specific clip has a non-empty variant for the given command.
     */
    public boolean hasVariantClip(String clipKey, String variantSuffix, class_1268 hand) {
        // A null or empty suffix returns false before any enum lookup. For example, ("activate",
        // "bow") is true, while ("mining", "bow") is false.
        if (variantSuffix == null || variantSuffix.isEmpty()) {
            return false;
        }
        String clip = clipForVariant(clipKey, variantSuffix, hand);
        return clip != null && !clip.isEmpty();
    }

    public boolean hasAnimation(String animationName) {
        return lookupAnimation(animationName) != null;
    }

    /**
     * Resolves a clip name to a baked animation. The name is trimmed, and one hand suffix is
     * stripped, with _left selecting the left model. The remaining name is remapped and then
     * fetched. For example, "idle_lantern_left" becomes "idle_lantern", then "idle", and is looked
     * up on LEFT_MODEL.
     */
    private Animation lookupAnimation(String animationName) {
        if (animationName == null || animationName.isEmpty()) {
            return null;
        }

        String normalized = animationName == null ? "" : animationName.trim();
        boolean leftHandClip = false;

        // Only one suffix is removed, and _left is tested first; a name ending in _right uses the
        // right model just like an unsuffixed name.
        if (normalized.endsWith("_left")) {
            leftHandClip = true;
            normalized = normalized.substring(0, normalized.length() - "_left".length());
        } else if (normalized.endsWith("_right")) {
            normalized = normalized.substring(0, normalized.length() - "_right".length());
        }

        normalized = remapClipName(normalized);
        if ("walk".equals(normalized)) {
        } else if ("idle".equals(normalized)) {
        }

        SharedBoneModel<AnimatedBoneProxy> model = leftHandClip ? LEFT_MODEL : RIGHT_MODEL;
        // Any RuntimeException from the baked lookup becomes null, so hasAnimation reports false
        // instead of throwing.
        try {
            return model.getBakedAnimation(this, normalized);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Created once when the class loads and shared by every instance; only lookupAnimation reads
     * them.
     */
    private static final SharedBoneModel<AnimatedBoneProxy> RIGHT_MODEL = new SharedBoneModel<>(false);
    private static final SharedBoneModel<AnimatedBoneProxy> LEFT_MODEL = new SharedBoneModel<>(true);
}
