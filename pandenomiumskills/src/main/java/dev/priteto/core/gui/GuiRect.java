/*
 * A widget's place on the panel as fractions of the panel's width and height, from its top left
 * corner; for example x 0.5 on a 440-wide panel is 220 pixels in.
 */
package dev.priteto.core.gui;

public record GuiRect(double x, double y, double w, double h) {}
