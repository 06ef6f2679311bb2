// Stand-in for Minecraft's ConfirmScreen (plain host for this mod): a question with Yes and No, each
// handing its answer to the callback; closing answers no.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import java.util.function.Consumer;

public class ConfirmScreen extends Screen {
    protected final Consumer<Boolean> callback;
    private final Component message;

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    @Override protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Yes"), b -> callback.accept(true)).bounds(width / 2 - 155, height / 6 + 96, 150, 20).build());
        addRenderableWidget(Button.builder(Component.literal("No"), b -> callback.accept(false)).bounds(width / 2 + 5, height / 6 + 96, 150, 20).build());
    }

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        g.drawCenteredString(font, title, width / 2, 70, 0xFFFFFF);
        int y = 90;
        for (FormattedCharSequence line : font.split(message, width - 50)) { g.drawCenteredString(font, Component.literal(line.text()), width / 2, y, 0xFFFFFF); y += font.lineHeight; }
    }

    @Override public void onClose() { callback.accept(false); }
}
