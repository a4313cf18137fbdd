/*
 * Builds and draws a short-lived, randomly jagged bolt that runs from a root position out to a set
 * of target points. `build` turns the points into one list of segment positions per target, where
 * each position's `level` is the index of its parent in the same list. `render` joins each
 * position to that parent. In sequential mode it reveals seven more segments each frame. `update`
 * rebuilds the shape on odd frames, so the bolt flickers, and drops the task after the fifth
 * rebuild. `spawn` filters the targets near an origin and registers a new effect.
 */
package game;

public final class BranchEffect extends Task {

    private SyncList points;
    private boolean sequential;
    private int frameCount;
    private Position root;
    /**
     * Index 0 is the colour of every segment; index 1 is the extra offset line drawn only beside
     * leaf segments, and `spawn` overwrites it.
     */
    private int[] colors = new int[]{ 0xFCFCFD, 0xAAB7FC };
    /**
     * Cycles from 0 to 11 once per `render`.
     */
    private int phase;
    private int drawCount;
    /**
     * Segment budget for the progressive reveal; it grows by 7 each frame and goes back to 7 when
     * the effect is removed.
     */
    private int drawLimit;
    /**
     * One list per target point, filled by `build`.
     */
    private SyncList[] branches;
    /**
     * Time in hundredths of a second, which is `currentTimeMillis` divided by 10.
     */
    private long lastTick;
    private boolean animate;

    static {
        new SyncList();
    }

    public BranchEffect() {
        this.points = new SyncList();
        this.lastTick = 0L;
        this.sequential = false;
        this.animate = true;
        this.frameCount = 0;
        this.phase = 0;
        this.drawCount = 0;
        this.drawLimit = 7;
    }

    @Override
    public final void render(ScaledGraphics g) {
        // The reveal count restarts every frame, so the whole budget is redrawn from the first
        // branch.
        this.drawCount = 0;
        this.phase++;

        if (this.phase >= 12) {
            this.phase = 0;
        }

        if (this.branches != null) {
            for (int brIdx = 0; brIdx < this.branches.length; brIdx++) {
                for (int jdx = 0; jdx < this.branches[brIdx].size(); jdx++) {
                    Position segPos;
                    // A level of -1 marks a position that only serves as a parent, such as the
                    // root or the first spine point of a later branch, so no line is drawn from
                    // it.
                    if ((segPos = (Position)this.branches[brIdx].elementAt(jdx)).level >= 0 && segPos.level < this.branches[brIdx].size()) {
                        Position parentPos = (Position)this.branches[brIdx].elementAt(segPos.level);

                        if (MainCanvas.isInView(segPos.x, segPos.y) && MainCanvas.isInView(parentPos.x, parentPos.y)) {
                            g.setColor(this.colors[0]);
                            g.drawLine(segPos.x, segPos.y, parentPos.x, parentPos.y);

                            // Leaves have slot -1. They get a second line one pixel to the left,
                            // and in animated sequential mode a third on the right, which makes
                            // them look thicker.
                            if (segPos.slot == -1) {
                                g.setColor(this.colors[1]);
                                g.drawLine(segPos.x - 1, segPos.y, parentPos.x - 1, parentPos.y);

                                if (this.sequential && this.animate) {
                                    g.drawLine(segPos.x + 1, segPos.y, parentPos.x + 1, parentPos.y);
                                }
                            }
                        }

                        // progressive reveal: stop after drawLimit segments this frame
                        if (this.sequential && this.animate) {
                            // Segments count even when off screen. With a limit of 7 the first
                            // frame stops after 7 segments, the next after 14, and so on, until
                            // every segment fits.
                            if (++this.drawCount >= this.drawLimit) {
                                this.drawLimit += 7;

                                return;
                            }
                        }
                    }
                }

                // Advances the point's own 0–11 counter, but only for branches fully walked this
                // frame; an early return above skips it.
                Position ptPos;
                (ptPos = (Position)this.points.elementAt(brIdx)).state++;

                if (ptPos.state >= 12) {
                    ptPos.state = 0;
                }
            }
        }
    }

    private void build(SyncList pts, Position rootPos, boolean seq) {
        if (pts.size() != 0) {
            this.sequential = seq;

            // Without a chain order, targets are sorted by ascending x using exchange passes that
            // keep the current minimum in `_p1`.
            if (!this.sequential) {
                // Bubble sort pts by x ascending
                SyncList _pts;
                int _ptsLen;
                Position _p1, _p2;

                for (int _i = 0; _i < (_ptsLen = (_pts = pts).size()) - 1; _i++) {
                    _p1 = (Position)_pts.elementAt(_i);

                    for (int _j = _i + 1; _j < _ptsLen; _j++) {
                        _p2 = (Position)_pts.elementAt(_j);

                        if (_p1.x > _p2.x) {
                            _pts.setElementAt(_p1, _j);
                            _pts.setElementAt(_p2, _i);
                            _p1 = _p2;
                        }
                    }
                }
            }

            this.points = pts;
            this.root = rootPos;
            this.branches = new SyncList[pts.size()];

            for (int bIdx = 0; bIdx < this.branches.length; bIdx++) {
                this.branches[bIdx] = new SyncList();
            }

            // The root sits at index 0 of branch 0 with no parent.
            rootPos.level = -1;
            this.branches[0].addElement(rootPos);

            int startBranch = -1;

            for (int k = 0; k < pts.size(); k++) {
                int startX = rootPos.x;
                int startY = rootPos.y;

                // In sequential mode each branch starts at the previous target, so the bolt hops
                // from point to point instead of fanning out from the root.
                if (this.sequential && startBranch != -1) {
                    Position prev = (Position)pts.elementAt(startBranch);
                    startX = prev.x;
                    startY = prev.y;
                }

                if (this.sequential) {
                    startBranch++;
                } else {
                    SyncList _pts2 = pts;
                    int _cnt = 0;

                    for (int si = 0; si < _pts2.size(); si++) {
                        // Counts the targets still unused (slot -1) and then picks one of them at
                        // random, marking it with slot 0 so each target gets one spine.
                        if (((Position)_pts2.elementAt(si)).slot == -1) {
                            _cnt++;
                        }
                    }

                    if (_cnt != 0) {
                        int pick = MathUtil.nextRandom(_cnt);
                        int ci = 0;
                        startBranch = -1;

                        for (int si2 = 0; si2 < _pts2.size(); si2++) {
                            Position pp;
                            if ((pp = (Position)_pts2.elementAt(si2)).slot == -1) {
                                if (pick == ci) {
                                    pp.slot = 0;  // mark used
                                    startBranch = si2;

                                    break;
                                }

                                ci++;
                            }
                        }
                    } else {
                        startBranch = -1;
                    }
                }

                // The first new position links to the current last element; in an empty list that
                // gives -1, meaning no parent.
                int depth = this.branches[startBranch].size() - 1;
                Position target;

                // The y difference is negated to turn screen coordinates, where y points down,
                // into the angle's coordinates, where y points up; `dy` negates back.
                int angle = MathUtil.angleOf((target = (Position)pts.elementAt(startBranch)).x - startX,
                        -(target.y - startY));
                int len = MathUtil.nextRandom(15) + 10;

                int seg = 0;

                while (true) {
                    // Step 0 always lies on the start point. Later steps jitter around the
                    // heading, so the spine zigzags.
                    int ang = seg == 0 ? 0 : angle - 5 + MathUtil.nextRandom(10);

                    int normalized = MathUtil.normalizeAngle(ang);
                    // Step `seg` lies `len*seg` pixels out, and the shift by 10 divides out the
                    // fixed-point scale of the cosine.
                    int dx = len * seg * MathUtil.cos(normalized) >> 10;
                    int dy = -(len * seg * MathUtil.sin(normalized)) >> 10;

                    Position pos = new Position(startX + dx, startY + dy, depth++);
                    this.branches[startBranch].addElement(pos);

                    // The spine stops about 20 px short of the target. For example, with a target
                    // 100 px away and `len` 20, it stops at step 4, near 80 px; the leaf added
                    // later closes the gap.
                    if (MathUtil.distance(startX, startY, startX + dx, startY + dy)
                            >= MathUtil.distance(startX, startY, target.x, target.y) - 20) {
                        break;
                    }

                    seg++;
                }
            }

            for (int bi = 0; bi < this.branches.length; bi++) {
                int cnt = this.branches[bi].size();
                // The target records the index of its spine's last point and becomes a leaf; the
                // copy appended below draws the leaf segment.
                Position lastPt;
                (lastPt = (Position)pts.elementAt(bi)).level = (byte)(this.branches[bi].size() - 1);
                lastPt.slot = -1; // mark as leaf
                Position leaf = new Position(lastPt.x, lastPt.y, lastPt.level);
                leaf.slot = -1;
                this.branches[bi].addElement(leaf);

                for (int m = 1; m < cnt; m++) {
                    Position prev = (Position)this.branches[bi].elementAt(m);
                    // Each spine point after the first randomly gets a twig whose level `m` joins
                    // it to that spine point. Twigs have slot 0, so they are drawn in the first
                    // colour only.
                    int numBranches = MathUtil.nextRandom(2);

                    for (int bi2 = 0; bi2 < numBranches; bi2++) {
                        // The twig angles lie in the lower half-turn, so twigs hang below the
                        // spine in screen terms.
                        int ang2 = 180 + MathUtil.nextRandom(180);
                        int len2 = 5 + MathUtil.nextRandom(10);
                        int dx2 = len2 * MathUtil.cos(MathUtil.normalizeAngle(ang2)) >> 10;
                        int dy2 = -(len2 * MathUtil.sin(MathUtil.normalizeAngle(ang2))) >> 10;

                        Position sub = new Position(prev.x + dx2, prev.y + dy2, m);
                        sub.slot = 0;  // branch sub-segment
                        this.branches[bi].addElement(sub);
                    }
                }
            }
        }
    }

    @Override
    public final void update() {
        // Without a root the effect cannot be built yet, so it is queued on `updateLock` instead.
        if (this.root == null) {
            updateLock.addElement(this);
        } else {
            try {
                // Rebuilding only on odd frames halves the flicker rate.
                if (MainCanvas.frameCounter % 2 == 1) {
                    this.root.level = -1;
                    this.root.slot = -1;

                    // Resets the slot and level of every target to -1 so that the next `build`
                    // treats all of them as unused again.
                    for (int i = 0; i < this.points.size(); i++) {
                        Position p;
                        (p = (Position)this.points.elementAt(i)).slot = -1;
                        p.level = -1;
                    }

                    // Roughly every 300 ms the first target becomes the new root, so the animated
                    // chain creeps forward one hop.
                    if (this.sequential && this.animate && this.points.size() > 1 && System.currentTimeMillis() / 10L - this.lastTick > 30L) {
                        this.lastTick = System.currentTimeMillis() / 10L;
                        this.root = (Position)this.points.elementAt(0);
                        this.points.removeElementAt(0);
                    }

                    // Each rebuild picks new random lengths, jitter and twigs, so the shape
                    // changes every time.
                    build(this.points, this.root, this.sequential);

                    // `frameCount` is checked before it is incremented, so the effect is removed
                    // after its fifth rebuild.
                    if (this.frameCount > 3) {
                        this.drawLimit = 7;

                        tasks.removeElement(this);
                    }

                    this.frameCount++;
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
    }

    /**
     * Creates an effect whose leaf colour is `color`. It keeps only the targets within 100 px
     * horizontally and 50 px vertically of `origin`, then builds them as a chain and adds the
     * effect to `tasks`.
     */
    public static void spawn(SyncList list, Position origin, boolean flag, int color) {
        BranchEffect effect;
        (effect = new BranchEffect()).colors[1] = color;

        for (int j = 0; j < list.size(); j++) {
            Position entry;
            if ((entry = (Position)list.elementAt(j)) != null
                    && (MathUtil.absolute(entry.x - origin.x) >= 100 || MathUtil.absolute(entry.y - origin.y) >= 50)) {
                list.removeElementAt(j);
                // Stepping back re-examines the entry that shifted into the removed slot.
                j--;
            }
        }

        effect.build(list, origin, true);
        tasks.addElement(effect);
    }
}
