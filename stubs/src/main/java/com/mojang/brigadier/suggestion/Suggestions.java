// Stand-in for Brigadier's Suggestions (plain host for this mod).
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> getList) {}
