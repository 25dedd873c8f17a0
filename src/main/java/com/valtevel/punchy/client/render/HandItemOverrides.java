package com.valtevel.punchy.client.render;

import net.minecraft.class_1268;
import net.minecraft.class_1799;

/**
 * Хранит временные оверрайды предметов рук и флаги скрытия для first-person кадров.
 */
public final class HandItemOverrides {
    private HandItemOverrides() {}

    private static class_1799 mainOverride = class_1799.field_8037;
    private static class_1799 offOverride = class_1799.field_8037;
    private static boolean hideMain = false;
    private static boolean hideOff = false;

    // Сохраняет копию стека (или пустой стек) для конкретной руки.
    public static void setOverride(class_1268 hand, class_1799 stack) {
        // A copy is stored so later edits to the caller's stack do not change the override.
        class_1799 copy = stack == null ? class_1799.field_8037 : stack.method_7972();
        // Every hand other than field_5810 maps to the main-hand slot, including null.
        if (hand == class_1268.field_5810) {
            offOverride = copy;
        } else {
            mainOverride = copy;
        }
    }

    // Возвращает текущий оверрайд для руки (если не задан — пустой стек).
    public static class_1799 getOverride(class_1268 hand) {
        class_1799 stored = hand == class_1268.field_5810 ? offOverride : mainOverride;
        return stored == null ? class_1799.field_8037 : stored;
    }

    // Проверяет, активен ли оверрайд и не содержит ли пустой предмет.
    public static boolean hasOverride(class_1268 hand) {
        class_1799 stored = hand == class_1268.field_5810 ? offOverride : mainOverride;
        // An empty stack counts as no override, so clearing stores an empty stack instead of null.
        return stored != null && !stored.method_7960();
    }

    // Убирает оверрайд и сброс флага скрытия для указанной руки.
    public static void clear(class_1268 hand) {
        setOverride(hand, class_1799.field_8037);
        setHidden(hand, false);
    }

    // Полностью очищает все оверрайды и флаги скрытия.
    public static void clearAll() {
        // clearAll writes the fields directly and does not call clear per hand.
        mainOverride = class_1799.field_8037;
        offOverride = class_1799.field_8037;
        hideMain = false;
        hideOff = false;
    }

    // Включает/выключает скрытие предмета в конкретной руке.
    public static void setHidden(class_1268 hand, boolean hidden) {
        if (hand == class_1268.field_5810) {
            hideOff = hidden;
        } else {
            hideMain = hidden;
        }
    }

    // Проверяет, скрыт ли предмет в руке текущим состоянием.
    public static boolean isHidden(class_1268 hand) {
        return hand == class_1268.field_5810 ? hideOff : hideMain;
    }
}
