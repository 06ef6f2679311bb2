/*
 * What the player did in an open menu: the kind of action and the id of the widget it came from.
 */
package dev.priteto.core.gui;

public record GuiAction(GuiActionType type, String widgetId) {}
