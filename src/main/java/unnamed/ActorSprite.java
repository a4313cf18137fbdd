/*
 * Draws one world actor and picks its highlight overlay. paint chooses among a hidden case,
 * Player's own drawing, three single-image kinds, and a three-part avatar built from
 * GameState.partSets using indices held in the SpriteInfo entry, then adds any overlay, the
 * selection marker and the label. updateAnimation, while no overlay is set, compares this actor's
 * kind with the current stack or with the kind GameState.findKind reports. On a match it assigns
 * frame set 57 or 62 and restarts blinkFrame at 0, which paint then advances. resetAll clears
 * every actor's overlay so the choice is made again.
 */
package unnamed;

public final class ActorSprite
extends Player {
    /**
     * Shared definition taken from infoTable; when null, paint stops after the early checks.
     */
    public SpriteInfo info;
    /**
     * Indexed by the constructor's type argument, so it must be filled before any ActorSprite is
     * built.
     */
    public static SpriteInfo[] infoTable;

    static {
        new ClassLoadHook();
    }

    /**
     * info comes from infoTable[type] while the type field receives kind, so the two arguments
     * play different roles; id is not stored here.
     */
    public ActorSprite(int id, int kind, int x, int y, int type) {
        this.screenX = x;
        this.screenY = y;
        this.type = kind;
        this.info = infoTable[type];
    }

    @Override
    public final void paint(ScaledGraphics g) {
        // Type 15 is never drawn, whatever its visibility.
        if (!this.isVisible() || this.type == 15) {
            return;
        }
        // A nonzero plainDraw hands drawing to Player and skips the labels and overlays below.
        if (this.plainDraw != 0) {
            super.paint(g);
            return;
        }
        if (this.info == null) {
            return;
        }
        // Kinds 13, 31 and 27 each draw a single image anchored at the actor's position, with
        // marker 988 above it when selected; only kind 13 adds the coin count from
        // Constants.coins.
        if (this.info.kind == 13) {
            if (this.current().selectedSprite != null && this.current().selectedSprite.equals(this)) {
                ImageCache2.drawScaled(g, 988, this.screenX, this.screenY - this.spriteHeight - 1, 0, 33);
            }
            ImageCache2.drawScaled(g, 1060, this.screenX, this.screenY, 0, 33);
            FontMetrics.coinFont.drawText(g, String.valueOf(Constants.coins), this.screenX, this.screenY - 10 - 2 - FontMetrics.smallFont.getHeight(), 2);
            return;
        }
        if (this.info.kind == 31) {
            if (this.current().selectedSprite != null && this.current().selectedSprite.equals(this)) {
                ImageCache2.drawScaled(g, 988, this.screenX, this.screenY - this.spriteHeight - 1, 0, 33);
            }
            ImageCache2.drawScaled(g, 1291, this.screenX, this.screenY, 0, 33);
            return;
        }
        if (this.info.kind == 27) {
            if (this.current().selectedSprite != null && this.current().selectedSprite.equals(this)) {
                ImageCache2.drawScaled(g, 988, this.screenX, this.screenY - this.spriteHeight - 1, 0, 33);
            }
            ImageCache2.drawScaled(g, 1224, this.screenX, this.screenY, 0, 33);
            return;
        }
        // The avatar is three layered parts, each from its own FrameSet chosen by info.variant,
        // frameCountA and frameCountB; AVATAR_FRAMES[animIndex][p] gives the part index, an x
        // shift and a y shift for layer p.
        FrameSet section1 = GameState.partSets[this.info.variant];
        FrameSet section2 = GameState.partSets[this.info.frameCountA];
        FrameSet section3 = GameState.partSets[this.info.frameCountB];
        // When flipped is 1, shifts are added and parts are drawn with transform 0; otherwise
        // shifts are subtracted and transform 2 is used, mirroring the figure about screenX.
        // Example: screenX 100, shift 5 and part offsetX 3 give 108 in the first branch and 92 in
        // the second.
        if (this.flipped == 1) {
            ImageCache2.drawScaled(g, section1.parts[AVATAR_FRAMES[this.animIndex][0][0]].imageId, this.screenX + AVATAR_FRAMES[this.animIndex][0][1] + section1.parts[AVATAR_FRAMES[this.animIndex][0][0]].offsetX, this.screenY - AVATAR_FRAMES[this.animIndex][0][2] + section1.parts[AVATAR_FRAMES[this.animIndex][0][0]].offsetY, 0, 0);
            ImageCache2.drawScaled(g, section2.parts[AVATAR_FRAMES[this.animIndex][1][0]].imageId, this.screenX + AVATAR_FRAMES[this.animIndex][1][1] + section2.parts[AVATAR_FRAMES[this.animIndex][1][0]].offsetX, this.screenY - AVATAR_FRAMES[this.animIndex][1][2] + section2.parts[AVATAR_FRAMES[this.animIndex][1][0]].offsetY, 0, 0);
            ImageCache2.drawScaled(g, section3.parts[AVATAR_FRAMES[this.animIndex][2][0]].imageId, this.screenX + AVATAR_FRAMES[this.animIndex][2][1] + section3.parts[AVATAR_FRAMES[this.animIndex][2][0]].offsetX, this.screenY - AVATAR_FRAMES[this.animIndex][2][2] + section3.parts[AVATAR_FRAMES[this.animIndex][2][0]].offsetY, 0, 0);
        } else {
            ImageCache2.drawScaled(g, section1.parts[AVATAR_FRAMES[this.animIndex][0][0]].imageId, this.screenX - AVATAR_FRAMES[this.animIndex][0][1] - section1.parts[AVATAR_FRAMES[this.animIndex][0][0]].offsetX, this.screenY - AVATAR_FRAMES[this.animIndex][0][2] + section1.parts[AVATAR_FRAMES[this.animIndex][0][0]].offsetY, 2, 24);
            ImageCache2.drawScaled(g, section2.parts[AVATAR_FRAMES[this.animIndex][1][0]].imageId, this.screenX - AVATAR_FRAMES[this.animIndex][1][1] - section2.parts[AVATAR_FRAMES[this.animIndex][1][0]].offsetX, this.screenY - AVATAR_FRAMES[this.animIndex][1][2] + section2.parts[AVATAR_FRAMES[this.animIndex][1][0]].offsetY, 2, 24);
            ImageCache2.drawScaled(g, section3.parts[AVATAR_FRAMES[this.animIndex][2][0]].imageId, this.screenX - AVATAR_FRAMES[this.animIndex][2][1] - section3.parts[AVATAR_FRAMES[this.animIndex][2][0]].offsetX, this.screenY - AVATAR_FRAMES[this.animIndex][2][2] + section3.parts[AVATAR_FRAMES[this.animIndex][2][0]].offsetY, 2, 24);
        }
        // Overlay frames advance only on even GameView2.frameCount, so each frame shows for two
        // ticks, and they wrap to 0 after the last part.
        if (this.blinkFrame >= 0 && this.overlay != null && this.plainDraw == 0) {
            ImageCache2.drawScaled(g, this.overlay.parts[this.blinkFrame].imageId, this.screenX + this.overlay.parts[this.blinkFrame].offsetX, this.screenY + this.overlay.parts[this.blinkFrame].offsetY, 0, 3);
            if (GameView2.frameCount % 2 == 0) {
                ++this.blinkFrame;
                if (this.blinkFrame >= this.overlay.parts.length) {
                    this.blinkFrame = 0;
                }
            }
        }
        // A selected actor's label sits four pixels higher than an unselected one, leaving room
        // for marker 988 beneath it.
        if (this.current().selectedSprite != null && this.current().selectedSprite.equals(this)) {
            FontMetrics.labelFont.drawText(g, this.info.label, this.screenX, this.screenY - this.spriteHeight - FontMetrics.smallFont.getHeight() - 7, 2, FontMetrics.labelColor);
            ImageCache2.drawScaled(g, 988, this.screenX, this.screenY - this.spriteHeight - 2, 0, 33);
        } else {
            FontMetrics.labelFont.drawText(g, this.info.label, this.screenX, this.screenY - this.spriteHeight - 3 - FontMetrics.smallFont.getHeight(), 2, FontMetrics.labelColor);
        }
    }

    /**
     * Chooses an overlay only while none is set, so once assigned it stays until resetAll clears
     * it.
     */
    @Override
    public final void updateAnimation() {
        if (this.overlay == null) {
            // temp maps the stack count to the kind that must match; with a count of 3, temp[3] is
            // 10, so only actors of kind 10 qualify.
            byte[] temp = new byte[]{-1, 9, 9, 10, 10, 11, 11};
            // In modes 9 and 10 with a non-empty stack, an activeList at its last item gives frame
            // set 62 and no activeList gives 57; an activeList not yet at its end leaves the
            // overlay null.
            if (this.current().mode >= 9 && this.current().mode <= 10 && this.current().stack.count > 0 && temp[this.current().stack.count] == this.info.kind) {
                if (this.current().activeList != null) {
                    if (this.current().activeList != null && this.current().activeList.index + 1 == this.current().activeList.items.length) {
                        this.overlay = GameState.frameSets[62];
                        this.blinkFrame = 0;
                    }
                } else {
                    this.overlay = GameState.frameSets[57];
                    this.blinkFrame = 0;
                }
            } else {
                // Outside that case the kind comes from GameState.findKind after refreshing
                // offers: a match with no activeList gives 57, and with one, 62 at its last item
                // or 57 before it.
                GameState.refreshOffers();
                byte foundKind = GameState.findKind();
                if (this.current().activeList != null || foundKind != this.info.kind) {
                    if (this.current().activeList != null && foundKind == this.info.kind) {
                        if (this.current().activeList.index + 1 == this.current().activeList.items.length) {
                            this.overlay = GameState.frameSets[62];
                        } else {
                            this.overlay = GameState.frameSets[57];
                        }
                        this.blinkFrame = 0;
                    }
                } else {
                    this.overlay = GameState.frameSets[57];
                    this.blinkFrame = 0;
                }
            }
        }
        // Player's own animation step runs in every case, after the overlay choice.
        super.updateAnimation();
    }

    /**
     * Casts each element of GameState.sprites, so that vector must hold only ActorSprite;
     * blinkFrame -1 keeps paint from drawing overlays until updateAnimation sets a new one.
     */
    public static void resetAll() {
        for (int i = 0; i < GameState.sprites.size(); ++i) {
            ActorSprite sprite = (ActorSprite)GameState.sprites.elementAt(i);
            sprite.overlay = null;
            sprite.blinkFrame = -1;
        }
    }
}
