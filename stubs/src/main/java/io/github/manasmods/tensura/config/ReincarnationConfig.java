// Stand-in for Tensura's ReincarnationConfig (plain host for this mod): the skill lists a
// reincarnating player's first and second skills are drawn from; registered with ManasCore's
// ConfigRegistry by Tensura.init.
package io.github.manasmods.tensura.config;

import java.util.ArrayList;
import java.util.List;

public class ReincarnationConfig {
    public final Skills Skills = new Skills();

    public static class Skills {
        public List<String> startingSkills = new ArrayList<>(List.of("tensura:sniper", "tensura:berserker", "tensura:berserk", "tensura:severer"));
        public List<String> secondSkills = new ArrayList<>(startingSkills);
    }
}
