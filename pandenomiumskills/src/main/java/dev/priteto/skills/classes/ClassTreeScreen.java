/*
 * Client screen for the class network snapshot, with two tabs: a scrollable three-column tree of
 * class nodes joined by edges, and a paged quest list. Each init builds the layout, the ancestry
 * set of the current class and one NodeButton per node again from the current snapshot, so update
 * and every tab or page change go through rebuildWidgets. A single scroll offset is clamped and
 * applied to all node buttons by move. Clicking a node opens the nested Details screen, which
 * reads this screen's snapshot. Refresh and choose requests go out through ClassClient.
 */
package dev.priteto.skills.classes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.lwjgl.glfw.GLFW;

public final class ClassTreeScreen extends Screen {
    /**
     * TOP is where the scrolling tree band starts, lanes are STEP pixels apart and every node is
     * NODE_HEIGHT tall, which leaves a 14-pixel gap between lanes.
     */
    private static final int TOP = 76; private static final int STEP = 62; private static final int NODE_HEIGHT = 48;
    /**
     * Maps class id to its button in layout order; it is refilled on every init and stays empty on
     * the quest tab.
     */
    private ClassNetwork.Snapshot data; private ClassTreeLayout.Tree tree; private final Map<String, NodeButton> nodes = new LinkedHashMap<>();
    /**
     * ancestry holds the ids on the current class's path, offset is the tree scroll in pixels, tab
     * is 0 for the tree and 1 for quests, and initial makes only the first tree build center on
     * the current class.
     */
    private Set<String> ancestry = Set.of(); private double offset; private int tab; private int questPage; private boolean initial = true;

    public ClassTreeScreen(ClassNetwork.Snapshot data) { super(Component.literal("Priteto Class Tree")); this.data = data; }
    /**
     * Tab, questPage and offset survive this rebuild; layout, ancestry and paging are computed
     * again from the new snapshot.
     */
    public void update(ClassNetwork.Snapshot next) { this.data = next; rebuildWidgets(); }
    private int bottom() { return height - 30; }
    /**
     * Three columns share the width minus margins and gaps, never below 60; at width 400 each node
     * is (400 - 58) / 3 = 114 pixels.
     */
    private int nodeWidth() { return Math.max(60, (width - 58) / 3); }
    /**
     * With 114-pixel nodes and 17-pixel gaps, tiers 0, 1 and 2 start at x 12, 143 and 274.
     */
    private int column(int tier) { return 12 + tier * (nodeWidth() + 17); }
    /**
     * Content height minus viewport height plus 6 pixels of slack, floored at 0; 10 lanes in a
     * 250-pixel band give 620 - 250 + 6 = 376.
     */
    private double maximum() { return Math.max(0, tree.lanes() * STEP - (bottom() - TOP) + 6); }
    /**
     * Never below 1, so paging never divides by zero; a 360-pixel-high screen fits (360 - 110) /
     * 25 = 10 quests.
     */
    private int questCount() { return Math.max(1, (height - 110) / 25); }

    @Override protected void init() {
        // rebuildWidgets clears every widget before calling init, so the node map is cleared too
        // and refilled with fresh buttons below.
        tree = ClassTreeLayout.layout(data.classes()); ancestry = ClassTreeLayout.ancestry(data.classes(), data.current()); nodes.clear();
        addRenderableWidget(Button.builder(Component.literal("Class tree"), b -> { tab = 0; rebuildWidgets(); }).bounds(12, 30, 84, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Quests"), b -> { tab = 1; rebuildWidgets(); }).bounds(100, 30, 64, 20).build());
        if (tab == 0) addRenderableWidget(Button.builder(Component.literal("My path"), b -> centerCurrent()).bounds(168, 30, 64, 20).build());
        // Only sends an open request; the screen changes when update is later called with a
        // snapshot.
        addRenderableWidget(Button.builder(Component.literal("Refresh"), b -> ClassClient.request("open", "")).bounds(width - 86, 30, 74, 20).build());
        if (tab == 0) {
            // Added with addWidget rather than as renderables, so they take input but are drawn by
            // render inside the scissor, after the edges.
            for (ClassTreeLayout.Node n : tree.nodes()) { NodeButton button = new NodeButton(n); nodes.put(n.row().id(), button); addWidget(button); }
            // Later rebuilds call move(0) to keep the old offset, clamp it to the new maximum and
            // place the new buttons, which start at y 0.
            if (initial) { centerCurrent(); initial = false; } else move(0);
        } else {
            // The list may have shrunk, so the page is clamped to the last one with quests: 23
            // quests at 10 per page give (23 - 1) / 10 = 2, and an empty list gives 0.
            questPage = Math.clamp(questPage, 0, Math.max(0, (data.quests().size() - 1) / questCount()));
            Button previous = addRenderableWidget(Button.builder(Component.literal("Previous"), b -> { questPage--; rebuildWidgets(); }).bounds(12, height - 27, 76, 20).build());
            previous.active = questPage > 0;
            Button next = addRenderableWidget(Button.builder(Component.literal("Next"), b -> { questPage++; rebuildWidgets(); }).bounds(width - 88, height - 27, 76, 20).build());
            // With 10 per page and 23 quests, page 1 has 20 < 23 and stays active, while page 2
            // has 30 < 23 and is disabled.
            next.active = (questPage + 1) * questCount() < data.quests().size();
        }
    }

    private void centerCurrent() {
        NodeButton current = nodes.get(data.current());
        // Puts the current lane in the middle of the band: lane 5 in a 250-pixel band gives 310 -
        // (250 - 48) / 2 = 209. Without a button for the current class the offset is only
        // reclamped.
        if (current != null) offset = current.node.lane() * STEP - ((bottom() - TOP - NODE_HEIGHT) / 2.0);
        move(0);
    }

    private void move(double amount) {
        offset = Math.clamp(offset + amount, 0, maximum());
        // A button's y is its lane position minus the offset; it is visible when any part of it
        // overlaps the band between TOP and bottom.
        for (NodeButton node : nodes.values()) { node.setY(TOP + (int) Math.round(node.node.lane() * STEP - offset)); node.visible = node.getY() + NODE_HEIGHT > TOP && node.getY() < bottom(); }
    }

    @Override public boolean mouseScrolled(double x, double y, double dx, double dy) {
        // Each wheel notch moves 30 pixels, and wheel-up scrolls toward the top.
        if (tab == 0) { move(-dy * 30); return true; }
        return super.mouseScrolled(x, y, dx, dy);
    }

    @Override public boolean keyPressed(int key, int scan, int mods) {
        // On the tree tab, Page Down scrolls forward and Page Up back by one full band height.
        if (tab == 0 && (key == GLFW.GLFW_KEY_PAGE_DOWN || key == GLFW.GLFW_KEY_PAGE_UP)) { move((key == GLFW.GLFW_KEY_PAGE_DOWN ? 1 : -1) * (bottom() - TOP)); return true; }
        return super.keyPressed(key, scan, mods);
    }

    /**
     * Empty because render paints its own opaque backdrop first.
     */
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float partial) {}
    @Override public boolean isPauseScreen() { return false; }
    private void backdrop(GuiGraphics g) { g.fill(0, 0, width, height, 0xFF101727); g.fill(0, 0, width, 25, 0xFF283451); g.drawString(font, title, 12, 8, 0xFFF4EDFF, false); }

    @Override public void render(GuiGraphics g, int mx, int my, float partial) {
        backdrop(g);
        if (tab == 0) {
            String[] labels = {"BASE · Extra", "SUPER · Unique", "ULTRA · Ultimate"};
            for (int t = 0; t < 3; t++) g.drawCenteredString(font, Component.literal(labels[t]), column(t) + nodeWidth() / 2, 60, 0xFFCAD7F6);
            // Clips edges and nodes to the scrolling band; it is disabled again before the
            // scrollbar and footer are drawn.
            g.enableScissor(8, TOP, width - 8, bottom());
            for (ClassTreeLayout.Edge edge : tree.edges()) {
                NodeButton a = nodes.get(edge.parent()), b = nodes.get(edge.child());
                if (a == null || b == null) continue;
                // Each edge leaves the parent's right side at mid-height, turns on a vertical run
                // 8 pixels out, then enters the child's left side.
                int x = a.getX() + a.getWidth(), y = a.getY() + NODE_HEIGHT / 2, tx = b.getX(), ty = b.getY() + NODE_HEIGHT / 2, mid = x + 8;
                // The edge takes the color of its child's state, in the same order the child's
                // border uses.
                int color = ancestry.contains(edge.child()) ? 0xFFB599F0 : b.node.row().eligible() ? 0xFF80D8B5 : 0xFF9AA9C3;
                g.fill(x, y - 1, mid + 1, y + 1, color); g.fill(mid - 1, Math.min(y, ty), mid + 1, Math.max(y, ty) + 1, color);
                // The last fill is a short vertical bar just left of the child, serving as an
                // arrowhead.
                g.fill(mid, ty - 1, tx, ty + 1, color); g.fill(tx - 4, ty - 3, tx - 2, ty + 3, color);
            }
            for (NodeButton node : nodes.values()) if (node.visible) node.render(g, mx, my, partial);
            g.disableScissor();
            if (maximum() > 0) {
                // The thumb is the track scaled by the share of content shown, at least 14 pixels:
                // a 250 track over 620 pixels of content gives 100, moving over 150 pixels as
                // offset goes from 0 to maximum.
                int track = bottom() - TOP, thumb = Math.max(14, (int) ((double) (track * track) / (tree.lanes() * STEP))), y = TOP + (int) ((track - thumb) * offset / maximum());
                g.fill(width - 7, TOP, width - 4, bottom(), 0xFF29334A); g.fill(width - 7, y, width - 4, y + thumb, 0xFFB4C4E0);
            }
            g.drawString(font, "Click a class for requirements · Scroll to explore", 12, height - 20, 0xFFCBD6ED, false);
        } else {
            int start = questPage * questCount();
            for (int n = 0; n < questCount() && start + n < data.quests().size(); n++) {
                ClassNetwork.QuestRow q = data.quests().get(start + n); int y = 65 + n * 25;
                g.fill(12, y - 4, width - 12, y + 18, 0xFF1B2740);
                // Names are cut so they end before the progress column at width - 100.
                g.drawString(font, font.plainSubstrByWidth(q.name(), width - 135), 20, y, 0xFFEDF3FF, false);
                // The shown progress is capped at the goal, and its color changes once the goal is
                // reached.
                g.drawString(font, Math.min(q.progress(), q.goal()) + " / " + q.goal(), width - 100, y, q.progress() >= q.goal() ? 0xFF8AF2BD : 0xFFFFD28A, false);
            }
            g.drawCenteredString(font, Component.literal("Page " + (questPage + 1)), width / 2, height - 21, 0xFFCBD6ED);
        }
        // Draws the tab, refresh and paging buttons; node buttons are not renderables, so they are
        // not drawn twice.
        super.render(g, mx, my, partial);
    }

    private final class NodeButton extends Button {
        final ClassTreeLayout.Node node;
        /**
         * The tooltip text, including status, is fixed when the button is made, which happens on
         * every rebuild.
         */
        NodeButton(ClassTreeLayout.Node node) { super(column(node.row().tier()), 0, nodeWidth(), NODE_HEIGHT, Component.literal(node.row().name()), b -> minecraft.setScreen(new Details(ClassTreeScreen.this, node.row().id())), DEFAULT_NARRATION); this.node = node; setTooltip(Tooltip.create(Component.literal(node.row().name() + "\n" + status() + "\nReward: " + node.row().skill()))); }
        private String status() { return node.row().id().equals(data.current()) ? "CURRENT CLASS" : ancestry.contains(node.row().id()) ? "PREVIOUS CLASS" : node.row().eligible() ? "AVAILABLE" : "LOCKED"; }
        /**
         * Clicks and hover outside the band are refused, so the clipped part of a partly hidden
         * node can't be used.
         */
        @Override protected boolean clicked(double x, double y) { return y >= TOP && y < bottom() && super.clicked(x, y); }
        @Override public boolean isMouseOver(double x, double y) { return y >= TOP && y < bottom() && super.isMouseOver(x, y); }
        /**
         * When keyboard focus lands on a node outside the band, the tree scrolls just far enough
         * to bring that node's edge to TOP or bottom.
         */
        @Override public void setFocused(boolean focused) { super.setFocused(focused); if (focused) { if (getY() < TOP) ClassTreeScreen.this.move(getY() - TOP); else if (getY() + height > bottom()) ClassTreeScreen.this.move(getY() + height - bottom()); } }
        @Override protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            boolean current = node.row().id().equals(data.current());
            // Border rank is current, then ancestry, then eligible, then locked, the same order
            // status uses.
            int border = current ? 0xFFFFCF74 : ancestry.contains(node.row().id()) ? 0xFFB599F0 : node.row().eligible() ? 0xFF80D8B5 : 0xFF9AA9C3;
            g.fill(getX(), getY(), getX() + width, getY() + height, border); g.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, isHoveredOrFocused() ? 0xFF344763 : 0xFF202E46);
            List<FormattedCharSequence> lines = font.split(getMessage(), width - 12);
            // The name wraps to at most two lines, and anything beyond is dropped.
            for (int n = 0; n < Math.min(2, lines.size()); n++) g.drawString(font, lines.get(n), getX() + 6, getY() + 7 + n * 10, 0xFFF3F6FF, false);
            g.drawString(font, font.plainSubstrByWidth(status(), width - 12), getX() + 6, getY() + height - 12, border, false);
        }
    }

    /**
     * Holds only the class id and looks up its row in the parent screen's snapshot each time, so
     * it follows snapshot updates.
     */
    public static final class Details extends Screen {
        public final ClassTreeScreen tree; private final String id; private int scroll;
        Details(ClassTreeScreen tree, String id) { super(Component.literal("Class requirements")); this.tree = tree; this.id = id; }
        /**
         * Rebuilding this screen too refreshes the choose button's label and enabled state.
         */
        public void update(ClassNetwork.Snapshot data) { tree.update(data); rebuildWidgets(); }
        /**
         * Null when the id is no longer in the snapshot; init then adds only the top buttons and
         * render draws only the title.
         */
        private ClassNetwork.Row row() { return tree.data.classes().stream().filter(r -> r.id().equals(id)).findFirst().orElse(null); }
        @Override protected void init() {
            addRenderableWidget(Button.builder(Component.literal("Back to tree"), b -> onClose()).bounds(12, 30, 104, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Refresh"), b -> ClassClient.request("open", "")).bounds(width - 86, 30, 74, 20).build());
            ClassNetwork.Row row = row(); if (row == null) return;
            // The confirm dialog first returns to this screen, and it sends the choose request
            // only on yes.
            Button choose = addRenderableWidget(Button.builder(Component.literal(row.id().equals(tree.data.current()) ? "Current class" : row.tier() == 0 ? "Choose class" : "Evolve class"), b -> minecraft.setScreen(new ConfirmScreen(yes -> { minecraft.setScreen(this); if (yes) ClassClient.request("choose", id); }, Component.literal("Choose " + row.name() + "?"), Component.literal("This grants " + row.skill() + " and replaces your previous class reward. Changing paths requires a server administrator.")))).bounds(12, height - 32, width - 24, 22).build());
            // Only eligible classes other than the current one can be chosen.
            choose.active = row.eligible() && !row.id().equals(tree.data.current());
        }
        /**
         * Returns to the same tree screen instance, so its tab and scroll offset are kept.
         */
        @Override public void onClose() { minecraft.setScreen(tree); }
        @Override public boolean isPauseScreen() { return false; }
        @Override public void renderBackground(GuiGraphics g, int mx, int my, float partial) {}
        /**
         * The upper limit is applied in render, once the number of wrapped lines is known.
         */
        @Override public boolean mouseScrolled(double x, double y, double dx, double dy) { scroll = Math.max(0, scroll + (dy < 0 ? 3 : -3)); return true; }
        @Override public void render(GuiGraphics g, int mx, int my, float partial) {
            g.fill(0, 0, width, height, 0xFF101727); ClassNetwork.Row row = row(); g.drawString(font, title, 12, 10, 0xFFF4EDFF, false);
            if (row != null) {
                List<Component> text = new ArrayList<>();
                text.add(Component.literal(row.name() + " — " + (new String[]{"Base", "Super", "Ultra"})[row.tier()]));
                text.add(Component.literal("Reward: " + row.skill())); text.add(Component.literal(row.description()));
                // Parent and children are found by scanning the whole class list; a missing parent
                // row just drops the Evolves from line.
                Optional<ClassNetwork.Row> parent = tree.data.classes().stream().filter(r -> r.id().equals(row.parent())).findFirst(); parent.ifPresent(r -> text.add(Component.literal("Evolves from: " + r.name())));
                String children = String.join(", ", tree.data.classes().stream().filter(r -> r.parent().equals(id)).map(ClassNetwork.Row::name).toList()); if (!children.isEmpty()) text.add(Component.literal("Evolves into: " + children));
                text.add(Component.literal("Requirements: " + row.requirements())); text.add(Component.literal(row.eligible() ? "All requirements met." : row.id().equals(tree.data.current()) ? "This is your current class." : "Unavailable:"));
                if (!row.id().equals(tree.data.current())) for (String m : row.missing()) text.add(Component.literal("• " + m));
                if (!tree.data.message().isEmpty()) text.add(Component.literal(tree.data.message())); text.add(Component.literal("Class rewards cannot be copied, stolen or shared."));
                // Each entry is wrapped to the panel width and followed by a blank line, so scroll
                // counts wrapped lines.
                List<FormattedCharSequence> lines = new ArrayList<>(); for (Component c : text) { lines.addAll(font.split(c, width - 36)); lines.add(FormattedCharSequence.EMPTY); }
                // With 30 lines and 20 visible, scroll stops at 10, so the last screen stays full.
                int visible = Math.max(1, (height - 104) / 12); scroll = Math.min(scroll, Math.max(0, lines.size() - visible)); g.fill(12, 57, width - 12, height - 40, 0xFF1B2740); g.enableScissor(16, 60, width - 16, height - 42);
                for (int n = scroll; n < Math.min(lines.size(), scroll + visible); n++) g.drawString(font, lines.get(n), 18, 62 + (n - scroll) * 12, 0xFFEDF3FF, false); g.disableScissor();
            }
            super.render(g, mx, my, partial);
        }
    }
}
