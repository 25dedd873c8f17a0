// Stand-in for Minecraft's EntityType (intermediary class_1299).
package net.minecraft;

public class class_1299<T extends class_1297> {
    public static final class_1299<?> field_6096 = register(new class_1299<>("minecart", class_1688::new, 0.98F, 0.7F));
    // PLAYER: players are built by their own constructors, never by create().
    public static final class_1299<class_1657> field_6097 = register(new class_1299<>("player", null, 0.6F, 1.8F));
    // The other vehicles the held-item renderers build (named plainly: the mod never names these constants).
    public static final class_1299<?> CHEST_MINECART = register(new class_1299<>("chest_minecart", class_1688::new, 0.98F, 0.7F));
    public static final class_1299<?> TNT_MINECART = register(new class_1299<>("tnt_minecart", class_1688::new, 0.98F, 0.7F));
    public static final class_1299<?> OAK_BOAT = register(new class_1299<>("oak_boat", class_10255::new, 1.375F, 0.5625F));
    public static final class_1299<?> OAK_CHEST_BOAT = register(new class_1299<>("oak_chest_boat", class_10256::new, 1.375F, 0.5625F));

    public String name;
    public class_4049<T> factory;
    public float width;
    public float height;

    public class_1299(String name, class_4049<T> factory, float width, float height) {
        this.name = name;
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends class_1297> class_1299<T> register(class_1299<T> type) {
        class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("minecraft", type.name), type);
        return type;
    }

    // create(world, reason): a new entity of this type, or null when the type has no factory.
    public T method_5883(class_1937 world, class_3730 reason) {
        return factory == null ? null : factory.create(this, world);
    }

    @Override
    public String toString() {
        return "entity.minecraft." + name;
    }

    // EntityType.EntityFactory
    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
