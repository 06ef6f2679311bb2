// Stand-in for Minecraft's ThrowableItemProjectile (plain host for this mod): a thrown item that flies
// with drag 0.99 and its gravity (0.03 unless overridden).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class ThrowableItemProjectile extends Projectile {
    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) { super(type, level); }

    protected abstract Item getDefaultItem();
    /** The item it is drawn as. */
    public ItemStack getItem() { return new ItemStack(getDefaultItem()); }
    @Override protected double getDefaultGravity() { return 0.03; }
    @Override public void tick() { baseTick(); moveWithHits(0.99); }
}
