/*
 * One widget of a menu: its id (the key for actions and for state values), type, place on the
 * panel, initial text, whether it can be pressed, and free properties.
 */
package dev.priteto.core.gui;

import java.util.Map;

public record GuiWidgetSpec(String id, GuiWidgetType type, GuiRect rect, String text, boolean interactive,
                            Map<String, String> props) {}
