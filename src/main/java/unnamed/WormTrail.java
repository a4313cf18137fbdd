/*
 * Builds and draws a branching line effect from a head tile out to a set of target tiles, rebuilt
 * periodically until it removes itself. buildTrails fills one ObjectList per target with tiles
 * whose level field holds the index of their parent tile in the same list, and draw connects each
 * tile to that parent. spawn filters the targets, builds the first trails in wrap mode and
 * registers the effect in Effect.effects. update rebuilds every other frame, resetting the shared
 * level and targetId fields of the head and targets before each rebuild, and in wrap mode moves
 * the first target into the head role.
 */
package unnamed;

public final class WormTrail extends Effect
{

    /**
     * Index 0 is the main line colour; index 1 is the highlight drawn beside segments whose tile
     * has targetId -1, and spawn overwrites it.
     */
    private int[] colors;

    private ObjectList points;

    /**
     * One list per target; each tile's level is an index into its own list, so lists must not be
     * reordered after building.
     */
    private ObjectList trails[];

    /**
     * Counts rebuilds; update removes the effect once this exceeds 3, so it is rebuilt five times
     * in all.
     */
    private int updateCount;

    /**
     * In wrap-and-looping mode draw stops after this many segments and raises it by 7, so one more
     * step of 7 segments appears each frame.
     */
    private int drawLimit;

    private int drawnCount;

    private Tile head;

    private long lastShiftTime;

    private int animFrame;

    /**
     * True chains the targets in list order, each trail starting at the previous target; false
     * gives every trail the head as its start.
     */
    private boolean wrap;

    private boolean looping;

    static 
    {
        new ObjectList();
    }

    public WormTrail()
    {
        colors = (new int[] {
            0xfcfcfd, 0xaab7fc
        });
        points = new ObjectList();
        lastShiftTime = 0L;
        wrap = false;
        looping = true;
        updateCount = 0;
        animFrame = 0;
        drawnCount = 0;
        drawLimit = 7;
    }

    /**
     * Empty pts is ignored, leaving trails and head as they were.
     */
    private void buildTrails(ObjectList pts, Tile h, boolean w)
    {
        if (pts.size() == 0)
        {
            return;
        }
        wrap = w;
        if (!w)
        {
            // sort the targets by x
            ObjectList list = pts;
            int i = pts.size();
            for (int k = 0; k < i - 1; k++)
            {
                Tile ptile = (Tile)list.elementAt(k);
                for (int l = k + 1; l < i; l++)
                {
                    Tile tile = (Tile)list.elementAt(l);
                    if (ptile.x > tile.x)
                    {
                        list.setElementAt(ptile, l);
                        list.setElementAt(tile, k);
                        ptile = tile;
                    }
                }

            }

        }
        points = pts;
        head = h;
        // Sized to the target count, so trail i belongs to target i and the head is stored only as
        // the first element of trail 0.
        trails = new ObjectList[pts.size()];
        for (int j = 0; j < trails.length; j++)
        {
            trails[j] = new ObjectList();
        }

        h.level = -1;
        trails[0].addElement(h);
        int layer = -1;
        int ia = 0;
        while (ia < pts.size()) 
        {
            int x1 = h.x;
            int y1 = h.y;
            // In wrap mode every trail after the first starts at the target just reached, forming
            // a chain from head through targets in order.
            if (w && layer != -1)
            {
                Tile source = (Tile)pts.elementAt(layer);
                x1 = source.x;
                y1 = source.y;
            }
            if (w)
            {
                layer++;
            } else
            {
                // pick a random target that has not been reached yet
                int trgid = 0;
                for (int k = 0; k < pts.size(); k++)
                {
                    if (((Tile)pts.elementAt(k)).targetId == -1)
                    {
                        trgid++;
                    }
                }

                // trgid now counts untouched targets; one is picked at random and marked with
                // targetId 0 so it is not chosen twice.
                if (trgid != 0)
                {
                    int choice = MathUtils.nextRandom(trgid);
                    int seen = 0;
                    trgid = -1;
                    for (int k = 0; k < pts.size(); k++)
                    {
                        Tile candidate = (Tile)pts.elementAt(k);
                        if (candidate.targetId == -1)
                        {
                            if (choice == seen)
                            {
                                candidate.targetId = 0;
                                trgid = k;
                                break;
                            }
                            seen++;
                        }
                    }

                } else
                {
                    trgid = -1;
                }
                layer = trgid;
            }
            // The first tip takes the last index of its list as parent: in trail 0 that is the
            // head (index 0); in an empty list it is -1, so that tip has no segment.
            int grad = trails[layer].size() - 1;
            Tile target = (Tile)pts.elementAt(layer);
            int goal = MathUtils.atan2(target.x - x1, -(target.y - y1));
            // Step length per segment; each tip b lies trglen*b from the start along a jittered
            // angle, the >> 10 dividing the product by 1024.
            int trglen = MathUtils.nextRandom(15) + 10;
            // grow jittered segments towards the target until it is reached
            for (int b = 0; ; b++)
            {
                int angle = 0;
                if (b != 0)
                {
                    angle = goal - 5 + MathUtils.nextRandom(10);
                }
                int rot = MathUtils.normalizeAngle(angle);
                int nx = trglen * b * MathUtils.cos(rot) >> 10;
                int ny = -(trglen * b * MathUtils.sin(rot)) >> 10;
                Tile tip = new Tile(x1 + nx, y1 + ny, grad++);
                trails[layer].addElement(tip);
                // Growth stops once the tip is within 20 of the target's distance from the start;
                // ia then counts that target as reached.
                if (MathUtils.distanceSquaredRoot(x1, y1, x1 + nx, y1 + ny) >= MathUtils.distanceSquaredRoot(x1, y1, target.x, target.y) - 20)
                {
                    ia++;
                    break;
                }
            }

        }
        for (int grad = 0; grad < trails.length; grad++)
        {
            int l = trails[grad].size();
            Tile end = (Tile)pts.elementAt(grad);
            // Records the last grown tip's index, then appends an extra tip exactly on the target
            // with that tip as parent, closing the gap left by the 20-unit stop.
            end.level = (byte)(trails[grad].size() - 1);
            end.targetId = -1;
            Tile tip = new Tile(end.x, end.y, end.level);
            tip.targetId = -1;
            trails[grad].addElement(tip);
            // scatter short side sparks along the trail
            for (int seg = 1; seg < l; seg++)
            {
                Tile base = (Tile)trails[grad].elementAt(seg);
                // Sparks are parented to tip seg and get targetId 0, so draw gives them the main
                // colour only, never the highlight.
                int num = MathUtils.nextRandom(2);
                for (int rand = 0; rand < num; rand++)
                {
                    int rot = 180 + MathUtils.nextRandom(180);
                    int trailLen = 5 + MathUtils.nextRandom(10);
                    int nx = trailLen * MathUtils.cos(MathUtils.normalizeAngle(rot)) >> 10;
                    int ny = -(trailLen * MathUtils.sin(MathUtils.normalizeAngle(rot))) >> 10;
                    Tile spark = new Tile(base.x + nx, base.y + ny, seg);
                    spark.targetId = 0;
                    trails[grad].addElement(spark);
                }

            }

        }

    }

    @Override
    public final void draw(ScaledGraphics g)
    {
        // animFrame cycles 0 to 11 each call, even when nothing has been built yet.
        drawnCount = 0;
        animFrame++;
        if (animFrame >= 12)
        {
            animFrame = 0;
        }
        if (trails == null)
        {
            return;
        }
        for (int i = 0; i < trails.length; i++)
        {
            for (int j = 0; j < trails[i].size(); j++)
            {
                Tile target = (Tile)trails[i].elementAt(j);
                // Tiles with level -1, such as the head, have no parent and draw nothing.
                if (target.level >= 0 && target.level < trails[i].size())
                {
                    Tile source = (Tile)trails[i].elementAt(target.level);
                    if (GameView2.isInViewport(target.x, target.y) && GameView2.isInViewport(source.x, source.y))
                    {
                        g.setColor(colors[0]);
                        g.drawLine(target.x, target.y, source.x, source.y);
                        if (target.targetId == -1)
                        {
                            g.setColor(colors[1]);
                            g.drawLine(target.x - 1, target.y, source.x - 1, source.y);
                            if (wrap && looping)
                            {
                                g.drawLine(target.x + 1, target.y, source.x + 1, source.y);
                            }
                        }
                    }
                    // Every tile with a valid parent counts, including off-screen ones; returning
                    // early also skips the flag update below for the remaining trails.
                    if (wrap && looping)
                    {
                        // reveal the trail a few segments more on each frame
                        drawnCount++;
                        if (drawnCount >= drawLimit)
                        {
                            drawLimit += 7;
                            return;
                        }
                    }
                }
            }

            // Each target's flags cycles 0 to 11, once per draw in which its trail was fully
            // walked.
            Tile point = (Tile)points.elementAt(i);
            point.flags++;
            if (point.flags >= 12)
            {
                point.flags = 0;
            }
        }

    }

    /**
     * The list is filtered in place; only the kept targets are passed on and become the effect's
     * points.
     */
    public static void spawn(ObjectList list, Tile origin, boolean wrap, int color)
    {
        WormTrail anim = new WormTrail();
        anim.colors[1] = color;
        // Walks backwards so removeElementAt does not shift unvisited elements; a target is
        // dropped when it lies 100 or more away horizontally or 50 or more vertically, and null
        // entries are kept.
        for (int i = list.size() - 1; i >= 0; i--)
        {
            Tile t = (Tile)list.elementAt(i);
            if (t != null && (MathUtils.absValue(t.x - origin.x) >= 100 || MathUtils.absValue(t.y - origin.y) >= 50))
            {
                list.removeElementAt(i);
            }
        }

        anim.buildTrails(list, origin, true);
        Effect.effects.addElement(anim);
    }

    @Override
    public final void update()
    {
        // An effect with no head, as after an empty target list, is moved to Effect.pendingQueue
        // instead of running.
        if (head == null)
        {
            Effect.pendingQueue.addElement(this);
            return;
        }
        try
        {
            if (GameView2.frameCount % 2 != 1)
            {
                return;
            }
            // buildTrails chooses targets by targetId -1 and overwrites level, so both must be
            // cleared before each rebuild.
            head.level = -1;
            head.targetId = -1;
            for (int i = 0; i < points.size(); i++)
            {
                Tile target = (Tile)points.elementAt(i);
                target.targetId = -1;
                target.level = -1;
            }

            // in wrap mode the first target periodically becomes the new head
            if (wrap && looping && points.size() > 1 && System.currentTimeMillis() / 10L - lastShiftTime > 30L)
            {
                // Time is in units of 10 ms, so the shift happens at most about every 300 ms and
                // the list shrinks by one target each time.
                lastShiftTime = System.currentTimeMillis() / 10L;
                head = (Tile)points.elementAt(0);
                points.removeElementAt(0);
            }
            buildTrails(points, head, wrap);
            // drawLimit is reset so a later reuse of this object starts revealing from 7 segments
            // again.
            if (updateCount > 3)
            {
                drawLimit = 7;
                Effect.effects.removeElement(this);
            }
            updateCount++;
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
