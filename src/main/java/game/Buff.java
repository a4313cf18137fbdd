/*
 * Holds one unit or item instance with its stats, effect list and time stamp. It answers role
 * questions by matching info.category or kind against fixed sets of numbers. copy and
 * withTier_Placeholder produce new instances whose effect entries can change without touching the
 * source. formatDate turns timeMillis into a calendar moment in the time zone read at class load,
 * and timeAgo treats it as an elapsed duration. Predicates that read info throw if info is null.
 */
package game;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Image;

public final class Buff {
	public static final byte KIND_COALITION_GIFT = 34;
	public int kind;
	private static String timeZoneName;
	public int attack;
	public int defense;
	public int speed;
	public boolean upgraded;
	private int cooldown;
	public int tier;
	public boolean ready;
	private int energy;
	public Image icon;
	public int maxLevel;
	/**
	 * Holds SkillEntry objects. null means no effects, and every loop over it checks for null
	 * first.
	 */
	public SyncList effects;
	public long dueTime;
	public int level;
	public ItemInfo info;
	public int range;
	public long timeMillis;
	public int rank;
	public boolean selected = false;
	public int row;
	public int column;
	public int slot = 0;
	public int cost;
	public Path owner;

	static {
	    initStrings();
	    new SyncList();
    }

	public Buff() {
		dueTime = 0;
	}

	/**
	 * Returns true for categories 0, 2, 4, 6 and 8, while isRanged covers the odd categories 3 to
	 * 9.
	 */
	public final boolean isTargetable() {
		if ((info.category == 0 || 
			 info.category == 2 || 
			 info.category == 4 || 
			 info.category == 6 || 
			 info.category == 8))
			return true;
		
		return false;
	}
	
	public final String formatDate() {
		if (timeMillis <= 0)
			return StringTable.className;
		// Calendar field numbers 11, 12, 5, 2 and 1 are HOUR_OF_DAY, MINUTE, DAY_OF_MONTH, MONTH
		// and YEAR. MONTH is zero-based, hence the + 1.
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone(timeZoneName));
		c.setTime(new Date(timeMillis));
		int hour = c.get(11);
		int minute = c.get(12);
		int day = c.get(5);
		int month = c.get(2) + 1;
		int year = c.get(1);
		// Hour and minute are joined directly, so hour 14 and minute 5 give "145'".
		return day + "/" + month + "/" + year + " " + hour + minute + "'";
	}

	// Decodes an obfuscated string; returns "" when the trailing checksum does not match.
	private static String decodeString(final byte[] data) { try {
		int len = data.length - 2;
		byte[] dec = new byte[len];
		byte[] key = new byte[] { 
		};
		
	      int i = 0;
	      while (i < len) {
	         byte b = data[i];
	         int keyIndex = (i * 7 + 3) & 0xf;
	         byte keyByte = key[keyIndex];
	         int mask = (i * 13) & 0xff;
	         b = (byte) ((b&0xff) ^ (mask&0xff));
	         b = (byte) ((b&0xff) ^ (keyByte&0xff));
	         b = (byte) ((b&0xff) - (key[(i) & 0xf] & 0xff));
	         dec[i] = b;
	         i++;
	      }
	      int checksum = 0;
	      i = 0;
	      while (i < len) {
	         checksum = ((checksum * 31) + (dec[i] & 0xff)) & 0xffff;
	         i++;
	      }
	      int check = ((data[len] & 0xff) << 8) | (data[len + 1] & 0xff);
	      if (checksum != check) {
	         return "";
	      }
			
		try {
			return new String(dec, 0, len, "UTF-8");
		}
		catch (Exception e){
			return "";
		}
	} catch (RuntimeException failSoft) { return ""; }
	}

	public final Buff copy() {
		// Fields that are not copied, such as icon, dueTime, selected, slot, row and owner, keep
		// the constructor defaults.
		Buff copy = new Buff();
		// info is shared by reference. effects gets fresh SkillEntry objects, so level changes on
		// the copy stay local.
		copy.info = this.info;
		
		if (effects != null) {
			copy.effects = new SyncList();
			int i = 0;
			while (i < effects.size()) {
				SkillEntry e = new SkillEntry();
				e.definition = ((SkillEntry)effects.elementAt(i)).definition;
				e.level = ((SkillEntry)effects.elementAt(i)).level;
				copy.effects.addElement(e);
				i++;
			}
		}
		
		copy.column = this.column;
		copy.energy = this.energy;
		copy.level = this.level;
		copy.speed = this.speed;
		copy.timeMillis = this.timeMillis;
		copy.upgraded = this.upgraded;
        copy.range = this.range;
        copy.tier = this.tier;
        copy.defense = this.defense;
        copy.attack = this.attack;
        copy.cost = this.cost;
        copy.cooldown = this.cooldown;
        copy.rank = this.rank;
        copy.kind = this.kind;
        copy.ready = this.ready;
        return copy;
      }

    public final boolean isMounted() {
        // Uses kind constants declared at the end of the class.
        if (kind==KIND_SLING_SCOUT || kind==KIND_LAKE_GUARD || kind==KIND_FROST_FALCON || kind==KIND_SILVER_BUCK)
            return true;
        return false;
    }

    public final boolean isSpecial() {
		if (29<=info.category && info.category<=33)
			return true;
		
		return false;
	}

	/**
	 * No expiry check is made here: timeMillis is cleared for every buff outside special
	 * categories 29 to 33.
	 */
	public final void resetTimeIfExpired() {
		if (!isSpecial()) {
			timeMillis = 0;
		}
			
	}

	public final boolean isFirst() {
		if (info.category==1)
			return true;
		
		return false;
	}

	public final boolean hasAura() {
		if (effects != null) {
			int i = 0;
			while (i < effects.size()) {
				if (((SkillEntry)effects.elementAt(i)).definition.category == 155)
					return true;
				i++;
			}
		}
		return false;
	}

	public final String timeAgo() {
		if (timeMillis <= 0)
			return StringTable.className;
		// Reports only the largest whole unit, with months of 30 days. For example, 200000 seconds
		// is under a week but at least a day, so it gives 200000 / 86400 = 2 days. Anything under
		// a minute yields an empty string.
		if (timeMillis / 1000 >= 60 * 60 * 24 * 30) {
			return (timeMillis / 1000) / (60 * 60 * 24 * 30) + " " + StringTable.monthsUnit;
		}
		if (timeMillis / 1000 >= 60 * 60 * 24 * 7) {
			return (timeMillis / 1000) / (60 * 60 * 24 * 7) + " " + StringTable.weeksUnit;
		}
		if (timeMillis / 1000 >= 60 * 60 * 24) {
			return (timeMillis / 1000) / (60 * 60 * 24) + " " + StringTable.daysUnit;
		}

		if (timeMillis / 1000 >= 60 * 60) {
			return (timeMillis / 1000) / (60 * 60) + " " + StringTable.hoursUnit;
		}

		if (timeMillis / 1000 >= 60) {
			return (timeMillis / 1000) / 60 + " " + StringTable.minutesUnit;
		}

		return "";
	}

	public final boolean isSummon() {
		// KIND_COALITION_GIFT counts as a summon here and also as the boss in isBoss.
		if (kind==20 || kind==21 || kind==22 || kind==23 || 
			kind==24 || kind==25 || kind==26 || kind==27 || 
			kind==28 || kind==29 || kind==16 || kind==17 || 
			kind==18 || kind==19 || kind==2 || 
			kind==6 || kind==8 || kind==KIND_COALITION_GIFT)
			return true;
		
		return false;
	}

	// Returns an upgraded copy whose effect levels are scaled by the tier difference.
	public final Buff withTier_Placeholder(final int to) {
		// The copy is marked upgraded even when the tier is unchanged.
		Buff copy = copy();
		copy.upgraded = true;
		// A negative diff lowers levels by the same steps it would otherwise add.
		int diff = to - copy.tier;
		if (diff==0)
			return copy;
		
		copy.tier = to;
		if (copy.effects==null)
			return copy;
		
		int i = 0;
		while (i < copy.effects.size()) {
			SkillEntry effect = (SkillEntry)copy.effects.elementAt(i);
			// Per tier step, categories 6 and 7 gain 15; 8, 9 and 19 gain 10; 10 to 15, 17, 18 and
			// 20 gain 5; 21 to 26 gain 150; and 16 gains 3. For example, going from tier 2 to 5
			// raises a category 8 effect at level 40 to 70. Other categories are unchanged.
			if (effect.definition.category == 6 || effect.definition.category == 7) {
				effect.level += 15*diff;
			} else
			if (effect.definition.category == 8 || effect.definition.category == 9 || effect.definition.category == 19) {
				effect.level += 10*diff;
			} else
			if (effect.definition.category == 10 || effect.definition.category == 11 || effect.definition.category == 12 || effect.definition.category == 13 || effect.definition.category == 14 || effect.definition.category == 15 || effect.definition.category == 17 || effect.definition.category == 18 || effect.definition.category == 20) {
				effect.level += 5*diff;
			} else
				if (effect.definition.category == 21 || effect.definition.category == 22 || effect.definition.category == 23 || effect.definition.category == 24 || effect.definition.category == 25 || effect.definition.category == 26) {
					effect.level += 150*diff;
				} else
				if (effect.definition.category == 16 ) {
					effect.level += 3*diff;
				}
			i++;
		}
		return copy;
	}

	public final boolean isTank() {
		if (kind == KIND_IRON_BRUTE)
			return true;
		return false;
	}

	public final boolean isBoss() {
		if (kind==KIND_COALITION_GIFT)
			return true;
		return false;
	}

	public final int slotCount() {
		// Maps info.tier to a count. Tiers 1 to 19 give 4, 20 to 39 give 8, 40 to 49 give 12, and
		// 50 to 59 give 14. Tiers of 60 or more, and of zero or below, give 16.
		if (0<info.tier && info.tier<20)
			return 4;
		if (20<=info.tier && info.tier<40)
			return 8;
		if (40<=info.tier && info.tier<50)
			return 12;
		if (50<=info.tier && info.tier<60)
			return 14;
		return 16;
	}

	public final boolean isAttacker() {
		// Summons already include the boss kind, so the later isBoss test only repeats it.
		if (isSummon())
			return true;
		if (isTank() || isSupport() || isHealer() || isBoss())
			return true;
		return false;
	}

	/**
	 * Returns the level of the first category 85 effect, or -1 when there is none or effects is
	 * null.
	 */
	public final int getEffectValue() {
		if (effects != null) {
			int i = 0;
			while (i < effects.size()) {
				if (((SkillEntry)effects.elementAt(i)).definition.category == 85)
					return ((SkillEntry)effects.elementAt(i)).level;
				i++;
			}
		}
		return -1;
	}

	public final boolean isHealer() {
		if (kind == KIND_HEALER)
			return true;
		return false;
	}

	public final boolean isRanged() {
		if (info.category == 3 || 
			info.category == 5 || 
			info.category == 7 || 
			info.category == 9)
			return true;
		
		return false;
	}

	public final boolean isScout() {
		if (kind==7 || kind==9)
			return true;
		
		return false;
	}

	public final boolean isSupport() {
		if (kind == KIND_SUPPORT)
			return true;
		return false;
	}

	public final boolean isAtTier() {
		// Compares the slot count derived from info.tier with this instance's own tier field.
		if (slotCount() == tier)
			return true;
		return false;
	}

	public final boolean isBasic() {
		if (info.category >= 0 && info.category <=15)
			return true;
		return false;
	}

	private static void initStrings() {
		// Decoded once at class load, then passed to TimeZone.getTimeZone by formatDate.
		timeZoneName = 
			decodeString(new byte[] {});
	}

    public static final byte KIND_IRON_BRUTE = 14;
    public static final byte KIND_HEALER = 32;
    public static final byte KIND_SUPPORT = 15;
    public static final byte KIND_SLING_SCOUT = 5;
    public static final byte KIND_SILVER_BUCK = 4;
    public static final byte KIND_LAKE_GUARD = 39;
    public static final byte KIND_FROST_FALCON = 3;
}
