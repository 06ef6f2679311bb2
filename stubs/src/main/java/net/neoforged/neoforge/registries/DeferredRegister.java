// Stand-in for NeoForge's DeferredRegister (plain host for this mod): entries are made and added
// to their registry when the host posts the RegisterEvent for it on the mod bus.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Holds named suppliers until the RegisterEvent for its registry, then builds each one in
 * insertion order and adds it; unlike NeoForge, it cannot create a new registry.
 */
public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean registered;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) { this.registryKey = registryKey; this.namespace = namespace; }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String namespace) { return new DeferredRegister<>(key, namespace); }
    public static Items createItems(String namespace) { return new Items(namespace); }
    public static Blocks createBlocks(String namespace) { return new Blocks(namespace); }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) { return register(name, id -> supplier.get()); }

    @SuppressWarnings("unchecked")
    public <I extends T> DeferredHolder<T, I> register(String name, Function<ResourceLocation, ? extends I> factory) {
        if (registered) throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
        DeferredHolder<T, I> holder = createHolder(ResourceKey.create((ResourceKey<Registry<T>>) registryKey, id));
        // A repeated name replaces the earlier supplier but keeps the first holder, because
        // holders are equal by key; NeoForge throws on a duplicate registration instead.
        entries.put(holder, () -> factory.apply(id));
        return holder;
    }

    protected <I extends T> DeferredHolder<T, I> createHolder(ResourceKey<T> key) { return new DeferredHolder<>(key); }

    public Collection<DeferredHolder<T, ? extends T>> getEntries() { return Collections.unmodifiableCollection(new ArrayList<>(entries.keySet())); }

    /**
     * Unlike NeoForge, a second call is not refused, so each call adds another listener that
     * registers the entries again.
     */
    public void register(IEventBus bus) {
        bus.addListener(RegisterEvent.class, event -> {
            if (!event.getRegistryKey().location().equals(registryKey.location())) return;
            registered = true;
            Registry<T> registry = BuiltInRegistries.registry(registryKey);
            entries.forEach((holder, supplier) -> registry.registerForHolder(holder.getId(), supplier.get()));
        });
    }

    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) { super(Registries.ITEM, namespace); }

        @SuppressWarnings("unchecked")
        @Override public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> supplier) { return (DeferredItem<I>) super.register(name, supplier); }
        @SuppressWarnings("unchecked")
        @Override public <I extends Item> DeferredItem<I> register(String name, Function<ResourceLocation, ? extends I> factory) { return (DeferredItem<I>) super.register(name, factory); }
        @Override protected <I extends Item> DeferredHolder<Item, I> createHolder(ResourceKey<Item> key) { return new DeferredItem<>(key); }
        public DeferredItem<Item> registerSimpleItem(String name) { return registerSimpleItem(name, new Item.Properties()); }
        public DeferredItem<Item> registerSimpleItem(String name, Item.Properties properties) { return register(name, () -> new Item(properties)); }
        public DeferredItem<BlockItem> registerSimpleBlockItem(String name, Supplier<? extends Block> block) { return register(name, () -> new BlockItem(block.get(), new Item.Properties())); }
    }

    public static class Blocks extends DeferredRegister<Block> {
        protected Blocks(String namespace) { super(Registries.BLOCK, namespace); }

        @SuppressWarnings("unchecked")
        @Override public <B extends Block> DeferredBlock<B> register(String name, Supplier<? extends B> supplier) { return (DeferredBlock<B>) super.register(name, supplier); }
        @SuppressWarnings("unchecked")
        @Override public <B extends Block> DeferredBlock<B> register(String name, Function<ResourceLocation, ? extends B> factory) { return (DeferredBlock<B>) super.register(name, factory); }
        @Override protected <B extends Block> DeferredHolder<Block, B> createHolder(ResourceKey<Block> key) { return new DeferredBlock<>(key); }
    }
}
