/*
 * Holds one effect of an item: a type whose template has a "#" placeholder, and a raw integer that
 * fills it. getFormattedValue builds the text on first call and caches it.
 */
package app.strings;

public final class Effect2 {
    public ItemType type;
    public int rawValue;
    private String cachedText;

    static {
        new Bootstrap();
    }

    // Some type ids store the value in thousandths and are shown as a decimal.
    public final String getFormattedValue() {
        // The text is built only once, so later changes to type or rawValue are not reflected in
        // what is returned.
        if (cachedText == null) {
            if (type.typeId == 62 || type.typeId == 64 || type.typeId == 70) {
                // Example: rawValue 1500 with typeId 64 gives 1.5 in place of "#".
                float value = rawValue / 1000.0F;
                cachedText = Utils.replaceAll(type.template, "#",
                        String.valueOf(value));
            } else {
                cachedText = Utils.replaceAll(type.template, "#",
                        String.valueOf(rawValue));
            }
        }
        return cachedText;
    }
}
