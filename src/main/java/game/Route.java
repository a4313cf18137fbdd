/*
 * A map object drawn from a SpriteDef, picked by index from the shared frameDefs table. draw uses
 * one fixed sprite for definition kinds 13, 31 and 27. Otherwise it builds the object from three
 * part sprites taken from Game.partSets and placed by Player.frameOffsets for the current
 * animation frame, mirrored when facing is not 1. It then adds a looping marker effect and the
 * label. update picks that effect from the local player's progress, then runs the inherited
 * update. resetAll clears the effect on every route so update picks it again.
 */
package game;

public final class Route extends Player
{
    public SpriteDef frame;
    
    /**
     * The id argument is not stored. defIndex must be a valid index into frameDefs, which must be
     * filled before any Route is built.
     */
    public Route(int id, int typeId, int x, int y, int defIndex)
    {
        this.posX = x;
        this.posY = y;
        this.typeId = typeId;
        this.frame = Route.frameDefs[defIndex];
    }

    @Override
    public final void draw(final ScaledGraphics g)
    {
        // A hidden route or one with typeId 15 draws nothing. Any non-zero state hands drawing to
        // Player.draw.
        if (!this.isVisible())
        {
            return;
        }
        if (this.typeId == 15) return;
        if (this.state != 0)
        {
            super.draw(g);
            return;
        }
        if (this.frame != null)
        {
            if (this.frame.kind == 13)
            {
                // When this route is the local player's target, sprite 988 is drawn height+1
                // pixels above posY, in addition to the kind's own sprite.
                if (Player.getLocalPlayer().target != null && Player.getLocalPlayer().target.equals(this))
                {
                    SpriteCache.drawSpriteBlend(g, 988, this.posX, this.posY - this.height - 1, 0, 33);
                }
                SpriteCache.drawSpriteBlend(g, 1060, this.posX, this.posY, 0, 33);
                // Draws Player.points as text, placed using fontB6's glyph height even though it
                // is drawn with fontC.
                Sender.fontC.drawText(g, String.valueOf(Player.points), this.posX, this.posY - 10 - 2 - Sender.fontB6.getGlyphHeight(), 2);
                return;
            }
            if (this.frame.kind == 31)
            {
                if (Player.getLocalPlayer().target != null && Player.getLocalPlayer().target.equals(this))
                {
                    SpriteCache.drawSpriteBlend(g, 988, this.posX, this.posY - this.height - 1, 0, 33);
                }
                SpriteCache.drawSpriteBlend(g, 1291, this.posX, this.posY, 0, 33);
                return;
            }
            if (this.frame.kind == 27)
            {
                if (Player.getLocalPlayer().target != null && Player.getLocalPlayer().target.equals(this))
                {
                    SpriteCache.drawSpriteBlend(g, 988, this.posX, this.posY - this.height - 1, 0, 33);
                }
                SpriteCache.drawSpriteBlend(g, 1224, this.posX, this.posY, 0, 33);
                return;
            }
            // Each frameOffsets entry lists, per part, a frame index into that part's set followed
            // by x and y offsets.
            final SpriteSet set1 = Game.partSets[this.frame.partIndex1];
            final SpriteSet set2 = Game.partSets[this.frame.partIndex2];
            final SpriteSet set3 = Game.partSets[this.frame.partIndex3];
            // Each animation frame lists, per part, the part index and its x/y offset; facing left mirrors the parts.
            if (this.facing == 1)
            {
                // Facing 1 adds the x offsets; facing anything else subtracts them and draws with
                // transform 2 and anchor 24. Example: a part x offset of 5 plus a frame offsetX of
                // 3 lands at posX+8 when facing 1 and at posX-8 otherwise.
                SpriteCache.drawSpriteBlend(g, set1.frames[Player.frameOffsets[this.animFrame][0][0]].imageId, this.posX + Player.frameOffsets[this.animFrame][0][1] + set1.frames[Player.frameOffsets[this.animFrame][0][0]].offsetX, this.posY - Player.frameOffsets[this.animFrame][0][2] + set1.frames[Player.frameOffsets[this.animFrame][0][0]].offsetY, 0, 0);
                SpriteCache.drawSpriteBlend(g, set2.frames[Player.frameOffsets[this.animFrame][1][0]].imageId, this.posX + Player.frameOffsets[this.animFrame][1][1] + set2.frames[Player.frameOffsets[this.animFrame][1][0]].offsetX, this.posY - Player.frameOffsets[this.animFrame][1][2] + set2.frames[Player.frameOffsets[this.animFrame][1][0]].offsetY, 0, 0);
                SpriteCache.drawSpriteBlend(g, set3.frames[Player.frameOffsets[this.animFrame][2][0]].imageId, this.posX + Player.frameOffsets[this.animFrame][2][1] + set3.frames[Player.frameOffsets[this.animFrame][2][0]].offsetX, this.posY - Player.frameOffsets[this.animFrame][2][2] + set3.frames[Player.frameOffsets[this.animFrame][2][0]].offsetY, 0, 0);
            }
            else
            {
                SpriteCache.drawSpriteBlend(g, set1.frames[Player.frameOffsets[this.animFrame][0][0]].imageId, this.posX - Player.frameOffsets[this.animFrame][0][1] - set1.frames[Player.frameOffsets[this.animFrame][0][0]].offsetX, this.posY - Player.frameOffsets[this.animFrame][0][2] + set1.frames[Player.frameOffsets[this.animFrame][0][0]].offsetY, 2, 24);
                SpriteCache.drawSpriteBlend(g, set2.frames[Player.frameOffsets[this.animFrame][1][0]].imageId, this.posX - Player.frameOffsets[this.animFrame][1][1] - set2.frames[Player.frameOffsets[this.animFrame][1][0]].offsetX, this.posY - Player.frameOffsets[this.animFrame][1][2] + set2.frames[Player.frameOffsets[this.animFrame][1][0]].offsetY, 2, 24);
                SpriteCache.drawSpriteBlend(g, set3.frames[Player.frameOffsets[this.animFrame][2][0]].imageId, this.posX - Player.frameOffsets[this.animFrame][2][1] - set3.frames[Player.frameOffsets[this.animFrame][2][0]].offsetX, this.posY - Player.frameOffsets[this.animFrame][2][2] + set3.frames[Player.frameOffsets[this.animFrame][2][0]].offsetY, 2, 24);
            }
            // The effect moves on one frame whenever frameCounter is even and wraps to 0 after its
            // last frame. An effectFrame of -1, as set by resetAll, stops it from being drawn.
            if (this.effectFrame >= 0 && this.effect != null && this.state == 0)
            {
                SpriteCache.drawSpriteBlend(g, this.effect.frames[this.effectFrame].imageId, this.posX + this.effect.frames[this.effectFrame].offsetX, this.posY + this.effect.frames[this.effectFrame].offsetY, 0, 3);
                if (MainCanvas.frameCounter % 2 == 0)
                {
                    ++this.effectFrame;
                    if (this.effectFrame >= this.effect.frames.length)
                    {
                        this.effectFrame = 0;
                    }
                }
            }
            // A targeted route's label is raised 4 px higher to make room for the target sprite
            // drawn under it.
            if (Player.getLocalPlayer().target != null && Player.getLocalPlayer().target.equals(this))
            {
                Sender.fontJ.drawTextShadowed(g, this.frame.label, this.posX, this.posY - this.height - Sender.fontB6.getGlyphHeight() - 7, 2, Sender.fontT);
                SpriteCache.drawSpriteBlend(g, 988, this.posX, this.posY - this.height - 2, 0, 33);
            }
            else
            {
                Sender.fontJ.drawTextShadowed(g, this.frame.label, this.posX, this.posY - this.height - 3 - Sender.fontB6.getGlyphHeight(), 2, Sender.fontT);
            }
        }
    }

    @Override
    public final void update()
    {
        // An effect is chosen only while none is set. Once set it stays until resetAll clears it.
        if (this.effect == null)
        {
            // Maps task.step to a definition kind. Index 0 is -1, and steps 1 to 6 map to kinds 9,
            // 9, 10, 10, 11 and 11; for example, step 3 selects kind 10. This path applies only at
            // stages 9 and 10.
            final byte[] array = { -1, 9, 9, 10, 10, 11, 11 };
            if (Player.getLocalPlayer().stage >= 9 && Player.getLocalPlayer().stage <= 10 && Player.getLocalPlayer().task.step > 0 && array[Player.getLocalPlayer().task.step] == this.frame.kind)
            {
                if (Player.getLocalPlayer().quest != null)
                {
                    // On the quest's last step, where step+1 equals steps.length, set 62 is used.
                    // With no quest at all, set 57 is used. A quest on an earlier step gets no
                    // effect here.
                    if (Player.getLocalPlayer().quest != null && Player.getLocalPlayer().quest.step + 1 == Player.getLocalPlayer().quest.steps.length)
                    {
                        this.effect = Game.spriteSets[62];
                        this.effectFrame = 0;
                    }
                }
                else
                {
                    this.effect = Game.spriteSets[57];
                    this.effectFrame = 0;
                }
            }
            else
            {
                // In every other case the objective is refreshed and its kind compared with this
                // route's kind. A match gives set 62 on the quest's last step and set 57
                // otherwise, including when there is no quest.
                Game.refreshObjective();
                final byte objectiveKind = Game.getObjectiveKind();
                if (Player.getLocalPlayer().quest == null && objectiveKind == this.frame.kind)
                {
                    this.effect = Game.spriteSets[57];
                    this.effectFrame = 0;
                }
                else if (Player.getLocalPlayer().quest != null && objectiveKind == this.frame.kind)
                {
                    if (Player.getLocalPlayer().quest.step + 1 == Player.getLocalPlayer().quest.steps.length)
                    {
                        this.effect = Game.spriteSets[62];
                    }
                    else
                    {
                        this.effect = Game.spriteSets[57];
                    }
                    this.effectFrame = 0;
                }
            }
        }
        super.update();
    }
    
    /**
     * Sets the effect to null and effectFrame to -1 on every route, so the next update of each one
     * picks its effect again.
     */
    public static void resetAll()
    {
        for (int i = 0; i < Game.routes.size(); ++i)
        {
            final Route route = (Route)Game.routes.elementAt(i);
            route.effect = null;
            route.effectFrame = -1;
        }
    }
    /**
     * Shared table, indexed by defIndex in the constructor and by NPC id in ActionTask. This class
     * never fills it.
     */
    public static SpriteDef[] frameDefs;
    static {
        new SyncList();
    }
}
