/*
 * Defines the unique skill granted to each summoned knight. Its id matches Knight.skill(), and it
 * carries only a title and description, since the knight's tick() runs the abilities.
 */
package dev.priteto.skills.legend;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;

public final class KnightSkill extends LegendSkill {
    private static final String[] TITLES = {"Sunshine", "Hope", "Twin Heritage", "Hazy Moon"};
    public final int role;
    public KnightSkill(int role) { super(Knight.NAMES[role].toLowerCase(Locale.ROOT) + "_unique", TITLES[role], "Knight combat AI"); this.role = role; }
    public MutableComponent getSkillDescription() { return Component.literal("The personal Unique skill of " + Knight.NAMES[role] + ". Its combat abilities are controlled by that summoned knight's AI."); }
    /**
     * Always refuses, so players cannot acquire it through the normal requirement check.
     */
    @Override public boolean checkAcquiringRequirement(Player p, double chance) { return false; }
}
