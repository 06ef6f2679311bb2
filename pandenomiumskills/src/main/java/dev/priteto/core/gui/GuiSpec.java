/*
 * The fixed layout of one menu: its id, role, title, panel size in GUI pixels, whether it pauses a
 * single-player game, whether Escape closes it, its widgets, and free properties such as subtitle
 * and theme.
 */
package dev.priteto.core.gui;

import java.util.List;
import java.util.Map;

public record GuiSpec(String id, GuiRole role, String title, int width, int height, boolean pausesGame,
                      boolean closesOnEscape, List<GuiWidgetSpec> widgets, Map<String, String> props) {}
