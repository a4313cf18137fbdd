/*
 * Base class for a screen that holds up to three MenuItem actors, bound to key slots 5, 12 and 13
 * of GameCanvas. handleKey turns raw key codes into keyDown/keyPressed flags. updateActors later
 * consumes those flags, or a tap reported by HudScreen, and fires the matching actor. renderScene
 * resets the translation and clip, then draws the title bar and the three slots. All of this state
 * passes through statics on GameCanvas and HudScreen rather than through fields of the scene.
 */
package app.strings;

public abstract class Scene {

    /**
     * The three actors may each be null. A null actor is neither fired nor matched against a tap.
     */
    MenuItem sideActor;
    MenuItem mainActor;
    MenuItem overlayActor;

    static {
        new SyncVector();
    }

    /**
     * Actors are checked in the order main, side, overlay. More than one can fire in the same call
     * if their keys or taps are all pending.
     */
    public void updateActors() {
        // Calls flag 5 actor (fire, center click)
        if (mainActor != null && (GameCanvas.keyPressed[5] || HudScreen.isTapped(mainActor))) {
            // The press and the pointer state are consumed before fire() runs. Whatever fire()
            // does, for example switching screens, sees no pending fire key or release.
            GameCanvas.keyPressed[5] = false;
            GameCanvas.touchActive = false;
            HudScreen.activeSide = -1;
            GameCanvas.pointerReleased = false;
            if (mainActor != null) {
                MenuItem item = mainActor;
                item.fire();
            }
            // Resetting again after fire() discards any activeSide value that fire() left behind.
            HudScreen.activeSide = -1;
        }

        // Fires side actor
        if (sideActor != null && (GameCanvas.keyPressed[12] || HudScreen.isTapped(sideActor))) {
            // Same consume-then-fire sequence as the main actor, for key slot 12.
            GameCanvas.keyPressed[12] = false;
            GameCanvas.touchActive = false;
            HudScreen.activeSide = -1;
            GameCanvas.pointerReleased = false;
            if (sideActor != null) {
                MenuItem item = sideActor;
                item.fire();
            }
            HudScreen.activeSide = -1;
        }

        // Fires overlay actor
        if (overlayActor != null && (GameCanvas.keyPressed[13] || HudScreen.isTapped(overlayActor))) {
            // Same sequence for key slot 13. Here the pointer flag is cleared before activeSide
            // instead of after; both are done before fire().
            GameCanvas.keyPressed[13] = false;
            GameCanvas.touchActive = false;
            GameCanvas.pointerReleased = false;
            HudScreen.activeSide = -1;
            if (overlayActor != null) {
                MenuItem item = overlayActor;
                item.fire();
            }
            HudScreen.activeSide = -1;
        }

        // Reset keys after processing
        GameCanvas.resetKeys();
        GameCanvas.clearKeyDown();
    }

    public void renderScene(ScaledGraphics g) {
        // Translating by the negative of the current origin puts the origin back at (0,0),
        // whatever earlier drawing left. The clip and panels below therefore use plain screen
        // coordinates.
        g.translateScaled(-g.getOriginX(), -g.getOriginY());
        g.setScaledClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // Title bar
        PanelDraw.drawTitleBar(g);

        // Slots side actor, main actor, overlay actor
        PanelDraw.drawSlots(g, sideActor, mainActor, overlayActor);
    }

    /**
     * Each logical key accepts two raw codes, and both the held (keyDown) and edge (keyPressed)
     * flags are set. Unlisted codes change nothing. Only slots 5, 12 and 13 are read by
     * updateActors in this class.
     */
    public void handleKey(int keyCode) {
        switch (keyCode) {
            case -1:  // Up
            case -38:
                GameCanvas.keyDown[2] = true;
                GameCanvas.keyPressed[2] = true;
                break;
            case -2:  // Down
            case -39:
                GameCanvas.keyDown[8] = true;
                GameCanvas.keyPressed[8] = true;
                break;
            case 10:  // Fire
            case -5:
                GameCanvas.keyDown[5] = true;
                GameCanvas.keyPressed[5] = true;
                break;
            case -6:  // Soft left
            case -21:
                GameCanvas.keyDown[12] = true;
                GameCanvas.keyPressed[12] = true;
                break;
            case -7:  // Soft right
            case -22:
                GameCanvas.keyDown[13] = true;
                GameCanvas.keyPressed[13] = true;
                break;
        }
    }
}
