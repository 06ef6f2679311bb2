/*
 * Runs group chant rituals on the server: a player who has learned a chorus magic starts a chant
 * at an aimed point, other holders of the same magic join it, and every server tick each chanter
 * pays magicules into a shared pool. The chant ends when the leader releases it or when it fires
 * by itself at 400 pulses. Players reach it through /pandechant subcommands, direct casts or a
 * per-spell GUI menu, and all of these lead into begin, join, leave and finish, which share the
 * ACTIVE map. Every state change is broadcast to clients through snapshot, and release turns the
 * pooled power into damage, healing, a spawned boss or a world cataclysm.
 */
package dev.priteto.skills.ritual;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.architectury.registry.registries.RegistrySupplier;
import dev.priteto.core.gui.GuiAction;
import dev.priteto.core.gui.GuiActionType;
import dev.priteto.core.gui.GuiController;
import dev.priteto.core.gui.GuiRect;
import dev.priteto.core.gui.GuiRole;
import dev.priteto.core.gui.GuiSpec;
import dev.priteto.core.gui.GuiStateSnapshot;
import dev.priteto.core.gui.GuiWidgetSpec;
import dev.priteto.core.gui.GuiWidgetType;
import dev.priteto.core.neoforge.ChorusPayload;
import dev.priteto.core.neoforge.ChorusSignals;
import dev.priteto.core.neoforge.CoreGuiServerHost;
import dev.priteto.skills.balance.SkillBalance;
import dev.priteto.skills.discovery.RitualRoles;
import dev.priteto.skills.magic.SpellDamage;

import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class ChorusService {
    /**
     * One registered ChorusMagic skill per spell, filled by init; owns() looks the spell up here,
     * so init must run before any command or tick.
     */
    private static final Map<ChorusSpell, RegistrySupplier<ChorusMagic>> MAGIC = new EnumMap<>(ChorusSpell.class);
    /**
     * Chants keyed by the leader's UUID, so only a leader can find their chant by direct lookup.
     * Insertion order makes tick process chants in the order they were started. begin caps the map
     * at four entries.
     */
    private static final Map<UUID, Chant> ACTIVE = new LinkedHashMap<>();
    /**
     * Set when the server starts and cleared when it stops; tick returns early while it is null,
     * and now() requires it.
     */
    private static MinecraftServer server;
    /**
     * Prefix of a per-spell persistent-data key on each player, holding the overworld game time
     * when that spell may be used again.
     */
    private static final String COOLDOWN = "priteto_chorus_next";

    private static final class Chant {
        /**
         * members maps each chanter to the position where they joined, which is the anchor for the
         * movement limit; contributors only grows, so chanters who left are still spared by
         * enemy() and still healed by Sanctuary.
         */
        final ServerLevel level; final UUID owner; final int ownerId; final ChorusSpell spell;
        final Vec3 center; final long start; final Map<UUID, Vec3> members = new LinkedHashMap<>();
        final Set<UUID> contributors = new HashSet<>(); double paid; double celestial; int pulses;
        /**
         * The leader is both the first member and the first contributor, anchored where they stood
         * when the chant began.
         */
        Chant(ServerPlayer p, ChorusSpell spell, Vec3 center) { level=p.serverLevel(); owner=p.getUUID(); ownerId=p.getId(); this.spell=spell; this.center=center; start=level.getGameTime(); members.put(owner,p.position()); contributors.add(owner); }
        /**
         * Total energy is paid MP plus celestial energy, capped at 3.2E07 before
         * ChorusRules.damage converts it.
         */
        double power() { return Math.min(ChorusRules.MAX_ENERGY, paid + celestial); }
    }

    /**
     * Registers one skill per spell and a GUI controller only for spells that are not cast
     * directly, then hooks commands, the per-tick driver, the server lifecycle and logout into the
     * NeoForge event bus.
     */
    public static void init(IEventBus bus) {
        for (ChorusSpell spell : ChorusSpell.values()) {
            MAGIC.put(spell, SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("pandenomiumskills", spell.id), () -> new ChorusMagic(spell)));
            if (!spell.direct()) CoreGuiServerHost.registerTrustedController(new Menu(spell));
        }
        GreatEntityRegistry.init(bus);
        WorldCataclysm.init(bus);
        NeoForge.EVENT_BUS.addListener(ChorusService::commands);
        NeoForge.EVENT_BUS.addListener(ChorusService::tick);
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent e)->server=e.getServer());
        // On server stop, all chants and queued Worldforge work are dropped so nothing carries
        // over into the next server session.
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent e)->{ ACTIVE.clear(); Worldforge.clear(); server=null; });
        // A logout counts as leaving, so a departing leader cancels the whole chant.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e)->leave(e.getEntity().getUUID()));
    }

    /**
     * Cooldowns are measured in overworld time, which gives the same clock in every dimension.
     */
    private static long now() { return server.overworld().getGameTime(); }
    /**
     * Null, dead or spectating players never count as owning the magic, so this check also acts as
     * a liveness check.
     */
    private static boolean owns(ServerPlayer p, ChorusSpell s) { return p != null && p.isAlive() && !p.isSpectator() && SkillUtils.hasSkillFully(p, MAGIC.get(s).get()); }
    private static String id(ChorusSpell s) { return "pandenomiumskills/" + s.id; }
    private static void tell(ServerPlayer p, String s) { p.sendSystemMessage(Component.literal(s)); }

    public static void open(ServerPlayer p, ChorusSpell s) {
        if (owns(p,s)) CoreGuiServerHost.openAfterServerApproval(p,id(s)); else tell(p,"Learn this ritual first.");
    }
    /**
     * Entry point for directly cast spells. Casting again while leading a chant of the same spell
     * releases it. Otherwise the player joins the nearest matching chant within 24 blocks (576 is
     * 24 squared) in the same level, or starts a new one.
     */
    public static void direct(ServerPlayer p, ChorusSpell s) {
        if (!s.direct() || !owns(p,s)) { tell(p,"Learn this magic first."); return; }
        // Any other existing membership blocks this cast, because a player may be in only one
        // chant at a time.
        Chant own = membership(p.getUUID()); if (own != null) { if (own.owner.equals(p.getUUID()) && own.spell == s) tell(p, finish(own,p)); else tell(p,"Already chanting. Sneak to leave first."); return; }
        Chant nearby = ACTIVE.values().stream().filter(c -> c.spell == s && c.level == p.serverLevel() && p.position().distanceToSqr(c.center) <= 576D).min(Comparator.comparingDouble(c -> p.position().distanceToSqr(c.center))).orElse(null);
        // If the chant's leader is offline, nothing happens and no message is sent.
        if (nearby != null) { ServerPlayer leader = server.getPlayerList().getPlayer(nearby.owner); if (leader != null) join(p, leader); }
        else tell(p, begin(p,s));
    }
    /**
     * Spells with source 0 have no sky requirement. For the others, the dimension must have
     * skylight, no rain may fall, the block above the player's head must see the sky, and source 1
     * needs daytime while every other source needs night.
     */
    private static boolean sky(ServerPlayer p, ChorusSpell s) { return s.source == 0 || p.level().dimensionType().hasSkyLight() && !p.level().isRaining() && p.level().canSeeSky(p.blockPosition().above()) && (s.source == 1 ? p.level().isDay() : !p.level().isDay()); }
    /**
     * Linear scan over all chants; returns the first chant that lists the player as a member.
     */
    private static Chant membership(UUID player) { return ACTIVE.values().stream().filter(c -> c.members.containsKey(player)).findFirst().orElse(null); }
    /**
     * Deducts one tick of the player's role drain only when the storage exists, is finite and
     * covers the full amount; otherwise nothing is changed and it returns false.
     */
    private static boolean pay(ServerPlayer p) { IExistence e = TensuraStorages.getExistenceFrom(p); if (e == null || !Double.isFinite(e.getMagicule()) || e.getMagicule() < RitualRoles.drain(p)) return false; e.setMagicule(e.getMagicule() - RitualRoles.drain(p)); e.markDirty(); return true; }

    /**
     * Checks run in a fixed order and the first failure returns its message, so nothing is paid
     * and no cooldown is set. Only after every check passes does the first drain come out, and
     * then the chant is created with pulse 1 already counted.
     */
    private static String begin(ServerPlayer p, ChorusSpell s) {
        if (!owns(p,s)) return "You must own this magic.";
        if (membership(p.getUUID()) != null) return "You are already chanting. Leave or release first.";
        if (ACTIVE.size() >= ChorusRules.MAX_RITUALS) return "Four rituals are already active.";
        // The stored value is an absolute game time, so a cooldown expires by itself once the
        // clock passes it.
        if (p.getPersistentData().getLong(COOLDOWN + "_" + s.id) > now()) return s.title + " is cooling down; other magics have separate cooldowns.";
        if (s.worldChanging()) { String why = WorldCataclysm.allowed(p.serverLevel(), s.ordinal()); if (!why.isEmpty()) return why; }
        // Worldmend needs an active catastrophe of kind 6 and Reversal one of kind 7 in this
        // level.
        if ((s == ChorusSpell.WORLDMEND || s == ChorusSpell.REVERSAL) && WorldCataclysm.state(p.serverLevel()).kind != (s==ChorusSpell.WORLDMEND?6:7)) return "The matching catastrophe is not active here.";
        if (!sky(p,s)) return s.source == 1 ? "Needs clear daytime sky." : "Needs clear nighttime sky.";
        if (s == ChorusSpell.ENTITY && p.level().getDifficulty() == Difficulty.PEACEFUL) return "The Great Entity requires a non-Peaceful world.";
        // The fallback center sits 12 blocks ahead on the horizontal look direction, at foot
        // height.
        Vec3 look = p.getLookAngle(); Vec3 ahead = p.position().add(new Vec3(look.x,0,look.z).normalize().scale(12));
        // A block-only ray cast up to 24 blocks from the eyes. Fluids are ignored, so aiming at
        // water lands on the floor beneath it.
        var hit = p.level().clip(new ClipContext(p.getEyePosition(), p.getEyePosition().add(look.scale(24)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // A block hit is raised 0.1 above the surface. The 24-block limit is measured from the
        // feet, not the eyes, so a distant hit can still be rejected.
        Vec3 center = hit.getType() == HitResult.Type.BLOCK ? hit.getLocation().add(0,.1,0) : ahead; if (center.distanceToSqr(p.position()) > 576D) return "Aim at nearby ground within 24 blocks.";
        // Catastrophic rituals refuse to start within 128 blocks on each axis of an existing Great
        // Entity.
        if (s.catastrophic() && !p.serverLevel().getEntitiesOfClass(GreatEntity.class, new AABB(center,center).inflate(128)).isEmpty()) return "An existing Great Entity destabilizes this ritual.";
        if (!pay(p)) return "You need at least " + RitualRoles.drain(p) + " magicules for your selected role.";
        // The cooldown starts when the chant begins, not when it is released, so a chant that is
        // cancelled still uses it up.
        Chant c = new Chant(p,s,center); c.paid = RitualRoles.drain(p); c.pulses = 1; ACTIVE.put(c.owner,c); p.getPersistentData().putLong(COOLDOWN+"_"+s.id, now()+SkillBalance.ticks(s.id,0,1200L));
        snapshot(c,0); c.level.playSound(null,p.blockPosition(),SoundEvents.BEACON_ACTIVATE,SoundSource.PLAYERS,1,.6f);
        return "Chant begun: " + RitualRoles.drain(p) + " MP/tick. " + (s.direct() ? "Cast this magic again to release; others cast nearby to join. Sneak to leave. World catastrophes need 2M paid MP; restoration needs 100k." : "Close menu. /pandechant release to fire; sneak to leave. Aim is fixed.");
    }
    // phase: 0 = update, 1 = released, 2 = cancelled
    private static void snapshot(Chant c, int phase) { ChorusSignals.send(c.level,new ChorusPayload(c.level.dimension().location(),c.ownerId,c.spell.ordinal(),phase,c.center,c.level.getGameTime(),c.start,c.power(),List.copyOf(c.members.values()))); }
    /**
     * A leader leaving cancels the chant for everyone (phase 2); a plain member leaving only
     * shrinks the circle and sends an update.
     */
    private static void leave(UUID id) { Chant c = membership(id); if (c == null) return; if (c.owner.equals(id)) { snapshot(c,2); ACTIVE.remove(c.owner);} else { c.members.remove(id); snapshot(c,0); } }
    /**
     * The cooldown is checked first, but only when the chant exists. Joining only checks that one
     * tick of drain is affordable without charging it; the first payment is taken on the next
     * tick. A joiner's cooldown for the spell starts at once.
     */
    private static void join(ServerPlayer p, ServerPlayer leader) { Chant c = ACTIVE.get(leader.getUUID()); if (c != null && p.getPersistentData().getLong(COOLDOWN+"_"+c.spell.id) > now()) { tell(p,"This magic is cooling down."); return; } if (c == null || !owns(p,c.spell) || membership(p.getUUID()) != null || c.members.size()>=ChorusRules.MAX_MEMBERS || p.serverLevel()!=c.level || p.position().distanceToSqr(c.center)>576D || !sky(p,c.spell)) { tell(p,"Join needs the same learned magic, space in the circle, and valid sky. You must not already be chanting."); return; } IExistence e=TensuraStorages.getExistenceFrom(p); if (e==null||!Double.isFinite(e.getMagicule())||e.getMagicule()<RitualRoles.drain(p)){tell(p,"You need enough MP for one tick of your selected chorus role.");return;} c.members.put(p.getUUID(),p.position()); c.contributors.add(p.getUUID()); p.getPersistentData().putLong(COOLDOWN+"_"+c.spell.id,now()+SkillBalance.ticks(c.spell.id,0,1200L)); snapshot(c,0); tell(p,"Joined: your selected chorus role determines MP drain each tick. Sneak or /pandechant leave to stop."); }

    /**
     * Runs once per server tick after the level updates. Worldforge and WorldCataclysm advance
     * first, then every chant is processed over a copy of the map, because leave and finish remove
     * entries while the loop runs.
     */
    private static void tick(ServerTickEvent.Post event) {
        if (server == null) return; Worldforge.tick(server); WorldCataclysm.tick(server);
        for (Chant c : List.copyOf(ACTIVE.values())) {
            // A leader who is offline, has lost the magic, has changed level or has lost the sky
            // cancels the chant right away.
            ServerPlayer owner = server.getPlayerList().getPlayer(c.owner); if (owner == null || !owns(owner,c.spell) || owner.serverLevel()!=c.level || !sky(owner,c.spell)) { snapshot(c,2); ACTIVE.remove(c.owner); continue; }
            // Skips the game tick in which the chant was begun, because begin already charged that
            // tick's drain and counted pulse 1.
            if (c.level.getGameTime() == c.start) continue;
            boolean ownerSpent = false;
            // Each member is checked against their own join anchor using their role's movement
            // limit, and sneaking counts as leaving. An invalid leader ends the chant through
            // leave and the loop stops. If the leader cannot pay, ownerSpent is set and the loop
            // stops, so members after the leader are not charged that tick. A member who cannot
            // pay is removed with a message.
            for (var entry : List.copyOf(c.members.entrySet())) { ServerPlayer p = server.getPlayerList().getPlayer(entry.getKey()); if (p == null || !owns(p,c.spell) || p.serverLevel()!=c.level || p.isShiftKeyDown() || p.position().distanceToSqr(entry.getValue())>RitualRoles.movementSquared(p) || !sky(p,c.spell)) { if (entry.getKey().equals(c.owner)) { leave(c.owner); break; } c.members.remove(entry.getKey()); continue; } if (pay(p)) { c.paid=ChorusRules.add(c.paid,RitualRoles.drain(p)); RitualRoles.paid(p); } else if (p == owner) { ownerSpent=true; break; } else { c.members.remove(p.getUUID()); tell(p,"You left the chant: insufficient magicules."); } }
            // Skips the rest of the pass when the member loop cancelled the chant.
            if (!ACTIVE.containsKey(c.owner)) continue;
            // Celestial energy adds 1,000 per pulse only for sky-sourced spells and only while the
            // leader still pays.
            c.pulses++; if (c.spell.source != 0 && !ownerSpent) c.celestial += 1000;
            // Every fifth pulse, Judgment and Moonprison pull nearby enemies in, and clients get
            // an update.
            if (c.pulses % 5 == 0) { if (c.spell == ChorusSpell.JUDGMENT || c.spell == ChorusSpell.MOONPRISON) trap(c,owner); snapshot(c,0); }
            // Every tenth pulse, each online chanter sees a status line on the action bar.
            if (c.pulses % 10 == 0) for (UUID id : c.members.keySet()) { ServerPlayer p=server.getPlayerList().getPlayer(id); if(p!=null) p.displayClientMessage(Component.literal(c.spell.title+" | "+(long)c.paid+" MP + "+(long)c.celestial+" celestial | "+(long)ChorusRules.damage(c.power())+" power | "+c.members.size()+" chanters"),true); }
            // If the leader runs dry before pulse 20, the chant is cancelled and the paid MP is
            // lost. Past that point, running dry or reaching pulse 400 forces a release. For
            // example, one chanter draining 5,000 per tick reaches pulse 400 with 400 × 5,000 =
            // 2,000,000 paid.
            if (ownerSpent && c.pulses < ChorusRules.MIN_TICKS) { snapshot(c,2); ACTIVE.remove(c.owner); tell(owner,"The chant ran out of energy before it could form. Spent energy dissipates."); }
            else if (ownerSpent || c.pulses >= ChorusRules.MAX_TICKS) tell(owner,finish(c,owner));
        }
    }

    /**
     * Contributors and the leader's allies are never enemies. Players are only enemies when PvP is
     * on, they are not in creative or spectator mode, and the leader's canHarmPlayer allows it.
     */
    private static boolean enemy(Chant c, ServerPlayer owner, LivingEntity target) { return target.isAlive() && !c.contributors.contains(target.getUUID()) && !owner.isAlliedTo(target) && (!(target instanceof ServerPlayer other) || (server.isPvpAllowed() && !other.isCreative() && !other.isSpectator() && owner.canHarmPlayer(other))); }
    /**
     * Gathers living entities in a box of the given horizontal radius and 24 blocks high each way,
     * sorted nearest first, and keeps at most the first 128. Callers apply their own horizontal
     * circle test.
     */
    private static List<LivingEntity> targets(Chant c, double radius) { List<LivingEntity> result = c.level.getEntitiesOfClass(LivingEntity.class, new AABB(c.center,c.center).inflate(radius,24,radius), LivingEntity::isAlive); result.sort(Comparator.comparingDouble(e->e.position().distanceToSqr(c.center))); return result.subList(0,Math.min(128,result.size())); }
    /**
     * Enemies within a horizontal circle of 8 blocks (64 squared) and 12 blocks vertically get a
     * short strong slowness. Their velocity is cut to 20% and nudged toward the center by 2.5% of
     * the offset: a target 8 blocks east gets -0.2 on x.
     */
    private static void trap(Chant c, ServerPlayer p) { for (LivingEntity t : targets(c,8)) if (enemy(c,p,t) && horizontal(t.position(),c.center)<=64 && Math.abs(t.getY()-c.center.y)<=12) { t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,12,5)); Vec3 pull=c.center.subtract(t.position()); t.setDeltaMovement(t.getDeltaMovement().scale(.2).add(pull.x*.025,0,pull.z*.025)); t.hurtMarked=true; } }
    /**
     * Squared distance on the X and Z axes only, so results compare against squared radii.
     */
    private static double horizontal(Vec3 a, Vec3 b){ return (a.x-b.x)*(a.x-b.x)+(a.z-b.z)*(a.z-b.z); }

    /**
     * Before pulse 20 a release is refused and the chant keeps running. Every later path removes
     * the chant and sends phase 1 or 2, except a direct spell that is still short of energy but
     * whose leader can keep paying before pulse 400.
     */
    private static String finish(Chant c, ServerPlayer p) {
        if (c.pulses < ChorusRules.MIN_TICKS) return "Chant for at least one second before release.";
        // World-changing direct spells need 2,000,000 paid MP and restorations 100,000, and
        // celestial energy does not count. A successful release hands off to WorldCataclysm, and
        // Worldmend maps to kind 6 and Reversal to kind 7, as in begin.
        if (c.spell.direct()) { double need=c.spell.worldChanging()?2_000_000D:100_000D; if (c.paid < need) { IExistence storage=TensuraStorages.getExistenceFrom(p); if (c.pulses < ChorusRules.MAX_TICKS && storage!=null && ChorusRules.canPay(storage.getMagicule()) && storage.getMagicule() >= RitualRoles.drain(p)) return "This magic needs " + (long)need + " paid MP. Keep chanting or sneak to cancel."; ACTIVE.remove(c.owner); snapshot(c,2); return "Insufficient paid energy. The chant ends; spent MP dissipates."; } String result=c.spell.worldChanging()?WorldCataclysm.begin(p,c.spell.ordinal()):WorldCataclysm.restore(p,c.spell==ChorusSpell.WORLDMEND?6:7); ACTIVE.remove(c.owner); snapshot(c,1); return result; }
        // Catastrophic spells check only paid MP: Advent needs 2,000,000 and the others need
        // 500,000.
        if (c.spell.catastrophic() && c.paid < (c.spell==ChorusSpell.ENTITY?2_000_000D:500_000D)) { snapshot(c,2); ACTIVE.remove(c.owner); return "Not enough paid energy: Worldforge needs 500,000 MP; Advent needs 2,000,000 MP. Spent energy dissipates."; }
        // Advent checks difficulty and nearby Great Entities again at release, because either may
        // have changed since begin.
        if (c.spell == ChorusSpell.ENTITY && (c.level.getDifficulty()==Difficulty.PEACEFUL || !c.level.getEntitiesOfClass(GreatEntity.class,new AABB(c.center,c.center).inflate(128)).isEmpty())) { snapshot(c,2); ACTIVE.remove(c.owner); return "Advent failed: Peaceful difficulty or another Great Entity is present. Spent energy dissipates."; }
        // The chant is removed and the release is broadcast before any effects are applied.
        ACTIVE.remove(c.owner); snapshot(c,1);
        // The boss appears one block above the center and is marked as persistent; if create
        // returns null, the release still goes ahead without a boss.
        if (c.spell == ChorusSpell.ENTITY) { GreatEntity boss = GreatEntityRegistry.TYPE.get().create(c.level); if (boss != null) { boss.moveTo(c.center.x,c.center.y+1,c.center.z,0,0); boss.setPersistenceRequired(); c.level.addFreshEntity(boss); tell(p,"The Unbound has arrived. It will awaken in ten seconds\u2014and recognizes no master."); } }
        else { double radius=c.spell==ChorusSpell.SUNFALL||c.spell==ChorusSpell.WORLDFORGE?16:8; for (LivingEntity t : targets(c,c.spell==ChorusSpell.SANCTUARY?24:radius)) { if (c.spell==ChorusSpell.SANCTUARY) { if (c.contributors.contains(t.getUUID())||p.isAlliedTo(t)) t.heal((float)ChorusRules.damage(c.power())); } else if (enemy(c,p,t) && horizontal(t.position(),c.center)<=radius*radius) { SpellDamage.hurt(t,p,c.spell.id,(float)ChorusRules.damage(c.power())); if (c.spell==ChorusSpell.SUNFALL) t.igniteForSeconds(10); if (c.spell==ChorusSpell.MOONPRISON) t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,200,3)); } } if (c.spell==ChorusSpell.WORLDFORGE) { Worldforge.enqueue(c.level,c.center,p.getUUID()); if (c.level.dimensionType().hasSkyLight()) c.level.setWeatherParameters(0,600,true,true); } }
        // The caller also relays the returned "Released." message, so the leader sees two
        // messages.
        c.level.playSound(null,BlockPos.containing(c.center),SoundEvents.GENERIC_EXPLODE.value(),SoundSource.PLAYERS,2,.6f); tell(p,c.spell.title+" released: "+(long)c.paid+" paid MP, "+(long)c.celestial+" celestial energy."); return "Released.";
    }

    /**
     * Builds /pandechant: one subcommand per spell, either a direct cast or opening the menu, plus
     * join, leave and release; release only works for a chant leader because ACTIVE is keyed by
     * leader. learn, at permission level 2, teaches the caller every chorus magic.
     */
    private static void commands(RegisterCommandsEvent e) { LiteralArgumentBuilder<CommandSourceStack> root=Commands.literal("pandechant"); for(ChorusSpell s:ChorusSpell.values()) root.then(Commands.literal(s.id).executes(ctx->{ServerPlayer p=ctx.getSource().getPlayerOrException(); if(s.direct()) direct(p,s); else open(p,s); return 1;})); root.then(Commands.literal("join").then(Commands.argument("leader",EntityArgument.player()).executes(ctx->{join(ctx.getSource().getPlayerOrException(),EntityArgument.getPlayer(ctx,"leader")); return 1;}))); root.then(Commands.literal("leave").executes(ctx->{leave(ctx.getSource().getPlayerOrException().getUUID());return 1;})); root.then(Commands.literal("release").executes(ctx->{ServerPlayer p=ctx.getSource().getPlayerOrException(); Chant c=ACTIVE.get(p.getUUID()); tell(p,c==null?"You are not leading a chant.":finish(c,p));return 1;})); root.then(Commands.literal("learn").requires(s->s.hasPermission(Commands.LEVEL_GAMEMASTERS)).executes(ctx->{ServerPlayer p=ctx.getSource().getPlayerOrException(); for(var m:MAGIC.values()) SkillHelper.learnSkill(p,m.get());return 1;})); e.getDispatcher().register(root); }

    /**
     * Menu for spells that are not cast directly; the GUI host passes the player UUID as a string.
     * Only owners of the magic may open it. The layout uses fractional rectangles on a 470×300
     * panel. A CONFIRM on "cast" runs begin and one on "release" runs finish. Each action returns
     * the result text in the status label and raises the revision by one, so the client can tell
     * snapshots apart.
     */
    private record Menu(ChorusSpell spell) implements GuiController { private ServerPlayer player(String id){return server==null?null:server.getPlayerList().getPlayer(UUID.fromString(id));} public boolean mayOpen(String id){return owns(player(id),spell);} public GuiSpec spec(){return new GuiSpec(ChorusService.id(spell),GuiRole.SKILL_MODE,spell.title,470,300,false,true,List.of(new GuiWidgetSpec("cost",GuiWidgetType.LABEL,new GuiRect(.05,.22,.9,.08),"Role cost: 5,000-7,500 MP/tick | 20s max",false,Map.of()),new GuiWidgetSpec("rule",GuiWidgetType.LABEL,new GuiRect(.05,.33,.9,.12),spell.description,false,Map.of()),new GuiWidgetSpec("status",GuiWidgetType.LABEL,new GuiRect(.05,.49,.9,.18),"",false,Map.of()),new GuiWidgetSpec("cast",GuiWidgetType.BUTTON,new GuiRect(.05,.76,.43,.13),spell.catastrophic()?"BEGIN DANGEROUS RITUAL":"BEGIN CHANT",true,Map.of()),new GuiWidgetSpec("release",GuiWidgetType.BUTTON,new GuiRect(.52,.76,.43,.13),"RELEASE",true,Map.of())),Map.of("subtitle","5,000 MP = 100 POWER | JOIN WITH /pandechant join <leader>","theme",spell.source==1?"solar":"void"));} public GuiStateSnapshot initialState(String id){return new GuiStateSnapshot(ChorusService.id(spell),0L,Map.of("status",spell.catastrophic()?"Worldforge: permanent terrain damage (500k MP). Advent: hostile 100M HP boss (2M MP).":"Stand still. Sneak to leave. Sun/moon add 1,000 energy/tick under clear sky."));} public GuiStateSnapshot apply(String id,GuiStateSnapshot prev,GuiAction action){ServerPlayer p=player(id);String result="Unknown action.";if(action.type()==GuiActionType.CONFIRM&&action.widgetId().equals("cast"))result=begin(p,spell);if(action.type()==GuiActionType.CONFIRM&&action.widgetId().equals("release")){Chant c=ACTIVE.get(p.getUUID());result=c==null?"No active chant.":finish(c,p);}return new GuiStateSnapshot(ChorusService.id(spell),prev.revision()+1L,Map.of("status",result));} }
}
