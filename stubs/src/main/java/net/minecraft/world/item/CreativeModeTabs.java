// Stand-in for Minecraft's CreativeModeTabs (plain host for this mod): the vanilla tab the mod adds
// to, registered when the class loads (BuiltInRegistries.bootstrap).
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> OP_BLOCKS = ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace("op_blocks"));

    static { Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, OP_BLOCKS.location(), CreativeModeTab.builder().title(Component.translatable("itemGroup.op")).build()); }

    private CreativeModeTabs() {}
}
