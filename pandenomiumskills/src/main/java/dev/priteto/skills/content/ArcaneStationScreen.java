/*
 * Client-only screen for ArcaneStationMenu, registered on the mod bus for the station's menu type.
 * It draws a flat-coloured panel with slot frames, a progress bar and a charge readout, all taken
 * from the menu's synced data (0 progress, 1 charge, 2 mode). It adds a button that sends button
 * id 0 to the menu, and shows help tooltips over the input and fuel slots while they are empty.
 */
package dev.priteto.skills.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(modid = "pandenomiumskills", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ArcaneStationScreen extends AbstractContainerScreen<ArcaneStationMenu> {
    /**
     * The 224-pixel height moves the player inventory label down to y 130, below the button.
     */
    public ArcaneStationScreen(ArcaneStationMenu menu, Inventory inv, Component title) { super(menu, inv, title); imageWidth = 176; imageHeight = 224; inventoryLabelY = 130; }
    @SubscribeEvent public static void register(RegisterMenuScreensEvent event) { event.register(PandeContent.MENU.get(), ArcaneStationScreen::new); }

    @Override protected void init() {
        super.init();
        // Sends menu button id 0 through the client game mode; the null checks skip the click when
        // there is no game mode. The label repeats the 500-magicule cost of channel.
        addRenderableWidget(Button.builder(Component.literal("Channel 500 MP"), button -> { if (minecraft != null && minecraft.gameMode != null) minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0); })
                .bounds(leftPos + 28, topPos + 106, 120, 20).build());
    }

    @Override protected void renderBg(GuiGraphics graphics, float partial, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        graphics.fill(x - 2, y - 2, x + 178, y + 226, 0xFF8471C9);
        graphics.fill(x, y, x + 176, y + 224, 0xFF141B2D);
        graphics.fill(x + 6, y + 27, x + 170, y + 102, 0xFF202B42);
        // Frames follow each slot's own position, so a change to the menu's layout needs no edit
        // here.
        for (Slot slot : menu.slots) {
            int sx = x + slot.x, sy = y + slot.y;
            graphics.fill(sx - 1, sy - 1, sx + 17, sy + 17, 0xFF8394B2);
            graphics.fill(sx, sy, sx + 16, sy + 16, 0xFF090E19);
        }
        // Progress bar: 46 px wide at 200 progress
        graphics.fill(x + 73, y + 47, x + 121, y + 57, 0xFF080C17);
        // The fill grows as 46 * progress / 200 with integer division: progress 100 fills 23 px
        // and progress 199 fills 45.
        graphics.fill(x + 74, y + 48, x + 74 + 46 * menu.data.get(0) / 200, y + 56, 0xFFA68BFF);
        graphics.drawString(font, "Input", x + 36, y + 30, 0xFFE6ECFF, false);
        graphics.drawString(font, "Fuel", x + 38, y + 66, 0xFFE6ECFF, false);
        graphics.drawString(font, "Output", x + 127, y + 30, 0xFFE6ECFF, false);
        graphics.drawString(font, "Charge: " + menu.data.get(1), x + 72, y + 77, 0xFFB8F4F0, false);
    }

    @Override protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, 8, 7, 0xFFF6F2FF, false);
        graphics.drawString(font, "Hover slots for help", 8, 18, 0xFFA9BDDC, false);
        graphics.drawString(font, playerInventoryTitle, 8, 130, 0xFFDCE7FF, false);
    }

    private List<Component> recipeHelp() {
        // Chosen by the mode in data index 2. The lines mirror ArcaneStationEntity.result and must
        // be kept in step with it by hand; unknown modes fall to the default list.
        return switch (menu.data.get(2)) {
            case 1 -> List.of(Component.literal("Amethyst shard -> Magicule Crystal"), Component.literal("Attuned Ingot -> Arcane Core"));
            case 3 -> List.of(Component.literal("Magicule Crystal -> Charged Crystal"), Component.literal("Arcane Core -> Resonant Core"));
            case 2 -> List.of(Component.literal("Raw Priteto -> 2 Dust"), Component.literal("Ingot -> 1 Dust; Quartz -> 2 Quartz Dust"));
            default -> List.of(Component.literal("Raw Priteto / Dust -> Ingot"), Component.literal("Ingot -> Attuned Ingot"));
        };
    }

    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        // The normal item tooltip is drawn first; the help below appears only over empty slots,
        // where no item tooltip exists.
        super.render(graphics, mouseX, mouseY, partial); renderTooltip(graphics, mouseX, mouseY);
        // An 18-pixel square around the input slot; help shows only while that slot is empty.
        if (mouseX >= leftPos + 43 && mouseX < leftPos + 61 && mouseY >= topPos + 41 && mouseY < topPos + 59 && menu.getSlot(0).getItem().isEmpty()) {
            // Copied into an ArrayList because the list from List.of cannot be appended to.
            List<Component> lines = new ArrayList<>(recipeHelp()); lines.add(Component.literal("200 charge per item (10 seconds)"));
            graphics.renderComponentTooltip(font, lines, mouseX, mouseY);
        }
        // The same check for the fuel slot, 35 pixels lower; the values listed mirror fuel and
        // channel in the entity.
        if (mouseX >= leftPos + 43 && mouseX < leftPos + 61 && mouseY >= topPos + 76 && mouseY < topPos + 94 && menu.getSlot(1).getItem().isEmpty()) {
            graphics.renderComponentTooltip(font, List.of(Component.literal("Lapis: 200 charge"), Component.literal("Amethyst shard: 400 charge"), Component.literal("Magicule Crystal: 1,600 charge"), Component.literal("Or channel 500 MP for 400 charge")), mouseX, mouseY);
        }
    }
}
