// Stand-in for Minecraft's Player / PlayerEntity (intermediary class_1657).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1657 extends class_1309 {
    public class_1661 field_7514; // inventory
    public class_1656 field_7503 = new class_1656(); // abilities
    public class_1723 field_7498; // playerScreenHandler
    public boolean spectator;
    public class_1306 mainArm = class_1306.field_6183;
    public float attackSpeed = 4.0F;
    public float attackDamage = 1.0F;
    public double blockInteractionRange = 4.5;
    // Chat lines (overlay=false) and action-bar lines (overlay=true) sent to this player.
    public final List<String> messages = new ArrayList<>();

    // A player whose inventory is shared with another player object (client and server views of one player).
    protected class_1657(class_1937 world, class_1661 sharedInventory) {
        super(class_1299.field_6097, world);
        this.field_7514 = sharedInventory != null ? sharedInventory : new class_1661(this);
        this.field_7498 = new class_1723(this);
        attributes.put(class_5134.field_47759, 3.0); // entity interaction range
    }

    @Override
    public float method_5751() {
        return method_18276() ? 1.27F : 1.62F;
    }

    @Override
    public class_1799 method_6047() {
        return field_7514.method_5438(field_7514.field_7545);
    }

    @Override
    public class_1799 method_6079() {
        return field_7514.method_5438(class_1661.OFF_HAND_SLOT);
    }

    @Override
    protected void setHandSlot(class_1268 hand, class_1799 stack) {
        field_7514.method_5447(hand == class_1268.field_5810 ? class_1661.OFF_HAND_SLOT : field_7514.field_7545, stack);
    }

    @Override
    public class_1306 method_6068() {
        return mainArm;
    }

    // getAbilities
    public class_1656 method_31549() {
        return field_7503;
    }

    // isCreative
    public boolean method_68878() {
        return field_7503.field_7477;
    }

    @Override
    public boolean method_7325() {
        return spectator;
    }

    // isUsingSpyglass (mixin target): a spyglass is in use
    public boolean method_31550() {
        return method_6115() && method_6030().method_7909() instanceof class_5538;
    }

    // canInteractWithBlockAt(pos, extra): the block's cube is within block reach + extra of the eyes.
    public boolean method_56093(class_2338 pos, double extra) {
        double range = blockInteractionRange + extra;
        double ex = x, ey = method_23320(), ez = z;
        double dx = Math.max(Math.max(pos.method_10263() - ex, ex - (pos.method_10263() + 1)), 0.0);
        double dy = Math.max(Math.max(pos.method_10264() - ey, ey - (pos.method_10264() + 1)), 0.0);
        double dz = Math.max(Math.max(pos.method_10260() - ez, ez - (pos.method_10260() + 1)), 0.0);
        return dx * dx + dy * dy + dz * dz < range * range;
    }

    // getAttackCooldownProgressPerTick: ticks for a full charge
    public float method_7279() {
        return 20.0F / attackSpeed;
    }

    // getAttackCooldownProgress (mixin target)
    public float method_7261(float baseTime) {
        float progress = (field_6273 + baseTime) / method_7279();
        return Math.max(0.0F, Math.min(1.0F, progress));
    }

    // resetLastAttackedTicks
    public void method_7350() {
        field_6273 = 0;
    }

    // attack(target): damage scaled by the cooldown, then the cooldown restarts.
    public void method_7324(class_1297 target) {
        if (target == null || !target.method_5732()) return;
        float charge = method_7261(0.5F);
        // Only the cooldown scales the hit here: no critical hits, enchantments, knockback or
        // sweep, unlike Minecraft.
        float amount = attackDamage * (0.2F + charge * charge * 0.8F);
        host.game.Events.emit(String.format("attack %s by %s for %.1f", target, this, amount));
        if (target instanceof class_1309 living) {
            living.damage(new class_1282("player", this), amount);
        }
        method_7350();
    }

    // sendMessage(text, overlay)
    public void method_7353(class_2561 message, boolean overlay) {
        messages.add((overlay ? "[overlay] " : "") + (message == null ? "" : message.getString()));
    }
}
