// Stand-in for Minecraft's MenuScreens (plain host for this mod): which screen shows which menu type.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

import java.util.HashMap;
import java.util.Map;

public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    private MenuScreens() {}

    public static <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        if (SCREENS.putIfAbsent(type, constructor) != null) throw new IllegalStateException("Duplicate attempt to register a screen factory for " + type);
    }

    /** The registered screen for the menu's type; vanilla menus (no mod registration) get the plain container screen. */
    @SuppressWarnings("unchecked")
    public static Screen create(AbstractContainerMenu menu, Inventory inventory, Component title) {
        ScreenConstructor<AbstractContainerMenu, ?> c = (ScreenConstructor<AbstractContainerMenu, ?>) SCREENS.get(menu.getType());
        return c != null ? c.create(menu, inventory, title) : new ContainerScreen(menu, inventory, title);
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
