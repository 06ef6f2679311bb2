/*
 * A crop block that behaves like vanilla crops but names the registered nightbloom seeds as its
 * seed item, and its codec rebuilds it from block properties alone.
 */
package dev.priteto.skills.content;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class NightbloomCrop extends CropBlock {
    public static final MapCodec<NightbloomCrop> CODEC = simpleCodec(NightbloomCrop::new);

    public NightbloomCrop(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<NightbloomCrop> codec() {
        return CODEC;
    }

    @Override
    protected ItemLike getBaseSeedId() {
        // Resolved through the registry holder on each call, so it only works once item
        // registration has completed.
        return PandeContent.SEEDS.get();
    }
}
