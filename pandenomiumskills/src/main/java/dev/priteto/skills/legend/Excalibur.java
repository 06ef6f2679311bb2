/*
 * Implements a one-per-stack netherite sword bound to its summoner's UUID and to a summon
 * generation counter kept in player data. summon removes every Excalibur from the inventory and
 * increments the generation, which invalidates any copy stored elsewhere. If nothing was removed
 * it places a new sword in the main hand, tagged with the king and the current generation. The
 * tick and hit hooks call valid, so a stale or foreign sword is emptied on its next inventory
 * tick, deals no hits, and is discarded when dropped.
 */
package dev.priteto.skills.legend;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public final class Excalibur extends SwordItem {
  /**
   * The damage given here belongs to the item type; summon overrides it on each stack with the
   * configured excaliburDamage.
   */
  public Excalibur(){super(Tiers.NETHERITE,new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC).attributes(SwordItem.createAttributes(Tiers.NETHERITE,76,-2.4F)));}
  // A sword is only valid for its king and the latest summon generation
  public static boolean valid(LivingEntity e,ItemStack s){var tag=s.getOrDefault(DataComponents.CUSTOM_DATA,CustomData.EMPTY).copyTag();return s.is(LegendEntities.EXCALIBUR.get())&&LegendService.instance(e,"arthur")!=null&&tag.hasUUID("king")&&tag.getUUID("king").equals(e.getUUID())&&tag.getLong("generation")==LegendService.data(e).getLong("sword_generation");}
  /**
   * Setting the count to 0 empties an invalid stack in any living holder's inventory, on the
   * server only.
   */
  @Override public void inventoryTick(ItemStack s,Level l,Entity e,int slot,boolean held){if(!l.isClientSide&&e instanceof LivingEntity le&&!valid(le,s))s.setCount(0);}
  /**
   * A dropped sword is discarded on the server as soon as its item entity updates.
   */
  @Override public boolean onEntityItemUpdate(ItemStack s,ItemEntity e){if(!e.level().isClientSide)e.discard();return true;}
  /**
   * Returns true only for an invalid sword, which under the left-click hook's contract cancels the
   * hit.
   */
  @Override public boolean onLeftClickEntity(ItemStack s,Player p,Entity e){return !valid(p,s);}
  @Override public boolean hurtEnemy(ItemStack s,LivingEntity t,LivingEntity a){return true;}
  // Summoning again while a sword exists dismisses it instead
  public static boolean summon(ServerPlayer p){boolean removed=false;for(int i=0;i<p.getInventory().getContainerSize();i++)if(p.getInventory().getItem(i).is(LegendEntities.EXCALIBUR.get())){p.getInventory().setItem(i,ItemStack.EMPTY);removed=true;}CompoundTag d=LegendService.data(p);d.putLong("sword_generation",d.getLong("sword_generation")+1);if(removed)return true;int free=p.getInventory().getFreeSlot();if(!p.getMainHandItem().isEmpty()&&free<0){LegendService.tell(p,"Free one inventory slot for Excalibur.");return false;}
    // The main-hand item moves to the free slot before the sword replaces it, and the tag stores
    // the post-increment generation so valid accepts this sword until the next summon.
    if(!p.getMainHandItem().isEmpty())p.getInventory().setItem(free,p.getMainHandItem());var s=new ItemStack(LegendEntities.EXCALIBUR.get());s.set(DataComponents.ATTRIBUTE_MODIFIERS,SwordItem.createAttributes(Tiers.NETHERITE,LegendConfig.current.excaliburDamage-4.0F,-2.4F));var tag=new CompoundTag();tag.putUUID("king",p.getUUID());tag.putLong("generation",d.getLong("sword_generation"));s.set(DataComponents.CUSTOM_DATA,CustomData.of(tag));p.setItemInHand(InteractionHand.MAIN_HAND,s);return true;}
}
