// Stand-in for GeckoLib's AnimatableManager (software.bernie.geckolib.animatable.manager.AnimatableManager).
package software.bernie.geckolib.animatable.manager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.model.GeoModel;

/** The controllers of one animatable instance, registered by the animatable's registerControllers. */
public class AnimatableManager<T extends GeoAnimatable> {
    public final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();
    public double lastUpdateTime = Double.NaN;

    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar(new ArrayList<>());
        animatable.registerControllers(registrar);
        for (AnimationController<? extends GeoAnimatable> controller : registrar.controllers()) {
            controllers.put(controller.getName(), (AnimationController<T>) controller);
        }
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return controllers;
    }

    // A null controller name tries every controller.
    public boolean tryTriggerAnimation(String controllerName, String animName) {
        boolean triggered = false;
        for (AnimationController<T> controller : controllers.values()) {
            if ((controllerName == null || controllerName.equals(controller.getName())) && controller.tryTriggerAnimation(animName)) {
                triggered = true;
            }
        }
        return triggered;
    }

    public void stopTriggeredAnimation(String controllerName, String animName) {
        for (AnimationController<T> controller : controllers.values()) {
            if (controllerName == null || controllerName.equals(controller.getName())) {
                controller.stopTriggeredAnimation(animName);
            }
        }
    }

    // One processing step of every controller at the given animation time (game ticks + partial tick).
    public void update(T animatable, GeoModel<T> model, double animationTime) {
        lastUpdateTime = animationTime;
        for (AnimationController<T> controller : new ArrayList<>(controllers.values())) {
            controller.process(animatable, model, animationTime);
        }
    }

    public record ControllerRegistrar(List<AnimationController<? extends GeoAnimatable>> controllers) {
        public ControllerRegistrar add(AnimationController<? extends GeoAnimatable> controller) {
            controllers.add(controller);
            return this;
        }
    }
}
