package game;

public final class Route extends GameState
{
    public SpriteDef frame;
    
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
                if (GameState.getPlayer().target != null && GameState.getPlayer().target.equals(this))
                {
                    SpriteCache.drawSpriteBlend(g, 988, this.posX, this.posY - this.height - 1, 0, 33);
                }
                SpriteCache.drawSpriteBlend(g, 1060, this.posX, this.posY, 0, 33);
                Sender.numberFont.drawString(g, String.valueOf(Player.points), this.posX, this.posY - 10 - 2 - Sender.baseFont.getHeight(), 2);
                return;
            }
            if (this.frame.kind == 31)
            {
                if (GameState.getPlayer().target != null && GameState.getPlayer().target.equals(this))
                {
                    SpriteCache.drawSpriteBlend(g, 988, this.posX, this.posY - this.height - 1, 0, 33);
                }
                SpriteCache.drawSpriteBlend(g, 1291, this.posX, this.posY, 0, 33);
                return;
            }
            if (this.frame.kind == 27)
            {
                if (GameState.getPlayer().target != null && GameState.getPlayer().target.equals(this))
                {
                    SpriteCache.drawSpriteBlend(g, 988, this.posX, this.posY - this.height - 1, 0, 33);
                }
                SpriteCache.drawSpriteBlend(g, 1224, this.posX, this.posY, 0, 33);
                return;
            }
            final PartSet set1 = World.partSets[this.frame.partIndex1];
            final PartSet set2 = World.partSets[this.frame.partIndex2];
            final PartSet set3 = World.partSets[this.frame.partIndex3];
            // Each animation frame lists, per part, the part index and its x/y offset; facing left mirrors the parts.
            if (this.facing == 1)
            {
                SpriteCache.drawSpriteBlend(g, set1.parts[GameState.frameOffsets[this.animFrame][0][0]].spriteId, this.posX + GameState.frameOffsets[this.animFrame][0][1] + set1.parts[GameState.frameOffsets[this.animFrame][0][0]].offsetX, this.posY - GameState.frameOffsets[this.animFrame][0][2] + set1.parts[GameState.frameOffsets[this.animFrame][0][0]].offsetY, 0, 0);
                SpriteCache.drawSpriteBlend(g, set2.parts[GameState.frameOffsets[this.animFrame][1][0]].spriteId, this.posX + GameState.frameOffsets[this.animFrame][1][1] + set2.parts[GameState.frameOffsets[this.animFrame][1][0]].offsetX, this.posY - GameState.frameOffsets[this.animFrame][1][2] + set2.parts[GameState.frameOffsets[this.animFrame][1][0]].offsetY, 0, 0);
                SpriteCache.drawSpriteBlend(g, set3.parts[GameState.frameOffsets[this.animFrame][2][0]].spriteId, this.posX + GameState.frameOffsets[this.animFrame][2][1] + set3.parts[GameState.frameOffsets[this.animFrame][2][0]].offsetX, this.posY - GameState.frameOffsets[this.animFrame][2][2] + set3.parts[GameState.frameOffsets[this.animFrame][2][0]].offsetY, 0, 0);
            }
            else
            {
                SpriteCache.drawSpriteBlend(g, set1.parts[GameState.frameOffsets[this.animFrame][0][0]].spriteId, this.posX - GameState.frameOffsets[this.animFrame][0][1] - set1.parts[GameState.frameOffsets[this.animFrame][0][0]].offsetX, this.posY - GameState.frameOffsets[this.animFrame][0][2] + set1.parts[GameState.frameOffsets[this.animFrame][0][0]].offsetY, 2, 24);
                SpriteCache.drawSpriteBlend(g, set2.parts[GameState.frameOffsets[this.animFrame][1][0]].spriteId, this.posX - GameState.frameOffsets[this.animFrame][1][1] - set2.parts[GameState.frameOffsets[this.animFrame][1][0]].offsetX, this.posY - GameState.frameOffsets[this.animFrame][1][2] + set2.parts[GameState.frameOffsets[this.animFrame][1][0]].offsetY, 2, 24);
                SpriteCache.drawSpriteBlend(g, set3.parts[GameState.frameOffsets[this.animFrame][2][0]].spriteId, this.posX - GameState.frameOffsets[this.animFrame][2][1] - set3.parts[GameState.frameOffsets[this.animFrame][2][0]].offsetX, this.posY - GameState.frameOffsets[this.animFrame][2][2] + set3.parts[GameState.frameOffsets[this.animFrame][2][0]].offsetY, 2, 24);
            }
            if (this.effectFrame >= 0 && this.effect != null && this.state == 0)
            {
                SpriteCache.drawSpriteBlend(g, this.effect.frames[this.effectFrame].imageId, this.posX + this.effect.frames[this.effectFrame].dx, this.posY + this.effect.frames[this.effectFrame].dy, 0, 3);
                if (MainCanvas.frameCounter % 2 == 0)
                {
                    ++this.effectFrame;
                    if (this.effectFrame >= this.effect.frames.length)
                    {
                        this.effectFrame = 0;
                    }
                }
            }
            if (GameState.getPlayer().target != null && GameState.getPlayer().target.equals(this))
            {
                Sender.labelFont.drawOutlined(g, this.frame.label, this.posX, this.posY - this.height - Sender.baseFont.getHeight() - 7, 2, Sender.labelStyle);
                SpriteCache.drawSpriteBlend(g, 988, this.posX, this.posY - this.height - 2, 0, 33);
            }
            else
            {
                Sender.labelFont.drawOutlined(g, this.frame.label, this.posX, this.posY - this.height - 3 - Sender.baseFont.getHeight(), 2, Sender.labelStyle);
            }
        }
    }

    @Override
    public final void update()
    {
        if (this.effect == null)
        {
            final byte[] array = { -1, 9, 9, 10, 10, 11, 11 };
            if (GameState.getPlayer().stage >= 9 && GameState.getPlayer().stage <= 10 && GameState.getPlayer().task.step > 0 && array[GameState.getPlayer().task.step] == this.frame.kind)
            {
                if (GameState.getPlayer().quest != null)
                {
                    if (GameState.getPlayer().quest != null && GameState.getPlayer().quest.currentIndex + 1 == GameState.getPlayer().quest.steps.length)
                    {
                        this.effect = World.effects[62];
                        this.effectFrame = 0;
                    }
                }
                else
                {
                    this.effect = World.effects[57];
                    this.effectFrame = 0;
                }
            }
            else
            {
                World.refreshObjective();
                final byte objectiveKind = World.getObjectiveKind();
                if (GameState.getPlayer().quest == null && objectiveKind == this.frame.kind)
                {
                    this.effect = World.effects[57];
                    this.effectFrame = 0;
                }
                else if (GameState.getPlayer().quest != null && objectiveKind == this.frame.kind)
                {
                    if (GameState.getPlayer().quest.currentIndex + 1 == GameState.getPlayer().quest.steps.length)
                    {
                        this.effect = World.effects[62];
                    }
                    else
                    {
                        this.effect = World.effects[57];
                    }
                    this.effectFrame = 0;
                }
            }
        }
        super.update();
    }
    
    public static void resetAll()
    {
        for (int i = 0; i < World.routes.size(); ++i)
        {
            final Route route = (Route)World.routes.elementAt(i);
            route.effect = null;
            route.effectFrame = -1;
        }
    }
    public static SpriteDef[] frameDefs;
    static {
        new SyncList();
    }
}
