// Stand-in for Minecraft's WrittenBookContent (plain host for this mod): a written book's title,
// author, generation and pages.
package net.minecraft.world.item.component;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;

import java.util.List;

public record WrittenBookContent(Filterable<String> title, String author, int generation, List<Filterable<Component>> pages, boolean resolved) {}
