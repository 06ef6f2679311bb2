package dev.priteto.skills.weapon;

import dev.priteto.skills.vfx.AaaMagicFx;

import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3f;

/** Server-side state and presentation of the Reid sword's forward slash. */
public final class ReidSlash {
    private static final int WINDUP = 12, ACTIVE = 18; private static final double REACH = 26;
    private static final Map<UUID, Slash> ACTIVE_SLASHES = new HashMap<>();

    private static final class Slash {
        final UUID caster; final ServerLevel level; final Vec3 origin, direction, across; final Set<UUID> hit = new HashSet<>();
        final int aura; int age;

        Slash(ServerPlayer player) {
            caster = player.getUUID();
            level = player.serverLevel();
            origin = player.position().add(0,1.1,0);
            Vec3 look=player.getLookAngle();
            Vec3 flat=new Vec3(look.x,0,look.z);
            // Horizontal look direction; straight up/down falls back to +Z
            direction=flat.lengthSqr()<0.001?new Vec3(0,0,1):flat.normalize();
            across=new Vec3(-direction.z,0,direction.x);
            aura=readTeamAura(player);
        }
    }

    private ReidSlash() {}

    /** Team colour of the caster, or the default cyan when there is none. */
    private static int readTeamAura(ServerPlayer player) {
        try {
            if(player.getTeam()==null||player.getTeam().getColor().getColor()==null) return 7131135;
            return player.getTeam().getColor().getColor();
        } catch(RuntimeException ignored) { return 7131135; }
    }

    /** Starts at most one slash per player and returns whether it was accepted. */
    public static boolean begin(ServerPlayer player) {
        if (player.isSpectator()||!player.isAlive()||ACTIVE_SLASHES.containsKey(player.getUUID())) return false;
        Slash slash=new Slash(player); ACTIVE_SLASHES.put(player.getUUID(),slash);
        Vec3 o=slash.origin;
        slash.level.playSound(null,o.x,o.y,o.z,SoundEvents.BEACON_POWER_SELECT,SoundSource.PLAYERS,1.8f,0.65f);
        AaaMagicFx.emit(slash.level,o,"REID",0,1.5f);
        return true;
    }

    /** Full ordered presentation: windup, release, wave-front sweep, impact. */
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server=event.getServer();
        var it=ACTIVE_SLASHES.values().iterator();
        while(it.hasNext()){
            Slash slash=it.next(); ServerPlayer player=server.getPlayerList().getPlayer(slash.caster);
            if(player==null||!player.isAlive()||player.serverLevel() != slash.level) { it.remove(); continue; }
            slash.age++;
            if(slash.age<WINDUP){ if(slash.age%2==0) charge(slash); continue; }
            if(slash.age==WINDUP){
                player.swing(InteractionHand.MAIN_HAND,true); Vec3 o=slash.origin;
                slash.level.playSound(null,o.x,o.y,o.z,SoundEvents.ENDER_DRAGON_GROWL,SoundSource.PLAYERS,1.1f,1.7f);
                AaaMagicFx.emit(slash.level,o.add(slash.direction.scale(9)),"REID",1,2.4f);
                continue;
            }
            if(slash.age <= WINDUP+ACTIVE) { sweep(slash,player); continue; }
            Vec3 impact=slash.origin.add(slash.direction.scale(REACH));
            slash.level.sendParticles(ParticleTypes.FLASH,impact.x,impact.y,impact.z,2,.1,.1,.1,0);
            AaaMagicFx.emit(slash.level,impact,"REID_IMPACT",1,1.6f); it.remove();
        }
    }

    private static DustParticleOptions dust(int rgb,float size){
        return new DustParticleOptions(new Vector3f((rgb>>16&0xff)/255f,(rgb>>8&0xff)/255f,(rgb&0xff)/255f),size);
    }

    private static void charge(Slash s){
        for(int i=0;i<12;i++){ double a=i*2*Math.PI/12+s.age*.16,r=1.4+s.age*.035;
            s.level.sendParticles(dust(s.aura,1.3f),s.origin.x+Math.cos(a)*r,s.origin.y+.25+s.age*.13,s.origin.z+Math.sin(a)*r,1,.04,.12,.04,0); }
    }

    private static void sweep(Slash s,ServerPlayer caster){
        int age=s.age-WINDUP; double t=(double)age/ACTIVE;
        double sweep=2+t*REACH;
        Vec3 front=s.origin.add(s.direction.scale(sweep));
        for(int i=-8;i<=8;i++){
            double across=i*.72,rise=5.5-Math.abs(i)*.28;
            Vec3 point=front.add(s.across.scale(across)).add(0,rise,0);
            s.level.sendParticles(dust(s.aura,2.1f),point.x,point.y,point.z,1,.04,.05,.04,0);
            if(i%3==0) s.level.sendParticles(ParticleTypes.END_ROD,point.x,point.y+.4,point.z,1,.05,.3,.05,.01);
            if(Math.abs(i)==8) s.level.sendParticles(dust(0xFFC34D,1.6f),point.x,point.y,point.z,1,.05,.1,.05,0);
        }
        if(s.age%4==0){ s.level.playSound(null,front.x,front.y,front.z,SoundEvents.PLAYER_ATTACK_SWEEP,SoundSource.PLAYERS,1.2f,0.52f); AaaMagicFx.emit(s.level,front,"REID",2,1.5f); }
        AABB area=new AABB(front,front).inflate(10.5,11,10.5);
        for(LivingEntity e:s.level.getEntitiesOfClass(LivingEntity.class,area,LivingEntity::isAlive)){
            if(e==caster||s.hit.contains(e.getUUID())||caster.isAlliedTo(e)) continue;
            if(e instanceof ServerPlayer target&&(!caster.getServer().isPvpAllowed()||target.isCreative()||target.isSpectator())) continue;
            Vec3 r=e.position().subtract(s.origin); double along=r.dot(s.direction),side=Math.abs(r.dot(s.across));
            // Only hit targets near the current wave front, inside a cone widening with distance
            if(along < 0||along > REACH+2||Math.abs(r.y) > 8||Math.abs(along-sweep) > 3.1||side > 3+along*.12)continue;
            s.hit.add(e.getUUID()); hitTarget(s,caster,e);
        }
    }

    private static void hitTarget(Slash s,ServerPlayer caster,LivingEntity target){
        DamageSource source=TensuraDamageTypes.getEntityDamageSource(s.level,TensuraDamageTypes.SEVERANCE,caster);
        TensuraDamageSource tensura=(TensuraDamageSource)source; tensura.tensura$setBarrierBypassLevel(1); tensura.tensura$setResistanceBypassLevel(1); tensura.tensura$setDodgeBypass(); tensura.tensura$setSpiritual();
        float primary=Math.min(250000f, Math.max(90f,target.getMaxHealth()*0.24f)); float spiritual=Math.min(60000f, Math.max(35f,target.getMaxHealth()*0.07f));
        target.hurt(source,primary); TensuraDamageHelper.directSpiritualHurt(target,caster,source,spiritual);
        Vec3 p=target.position().add(0,1,0);
        s.level.sendParticles(ParticleTypes.END_ROD,p.x,p.y,p.z,28,.55,1.2,.55,.12);
        s.level.sendParticles(dust(s.aura,2.1f),p.x,p.y,p.z,32,.8,1,.8,.1); AaaMagicFx.emit(s.level,p,"REID_IMPACT",1,1.2f);
    }
}
