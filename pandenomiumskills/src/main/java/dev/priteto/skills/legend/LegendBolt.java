/*
 * Spawns and flies a gravity-free skill projectile that carries a caster's skill name, mode,
 * damage, splash radius and bypass value to an impact point. `fire` builds the bolt on the server,
 * `tick` moves it, `onHit` picks the targets, and `impact` applies damage to each target. A giga
 * bolt (acnologia, mode 1) first charges for 12 ticks, held two blocks in front of the caster's
 * eyes, then launches along the caster's current look. Only GIGA and CHARGE are synced to clients,
 * for the renderer; the other fields live on the server and persist through NBT.
 */
package dev.priteto.skills.legend;

import dev.priteto.core.neoforge.ApprovedSkillBridge;
import dev.priteto.skills.vfx.RosterFx;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class LegendBolt extends ThrowableItemProjectile {
    /**
     * Synced so the client renderer can choose the nova look and animate the charge; CHARGE counts
     * down the ticks left before launch.
     */
    private static final EntityDataAccessor<Boolean> GIGA =
            SynchedEntityData.defineId(LegendBolt.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> CHARGE =
            SynchedEntityData.defineId(LegendBolt.class, EntityDataSerializers.INT);
    public boolean isGiga() { return entityData.get(GIGA); }
    public int chargeTicks() { return entityData.get(CHARGE); }
   /**
    * The velocity asked for at fire time; a giga bolt keeps only its length at launch and takes
    * its direction from the owner's look.
    */
   private Vec3 launchVelocity = Vec3.ZERO;
   /**
    * These defaults only matter until `fire` or `readAdditionalSaveData` overwrites them; `skill`
    * selects damage types, splash rules and effect colour.
    */
   private String skill = "arthur";
    private int mode;
    private float damage = 150f;
    private float bypass;
    private double radius = 3;

    public LegendBolt(EntityType<? extends LegendBolt> type, Level level) { super(type, level); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { super.defineSynchedData(builder); builder.define(GIGA, false); builder.define(CHARGE, 0); }

    @Override protected Item getDefaultItem() { return LegendEntities.ORB.get(); }
    /**
     * Zero gravity keeps every bolt on a straight line.
     */
    @Override protected double getDefaultGravity() { return 0; }

    /**
     * Returns false off the server or when the caster already owns 48 bolts inside its bounding
     * box grown by 96 blocks. Otherwise it returns whether the level accepted the entity, and the
     * charge sound plays only on success.
     */
    public static boolean fire(LivingEntity caster, String skill, int mode, float damage, double radius, float bypass, Vec3 pos, Vec3 velocity) {
       if (!(caster.level() instanceof ServerLevel level)) return false;
long active = level.getEntitiesOfClass(LegendBolt.class, caster.getBoundingBox().inflate(96), e -> e.getOwner()==caster).size();
            if (active >= 48) return false;
        LegendBolt bolt = new LegendBolt(LegendEntities.BOLT.get(), level);
        bolt.setOwner(caster); bolt.skill = skill; bolt.mode = mode; bolt.damage = damage;
        bolt.radius = radius; bolt.bypass = bypass;
        bolt.setPos(pos); bolt.launchVelocity = velocity;
        // A giga bolt starts motionless with 12 charge ticks, so `tick` pins it to the caster
        // instead of flying; other bolts move at the given velocity at once.
        boolean giga = skill.equals("acnologia") && mode == 1;
        bolt.entityData.set(GIGA, giga);
        bolt.entityData.set(CHARGE, giga ? 12 : 0); bolt.setDeltaMovement(giga ? Vec3.ZERO : velocity);
        boolean added = level.addFreshEntity(bolt);
        if (added && giga) level.playSound(null,pos.x,pos.y,pos.z,SoundEvents.BEACON_POWER_SELECT,SoundSource.PLAYERS,0.7f,0.55f);
       return added;
    }

    /**
     * Living entities can be hit only when the owner is living and `LegendService.enemy` calls
     * them enemies; non-living entities follow the parent rule alone.
     */
    @Override protected boolean canHitEntity(Entity entity) { return super.canHitEntity(entity) && (!(entity instanceof LivingEntity living) || getOwner() instanceof LivingEntity owner && LegendService.enemy(owner, living)); }

    @Override protected void onHit(HitResult result) {
        super.onHit(result); if (level().isClientSide) return;
        // If the owner is gone or dead, the bolt vanishes without dealing damage.
        if (!(getOwner() instanceof LivingEntity owner) || !owner.isAlive()) { discard(); return; }
        Vec3 pos=result.getLocation();
        LivingEntity direct=result instanceof EntityHitResult hit&&hit.getEntity() instanceof LivingEntity living?living:null;
        // With a positive radius, every enemy whose position lies within the sphere takes a hit.
        // The struck entity takes full damage, and splash targets do too, except for arthur, where
        // splash is fixed at 60: an arthur bolt with damage 150 gives the struck mob 150 and a
        // neighbour 60. With radius 0 or less, only a directly struck living entity is hurt.
        if(radius>0)for(LivingEntity target:level().getEntitiesOfClass(LivingEntity.class,new AABB(pos,pos).inflate(radius),e->e.distanceToSqr(pos)<=radius*radius&&LegendService.enemy(owner,e)))impact(target,owner,target==direct?damage:skill.equals("arthur")?60f:damage);else if(direct!=null)impact(direct,owner,damage);
        // Any RuntimeException or LinkageError from the bridge is swallowed, so the impact still
        // finishes and the bolt is discarded; non-giga bolts draw a rune at least one block wide.
        if(isGiga()){level().playSound(null,pos.x,pos.y,pos.z,SoundEvents.GENERIC_EXPLODE.value(),net.minecraft.sounds.SoundSource.PLAYERS,1.2f,0.65f);try{ApprovedSkillBridge.emitTrustedServerEffectStatus((ServerLevel)level(),"giga_flare_impact",pos,getDeltaMovement(),0L);}catch(RuntimeException|LinkageError ignored){}} else LegendVfx.rune(skill,(ServerLevel)level(),pos,Math.max(1,radius),skill.equals("acnologia")?0x66DFFF:0xD18DFF);
        discard();
    }

    /**
     * Acnologia splits the power evenly over three damage types (150 becomes three hits of 50) and
     * zeroes invulnerability before each, so all three land. It then restores the larger of the
     * old and new invulnerability windows. Other skills deal one hit, light for tristan_unique and
     * generic magic otherwise, then push the target away from the owner.
     */
    private void impact(LivingEntity target, LivingEntity owner, float power) {
        if(skill.equals("acnologia")){List<ResourceKey<DamageType>>list=mode==1?List.of(TensuraDamageTypes.MAGIC_GENERIC,TensuraDamageTypes.GRAVITY_ELEMENTAL,TensuraDamageTypes.SPACE_ELEMENTAL):List.of(TensuraDamageTypes.LIGHT_ELEMENTAL,TensuraDamageTypes.GRAVITY_ELEMENTAL,TensuraDamageTypes.SPACE_ELEMENTAL);int inv=target.invulnerableTime;for(var key:list){target.invulnerableTime=0;LegendService.hurt(target,owner,skill,mode,key,power/list.size(),false,bypass);}target.invulnerableTime=Math.max(inv,target.invulnerableTime);}else{LegendService.hurt(target,owner,skill,mode,skill.equals("tristan_unique")?TensuraDamageTypes.LIGHT_ELEMENTAL:TensuraDamageTypes.MAGIC_GENERIC,power,false,bypass);target.knockback(0.6,owner.getX()-target.getX(),owner.getZ()-target.getZ());}
    }

    /**
     * While charging on the server, the bolt is moved each tick to the owner's eyes plus two
     * blocks and skips the parent tick, so it neither moves nor collides. At zero it launches
     * along the look at the stored speed, at least 0.1. After launch, the bolt expires past 100
     * ticks or when its owner dies, and non-giga bolts emit a trail every third tick.
     */
    @Override public void tick() { if(!level().isClientSide&&chargeTicks()>0){if(getOwner() instanceof LivingEntity owner&&owner.isAlive()){setPos(owner.getEyePosition().add(owner.getLookAngle().scale(2)));entityData.set(CHARGE,chargeTicks()-1);if(chargeTicks()==0){launchVelocity=owner.getLookAngle().scale(Math.max(0.1,launchVelocity.length()));setDeltaMovement(launchVelocity);level().playSound(null,getX(),getY(),getZ(),SoundEvents.FIREWORK_ROCKET_LAUNCH,net.minecraft.sounds.SoundSource.PLAYERS,1,0.65f);}}else discard();return;}super.tick();if(!level().isClientSide){if(tickCount>100||!(getOwner() instanceof LivingEntity owner)||!owner.isAlive())discard();else if(!isGiga()&&tickCount%3==0)RosterFx.emit((ServerLevel)level(),position(),"legend_trail",getDeltaMovement(),0,false);} }
    /**
     * Charge and launch velocity are saved so a bolt reloaded mid-charge can still launch.
     */
    @Override public void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putBoolean("giga",isGiga());tag.putInt("charge",chargeTicks());tag.putDouble("launch_x",launchVelocity.x);tag.putDouble("launch_y",launchVelocity.y);tag.putDouble("launch_z",launchVelocity.z); tag.putString("skill",skill); tag.putInt("mode",mode); tag.putFloat("damage",damage); tag.putFloat("bypass",bypass); tag.putDouble("radius",radius); }
    /**
     * Charge is clamped to 0..12 so a stored value cannot lengthen the hold; a missing radius
     * reads as 0, which means direct hits only.
     */
    @Override public void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag);entityData.set(GIGA,tag.getBoolean("giga"));entityData.set(CHARGE,Math.clamp(tag.getInt("charge"),0,12));launchVelocity=new Vec3(tag.getDouble("launch_x"),tag.getDouble("launch_y"),tag.getDouble("launch_z")); skill=tag.getString("skill"); mode=tag.getInt("mode"); damage=tag.getFloat("damage"); bypass=tag.getFloat("bypass"); radius=tag.getDouble("radius"); }
}
