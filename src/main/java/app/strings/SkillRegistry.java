/*
 * Maps short skill ids to Skill2 objects in a shared static cache. registerSkill stores a skill
 * under its id, and getSkill looks it up.
 */
package app.strings;

public final class SkillRegistry {
    private static Constants cache = new Constants();

    public static Skill2 getSkill(short id) {
        return (Skill2) cache.get(Short.valueOf(id));
    }

    static {
        new Bootstrap();
    }

    public static void registerSkill(Skill2 skill) {
        cache.put(Short.valueOf(skill.id), skill);
    }
}
