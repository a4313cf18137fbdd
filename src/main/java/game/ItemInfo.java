/*
 * Holds the fixed attributes of one item type, all set by the constructor, and classifies the type
 * by its category byte into two non-overlapping ranges.
 */
package game;

public final class ItemInfo {
    public short stat;
    public byte tier;
    public byte category;
    public short typeId;
    public boolean stackable;
    public byte rarity;
    public String description;
    public short weight;
    public String displayName;

    static {
        new SyncList();
    }

    public ItemInfo(short id, byte category, byte rarity, String name, String description, byte tier, short stat, short weight, boolean stackable) {
        this.typeId = id;
        this.category = category;
        this.rarity = rarity;
        // The display name appends the type id in parentheses, e.g. name "Sword" with id 12 gives
        // "Sword (12)".
        this.displayName = name + " (" + this.typeId + ")";
        this.description = description;
        this.tier = tier;
        this.stat = stat;
        this.weight = weight;
        this.stackable = stackable;
    }

    public final boolean isBasicType() {
        // Categories 0 through 15 inclusive count as basic; negative categories fall outside.
        return this.category >= 0 && this.category <= 15;
    }

    public final boolean isSpecialType() {
        // Only categories 23, 24 and 25 count as special.
        return this.category >= 23 && this.category <= 25;
    }
}
