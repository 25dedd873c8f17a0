// Stand-in for Minecraft's InteractionResult (intermediary class_1269).
package net.minecraft;

/**
 * SUCCESS and CONSUME here lack Minecraft's swing source and item context.
 */
public interface class_1269 {
    class_9859 field_5811 = new class_9859();
    class_1269 field_5812 = new Outcome("SUCCESS", true);
    class_1269 field_21466 = new Outcome("CONSUME", true);

    // isAccepted
    boolean method_23665();

    record class_9859() implements class_1269 {
        @Override
        public boolean method_23665() {
            return false;
        }

        @Override
        public String toString() {
            return "PASS";
        }
    }

    // SUCCESS / CONSUME.
    record Outcome(String name, boolean accepted) implements class_1269 {
        @Override
        public boolean method_23665() {
            return accepted;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
