/*
 * Declares the mod's three items in one deferred register and wires them to the mod and game event
 * buses. init must be called with the mod bus during startup before the items can be fetched.
 */
package dev.priteto.skills.weapon;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ReidRegistry {
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("pandenomiumskills");

    /**
     * The attributes add 220 attack damage on top of the netherite tier bonus and lower attack
     * speed by 2.6.
     */
    public static final DeferredItem<DragonSwordReid> DRAGON_SWORD_REID =
            ITEMS.register("dragon_sword_reid",
                    () -> new DragonSwordReid(new Item.Properties()
                            .stacksTo(1)
                            .fireResistant()
                            .rarity(Rarity.EPIC)
                            .attributes(SwordItem.createAttributes(Tiers.NETHERITE, 220, -2.6F))));
    public static final DeferredItem<ConjuredWeapon> ASTRAL_RIFLE =
            ITEMS.register("astral_rifle", () -> new ConjuredWeapon(true));
    public static final DeferredItem<ConjuredWeapon> ECLIPSE_BLADE =
            ITEMS.register("eclipse_blade", () -> new ConjuredWeapon(false));

    private ReidRegistry() {}

    public static void init(IEventBus modBus) {
        ITEMS.register(modBus);
        // The creative-tab listener goes on the mod bus, while ReidSlash's server tick goes on the
        // game bus.
        modBus.addListener(ReidRegistry::creativeTab);
        NeoForge.EVENT_BUS.addListener(ReidSlash::onServerTick);
    }

    private static void creativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the sword is listed, only in the operator tab and only for players with permission;
        // the conjured items are not added to any tab here.
        if (event.getTabKey().equals(CreativeModeTabs.OP_BLOCKS) && event.hasPermissions()) {
            event.accept(DRAGON_SWORD_REID.get());
        }
    }
}
