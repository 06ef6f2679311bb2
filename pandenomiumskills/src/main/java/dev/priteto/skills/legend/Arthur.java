/*
 * Implements a legend skill with nine modes, covering the Excalibur summon, skill copying,
 * summoning knights, a bolt, a timed aegis, a timed awakening and three follower commands.
 * onPressed acts only for server players. It writes expiry times, taken from overworld game time,
 * and the command into LegendService player data. reconcile reads those values back on each call:
 * it applies the health bonus from the LegendRoster follower count, shows the awakening rune and
 * removes enemy projectiles while the aegis lasts. Copying and King's Call require that
 * Excalibur.valid accepts the main-hand item.
 */
package dev.priteto.skills.legend;

import dev.priteto.skills.classes.ClassSkills;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;

public final class Arthur extends LegendSkill {
  public Arthur(){super("arthur","Arthur, Hero of Chaos","Excalibur: King's Armament","Skill Copy","King's Call","Chaos Creation","Chaos Aegis","King of Chaos: Awakening","Command: Follow","Command: Stay","Command: Protect");}
  public MutableComponent getSkillDescription(){return Component.literal("In-slot: +5 maximum HP per living subordinate, capped at +2500. Defeated eligible monsters join your persistent host. Excalibur unlocks permanent non-Ultimate, non-class skill copying. King's Call summons four distinct knights for 120 seconds.");}
  @Override public double getDefaultAcquiringMagiculeCost(){return LegendConfig.current.arthurAcquireMp;}
  @Override public boolean checkAcquiringRequirement(Player p,double mp){return true;}
  // Modes 6 to 8 set the follower command
  public void onPressed(ManasSkillInstance i,LivingEntity entity,int held,int m){if(!ready(i,entity,m)||!(entity instanceof ServerPlayer p))return;CompoundTag d=LegendService.data(p);long now=p.server.overworld().getGameTime();switch(m){
    // Excalibur.summon returns true both when it creates a sword and when it dismisses one, and
    // false when no slot is free, so only a refusal skips the cooldown.
    case 0->{if(Excalibur.summon(p))finish(i,entity,m,1);}
    case 1->{if(!Excalibur.valid(p,p.getMainHandItem())){LegendService.tell(p,"Hold your Excalibur to copy a skill.");return;}LegendMenu.openCopy(p);}
    // A King's Call is refused while call_until is still ahead of now, and that check happens
    // before the 50,000 MP is charged.
    case 2->{if(!Excalibur.valid(p,p.getMainHandItem())){LegendService.tell(p,"Raise Excalibur to call your knights.");return;}if(d.getLong("call_until")>now){LegendService.tell(p,"This King's Call is still active.");return;}if(!LegendService.pay(p,50_000))return;Knight.summon(p);finish(i,entity,m,180);}
    // During the awakening window the rune radius doubles from 3 to 6.
    case 3->{if(!LegendService.pay(p,40_000))return;boolean awakened=d.getLong("awakening_until")>now;LegendBolt.fire(p,"arthur",3,150,3,0,p.getEyePosition(),p.getLookAngle().scale(1.4));LegendVfx.rune("arthur",p.serverLevel(),p.position(),awakened?6:3,0xD28AFF);finish(i,entity,m,20);}
    // The aegis window is 160 ticks, and reconcile destroys enemy projectiles until it passes.
    case 4->{if(!LegendService.pay(p,35_000))return;d.putLong("aegis_until",now+160);LegendVfx.rune("arthur",p.serverLevel(),p.position(),8,0xCEA5FF);finish(i,entity,m,40);}
    case 5->{if(!LegendService.pay(p,75_000))return;d.putLong("awakening_until",now+300);LegendVfx.rune("arthur",p.serverLevel(),p.position(),5,0xFF74F2);finish(i,entity,m,120);}
    // Modes 6, 7 and 8 store commands 0, 1 and 2; for example, mode 7 stores 1 for stay.
    default->{d.putInt("command",m-6);LegendService.tell(p,m==6?"Your active followers will follow.":m==7?"Your followers will stay.":"Your active followers will protect you.");finish(i,entity,m,1);}}}
  // The aegis destroys nearby projectiles fired by enemies
  public static void reconcile(ServerPlayer p){int followers=LegendRoster.get(p.serverLevel()).count(p.getUUID());LegendService.attribute(p,Attributes.MAX_HEALTH,"kings_vitality",LegendService.slotted(p,"arthur")?Math.min(2500,followers*5.0):0);CompoundTag d=LegendService.data(p);long now=p.server.overworld().getGameTime();if(d.getLong("awakening_until")>now)LegendVfx.rune("arthur",p.serverLevel(),p.position(),2,0xB16BFF);
    // Only projectiles inside the box grown by 8 blocks whose owner is a living enemy are
    // discarded, so projectiles with no owner or with a friendly owner pass.
    if(d.getLong("aegis_until")>now)for(var shot:p.serverLevel().getEntitiesOfClass(Projectile.class,p.getBoundingBox().inflate(8),x->x.getOwner() instanceof LivingEntity o&&ClassSkills.enemy(p,o)))shot.discard();}
}
