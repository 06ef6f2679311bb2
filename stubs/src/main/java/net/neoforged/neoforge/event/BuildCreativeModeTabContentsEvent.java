// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent (plain host for this mod): posted on
// the mod bus while a tab is filled; accepted stacks join the tab's list.
package net.neoforged.neoforge.event;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

import java.util.List;

public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent, CreativeModeTab.Output {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final CreativeModeTab.ItemDisplayParameters parameters;
    private final List<ItemStack> entries;

    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey, CreativeModeTab.ItemDisplayParameters parameters, List<ItemStack> entries) {
        this.tabKey = tabKey; this.parameters = parameters; this.entries = entries;
    }
    public ResourceKey<CreativeModeTab> getTabKey() { return tabKey; }
    public boolean hasPermissions() { return parameters.hasPermissions(); }
    public void accept(ItemStack stack) { entries.add(stack); }
}
