/*
 * Maps skill ids to Skill objects in a static ObjectCache, keyed by the boxed short id.
 */
package unnamed;

public final class SkillRegistry {
   private static ObjectCache cache = new ObjectCache();

   public static Skill getSkill(short id) {
      return (Skill)cache.get(Short.valueOf(id));
   }

   public static void register(Skill skill) {
      cache.put(Short.valueOf(skill.id), skill);
   }

   static {
      new Bootstrap();
   }
}
