/*
 * A server-side menu the core GUI host opens for one player at a time. The host keys controllers
 * by spec().id(), asks mayOpen before showing the spec, keeps the snapshot from initialState, and
 * hands every button action to apply together with the stored snapshot; the returned snapshot
 * replaces it and goes back to the client. Players are named by their canonical UUID string.
 */
package dev.priteto.core.gui;

public interface GuiController {
    boolean mayOpen(String playerUuid);
    GuiSpec spec();
    GuiStateSnapshot initialState(String playerUuid);
    GuiStateSnapshot apply(String playerUuid, GuiStateSnapshot previous, GuiAction action);
}
