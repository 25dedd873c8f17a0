// Stand-in for Minecraft's EnderpearlItem (intermediary class_1776).
package net.minecraft;

public class class_1776 extends class_1792 {
    public class_1776(class_1792.class_1793 settings) {
        super(settings);
    }

    // use: throws an ender pearl (no entity is spawned here).
    @Override
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1269.field_5812;
    }
}
