/*
 * Holds one inventory item's stats, effect list and expiry. Its predicates classify the item
 * either by its type number or by its definition's category. copy builds a new item that shares
 * the definition but gets new Skill objects. withSlot relies on that so it can shift effect levels
 * on a copy without changing the original. getDateText formats expiry as a calendar time in a zone
 * whose name is set during class loading. getAgeText treats expiry as a length of time in
 * milliseconds.
 */
package app.strings;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Image;

public final class GameItem {

   public UnitType definition;
   public Animation renderer;
   public Image icon;
   public int type;
   public int rarity;
   public int quality;
   private int durability;
   public int value;
   public int minLevel;
   public int maxLevel;
   public int weight;
   public int power;
   public int slot;
   public int speed;
   public boolean locked = false;
   public int stack = 0;
   public int cost;
   public SyncVector effects;
   public boolean equipped;
   private int bonus;
   public int count;
   /**
    * Assigned once by the static initializer through initStrings, before any instance formats a
    * date.
    */
   private static String timeZoneName;
   public long expiry;
   public long createdAt;
   /**
    * Set on the copy returned by withSlot.
    */
   public boolean copied;

   public GameItem() {
      this.createdAt = 0L;
   }

   public final boolean isSellable() {
      // True only for categories 0, 2, 4, 6 and 8.
      return this.definition.category == 0 || this.definition.category == 2 || this.definition.category == 4 || this.definition.category == 6 || this.definition.category == 8;
   }

   public final String getDateText() {
      // Zero or negative expiry means no expiry, and the fixed StringTable.label is shown instead.
      if(this.expiry <= 0L) {
         return StringTable.label;
      } else {
         Calendar calendar = Calendar.getInstance();
         calendar.setTimeZone(TimeZone.getTimeZone(timeZoneName));
         calendar.setTime(new Date(this.expiry));
         // The Calendar constants 11, 12, 5, 2 and 1 are HOUR_OF_DAY, MINUTE, DAY_OF_MONTH, MONTH
         // and YEAR. MONTH counts from zero, hence the +1.
         int hour = calendar.get(11);
         int minute = calendar.get(12);
         int day = calendar.get(5);
         int month = calendar.get(2) + 1;
         int year = calendar.get(1);
         // The numbers are not zero-padded, and hour and minute are joined with nothing between
         // them. Day 5, month 3, hour 9 and minute 7 give "5/3/<year> 97'".
         return day + "/" + month + "/" + year + " " + hour + "" + minute + "\'";
      }
   }

   private static String decodeString(byte[] data) {
      // The last two input bytes carry a checksum and are not part of the text.
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};
      for(int i = 0; i < length; ++i) {
         decoded[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      // Rolling hash over the decoded bytes: checksum = (checksum*31 + byte) & 0xFFFF. It must
      // equal the trailing two bytes read big-endian, otherwise an empty string is returned.
      int checksum = 0;
      int sum;
      for(int i = 0; i < length; ++i) {
         sum = checksum * '\u001f' + (decoded[i] & 255);
         checksum = '\uffff' & sum;
      }

      if(checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   /**
    * Copies the definition, the effects and the listed stats. locked, stack, cost, minLevel,
    * createdAt, icon and renderer are not copied, so the copy keeps their defaults (false, 0, 0,
    * 0, 0, null, null).
    */
   public final GameItem copy() {
      GameItem item;
      (item = new GameItem()).definition = this.definition;
      if(this.effects != null) {
         item.effects = new SyncVector();

         // Each Skill is rebuilt with the same info but its own level, so level changes on the
         // copy leave this item's skills as they are.
         for(int i = 0; i < this.effects.size(); ++i) {
            Skill skill;
            (skill = new Skill()).info = ((Skill)this.effects.elementAt(i)).info;
            skill.level = ((Skill)this.effects.elementAt(i)).level;
            item.effects.addElement(skill);
         }
      }

      item.maxLevel = this.maxLevel;
      item.bonus = this.bonus;
      item.count = this.count;
      item.power = this.power;
      item.expiry = this.expiry;
      item.copied = this.copied;
      item.rarity = this.rarity;
      item.slot = this.slot;
      item.speed = this.speed;
      item.quality = this.quality;
      item.value = this.value;
      item.durability = this.durability;
      item.weight = this.weight;
      item.type = this.type;
      item.equipped = this.equipped;
      return item;
   }

   public final boolean isWearable() {
      // Types 3, 4, 5 and 39 count as wearable.
      return this.type == 5 || this.type == 3 || this.type == 4 || this.type == 39;
   }

   public final boolean isTimed() {
      // Categories 29 to 33 inclusive are timed.
      return 29 <= this.definition.category && this.definition.category <= 33;
   }

   public final void resetExpiryIfUntimed() {
      // Untimed items lose their expiry, so both text helpers report no expiry for them.
      if(!this.isTimed()) {
         this.expiry = 0L;
      }

   }

   public final boolean isFirstKind() {
      return this.definition.category == 1;
   }

   public final boolean hasEffect155() {
      // A null effect list counts as having no code 155.
      if(this.effects != null) {
         for(int i = 0; i < this.effects.size(); ++i) {
            if(((Skill)this.effects.elementAt(i)).info.code == 155) {
               return true;
            }
         }
      }

      return false;
   }

   public final String getAgeText() {
      if(this.expiry <= 0L) {
         return StringTable.label;
      } else if(this.expiry / 1000L >= 2592000L) {
         return this.expiry / 1000L / 2592000L + " " + StringTable.unitMonth;
      } else if(this.expiry / 1000L >= 604800L) {
         return this.expiry / 1000L / 604800L + " " + StringTable.unitWeek;
      } else if(this.expiry / 1000L >= 86400L) {
         return this.expiry / 1000L / 86400L + " " + StringTable.unitDay;
      } else if(this.expiry / 1000L >= 3600L) {
         return this.expiry / 1000L / 3600L + " " + StringTable.unitHour;
      } else {
         return this.expiry / 1000L >= 60L?this.expiry / 1000L / 60L + " " + StringTable.unitMinute:"";
      }
   }

   public final boolean isConsumable() {
      // Consumable types are 2, 6, 8, 16 to 29, and 34.
      return this.type == 20 || this.type == 21 || this.type == 22 || this.type == 23 || this.type == 24 || this.type == 25 || this.type == 26 || this.type == 27 || this.type == 28 || this.type == 29 || this.type == 16 || this.type == 17 || this.type == 18 || this.type == 19 || this.type == 2 || this.type == 6 || this.type == 8 || this.type == 34;
   }

   public final GameItem withSlot(int targetSlot) {
      // Always returns a copy marked copied, even when the slot does not change.
      GameItem item = this.copy();
      item.copied = true;
      // from here on targetSlot holds the difference to the current slot
      targetSlot -= item.slot;
      if(targetSlot == 0) {
         return item;
      } else {
         // The slot becomes the target value. Each effect's level then moves by the slot
         // difference times a step that depends on its code. For example, going from slot 2 to 5
         // adds 15 to code 10 and 45 to code 6. A lower target lowers levels the same way.
         item.slot += targetSlot;
         if(item.effects != null) {
            for(int i = 0; i < item.effects.size(); ++i) {
               Skill skill;
               // Steps per slot are 15 for codes 6 and 7, and 10 for 8, 9 and 19. They are 5 for
               // 10 to 15, 17, 18 and 20, 150 for 21 to 26, and 3 for 16. Any other code is left
               // unchanged.
               if((skill = (Skill)item.effects.elementAt(i)).info.code != 6 && skill.info.code != 7) {
                  if(skill.info.code != 8 && skill.info.code != 9 && skill.info.code != 19) {
                     if(skill.info.code == 10 || skill.info.code == 11 || skill.info.code == 12 || skill.info.code == 13 || skill.info.code == 14 || skill.info.code == 15 || skill.info.code == 17 || skill.info.code == 18 || skill.info.code == 20) {
                        skill.level += targetSlot * 5;
                     } else if(skill.info.code == 21 || skill.info.code == 22 || skill.info.code == 23 || skill.info.code == 24 || skill.info.code == 25 || skill.info.code == 26) {
                        skill.level += targetSlot * 150;
                     } else if(skill.info.code == 16) {
                        skill.level += targetSlot * 3;
                     }
                  } else {
                     skill.level += targetSlot * 10;
                  }
               } else {
                  skill.level += targetSlot * 15;
               }
            }
         }

         return item;
      }
   }

   public final boolean isSpecialC() {
      return this.definition.category == 34;
   }

   public final boolean isType14() {
      return this.type == 14;
   }

   public final boolean isType34() {
      return this.type == 34;
   }

   public final int getTier() {
      // Radius bands map to tiers: 1 to 19 gives 4, 20 to 39 gives 8, 40 to 49 gives 12, and 50 to
      // 59 gives 14. Every other radius, including 0 and negatives, gives 16.
      return this.definition.radius > 0 && this.definition.radius < 20?4:(this.definition.radius >= 20 && this.definition.radius < 40?8:(this.definition.radius >= 40 && this.definition.radius < 50?12:(this.definition.radius >= 50 && this.definition.radius < 60?14:16)));
   }

   public final boolean isUsable() {
      // Type 34 is already covered by isConsumable, so the isType34 term adds nothing new.
      return this.isConsumable() || this.isType14() || this.isType15() || this.isSpecialA() || this.isType34();
   }

   public final int getEffectValue() {
      if(this.effects != null) {
         for(int i = 0; i < this.effects.size(); ++i) {
            // Returns the level of the first effect with code 85. It returns -1 when there is none
            // or when effects is null.
            if(((Skill)this.effects.elementAt(i)).info.code == 85) {
               return ((Skill)this.effects.elementAt(i)).level;
            }
         }
      }

      return -1;
   }

   public final boolean isSpecialA() {
      return this.type == 32;
   }

   public final boolean isSpecialD() {
      // True only for the odd categories 3, 5, 7 and 9.
      return this.definition.category == 3 || this.definition.category == 5 || this.definition.category == 7 || this.definition.category == 9;
   }

   public final boolean isSpecialB() {
      return this.type == 7 || this.type == 9;
   }

   private static void initStrings() {
      timeZoneName = decodeString(new byte[]{});
   }

   public final boolean isType15() {
      return this.type == 15;
   }

   public final boolean isSlotMatch() {
      // For example, radius 25 gives tier 8, so this is true only when slot is 8.
      return this.getTier() == this.slot;
   }

   public final boolean isBasic() {
      // Categories 0 to 15 inclusive.
      return this.definition.category >= 0 && this.definition.category <= 15;
   }

   static {
      initStrings();
      new SyncVector();
   }
}
