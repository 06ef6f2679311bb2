// Stand-in for NeoForge's @EventBusSubscriber (plain host for this mod): the loader registers the
// class's static @SubscribeEvent methods on the bus named here.
package net.neoforged.fml.common;

import net.neoforged.api.distmarker.Dist;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};
    String modid() default "";
    Bus bus() default Bus.GAME;

    enum Bus { GAME, MOD }
}
