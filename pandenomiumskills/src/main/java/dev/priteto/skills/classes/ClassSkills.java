/*
 * Defines eleven families of class skills, each in three tiers, and registers all thirty-three
 * with the skill registry beside one separate skill. Each family and tier pair becomes one Ability
 * instance, which reads its names, description and icon from the parallel tables indexed as
 * [family][tier]. A key press runs onPressed: it checks authorization, mode and cooldown, finds an
 * aimed target or a blink landing, charges magicules, then applies the family's effect. onTick
 * refreshes the passive effects once per second. The per-instance tag links the two methods
 * through royal_active, solar_charge and the field_* keys.
 */
package dev.priteto.skills.classes;

import dev.priteto.skills.celestial.CelestialEvents;
import dev.priteto.skills.discovery.ClaimCompat;
import dev.priteto.skills.vfx.RosterFx;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class ClassSkills{
 /**
  * Family index order is load-bearing: CLASS_NAMES, SKILL_NAMES, DESCRIPTIONS, the family switches
  * in Ability and the skill ids all use these positions.
  */
 public static final String[] FAMILIES={"holy","kingdom","warlock","spatial","lunar","solar","spirit","rune","storm","beast","null"};
 /**
  * Each row holds three names, one per tier (0, 1, 2), in the same family order as FAMILIES.
  */
 public static final String[][] CLASS_NAMES={{"Holy Knight","Divine Marshal","Celestial Sovereign"},{"Kingdom Knight","Royal Champion","Eternal Monarch"},{"Warlock","Arcane Tyrant","Primordial Magus"},{"Spatial Mage","Rift Weaver","Dimensional Sovereign"},{"Lunar Acolyte","Eclipse Oracle","Astral Sovereign"},{"Solar Disciple","Sun Herald","Solar Emperor"},{"Spirit Warden","Soul Shepherd","Eternal Guardian"},{"Rune Smith","Grand Artificer","World Architect"},{"Storm Initiate","Tempest Caller","Storm Sovereign"},{"Beast Keeper","Wild Monarch","Genesis Sovereign"},{"Null Adept","Authority Breaker","Sovereign of Null"}};
 /**
  * Ability.getName shows these names, for example SKILL_NAMES[3][1] is shown for the spatial
  * tier-1 skill.
  */
 public static final String[][] SKILL_NAMES={{"Holy Chief","Sacred Commander","Lord of the Heavenly Host"},{"Kingdom's Warrior","Crown's Champion","Lord of the Royal Dominion"},{"Magical Alteration","Arcane Transmutation","Lord of Magical Genesis"},{"Spatial Urus","Spatial Dominion","Lord of Boundless Space"},{"Moonweave","Eclipse Covenant","Lord of the Eternal Moon"},{"Solar Conduit","Radiant Ascension","Lord of the Living Sun"},{"Spirit Thread","Soul Sanctuary","Lord of the Undying Oath"},{"Rune Imprint","Living Formula","Lord of Divine Construction"},{"Storm Charge","Tempest Heart","Lord of the Endless Storm"},{"Beast Bond","Sovereign Pack","Lord of Primal Genesis"},{"Authority Sense","Authority Fracture","Absolute Rejection"}};
 /**
  * One description per family, shared by all three tiers.
  */
 public static final String[] DESCRIPTIONS={"Nearby Tensura subordinates grant stacking Strength. Evolved tiers protect your host and release holy judgment.",
 "Toggle Strength X. Evolved tiers add royal protection and a damaging rally pulse.","Switch between a targeted magical missile and an area explosion. Evolved tiers add splash and slowing seals.",
 "Blink to a clear destination. Evolved tiers add a spatial snare and an area rupture.","Cast a slowing lunar lance. Evolved tiers add a protective night mantle and a lunar nova, enhanced during celestial nights.",
 "Gather sunlight to charge a fiery lance. Evolved tiers increase charge capacity and add an area solar burst.","Heal yourself and nearby allies. Evolved tiers add regeneration and absorption.",
 "Create a temporary protective rune field. Evolved fields also heal allies and damage nearby enemies.","Release lightning at a visible enemy. Evolved tiers chain to additional enemies and create a storm pulse.",
 "Empower your nearby Tensura subordinates and tamed creatures. Evolved tiers heal them and summon a temporary guardian.",
 "Detect incoming Ultimate attacks. The Unique counters their defensive callbacks; the Ultimate also suppresses ticking and other supported Ultimate passive callbacks."};
 /**
  * Holds 34 ids: the abyssal maw id plus 11 families times 3 tiers, filled by the static block
  * below.
  */
 public static final Set<String> IDS=new HashSet<>();
 static{IDS.add("pandenomiumskills:class_abyssal_maw"); for(int f=0;f<FAMILIES.length;f++) for(int t=0;t<3;t++) IDS.add(id(f,t));}
 /**
  * For example id(3,1) gives "pandenomiumskills:class_spatial_1"; f must be a valid FAMILIES
  * index.
  */
 public static String id(int f,int t){return "pandenomiumskills:class_"+FAMILIES[f]+"_"+t;}
 /**
  * family and tier are copied into per-iteration locals because the supplier lambda cannot capture
  * the changing loop variables f and t.
  */
 public static void init(){SkillRegistry.SKILLS.register(ResourceLocation.parse("pandenomiumskills:class_abyssal_maw"),AbyssalMaw::new); for(int f=0;f<FAMILIES.length;f++) for(int t=0;t<3;t++){int family=f,tier=t;SkillRegistry.SKILLS.register(ResourceLocation.parse(id(f,t)),()->new Ability(family,tier));}}
 /**
  * Not symmetric: the pet check only treats a pet as an ally when a is its owner, so
  * ally(owner,pet) can differ from ally(pet,owner).
  */
 public static boolean ally(LivingEntity a,LivingEntity b){return a==b||(a instanceof ServerPlayer pa&&b instanceof ServerPlayer pb&&ClaimCompat.teammates(pa,pb))||a.isAlliedTo(b)||SubordinateHelper.isAlly(a,b)||(b instanceof TamableAnimal pet&&a.getUUID().equals(pet.getOwnerUUID()));}
 /**
  * Because ally(a,a) is true, the caster is never its own enemy, and creative players are never
  * enemies.
  */
 public static boolean enemy(LivingEntity a,LivingEntity b){return b.isAlive()&&!b.isSpectator()&&!ally(a,b)&&!(b instanceof Player p&&p.isCreative());}
 /**
  * The box query is only a coarse filter; the squared-distance test trims it to a sphere of the
  * given radius, and the caller must still filter allies or enemies.
  */
 public static List<LivingEntity> around(LivingEntity a,double range){return a.level().getEntitiesOfClass(LivingEntity.class,a.getBoundingBox().inflate(range),b->a.distanceToSqr(b)<=range*range&&a.hasLineOfSight(b));}
 /**
  * Effects are flagged ambient and have their particles hidden.
  */
 public static void effect(LivingEntity e,Holder<MobEffect> effect,int ticks,int amplifier){e.addEffect(new MobEffectInstance(effect,ticks,amplifier,true,false));}
 /**
  * Places 48 particles at 7.5-degree steps (PI/24) on a circle at the given radius; tier 2 uses
  * END_ROD, the others use ENCHANT.
  */
 public static void ring(ServerLevel l,Vec3 at,double radius,int tier){for(int i=0;i<48;i++){double a=i*Math.PI/24.0;l.sendParticles(tier==2?ParticleTypes.END_ROD:ParticleTypes.ENCHANT,at.x+Math.cos(a)*radius,at.y+0.15,at.z+Math.sin(a)*radius,1,0,0,0,0);}}
 /**
  * family indexes the name tables and tier (0 to 2) selects power, costs and skill type.
  */
 public static final class Ability extends Skill{ public final int family,tier;
 /**
  * Tier 0 maps to EXTRA, tier 1 to UNIQUE and tier 2 to ULTIMATE.
  */
 public Ability(int f,int t){super(t==0?SkillType.EXTRA:t==1?SkillType.UNIQUE:SkillType.ULTIMATE);family=f;tier=t;}
 @Override public MutableComponent getName(){return Component.literal(SKILL_NAMES[family][tier]);} public MutableComponent getSkillDescription(){return Component.literal(DESCRIPTIONS[family]);} public ResourceLocation getSkillIcon(){return ResourceLocation.fromNamespaceAndPath("pandenomiumskills","textures/skill/classes/"+FAMILIES[family]+"_"+tier+".png");}
 /**
  * Acquiring always fails here, so these skills are never gained through the chance-based
  * requirement check.
  */
 @Override public boolean checkAcquiringRequirement(Player p,double chance){return false;} public int getMaxMastery(){return tier==0?100:500;} public boolean canTick(ManasSkillInstance i,LivingEntity e){return ClassService.authorized(e,i);}
 /**
  * Family 2 always has two modes; families 3 to 5 gain a second mode from tier 1; every other
  * family has one. With two modes, stepping backwards from 0 gives floorMod(-1,2)=1.
  */
 public int getModes(ManasSkillInstance i){return family==2?2:(family==3||family==4||family==5)?(tier==0?1:2):1;} public int nextMode(LivingEntity e,ManasSkillInstance i,int mode,boolean backwards){return Math.floorMod(mode+(backwards?-1:1),getModes(i));}
 /**
  * Family 1 and the one-mode families ignore mode and show a single label.
  */
 public Component getModeName(ManasSkillInstance i,int mode){return Component.literal(family==2?(mode==0?"Missile":"Explosion"):family==3?(mode==0?"Blink":"Spatial snare"):family==4?(mode==0?"Lunar lance":"Night mantle"):family==5?(mode==0?"Solar lance":"Solar burst"):family==1?"Toggle royal might":"Invoke");}
 /**
  * Reports zero because onPressed and onTick charge magicules themselves through pay.
  */
 @Override public double getMagiculeCost(LivingEntity e,ManasSkillInstance i,int mode){return 0;}
 /**
  * Fails without charging when there is no existence storage, the stored value is not finite, or
  * it is below cost; for example, 4999 magicules cannot pay 5000.
  */
 private boolean pay(LivingEntity e,double cost){IExistence storage=TensuraStorages.getExistenceFrom(e);if(storage==null||!Double.isFinite(storage.getMagicule())||storage.getMagicule()<cost){if(e instanceof ServerPlayer p)p.displayClientMessage(Component.literal("Requires "+(long)cost+" magicules."),true);return false;}storage.setMagicule(storage.getMagicule()-cost);storage.markDirty();return true;}
 // Nearest visible enemy inside a narrow cone around the look direction.
 private LivingEntity target(LivingEntity owner){Vec3 origin=owner.getEyePosition(),look=owner.getLookAngle();return around(owner,40).stream().filter(b->enemy(owner,b)&&b.getEyePosition().subtract(origin).normalize().dot(look)>0.965).min(Comparator.comparingDouble(owner::distanceToSqr)).orElse(null);}
 /**
  * Damage type follows the family, with MAGIC_GENERIC for families that have no entry, and every
  * hit also emits the family's effect at the target.
  */
 void hit(ManasSkillInstance i,LivingEntity owner,LivingEntity target,int mode,float damage){ResourceKey<DamageType> type=switch(family){case 0->TensuraDamageTypes.HOLY_DAMAGE;case 3->TensuraDamageTypes.SPACE_ELEMENTAL;case 4->TensuraDamageTypes.ICE_ELEMENTAL;case 5->TensuraDamageTypes.FIRE_ELEMENTAL;case 8->TensuraDamageTypes.LIGHTNING_ELEMENTAL;default->TensuraDamageTypes.MAGIC_GENERIC;};target.hurt(createSource(i,owner,type,mode),damage);if(owner.level() instanceof ServerLevel l)RosterFx.emit(l,target.position(),id(family,tier),owner.getLookAngle(),mode,true);}
 /**
  * Guards come before any cost. Family 10 only shows a message and never pays or starts a
  * cooldown. When royal might is already on, a press turns it off for free with no cooldown.
  */
 public void onPressed(ManasSkillInstance i,LivingEntity owner,int slot,int mode){if(!(owner.level() instanceof ServerLevel l)||!ClassService.authorized(owner,i)||mode<0||mode>=getModes(i)||i.onCoolDown(mode))return; if(family==10){if(owner instanceof ServerPlayer p)p.displayClientMessage(Component.literal("Reactive ability: triggers when an enemy Ultimate attacks you."),true);return;} if(family==1&&i.getOrCreateTag().getBoolean("royal_active")){i.getOrCreateTag().putBoolean("royal_active",false);i.markDirty();return;}
 // Target and landing checks run before pay, so a failed aim or blocked blink costs nothing. Blink
 // casts a ray 8, 16 or 24 blocks long, steps 1.5 blocks back from the hit, and aborts silently if
 // the border, build height or a collision blocks the moved bounding box. Cost per tier is
 // 500/5000/50000, damage 20/100/500, radius 4/7/10 and duration 100/200/300 ticks.
 LivingEntity target=target(owner); boolean requiresTarget=(family==2&&mode==0)||(family==3&&mode==1)||(family==4&&mode==0)||family==8||(family==5&&mode==0); if(requiresTarget&&target==null){if(owner instanceof ServerPlayer p)p.displayClientMessage(Component.literal("Aim at a visible enemy within 40 blocks."),true);return;} Vec3 landing=null; if(family==3&&mode==0){BlockHitResult ray=owner.level().clip(new ClipContext(owner.getEyePosition(),owner.getEyePosition().add(owner.getLookAngle().scale(8+8*tier)),ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,owner));landing=ray.getLocation().subtract(owner.getLookAngle().scale(1.5));var box=owner.getBoundingBox().move(landing.subtract(owner.position()));if(!l.getWorldBorder().isWithinBounds(BlockPos.containing(landing))||landing.y<l.getMinBuildHeight()||landing.y+owner.getBbHeight()>=l.getMaxBuildHeight()||!l.noCollision(owner,box))return;} double cost=tier==0?500:tier==1?5000:50000; if(!pay(owner,cost))return; float damage=tier==0?20:tier==1?100:500; double radius=4+3*tier; int duration=100+100*tier;
 // Holy Strength amplifier is min(cap,n)*(tier+1)-1; with a cap of 5, 3 subordinates and tier 1
 // that is 3*2-1=5, which is Strength VI. Solar power consumes the stored charge: at tier 1 with
 // 150 charge it is 100*(1+1.5)=250, and the charge resets to 0 before the hit. Lunar lances gain
 // 1.3x when the celestial state, always read from the overworld, reports a visible event. The
 // storm chain stops after 3*tier extra targets. A new tier-2 guardian wolf first discards the
 // previous one, found by its stored UUID in any level. The cooldown is set per mode to 2, 4 or 6.
 switch(family){case 0-> {int n=(int)around(owner,ClassConfig.current.subordinateRadius()).stream().filter(b->SubordinateHelper.isSubordinate(owner,b)).count(); if(n>0)effect(owner,MobEffects.DAMAGE_BOOST,100,Math.min(ClassConfig.current.subordinateCap(),n)*(tier+1)-1); if(tier>0)for(var b:around(owner,12))if(ally(owner,b))effect(b,MobEffects.DAMAGE_RESISTANCE,duration,tier-1); if(tier==2)for(var b:around(owner,radius))if(enemy(owner,b))hit(i,owner,b,mode,damage);} case 1-> {i.getOrCreateTag().putBoolean("royal_active",true); if(tier==2)for(var b:around(owner,radius))if(enemy(owner,b))hit(i,owner,b,mode,damage);} case 2 -> {if(mode==0)ClassMissiles.launch(l,owner,target,i,damage); else for(var b:around(owner,radius))if(enemy(owner,b)){hit(i,owner,b,mode,damage);if(tier==2)effect(b,MobEffects.MOVEMENT_SLOWDOWN,100,2);}} case 3 -> {if(mode==0){owner.teleportTo(landing.x,landing.y,landing.z);effect(owner,MobEffects.SLOW_FALLING,80,0);} else {hit(i,owner,target,mode,damage);effect(target,MobEffects.MOVEMENT_SLOWDOWN,duration,3);if(tier==2)for(var b:l.getEntitiesOfClass(LivingEntity.class,target.getBoundingBox().inflate(6),b->enemy(owner,b)&&b!=target&&target.hasLineOfSight(b)))hit(i,owner,b,mode,damage*0.6f);}} case 4 -> {if(mode==0){float boost=CelestialEvents.state(l.getServer().overworld()).visible(l.getServer().overworld().getDayTime())!=0?1.3f:1f;hit(i,owner,target,mode,damage*boost);effect(target,MobEffects.MOVEMENT_SLOWDOWN,duration,tier);beam(l,owner.getEyePosition(),target.getEyePosition());} else {effect(owner,MobEffects.DAMAGE_RESISTANCE,duration,tier);effect(owner,MobEffects.NIGHT_VISION,400,0);if(tier==2)for(var b:around(owner,radius))if(enemy(owner,b))hit(i,owner,b,mode,damage*0.7f);}} case 5 -> {int charge=i.getOrCreateTag().getInt("solar_charge");float power=damage*(1+charge/100f);i.getOrCreateTag().putInt("solar_charge",0);if(mode==0){hit(i,owner,target,mode,power);beam(l,owner.getEyePosition(),target.getEyePosition());}else for(var b:around(owner,radius))if(enemy(owner,b))hit(i,owner,b,mode,power*0.75f);} case 6 -> {for(var b:around(owner,radius))if(ally(owner,b)){b.heal(6+12*tier);if(tier>0)effect(b,MobEffects.REGENERATION,duration,tier-1);if(tier==2)effect(b,MobEffects.ABSORPTION,600,3);}} case 7 -> {i.getOrCreateTag().putLong("field_until",l.getGameTime()+duration);i.getOrCreateTag().putDouble("field_x",owner.getX());i.getOrCreateTag().putDouble("field_y",owner.getY());i.getOrCreateTag().putDouble("field_z",owner.getZ());} case 8 -> {beam(l,owner.getEyePosition(),target.getEyePosition());hit(i,owner,target,mode,damage);if(tier>0){int count=0;for(var b:l.getEntitiesOfClass(LivingEntity.class,target.getBoundingBox().inflate(6+4*tier),b->enemy(owner,b)&&b!=target&&target.hasLineOfSight(b)))if(count++<3*tier){beam(l,target.getEyePosition(),b.getEyePosition());hit(i,owner,b,mode,damage*0.65f);}}} case 9 -> {for(var b:around(owner,24))if(b!=owner&&ally(owner,b)){effect(b,MobEffects.DAMAGE_BOOST,duration,1+tier);effect(b,MobEffects.DAMAGE_RESISTANCE,duration,tier);if(tier>0)b.heal(20*tier);} if(tier==2){if(owner.getPersistentData().hasUUID("pande_class_guardian")){UUID old=owner.getPersistentData().getUUID("pande_class_guardian");for(var world:l.getServer().getAllLevels()){Entity e=world.getEntity(old);if(e!=null)e.discard();}}Wolf wolf=EntityType.WOLF.create(l);if(wolf!=null){owner.getPersistentData().putUUID("pande_class_guardian",wolf.getUUID());wolf.moveTo(owner.getX()+1,owner.getY(),owner.getZ(),0,0);wolf.setOwnerUUID(owner.getUUID());wolf.setTame(true,true);wolf.getPersistentData().putLong("pande_class_guardian_until",l.getGameTime()+1200);effect(wolf,MobEffects.DAMAGE_BOOST,1200,9);effect(wolf,MobEffects.DAMAGE_RESISTANCE,1200,2);if(target!=null)wolf.setTarget(target);l.addFreshEntity(wolf);}} } } RosterFx.cast(owner,id(family,tier),mode);i.setCoolDown(2+2*tier,mode);i.addMasteryPoint(owner);i.markDirty();}
 /**
  * Runs only on every 20th owner tick; the 30-tick effects below outlast that gap, so they stay on
  * without flicker while refreshed.
  */
 public void onTick(ManasSkillInstance i,LivingEntity owner){if(!(owner.level() instanceof ServerLevel l)||!ClassService.authorized(owner,i)||owner.tickCount%20!=0)return;
 // Royal might drains 50, 100 or 150 magicules per refresh and switches itself off once pay fails;
 // its Strength amplifier 9+5*tier gives Strength X, XV or XX. Solar charge grows by 5 per daytime
 // refresh under open sky, up to 100*(tier+1); tier 0 fills in 20 refreshes, which is 400 ticks.
 // The rune field does nothing while the owner is more than 64 blocks away (4096 is 64 squared),
 // and line of sight is checked from the owner, not from the field centre.
 if(family==0){int n=(int)around(owner,ClassConfig.current.subordinateRadius()).stream().filter(b->SubordinateHelper.isSubordinate(owner,b)).count(); if(n>0)effect(owner,MobEffects.DAMAGE_BOOST,30,Math.min(ClassConfig.current.subordinateCap(),n)*(tier+1)-1);} if(family==1&&i.getOrCreateTag().getBoolean("royal_active")){if(pay(owner,50*(tier+1))){effect(owner,MobEffects.DAMAGE_BOOST,30,9+5*tier);if(tier>0)effect(owner,MobEffects.DAMAGE_RESISTANCE,30,tier-1);}else{i.getOrCreateTag().putBoolean("royal_active",false);i.markDirty();}} if(family==5&&l.isDay()&&l.canSeeSky(owner.blockPosition())){i.getOrCreateTag().putInt("solar_charge",Math.min(100*(tier+1),i.getOrCreateTag().getInt("solar_charge")+5));i.markDirty();} if(family==7&&i.getOrCreateTag().getLong("field_until")>l.getGameTime()){CompoundTag tag=i.getOrCreateTag();Vec3 at=new Vec3(tag.getDouble("field_x"),tag.getDouble("field_y"),tag.getDouble("field_z"));double r=4+3*tier;if(owner.position().distanceToSqr(at)>4096)return;RosterFx.emit(l,at,"class_rune_"+tier,owner.getLookAngle(),0,false);for(var b:l.getEntitiesOfClass(LivingEntity.class,new AABB(at,at).inflate(r),b->b.position().distanceToSqr(at)<=r*r&&owner.hasLineOfSight(b)))if(ally(owner,b)){effect(b,MobEffects.DAMAGE_RESISTANCE,30,tier);if(tier>0)b.heal(1+tier);}else if(tier==2&&enemy(owner,b))hit(i,owner,b,0,30f);} }
 /**
  * Solar and lunar families get their own beam; every other family, storm included, uses the storm
  * beam.
  */
 private void beam(ServerLevel l,Vec3 start,Vec3 end){RosterFx.beam(l,start,end,family==5?"class_solar_beam":family==4?"class_lunar_beam":"class_storm_beam");}
 }
}
