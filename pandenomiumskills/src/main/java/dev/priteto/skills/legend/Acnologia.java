/*
 * Implements a legend skill with six learnable modes: a toggled Apocalypse state, a forward bolt,
 * a close-range strike, two channelled attacks and a consumption mode that raises maximum health.
 * onPressed handles the pressed modes. Modes 2 and 4 run every tick in onHeld, which stores a
 * "channel" marker in the instance tag, and they end in onRelease, which clears the marker and
 * applies the cooldown. reconcile rebuilds the armor and health modifiers from the instance tag
 * and player data. While Apocalypse is on it lends the BORROWED Tensura skills, and it removes
 * only the copies it marked itself.
 */
package dev.priteto.skills.legend;

import dev.priteto.skills.classes.ClassSkills;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class Acnologia extends LegendSkill {
  /**
   * Paths in the "tensura" namespace that reconcile grants while Apocalypse is active and takes
   * away when it ends.
   */
  public static final List<String> BORROWED=List.of("eye_of_truth","danger_sense","magic_jamming");
  public Acnologia(){super("acnologia","Acnologia: Dragon of Cataclysm","Apocalypse Embodied","Giga Flare","Eternal Flare","Arcane Dragon's Light Plunge","Arcane Dragon's Hegemony","Dragon Consumption");}
  public MutableComponent getSkillDescription(){return Component.literal("Final race evolution; 20 million EP by default. All six abilities require learning. Hold Eternal Flare or Hegemony; press for the other modes. Dragon Consumption uses a held heart or a full stack of flesh.");}
  @Override public double getDefaultAcquiringMagiculeCost(){return LegendConfig.current.acnologiaAcquireMp;}
  /**
   * A null existence storage fails the check instead of throwing, and both the EP threshold and
   * LegendService.finalRace must hold.
   */
  @Override public boolean checkAcquiringRequirement(Player p,double mp){IExistence e=TensuraStorages.getExistenceFrom(p);return e!=null&&e.getEP()>=LegendConfig.current.acnologiaEp&&LegendService.finalRace(p);}
  public List<Integer> getModeLearningList(ManasSkillInstance i){return List.of(0,1,2,3,4,5);}
  /**
   * 20 times 60 gives 1200 ticks as the hold limit for the channelled modes.
   */
  public int getMaxHeldTime(ManasSkillInstance i,LivingEntity e){return 20*60;}
  public boolean canTick(ManasSkillInstance i,LivingEntity e){return true;}
  // Modes 2 and 4 are channelled through onHeld
  public void onPressed(ManasSkillInstance i,LivingEntity e,int held,int m){if(!ready(i,e,m)||m==2||m==4||learnMode(i,e,m))return;
    // Each case returns before pay or finish when it fails, so finish and its cooldown are reached
    // only on success, and a failed pay aborts with nothing else changed.
    LegendConfig c=LegendConfig.current;switch(m){
    // The flag lives in the persisted instance tag, and reconcile runs at once for server players
    // so the armor, strength and borrowed skills change without waiting; the cooldown is 1.
    case 0->{boolean v=!i.getOrCreateTag().getBoolean("apocalypse");i.getOrCreateTag().putBoolean("apocalypse",v);i.markDirty();if(e instanceof ServerPlayer p)reconcile(p);finish(i,e,m,1);}
    case 1->{if(!LegendService.pay(e,c.gigaMp))return;LegendBolt.fire(e,"acnologia",1,c.gigaDamage,12,1,e.getEyePosition(),e.getLookAngle().scale(1.2));finish(i,e,m,c.gigaCooldown);}
    // The target check comes before paying, so missing the aim costs no MP.
    case 3->{LivingEntity t=LegendService.target(e,5);if(t==null){LegendService.tell(e,"Aim at an enemy within five blocks.");return;}
      if(!LegendService.pay(e,c.plungeMp))return;LegendService.hurt(t,e,"acnologia",3,TensuraDamageTypes.LIGHT_ELEMENTAL,c.plungeDamage,false,0);LegendVfx.rune("acnologia",(ServerLevel)e.level(),t.position(),3,0x72D5FF);finish(i,e,m,c.plungeCooldown);}
    // The held item's registry id is matched against the configured heart and flesh lists, and a
    // heart match takes precedence when an id is in both.
    case 5->{ItemStack st=e.getMainHandItem();var id=BuiltInRegistries.ITEM.getKey(st.getItem()).toString();boolean heart=c.dragonHearts.contains(id),flesh=c.dragonFlesh.contains(id);if(!heart&&!flesh){LegendService.tell(e,"Hold a configured dragon heart or full stack of dragon flesh.");return;}
      // A heart consumes one item and adds 100 to dragon_hp, while flesh consumes a whole max-size
      // stack and adds 30; the running total goes to the same "dragon_consumption" modifier, so
      // two hearts give 200 rather than two separate 100s.
      int need=heart?1:st.getMaxStackSize();if(st.getCount()<need){LegendService.tell(e,"Dragon flesh requires one full stack.");return;}st.shrink(need);CompoundTag d=LegendService.data(e);d.putDouble("dragon_hp",d.getDouble("dragon_hp")+(heart?100:30));LegendService.attribute(e,Attributes.MAX_HEALTH,"dragon_consumption",d.getDouble("dragon_hp"));finish(i,e,m,1);}
    default->{}
  }}
  /**
   * The client returns true without acting, and modes other than 2 and 4 return false; only the
   * first tick (held 0) checks readiness and learning and writes the channel marker that onRelease
   * later requires.
   */
  public boolean onHeld(ManasSkillInstance i,LivingEntity e,int held,int m){if(e.level().isClientSide)return true;if(m!=2&&m!=4)return false;if(held==0){if(!ready(i,e,m)||learnMode(i,e,m))return false;i.getOrCreateTag().putInt("channel",m);i.markDirty();}if(!e.isAlive())return false;LegendConfig c=LegendConfig.current;
    // The per-second cost divided by 20 is charged every tick; if it cannot be paid, onRelease is
    // called directly to clear the channel and start the cooldown, and false ends the hold.
    if(!LegendService.pay(e,(m==2?c.eternalMpPerSecond:c.hegemonyMpPerSecond)/20.0)){onRelease(i,e,held,0,m);return false;}
    // Every 5 ticks, four times a second, a bolt starts 12 blocks above the aim point, offset up
    // to 5 blocks either way horizontally, and flies toward it at speed 1.8; the aim is a target
    // within 40 blocks, else the point 20 blocks along the look vector.
    if(m==2&&held%5==0){Vec3 aim=e.getEyePosition().add(e.getLookAngle().scale(20));LivingEntity t=LegendService.target(e,40);if(t!=null)aim=t.position();Vec3 start=aim.add((e.getRandom().nextDouble()-.5)*10,12,(e.getRandom().nextDouble()-.5)*10);LegendBolt.fire(e,"acnologia",2,c.eternalDamage,0,0,start,aim.subtract(start).normalize().scale(1.8));}
    // Once every 20 ticks, each enemy within 16 blocks gets weakness and slowness for 60 ticks,
    // has its mob target cleared, and takes 40 fear damage.
    if(m==4&&held%20==0){LegendVfx.rune("acnologia",(ServerLevel)e.level(),e.position(),16,0x168CFF);for(LivingEntity t:ClassSkills.around(e,16))if(ClassSkills.enemy(e,t)){ClassSkills.effect(t,MobEffects.WEAKNESS,60,3);ClassSkills.effect(t,MobEffects.MOVEMENT_SLOWDOWN,60,2);if(t instanceof Mob mob)mob.setTarget(null);LegendService.hurt(t,e,"acnologia",4,TensuraDamageTypes.FEAR,40,true,0);}}
    return true;}
  /**
   * Returns true for every mode, asking for onRelease on an interrupted hold as well, so the
   * cooldown still applies.
   */
  public boolean shouldTriggerReleaseOnHeldInterrupt(ManasSkillInstance i,LivingEntity e,int held,int m){return true;}
  /**
   * Returning early when no channel marker exists keeps the cooldown from being applied twice, for
   * example after the MP-failure path in onHeld already released.
   */
  public void onRelease(ManasSkillInstance i,LivingEntity e,int held,int full,int m){if(e.level().isClientSide||!i.getOrCreateTag().contains("channel"))return;i.getOrCreateTag().remove("channel");finish(i,e,m,m==2?LegendConfig.current.eternalCooldown:LegendConfig.current.hegemonyCooldown);}
  // Applies the Apocalypse bonuses and lends or takes back the borrowed Tensura skills
  public static void reconcile(ServerPlayer p){ManasSkillInstance i=LegendService.instance(p,"acnologia");boolean apocalypse=i!=null&&i.getMastery()>=0&&i.getOrCreateTag().getBoolean("apocalypse");
    // The armor modifier is 90 or 0, and the strength effect lasts only 30 ticks at amplifier 19,
    // so reconcile must keep running to sustain it; the health modifier is reapplied from
    // dragon_hp whether Apocalypse is on or off.
    LegendService.attribute(p,Attributes.ARMOR,"apocalypse_armor",apocalypse?90:0);LegendService.attribute(p,Attributes.MAX_HEALTH,"dragon_consumption",LegendService.data(p).getDouble("dragon_hp"));if(apocalypse)ClassSkills.effect(p,MobEffects.DAMAGE_BOOST,30,19);
    // A missing borrowed skill is created from the registry and skipped if it is unregistered; it
    // gets a remove time of 60 and the acnologia_borrowed mark, and it is looked up again after
    // granting before being toggled on.
    SkillStorage storage=SkillAPI.getSkillsFrom(p);for(String path:BORROWED){var id=ResourceLocation.fromNamespaceAndPath("tensura",path);ManasSkillInstance cur=storage.getSkill(id).orElse(null);if(apocalypse&&cur==null){ManasSkill skill=SkillAPI.getSkillRegistry().get(id);if(skill==null)continue;ManasSkillInstance borrowed=skill.createDefaultInstance();borrowed.setRemoveTime(60);borrowed.getOrCreateTag().putBoolean("acnologia_borrowed",true);LegendService.grant(p,borrowed);cur=storage.getSkill(id).orElse(null);if(cur!=null){cur.setToggled(true);cur.onToggleOn(p);}}
      // Only marked instances are touched: while active their remove time is refreshed to 60, and
      // otherwise they are toggled off and forgotten, so a skill the player already owned is never
      // removed.
      if(cur!=null&&cur.getOrCreateTag().getBoolean("acnologia_borrowed")){if(apocalypse){cur.setRemoveTime(60);cur.markDirty();storage.markActiveTick();}else{cur.onToggleOff(p);storage.forgetSkill(cur);}}}}
}
