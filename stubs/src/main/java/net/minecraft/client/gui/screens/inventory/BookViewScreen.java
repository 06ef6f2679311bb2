// Stand-in for Minecraft's BookViewScreen (plain host for this mod): a written book's pages, one at a
// time, with page buttons and Done.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import java.util.List;

public class BookViewScreen extends Screen {
    private final List<Component> pages;
    private int page;

    public BookViewScreen(Component title, List<Component> pages) { super(title); this.pages = pages; }

    @Override protected void init() {
        int left = (width - 192) / 2;
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose()).bounds(width / 2 - 100, 196, 200, 20).build());
        // Plain labelled buttons stand in for Minecraft's arrow page buttons, and each page turn
        // rebuilds every widget to reset which ones are visible.
        addRenderableWidget(Button.builder(Component.literal("Previous Page"), b -> { page--; rebuildWidgets(); }).bounds(left + 43, 159, 23, 13).build()).visible = page > 0;
        addRenderableWidget(Button.builder(Component.literal("Next Page"), b -> { page++; rebuildWidgets(); }).bounds(left + 116, 159, 23, 13).build()).visible = page < pages.size() - 1;
    }

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        int left = (width - 192) / 2;
        String indicator = "Page " + (page + 1) + " of " + Math.max(1, pages.size());
        g.drawString(font, indicator, left + 148 - font.width(indicator), 18, 0, false);
        if (pages.isEmpty()) return;
        List<FormattedCharSequence> lines = font.split(pages.get(page), 114);
        for (int i = 0; i < Math.min(14, lines.size()); i++) g.drawString(font, lines.get(i), left + 36, 32 + i * font.lineHeight, 0, false);
    }
}
