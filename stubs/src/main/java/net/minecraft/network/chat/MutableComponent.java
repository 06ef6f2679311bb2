// Stand-in for Minecraft's MutableComponent (plain host for this mod).
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.ChatFormatting;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

public class MutableComponent implements Component {
    private static Map<String, String> language;
    private final String text, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    public String contents() {
        if (key == null) return text;
        String format = language().getOrDefault(key, key);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        // Unlike Minecraft, any String.format conversion works and Component arguments lose their
        // style.
        try { return String.format(format, shown); } catch (RuntimeException e) { return format; }
    }

    public String getKey() { return key; }
    public Style getStyle() { return style; }
    public List<Component> getSiblings() { return siblings; }
    public MutableComponent setStyle(Style s) { style = s; return this; }
    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent append(String s) { return append(Component.literal(s)); }
    public MutableComponent withStyle(ChatFormatting... formats) { for (ChatFormatting f : formats) style = style.applyFormat(f); return this; }
    public MutableComponent withStyle(UnaryOperator<Style> change) { style = change.apply(style); return this; }
    /**
     * Replaces the style; Minecraft's withStyle(Style) merges it over the current one.
     */
    public MutableComponent withStyle(Style s) { style = s; return this; }
    public MutableComponent withColor(int rgb) { style = style.withColor(rgb); return this; }
    /**
     * Plain text here; Minecraft's toString gives a debug form.
     */
    @Override public String toString() { return getString(); }

    /**
     * Reads only en_us files, once per process; Minecraft loads the chosen language and reloads it
     * with resources.
     */
    private static synchronized Map<String, String> language() {
        if (language != null) return language;
        Map<String, String> map = new HashMap<>();
        try {
            for (URL url : Collections.list(MutableComponent.class.getClassLoader().getResources("assets"))) {
                java.nio.file.Path dir = urlPath(url);
                if (dir == null) continue;
                try (var files = java.nio.file.Files.walk(dir)) {
                    for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) files::iterator)
                        if (p.toString().endsWith("lang/en_us.json")) readInto(map, p.toUri().toURL());
                }
            }
        } catch (Exception e) {
            System.err.println("[host] language files unreadable: " + e);
        }
        return language = map;
    }

    private static java.nio.file.Path urlPath(URL url) throws Exception {
        if ("file".equals(url.getProtocol())) return java.nio.file.Path.of(url.toURI());
        if ("jar".equals(url.getProtocol())) {
            try { java.nio.file.FileSystems.newFileSystem(url.toURI(), Map.of()); } catch (java.nio.file.FileSystemAlreadyExistsException e) { /* already open */ }
            return java.nio.file.Path.of(url.toURI());
        }
        return null;
    }

    private static void readInto(Map<String, String> map, URL url) throws Exception {
        try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            JsonObject o = JsonParser.parseReader(reader).getAsJsonObject();
            o.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
        }
    }
}
