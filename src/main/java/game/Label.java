/*
 * Builds the display text once by putting value into the # placeholder of tile.name. Later changes
 * to value or tile do not change the cached text.
 */
package game;

public final class Label {

    private String cachedText;

    public int value;

    public Tag tile;

    static {
        new SyncList();
    }

    public final String getText() {
        if (cachedText == null) {
            // These codes store their value in thousandths
            if (tile.type == 62 || tile.type == 64 || tile.type == 70) {
                // For example, value 1500 with one of these types appears as 1.5.
                float scaled = value / 1000.0F;

                cachedText = Utils.replaceAll(tile.name, "#", String.valueOf(scaled));
            } else {
                cachedText = Utils.replaceAll(tile.name, "#", String.valueOf(value));
            }
            return cachedText;
        }
        return cachedText;
    }
}
