// Stand-in for Brigadier's SuggestionsBuilder (plain host for this mod).
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final List<String> suggestions = new ArrayList<>();

    /**
     * Keeps every text; Brigadier drops one equal to the remaining input.
     */
    public SuggestionsBuilder suggest(String text) { suggestions.add(text); return this; }
    public CompletableFuture<Suggestions> buildFuture() { return CompletableFuture.completedFuture(new Suggestions(List.copyOf(suggestions))); }
}
