// Stand-in for Minecraft's EntityType (intermediary class_1299).
package net.minecraft;

public class class_1299<T extends class_1297> {
    public static final class_1299<?> field_6096 = new class_1299<>("minecart", class_1688::new, 0.98F, 0.7F);
    // PLAYER: players are built by their own constructors, never by create().
    public static final class_1299<class_1657> field_6097 = new class_1299<>("player", null, 0.6F, 1.8F);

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
