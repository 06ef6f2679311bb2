/*
 * What a menu is for; SKILL_MODE menus start or steer a skill.
 */
package dev.priteto.core.gui;

public enum GuiRole { SKILL_MODE }
