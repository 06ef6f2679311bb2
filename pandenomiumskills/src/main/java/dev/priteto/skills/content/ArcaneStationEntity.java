/*
 * Runs a three-slot processing station whose recipes depend on which block holds it: default,
 * infuser, crusher or resonator. The static tick adds one progress per tick while a recipe's
 * output fits, spends one charge per tick, and eats one fuel item whenever charge runs out. 200
 * ticks make one product. Charge also arrives through receiveCharge, or through channel, where a
 * player spends magicules. data exposes progress, charge and mode to ArcaneStationMenu, and the
 * screen reads it.
 */
package dev.priteto.skills.content;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class ArcaneStationEntity extends BlockEntity implements Container, MenuProvider {
    /**
     * Slot 0 is input, 1 is fuel and 2 is output. The size 3 must match getContainerSize and
     * loadAdditional.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(3, ItemStack.EMPTY);
    private int progress, charge;
    /**
     * The item last seen in the input slot. When the input changes to another item, tick resets
     * progress, so progress never carries over to a new recipe.
     */
    private Item processing = Items.AIR;
    // Synced to the menu: 0 = progress, 1 = charge, 2 = mode (read-only)
    public final ContainerData data = new ContainerData() {
        // Index 2 is computed from the block state on every call, and set ignores it.
        public int get(int index) { return index == 0 ? progress : index == 1 ? charge : index == 2 ? mode() : 0; }
        public void set(int index, int value) { if (index == 0) progress = value; if (index == 1) charge = value; }
        public int getCount() { return 3; }
    };

    public ArcaneStationEntity(BlockPos pos, BlockState state) {
        super(PandeContent.STATION.get(), pos, state);
    }

    public boolean infuser() {
        return getBlockState().is(PandeContent.INFUSER.get());
    }

    /**
     * Modes are 0 default, 1 infuser, 2 crusher and 3 resonator; result and the screen's recipe
     * help both depend on this numbering.
     */
    public int mode() {
        return infuser() ? 1 : getBlockState().is(PandeContent.CRUSHER.get()) ? 2 : getBlockState().is(PandeContent.RESONATOR.get()) ? 3 : 0;
    }

    /**
     * The boolean overload maps only to modes 1 or 0, so it never yields crusher or resonator
     * recipes.
     */
    public static ItemStack result(ItemStack input, boolean infuser) {
        return result(input, infuser ? 1 : 0);
    }

    /**
     * Returns a new stack, so tick can place it straight into the output slot. An unknown mode or
     * input gives EMPTY, which tick and canPlaceItem read as no recipe.
     */
    public static ItemStack result(ItemStack input, int mode) {
        if (mode == 1) {
            if (input.is(PandeContent.ATTUNED.get())) return new ItemStack(PandeContent.CORE.get());
            if (input.is(Items.AMETHYST_SHARD)) return new ItemStack(PandeContent.CRYSTAL.get());
        } else if (mode == 0) {
            if (input.is(PandeContent.RAW.get()) || input.is(PandeContent.DUST.get())) return new ItemStack(PandeContent.INGOT.get());
            if (input.is(PandeContent.INGOT.get())) return new ItemStack(PandeContent.ATTUNED.get());
        } else if (mode == 2) {
            if (input.is(PandeContent.RAW.get())) return new ItemStack(PandeContent.DUST.get(), 2);
            if (input.is(PandeContent.INGOT.get())) return new ItemStack(PandeContent.DUST.get());
            if (input.is(Items.QUARTZ)) return new ItemStack(PandeContent.QUARTZ_DUST.get(), 2);
        } else if (mode == 3) {
            if (input.is(PandeContent.CRYSTAL.get())) return new ItemStack(PandeContent.CHARGED_CRYSTAL.get());
            if (input.is(PandeContent.CORE.get())) return new ItemStack(PandeContent.RESONANT_CORE.get());
        }
        return ItemStack.EMPTY;
    }

    /**
     * Charge per fuel item. Zero means the stack is not fuel: canPlaceItem rejects it and tick
     * cannot refuel from it.
     */
    public static int fuel(ItemStack stack) {
        return stack.is(PandeContent.CHARGED_CRYSTAL.get()) ? 1600 : stack.is(PandeContent.CRYSTAL.get()) ? 1600 : stack.is(Items.AMETHYST_SHARD) ? 400 : stack.is(Items.LAPIS_LAZULI) ? 200 : 0;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, ArcaneStationEntity entity) {
        ItemStack input = entity.items.get(0);
        // Comparing by Item ignores count and components, so topping up the same item keeps
        // progress.
        if (entity.processing != input.getItem()) { entity.progress = 0; entity.processing = input.getItem(); }
        ItemStack product = result(input, entity.mode()), output = entity.items.get(2);
        // Stops when there is no recipe, or the output holds another item or would overflow. For
        // example, in crusher mode with 63 dust waiting, raw input needs room for 65 and stalls.
        // Progress is reset, and saved only if it was non-zero.
        if (product.isEmpty() || (!output.isEmpty() && (!ItemStack.isSameItemSameComponents(output, product) || output.getCount() + product.getCount() > output.getMaxStackSize()))) {
            if (entity.progress != 0) { entity.progress = 0; entity.setChanged(); }
            return;
        }
        // Fuel is used only when charge is exhausted. With no fuel the tick returns without
        // resetting progress, so work resumes where it stopped.
        if (entity.charge <= 0) { int amount = fuel(entity.items.get(1)); if (amount == 0) return; entity.items.get(1).shrink(1); entity.charge = amount; }
        entity.charge--; entity.progress++;
        // One charge per tick for 200 ticks means each product costs 200 charge. Progress is
        // zeroed after completion, which is why loading clamps it to 0..199.
        if (entity.progress >= 200) {
            input.shrink(1);
            // An empty output slot takes the product stack itself; otherwise only the count grows,
            // and the check above ensures it fits.
            if (output.isEmpty()) entity.items.set(2, product); else output.grow(product.getCount());
            entity.progress = 0;
        }
        entity.setChanged();
        // Particles are sent once every 20 ticks, and only on a server level.
        if (level.getGameTime() % 20 == 0 && level instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.ENCHANT, pos.getX() + .5D, pos.getY() + 1.15D, pos.getZ() + .5D, 4, .35D, .2D, .35D, .05D);
        }
    }

    /**
     * Fills up to a total of 8000 and returns what was taken. For example, 500 offered at charge
     * 7800 stores 200; negative amounts store nothing.
     */
    public int receiveCharge(int amount) {
        int inserted = Math.min(Math.max(0, amount), 8000 - charge);
        charge += inserted;
        if (inserted > 0) setChanged();
        return inserted;
    }

    public boolean channel(Player player) {
        // The 7600 limit keeps charge at or below 8000 after 400 is added. The player must still
        // be able to use the block.
        if (!stillValid(player) || charge > 7600) return false;
        IExistence storage = TensuraStorages.getExistenceFrom(player);
        // Magicules are taken only after every check passes; a missing storage or a non-finite
        // value refuses.
        if (storage == null || !Double.isFinite(storage.getMagicule()) || storage.getMagicule() < 500D) return false;
        storage.setMagicule(storage.getMagicule() - 500D); storage.markDirty(); charge += 400; setChanged(); return true;
    }

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        // processing is saved as a registry id, so the input-change check in tick works across
        // reloads.
        super.saveAdditional(tag, lookup); ContainerHelper.saveAllItems(tag, items, lookup); tag.putInt("Progress", progress); tag.putInt("Charge", charge); tag.putString("Processing", BuiltInRegistries.ITEM.getKey(processing).toString());
    }

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.loadAdditional(tag, lookup); items = NonNullList.withSize(3, ItemStack.EMPTY); ContainerHelper.loadAllItems(tag, items, lookup);
        // Clamping keeps loaded values within what tick and receiveCharge can produce.
        progress = Math.clamp(tag.getInt("Progress"), 0, 199); charge = Math.clamp(tag.getInt("Charge"), 0, 8000);
        // An id that fails to parse falls back to air.
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Processing")); processing = id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id); if (processing == null) processing = Items.AIR;
    }

    public int getContainerSize() { return 3; }
    public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }
    public ItemStack getItem(int slot) { return items.get(slot); }
    public ItemStack removeItem(int slot, int amount) { ItemStack out = ContainerHelper.removeItem(items, slot, amount); if (!out.isEmpty()) setChanged(); return out; }
    public ItemStack removeItemNoUpdate(int slot) { return ContainerHelper.takeItem(items, slot); }
    /**
     * The stored stack is trimmed to the slot limit, and the entity is marked changed.
     */
    public void setItem(int slot, ItemStack stack) { items.set(slot, stack); stack.limitSize(getMaxStackSize(stack)); setChanged(); }
    public boolean stillValid(Player player) { return Container.stillValidBlockEntity(this, player); }
    /**
     * Clears the slots and progress but keeps charge and processing.
     */
    public void clearContent() { items.clear(); progress = 0; setChanged(); }
    /**
     * The input slot takes only items with a recipe in the current mode, the fuel slot only items
     * with a fuel value, and the output slot nothing.
     */
    public boolean canPlaceItem(int slot, ItemStack stack) { return slot == 0 ? !result(stack, mode()).isEmpty() : slot == 1 && fuel(stack) > 0; }
    public Component getDisplayName() { return getBlockState().getBlock().getName(); }
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) { return new ArcaneStationMenu(id, inv, this, data); }
}
