/*
 * Pairs a level with a SkillDef from the shared Game.skillDefs table and builds display text by
 * replacing "#" in the definition's name with the level. getRangeLabel also appends a span of
 * levels whose width depends on the category. Kind 9 prints the level as a decimal read from
 * hundredths.
 */
package game;

public final class SkillEntry {
    public int level;
    public byte flags;
    public SkillDef definition;

    static {
        new SyncList();
    }

    public SkillEntry() {
    }

    public SkillEntry(int index, int level) {
        this.level = level;
        // The index must be valid for Game.skillDefs; the entry holds a reference to the shared
        // definition.
        this.definition = Game.skillDefs[index];
    }

    public final String getName() {
        // Kind 9 shows hundredths, e.g. level 250 gives "2.5"; other kinds show the raw level.
        return this.definition.kind == 9 ? Utils.replaceAll(this.definition.name, "#", formatLevel(this.level)) : 
               Utils.replaceAll(this.definition.name, "#", String.valueOf(this.level));
    }

    // Formats a value stored in hundredths, dropping trailing zero decimals.
    private static String formatLevel(int value) {
        // Examples: 300 gives "3", 250 gives "2.5", 255 gives "2.55" and 205 gives "2.05".
        return value % 100 == 0 ? String.valueOf(value / 100) : 
               (value % 10 == 0 ? value / 100 + "." + value % 100 / 10 : 
                value / 100 + "." + value % 100 / 10 + value % 10);
    }

    public final String getRangeLabel() {
        int base;
        if (this.definition.category == 0 || this.definition.category == 1 || this.definition.category == 21 || 
            this.definition.category == 22 || this.definition.category == 23 || this.definition.category == 24 || 
            this.definition.category == 25 || this.definition.category == 26) {
            // Categories 0, 1 and 21 to 26 span 50 levels ending at the current one, e.g. level
            // 100 gives "(51-100)".
            base = this.level - 50;
            return Utils.replaceAll(this.definition.name, "#", String.valueOf(this.level)) + " (" + (base + 1) + "-" + this.level + ")";
        }
        if (this.definition.category == 6 || this.definition.category == 7 || this.definition.category == 8 || 
            this.definition.category == 9 || this.definition.category == 19) {
            // Categories 6 to 9 and 19 span 10 levels, e.g. level 30 gives "(21-30)".
            base = this.level - 10;
            return Utils.replaceAll(this.definition.name, "#", String.valueOf(this.level)) + " (" + (base + 1) + "-" + this.level + ")";
        }
        if (this.definition.category == 2 || this.definition.category == 3 || this.definition.category == 4 || 
            this.definition.category == 5 || this.definition.category == 10 || this.definition.category == 11 || 
            this.definition.category == 12 || this.definition.category == 13 || this.definition.category == 14 || 
            this.definition.category == 15 || this.definition.category == 17 || this.definition.category == 18 || 
            this.definition.category == 20) {
            // Categories 2 to 5, 10 to 15, 17, 18 and 20 span 5 levels, e.g. level 20 gives
            // "(16-20)".
            base = this.level - 5;
            return Utils.replaceAll(this.definition.name, "#", String.valueOf(this.level)) + " (" + (base + 1) + "-" + this.level + ")";
        }
        if (this.definition.category == 16) {
            // Category 16 spans 3 levels, e.g. level 9 gives "(7-9)".
            base = this.level - 3;
            return Utils.replaceAll(this.definition.name, "#", String.valueOf(this.level)) + " (" + (base + 1) + "-" + this.level + ")";
        }
        // Categories 0 to 26 are all handled above, so only other categories reach here; they get
        // no span and the same text as getName.
        return this.definition.kind == 9 ? 
               Utils.replaceAll(this.definition.name, "#", formatLevel(this.level)) : 
               Utils.replaceAll(this.definition.name, "#", String.valueOf(this.level));
    }
}
