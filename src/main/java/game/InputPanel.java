/*
 * Lazily created shared panel state: a visibility flag plus send, OK and cancel buttons.
 */
package game;

public final class InputPanel {
    private static InputPanel instance;

    public boolean visible;
    public Button sendButton;
    public Button okButton;
    public Button cancelButton;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static InputPanel getInstance() {
        if (instance == null) {
            instance = new InputPanel();
        }
        return instance;
    }
}
