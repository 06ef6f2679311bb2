// Stand-in for Minecraft's CreativeModeTab (plain host for this mod): title, icon and the items it
// lists; the host fills it as the game does when it is shown.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;
    private List<ItemStack> displayItems = List.of();

    private CreativeModeTab(Component displayName, Supplier<ItemStack> icon, DisplayItemsGenerator generator) { this.displayName = displayName; this.icon = icon; this.generator = generator; }
    public static Builder builder() { return new Builder(); }
    public Component getDisplayName() { return displayName; }
    /**
     * The supplier runs on every call here, while Minecraft makes the icon once and keeps it.
     */
    public ItemStack getIconItem() { return icon.get(); }
    public List<ItemStack> getDisplayItems() { return displayItems; }

    /** Host: the tab's own display items, then NeoForge's BuildCreativeModeTabContentsEvent on the mod bus. */
    public void buildContents(ItemDisplayParameters parameters, IEventBus modBus) {
        List<ItemStack> items = new ArrayList<>();
        generator.accept(parameters, items::add);
        modBus.post(new BuildCreativeModeTabContentsEvent(this, BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(this).orElseThrow(), parameters, items));
        displayItems = List.copyOf(items);
    }

    public record ItemDisplayParameters(FeatureFlagSet enabledFeatures, boolean hasPermissions) {}

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack);
        default void accept(ItemLike item) { accept(new ItemStack(item)); }
    }

    public static class Builder {
        private Component title = Component.empty();
        private Supplier<ItemStack> icon = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator generator = (parameters, output) -> {};

        public Builder title(Component title) { this.title = title; return this; }
        public Builder icon(Supplier<ItemStack> icon) { this.icon = icon; return this; }
        public Builder displayItems(DisplayItemsGenerator generator) { this.generator = generator; return this; }
        public CreativeModeTab build() { return new CreativeModeTab(title, icon, generator); }
    }
}
