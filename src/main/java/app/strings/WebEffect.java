/*
 * Draws a web-like effect. buildWeb grows jittered strands from a hub toward each point in a list
 * and stores each strand as a vector of nodes, where a node's extra field is the index of its
 * parent node in the same vector. draw renders each node-to-parent segment. spawn keeps only the
 * points near a centre, builds the web and registers it. update then rebuilds the web on every odd
 * frame with fresh random jitter, may move the hub along the points, and removes the effect after
 * its fifth rebuild.
 */
package app.strings;

public final class WebEffect extends Effect {

  private SyncVector points;
  /**
   * Index 0 colours every segment; index 1 colours the extra edge lines of highlighted segments,
   * and spawn replaces it.
   */
  private int[] colors = new int[] { 0xfcfcfd, 0xaab7fc };
  private PositionData origin;
  private long lastShiftTime = 0;
  private boolean growing;
  private boolean animating;
  private int frames;
  private int phase;
  private int drawCount;
  /**
   * Number of nodes draw may visit while growing and animating; it rises by 7 each time draw stops
   * early, so each frame shows seven more nodes.
   */
  private int drawLimit;

  /**
   * One node vector per point, rebuilt by every buildWeb call.
   */
  private SyncVector[] branches;

  static {
    new SyncVector();
  }

  public WebEffect() {
    points = new SyncVector();
    lastShiftTime = 0L;
    growing = false;
    animating = true;
    frames = 0;
    phase = 0;
    drawCount = 0;
    drawLimit = 7;
  }

  /**
   * With hubFirst the strands form a chain: strand 0 runs from the hub to point 0, and strand k
   * runs from point k-1 to point k. Otherwise the points are sorted by x, and each strand runs
   * from the hub to a randomly chosen unclaimed point (ownerId -1), which is then claimed with
   * ownerId 0.
   */
  private void buildWeb(SyncVector coordinates, PositionData hub, boolean hubFirst) {
    if (coordinates.size() == 0) {
      return;
    }

    growing = hubFirst;

    if (!hubFirst) {
      // order the points by ascending x
      SyncVector list = coordinates;
      int count = coordinates.size();
      for (int i = 0; i < count - 1; i++) {
        PositionData src = (PositionData) list.elementAt(i);
        for (int j = i + 1; j < count; j++) {
          PositionData dst = (PositionData) list.elementAt(j);
          if (src.x > dst.x) {
            list.setElementAt(src, j);
            list.setElementAt(dst, i);
            src = dst; // keep the smaller x as pivot
          }
        }
      }
    }

    this.points = coordinates;
    this.origin = hub;

    int n = coordinates.size();
    branches = new SyncVector[n];
    for (int i = 0; i < branches.length; i++) {
      branches[i] = new SyncVector();
    }
    // The hub sits at index 0 of strand 0 with no parent, so strand 0's first step links back to
    // it; other strands start empty, so their first node gets parent -1, which draw skips.
    hub.extra = -1;
    branches[0].addElement(hub);
    int branch = -1;
    for (int k = 0; k < coordinates.size(); k++) {
      int startX = hub.x;
      int startY = hub.y;
      PositionData target = null;
      if (hubFirst && branch != -1) {
        PositionData src = (PositionData) coordinates.elementAt(branch);
        startX = src.x;
        startY = src.y;
        branch++;
      } else if (hubFirst) {
        branch++;
      } else {
        // claim a random unclaimed point as the next target
        int candidate = 0;
        for (int c = 0; c < coordinates.size(); c++) {
          PositionData probe = (PositionData) coordinates.elementAt(c);
          if (probe.ownerId == -1) {
            candidate++;
          }
        }
        branch = -1;
        if (candidate != 0) {
          int pick = TrigMath.nextRandom(candidate);
          int running = 0;
          for (int scan = 0; scan < coordinates.size(); scan++) {
            PositionData probe = (PositionData) coordinates.elementAt(scan);
            if (probe.ownerId == -1) {
              if (pick == running) {
                branch = scan;
                probe.ownerId = 0;
                break;
              }
              running++;
            }
          }
        }
      }
      // Each new node's parent is the node added just before it.
      int seed = branches[branch].size() - 1;
      target = (PositionData) coordinates.elementAt(branch);
      int y1 = -(target.y - startY);
      int heading = TrigMath.atan2Degrees(target.x - startX, y1);
      // Step length is 10 to 24. With a step of 15 and a target 100 away, stepping stops at r = 6
      // (90 ≥ 80), giving seven nodes.
      int ring = 10 + TrigMath.nextRandom(15);
      // step outward toward the target with a jittered heading
      for (int r = 0;; r++) {
        int spread = r == 0 ? 0 : heading - 5 + TrigMath.nextRandom(10);
        spread = TrigMath.normalizeAngle(spread);
        // Shifting right by ten bits divides the product by 1024.
        int offX = TrigMath.cos(spread) * (ring * r) >> 0xa;
        int offY = -(TrigMath.sin(spread) * (ring * r)) >> 0xa;
        PositionData point = new PositionData(startX + offX, startY + offY, seed++);
        branches[branch].addElement(point);
        if (TrigMath.distance(startX, startY, startX + offX, startY + offY) >=
                TrigMath.distance(startX, startY, target.x, target.y) - 20) {
          break;
        }
      }
    }

    // close each branch at its point and scatter short side strands
    for (int z = 0; z < branches.length; z++) {
      // The size is taken before the end node and side strands are appended, so side strands hang
      // only off step nodes.
      int size = branches[z].size();
      PositionData point = (PositionData) points.elementAt(z);
      // The end node's parent is the last step node. ownerId -1 marks it for highlighting in draw
      // and also clears the claim made above.
      point.extra = (byte) (branches[z].size() - 1);
      point.ownerId = -1;
      PositionData copy = new PositionData(point.x, point.y, point.extra);
      copy.ownerId = -1;
      branches[z].addElement(copy);
      for (int b = 1; b < size; b++) {
        PositionData node = (PositionData) branches[z].elementAt(b);
        int clusterSize = TrigMath.nextRandom(2);
        for (int r = 0; r < clusterSize; r++) {
          // Side strands point 180 to 359 degrees and are 5 to 14 long; ownerId 0 gives them only
          // the base colour.
          int spread = 180 + TrigMath.nextRandom(180);
          int length = 5 + TrigMath.nextRandom(10);
          int offX = TrigMath.cos(TrigMath.normalizeAngle(spread)) * (length) >> 0xa;
          int offY = -(TrigMath.sin(TrigMath.normalizeAngle(spread)) * (length)) >> 0xa;
          PositionData filler = new PositionData(node.x + offX, node.y + offY, b);
          filler.ownerId = 0;
          branches[z].addElement(filler);
        }
      }
    }

  }

  @Override
  public final void draw(ScaledGraphics g) {
    drawCount = 0;
    // Phase cycles from 0 to 11.
    phase = (phase + 1 >= 0xc ? 0 : phase + 1);

    if (branches == null) {
      return;
    }

    for (int i = 0; i < branches.length; i++) {
      for (int j = 0; j < branches[i].size(); j++) {
        PositionData current = (PositionData) branches[i].elementAt(j);

        // A node whose parent index falls outside its strand, such as -1, draws nothing.
        if (current.extra < 0 || current.extra >= branches[i].size()) {
          continue;
        }

        PositionData parent = (PositionData) branches[i].elementAt(current.extra);
        if (GameCanvas.isInView(current.x, current.y) && GameCanvas.isInView(parent.x, parent.y)) {
          g.setDrawColor(colors[0]);
          g.drawScaledLine(current.x, current.y, parent.x, parent.y);

          if (current.ownerId == -1) {
            g.setDrawColor(colors[1]);
            g.drawScaledLine(current.x - 1, current.y, parent.x - 1, parent.y);

            if (growing && animating) {
              g.drawScaledLine(current.x + 1, current.y, parent.x + 1, parent.y);
            }

          }
        }

        // While growing and animating, drawing stops after drawLimit nodes, so the web appears
        // step by step.
        if (growing && animating) {
          drawCount++;
          if (drawCount >= drawLimit) {
            drawLimit += 7;
            return;
          }

        }
      }

      PositionData source = ((PositionData) points.elementAt(i));
      PositionData point = source;
      // Each fully drawn strand advances its point's flags through 0 to 11.
      point.flags++;
      if (point.flags >= 0xc) {
        point.flags = 0;
      }

    }

  }

  public static void spawn(SyncVector coordinates, PositionData centre, boolean hubFirst,
          int color) {
    WebEffect web = new WebEffect();
    web.colors[1] = color;
    for (int i = 0; i < coordinates.size(); i++) {
      PositionData point = (PositionData) coordinates.elementAt(i);
      if (point != null) {
        // Points within 100 horizontally and 50 vertically of the centre are kept; others are
        // removed before building.
        if (TrigMath.abs(point.x - centre.x) < 100 && TrigMath.abs(point.y - centre.y) < 50) {
          continue;
        }

        coordinates.removeElementAt(i);
      }
    }

    web.buildWeb(coordinates, centre, true);
    activeEffects.addElement(web);
  }

  @Override
  public final void update() {
    // Without a hub nothing is built; the effect is only added to layerU.
    if (origin == null) {
      layerU.addElement(this);
      return;
    }
    try {
      // The rebuild runs only on odd frame counts.
      if (GameCanvas.frameCounter % 2 != 1) {
        return;
      }
      // Clearing extra and ownerId gives buildWeb unclaimed points and a parentless hub.
      origin.extra = -1;
      origin.ownerId = -1;
      int i = 0;
      for (; i < points.size(); i++) {
        PositionData point;
        point = (PositionData) points.elementAt(i);
        point.ownerId = -1;
        point.extra = -1;
      }

      // Time is in 10 ms units, so the hub moves to the next point at most every 300 ms, using up
      // that point.
      if (growing && animating && points.size() > 1 &&
              System.currentTimeMillis() / 10L - lastShiftTime > 30L) {
        lastShiftTime = System.currentTimeMillis() / 10L;
        origin = (PositionData) points.elementAt(0);
        points.removeElementAt(0);
      }
      buildWeb(points, origin, growing);
      // frames counts rebuilds; the fifth rebuild removes the effect.
      if (frames > 3) {
        drawLimit = 7;
        activeEffects.removeElement(this);
      }
      frames++;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
