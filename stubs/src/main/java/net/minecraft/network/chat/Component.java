// Stand-in for Minecraft's chat Component (plain host for this mod): literal or translated text
// with a style and siblings; translation keys resolve through the mods' assets/*/lang/en_us.json.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

public interface Component {
    String contents();
    Style getStyle();
    java.util.List<Component> getSiblings();

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent translatable(String key) { return new MutableComponent(null, key, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
    static Component empty() { return literal(""); }

    default String getString() {
        StringBuilder out = new StringBuilder(contents());
        for (Component c : getSiblings()) out.append(c.getString());
        return out.toString();
    }

    default MutableComponent copy() {
        MutableComponent c = Component.literal(contents()).setStyle(getStyle());
        for (Component s : getSiblings()) c.append(s.copy());
        return c;
    }

    default FormattedCharSequence getVisualOrderText() { return FormattedCharSequence.forward(getString()); }

    /** The host's printing form: the text, with each click command shown after its part. */
    default String toDisplayString() {
        StringBuilder out = new StringBuilder(contents());
        ClickEvent click = getStyle().getClickEvent();
        if (click != null) out.append(" <").append(click.getValue()).append('>');
        for (Component c : getSiblings()) out.append(c.toDisplayString());
        return out.toString();
    }
}
