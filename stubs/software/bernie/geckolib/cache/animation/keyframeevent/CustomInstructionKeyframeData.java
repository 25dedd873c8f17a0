// Stand-in for GeckoLib's CustomInstructionKeyframeData (software.bernie.geckolib.cache.animation.keyframeevent.CustomInstructionKeyframeData).
package software.bernie.geckolib.cache.animation.keyframeevent;

/** A "timeline" entry; the instructions are the JSON text (array entries joined). */
public class CustomInstructionKeyframeData extends KeyFrameData {
    public final String instructions;

    public CustomInstructionKeyframeData(double startTick, String instructions) {
        super(startTick);
        this.instructions = instructions;
    }

    public String getInstructions() {
        return instructions;
    }

    @Override
    public String toString() {
        return "instruction@" + startTick + ":" + instructions;
    }
}
