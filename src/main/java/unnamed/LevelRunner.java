/*
 * Runs numbered levels inside level areas, one move per step() call, until the stored level goes
 * past 20. Outside a level area it travels to targetArea, which falls back to area 1 when that is
 * not a level area, or it works on the current task while standing in the task's level area.
 * Inside a level area the current task moves through three cases: start it when there is none,
 * close it when progress has reached the goal (this needs a free slot), or leave and retry when it
 * is unfinished. The level counter is static and shared by all instances, and parseLevel sets it
 * from text lines while restart resets it to 0.
 */
package unnamed;

public final class LevelRunner extends Behavior {
    private static String limitMarker;
    private static String markerStart;
    private static String markerEnd;
    private static String startMessage;
    private static String suffix;
    private static String noSlotsMessage;
    private static String finishedMessage;
    private static String unfinishedMessage;
    private static String limitMessage;
    private static String levelPrefix;
    /**
     * Built after the marker strings are decoded: index 0 is the limit line, and indexes 1 and 2
     * bracket the level number.
     */
    private static String[] markers;
    public static boolean enabled;
    /**
     * Static, so parseLevel, restart and every instance share one counter.
     */
    private static int level;
    private ItemInfo currentTask;

    static {
        initStrings();
        // Must run after initStrings, or the markers array would capture the marker fields before
        // they are set.
        initMarkers();
        new ObjectList();
    }

    @Override
    public final void step() {
        // A level of 21 or more stops the runner; parseLevel sets 21 directly when it sees the
        // limit marker.
        if (LevelRunner.level > 20) {
            GameBot.sendChat(LevelRunner.limitMessage);
            GameBot.popState();
        } else {
            if (this.isInterrupted(Player.current())) {
                Behavior.setRunning(false);
            } else if (Constants.isLevelArea(Constants.currentArea)) {
                if (this.currentTask == null) {
                    // The start message names level + 1, while the finished and unfinished
                    // messages name level as stored. For example, a stored level of 3 is announced
                    // as 4 here.
                    GameBot.sendChat(String.valueOf(String.valueOf(LevelRunner.startMessage)).concat(String.valueOf(LevelRunner.level + 1)).concat(String.valueOf(LevelRunner.suffix)));
                    GameState.selectOption(25, 1, 0);
                    Sync.notifyLevelStart();
                    this.currentTask = Player.getTask(0);
                } else if (this.currentTask.progress >= this.currentTask.goal) {
                    // A finished task is closed only when at least one free slot exists; otherwise
                    // it only sends a chat message, and the next call tries again.
                    if (GameBot.countFreeSlots() <= 0) {
                        GameBot.sendChat(LevelRunner.noSlotsMessage);
                    } else {
                        GameBot.sendChat(String.valueOf(String.valueOf(LevelRunner.finishedMessage)).concat(String.valueOf(LevelRunner.level)).concat(String.valueOf(LevelRunner.suffix)));
                        GameState.selectOption(25, 1, 2);
                        this.currentTask = null;
                    }
                } else {
                    GameBot.sendChat(String.valueOf(String.valueOf(LevelRunner.unfinishedMessage)).concat(String.valueOf(LevelRunner.level)).concat(String.valueOf(LevelRunner.suffix)));
                    GameState.selectOption(25, 1, 3);
                    Constants.leaveArea();
                    this.goToSpot(targetSpot);
                }
            } else {
                // The task's level field is compared with the area, so the task is worked only
                // while standing in that area, by interacting with its cost value.
                if (this.currentTask != null && Constants.currentArea == this.currentTask.level) {
                    if (this.currentTask.progress >= this.currentTask.goal) {
                        Behavior.finishTask();
                    } else {
                        this.interact(this.currentTask.cost, 1);
                    }
                    return;
                }
                if (Constants.currentArea != targetArea) {
                    // A target area that is not a level area falls back to area 1.
                    if (!Constants.isLevelArea(targetArea)) {
                        targetArea = 1;
                    }

                    this.travel(targetArea, -2, -1, -1);
                    return;
                }
            }

        }
    }

    private static void initMarkers() {
        LevelRunner.markers = new String[]{LevelRunner.limitMarker, LevelRunner.markerStart, LevelRunner.markerEnd};
    }

    @Override
    public final String toString() {
        return new StringBuilder(LevelRunner.levelPrefix).append(LevelRunner.level).append(LevelRunner.suffix).toString();
    }

    /**
     * For a line that has the start marker, then " 7 ", then the end marker, the text between them
     * is trimmed to "7" and level becomes 7. If the end marker is missing or the number does not
     * parse, level is left unchanged.
     */
    public static void parseLevel(String line) {
        if (line.equals(LevelRunner.markers[0])) {
            // 21 is just above the limit of 20 checked in step, so the next call stops the runner.
            LevelRunner.level = 21;
            Sync.notifyLimitReached();
        } else {
            int start;
            if ((start = line.indexOf(LevelRunner.markers[1])) >= 0) {
                // The end marker is searched for only after the start marker, so an end marker
                // that appears earlier in the line is skipped.
                int end = line.indexOf(LevelRunner.markers[2], start + LevelRunner.markers[1].length());
                if (end < 0) {
                    return;
                }
                line = line.substring(start + LevelRunner.markers[1].length(), end).trim();

                try {
                    LevelRunner.level = Integer.parseInt(line);
                } catch (NumberFormatException ignored) {
                }

            }
        }
    }

    @Override
    public final void resetState() {
        this.currentTask = Player.getTask(0);
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeBytes(byte[] data) {
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};

        int pos;
        for(pos = 0; pos < length; ++pos) {
            decoded[pos] = (byte)(((data[pos] & 255 ^ pos * 13 & 255 ^ key[pos * 7 + 3 & 15] & 255) - (key[pos & 15] & 255)) & 255);
        }

        int hash = 0;

        for(pos = 0; pos < length; ++pos) {
            hash = (hash * 31 + (decoded[pos] & 255)) & '\uffff';
        }

        int expected = (data[length] & 255) << 8 | data[length + 1] & 255;
        if (hash != expected) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            }
            catch (Exception e) {
                return "";
            }
        }
    }

    public final void restart() {
        // level is static, so resetting it here resets it for every instance.
        this.level = 0;
        this.currentTask = Player.getTask(0);
        super.reset();
        // Starts from the current area when it is a level area, otherwise from area 1.
        if (Constants.isLevelArea(Constants.currentArea)) {
            targetArea = Constants.currentArea;
        } else {
            targetArea = 1;
        }

    }

    private static void initStrings() {
        limitMarker = decodeBytes(new byte[]{});
        markerStart = decodeBytes(new byte[]{});
        markerEnd = decodeBytes(new byte[]{});
        startMessage = decodeBytes(new byte[]{});
        suffix = decodeBytes(new byte[]{});
        noSlotsMessage = decodeBytes(new byte[]{});
        finishedMessage = decodeBytes(new byte[]{});
        unfinishedMessage = decodeBytes(new byte[]{});
        limitMessage = decodeBytes(new byte[]{});
        levelPrefix = decodeBytes(new byte[]{});
    }
}
