/*
 * Implements a night-only flight toggle whose state is the "flight" boolean in LegendService
 * player data, mirrored into the skill instance tag so clients can read it. flight() combines
 * being alive, night, being slotted and the flag. reconcile charges the MP cost on each call,
 * syncs the mirror and grants mayfly. When flight ends it revokes mayfly, but only if this skill
 * had granted it. onPressed writes the flag first and then calls reconcile so the change applies
 * immediately.
 */
package dev.priteto.skills.legend;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillUtils;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class Astran extends LegendSkill {
  public Astran(){super("astran","Astran, the Eclipse Hunter","Eclipse Flight");}
  public MutableComponent getSkillDescription(){return Component.literal("In-slot: melee attacks deal an additional configurable 8 spiritual damage. Toggle flight at night for 100 MP per second. Gain EP through ordinary combat, without an EP multiplier.");}
  @Override public double getDefaultAcquiringMagiculeCost(){return LegendConfig.current.astranAcquireMp;}
  @Override public boolean checkAcquiringRequirement(Player p,double mp){return true;}
  /**
   * Day time wraps modulo 24000 across days, so 37000 becomes 13000 and counts as night; night is
   * 13000 to 22999, and only in dimensions with skylight.
   */
  public static boolean night(Player p){long t=Math.floorMod(p.level().getDayTime(),Level.TICKS_PER_DAY);return p.level().dimensionType().hasSkyLight()&&t>=13_000&&t<23_000;}
  /**
   * Turning flight on needs a player at night, while turning it off is always allowed.
   */
  public void onPressed(ManasSkillInstance i,LivingEntity e,int held,int m){if(!ready(i,e,m))return;CompoundTag d=LegendService.data(e);boolean on=!d.getBoolean("flight");if(on&&(!(e instanceof Player p)||!night(p))){LegendService.tell(e,"Eclipse Flight requires night.");return;}d.putBoolean("flight",on);if(e instanceof ServerPlayer p)reconcile(p);finish(i,e,m,1);}
  // Clients read the synced instance tag, the server its own data
  public static boolean flight(Player p){var i=LegendService.instance(p,"astran");return p.isAlive()&&night(p)&&LegendService.slotted(p,"astran")&&(p.level().isClientSide?i!=null&&i.getOrCreateTag().getBoolean("flight"):LegendService.data(p).getBoolean("flight"));}
  /**
   * had is read before anything changes so the method knows whether this skill was the one
   * granting flight.
   */
  public static void reconcile(ServerPlayer p){CompoundTag d=LegendService.data(p);var i=LegendService.instance(p,"astran");boolean had=d.getBoolean("flight_granted"),on=flight(p);
    // The full per-second cost is charged per call, and a failed payment clears the stored flag as
    // well as the local state.
    if(on&&!LegendService.pay(p,LegendConfig.current.astranFlightMpPerSecond)){d.putBoolean("flight",false);on=false;}
    // The mirror is written only when it differs, and both the instance and the storage are marked
    // dirty so clients receive the new value.
    if(i!=null&&i.getOrCreateTag().getBoolean("flight")!=on){i.getOrCreateTag().putBoolean("flight",on);i.markDirty();SkillAPI.getSkillsFrom(p).markDirty();}
    if(on){p.getAbilities().mayfly=true;d.putBoolean("flight_granted",true);p.onUpdateAbilities();}
    else if(had){d.putBoolean("flight_granted",false);d.putBoolean("flight",false);if(!p.isCreative()&&!p.isSpectator()&&!SkillUtils.canFlyLegit(p)){p.getAbilities().flying=false;p.getAbilities().mayfly=false;p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING,160,0));p.onUpdateAbilities();}}}
}
