// Stand-in for ManasCore's Skills storage interface (plain host for this mod).
package io.github.manasmods.manascore.skill.api;

public interface Skills {
    void forgetSkill(ManasSkill skill);
}
