/*
 * Widget kinds: LABEL shows text, BUTTON shows text and sends a CONFIRM action when pressed.
 */
package dev.priteto.core.gui;

public enum GuiWidgetType { LABEL, BUTTON }
