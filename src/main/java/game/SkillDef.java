/*
 * Plain holder of a skill's name template, category and kind, which SkillEntry reads for
 * formatting.
 */
package game;

public final class SkillDef {
    public String name;
    public int category;
    public int kind;

    static {
        new SyncList();
    }

    public SkillDef() {
    }
}
