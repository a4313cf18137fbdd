/*
 * Mutable record of a character's combat stats: current and maximum HP and MP, attack range,
 * defense, rates, speeds and level.
 */
package unnamed;

public final class Stats2 {
   public int hp;
   public int maxHp;
   public int mp;
   public int maxMp;
   public int attackMin;
   public int attackMax;
   public int defense;
   public int hitRate;
   public int dodgeRate;
   public int critRate;
   public int attackSpeed;
   public int moveSpeed;
   public int level;

   static {
      new Bootstrap();
   }
}
