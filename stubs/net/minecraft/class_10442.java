// Stand-in for Minecraft's ItemModelResolver / ItemModelManager (intermediary class_10442): resolves a stack to render-state layers.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.joml.Vector3f;

public class class_10442 {
    // Special (code-drawn) item models, asked in order; the first non-null answer is used for the stack.
    // Real Minecraft reads them from the item's model JSON; here GeckoLib or the host registers them.
    public static List<Function<class_1799, class_10515<?>>> SPECIAL_MODELS = new ArrayList<>();
    // The holder of the stack being resolved, readable by special models while they extract their data
    // (method_65695 gets only the stack); null outside method_65598.
    public static class_11566 RESOLVING_OWNER;

    // First-person display transform of a plain generated item (degrees, blocks, factor).
    public static class_804 FIRST_PERSON = new class_804(new Vector3f(0.0F, -90.0F, 25.0F),
            new Vector3f(0.07F, 0.2F, 0.07F), new Vector3f(0.68F, 0.68F, 0.68F));
    public static class_804 THIRD_PERSON = new class_804(new Vector3f(0.0F, 0.0F, 0.0F),
            new Vector3f(0.0F, 0.19F, 0.06F), new Vector3f(0.55F, 0.55F, 0.55F));

    public static class_1921 ITEM_LAYER = new class_1921("item_entity_translucent_cull",
            class_2960.method_60655("minecraft", "textures/atlas/blocks.png"));

    public Map<class_2960, class_1058> sprites = new HashMap<>();
    public class_10468 usingItem = new class_10468();
    public class_10485 useDuration = new class_10485(false);
    public class_10477 crossbowPull = new class_10477();

    public static void registerSpecialModel(Function<class_1799, class_10515<?>> provider) {
        SPECIAL_MODELS.add(provider);
    }

    // clearAndUpdate
    public void method_65598(class_10444 state, class_1799 stack, class_811 displayContext, class_1937 world,
            class_11566 owner, int seed) {
        state.method_65597();
        if (stack == null || stack.method_7960()) {
            return;
        }
        state.displayContext = displayContext;
        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        class_804 transform = displayTransform(displayContext);

        for (Function<class_1799, class_10515<?>> provider : SPECIAL_MODELS) {
            class_10515<?> special = provider.apply(stack);
            if (special != null) {
                class_10444.class_10446 layer = state.method_65601();
                addSpecial(layer, special, stack, owner);
                layer.method_67993(transform);
                layer.method_65615(stack.method_7958() ? class_10444.class_10445.STANDARD : class_10444.class_10445.NONE);
                state.modelDescription = itemId + " (special " + special.getClass().getSimpleName() + ")";
                return;
            }
        }

        String path = "item/" + itemId.method_12832() + usePoseSuffix(stack, displayContext, world, owner, seed);
        class_2960 textureId = class_2960.method_60655(itemId.method_12836(), path);
        class_1058 sprite = sprites.computeIfAbsent(textureId, id -> new class_1058(new class_7764(id)));

        class_10444.class_10446 layer = state.method_65601();
        layer.method_67992(ITEM_LAYER);
        layer.method_67993(transform);
        layer.method_65615(stack.method_7958() ? class_10444.class_10445.STANDARD : class_10444.class_10445.NONE);
        layer.method_67996(false);
        layer.method_67994(sprite);
        // A generated item is a flat card: a front and a back face on the sprite.
        layer.method_67997().add(new class_777(new int[32], sprite));
        layer.method_67997().add(new class_777(new int[32], sprite));
        state.modelDescription = textureId.toString();
    }

    private static <T> void addSpecial(class_10444.class_10446 layer, class_10515<T> special, class_1799 stack,
            class_11566 owner) {
        class_11566 previous = RESOLVING_OWNER;
        RESOLVING_OWNER = owner;
        try {
            layer.method_65617(special, special.method_65695(stack));
        } finally {
            RESOLVING_OWNER = previous;
        }
    }

    // Bow and crossbow models switch texture by pull, read through the item-model properties.
    private String usePoseSuffix(class_1799 stack, class_811 displayContext, class_1937 world, class_11566 owner, int seed) {
        class_1792 item = stack.method_7909();
        boolean bow = item instanceof class_1753;
        boolean crossbow = item instanceof class_1764;
        if (!bow && !crossbow) {
            return "";
        }
        class_638 clientWorld = world instanceof class_638 cw ? cw : null;
        class_1309 entity = owner == null ? null : owner.method_72393();
        // A loaded crossbow that is not in use keeps the plain texture here, unlike Minecraft,
        // which shows its arrow or firework variant.
        if (!usingItem.method_65638(stack, clientWorld, entity, seed, displayContext)) {
            return "";
        }
        if (bow) {
            float pull = useDuration.method_65644(stack, clientWorld, owner, seed) * 0.05F;
            return pull >= 0.9F ? "_pulling_2" : pull >= 0.65F ? "_pulling_1" : "_pulling_0";
        }
        float pull = crossbowPull.method_65644(stack, clientWorld, owner, seed);
        return pull >= 1.0F ? "_pulling_2" : pull >= 0.58F ? "_pulling_1" : "_pulling_0";
    }

    private static class_804 displayTransform(class_811 context) {
        // Minecraft reads display transforms from each item's own model; this stub gives every
        // item the same transform for a given context.
        if (context == class_811.field_4321 || context == class_811.field_4322) {
            return FIRST_PERSON;
        }
        if (context == class_811.field_4323 || context == class_811.field_4320) {
            return THIRD_PERSON;
        }
        return class_804.field_4284;
    }
}
