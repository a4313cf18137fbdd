/*
 * Describes a unit type whose display name gets the id appended in parentheses, so name "Knight"
 * with id 7 gives "Knight (7)". isBasic covers categories 0-15 and isSpecial covers 23-25.
 * Categories 16-22 and negative ones fall in neither.
 */
package unnamed;

public final class UnitType {
    public short id;
    public byte category;
    public byte rarity;
    public String displayName;
    public String description;
    public byte tier;
    public short price;
    public short value;
    public boolean unlocked;

    static {
        new ObjectList();
    }

    public UnitType(short id, byte category, byte rarity, String name, String description,
                    byte tier, short price, short value, boolean unlocked) {
        this.id = id;
        this.category = category;
        this.rarity = rarity;
        this.displayName = name + " (" + this.id + ")";
        this.description = description;
        this.tier = tier;
        this.price = price;
        this.value = value;
        this.unlocked = unlocked;
    }

    public final boolean isBasic() {
        return this.category >= 0 && this.category <= 15;
    }

    public final boolean isSpecial() {
        return this.category >= 23 && this.category <= 25;
    }
}
