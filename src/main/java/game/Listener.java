/*
 * Action callback: the implementor receives an action code and an optional data object, as
 * MessagePopup does for its OK button.
 */
package game;

public interface Listener {

    public void handleAction(int actionCode, Object data);
}
