// Stand-in for Minecraft's AbstractContainerScreen (plain host for this mod): shows a menu centred on
// the screen: background, widgets, then each slot's item and the labels, offset to the panel.
// The integrated client shows the very menu the server opened; closing the screen closes it there.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected int imageWidth = 176, imageHeight = 166;
    protected int titleLabelX = 8, titleLabelY = 6, inventoryLabelX = 8, inventoryLabelY;
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int leftPos, topPos;
    protected Slot hoveredSlot;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
        // The label is a fixed literal, where Minecraft's screen takes the display name of the
        // player's inventory.
        this.playerInventoryTitle = Component.literal("Inventory");
        this.inventoryLabelY = imageHeight - 94;
    }

    public T getMenu() { return menu; }

    @Override protected void init() { leftPos = (width - imageWidth) / 2; topPos = (height - imageHeight) / 2; }

    protected abstract void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY);
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, titleLabelX, titleLabelY, 0x404040, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x404040, false);
    }

    @Override public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.renderBackground(g, mouseX, mouseY, partial);
        renderBg(g, partial, mouseX, mouseY);
    }

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        g.pose().pushPose();
        g.pose().translate(leftPos, topPos, 0);
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            // Only each slot's item is drawn; Minecraft's screen also highlights the hovered slot
            // and draws the stack held on the cursor.
            g.renderItem(slot.getItem(), slot.x, slot.y);
            if (mouseX >= leftPos + slot.x - 1 && mouseX < leftPos + slot.x + 17 && mouseY >= topPos + slot.y - 1 && mouseY < topPos + slot.y + 17) hoveredSlot = slot;
        }
        renderLabels(g, mouseX, mouseY);
        g.pose().popPose();
    }

    protected void renderTooltip(GuiGraphics g, int mouseX, int mouseY) {
        // Shows only the hover name, even while an item is carried; Minecraft's screen shows the
        // full item tooltip and only with an empty cursor.
        if (hoveredSlot != null && hoveredSlot.hasItem()) g.renderTooltip(font, hoveredSlot.getItem().getHoverName(), mouseX, mouseY);
    }

    @Override public void onClose() {
        if (minecraft.player != null) minecraft.player.closeContainer();
        super.onClose();
    }
    @Override public boolean isPauseScreen() { return false; }
}
