// Stand-in for Minecraft's Block (plain host for this mod): a default state built from the
// block's properties, its item, name, the step hook, and drops read from the block's loot table
// (item entries, set_count, block_state_property conditions).
package net.minecraft.world.level.block;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_ALL = 3, UPDATE_CLIENTS = 2, UPDATE_NEIGHBORS = 1;
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;
    private Set<TagKey<Block>> tags = Set.of();

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(values -> new BlockState(this, values));
        defaultState = stateDefinition.any();
    }

    /**
     * Gives null in this stub, unlike Minecraft, where a plain Block returns Block's own codec.
     */
    protected MapCodec<? extends Block> codec() { return null; }
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}
    protected final void registerDefaultState(BlockState state) { defaultState = state; }
    public final BlockState defaultBlockState() { return defaultState; }
    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }
    public Item asItem() { return Item.BY_BLOCK.getOrDefault(this, Items.AIR); }
    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : id.toLanguageKey("block");
    }
    public MutableComponent getName() { return Component.translatable(getDescriptionId()); }
    public boolean isIn(TagKey<Block> tag) { return tags.contains(tag); }
    /** Called by the host when an entity lands on or walks over the block. */
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {}

    /** The drops of the block's loot table (data/NS/loot_table/blocks/PATH.json); none without one. */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        // This stub never reads the entity and tool arguments, unlike Minecraft, which puts them
        // into the loot context so tool and entity conditions can be tested.
        List<ItemStack> drops = new ArrayList<>();
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (id == null) return drops;
        try (InputStream in = Block.class.getClassLoader().getResourceAsStream("data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json")) {
            if (in == null) return drops;
            JsonObject table = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (table.has("pools")) for (JsonElement pool : table.getAsJsonArray("pools")) {
                if (!lootConditions(pool.getAsJsonObject(), state)) continue;
                for (int roll = lootCount(pool.getAsJsonObject().get("rolls"), level.random); roll > 0; roll--)
                    for (JsonElement e : pool.getAsJsonObject().getAsJsonArray("entries")) {
                        JsonObject entry = e.getAsJsonObject();
                        if (!"minecraft:item".equals(entry.get("type").getAsString()) || !lootConditions(entry, state)) continue;
                        int count = 1;
                        if (entry.has("functions")) for (JsonElement f : entry.getAsJsonArray("functions"))
                            if ("minecraft:set_count".equals(f.getAsJsonObject().get("function").getAsString())) count = lootCount(f.getAsJsonObject().get("count"), level.random);
                        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString()));
                        if (item != null && count > 0) drops.add(new ItemStack(item, count));
                        // This stub keeps only the first item entry that passes its conditions,
                        // unlike Minecraft, which picks among a pool's entries by weight on each
                        // roll.
                        break;
                    }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Unreadable loot table of " + id, e);
        }
        return drops;
    }

    private static boolean lootConditions(JsonObject o, BlockState state) {
        if (o.has("conditions")) for (JsonElement c : o.getAsJsonArray("conditions")) {
            JsonObject cond = c.getAsJsonObject();
            // This stub counts any condition of another type as met, unlike Minecraft, which tests
            // each condition in the loot table.
            if (!"minecraft:block_state_property".equals(cond.get("condition").getAsString()) || !cond.has("properties")) continue;
            for (Map.Entry<String, JsonElement> want : cond.getAsJsonObject("properties").entrySet())
                if (state.getValues().entrySet().stream().noneMatch(v -> v.getKey().getName().equals(want.getKey()) && v.getValue().toString().equals(want.getValue().getAsString()))) return false;
        }
        return true;
    }

    private static int lootCount(JsonElement n, RandomSource random) {
        if (n == null) return 1;
        if (n.isJsonPrimitive()) return (int) n.getAsFloat();
        float min = n.getAsJsonObject().get("min").getAsFloat(), max = n.getAsJsonObject().get("max").getAsFloat();
        return Math.round(min + random.nextFloat() * (max - min));
    }
    /** The vanilla tags this block is in, set by Blocks (the host loads no tag data). */
    Block tagged(Set<TagKey<Block>> tags) { this.tags = tags; return this; }
    @Override public String toString() { ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this); return "Block{" + (id == null ? "unregistered" : id) + "}"; }
}
