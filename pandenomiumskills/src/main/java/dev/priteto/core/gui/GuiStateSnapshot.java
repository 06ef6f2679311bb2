/*
 * The changing state of an open menu: the menu id, a revision that grows with every applied
 * action, and texts by widget id that replace those widgets' texts on the client.
 */
package dev.priteto.core.gui;

import java.util.Map;

public record GuiStateSnapshot(String guiId, long revision, Map<String, String> values) {}
