/*
 * Action kinds a client may send; CONFIRM is a button press.
 */
package dev.priteto.core.gui;

public enum GuiActionType { CONFIRM }
