/*
 * Defines the Unwritten Expanse dimension's blocks and Threshold Key item, a regional weather
 * cycle, and the round trip between that dimension and a remembered return point. init registers
 * block items and hooks tick onto the server tick bus. Every 20 game ticks of the Expanse, tick
 * derives each player's regional phase from weather(level, pos) and uses it to drive messages,
 * sounds, particles and discoveries. ThresholdKey only chooses where a portal forms and hands off
 * to ThresholdPortal, while travel does the actual teleport. The return dimension and position are
 * written into the player's persistent data on entry and read back on exit, and the key's item
 * cooldown gates both directions.
 */
package dev.priteto.skills.discovery;

import dev.priteto.skills.content.PandeContent;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

public final class Expanse {
    public static final ResourceKey<Level> KEY = ResourceKey.create(Registries.DIMENSION,
        ResourceLocation.fromNamespaceAndPath("pandenomiumskills", "unwritten_expanse"));
    public static final DeferredBlock<Block> STONE = PandeContent.BLOCKS.register("memory_stone",
        () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.STONE).strength(3.0f)));
    public static final DeferredBlock<Block> CRYSTAL = PandeContent.BLOCKS.register("echo_crystal",
        () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.AMETHYST_BLOCK).lightLevel(s -> 8)));
    /**
     * Destroy time -1 makes the heart unbreakable by mining, and the huge resistance keeps
     * explosions from removing it. Its light reads the RESTORED property, giving 12 once restored
     * and 3 before.
     */
    public static final DeferredBlock<RuinHeart> HEART = PandeContent.BLOCKS.register("ruin_heart",
        () -> new RuinHeart(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(-1.0f, 3_600_000.0f)
            .lightLevel(s -> s.getValue(RuinHeart.RESTORED) ? 12 : 3)));
    /**
     * The item is built by the ThresholdKey constructor, which sets its stack size and rarity.
     * travel also uses this item as its cooldown key.
     */
    public static final DeferredItem<Item> THRESHOLD_KEY = PandeContent.ITEMS.register("threshold_key", ThresholdKey::new);
    public static final DeferredItem<Item> BOTTLE = PandeContent.ITEMS.registerSimpleItem("bottled_rune_storm");

    /**
     * Adds entries to the deferred item register and the tick listener, so it has to run before
     * that register fires its registration event. No block item is made for the heart here.
     */
    public static void init() {
        PandeContent.ITEMS.registerSimpleBlockItem("memory_stone", STONE);
        PandeContent.ITEMS.registerSimpleBlockItem("echo_crystal", CRYSTAL);
        NeoForge.EVENT_BUS.addListener(Expanse::tick);
    }

    /** Global weather phase; advances every 2400 ticks through four states. */
    public static int weather(ServerLevel level) { return (int) ((level.getGameTime() / 2400) % 4); }

    /** Global phase shifted by the biome at the given position. */
    public static int weather(ServerLevel level, BlockPos pos) {
        // Only the biome path is compared, so a biome of that path from any namespace counts. A
        // biome with no registry key yields the empty path and offset 0.
        String biome = level.getBiome(pos).unwrapKey().map(k -> k.location().getPath()).orElse("");
        int offset = biome.equals("suspended_gardens") ? 1 : biome.equals("eclipse_crown") ? 2 : 0;
        // Example: global phase 3 inside eclipse_crown gives (3 + 2) % 4 = 1, a rune storm, while
        // the same moment elsewhere is still phase 3.
        return (weather(level) + offset) % 4;
    }

    public static String weatherName(int weather) {
        // floorMod keeps negative phases in range, so -1 maps to index 3. The array order must
        // match the phase numbers tested in tick.
        return new String[]{"Stilllight", "Rune storm", "Ascending rain", "Silent tide"}[Math.floorMod(weather, 4)];
    }

    public static void tick(ServerTickEvent.Post event) {
        ServerLevel level = event.getServer().getLevel(KEY);
        // The Expanse level's own game time is used, so the body runs once every 20 of its ticks,
        // and not at all while that level is absent.
        if (level == null || level.getGameTime() % 20 != 0) return;
        for (var player : level.players()) {
            // Each player's phase is taken at their own position, so players in different regions
            // can see different weather at the same moment.
            int current = weather(level, player.blockPosition());
            // Called on every pass; discover returns early once the key is recorded, so the
            // fragment is granted only once.
            Research.discover(player, "expanse");
            // A missing key counts as a change, so a player's first pass in the Expanse always
            // announces the region's weather.
            if (!Research.data(player).contains("last_weather")
                || Research.data(player).getInt("last_weather") != current) {
                Research.data(player).putInt("last_weather", current);
                player.sendSystemMessage(Component.literal("This region enters " + weatherName(current) + "."));
            }
            // 160 is a multiple of 20, so this condition can hold inside the once-per-20-tick
            // body, giving a sound every 160 ticks. Phase 3 uses the beacon hum at a lower pitch.
            if (level.getGameTime() % 160 == 0) level.playSound(null, player.blockPosition(),
                current == 3 ? SoundEvents.BEACON_AMBIENT : SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.AMBIENT, 0.3f, current == 3 ? 0.55f : 0.8f);
            // Stilllight (phase 0) spawns 3 particles per player per pass and every other phase
            // spawns 12. They are scattered over a 24 by 24 square centred on the player, up to 10
            // blocks above the feet.
            for (int i = 0; i < (current == 0 ? 3 : 12); i++) {
                double x = player.getX() + level.random.nextDouble() * 24 - 12;
                double z = player.getZ() + level.random.nextDouble() * 24 - 12;
                double y = player.getY() + level.random.nextDouble() * 10;
                // With a count of 0, the three offsets act as a motion vector scaled by the final
                // speed of 1. Particles therefore rise at 0.6 during ascending rain and 0.06
                // otherwise; phases 0 and 2 share end rods.
                level.sendParticles(
                    current == 1 ? ParticleTypes.ENCHANT : current == 3 ? ParticleTypes.SOUL : ParticleTypes.END_ROD,
                    x, y, z,
                    0, 0, current == 2 ? 0.6 : 0.06, 0, 1);
            }
            // The weather discovery needs the lens in the main hand while the player's own region
            // is in phase 1, the rune storm.
            if (current == 1 && player.getMainHandItem().is(DiscoveryContent.LENS.get()))
                Research.discover(player, "weather");
        }
    }

    /** Forms a temporary portal at the targeted block face, or a few blocks ahead of the player. */
    public static final class ThresholdKey extends Item {
        ThresholdKey() { super(new Properties().stacksTo(1).rarity(Rarity.RARE)); }

        @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            // Portal placement runs only on the server; the client just returns success for the
            // hand animation. Using the key consumes nothing.
            if (player instanceof ServerPlayer serverPlayer) {
                // Reaches 6 blocks and ignores fluids. When nothing is hit, the result is a miss,
                // which is why its type is also checked below.
                var hit = player.pick(6.0, 0f, false);
                Vec3 look = player.getLookAngle();
                // normalize yields a zero vector when the player looks straight up or down. Only
                // then does the squared length fall under 0.1, so the fallback direction is
                // positive Z.
                Vec3 flat = new Vec3(look.x, 0, look.z).normalize();
                if (flat.lengthSqr() < 0.1) flat = new Vec3(0, 0, 1);
                // A block hit puts the portal at the bottom centre of the block in front of the
                // clicked face. Otherwise it goes 3 blocks ahead of the feet along the horizontal
                // view.
                Vec3 pos = hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK
                    ? Vec3.atBottomCenterOf(block.getBlockPos().relative(block.getDirection()))
                    : player.position().add(flat.scale(3.0));
                ThresholdPortal.open(serverPlayer, pos);
            }
            return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
        }

        @Override public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                TooltipFlag flag) {
            tooltip.add(Component.literal("Right-click to form a portal; walk through to travel."));
            tooltip.add(Component.literal("Lasts 30 seconds. Use in the Expanse to open a return portal."));
        }
    }

    /**
     * Returns true only when the player was moved, and only then starts the 100-tick key cooldown.
     * Every refusal returns false with no cooldown, so the player can retry at once.
     */
    public static boolean travel(ServerPlayer player) {
        if (player.getCooldowns().isOnCooldown(THRESHOLD_KEY.get())) return false;
        if (player.level().dimension().equals(KEY)) {
            // tryParse yields null for an absent or malformed entry, which leads to the overworld
            // fallback below.
            var id = net.minecraft.resources.ResourceLocation.tryParse(
                player.getPersistentData().getString("pande_return_dimension"));
            ServerLevel source = id == null ? null
                : player.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, id));
            // An unknown stored dimension, or one equal to the Expanse itself, falls back to the
            // overworld.
            if (source == null || source.dimension().equals(KEY)) source = player.getServer().overworld();
            BlockPos target = player.getPersistentData().contains("pande_return_pos")
                ? BlockPos.of(player.getPersistentData().getLong("pande_return_pos")) : source.getSharedSpawnPos();
            // Loads the chunk so the block and fluid checks below read the real terrain.
            source.getChunkAt(target);
            boolean safe = false;
            // Scans up to 16 blocks above the target for the first spot where both the feet and
            // head cells are free of fluid and collision. For example, a stored position now
            // buried under three blocks resolves at dy 3. Spots outside the world border, or with
            // the head above build height, are skipped.
            for (int dy = 0; dy <= 16; dy++) {
                BlockPos candidate = target.above(dy);
                if (!source.getWorldBorder().isWithinBounds(candidate)
                    || source.isOutsideBuildHeight(candidate.above())) continue;
                if (source.getFluidState(candidate).isEmpty() && source.getFluidState(candidate.above()).isEmpty()
                    && source.getBlockState(candidate).getCollisionShape(source, candidate).isEmpty()
                    && source.getBlockState(candidate.above()).getCollisionShape(source, candidate.above()).isEmpty()) {
                    target = candidate; safe = true; break;
                }
            }
            if (!safe) { player.sendSystemMessage(Component.literal(
                "Your return point is blocked. Clear it before returning.")); return false; }
            // Lands at the centre of the found block, keeping the player's facing, with 200 ticks
            // of Slow Falling.
            player.teleportTo(source, target.getX() + .5, target.getY(), target.getZ() + .5, Set.of(),
                player.getYRot(), player.getXRot());
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 200, 0));
        } else {
            ServerLevel expanse = player.getServer().getLevel(KEY);
            if (expanse == null) {
                player.sendSystemMessage(Component.literal("The Expanse is unavailable in this world."));
                return false;
            }
            CompoundTag tag = player.getPersistentData();
            // The return point is recorded before the arrival checks, so a refused entry still
            // overwrites the previous one.
            tag.putString("pande_return_dimension", player.level().dimension().location().toString());
            tag.putLong("pande_return_pos", player.blockPosition().asLong());
            // Fills air in an 11 by 11 square at y 224 around the origin with memory stone, except
            // where ClaimCompat reports the spot as claimed. UPDATE_ALL notifies neighbours and sends
            // the change to clients.
            for (int x = -5; x <= 5; x++) for (int z = -5; z <= 5; z++) { BlockPos p = new BlockPos(x, 224, z);
                if (expanse.getBlockState(p).isAir() && ClaimCompat.unclaimed(expanse, p))
                    expanse.setBlock(p, STONE.get().defaultBlockState(), Block.UPDATE_ALL); }
            BlockPos spawn = new BlockPos(0, 225, 0);
            // The centre block can still be air only if the fill skipped it, and in that case
            // entry stops.
            if (expanse.getBlockState(spawn.below()).isAir()) {
                player.sendSystemMessage(Component.literal("The protected threshold needs a platform at 0,224,0 in the Expanse before entry."));
                return false;
            }
            if (!expanse.getBlockState(spawn).isAir() || !expanse.getBlockState(spawn.above()).isAir()) {
                player.sendSystemMessage(Component.literal("The threshold arrival is obstructed. Clear its center first."));
                return false;
            }
            // Arrival is always at (0.5, 225, 0.5) on the platform, with 2400 ticks of Slow
            // Falling.
            player.teleportTo(expanse, .5, 225, .5, Set.of(), player.getYRot(), player.getXRot());
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 2400, 0));
            Research.discover(player, "expanse");
        }
        player.getCooldowns().addCooldown(THRESHOLD_KEY.get(), 100);
        return true;
    }
}
