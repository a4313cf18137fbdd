/*
 * Shows one timed message panel above the bottom button bar. show replaces the static current
 * popup, update counts its time down once per call and clears it at zero, and paint draws whatever
 * is current. The popup's OK button calls back into handleAction so it can be dismissed early.
 */
package game;

public final class MessagePopup implements Listener {
    public static MessagePopup current;

    public Button nextPopup;
    public String text;
    public Sender font;
    public int timeLeft;

    private MessagePopup(String text, int time, Sender font) {
        // A null text becomes empty so paint can draw it without a null check.
        this.text = text == null ? "" : text;
        this.timeLeft = time;
        this.font = font;
        // The button reports action code 1 to this popup's handleAction.
        this.nextPopup = new Button(StringTable.okLabel, this, 1, null);
    }

    /**
     * Replaces any popup already showing rather than queueing behind it.
     */
    public static void show(String text, int time, Sender font) {
        current = new MessagePopup(text, time, font);
    }

    public static void update() {
        // Time counts in update calls: with time 20 the popup is cleared on the twentieth update,
        // and a time of 0 or less clears it on the first.
        if (current != null && --current.timeLeft <= 0) {
            current = null;
        }
    }

    public static void paint(ScaledGraphics g) {
        // Reads current once so a concurrent clear cannot null it between the check and the
        // drawing.
        MessagePopup popup = current;
        if (popup != null) {
            // Places the 24-pixel panel 10 pixels above the button bar: with screenHeight 320 and
            // buttonHeight 20, y is 266 and the panel ends at 290.
            int y = MainCanvas.screenHeight - GameScreen2.buttonHeight - 34;
            DialogRenderer.drawPanel(10, y, MainCanvas.screenWidth - 20, 24, g);
            // Without a font the panel is still drawn, just empty.
            if (popup.font != null) {
                popup.font.drawText(g, popup.text, MainCanvas.screenCenterX, y + 6, 2);
            }
        }
    }

    @Override
    public final void handleAction(int actionCode, Object data) {
        // Clears only when this popup is still current, so the button of a replaced popup cannot
        // dismiss a newer one.
        if (current == this) {
            current = null;
        }
    }
}
