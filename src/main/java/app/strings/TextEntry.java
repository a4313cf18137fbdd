/*
 * Holds an entry whose name and description are wrapped into line arrays at width 155 when it is
 * built, using the name font and the detail font. Beside them it keeps option strings, level
 * offsets, a kind and a priority.
 */
package app.strings;

public final class TextEntry {
    public int kind;
    public String[] names;
    public String[] descriptions;
    public String[] options;
    public short[] levels;
    public short priority;

    public TextEntry(short priority, byte kind, String text, String translated, String[] options, short[] levelOffsets, short priority2) {
        this.kind = kind;
        this.names = Fonts.nameFont.wrapTextToArray(text, 155);
        this.descriptions = Fonts.detailFont.wrapTextToArray(translated, 155);
        this.options = options;
        this.levels = levelOffsets;
        this.priority = priority2;
    }

    static {
        new SyncVector();
    }
}
