/*
 * Pairs an overlay list with a base list so both can be passed and stored together.
 */
package game;

public final class FrameLayers {
    public SyncList overlayLayer;
    public SyncList baseLayer;

    public FrameLayers(SyncList overlayLayer, SyncList baseLayer) {
        this.overlayLayer = overlayLayer;
        this.baseLayer = baseLayer;
    }
}
