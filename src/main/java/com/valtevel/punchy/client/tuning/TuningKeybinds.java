/*
 * Debug-only tuning controller that lets a player adjust first-person item and arm render profiles
 * live from the keyboard. register() must run once to create the key bindings. Until it has,
 * handleClientTick does nothing, and it also does nothing unless Punchy.DEBUG_POSITION is set.
 * Each tick it first refreshes the held item's kind and id for the chosen hand, then handles
 * presses that change the shared static selection (target, hand, mode, axis, kind). While increase
 * or decrease is held, applyDelta routes one step per tick to ToolTuning, ArmToolTuning or
 * ArmMeshTuning according to the target, and each change is reported to the player through toast.
 */
package com.valtevel.punchy.client.tuning;

import com.valtevel.punchy.Punchy;
import com.valtevel.punchy.client.render.ToolKindResolver;
import com.valtevel.punchy.client.render.ToolTuning;
import com.valtevel.punchy.client.renderer.layer.ArmMeshTuning;
import com.valtevel.punchy.client.renderer.layer.ArmToolTuning;
import com.valtevel.punchy.client.renderer.layer.PlayerArmModelLayer;
import com.valtevel.punchy.client.renderer.layer.VanillaFirstPersonItemLayer;
import com.valtevel.punchy.config.PunchyTuningConfig;
import com.valtevel.punchy.platform.ClientPlatform;
import com.valtevel.punchy.util.HandHelper;

import java.util.Locale;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_7923;

import org.lwjgl.glfw.GLFW;

public final class TuningKeybinds {
    /**
     * Single category under the id punchy:tuning, shared by every binding created in register() so
     * they are grouped together.
     */
    private static final class_304.class_11900 CATEGORY = class_304.class_11900.method_74698(class_2960.method_60655("punchy", "tuning"));

    /**
     * Chooses which profile an edit or reset goes to: the item or the arm side, at kind, held-item
     * or global scope. ARM_MESH can only be reached from ARM_GLOBAL through toggleSpecificity.
     */
    private enum Target {
        ITEM_KIND,
        ITEM_SPECIFIC,
        ITEM_GLOBAL,
        ARM_KIND,
        ARM_SPECIFIC,
        ARM_GLOBAL,
        ARM_MESH
    }

    private enum Axis {X, Y, Z}

    /**
     * Each mode carries the label used in messages. usesAxis is false only for SCALE, so axis keys
     * are refused in that mode and describeState leaves the axis out.
     */
    private enum Mode {
        TRANSLATE("offsets", true),
        ROTATE("rotation", true),
        SCALE("scale", false),
        PIVOT("pivot", true);

        final String label;
        final boolean usesAxis;

        Mode(String label, boolean usesAxis) {
            this.label = label;
            this.usesAxis = usesAxis;
        }
    }

    /**
     * Cached once so that kind cycling can wrap by ordinal. currentKind starts at the first
     * constant.
     */
    private static final VanillaFirstPersonItemLayer.ToolKind[] ITEM_KINDS = VanillaFirstPersonItemLayer.ToolKind.values();
    private static class_304 toggleContextKey;
    private static class_304 cycleKindKey;
    private static class_304 toggleSpecificityKey;
    private static class_304 toggleHandKey;
    private static class_304 cycleModeKey;
    private static class_304 cycleAxisKey;
    private static class_304 setAxisXKey;
    private static class_304 setAxisYKey;
    private static class_304 setAxisZKey;
    private static class_304 increaseKey;
    private static class_304 decreaseKey;
    private static class_304 saveKey;
    private static class_304 resetKey;
    /**
     * Set only after all thirteen bindings exist, so handleClientTick never polls a null key
     * field.
     */
    private static boolean registered = false;

    /**
     * Selection state shared across ticks and kept in static fields, so it persists between
     * presses. currentItemId is null whenever the selected hand is empty.
     */
    private static Target target = Target.ITEM_KIND;
    private static Axis axis = Axis.X;
    private static Mode mode = Mode.TRANSLATE;
    private static class_1268 hand = class_1268.field_5808;
    private static VanillaFirstPersonItemLayer.ToolKind currentKind = ITEM_KINDS[0];
    private static class_2960 currentItemId = null;

    private TuningKeybinds() {}

    /**
     * Safe to call more than once: later calls return at once. Each binding is kept in its field
     * because handleClientTick polls those exact instances.
     */
    public static void register() {
        if (registered)
            return;

        toggleContextKey = ClientPlatform.get().registerKeyBinding(new class_304(
            "key.punchy.tuning.toggle_context",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_INSERT,
            CATEGORY));

        cycleKindKey = ClientPlatform.get().registerKeyBinding(new class_304(
            "key.punchy.tuning.cycle_kind",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_HOME,
            CATEGORY));

        toggleSpecificityKey = ClientPlatform.get().registerKeyBinding(new class_304(
            "key.punchy.tuning.toggle_specificity",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_PAGE_UP,
            CATEGORY));

        toggleHandKey = ClientPlatform.get().registerKeyBinding(new class_304(
            "key.punchy.tuning.toggle_hand",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_PAGE_DOWN,
            CATEGORY));

        cycleModeKey = ClientPlatform.get().registerKeyBinding(new class_304(
            "key.punchy.tuning.cycle_mode",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_DELETE,
            CATEGORY));

        cycleAxisKey = ClientPlatform.get().registerKeyBinding(new class_304(
            "key.punchy.tuning.cycle_axis",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_END,
            CATEGORY));

        setAxisXKey = ClientPlatform.get().registerKeyBinding(new class_304(
            "key.punchy.tuning.axis_x",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_KP_4,
            CATEGORY));

        setAxisYKey = ClientPlatform.get().registerKeyBinding(new class_304(
            "key.punchy.tuning.axis_y",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_KP_5,
            CATEGORY));

        setAxisZKey = ClientPlatform.get().registerKeyBinding(new class_304(
            "key.punchy.tuning.axis_z",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_KP_6,
            CATEGORY));

        increaseKey = ClientPlatform.get().registerKeyBinding(new class_304(
            "key.punchy.tuning.increase",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_UP,
            CATEGORY));

        decreaseKey = ClientPlatform.get().registerKeyBinding(new class_304(
            "key.punchy.tuning.decrease",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_DOWN,
            CATEGORY));

        saveKey = ClientPlatform.get().registerKeyBinding(new class_304(
            "key.punchy.tuning.save",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_F6,
            CATEGORY));

        resetKey = ClientPlatform.get().registerKeyBinding(new class_304(
            "key.punchy.tuning.reset",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_R,
            CATEGORY));

        registered = true;
    }

    /**
     * Runs every client tick. It returns early without a player or with debug positioning off, so
     * the keys have no effect outside that mode.
     */
    public static void handleClientTick(class_310 client) {
        if (!registered || client == null || client.field_1724 == null)
            return;

        if (!Punchy.DEBUG_POSITION)
            return;

        // Runs before any key handling so that kind and item id reflect what is in the hand this
        // tick, before a press acts on them.
        autoSelectCurrentItem(client);

        // Looping handles every queued press in the same tick, so fast repeated taps each toggle
        // once instead of being merged.
        while (toggleContextKey.method_1436()) {
            toggleContext(client);
        }

        while (cycleKindKey.method_1436()) {
            cycleKind(client);
        }

        while (toggleSpecificityKey.method_1436()) {
            toggleSpecificity(client);
        }

        while (toggleHandKey.method_1436()) {
            hand = (hand == class_1268.field_5808) ? class_1268.field_5810 : class_1268.field_5808;
            autoSelectCurrentItem(client); // Refresh selection for new hand
            toast(client, describeState());
        }

        while (cycleModeKey.method_1436()) {
            // Wraps after the last mode, so PIVOT is followed by TRANSLATE.
            mode = Mode.values()[(mode.ordinal() + 1) % Mode.values().length];
            toast(client, describeState());
        }

        while (cycleAxisKey.method_1436()) {
            cycleAxis(client);
        }

        // The direct axis keys use if rather than while, so at most one press of each is handled
        // per tick. Setting the same axis twice changes nothing anyway.
        if (setAxisXKey.method_1436()) {
            setAxis(client, Axis.X);
        }

        if (setAxisYKey.method_1436()) {
            setAxis(client, Axis.Y);
        }

        if (setAxisZKey.method_1436()) {
            setAxis(client, Axis.Z);
        }

        while (saveKey.method_1436()) {
            // Writes whatever is currently in the live profiles. The confirmation is shown without
            // checking the outcome of the save.
            PunchyTuningConfig.saveCurrent();
            toast(client, class_2561.method_43470("Saved Punchy tuning to config"));
        }

        while (resetKey.method_1436()) {
            resetCurrentTarget(client);
        }

        // These are held states, not queued presses, so an edit repeats every tick while the key
        // is down. Holding both keys cancels out. Example: TRANSLATE held for 20 ticks adds 20 ×
        // 0.01 = 0.2.
        boolean increase = increaseKey.method_1434() && !decreaseKey.method_1434();
        boolean decrease = decreaseKey.method_1434() && !increaseKey.method_1434();

        if (increase) {
            applyDelta(client, true);
        } else if (decrease) {
            applyDelta(client, false);
        }
    }

    /**
     * Swaps between the item and arm side while keeping the scope. ARM_MESH has no item
     * counterpart and maps to ITEM_GLOBAL.
     */
    private static void toggleContext(class_310 client) {
        target = switch (target) {
            case ITEM_KIND -> Target.ARM_KIND;
            case ITEM_SPECIFIC -> Target.ARM_SPECIFIC;
            case ITEM_GLOBAL -> Target.ARM_GLOBAL;
            case ARM_KIND -> Target.ITEM_KIND;
            case ARM_SPECIFIC -> Target.ITEM_SPECIFIC;
            case ARM_GLOBAL -> Target.ITEM_GLOBAL;
            case ARM_MESH -> Target.ITEM_GLOBAL; // Default to Item
        };
        toast(client, describeState());
    }

    /**
     * Cycles scope within a side: item goes KIND → SPECIFIC → GLOBAL → KIND, and arm goes KIND →
     * SPECIFIC → GLOBAL → MESH → KIND.
     */
    private static void toggleSpecificity(class_310 client) {
        target = switch (target) {
            case ITEM_KIND -> Target.ITEM_SPECIFIC;
            case ITEM_SPECIFIC -> Target.ITEM_GLOBAL;
            case ITEM_GLOBAL -> Target.ITEM_KIND;
            case ARM_KIND -> Target.ARM_SPECIFIC;
            case ARM_SPECIFIC -> Target.ARM_GLOBAL;
            case ARM_GLOBAL -> Target.ARM_MESH;
            case ARM_MESH -> Target.ARM_KIND;
        };
        toast(client, describeState());
    }

    /**
     * In ARM_SPECIFIC this reassigns the arm kind under which the held item's specific arm profile
     * is stored. Every other target only advances currentKind.
     */
    private static void cycleKind(class_310 client) {
        if (target == Target.ARM_SPECIFIC) {
            if (currentItemId == null) {
                toast(client, class_2561.method_43470("Segure o item para alterar seu tipo de braco."));
                return;
            }

            // 1. Calculate new kind
            PlayerArmModelLayer.ToolKind[] kinds = PlayerArmModelLayer.ToolKind.values();
            // The arm kind is found by matching enum names. When the item kind has no arm
            // counterpart, AXE is used, the same fallback that applyDelta and resetCurrentTarget
            // use for this target.
            PlayerArmModelLayer.ToolKind currentArmKind = toArmKind(currentKind);
            if (currentArmKind == null)
                currentArmKind = PlayerArmModelLayer.ToolKind.AXE; // Fallback

            // Wraps to the first arm kind after the last one. For example, with three kinds,
            // ordinal 2 becomes 0.
            int idx = currentArmKind.ordinal() + 1;
            if (idx >= kinds.length)
                idx = 0;
            PlayerArmModelLayer.ToolKind newKind = kinds[idx];

            // 2. Update local item context (so UI shows new item type)
            VanillaFirstPersonItemLayer.ToolKind newItemKind = findMatchingItemKind(newKind);
            if (newItemKind != null) {
                currentKind = newItemKind;
            }

            // 3. Assign the new kind to the item's specific profile for the current hand
            boolean isLeft = (hand == class_1268.field_5810);
            // Create target profile slot (so it exists)
            ArmToolTuning.Profile p = ArmToolTuning.getSpecificProfile(currentItemId, newKind, isLeft);

            // Pass null for the hand that is not being edited
            if (isLeft) {
                ArmToolTuning.applySpecific(currentItemId, newKind, null, p);
            } else {
                ArmToolTuning.applySpecific(currentItemId, newKind, p, null);
            }

            // Re-apply both stored sides under the new kind
            ArmToolTuning.SpecificSnapshot s = ArmToolTuning.snapshotSpecifics().get(currentItemId);
            if (s != null) {
                ArmToolTuning.Profile main = s.right();
                ArmToolTuning.Profile off = s.left();
                ArmToolTuning.applySpecific(currentItemId, newKind, main, off);
            }
            toast(client, class_2561.method_43470("Arm Kind set to: " + newKind.name()));
            return;
        }

        // Outside ARM_SPECIFIC, this advances through the item kinds and wraps to the first. Only
        // the KIND targets edit by kind, so the other targets get a hint that the choice does not
        // yet affect what they edit.
        int idx = currentKind.ordinal() + 1;
        if (idx >= ITEM_KINDS.length)
            idx = 0;
        currentKind = ITEM_KINDS[idx];

        if (target == Target.ITEM_KIND || target == Target.ARM_KIND) {
            toast(client, describeState());
        } else {
            toast(client, class_2561.method_43470("Kind selected: " + currentKind.name() + " (Switch to Group mode to edit)"));
        }
    }

    /**
     * Maps by identical enum name and returns null when the arm kind has no item counterpart.
     */
    private static VanillaFirstPersonItemLayer.ToolKind findMatchingItemKind(PlayerArmModelLayer.ToolKind armKind) {
        try {
            return VanillaFirstPersonItemLayer.ToolKind.valueOf(armKind.name());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Steps X → Y → Z → X. In SCALE mode it refuses and leaves the axis unchanged.
     */
    private static void cycleAxis(class_310 client) {
        if (!mode.usesAxis) {
            toast(client, class_2561.method_43470("Axis not used in " + mode.label + " mode"));
            return;
        }
        axis = Axis.values()[(axis.ordinal() + 1) % Axis.values().length];
        toast(client, describeState());
    }

    /**
     * Same guard as cycleAxis. Here the axis jumps straight to the requested value.
     */
    private static void setAxis(class_310 client, Axis desired) {
        if (!mode.usesAxis) {
            toast(client, class_2561.method_43470("Axis not used in " + mode.label + " mode"));
            return;
        }
        axis = desired;
        toast(client, describeState());
    }

    /**
     * Pivot is rejected for every arm target before any profile is touched. The arm and mesh
     * adjusters throw on PIVOT, so this check must stay ahead of them.
     */
    private static void applyDelta(class_310 client, boolean positive) {
        // Pivot edits are only allowed for items
        if (mode == Mode.PIVOT && (target == Target.ARM_GLOBAL || target == Target.ARM_MESH
                || target == Target.ARM_KIND || target == Target.ARM_SPECIFIC)) {
            toast(client, class_2561.method_43470("Pivot edits only apply to item bones"));
            return;
        }

        // The step is always positive, and the sign is applied here. Decrease uses the same
        // magnitude negated.
        float delta = computeStep(client);
        if (!positive)
            delta *= -1f;

        boolean isLeft = (hand == class_1268.field_5810);
        AdjustmentResult result;

        switch (target) {
        // Edits the shared per-kind profile and then commits it. It is also marked detached, and
        // resetting this target marks it attached again.
        case ITEM_KIND -> {
            ToolTuning.Profile profile = ToolTuning.get(currentKind, isLeft);
            result = adjustToolProfile(profile, delta);
            if (result == null) {
                toast(client, class_2561.method_43470("Falha ao aplicar ajuste no item selecionado."));
                return;
            }
            ToolTuning.commitKind(currentKind, isLeft);
            ToolTuning.markKindDetached(currentKind, isLeft);
            report(client, result);
        }
        // The specific profile is edited in place. No commit call follows, unlike the kind and
        // global branches.
        case ITEM_SPECIFIC -> {
            if (currentItemId == null) {
                toast(client, class_2561.method_43470("Segure o item que deseja editar especificamente."));
                return;
            }
            ToolTuning.Profile profile = ToolTuning.getSpecificProfile(currentItemId, currentKind, isLeft);
            if (profile == null) {
                toast(client, class_2561.method_43470("Nao foi possivel preparar o perfil especifico desse item."));
                return;
            }
            result = adjustToolProfile(profile, delta);
            if (result == null) {
                toast(client, class_2561.method_43470("Falha ao aplicar ajuste no item especifico."));
                return;
            }
            report(client, result);
        }
        // Global edits are committed after the change. A null result aborts the edit before
        // anything is committed.
        case ITEM_GLOBAL -> {
            ToolTuning.Profile profile = ToolTuning.getGlobal(isLeft);
            result = adjustToolProfile(profile, delta);
            if (result == null) {
                toast(client, class_2561.method_43470("Nao foi possivel aplicar o ajuste global de item."));
                return;
            }
            ToolTuning.commitGlobal(isLeft);
            report(client, result);
        }
        // Some item kinds have no arm counterpart. Those are refused instead of falling back,
        // unlike the ARM_SPECIFIC branch.
        case ARM_KIND -> {
            PlayerArmModelLayer.ToolKind armKind = toArmKind(currentKind);
            if (armKind == null) {
                toast(client, class_2561.method_43470("Tipo de item sem correspondente de braco."));
                return;
            }
            ArmToolTuning.Profile profile = ArmToolTuning.get(armKind, isLeft);
            if (profile == null) {
                toast(client, class_2561.method_43470("Perfil de braco (Kind) nao encontrado."));
                return;
            }
            result = adjustArmProfile(profile, delta);
            ArmToolTuning.commitKind(armKind, isLeft);
            ArmToolTuning.markKindDetached(armKind, isLeft);
            report(client, result);
        }
        // Uses the same AXE fallback as cycleKind, so both address the same slot when no arm kind
        // matches.
        case ARM_SPECIFIC -> {
            if (currentItemId == null) {
                toast(client, class_2561.method_43470("Segure o item para editar o braco especifico."));
                return;
            }
            PlayerArmModelLayer.ToolKind kind = toArmKind(currentKind);
            if (kind == null)
                kind = PlayerArmModelLayer.ToolKind.AXE; // Fallback
            ArmToolTuning.Profile profile = ArmToolTuning.getSpecificProfile(currentItemId, kind, isLeft);
            result = adjustArmProfile(profile, delta);
            report(client, result);
        }
        // The message is shown before the commit, but both run in the same tick.
        case ARM_GLOBAL -> {
            ArmToolTuning.Profile profile = ArmToolTuning.getGlobal(isLeft);
            result = adjustArmProfile(profile, delta);
            report(client, result);
            ArmToolTuning.commitGlobal(isLeft);
        }
        // Mesh edits go to the per-hand global mesh profile, with no commit or detach step.
        case ARM_MESH -> {
            ArmMeshTuning.Profile profile = ArmMeshTuning.getGlobal(isLeft);
            result = adjustArmMeshProfile(profile, delta);
            report(client, result);
        }
        }
    }

    /**
     * Converts by enum name and returns null for item kinds that have no arm equivalent.
     */
    private static PlayerArmModelLayer.ToolKind toArmKind(VanillaFirstPersonItemLayer.ToolKind vk) {
        try {
            return PlayerArmModelLayer.ToolKind.valueOf(vk.name());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Zeroes only offsets and rotations for the selected target and hand. Scale and pivot are
     * kept. ARM_KIND and ARM_SPECIFIC stay silent when nothing matches, while the other branches
     * report why.
     */
    private static void resetCurrentTarget(class_310 client) {
        boolean isLeft = (hand == class_1268.field_5810);
        switch (target) {
        case ITEM_KIND -> {
            ToolTuning.Profile profile = ToolTuning.get(currentKind, isLeft);
            if (profile == null) {
                toast(client, class_2561.method_43470("Nenhum perfil de item carregado."));
                return;
            }
            resetToolProfile(profile);
            ToolTuning.commitKind(currentKind, isLeft);
            ToolTuning.markKindAttached(currentKind, isLeft);
            toast(client, class_2561.method_43470("Offsets e rotacoes resetados para o tipo selecionado."));
        }
        case ITEM_SPECIFIC -> {
            if (currentItemId == null) {
                toast(client, class_2561.method_43470("Segure o item especifico para resetar."));
                return;
            }
            ToolTuning.Profile profile = ToolTuning.getSpecificProfile(currentItemId, currentKind, isLeft);
            if (profile == null) {
                toast(client, class_2561.method_43470("Nao foi possivel localizar o perfil especifico."));
                return;
            }
            resetToolProfile(profile);
            toast(client, class_2561.method_43470("Offsets e rotacoes do item especifico resetados."));
        }
        case ITEM_GLOBAL -> {
            ToolTuning.Profile profile = ToolTuning.getGlobal(isLeft);
            if (profile == null) {
                toast(client, class_2561.method_43470("Nenhum perfil global de item carregado."));
                return;
            }
            resetToolProfile(profile);
            ToolTuning.commitGlobal(isLeft);
            toast(client, class_2561.method_43470("Offsets e rotacoes globais resetados."));
        }
        case ARM_KIND -> {
            PlayerArmModelLayer.ToolKind kind = toArmKind(currentKind);
            if (kind != null) {
                ArmToolTuning.Profile p = ArmToolTuning.get(kind, isLeft);
                if (p != null) {
                    resetArmProfile(p);
                    ArmToolTuning.commitKind(kind, isLeft);
                    ArmToolTuning.markKindAttached(kind, isLeft);
                    toast(client, class_2561.method_43470("Braco resetado para o tipo " + kind.name()));
                }
            }
        }
        case ARM_SPECIFIC -> {
            if (currentItemId != null) {
                PlayerArmModelLayer.ToolKind kind = toArmKind(currentKind);
                if (kind == null)
                    kind = PlayerArmModelLayer.ToolKind.AXE;
                ArmToolTuning.Profile profile = ArmToolTuning.getSpecificProfile(currentItemId, kind, isLeft);
                if (profile != null) {
                    resetArmProfile(profile);
                    toast(client, class_2561.method_43470("Braco especifico resetado."));
                }
            }
        }
        case ARM_GLOBAL -> {
            ArmToolTuning.Profile profile = ArmToolTuning.getGlobal(isLeft);
            if (profile == null) {
                toast(client, class_2561.method_43470("Perfil de braco indisponivel."));
                return;
            }
            resetArmProfile(profile);
            ArmToolTuning.commitGlobal(isLeft);
            toast(client, class_2561.method_43470("Offsets e rotacoes do braco resetados."));
        }
        case ARM_MESH -> {
            ArmMeshTuning.Profile profile = ArmMeshTuning.getGlobal(isLeft);
            if (profile == null) {
                toast(client, class_2561.method_43470("Perfil de braco indisponivel."));
                return;
            }
            resetArmMeshProfile(profile);
            toast(client, class_2561.method_43470("Offsets e rotacoes do braco apenas resetados."));
        }
        }
    }

    /**
     * recomputeRadians runs after the rotations change so any values derived from them match the
     * zeroed degrees. The arm resets below have no such step.
     */
    private static void resetToolProfile(ToolTuning.Profile profile) {
        profile.offZ = 0.0f;
        profile.offY = 0.0f;
        profile.offX = 0.0f;
        profile.rotZ = 0.0f;
        profile.rotY = 0.0f;
        profile.rotX = 0.0f;
        profile.recomputeRadians();
    }

    private static void resetArmProfile(ArmToolTuning.Profile profile) {
        profile.offZ = 0.0f;
        profile.offY = 0.0f;
        profile.offX = 0.0f;
        profile.rotZ = 0.0f;
        profile.rotY = 0.0f;
        profile.rotX = 0.0f;
    }

    private static void resetArmMeshProfile(ArmMeshTuning.Profile profile) {
        profile.offZ = 0.0f;
        profile.offY = 0.0f;
        profile.offX = 0.0f;
        profile.rotZ = 0.0f;
        profile.rotY = 0.0f;
        profile.rotX = 0.0f;
    }

    /**
     * A compound assignment evaluates to the updated value, so each result records the value after
     * the edit. ROTATE also refreshes the derived radians. Scale is floored at 0.01: for example,
     * 0.015 − 0.01 = 0.005, which is clamped to 0.01.
     */
    private static AdjustmentResult adjustToolProfile(ToolTuning.Profile profile, float delta) {
        return switch (mode) {
            case TRANSLATE -> switch (axis) {
                case X -> new AdjustmentResult("offX", profile.offX += delta);
                case Y -> new AdjustmentResult("offY", profile.offY += delta);
                case Z -> new AdjustmentResult("offZ", profile.offZ += delta);
            };
            case ROTATE -> {
                AdjustmentResult result = switch (axis) {
                    case X -> new AdjustmentResult("rotX", profile.rotX += delta);
                    case Y -> new AdjustmentResult("rotY", profile.rotY += delta);
                    case Z -> new AdjustmentResult("rotZ", profile.rotZ += delta);
                };
                profile.recomputeRadians();
                yield result;
            }
            case SCALE -> new AdjustmentResult("scale", profile.scale = Math.max(0.01f, profile.scale + delta));
            case PIVOT -> {
                yield switch (axis) {
                    case X -> new AdjustmentResult("pivotX", profile.pivotX += delta);
                    case Y -> new AdjustmentResult("pivotY", profile.pivotY += delta);
                    case Z -> new AdjustmentResult("pivotZ", profile.pivotZ += delta);
                };
            }
        };
    }

    /**
     * Same dispatch as for tools, but with no radian refresh and a scale floor of 0.25. For
     * example, 0.255 − 0.01 becomes 0.25. PIVOT throws and depends on applyDelta filtering it out
     * first.
     */
    private static AdjustmentResult adjustArmProfile(ArmToolTuning.Profile profile, float delta) {
        return switch (mode) {
            case TRANSLATE -> switch (axis) {
                case X -> new AdjustmentResult("offX", profile.offX += delta);
                case Y -> new AdjustmentResult("offY", profile.offY += delta);
                case Z -> new AdjustmentResult("offZ", profile.offZ += delta);
            };
            case ROTATE -> switch (axis) {
                case X -> new AdjustmentResult("rotX", profile.rotX += delta);
                case Y -> new AdjustmentResult("rotY", profile.rotY += delta);
                case Z -> new AdjustmentResult("rotZ", profile.rotZ += delta);
            };
            case SCALE -> new AdjustmentResult("scale", profile.scale = Math.max(0.25f, profile.scale + delta));
            case PIVOT ->
                // Should not reach here due to gating in applyDelta
                throw new IllegalStateException("Pivot editing should be gated for arms");
        };
    }

    /**
     * Same pattern as adjustArmProfile, applied to the mesh profile, with the same 0.25 scale
     * floor and the same PIVOT rule.
     */
    private static AdjustmentResult adjustArmMeshProfile(ArmMeshTuning.Profile profile, float delta) {
        return switch (mode) {
            case TRANSLATE -> switch (axis) {
                case X -> new AdjustmentResult("offX", profile.offX += delta);
                case Y -> new AdjustmentResult("offY", profile.offY += delta);
                case Z -> new AdjustmentResult("offZ", profile.offZ += delta);
            };
            case ROTATE -> switch (axis) {
                case X -> new AdjustmentResult("rotX", profile.rotX += delta);
                case Y -> new AdjustmentResult("rotY", profile.rotY += delta);
                case Z -> new AdjustmentResult("rotZ", profile.rotZ += delta);
            };
            case SCALE -> new AdjustmentResult("scale", profile.scale = Math.max(0.25f, profile.scale + delta));
            case PIVOT ->
                // Should not reach here due to gating in applyDelta
                throw new IllegalStateException("Pivot editing should be gated for arms");
        };
    }

    /**
     * Base step per tick is 0.01 for translate, pivot and scale, and 1.0 for rotate. One held
     * options key multiplies it by 5 and another by 0.2, and both together give the base again.
     * For example, ROTATE gives 5.0 with the first key and 0.2 with the second, and TRANSLATE
     * gives 0.002 with the second.
     */
    private static float computeStep(class_310 client) {
        float base = switch (mode) {
            case TRANSLATE, PIVOT -> 0.01f;
            case ROTATE -> 1.0f;
            case SCALE -> 0.01f;
        };

        // Without options, the unmodified base step is used.
        if (client.field_1690 == null)
            return base;

        if (client.field_1690.field_1867.method_1434()) {
            base *= 5.0f;
        }

        if (client.field_1690.field_1832.method_1434()) {
            base *= 0.2f;
        }

        return base;
    }

    /**
     * Skips a null result. No adjuster shown here returns null.
     */
    private static void report(class_310 client, AdjustmentResult result) {
        if (result == null)
            return;
        toast(client, describeState(result));
    }

    private static class_2561 describeState() {
        return describeState(null);
    }

    /**
     * Builds a line such as "Tuning arm-global [Global arm | OFF] scale -> scale=1.0500". The axis
     * is added only for modes that use it, and the new value only when a change is passed.
     */
    private static class_2561 describeState(AdjustmentResult change) {
        String selection = switch (target) {
        case ITEM_KIND, ARM_KIND -> friendlyName(currentKind.name());
        case ITEM_SPECIFIC, ARM_SPECIFIC -> currentItemId != null ? currentItemId.toString() : "Nenhum item";
        case ITEM_GLOBAL -> "Global item";
        case ARM_GLOBAL -> "Global arm";
        case ARM_MESH -> "Arm mesh";
        };
        StringBuilder sb = new StringBuilder();
        sb.append("Tuning ");
        sb.append(switch (target) {
        case ITEM_KIND -> "item";
        case ITEM_SPECIFIC -> "item-specific";
        case ITEM_GLOBAL -> "item-global";
        case ARM_KIND -> "arm-kind";
        case ARM_SPECIFIC -> "arm-specific";
        case ARM_GLOBAL -> "arm-global";
        case ARM_MESH -> "arm mesh";
        });
        sb.append(" [").append(selection).append(" | ").append(hand == class_1268.field_5808 ? "MAIN" : "OFF").append("] ");
        sb.append(mode.label);
        if (mode.usesAxis) {
            sb.append(" (").append(axis.name()).append(")");
        }
        if (change != null) {
            // Locale.ROOT keeps the decimal separator a dot whatever the system locale, always
            // with four decimals.
            sb.append(" -> ").append(change.property).append("=").append(String.format(Locale.ROOT, "%.4f", change.value));
        }
        return class_2561.method_43470(sb.toString());
    }

    /**
     * Messages are dropped when there is no client or player, so calls made before a world is
     * joined do nothing.
     */
    private static void toast(class_310 client, class_2561 message) {
        if (client == null || client.field_1724 == null)
            return;
        client.field_1705.method_1758(message, false);
    }

    /**
     * Global and mesh targets keep their selection as it is. Other targets take the kind and item
     * id from the chosen hand, and a message is shown only when either one changes, so holding the
     * same item does not repeat it every tick.
     */
    private static void autoSelectCurrentItem(class_310 client) {
        if (target == Target.ITEM_GLOBAL || target == Target.ARM_GLOBAL || target == Target.ARM_MESH) {
            return; // manual selection for global
        }
        if (client == null || client.field_1724 == null) {
            return;
        }

        class_1799 stack = HandHelper.getConfiguredHandItem(client.field_1724, hand);

        // The resolver is passed the current kind along with the stack. Whatever it returns
        // replaces currentKind.
        VanillaFirstPersonItemLayer.ToolKind resolved = ToolKindResolver.resolveItemKind(stack, currentKind);
        boolean changed = false;

        if (resolved != currentKind) {
            currentKind = resolved;
            changed = true;
        }

        // The id comes from the item registry. An empty or null stack clears the id instead, so
        // SPECIFIC targets then refuse edits until an item is held.
        if (stack != null && !stack.method_7960()) {
            class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
            if (!id.equals(currentItemId)) {
                currentItemId = id;
                changed = true;
            }
        } else if (currentItemId != null) {
            currentItemId = null;
            changed = true;
        }

        if (changed) {
            toast(client, describeState());
        }
    }

    /**
     * Property name and post-edit value, returned by the adjusters for display only.
     */
    private record AdjustmentResult(String property, float value) {
    }

    /**
     * Lowercases the name, turns underscores into spaces and capitalises the first letter, so
     * "TWO_WORD" becomes "Two word". Enum names are never empty, so charAt(0) is always valid.
     */
    private static String friendlyName(String raw) {
        String lower = raw.toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
    }
}
