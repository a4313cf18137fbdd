package unnamed;

public class RouteStage extends Behavior {
    private static String nextSceneKey;

    private int[] primaryCoords;
    private int[] secondaryCoords;
    private int[] tertiaryCoords;
    private int[] targetPos;
    private static int routeIndex;
    private static String title;
    private static int bestCount;

    static {
        RouteStage.initStrings();
        RouteStage.routeIndex = 0;
    }

    public RouteStage() {
        super();
        this.primaryCoords = new int[] {
            535,
            760
        };
        this.secondaryCoords = new int[] {
            528,
            504
        };
        this.tertiaryCoords = new int[] {
            503,
            745
        };
        this.targetPos = new int[] {
            528,
            480
        };
    }

    private static String decodeString(byte[] encoded) {
        int len = encoded.length - 2;
        byte[] res = new byte[len];
        byte[] key = new byte[] {
        };
        int i;
        for(i = 0; i < len; ++i) {
            res[i] = (byte)((encoded[i] & 0xFF ^ 13 * i & 0xFF ^ key[i * 7 + 3 & 15] & 0xFF) - (key[i & 15] & 0xFF) & 0xFF);
        }

        int csum = 0;
        for(i = 0; i < len; ++i) {
            csum = csum * 31 + (res[i] & 0xFF) & 65535;
        }

        int expected = (encoded[len] & 0xFF) << 8 | encoded[len + 1] & 0xFF;
        if(csum != expected) {
            return "";
        }

        try {
            return new String(res, 0, len, "UTF-8");
        }
        catch(Exception ex) {
            return "";
        }
    }

    void collectTargets() {

        for(int k = 0; k < GameState.units.size(); k++) {
            Unit oi = (Unit)GameState.units.elementAt(k);
            if(oi == null || oi.active) continue;
            if(oi.type.code == 347) {
               if(oi.currentX == this.tertiaryCoords[RouteStage.routeIndex] && oi.currentY == this.targetPos[RouteStage.routeIndex]) {
                   Player.current().selectedUnit = oi;
                   Account.getInstance().selectUnit(oi.typeId);
               }
            }
        }
    }

    private static void initStrings() {
        RouteStage.nextSceneKey = RouteStage.decodeString(new byte[] {
        });
        RouteStage.title = RouteStage.decodeString(new byte[] {
        });
    }

    @Override
    public String toString() {
        return RouteStage.title;
    }

    @Override
    protected void update() {
        if(Behavior.isDone()) {
            this.finish(true);
        }
        else {
            if(currentStage == Constants.expectedStage) {
                if(Player.itemCount(347) >= 99) {
                    GameBot.sendChat(RouteStage.nextSceneKey);
                    GameBot.historyString = null;
                    return;
                }

                if(Player.current().tileX != this.primaryCoords[RouteStage.routeIndex] || Player.current().tileY != this.secondaryCoords[RouteStage.routeIndex]) {
                    Player.teleport(this.primaryCoords[RouteStage.routeIndex],this.secondaryCoords[RouteStage.routeIndex]);
                    return;
                }

                this.collectTargets();
                if(Player.itemCount(347) > bestCount) {
                    bestCount = Player.itemCount(347);
                    if(++RouteStage.routeIndex >= this.primaryCoords.length) {
                        RouteStage.routeIndex = 0;
                        ++currentLevel;
                        if(currentLevel > 29) {
                            currentLevel = 0;
                        }

                        this.goTo(currentLevel);
                        return;
                    }
                }
                return;
            }

            this.goTo(42, -1, -1, -1);
        }
    }

    public void run() {
        super.reset();
        currentStage = 42;
        currentLevel = 0;
        RouteStage.bestCount = Player.itemCount(347);
    }
}
