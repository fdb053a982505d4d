/*
 * Draws nothing and ignores the model, unlike GeckoLib's renderer, which draws the animatable's
 * model.
 */
package software.bernie.geckolib.renderer;

import net.minecraft.class_2586;
import net.minecraft.class_827;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

/** Stand-in for GeckoLib's GeoBlockRenderer: draws nothing. */
public class GeoBlockRenderer<T extends class_2586 & GeoAnimatable> implements class_827<T> {
    public GeoBlockRenderer(GeoModel<T> model) {
    }

    @Override public void method_3569(T entity, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) { }
}
