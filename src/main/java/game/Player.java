/*
 * Models a game character and, through static members, the local player: a lazily created
 * singleton plus shared settings and flags. Movement updates local pixel and tile coordinates
 * before sending the move through the network client, and the item helpers scan the inventory
 * array by type or category. Each update recomputes tiles and advances the animation index, and
 * draw renders a box whose colour depends on hp and marks the local player's target. reset drops
 * the singleton so the next getLocalPlayer call builds a fresh one.
 */
package game;

public class Player
{
    /**
     * Pixel size of one square tile, shared by the tile-to-pixel and pixel-to-tile conversions.
     */
    private static final int TILE = 24;

    public static Player instance;
    /**
     * update wraps animFrame at this array's first dimension, which is 1 as first allocated, so
     * the frame index stays 0 unless the array is replaced.
     */
    public static int[][][] frameOffsets = new int[1][3][3];

    public static int screenX;
    public static int screenY;
    public static int screenZ;
    public static int focusX;
    public static int focusY;
    public static int focusZ;
    public static int points;
    public static int playerId;
    public static boolean hasPending;
    public static boolean transitioning;
    public static boolean autoReturn;
    public static int eventTime;

    public static int lowHpPercent = 50;
    public static int lowMpPercent = 50;
    public static int delaySetting;
    public static int timeLimit;
    public static int livesCount;
    public static int difficulty;
    public static boolean enabledA;
    public static int limitA;
    public static boolean enabledB;
    public static int limitB;
    public static boolean enabledC;
    public static int limitC;
    public static int countD;
    public static int countE;
    public static int countF;
    public static int countG;
    public static boolean flagK;
    public static boolean flagW;
    public static boolean flagX;
    public static boolean flagY;
    public static boolean flagZ;
    public static boolean flagAa;
    public static boolean flagAb;
    public static boolean flagAc;
    public static boolean flagAd;
    public static boolean flagAe;
    public static boolean flagAf;
    public static boolean flagAg;
    public static boolean flagAh;
    public static boolean flagAi;
    public static boolean flagAj;
    public static boolean flagAk;
    public static boolean flagAl;
    public static boolean flagAm;
    public static boolean flagAn;
    public static boolean flagAo;
    public static boolean flagAp;
    public static boolean flagAq;
    public static boolean flagAr;
    public static boolean flagAs;

    public int id;
    public String name = "";
    public int typeId;
    public int posX;
    public int posY;
    public int tileX;
    public int tileY;
    public int width = 20;
    public int height = 40;
    public int hitRangeX = 10;
    public int hitRangeY = 20;
    public int facing = 1;
    public int state;
    public int action;
    public int animFrame;
    public SpriteSet effect;
    public int effectFrame = -1;

    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    public int energy;
    public int stage;
    public long currentXp;
    public long totalXp;
    public int threat;
    public int side;
    public int balance;
    public int currentCount;
    public int maxCount;
    public boolean paused;

    /**
     * Starts as an empty array, so item scans find nothing until it is replaced; null entries are
     * skipped.
     */
    public Buff[] inventory = new Buff[0];
    public Buff[] equipped = new Buff[10];
    public Buff[] buffs = new Buff[5];
    public SyncList cooldowns = new SyncList();
    public SyncList timedEffects = new SyncList();
    public SyncList questLog = new SyncList();

    public int questStage;
    public Quest quest;
    public Quest task = new Quest();
    public Quest cmd = new Quest();
    public Quest params = new Quest();
    public LevelData zone = new LevelData();

    public Player target;
    public Player lockedTarget;
    public Player focusPlayer;
    public Bounds2 focusObject;
    public boolean autoFocus;
    public Mover selectedMover;
    public Entity selectedEntity;
    public Entity summon;
    public Object pendingDialog;
    public Object pendingMenu;

    static
    {
        // Creates and discards a SyncList when the class loads; any effect comes from SyncList's
        // own initialisation.
        new SyncList();
    }

    public static Player getLocalPlayer()
    {
        if (instance == null)
        {
            instance = new Player();
        }
        return instance;
    }

    /**
     * Clears the shared session state and drops the singleton, so the next getLocalPlayer call
     * returns a new Player with default fields.
     */
    public static void reset()
    {
        hasPending = false;
        transitioning = false;
        points = 0;
        instance = null;
    }

    /**
     * Updates the local position first, then reports the same pixel coordinates to the server.
     */
    public static void moveTo(final int x, final int y)
    {
        getLocalPlayer().place(x, y);
        NetworkClient.getInstance().sendMove(x, y);
    }

    /**
     * Converts a tile to its centre pixel: tile (3, 2) becomes (84, 60), since 3 * 24 + 12 = 84
     * and 2 * 24 + 12 = 60.
     */
    public static void walkTo(final int tileX, final int tileY)
    {
        moveTo(tileX * TILE + TILE / 2, tileY * TILE + TILE / 2);
    }

    /**
     * A null target or a negative coordinate fails; a Config.maxX of zero or less disables the
     * upper x bound, otherwise posX must be below it.
     */
    public static boolean isReachable(final Player target)
    {
        return target != null && target.posX >= 0 && target.posY >= 0 && (Config.maxX <= 0 || target.posX < Config.maxX);
    }

    /**
     * Sums the matching inventory entries, each counting its speed field, or 1 when speed is zero
     * or less; entries with speed 5 and 0 give 6.
     */
    public static int getCount(final int itemId)
    {
        final Buff[] items = getLocalPlayer().inventory;
        int total = 0;
        for (int i = 0; i < items.length; ++i)
        {
            if (isItem(items[i], itemId))
            {
                total += items[i].speed > 0 ? items[i].speed : 1;
            }
        }
        return total;
    }

    /**
     * Returns the first matching entry, or null when none match.
     */
    public static Buff findItem(final int itemId)
    {
        final Player self = getLocalPlayer();
        final int index = self.indexOfItem(itemId);
        return index < 0 ? null : self.inventory[index];
    }

    /**
     * Scans questLog in order for the first record with the given layer; every element must be
     * null or an Animation2, or the cast throws.
     */
    public static Animation2 findSlot(final int kind)
    {
        final SyncList log = getLocalPlayer().questLog;
        for (int i = 0; i < log.size(); ++i)
        {
            final Animation2 record = (Animation2)log.elementAt(i);
            if (record != null && record.layer == kind)
            {
                return record;
            }
        }
        return null;
    }

    /**
     * Matches on info.typeId; a null entry or null info never matches.
     */
    private static boolean isItem(final Buff item, final int itemId)
    {
        return item != null && item.info != null && item.info.typeId == itemId;
    }

    /**
     * Derives tiles by integer division: x = 84 gives tile 3, and since Java division truncates
     * toward zero, x = -10 gives tile 0.
     */
    final void place(final int x, final int y)
    {
        this.posX = x;
        this.posY = y;
        this.tileX = x / TILE;
        this.tileY = y / TILE;
    }

    public final int indexOfItem(final int itemId)
    {
        for (int i = 0; i < this.inventory.length; ++i)
        {
            if (isItem(this.inventory[i], itemId))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Consumes one use from the first entry whose category matches and sends it; later matches are
     * ignored, and nothing is sent when none match.
     */
    public final void useSkill(final int kind)
    {
        for (int i = 0; i < this.inventory.length; ++i)
        {
            final Buff item = this.inventory[i];
            if (item != null && item.info != null && item.info.category == kind)
            {
                // The slot is emptied once speed drops to zero or below, but the local reference
                // still supplies kind and level for the send below.
                if (--item.speed <= 0)
                {
                    this.inventory[i] = null;
                }
                NetworkClient.getInstance().useItem(item.kind, item.level, 1);
                return;
            }
        }
    }

    public final void useItem(final int code, final int arg)
    {
        NetworkClient.getInstance().useItem(code, arg, 1);
    }

    /**
     * Clears this player's pending dialog and menu together with the shared hasPending flag.
     */
    public final void clearPending()
    {
        this.pendingDialog = null;
        this.pendingMenu = null;
        hasPending = false;
    }

    /**
     * Threat rises by one for each hit that does not come from a player.
     */
    public void onHit(final int ownerId, final int variant, final boolean fromPlayer, final int kind)
    {
        if (!fromPlayer)
        {
            ++this.threat;
        }
    }

    public final void onCameraReset()
    {
        this.focusObject = null;
        this.focusPlayer = null;
    }

    /**
     * Focuses the current target, or this player when there is none.
     */
    public final void applyAutoFocus()
    {
        this.focusPlayer = this.target != null ? this.target : this;
    }

    public boolean isVisible()
    {
        return MainCanvas.isInView(this.posX, this.posY);
    }

    /**
     * Keeps tiles in step with posX and posY when those fields are set directly rather than
     * through place.
     */
    public void update()
    {
        this.tileX = this.posX / TILE;
        this.tileY = this.posY / TILE;
        if (++this.animFrame >= frameOffsets.length)
        {
            this.animFrame = 0;
        }
    }

    /**
     * Draws nothing outside the view; otherwise fills a box with its bottom centre at the
     * position, so width 20 and height 40 at (100, 200) cover x 90 to 110 and y 160 to 200.
     */
    public void draw(final ScaledGraphics g)
    {
        if (!this.isVisible())
        {
            return;
        }
        // One colour while hp is positive, another at zero or below.
        g.setColor(this.hp > 0 ? 0x3366CC : 0x666666);
        g.fillRect(this.posX - (this.width >> 1), this.posY - this.height, this.width, this.height);
        // Sprite 988 is drawn 2 pixels above the box only on the player the local player currently
        // targets.
        if (instance != null && instance.target == this)
        {
            SpriteCache.drawSpriteBlend(g, 988, this.posX, this.posY - this.height - 2, 0, 33);
        }
    }
}
