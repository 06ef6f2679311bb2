/*
 * Registers a dungeon structure type and a set of puzzle blocks that players solve by pressing
 * rune blocks. A rune press finds the nearest Altar block entity and passes it a rune index 0–2.
 * The altar's KIND state picks one of three puzzles (a fixed sequence, three lamp bits, or an
 * energy total that must hit 7). Solving marks the altar SOLVED and opens every GateBlock near it.
 * A later use of the altar pays a one-time reward. A separate keystone takes three sigils and
 * opens the gates around it, and trap floor blocks, like wrong answers, call trap() to hurt the
 * player, with a cooldown. Permission on every changed position goes through ClaimCompat.mayEdit
 * before any state changes.
 */
package dev.priteto.skills.discovery;

import com.mojang.serialization.MapCodec;

import dev.priteto.skills.content.PandeContent;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class Dungeons {
    /**
     * The outer lambda is the registry supplier. The inner lambda is the StructureType itself,
     * whose only job is to return DungeonStructure.CODEC.
     */
    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES = DeferredRegister.create(Registries.STRUCTURE_TYPE,
                                                                                                     "pandenomiumskills");
    public static final DeferredHolder<StructureType<?>, StructureType<DungeonStructure>> STRUCTURE =
            STRUCTURE_TYPES.register("expanse_dungeon", () -> () -> DungeonStructure.CODEC);

    /**
     * KIND 0 is the memory trial, 1 the light trial, and 2 the balance trial. RUNE is the 0–2
     * index into each trial's table in Altar.input. LIGHTS is the 0–7 display value that refresh()
     * writes.
     */
    public static final IntegerProperty KIND = IntegerProperty.create("trial", 0, 2);
    public static final IntegerProperty RUNE = IntegerProperty.create("rune", 0, 2);
    public static final IntegerProperty LIGHTS = IntegerProperty.create("lights", 0, 7);
    public static final BooleanProperty OPEN = BooleanProperty.create("open");
    public static final BooleanProperty SOLVED = BooleanProperty.create("solved");

    /**
     * The altar, rune, gate and keystone share props(). Only the trap block takes deepslate
     * settings and keeps normal hardness.
     */
    public static final DeferredBlock<AltarBlock> ALTAR = PandeContent.BLOCKS.register("trial_altar",
                                                                                       () -> new AltarBlock(props()));
    public static final DeferredBlock<RuneBlock> SWITCH = PandeContent.BLOCKS.register("trial_rune",
                                                                                       () -> new RuneBlock(props()));
    public static final DeferredBlock<GateBlock> GATE = PandeContent.BLOCKS.register("trial_gate",
                                                                                     () -> new GateBlock(props().noOcclusion()));
    public static final DeferredBlock<TrapBlock> TRAP = PandeContent.BLOCKS.register("unstable_rune",
            () -> new TrapBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE).strength(4).lightLevel(s -> 5)));
    public static final DeferredItem<Item> SIGIL = PandeContent.ITEMS.registerSimpleItem("sanctum_sigil");
    public static final DeferredBlock<KeystoneBlock> KEYSTONE = PandeContent.BLOCKS.register("sanctum_keystone",
            () -> new KeystoneBlock(props()));
    /**
     * The Altar block entity is bound only to ALTAR, so only altar positions ever hold one.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<Altar>> ENTITY =
            PandeContent.ENTITIES.register("trial_altar",
                    () -> BlockEntityType.Builder.of(Altar::new, ALTAR.get()).build(null));

    /**
     * A hardness of -1 makes these blocks unbreakable in vanilla, and the very large blast
     * resistance keeps explosions from clearing them.
     */
    private static BlockBehaviour.Properties props() {
        return BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(-1, 3_600_000).lightLevel(s -> 8);
    }

    /**
     * Only the trap block gets a block item here. STRUCTURE_TYPES must be attached to the mod bus
     * before registration fires.
     */
    public static void init(final IEventBus bus) {
        STRUCTURE_TYPES.register(bus);
        PandeContent.ITEMS.registerSimpleBlockItem("unstable_rune", TRAP);
    }
    /**
     * Passing false sends the text to chat rather than to the action bar.
     */
    static void say(final Player player, final String message) {
        player.displayClientMessage(Component.literal(message), false);
    }

    public static final class AltarBlock extends BaseEntityBlock {
        public AltarBlock(final BlockBehaviour.Properties properties) {
            super(properties);
            // A new altar starts on the memory trial, unsolved and dark.
            registerDefaultState(stateDefinition.any().setValue(KIND, 0).setValue(SOLVED, false).setValue(LIGHTS, 0));
        }
        @Override protected MapCodec<? extends BaseEntityBlock> codec() { return simpleCodec(AltarBlock::new); }
        @Override protected void createBlockStateDefinition(final StateDefinition.Builder<net.minecraft.world.level.block.Block, BlockState> builder) {
            builder.add(KIND, SOLVED, LIGHTS);
        }
        /**
         * BaseEntityBlock defaults to an invisible render shape, so MODEL is needed for the block
         * to draw.
         */
        @Override protected RenderShape getRenderShape(final BlockState state) { return RenderShape.MODEL; }
        @Override
        public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) { return new Altar(pos, state); }

        @Override protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos,
                                                             final Player user, final BlockHitResult hit) {
            // Only the server inspects. Both sides still report success so the client shows the
            // hand swing.
            if (user instanceof ServerPlayer player && level.getBlockEntity(pos) instanceof Altar altar) altar.inspect(player);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    public static final class RuneBlock extends net.minecraft.world.level.block.Block {
        public RuneBlock(final BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(RUNE, 0));
        }
        @Override protected void createBlockStateDefinition(final StateDefinition.Builder<net.minecraft.world.level.block.Block, BlockState> builder) {
            builder.add(RUNE);
        }
        @Override protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos, final Player user, final BlockHitResult hit) {
            if (user instanceof ServerPlayer player) {
                Altar nearest = null;
                // Only squared distances below 65 count, so within the 17×5×17 box an altar at
                // most about 8.06 blocks away can link. For example, offset (8,0,1) gives 65 and
                // is rejected. On equal distances the first altar scanned wins, because the test
                // is a strict less-than.
                double best = 65.0D;
                for (final BlockPos candidate : BlockPos.betweenClosed(pos.offset(-8, -2, -8), pos.offset(8, 2, 8))) {
                    // hasChunkAt guards every lookup so the scan never loads or generates chunks.
                    if (level.hasChunkAt(candidate) && level.getBlockEntity(candidate) instanceof Altar altar && candidate.distSqr(pos) < best) {
                        best = candidate.distSqr(pos); nearest = altar;
                    }
                }
                if (nearest == null) {
                    say(player, "This rune has no connected trial altar.");
                } else if (ClaimCompat.mayEdit(player, pos)) {
                    nearest.input(player, state.getValue(RUNE));
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    public static final class GateBlock extends net.minecraft.world.level.block.Block {
        public GateBlock(final BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(OPEN, false));
        }
        @Override protected void createBlockStateDefinition(
                final StateDefinition.Builder<net.minecraft.world.level.block.Block, BlockState> builder) { builder.add(OPEN); }

        @Override protected VoxelShape getCollisionShape(final BlockState state, final net.minecraft.world.level.BlockGetter level,
                                                         final BlockPos pos, final net.minecraft.world.phys.shapes.CollisionContext context) {
            // An open gate has no collision, so entities pass through it.
            return state.getValue(OPEN) ? Shapes.empty() : Shapes.block();
        }

        @Override protected VoxelShape getShape(final BlockState state, final net.minecraft.world.level.BlockGetter level,
                final BlockPos pos, final net.minecraft.world.phys.shapes.CollisionContext context) {
            // Clearing the outline shape too means an open gate cannot be targeted or highlighted.
            return state.getValue(OPEN) ? Shapes.empty() : Shapes.block();
        }
    }

    public static final class KeystoneBlock extends net.minecraft.world.level.block.Block {
        public KeystoneBlock(final BlockBehaviour.Properties properties) {
            super(properties); registerDefaultState(this.stateDefinition.any().setValue(SOLVED, false));
        }
        @Override protected void createBlockStateDefinition(final StateDefinition.Builder<net.minecraft.world.level.block.Block, BlockState> builder) { builder.add(SOLVED); }
        @Override protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos, final Player user, final BlockHitResult hit) {
            // The client returns SUCCESS at once. All checks and changes happen on the server.
            if (!(user instanceof ServerPlayer player)) { return InteractionResult.SUCCESS; }
            if (state.getValue(SOLVED)) { say(player, "The treasury seal is already open."); return InteractionResult.CONSUME; }
            if (!ClaimCompat.mayEdit(player, pos)) { return InteractionResult.CONSUME; }
            // countItem adds up the sigils across the whole inventory, so three stacks of one
            // sigil each also pass.
            if (player.getInventory().countItem(SIGIL.get()) < 3) {
                say(player, "The treasury requires three Sanctum Sigils. Complete the upper trial at the end of each wing, collect its reward, then return here.");
                return InteractionResult.CONSUME;
            }
            final ArrayList<BlockPos> gates = new ArrayList<>();
            // Every check, including the claim check on each gate, runs before any sigil is taken.
            // A denial or a missing gate therefore costs the player nothing.
            for (final BlockPos candidate : BlockPos.betweenClosed(pos.offset(-6,-1,-6), pos.offset(6,3,6))) {
                if (level.hasChunkAt(candidate) && level.getBlockState(candidate).is(GATE.get())) {
                    if (!ClaimCompat.mayEdit(player, candidate)) return InteractionResult.CONSUME;
                    gates.add(candidate.immutable());
                }
            }
            if (gates.isEmpty()) { say(player, "This keystone has no connected treasury gate."); return InteractionResult.CONSUME; }
            // Sigils are removed before the keystone and gates change, and after all checks have
            // passed.
            RuinHeart.consume(player, SIGIL.get(), 3);
            // UPDATE_ALL updates neighbours and sends the change to clients. SOLVED makes later uses
            // stop at the first check.
            level.setBlock(pos, state.setValue(SOLVED, true), Block.UPDATE_ALL);
            for (final BlockPos gate : gates) level.setBlock(gate, level.getBlockState(gate).setValue(OPEN, true), Block.UPDATE_ALL);
            say(player, "Three sigils accepted. The grand treasury opens!");
            level.playSound(null, pos, net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE, net.minecraft.sounds.SoundSource.BLOCKS, 1, 0.7F);
            return InteractionResult.CONSUME;
        }
    }

    public static final class TrapBlock extends net.minecraft.world.level.block.Block {
        public TrapBlock(final BlockBehaviour.Properties properties) { super(properties); }
        @Override public void stepOn(final Level level, final BlockPos pos, final BlockState state, final Entity entity) {
            super.stepOn(level, pos, state, entity);
            // Sneaking players cross the trap block without triggering it. Any other entity is
            // ignored.
            if (entity instanceof ServerPlayer player && !player.isShiftKeyDown()) trap(player, pos);
        }
    }

    public static void trap(final ServerPlayer player, final BlockPos pos) {
        // Creative and spectator players are never affected.
        if (player.isCreative() || player.isSpectator()) return;
        final long now = player.level().getGameTime();
        final net.minecraft.nbt.CompoundTag tag = player.getPersistentData();
        // The cooldown lives in the player's persistent data, so it holds across all trap blocks
        // and altars. For example, a trigger at tick 1000 stores 1040, so a step at tick 1039 does
        // nothing and one at tick 1040 fires again.
        if (tag.contains("pande_trap_next") && now < tag.getLong("pande_trap_next")) return;
        tag.putLong("pande_trap_next", now + 40L);
        // Each pulse deals 4 magic damage and applies Slowness II for 40 ticks, the same length as
        // the cooldown.
        player.hurt(player.damageSources().magic(), 4.0F);
        player.addEffect(new MobEffectInstance(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
        player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, 20, 0.6, 0.4, 0.6, 0.1);
        player.serverLevel().playSound(null, pos, net.minecraft.sounds.SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(),
                net.minecraft.sounds.SoundSource.BLOCKS, 0.6F, 1.4F);
    }

    /**
     * Holds the live state of one altar's puzzle. Only the field that matches the block's KIND is
     * used, and the LIGHTS block state mirrors it for display.
     */
    public static final class Altar extends BlockEntity {
        /**
         * The number of correct memory steps so far (0–4). It indexes the fixed sequence array.
         */
        public int progress;
        /**
         * The lamp bits for the light trial. Bit 0 is lamp 1, bit 1 is lamp 2 and bit 2 is lamp 3.
         */
        public int mask;
        /**
         * The running total for the balance trial. It is reset to 0 whenever it would pass 7.
         */
        public int energy;
        /**
         * Set once the one-time reward has been paid, so later uses only print a message.
         */
        public boolean rewarded;
        /**
         * When true, collecting the reward also gives one sanctum sigil.
         */
        public boolean sigil;
        /**
         * The earliest game tick at which the next rune press is accepted. It is not saved.
         */
        private long nextInput;

        public Altar(final BlockPos pos, final BlockState state) { super(ENTITY.get(), pos, state); }

        public String hint() {
            return switch (getBlockState().getValue(KIND)) {
                case 0 -> "Memory trial: Sun, Star, Moon, Sun. Use the carved runes in that order. A mistake resets the sequence.";
                // Bits are tested with > 0 rather than == 1 because masks 2 and 4 give values
                // larger than 1.
                case 1 -> "Light trial: light all three lamps. Sun toggles lamps 1+2; Moon toggles 2+3; Star toggles 3. Current lamps: "
                        + ((mask & 1) > 0 ? "ON" : "off") + " / " + ((mask & 2) > 0 ? "ON" : "off") + " / " + ((mask & 4) > 0 ? "ON" : "off");
                default -> "Balance trial: reach exactly 7 energy. Sun adds 2, Moon 3, Star 5. Overflow resets the balance. Current energy: " + energy;
            };
        }
        public void inspect(final ServerPlayer player) {
            // Inspection works within 8 blocks (64 squared) of the altar's centre and only in the
            // same level.
            if (level == null || player.serverLevel() != level || player.distanceToSqr(worldPosition.getCenter()) > 64.0D) return;
            if (getBlockState().getValue(SOLVED)) {
                // rewarded is set and saved before any items are handed out, so a second use
                // cannot pay out twice.
                if (!rewarded && ClaimCompat.mayEdit(player, worldPosition)) {
                    rewarded = true; setChanged();
                    final int kind = getBlockState().getValue(KIND);
                    // Memory pays 2 fragments, light pays 4 charged crystals, and balance pays 6
                    // attuned items. Items that do not fit in the inventory are dropped at the
                    // player.
                    final ItemStack reward = new ItemStack(kind == 0 ? DiscoveryContent.FRAGMENT.get()
                            : kind == 1 ? PandeContent.CHARGED_CRYSTAL.get() : PandeContent.ATTUNED.get(), kind == 0 ? 2 : kind == 1 ? 4 : 6);
                    if (!player.getInventory().add(reward)) player.drop(reward, false);
                    if (sigil) {
                        final ItemStack key = new ItemStack(SIGIL.get());
                        if (!player.getInventory().add(key)) player.drop(key, false);
                        say(player, "Sanctum Sigil recovered. Follow the upper return path to the central hall.");
                    }
                    Research.discover(player, "dungeon");
                    say(player, "Trial reward collected. This altar's treasure is now spent.");
                } else say(player, "Trial complete. Its reward has already been collected.");
                return;
            }
            // A crouch-use resets all three counters and the lamps. The hint is shown in both
            // cases.
            if (player.isShiftKeyDown() && ClaimCompat.mayEdit(player, worldPosition)) {
                progress = mask = energy = 0; setChanged(); refresh();
                say(player, "Trial reset.");
            }
            say(player, hint());
            say(player, "Crouch-use this altar to reset. Sneak across unstable floor runes to avoid their pulse.");
        }

        public boolean input(final ServerPlayer player, final int rune) {
            // Rune presses reach 10 blocks (100 squared), further than inspection. A solved altar,
            // an out-of-range rune, or a denied claim returns false before the throttle changes.
            if (level == null || player.serverLevel() != level || player.distanceToSqr(worldPosition.getCenter()) > 100.0D
                    || rune < 0 || rune > 2 || getBlockState().getValue(SOLVED)
                    || !ClaimCompat.mayEdit(player, worldPosition)) return false;
            final long now = level.getGameTime();
            if (now < nextInput) return false;
            // A 6-tick throttle, so a double click or a held use counts as one press.
            nextInput = now + 6L;
            boolean complete = false;
            boolean wrong = false;
            switch (getBlockState().getValue(KIND)) {
                // Rune 0 is Sun, 1 is Moon and 2 is Star, matching the hint. Any mistake sends the
                // sequence back to the start, even part way through it.
                case 0 -> { final int[] order = {0, 2, 1, 0}; if (rune == order[progress]) progress++; else { progress = 0; wrong = true; } complete = progress == 4; }
                // XOR toggles lamps. For example, from 000, Sun gives 011 and then Star gives 111,
                // which solves the trial. Pressing the same rune twice undoes it.
                case 1 -> { final int[] masks = {0b011, 0b110, 0b100}; mask ^= masks[rune]; complete = mask == 0b111; }
                // For example, Sun plus Star gives 2+5=7 and solves. Star plus Moon gives 8, which
                // resets energy to 0 and counts as a wrong answer.
                default -> { final int[] values = {2, 3, 5}; energy += values[rune]; if (energy > 7) { energy = 0; wrong = true; } complete = energy == 7; }
            }
            // A wrong answer uses the same trap pulse and cooldown as a floor trap, so rapid
            // mistakes are only punished once every 40 ticks.
            if (wrong) { trap(player, worldPosition); say(player, "The trial rejects the pattern. Try again."); }
            if (complete) {
                final ArrayList<BlockPos> gates = new ArrayList<>();
                for (final BlockPos candidate : BlockPos.betweenClosed(worldPosition.offset(-6, -1, -6), worldPosition.offset(6, 3, 6))) {
                    if (level.hasChunkAt(candidate) && level.getBlockState(candidate).is(GATE.get())) {
                        // If the player may not edit even one nearby gate, no gate opens and the
                        // puzzle resets, so it cannot be left solved with only some gates open.
                        if (!ClaimCompat.mayEdit(player, candidate)) {
                            progress = mask = energy = 0; setChanged(); refresh();
                            say(player, "A claim prevents this gate from opening.");
                            return false;
                        }
                        gates.add(candidate.immutable());
                    }
                }
                // Setting LIGHTS to 7 lights the altar fully once it is solved, whatever the
                // trial.
                level.setBlock(worldPosition, getBlockState().setValue(SOLVED, true).setValue(LIGHTS, 7), Block.UPDATE_ALL);
                for (final BlockPos candidate : gates) {
                    level.setBlock(candidate, level.getBlockState(candidate).setValue(OPEN, true), Block.UPDATE_ALL);
                }
                say(player, "Trial solved. The sealed passage opens! Use the altar to collect its reward.");
                level.playSound(null, worldPosition, net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE, net.minecraft.sounds.SoundSource.BLOCKS, 1, 1.2F);
            } else { refresh(); say(player, getBlockState().getValue(KIND) == 0 ? "Memory steps: " + progress + " / 4" : hint()); }
            setChanged(); return complete;
        }

        /**
         * The value is capped at 7 because LIGHTS only allows 0–7 and setValue rejects anything
         * outside that range.
         */
        private void refresh() { if (level != null) level.setBlock(worldPosition, getBlockState().setValue(LIGHTS,
                getBlockState().getValue(KIND) == 1 ? mask : Math.min(7, getBlockState().getValue(KIND) == 0 ? progress : energy)), Block.UPDATE_ALL); }
        /**
         * nextInput is left out, so the throttle resets whenever the altar is loaded.
         */
        @Override protected void saveAdditional(final net.minecraft.nbt.CompoundTag tag, final net.minecraft.core.HolderLookup.Provider registries) {
            super.saveAdditional(tag, registries); tag.putInt("Progress", progress); tag.putInt("Mask", mask); tag.putInt("Energy", energy);
            tag.putBoolean("Rewarded", rewarded); tag.putBoolean("Sigil", sigil);
        }
        @Override protected void loadAdditional(final net.minecraft.nbt.CompoundTag tag, final net.minecraft.core.HolderLookup.Provider registries) {
            // The clamps keep loaded values inside the range input() indexes and refresh()
            // displays. Progress stays a valid sequence index, and the mask keeps only the three
            // lamp bits.
            super.loadAdditional(tag, registries); progress = Math.clamp(tag.getInt("Progress"), 0, 3); mask = tag.getInt("Mask") & 7;
            energy = Math.clamp(tag.getInt("Energy"), 0, 7); rewarded = tag.getBoolean("Rewarded"); sigil = tag.getBoolean("Sigil"); nextInput = 0L;
        }
    }
}
