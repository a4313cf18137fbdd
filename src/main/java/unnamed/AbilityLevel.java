/*
 * Pairs a level number with an ability definition taken from GameState.abilityDefs and turns it
 * into display text by putting the level in place of each '#' in the definition's name. Display
 * mode 9 shows the level as hundredths through formatLevel. describeRange also appends a level
 * span whose width depends on the definition's group.
 */
package unnamed;

public final class AbilityLevel {
    public int level;
    public AbilityDef def;
    public byte flags;

    static {
        new ObjectList();
    }

    public AbilityLevel() {
    }

    /**
     * Looks the definition up by position, so index must be valid for GameState.abilityDefs.
     */
    public AbilityLevel(int index, int level) {
        this.level = level;
        this.def = GameState.abilityDefs[index];
    }

    public final String toDisplayString() {
        if (this.def.displayMode == 9) {
            String fmt = formatLevel(this.level);
            return Util.replaceAll(this.def.name, "#", fmt);
        }
        return Util.replaceAll(this.def.name, "#", String.valueOf(this.level));
    }

    /**
     * Prints value as value/100 whole units and drops trailing zeros: 300 gives "3", 250 gives
     * "2.5", 257 gives "2.57" and 5 gives "0.05".
     */
    private static String formatLevel(int value) {
        if (value % 100 == 0) {
            return String.valueOf(value / 100);
        }
        if (value % 10 == 0) {
            return (value / 100) + "." + ((value % 100) / 10);
        }
        return (value / 100) + "." + ((value % 100) / 10) + (value % 10);
    }

    /**
     * Groups map to span widths of 50, 10, 5 or 3, and the span runs from level - width + 1 to
     * level. Group 6 at level 30 gives "name (21-30)". These spanned forms always print the raw
     * level, even in display mode 9. Any other group falls back to the same output as
     * toDisplayString, with no span.
     */
    public final String describeRange() {
        String range;
        String levelName;
        if (this.def.group == 0 || this.def.group == 1 || this.def.group == 21 || this.def.group == 22
                || this.def.group == 23 || this.def.group == 24 || this.def.group == 25 || this.def.group == 26) {
            int lo = (this.level - 50) + 1;
            levelName = Util.replaceAll(this.def.name, "#", String.valueOf(this.level));
            range = lo + "-" + this.level;
        } else if (this.def.group == 6 || this.def.group == 7 || this.def.group == 8 || this.def.group == 9
                || this.def.group == 19) {
            int lo = (this.level - 10) + 1;
            levelName = Util.replaceAll(this.def.name, "#", String.valueOf(this.level));
            range = lo + "-" + this.level;
        } else {
            if (this.def.group != 2 && this.def.group != 3 && this.def.group != 4 && this.def.group != 5
                    && this.def.group != 10 && this.def.group != 11 && this.def.group != 12 && this.def.group != 13
                    && this.def.group != 14 && this.def.group != 15 && this.def.group != 17 && this.def.group != 18
                    && this.def.group != 20) {
                if (this.def.group == 16) {
                    int lo = (this.level - 3) + 1;
                    return Util.replaceAll(this.def.name, "#", String.valueOf(this.level)) + " (" + lo + "-"
                            + this.level + ")";
                }
                if (this.def.displayMode == 9) {
                    String fmt = formatLevel(this.level);
                    return Util.replaceAll(this.def.name, "#", fmt);
                }
                return Util.replaceAll(this.def.name, "#", String.valueOf(this.level));
            }
            int lo = (this.level - 5) + 1;
            levelName = Util.replaceAll(this.def.name, "#", String.valueOf(this.level));
            range = lo + "-" + this.level;
        }
        // combine levelName and range
        return levelName + " (" + range + ")";
    }
}
