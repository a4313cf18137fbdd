// Stand-in for the game server, written from the client's code: the state it keeps (accounts, characters,
// maps with monsters, NPCs and drops, inventory and gold, parties, quest counters) and the rules that
// answer each request from that state. All methods run under the world's lock.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class World {
    public static final int TILE = 24;
    public static final int BAG_SIZE = 20;
    public static final int FIRST_HERO_ID = 100;
    static final int FIRST_UNIT_ID = 10000;
    public static final long RESPAWN_MS = 2000L;
    static final int FLOOR = 0;
    static final int WALL = 1;
    static final int PORTAL = 2;
    static final int ATTACK_RANGE = 96;
    static final int PICK_RANGE = 64;
    static final int STATUS_SECONDS = 30;
    static final int SKILL_STRIKE = 1;
    static final int SKILL_MEND = 2;

    // The storyline quests the client's ActionTask/ActionState walk through, stage by stage: each step is
    // {kind, a, b}; the quest NPC of the town gives a stage's quest and takes it back at its RETURN step.
    static final int CHOOSE = 0;
    static final int ANSWER = 1;
    static final int USE = 2;
    static final int KILL = 3;
    static final int VISIT = 4;
    static final int RETURN = 5;
    static final int COMMAND = 6;
    public static final int STORY_MAP = 0;
    public static final int TUTORIAL_OBJECT = 20;
    public static final int SUMMON_ITEM = 9;
    static final int[][][] STORY = {
        {{CHOOSE, 0}, {RETURN}},
        {{ANSWER, 1}, {ANSWER, 0}, {ANSWER, 1}, {ANSWER, 2}, {ANSWER, 0}, {RETURN}},
        {{USE, 194}, {KILL, 22, 0}, {RETURN}},
        {{COMMAND, 9}, {USE, 23}, {KILL, 23, 1}, {KILL, 23, 2}, {RETURN}},
        {{KILL, 21, -1}, {KILL, 21, 3}, {KILL, 23, 4}, {RETURN}},
        {{KILL, 20, 3}, {KILL, 20, 54}, {RETURN}},
        {{KILL, 26, -1}, {VISIT, 2}, {VISIT, 71}, {VISIT, 26}, {RETURN}},
        {{KILL, 71, -1}, {ANSWER, 1}, {ANSWER, 0}, {ANSWER, 1}, {ANSWER, 1}, {ANSWER, 2}, {ANSWER, 2}, {ANSWER, 0},
            {ANSWER, 2}, {ANSWER, 2}, {ANSWER, 1}, {ANSWER, 0}, {ANSWER, 1}, {ANSWER, 2}, {ANSWER, 2}, {ANSWER, 1}, {RETURN}},
        {{KILL, 26, -1}, {CHOOSE, 0}, {RETURN}},
        {{KILL, 28, -1}, {RETURN}},
        {{KILL, 28, 5}, {RETURN}},
        {{KILL, 28, -1}, {RETURN}},
        {{KILL, 3, -1}, {RETURN}},
        {{KILL, 4, -1}, {RETURN}},
        {{KILL, 29, -1}, {RETURN}},
        {{KILL, 63, -1}, {RETURN}},
        {{KILL, 63, -1}, {RETURN}},
    };

    public static final class Account {
        public String name;
        public String password;
        public String email;
        public String[] profile;
        public boolean guest;
        public int code;
        public Hero hero;
    }

    public static final class Item {
        public int uid;
        public ItemType type;
        public int count;
        public int tier;
    }

    public static final class ItemType {
        public short id;
        public byte category;
        public String name;
        public int price;
        public int heal;
        public int mana;
        public boolean stackable;
        public int summon;
    }

    public static final class MonsterType {
        public short id;
        public String name;
        public int level;
        public int maxHp;
        public int xp;
        public short loot;
    }

    public static final class Monster {
        public int id;
        public MonsterType type;
        public int homeX;
        public int homeY;
        public int x;
        public int y;
        public int hp;
        public long respawnAt;
        public boolean summoned;
    }

    public static final class NpcDef {
        public byte kind;
        public String label;
        public String[] options;
    }

    public static final class Npc {
        public int id;
        public int def;
        public int x;
        public int y;
    }

    public static final class Drop {
        public int id;
        public ItemType type;
        public int x;
        public int y;
    }

    public static final class MapDef {
        public int id;
        public String name;
        public byte kind;
        public int cols;
        public int rows;
        public byte[] tiles;
        public int left = -1;
        public int right = -1;
        public int spawnX;
        public int spawnY;
        public int flags;
        public final List<Monster> monsters = new ArrayList<Monster>();
        public final List<Npc> npcs = new ArrayList<Npc>();
        public final List<Drop> drops = new ArrayList<Drop>();

        public int width() {
            return cols * TILE;
        }

        public int tile(int x, int y) {
            return tiles[(y / TILE) * cols + x / TILE];
        }
    }

    public static final class Party {
        public final List<Hero> members = new ArrayList<Hero>();
    }

    public static final class Hero {
        public int id;
        public String name;
        public int group;
        public int classId;
        public int map;
        public int zone;
        public int x;
        public int y;
        public int level = 1;
        public int hp;
        public int maxHp;
        public int mp;
        public int maxMp;
        public long xp;
        public int gold;
        public final Item[] bag = new Item[BAG_SIZE];
        public int questStage;
        public int[][] story;
        public int storyStep;
        public int kills;
        public int taskTarget = -1;
        public int taskProgress;
        public int taskGoal;
        public Party party;
        public Hero invitedBy;
        public Hero partner;
        public String newName;
        public int topic;
        public List<Post> listed;
        public Hero friendRequest;
        public final List<String> friends = new ArrayList<String>();
        public int serving;
        public int bank;
        public boolean unlocked;
        public Session session;
        public Npc talkingTo;
        public boolean shopOpen;
        public int towerLevel;
        public int towerProgress;
        public int towerGoal;
        public boolean towerArmed;
        public Hero selected;
        public Hero castOn;
        public int buffs;
        public int stance;
        public Trade trade;
        public int appraised;
        public int energy;
        public int storyKind;
        public int craftKind;
    }

    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    final Map<Integer, MapDef> maps = new LinkedHashMap<Integer, MapDef>();
    final List<ItemType> itemTypes = new ArrayList<ItemType>();
    final List<MonsterType> monsterTypes = new ArrayList<MonsterType>();
    final List<NpcDef> npcDefs = new ArrayList<NpcDef>();
    final List<Session> sessions = new ArrayList<Session>();
    private final Random random = new Random();
    private int nextHeroId = FIRST_HERO_ID;
    private int nextUnitId = FIRST_UNIT_ID;
    private int nextItemId = 1;
    private int storyNpc;
    private int tutorialObject;

    public World() {
        item(1, 16, "red potion", 10, 30, 0, true);
        item(2, 17, "blue potion", 10, 0, 20, true);
        item(3, 40, "pelt", 4, 0, 0, true);
        item(4, 40, "fang", 8, 0, 0, true);
        item(5, 0, "sword", 100, 0, 0, false);
        item(6, 41, "crystal", 20, 0, 0, true);
        monster(1, "slime", 1, 20, 10, 3);
        monster(2, "wolf", 3, 40, 25, 4);
        monster(3, "golem", 6, 90, 60, 6);
        npcDef(5, "shop", new String[] {"buy", "leave"});
        npcDef(1, "elder", new String[] {"task", "leave"});
        npcDef(13, "gate", new String[] {"town", "field", "cave"});
        storyNpc = npcDefs.size();
        npcDef(2, "", new String[] {""});
        tutorialObject = npcDefs.size();
        npcDef(TUTORIAL_OBJECT, "", new String[0]);
        item(23, 20, "", 0, 0, 0, false);
        item(194, 20, "", 0, 0, 0, false);
        item(219, 20, "", 0, 0, 0, false);
        item(220, 41, "", 1, 0, 0, true);
        item(266, 20, "", 0, 0, 0, false);
        item(267, 20, "", 0, 0, 0, false);
        item(280, 20, "", 0, 0, 0, false);
        item(347, 41, "", 1, 0, 0, true);
        item(SUMMON_ITEM, 20, "", 0, 0, 0, true);
        itemType(SUMMON_ITEM).summon = 1;

        MapDef town = map(0, "town", 0, 20, 12, -1, 1);
        npc(town, 0, 6, 4);
        npc(town, 1, 9, 4);
        npc(town, 2, 12, 4);
        npc(town, storyNpc, 15, 4);
        desks(town);
        MapDef field = map(1, "field", 1, 30, 12, 0, 2);
        for (int i = 0; i < 5; i++) {
            spawn(field, 1, 6 + i * 4, 4 + i % 3);
        }
        for (int i = 0; i < 3; i++) {
            spawn(field, 2, 8 + i * 6, 8);
        }
        MapDef cave = map(2, "cave", 6, 24, 12, 1, -1);
        for (int i = 0; i < 4; i++) {
            spawn(cave, 3, 6 + i * 4, 5 + i % 2);
        }
        town.flags = TASK_BOARD;
        field.flags = TASK_BOARD;
        MapDef tower = map(TOWER_MAP, "tower", 0, 16, 10, -1, -1);
        for (int i = 0; i < 3; i++) {
            spawn(tower, TOWER_MONSTER, 5 + i * 3, 3 + i);
        }
        item(SPECIAL_ITEM, 20, "scroll", 6, 0, 0, false);
        item(EVENT_TOKEN, 19, "token", 0, 0, 0, true);
    }

    private void item(int id, int category, String name, int price, int heal, int mana, boolean stackable) {
        ItemType type = new ItemType();
        type.id = (short) id;
        type.category = (byte) category;
        type.name = name;
        type.price = price;
        type.heal = heal;
        type.mana = mana;
        type.stackable = stackable;
        itemTypes.add(type);
    }

    private void monster(int id, String name, int level, int maxHp, int xp, int loot) {
        MonsterType type = new MonsterType();
        type.id = (short) id;
        type.name = name;
        type.level = level;
        type.maxHp = maxHp;
        type.xp = xp;
        type.loot = (short) loot;
        monsterTypes.add(type);
    }

    private void npcDef(int kind, String label, String[] options) {
        NpcDef def = new NpcDef();
        def.kind = (byte) kind;
        def.label = label;
        def.options = options;
        npcDefs.add(def);
    }

    private MapDef map(int id, String name, int kind, int cols, int rows, int left, int right) {
        MapDef map = new MapDef();
        map.id = id;
        map.name = name;
        map.kind = (byte) kind;
        map.cols = cols;
        map.rows = rows;
        map.left = left;
        map.right = right;
        map.tiles = new byte[cols * rows];
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                int tile = FLOOR;
                if (y == 0 || y == rows - 1) {
                    tile = WALL;
                } else if (x == 0) {
                    tile = left < 0 ? WALL : PORTAL;
                } else if (x == cols - 1) {
                    tile = right < 0 ? WALL : PORTAL;
                }
                map.tiles[y * cols + x] = (byte) tile;
            }
        }
        map.spawnX = center(3);
        map.spawnY = center(rows / 2);
        maps.put(Integer.valueOf(id), map);
        return map;
    }

    private static int center(int tile) {
        return tile * TILE + TILE / 2;
    }

    private void npc(MapDef map, int def, int tileX, int tileY) {
        Npc npc = new Npc();
        npc.id = unitId();
        npc.def = def;
        npc.x = center(tileX);
        npc.y = center(tileY);
        map.npcs.add(npc);
    }

    private void spawn(MapDef map, int type, int tileX, int tileY) {
        Monster monster = new Monster();
        monster.id = unitId();
        monster.type = monsterType(type);
        monster.homeX = monster.x = center(tileX);
        monster.homeY = monster.y = center(tileY);
        monster.hp = monster.type.maxHp;
        map.monsters.add(monster);
    }

    /** Unit and drop ids: the client keeps them in a short. */
    private int unitId() {
        if (nextUnitId >= Short.MAX_VALUE) {
            nextUnitId = FIRST_UNIT_ID + 1000;
        }
        return nextUnitId++;
    }

    ItemType itemType(int id) {
        for (ItemType type : itemTypes) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }

    MonsterType monsterType(int id) {
        for (MonsterType type : monsterTypes) {
            if (type.id == id) {
                return type;
            }
        }
        if (id < 0) {
            return null;
        }
        monster(id, "monster " + id, 1, 20, 10, 3);
        return monsterTypes.get(monsterTypes.size() - 1);
    }

    /** A map the client travels to that the world has not laid out yet: a walled field of 40x30 tiles, with the
     *  monsters the storyline hunts there (slimes where it names none) and the objects the bot tasks use there. */
    private MapDef generate(int id) {
        MapDef map = map(id, "map " + id, 1, 40, 30, -1, -1);
        List<Integer> types = new ArrayList<Integer>();
        for (int[][] stage : STORY) {
            for (int[] step : stage) {
                if (step[0] == KILL && step[1] == id && step[2] >= 0 && !types.contains(Integer.valueOf(step[2]))) {
                    types.add(Integer.valueOf(step[2]));
                }
            }
        }
        int hunt = eventHunt(id);
        if (hunt >= 0) {
            types.add(Integer.valueOf(hunt));
        }
        if (types.isEmpty()) {
            types.add(Integer.valueOf(1));
        }
        for (int i = 0; i < 4 * types.size(); i++) {
            spawn(map, types.get(i % types.size()).intValue(), 8 + i % 4 * 6, 6 + i / 4 * 4);
        }
        if (id == 20) {
            npc(map, tutorialObject, 10, 5);
        }
        if (id == 42) {
            drop(map, 347, 503, 528);
            drop(map, 347, 745, 480);
        }
        return map;
    }

    private void drop(MapDef map, int type, int x, int y) {
        Drop drop = new Drop();
        drop.id = unitId();
        drop.type = itemType(type);
        drop.x = x;
        drop.y = y;
        map.drops.add(drop);
    }

    public synchronized MapDef mapDef(int id) {
        return maps.get(Integer.valueOf(id));
    }

    /** Puts count items of a type in a hero's bag (as a quest or a shop would) and tells the client. */
    public synchronized void stock(String heroName, int typeId, int count) {
        Hero hero = hero(heroName);
        give(hero, itemType(typeId), count);
        sendInventory(hero);
    }

    public synchronized Account account(String name) {
        return accounts.get(name);
    }

    public synchronized Hero hero(String name) {
        for (Account account : accounts.values()) {
            if (account.hero != null && account.hero.name.equals(name)) {
                return account.hero;
            }
        }
        return null;
    }

    public synchronized int online() {
        int count = 0;
        for (Session session : sessions) {
            if (session.hero != null) {
                count++;
            }
        }
        return count;
    }

    // ---- accounts ----

    synchronized void login(Session session, String user, String password) {
        Account account;
        if (user.equals("-1")) {
            account = new Account();
            do {
                account.name = String.valueOf(100000000 + random.nextInt(900000000));
            } while (accounts.containsKey(account.name));
            account.password = String.valueOf(100000 + random.nextInt(900000));
            account.email = "";
            account.guest = true;
            accounts.put(account.name, account);
        } else {
            account = accounts.get(user);
            if (account == null || !account.password.equals(password)) {
                session.send(new Message(Protocol.LOGIN_RESULT).b(1).t(account == null ? "unknown account " + user : "wrong password")
                        .i(0).t(user).t("").b(0));
                if (account == null) {
                    session.send(notice(Protocol.NOTICE_PROFILE, Protocol.ACTION_CLOSE, user));
                }
                return;
            }
        }
        for (Session other : new ArrayList<Session>(sessions)) {
            if (other != session && other.account == account) {
                leaveWorld(other);
                other.account = null;
                other.close();
            }
        }
        leaveWorld(session);
        session.account = account;
        Message result = new Message(Protocol.LOGIN_RESULT).b(0).t("").i(0).t(account.name).t(account.password);
        if (account.hero == null) {
            session.send(result.b(0));
            return;
        }
        session.send(result.b(1).i(account.hero.id).t(account.hero.name));
        enterWorld(session, account.hero);
    }

    synchronized void register(Session session, String name, String password, String email) {
        String problem = null;
        if (name.length() < 5 || !alphanumeric(name)) {
            problem = "bad name " + name;
        } else if (password.length() == 0) {
            problem = "empty password";
        } else if (accounts.containsKey(name)) {
            problem = "name taken: " + name;
        }
        if (problem != null) {
            session.send(new Message(Protocol.REGISTER_RESULT).b(1).t(problem).t(name).t(""));
            return;
        }
        addAccount(name, password).email = email;
        session.send(new Message(Protocol.REGISTER_RESULT).b(0).t("registered " + name).t(name).t(password));
    }

    public synchronized Account addAccount(String name, String password) {
        Account account = new Account();
        account.name = name;
        account.password = password;
        account.email = "";
        accounts.put(name, account);
        return account;
    }

    private static boolean alphanumeric(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isLetterOrDigit(text.charAt(i))) {
                return false;
            }
        }
        return text.length() > 0;
    }

    synchronized void lookup(Session session, String name) {
        Account account = accounts.get(name);
        notice(session, account == null ? Protocol.NOTICE_ERROR : Protocol.NOTICE_INFO,
                account == null ? "unknown account " + name : "account " + name + (account.hero == null ? "" : ": " + account.hero.name));
    }

    synchronized void create(Session session, String name, int group, int classId) {
        Account account = session.account;
        if (account == null) {
            notice(session, Protocol.NOTICE_ERROR, "not logged in");
            return;
        }
        if (account.hero != null) {
            enterWorld(session, account.hero);
            return;
        }
        if (name.trim().length() == 0 || hero(name) != null) {
            notice(session, Protocol.NOTICE_ERROR, name.trim().length() == 0 ? "empty name" : "name taken: " + name);
            return;
        }
        Hero hero = new Hero();
        hero.id = nextHeroId++;
        hero.name = name;
        hero.group = group;
        hero.classId = classId;
        MapDef town = maps.get(Integer.valueOf(0));
        hero.map = town.id;
        hero.x = town.spawnX;
        hero.y = town.spawnY;
        hero.maxHp = hero.hp = 100;
        hero.maxMp = hero.mp = 40;
        hero.gold = 100;
        hero.energy = maxEnergy(hero);
        give(hero, itemType(1), 3);
        account.hero = hero;
        enterWorld(session, hero);
    }

    // ---- world entry and maps ----

    private void enterWorld(Session session, Hero hero) {
        leaveWorld(session);
        session.hero = hero;
        hero.session = session;
        hero.talkingTo = null;
        hero.shopOpen = false;
        sendDefinitions(session);
        sendCharacter(hero);
        sendInventory(hero);
        sendSkills(hero);
        sendQuest(hero);
        showMap(hero);
        sendParty(hero);
    }

    synchronized void status(Session session) {
        if (session.hero != null) {
            enterWorld(session, session.hero);
        } else if (session.account != null && session.account.hero != null) {
            enterWorld(session, session.account.hero);
        }
    }

    synchronized void leaveWorld(Session session) {
        Hero hero = session.hero;
        if (hero == null) {
            return;
        }
        broadcast(hero.map, hero, new Message(Protocol.UNIT_REMOVE).i(hero.id));
        leaveParty(hero);
        if (hero.session == session) {
            hero.session = null;
        }
        session.hero = null;
    }

    private void sendDefinitions(Session session) {
        Message items = new Message(Protocol.ITEM_DEFS).s(itemTypes.size());
        for (ItemType type : itemTypes) {
            items.s(type.id).b(type.category).b(0).t(type.name).t("").b(1).s(type.price).s(1).z(type.stackable);
        }
        session.send(items);
        Message monsters = new Message(Protocol.MONSTER_DEFS).s(monsterTypes.size());
        for (MonsterType type : monsterTypes) {
            monsters.s(type.id).t(type.name).i(type.level).i(type.maxHp);
        }
        session.send(monsters);
        Message npcs = new Message(Protocol.NPC_DEFS).b(npcDefs.size());
        for (NpcDef def : npcDefs) {
            npcs.b(def.kind).t(def.label).i(npcDefs.indexOf(def)).b(0).b(0).b(0).b(def.options.length);
            for (String option : def.options) {
                npcs.b(1).t(option);
            }
        }
        session.send(npcs);
        session.send(new Message(Protocol.SKILL_DEFS).b(3).t("strike #").i(0).i(0).t("mend #").i(1).i(0).t("cleave #").i(2).i(0));
    }

    void sendCharacter(Hero hero) {
        send(hero, new Message(Protocol.CHARACTER).i(hero.id).t(hero.name).i(hero.classId).b(hero.group).i(hero.level)
                .i(hero.hp).i(hero.maxHp).i(hero.mp).i(hero.maxMp).i(hero.energy).l(hero.xp).l(hero.level * 100L).i(hero.gold)
                .i(hero.questStage));
    }

    void sendInventory(Hero hero) {
        Message message = new Message(Protocol.INVENTORY).i(hero.gold);
        items(message, hero.bag, Protocol.KIND_BAG);
        send(hero, message);
    }

    private static void items(Message message, Item[] items) {
        items(message, items, 0);
    }

    /** kind: where the items lie (the client looks for the bag's, Protocol.KIND_BAG). */
    private static void items(Message message, Item[] items, int kind) {
        message.b(items.length);
        for (Item item : items) {
            if (item == null) {
                message.s(-1);
            } else {
                message.s(item.type.id).i(kind).i(item.uid).i(item.count).i(item.type.price).b(item.tier).z(item.tier > 0);
                message.b(item.tier > 0 ? 1 : 0);
                if (item.tier > 0) {
                    message.b(0).i(item.tier);
                }
            }
        }
    }

    /** The skills the hero's class and level give (SKILL_BOOK), each with its kind, cooldown and icon. */
    private void sendSkills(Hero hero) {
        List<int[]> known = new ArrayList<int[]>();
        for (int[] skill : SKILL_BOOK) {
            if (knows(hero, skill[0])) {
                known.add(skill);
            }
        }
        Message message = new Message(Protocol.SKILLS).b(known.size());
        for (int[] skill : known) {
            message.s(skill[0]).t(SKILL_NAMES[skill[0] - 1]).b(skill[1]).i(skill[2]).s(skill[0] - 1);
        }
        send(hero, message);
    }

    void sendQuest(Hero hero) {
        Message message = new Message(Protocol.QUEST).i(hero.questStage);
        if (hero.story == null) {
            message.b(-1).b(0).b(0).b(0);
        } else {
            message.b(0).b(hero.questStage).b(hero.storyStep).b(hero.story.length);
            for (int[] step : hero.story) {
                message.i(step[0]);
            }
        }
        message.b((hero.taskTarget < 0 ? 0 : 1) + (hero.towerGoal > 0 ? 1 : 0));
        if (hero.taskTarget >= 0) {
            message.b(1).i(hero.taskProgress).i(hero.taskGoal).i(hero.taskTarget).i(TASK_MAP);
        }
        if (hero.towerGoal > 0) {
            message.b(0).i(hero.towerProgress).i(hero.towerGoal).i(TOWER_MONSTER).i(TOWER_MAP);
        }
        send(hero, message.b(STORY_MAP).b(storyNpc).b(hero.story == null ? 0 : hero.storyKind));
    }

    private void sendParty(Hero hero) {
        Message message = new Message(Protocol.PARTY);
        List<Hero> members = hero.party == null ? new ArrayList<Hero>() : hero.party.members;
        message.b(members.size());
        for (Hero member : members) {
            message.i(member.id).b(member.classId % 7).t(member.name).z(member.session != null);
        }
        send(hero, message);
    }

    private void showMap(Hero hero) {
        MapDef map = maps.get(Integer.valueOf(hero.map));
        send(hero, new Message(Protocol.MAP).i(map.id).i(hero.zone).t(map.name).b(map.kind).s(map.flags).i(map.width())
                .i(hero.x).i(hero.y).s(map.cols).s(map.rows).raw(map.tiles));
        for (Npc npc : map.npcs) {
            send(hero, new Message(Protocol.NPC).i(npc.id).s(npcDefs.get(npc.def).kind).b(npc.def).i(npc.x).i(npc.y));
        }
        for (Monster monster : map.monsters) {
            if (monster.respawnAt == 0) {
                send(hero, unit(monster));
            }
        }
        for (Drop drop : map.drops) {
            send(hero, new Message(Protocol.DROP).i(drop.id).s(drop.type.id).i(drop.x).i(drop.y));
        }
        for (Session other : sessions) {
            if (other.hero != null && other.hero != hero && other.hero.map == hero.map) {
                send(hero, unit(other.hero));
            }
        }
        broadcast(hero.map, hero, unit(hero));
        sendParty(hero);
    }

    private static Message unit(Monster monster) {
        return new Message(Protocol.UNIT).i(monster.id).b(Protocol.UNIT_MONSTER).b(0).s(monster.type.id).t(monster.type.name)
                .i(monster.x).i(monster.y).i(monster.type.level).i(monster.hp).i(monster.type.maxHp);
    }

    private static Message unit(Hero hero) {
        return new Message(Protocol.UNIT).i(hero.id).b(Protocol.UNIT_PLAYER).b(0).s(hero.classId).t(hero.name)
                .i(hero.x).i(hero.y).i(hero.level).i(hero.hp).i(hero.maxHp);
    }

    private void transfer(Hero hero, int mapId, int zone, int x, int y) {
        broadcast(hero.map, hero, new Message(Protocol.UNIT_REMOVE).i(hero.id));
        hero.map = mapId;
        hero.zone = zone;
        hero.x = x;
        hero.y = y;
        hero.talkingTo = null;
        hero.shopOpen = false;
        showMap(hero);
        advanceStory(hero, VISIT, mapId, -1);
    }

    synchronized void travel(Session session, int mapId, int zone) {
        Hero hero = session.hero;
        if (hero == null) {
            return;
        }
        if (hero.towerArmed && mapId == hero.map) {
            hero.towerArmed = false;
            mapId = TOWER_MAP;
        }
        MapDef map = maps.get(Integer.valueOf(mapId));
        if (map == null && mapId > 0 && mapId < 256) {
            map = generate(mapId);
        }
        if (map == null) {
            notice(session, Protocol.NOTICE_ERROR, "no map " + mapId);
            return;
        }
        transfer(hero, map.id, Math.max(zone, 0), map.spawnX, map.spawnY);
        if (mapId == 20 && slotOfType(hero, 266) < 0 && slotOfType(hero, 267) < 0) {
            give(hero, itemType(266), 1);
            sendInventory(hero);
        }
    }

    synchronized void move(Session session, int x, int y) {
        Hero hero = session.hero;
        if (hero == null) {
            return;
        }
        MapDef map = maps.get(Integer.valueOf(hero.map));
        x = Math.max(0, Math.min(x, map.width() - 1));
        y = Math.max(0, Math.min(y, map.rows * TILE - 1));
        int tile = map.tile(x, y);
        if (tile == PORTAL) {
            boolean west = x < map.width() / 2;
            MapDef next = maps.get(Integer.valueOf(west ? map.left : map.right));
            transfer(hero, next.id, hero.zone, west ? next.width() - TILE * 2 + TILE / 2 : TILE + TILE / 2, y);
            return;
        }
        if (tile == FLOOR) {
            hero.x = x;
            hero.y = y;
            broadcast(hero.map, hero, new Message(Protocol.POSITION).i(hero.id).i(x).i(y));
        }
        send(hero, new Message(Protocol.POSITION).i(hero.id).i(hero.x).i(hero.y));
    }

    synchronized void refresh(Session session) {
        if (session.hero != null) {
            showMap(session.hero);
        }
    }

    // ---- fighting, drops, respawn ----

    synchronized void attack(Session session, List<Integer> targets) {
        Hero hero = session.hero;
        if (hero == null) {
            return;
        }
        MapDef map = maps.get(Integer.valueOf(hero.map));
        for (Integer id : targets) {
            Monster monster = findMonster(map, id.intValue());
            if (monster == null || monster.respawnAt != 0
                    || Math.abs(monster.x - hero.x) > ATTACK_RANGE || Math.abs(monster.y - hero.y) > ATTACK_RANGE) {
                continue;
            }
            monster.hp = Math.max(0, monster.hp - (5 + hero.level * 3));
            broadcast(map.id, null, new Message(Protocol.UNIT_HP).i(monster.id).i(monster.hp).i(monster.type.maxHp));
            if (monster.hp == 0) {
                kill(map, monster, hero);
            } else {
                hero.hp = Math.max(1, hero.hp - monster.type.level);
                broadcast(map.id, null, new Message(Protocol.UNIT_HP).i(hero.id).i(hero.hp).i(hero.maxHp));
            }
        }
    }

    private static Monster findMonster(MapDef map, int id) {
        for (Monster monster : map.monsters) {
            if (monster.id == id) {
                return monster;
            }
        }
        return null;
    }

    private void kill(MapDef map, Monster monster, Hero hero) {
        monster.respawnAt = System.currentTimeMillis() + RESPAWN_MS;
        broadcast(map.id, null, new Message(Protocol.UNIT_REMOVE).i(monster.id));
        Drop drop = new Drop();
        drop.id = unitId();
        drop.type = itemType(monster.type.loot);
        drop.x = monster.x;
        drop.y = monster.y;
        map.drops.add(drop);
        broadcast(map.id, null, new Message(Protocol.DROP).i(drop.id).s(drop.type.id).i(drop.x).i(drop.y));
        hero.xp += monster.type.xp;
        while (hero.xp >= hero.level * 100L) {
            hero.xp -= hero.level * 100L;
            hero.level++;
            hero.maxHp += 10;
            hero.hp = hero.maxHp;
            hero.energy = maxEnergy(hero);
            sendSkills(hero);
        }
        sendCharacter(hero);
        hero.kills++;
        if (monster.summoned) {
            map.monsters.remove(monster);
        }
        advanceStory(hero, KILL, map.id, monster.type.id);
        climb(hero, map, monster);
        if (hero.taskTarget == monster.type.id && hero.taskProgress < hero.taskGoal) {
            hero.taskProgress++;
            sendQuest(hero);
        }
    }

    synchronized void tick(long now) {
        for (MapDef map : maps.values()) {
            for (Monster monster : map.monsters) {
                if (monster.respawnAt != 0 && now >= monster.respawnAt) {
                    monster.respawnAt = 0;
                    monster.hp = monster.type.maxHp;
                    monster.x = monster.homeX;
                    monster.y = monster.homeY;
                    broadcast(map.id, null, unit(monster));
                }
            }
        }
    }

    synchronized void pick(Session session, int dropId) {
        Hero hero = session.hero;
        if (hero == null) {
            return;
        }
        MapDef map = maps.get(Integer.valueOf(hero.map));
        for (Drop drop : map.drops) {
            if (drop.id == dropId && Math.abs(drop.x - hero.x) <= PICK_RANGE && Math.abs(drop.y - hero.y) <= PICK_RANGE) {
                if (!give(hero, drop.type, 1)) {
                    notice(session, Protocol.NOTICE_POPUP, "bag full");
                    return;
                }
                map.drops.remove(drop);
                broadcast(map.id, null, new Message(Protocol.DROP_REMOVE).i(drop.id));
                sendInventory(hero);
                return;
            }
        }
    }

    // ---- inventory, gold, shop ----

    boolean give(Hero hero, ItemType type, int count) {
        for (Item item : hero.bag) {
            if (item != null && item.type == type && type.stackable) {
                item.count += count;
                return true;
            }
        }
        for (int i = 0; i < hero.bag.length; i++) {
            if (hero.bag[i] == null) {
                Item item = new Item();
                item.uid = nextItemId++;
                item.type = type;
                item.count = count;
                hero.bag[i] = item;
                return true;
            }
        }
        return false;
    }

    private static int slotOf(Hero hero, int uid) {
        for (int i = 0; i < hero.bag.length; i++) {
            if (hero.bag[i] != null && hero.bag[i].uid == uid) {
                return i;
            }
        }
        return -1;
    }

    private static int slotOfType(Hero hero, int typeId) {
        for (int i = 0; i < hero.bag.length; i++) {
            if (hero.bag[i] != null && hero.bag[i].type.id == typeId) {
                return i;
            }
        }
        return -1;
    }

    synchronized void useByUid(Session session, int uid, int count) {
        if (session.hero != null) {
            use(session.hero, slotOf(session.hero, uid), count);
        }
    }

    synchronized void useByType(Session session, int typeId, int count) {
        if (session.hero != null) {
            use(session.hero, slotOfType(session.hero, typeId), count);
        }
    }

    synchronized void useBySlot(Session session, int slot, int count) {
        if (session.hero != null) {
            use(session.hero, slot, count);
        }
    }

    private void use(Hero hero, int slot, int count) {
        if (slot < 0 || slot >= hero.bag.length || hero.bag[slot] == null || count <= 0) {
            return;
        }
        Item item = hero.bag[slot];
        if (useOnSpot(hero, item)) {
            return;
        }
        count = Math.min(count, item.count);
        hero.hp = Math.min(hero.maxHp, hero.hp + item.type.heal * count);
        hero.mp = Math.min(hero.maxMp, hero.mp + item.type.mana * count);
        item.count -= count;
        if (item.count <= 0) {
            hero.bag[slot] = null;
        }
        sendCharacter(hero);
        sendInventory(hero);
        if (item.type.heal > 0 || item.type.mana > 0) {
            send(hero, new Message(Protocol.STATUS).b(Protocol.STATUS_TIMED).s(item.type.id).t(item.type.name)
                    .i(STATUS_SECONDS).s(slot).b(0));
        }
    }

    /** A skill used from a hotkey: strike hits the nearest monster in reach, cleave every one, mend heals; each
     *  plays its effect (animation id = skill id) where the hero stands. */
    synchronized void skill(Session session, int skillId) {
        Hero hero = session.hero;
        if (hero == null || !knows(hero, skillId)) {
            return;
        }
        broadcast(hero.map, null, new Message(Protocol.ANIMATION).s(skillId).i(hero.x).i(hero.y).b(1).s(0).i(1));
        if (cleave(session, skillId) || support(hero, skillId)) {
            return;
        }
        if (skillId == SKILL_MEND) {
            hero.hp = Math.min(hero.maxHp, hero.hp + 20);
            sendCharacter(hero);
            return;
        }
        if (skillId != SKILL_STRIKE) {
            return;
        }
        Monster nearest = null;
        for (Monster monster : maps.get(Integer.valueOf(hero.map)).monsters) {
            if (monster.respawnAt == 0 && (nearest == null
                    || Math.abs(monster.x - hero.x) + Math.abs(monster.y - hero.y) < Math.abs(nearest.x - hero.x) + Math.abs(nearest.y - hero.y))) {
                nearest = monster;
            }
        }
        if (nearest != null) {
            List<Integer> targets = new ArrayList<Integer>();
            targets.add(Integer.valueOf(nearest.id));
            attack(session, targets);
        }
    }

    synchronized void pay(Session session, int amount) {
        Hero hero = session.hero;
        if (hero == null) {
            return;
        }
        Hero to = hero.partner;
        if (to == null || to.session == null || amount < 0 || amount > hero.gold) {
            notice(session, Protocol.NOTICE_ERROR, to == null || to.session == null ? "no partner" : "gold " + hero.gold);
            return;
        }
        hero.gold -= amount;
        to.gold += amount;
        sendInventory(hero);
        sendInventory(to);
    }

    /** A text prompt the server opens on the hero's screen; its button answers with action. */
    public synchronized void prompt(Hero hero, int action, String text) {
        send(hero, notice(Protocol.NOTICE_PROMPT, action, text));
    }

    /** A prompt for how many of the bag slot's items to use; the client hands the slot back as text. */
    public synchronized void promptSlotCount(Hero hero, int slot, String text) {
        send(hero, new Message(Protocol.NOTICE).b(Protocol.NOTICE_PROMPT).i(Protocol.ACTION_SLOT_COUNT).i(Protocol.ACTION_CLOSE)
                .b(Protocol.DATA_TEXT).i(slot).t(text));
    }

    /** The two-field form: the current password, then the new password (mode 0) or e-mail (mode 1). */
    synchronized void changeCredentials(Session session, String password, String value, int mode) {
        Account account = session.account;
        if (account == null) {
            return;
        }
        if (!account.password.equals(password) || value.length() == 0) {
            notice(session, Protocol.NOTICE_ERROR, value.length() == 0 ? "empty" : "wrong password");
            return;
        }
        if (mode == 0) {
            account.password = value;
        } else {
            account.email = value;
        }
        notice(session, Protocol.NOTICE_INFO, "changed");
    }

    synchronized void checkCode(Session session, int code) {
        if (session.account != null) {
            boolean right = session.account.code != 0 && session.account.code == code;
            if (session.hero != null) {
                session.hero.unlocked = right;
            }
            notice(session, right ? Protocol.NOTICE_INFO : Protocol.NOTICE_ERROR, right ? "code accepted" : "wrong code");
        }
    }

    synchronized void changeCode(Session session, int oldCode, int newCode) {
        Account account = session.account;
        if (account == null) {
            return;
        }
        if (account.code != 0 && account.code != oldCode) {
            notice(session, Protocol.NOTICE_ERROR, "wrong code");
            return;
        }
        account.code = newCode;
        notice(session, Protocol.NOTICE_INFO, "code changed");
    }

    // ---- the town's desks: the dialogs they open and the answers that change the world's state ----

    static final int CLERK = 30;
    static final int PRIEST = 31;
    static final int COLLECTOR = 32;
    static final int BANKER = 33;
    public static final int ALTAR = 7;
    static final int POTION = 1;
    static final int SWORD = 5;
    static final int CRYSTAL = 6;
    static final int LOOT = 40;
    public static final int TRAIN_COST = 20;
    public static final int SMALL_COST = 5;
    public static final int FULL_COST = 15;
    public static final int BLESS_COST = 10;
    public static final int FORGE_CRYSTALS = 3;
    static final String[] FACTIONS = {"north", "south", "west"};
    private int altar;

    public static final class Post {
        public String author;
        public int topic;
        public String text;
        public int reads;
        public final List<String> replies = new ArrayList<String>();
    }

    public final List<Post> board = new ArrayList<Post>();

    private void desks(MapDef town) {
        npcDef(CLERK, "clerk", new String[] {"training", "faction", "name", "board", "search", "party"});
        npc(town, npcDefs.size() - 1, 6, 8);
        npcDef(PRIEST, "priest", new String[] {"altar", "blessing", "heal", "rules", "events"});
        npc(town, npcDefs.size() - 1, 9, 8);
        npcDef(COLLECTOR, "collector", new String[] {"sell loot", "crystals", "forge"});
        npc(town, npcDefs.size() - 1, 12, 8);
        npcDef(BANKER, "banker", new String[] {"deposit", "withdraw", "transfer", "code", "password", "e-mail", "register"});
        npc(town, npcDefs.size() - 1, 15, 8);
        item(ALTAR, 20, "altar", 0, 0, 0, false);
        drop(town, ALTAR, center(10), center(9));
        altar = town.drops.get(town.drops.size() - 1).id;
    }

    /** A desk's menu row opens the dialog its service asks with. */
    private void desk(Hero hero, int kind, int option) {
        if (kind == CLERK) {
            clerk(hero, option);
        } else if (kind == PRIEST) {
            priest(hero, option);
        } else if (kind == COLLECTOR) {
            collector(hero, option);
        } else if (kind == BANKER) {
            banker(hero, option);
        }
    }

    private void clerk(Hero hero, int option) {
        switch (option) {
            case 0:
                send(hero, texts(notice(Protocol.NOTICE_MENU, Protocol.ACTION_SELECTION, "training " + TRAIN_COST), "vitality", "spirit"));
                break;
            case 1:
                send(hero, texts(notice(Protocol.NOTICE_MENU, Protocol.ACTION_CHOICE, "faction"), FACTIONS));
                break;
            case 2:
                prompt(hero, Protocol.ACTION_TEXT, "name");
                break;
            case 3:
                send(hero, dialog(Protocol.NOTICE_CHOICE, Protocol.ACTION_TYPE, Protocol.ACTION_CLOSE, Protocol.DATA_SHORT, hero.group, "board " + hero.group));
                break;
            case 4:
                prompt(hero, Protocol.ACTION_SEARCH, "search");
                break;
            case 5:
                send(hero, hero.party == null ? notice(Protocol.NOTICE_INFO, Protocol.ACTION_CLOSE, "no party")
                        : notice(Protocol.NOTICE_CHOICE, Protocol.ACTION_LEAVE, "leave the party of " + hero.party.members.size()));
                break;
            default:
                break;
        }
    }

    synchronized void train(Session session, int stat) {
        Hero hero = session.hero;
        if (hero == null || stat < 0 || stat > 1) {
            return;
        }
        if (hero.gold < TRAIN_COST) {
            notice(session, Protocol.NOTICE_ERROR, "gold " + hero.gold);
            return;
        }
        hero.gold -= TRAIN_COST;
        if (stat == 0) {
            hero.maxHp += 10;
        } else {
            hero.maxMp += 5;
        }
        sendCharacter(hero);
        sendInventory(hero);
    }

    synchronized void joinFaction(Session session, int faction) {
        Hero hero = session.hero;
        if (hero != null && faction >= 0 && faction < FACTIONS.length) {
            hero.group = faction;
            sendCharacter(hero);
        }
    }

    synchronized void proposeName(Session session, String name) {
        Hero hero = session.hero;
        if (hero == null) {
            return;
        }
        if (name.trim().length() == 0 || hero(name) != null) {
            notice(session, Protocol.NOTICE_ERROR, "name taken: " + name);
            return;
        }
        hero.newName = name;
        session.send(dialog(Protocol.NOTICE_CHOICE, Protocol.ACTION_NAME, Protocol.ACTION_CLOSE, Protocol.DATA_WORD, 0, "take the name " + name).t(name));
    }

    synchronized void rename(Session session, String name) {
        Hero hero = session.hero;
        if (hero == null || !name.equals(hero.newName) || hero(name) != null) {
            return;
        }
        hero.name = name;
        hero.newName = null;
        sendCharacter(hero);
        session.send(notice(Protocol.NOTICE_NOTE, Protocol.ACTION_RELOAD, "renamed " + name));
    }

    synchronized void openBoard(Session session, int topic) {
        if (session.hero != null) {
            session.hero.topic = topic;
            session.send(dialog(Protocol.NOTICE_PROMPT, Protocol.ACTION_TYPED_MESSAGE, Protocol.ACTION_CLOSE, Protocol.DATA_SHORT, topic, "post on board " + topic));
        }
    }

    synchronized void post(Session session, int topic, String text) {
        Hero hero = session.hero;
        if (hero == null || text.length() == 0) {
            return;
        }
        Post post = new Post();
        post.author = hero.name;
        post.topic = topic;
        post.text = text;
        board.add(post);
        session.send(notice(Protocol.NOTICE_CHOICE, Protocol.ACTION_REFRESH, board.size() + " posts: read them?"));
    }

    /** The board's posts on the hero's topic, in the order the menu shows them. */
    synchronized void listBoard(Session session) {
        Hero hero = session.hero;
        if (hero == null) {
            return;
        }
        hero.listed = new ArrayList<Post>();
        for (Post post : board) {
            if (post.topic == hero.topic) {
                hero.listed.add(post);
            }
        }
        Message menu = notice(Protocol.NOTICE_MENU, Protocol.ACTION_INDEX, "board " + hero.topic).b(hero.listed.size());
        for (Post post : hero.listed) {
            menu.t(post.author + ": " + post.text);
        }
        session.send(menu);
    }

    synchronized void openPost(Session session, int index) {
        Hero hero = session.hero;
        if (hero == null || hero.listed == null || index < 0 || index >= hero.listed.size()) {
            return;
        }
        Post post = hero.listed.get(index);
        post.reads++;
        session.send(dialog(Protocol.NOTICE_PROMPT, Protocol.ACTION_TYPED_REPLY, Protocol.ACTION_CLOSE, Protocol.DATA_SHORT, board.indexOf(post),
                post.author + ": " + post.text + " (" + post.replies.size() + " replies)"));
    }

    synchronized void reply(Session session, int index, String text) {
        Hero hero = session.hero;
        if (hero == null || index < 0 || index >= board.size() || text.length() == 0) {
            return;
        }
        Post post = board.get(index);
        post.replies.add(hero.name + ": " + text);
        Hero author = hero(post.author);
        if (author != null && author != hero) {
            send(author, new Message(Protocol.CHAT).b(Protocol.CHANNEL_PRIVATE).t(hero.name).t(hero.name).t(text));
        }
        notice(session, Protocol.NOTICE_INFO, post.replies.size() + " replies");
    }

    /** A letter to a player found by search: it asks them to be friends. */
    synchronized void write(Session session, String text, int heroId) {
        Hero hero = session.hero;
        Hero to = online(heroId);
        if (hero == null || to == null || to == hero || text.length() == 0) {
            return;
        }
        to.friendRequest = hero;
        send(to, dialog(Protocol.NOTICE_CHOICE, Protocol.ACTION_CONFIRM, Protocol.ACTION_REJECT, Protocol.DATA_INTEGER, hero.id, hero.name + ": " + text));
    }

    synchronized void befriend(Session session, int heroId, boolean accept) {
        Hero hero = session.hero;
        Hero from = online(heroId);
        if (hero == null || from == null || hero.friendRequest != from) {
            return;
        }
        hero.friendRequest = null;
        if (accept) {
            hero.friends.add(from.name);
            from.friends.add(hero.name);
        }
        notice(from.session, Protocol.NOTICE_INFO, hero.name + (accept ? " is your friend" : " declined"));
    }

    private void priest(Hero hero, int option) {
        switch (option) {
            case 0:
                hero.shopOpen = false;
                hero.serving = Protocol.ACTION_SERVICE;
                send(hero, texts(texts(dialog(Protocol.NOTICE_MENU, Protocol.ACTION_SERVICE, Protocol.ACTION_CLOSE, Protocol.DATA_WORDS, altar, "altar"),
                        "altar", "small " + SMALL_COST, "full " + FULL_COST), "heal", "restore"));
                break;
            case 1:
                hero.shopOpen = false;
                hero.serving = Protocol.ACTION_SERVICE_NOW;
                send(hero, texts(dialog(Protocol.NOTICE_MENU, Protocol.ACTION_SERVICE_NOW, Protocol.ACTION_CLOSE, Protocol.DATA_INTEGER, altar, "altar"),
                        "blessing " + BLESS_COST));
                break;
            case 2:
                int slot = slotOfType(hero, POTION);
                if (slot < 0) {
                    notice(hero.session, Protocol.NOTICE_ERROR, "no potion");
                } else {
                    promptSlotCount(hero, slot, "potions: " + hero.bag[slot].count);
                }
                break;
            case 3:
                send(hero, dialog(Protocol.NOTICE_CHOICE, Protocol.ACTION_INTRO, Protocol.ACTION_RULES, Protocol.DATA_INTEGER, 0, "intro, rules"));
                break;
            case 4:
                send(hero, dialog(Protocol.NOTICE_CHOICE, Protocol.ACTION_REWARDS, Protocol.ACTION_EVENTS, Protocol.DATA_INTEGER, 0, "rewards, events"));
                break;
            default:
                break;
        }
    }

    /** A service the altar's menus ask for: heal or restore (small or full), or a blessing. */
    synchronized void serve(Session session, int object, int index, int tier) {
        Hero hero = session.hero;
        if (hero == null || object != ALTAR || hero.serving == 0) {
            return;
        }
        int cost = hero.serving == Protocol.ACTION_SERVICE_NOW ? BLESS_COST : tier == 0 ? SMALL_COST : FULL_COST;
        if (hero.gold < cost) {
            notice(session, Protocol.NOTICE_ERROR, "gold " + hero.gold);
            return;
        }
        hero.gold -= cost;
        if (hero.serving == Protocol.ACTION_SERVICE_NOW) {
            hero.buffs++;
        } else if (index == 0) {
            hero.hp = tier == 0 ? Math.min(hero.maxHp, hero.hp + 30) : hero.maxHp;
        } else {
            hero.mp = tier == 0 ? Math.min(hero.maxMp, hero.mp + 30) : hero.maxMp;
        }
        hero.serving = 0;
        sendCharacter(hero);
        sendInventory(hero);
    }

    private void collector(Hero hero, int option) {
        if (option == 1) {
            prompt(hero, Protocol.ACTION_QUANTITY, "crystals " + itemType(CRYSTAL).price);
            return;
        }
        List<Item> items = new ArrayList<Item>();
        for (Item item : hero.bag) {
            if (item != null && (option == 0 ? item.type.category == LOOT : item.type.id == CRYSTAL)) {
                items.add(item);
            }
        }
        if (items.isEmpty()) {
            notice(hero.session, Protocol.NOTICE_ERROR, "nothing to hand in");
            return;
        }
        Message message = dialog(Protocol.NOTICE_CHOICE, option == 0 ? Protocol.ACTION_ITEMS : Protocol.ACTION_SUBMIT_ITEMS, Protocol.ACTION_CLOSE,
                Protocol.DATA_ITEMS, 0, option == 0 ? "sell " + items.size() : "forge: " + FORGE_CRYSTALS).b(items.size());
        for (Item item : items) {
            message.s(item.type.id).b(item.type.category).t(item.type.name).s(item.uid);
        }
        send(hero, message);
    }

    synchronized void sellItems(Session session, int[] uids) {
        Hero hero = session.hero;
        if (hero == null) {
            return;
        }
        for (int uid : uids) {
            int slot = slotOf(hero, uid);
            if (slot >= 0 && hero.bag[slot].type.category == LOOT) {
                hero.gold += hero.bag[slot].type.price * hero.bag[slot].count;
                hero.bag[slot] = null;
            }
        }
        sendInventory(hero);
    }

    synchronized void buyCrystals(Session session, int count) {
        Hero hero = session.hero;
        ItemType crystal = itemType(CRYSTAL);
        if (hero == null || count <= 0) {
            return;
        }
        if (hero.gold < count * crystal.price || !give(hero, crystal, count)) {
            notice(session, Protocol.NOTICE_ERROR, "gold " + hero.gold);
            return;
        }
        hero.gold -= count * crystal.price;
        sendInventory(hero);
    }

    synchronized void forge(Session session, int[] uids) {
        Hero hero = session.hero;
        if (hero == null) {
            return;
        }
        for (int uid : uids) {
            int slot = slotOf(hero, uid);
            if (slot >= 0 && hero.bag[slot].type.id == CRYSTAL && hero.bag[slot].count >= FORGE_CRYSTALS) {
                hero.bag[slot].count -= FORGE_CRYSTALS;
                if (hero.bag[slot].count == 0) {
                    hero.bag[slot] = null;
                }
                give(hero, itemType(SWORD), 1);
                sendInventory(hero);
                return;
            }
        }
        notice(session, Protocol.NOTICE_ERROR, "crystals < " + FORGE_CRYSTALS);
    }

    private void banker(Hero hero, int option) {
        if (option < 2 && locked(hero.session)) {
            send(hero, notice(Protocol.NOTICE_NOTE, Protocol.ACTION_CODE, "the vault is locked"));
            return;
        }
        switch (option) {
            case 0:
                prompt(hero, Protocol.ACTION_NUMBER, "deposit, bank " + hero.bank);
                break;
            case 1:
                prompt(hero, Protocol.ACTION_CONFIRM_NUMBER, "withdraw, bank " + hero.bank);
                break;
            case 2:
                prompt(hero, Protocol.ACTION_AMOUNT, hero.partner == null ? "no partner" : "to " + hero.partner.name);
                break;
            case 3:
                form(hero, Protocol.ACTION_CODES, "code", "new code", Protocol.INPUT_NUMBER, Protocol.INPUT_NUMBER);
                break;
            case 4:
                form(hero, Protocol.ACTION_PASSWORD, "password", "new password", Protocol.INPUT_PASSWORD, Protocol.INPUT_PASSWORD);
                break;
            case 5:
                form(hero, Protocol.ACTION_EMAIL, "password", "e-mail", Protocol.INPUT_PASSWORD, Protocol.INPUT_TEXT);
                break;
            case 6:
                form(hero, Protocol.ACTION_REGISTER, "name", "password", Protocol.INPUT_TEXT, Protocol.INPUT_PASSWORD);
                break;
            default:
                break;
        }
    }

    /** The two-field form: its labels, then the input type of each field. */
    private static void form(Hero hero, int action, String first, String second, int firstType, int secondType) {
        send(hero, notice(Protocol.NOTICE_FORM, action, first + ", " + second).t(first).t(second).b(firstType).b(secondType));
    }

    /** The vault stays locked to a hero whose account has a security code until the code is entered. */
    private static boolean locked(Session session) {
        return session.account.code != 0 && !session.hero.unlocked;
    }

    synchronized void deposit(Session session, int amount) {
        Hero hero = session.hero;
        if (hero == null || locked(session) || amount <= 0 || amount > hero.gold) {
            notice(session, Protocol.NOTICE_ERROR, hero == null ? "" : "gold " + hero.gold);
            return;
        }
        hero.gold -= amount;
        hero.bank += amount;
        sendInventory(hero);
        notice(session, Protocol.NOTICE_INFO, "bank " + hero.bank);
    }

    synchronized void withdraw(Session session, int amount) {
        Hero hero = session.hero;
        if (hero == null || locked(session) || amount <= 0 || amount > hero.bank) {
            notice(session, Protocol.NOTICE_ERROR, hero == null ? "" : "bank " + hero.bank);
            return;
        }
        hero.bank -= amount;
        hero.gold += amount;
        sendInventory(hero);
        notice(session, Protocol.NOTICE_INFO, "bank " + hero.bank);
    }

    /** A guest account takes a name and password of its own. */
    synchronized void bind(Session session, String name, String password) {
        Account account = session.account;
        if (account == null) {
            return;
        }
        if (!account.guest || name.length() < 5 || !alphanumeric(name) || accounts.containsKey(name) || password.length() == 0) {
            notice(session, Protocol.NOTICE_ERROR, account.guest ? "bad name " + name : "not a guest");
            return;
        }
        accounts.remove(account.name);
        account.name = name;
        account.password = password;
        account.guest = false;
        accounts.put(name, account);
        notice(session, Protocol.NOTICE_INFO, "registered " + name);
    }

    private static Message dialog(byte style, int action, int cancel, byte kind, int arg, String text) {
        return new Message(Protocol.NOTICE).b(style).i(action).i(cancel).b(kind).i(arg).t(text);
    }

    private static Message texts(Message message, String... texts) {
        message.b(texts.length);
        for (String text : texts) {
            message.t(text);
        }
        return message;
    }

    synchronized void command(Session session, int code, int arg) {
        Hero hero = session.hero;
        if (hero == null) {
            return;
        }
        Item[] contents = new Item[0];
        if (code == Protocol.OPEN_SHOP && npcOfKind(hero, 5) != null) {
            hero.shopOpen = true;
            contents = shopGoods();
        } else if (code == SPECIAL_BAG) {
            contents = carried(hero);
        } else if (code == CRAFT) {
            contents = ofKind(hero, hero.craftKind);
        } else if (code == Protocol.TAKE_TASK) {
            takeTask(hero);
        }
        advanceStory(hero, COMMAND, code, -1);
        Message message = new Message(Protocol.CONTAINER).i(code);
        items(message, contents);
        send(hero, message);
    }

    private Item[] shopGoods() {
        Item[] goods = new Item[3];
        for (int i = 0; i < goods.length; i++) {
            goods[i] = new Item();
            goods[i].uid = -1 - i;
            goods[i].type = itemType(i == 2 ? 5 : i + 1);
            goods[i].count = 1;
        }
        return goods;
    }

    private Npc npcOfKind(Hero hero, int kind) {
        for (Npc npc : maps.get(Integer.valueOf(hero.map)).npcs) {
            if (npcDefs.get(npc.def).kind == kind) {
                return npc;
            }
        }
        return null;
    }

    synchronized void buy(Session session, int index) {
        Hero hero = session.hero;
        if (hero == null || !hero.shopOpen) {
            return;
        }
        Item[] goods = shopGoods();
        if (index < 0 || index >= goods.length) {
            return;
        }
        ItemType type = goods[index].type;
        if (hero.gold < type.price) {
            session.send(new Message(Protocol.NOTICE).b(Protocol.NOTICE_PAYMENT).i(Protocol.ACTION_CLOSE).i(Protocol.ACTION_CLOSE)
                    .b(Protocol.DATA_INTEGER).i(type.id).t("gold " + hero.gold + " < " + type.price).t("").t("").t(type.name));
            return;
        }
        if (!give(hero, type, 1)) {
            notice(session, Protocol.NOTICE_POPUP, "bag full");
            return;
        }
        hero.gold -= type.price;
        sendInventory(hero);
    }

    /** One more of a bag item's kind, paid at its price, into the bag. */
    synchronized void buyAgain(Session session, int uid) {
        Hero hero = session.hero;
        int slot = hero == null ? -1 : slotOf(hero, uid);
        if (slot < 0) {
            return;
        }
        ItemType type = hero.bag[slot].type;
        if (hero.gold < type.price || !give(hero, type, 1)) {
            notice(session, Protocol.NOTICE_POPUP, "gold " + hero.gold);
            return;
        }
        hero.gold -= type.price;
        sendInventory(hero);
    }

    synchronized void sell(Session session, int uid) {
        Hero hero = session.hero;
        if (hero == null) {
            return;
        }
        int slot = slotOf(hero, uid);
        if (slot < 0) {
            return;
        }
        Item item = hero.bag[slot];
        hero.bag[slot] = null;
        if (hero.shopOpen) {
            hero.gold += item.type.price / 2 * item.count;
        } else {
            MapDef map = maps.get(Integer.valueOf(hero.map));
            Drop drop = new Drop();
            drop.id = unitId();
            drop.type = item.type;
            drop.x = hero.x;
            drop.y = hero.y;
            map.drops.add(drop);
            broadcast(map.id, null, new Message(Protocol.DROP).i(drop.id).s(drop.type.id).i(drop.x).i(drop.y));
        }
        sendInventory(hero);
    }

    // ---- NPCs and quests ----

    synchronized void talk(Session session, int id) {
        Hero hero = session.hero;
        if (hero == null) {
            return;
        }
        for (Npc npc : maps.get(Integer.valueOf(hero.map)).npcs) {
            if (npc.id == id || npc.def == id) {
                hero.talkingTo = npc;
                NpcDef def = npcDefs.get(npc.def);
                Message menu = notice(Protocol.NOTICE_MENU, Protocol.ACTION_OPTION, def.label).b(def.options.length);
                for (String option : def.options) {
                    menu.t(option);
                }
                send(hero, menu);
                return;
            }
        }
        hero.selected = online(id);
    }

    /** Talks to the NPC the hero stands by. */
    synchronized void talkNearby(Session session) {
        Hero hero = session.hero;
        if (hero == null) {
            return;
        }
        Npc nearest = null;
        for (Npc npc : maps.get(Integer.valueOf(hero.map)).npcs) {
            if (Math.abs(npc.x - hero.x) <= PICK_RANGE && Math.abs(npc.y - hero.y) <= PICK_RANGE && (nearest == null
                    || Math.abs(npc.x - hero.x) + Math.abs(npc.y - hero.y) < Math.abs(nearest.x - hero.x) + Math.abs(nearest.y - hero.y))) {
                nearest = npc;
            }
        }
        if (nearest != null) {
            talk(session, nearest.id);
        }
    }

    synchronized void option(Session session, int defIndex, int option) {
        Hero hero = session.hero;
        if (hero == null) {
            return;
        }
        Npc npc = hero.talkingTo;
        if (defIndex >= 0) {
            npc = null;
            for (Npc candidate : maps.get(Integer.valueOf(hero.map)).npcs) {
                if (candidate.def == defIndex) {
                    npc = candidate;
                }
            }
        }
        if (npc == null) {
            return;
        }
        hero.talkingTo = npc;
        NpcDef def = npcDefs.get(npc.def);
        if (def.kind == 5 && option == 0) {
            command(session, Protocol.OPEN_SHOP, 0);
            Item[] goods = shopGoods();
            Message menu = notice(Protocol.NOTICE_MENU, Protocol.ACTION_BUY, def.label).b(goods.length);
            for (Item good : goods) {
                menu.t(good.type.name + " " + good.type.price);
            }
            send(hero, menu);
        } else if (def.kind == 1 && option == 0) {
            takeTask(hero);
        } else if (def.kind == 13 && maps.containsKey(Integer.valueOf(option))) {
            travel(session, option, 0);
        }
        desk(hero, def.kind, option);
    }

    private void takeTask(Hero hero) {
        if (hero.taskTarget < 0) {
            hero.taskTarget = hero.questStage % 2 == 0 ? 1 : 2;
            hero.taskProgress = 0;
            hero.taskGoal = 3;
            notice(hero.session, Protocol.NOTICE_INFO, "hunt " + hero.taskGoal + " " + monsterType(hero.taskTarget).name);
        } else if (hero.taskProgress >= hero.taskGoal) {
            hero.taskTarget = -1;
            hero.questStage++;
            hero.gold += 50;
            hero.xp += 50;
            sendCharacter(hero);
            sendInventory(hero);
            send(hero, dialog(Protocol.NOTICE_CHOICE, Protocol.ACTION_AGAIN, Protocol.ACTION_CLOSE, Protocol.DATA_INTEGER, 0,
                    "task done, stage " + hero.questStage));
        } else {
            notice(hero.session, Protocol.NOTICE_INFO, hero.taskProgress + "/" + hero.taskGoal);
        }
        sendQuest(hero);
    }

    /** The town's quest NPC: answer 0 (extra -1) takes the stage's quest or hands it back at its RETURN step;
     *  other answers (extra -1) and menu rows (extra >= 0) count where the quest's step asks for them. */
    synchronized void storyOption(Session session, int defIndex, int option, int extra) {
        Hero hero = session.hero;
        if (hero == null || defIndex != storyNpc || npcOfDef(hero, storyNpc) == null) {
            return;
        }
        if (hero.story == null) {
            if (extra == -1 && option == 0 && hero.questStage < STORY.length) {
                hero.storyKind = hero.questStage == 13 ? hero.classId % 2 : 0;
                hero.story = hero.storyKind == 0 ? STORY[hero.questStage] : new int[][] {{KILL, STAGE_13_MAPS[hero.storyKind], -1}, {RETURN}};
                hero.storyStep = 0;
                for (int[] step : hero.story) {
                    if (step[0] == USE) {
                        give(hero, itemType(step[1]), 1);
                    }
                }
                sendInventory(hero);
                sendQuest(hero);
            }
            return;
        }
        int[] step = hero.story[hero.storyStep];
        if (step[0] == RETURN && extra == -1 && option == 0) {
            hero.story = null;
            hero.questStage++;
            hero.xp += 20;
            sendCharacter(hero);
            sendQuest(hero);
        } else if (step[0] == (extra == -1 ? ANSWER : CHOOSE) && step[1] == option) {
            advanceStory(hero, step[0], option, -1);
        }
    }

    private Npc npcOfDef(Hero hero, int def) {
        for (Npc npc : maps.get(Integer.valueOf(hero.map)).npcs) {
            if (npc.def == def) {
                return npc;
            }
        }
        return null;
    }

    /** Moves the hero's quest one step on when its current step is this kind of deed (a = map or item or
     *  option, b = monster type, -1 any). */
    void advanceStory(Hero hero, int kind, int a, int b) {
        if (hero.story == null) {
            return;
        }
        int[] step = hero.story[hero.storyStep];
        if (step[0] != kind || step[1] != a || kind == KILL && step[2] >= 0 && step[2] != b) {
            return;
        }
        hero.storyStep++;
        sendQuest(hero);
    }

    synchronized void useBuff(Session session, int uid) {
        Hero hero = session.hero;
        int slot = hero == null ? -1 : slotOf(hero, uid);
        if (slot < 0) {
            return;
        }
        int type = hero.bag[slot].type.id;
        use(hero, slot, 1);
        advanceStory(hero, USE, type, -1);
    }

    /** Items used where they work: a summoning item calls its monster beside the hero; item 266 turns into 267
     *  at the tutorial object of map 20; item 219 gathers ten of item 220 at the spot (365, 335) of map 24. */
    private boolean useOnSpot(Hero hero, Item item) {
        MapDef map = maps.get(Integer.valueOf(hero.map));
        if (item.type.summon > 0) {
            Monster monster = new Monster();
            monster.id = unitId();
            monster.type = monsterType(item.type.summon);
            monster.homeX = monster.x = Math.min(hero.x + TILE, map.width() - TILE * 2);
            monster.homeY = monster.y = hero.y;
            monster.hp = monster.type.maxHp;
            monster.summoned = true;
            map.monsters.add(monster);
            take(hero, item);
            broadcast(map.id, null, unit(monster));
            return true;
        }
        if (item.type.id == 266) {
            for (Npc npc : map.npcs) {
                if (npc.def == tutorialObject && Math.abs(hero.x - npc.x) <= PICK_RANGE && Math.abs(hero.y - npc.y - 168) <= PICK_RANGE) {
                    take(hero, item);
                    give(hero, itemType(267), 1);
                    sendInventory(hero);
                    return true;
                }
            }
            return true;
        }
        if (item.type.id == 219) {
            if (map.id == 24 && Math.abs(hero.x - 365) <= PICK_RANGE && Math.abs(hero.y - 335) <= PICK_RANGE && give(hero, itemType(220), 10)) {
                sendInventory(hero);
            }
            return true;
        }
        return false;
    }

    private void take(Hero hero, Item item) {
        if (--item.count <= 0) {
            hero.bag[slotOf(hero, item.uid)] = null;
        }
        sendInventory(hero);
    }

    // ---- chat and parties ----

    synchronized void chat(Session session, String text, int channel) {
        Hero hero = session.hero;
        if (hero == null || text.length() == 0) {
            return;
        }
        if (channel == Protocol.CHANNEL_MAP) {
            broadcast(hero.map, null, new Message(Protocol.CHAT).b(channel).t("").t(hero.name).t(text));
            return;
        }
        if (channel == Protocol.CHANNEL_PARTY) {
            if (hero.party == null) {
                notice(session, Protocol.NOTICE_POPUP, "no party");
            } else {
                for (Hero member : hero.party.members) {
                    send(member, new Message(Protocol.CHAT).b(channel).t("").t(hero.name).t(text));
                }
            }
            return;
        }
        if (channel < FIRST_HERO_ID && channel != Protocol.CHANNEL_PRIVATE) {
            for (Session other : sessions) {
                if (other.hero != null) {
                    other.send(new Message(Protocol.CHAT).b(channel).t("").t(hero.name).t(text));
                }
            }
            return;
        }
        Hero to = channel == Protocol.CHANNEL_PRIVATE ? hero.partner : online(channel);
        if (to == null || to.session == null) {
            notice(session, Protocol.NOTICE_POPUP, "offline");
            return;
        }
        hero.partner = to;
        to.partner = hero;
        send(to, new Message(Protocol.CHAT).b(Protocol.CHANNEL_PRIVATE).t(hero.name).t(hero.name).t(text));
        send(hero, new Message(Protocol.CHAT).b(Protocol.CHANNEL_PRIVATE).t(to.name).t(hero.name).t(text));
    }

    private Hero online(int heroId) {
        for (Session session : sessions) {
            if (session.hero != null && session.hero.id == heroId) {
                return session.hero;
            }
        }
        return null;
    }

    synchronized void search(Session session, String name) {
        Hero hero = hero(name);
        if (hero != null && hero.session != null && session.hero != null && hero != session.hero) {
            session.hero.partner = hero;
            session.send(dialog(Protocol.NOTICE_PROMPT, Protocol.ACTION_TEXT_WITH_ID, Protocol.ACTION_CLOSE, Protocol.DATA_INTEGER, hero.id,
                    "write to " + name));
            return;
        }
        notice(session, Protocol.NOTICE_INFO, hero == null ? "no " + name
                : name + (hero.session == null ? " offline" : " " + maps.get(Integer.valueOf(hero.map)).name));
    }

    synchronized void invite(Session session, int heroId) {
        Hero hero = session.hero;
        Hero to = online(heroId);
        if (hero == null || to == null || to == hero) {
            return;
        }
        to.invitedBy = hero;
        send(to, new Message(Protocol.NOTICE).b(Protocol.NOTICE_CHOICE).i(Protocol.ACTION_ACCEPT_PLAYER)
                .i(Protocol.ACTION_DECLINE_PLAYER).b(Protocol.DATA_PLAYER).i(hero.id).t(hero.name).b(0));
    }

    synchronized void answerInvite(Session session, int heroId, boolean accept) {
        Hero hero = session.hero;
        Hero from = online(heroId);
        if (hero == null || from == null || hero.invitedBy != from) {
            return;
        }
        hero.invitedBy = null;
        if (!accept) {
            notice(from.session, Protocol.NOTICE_INFO, hero.name);
            return;
        }
        leaveParty(hero);
        if (from.party == null) {
            from.party = new Party();
            from.party.members.add(from);
        }
        hero.party = from.party;
        hero.party.members.add(hero);
        for (Hero member : hero.party.members) {
            sendParty(member);
        }
    }

    synchronized void leaveParty(Hero hero) {
        Party party = hero.party;
        if (party == null) {
            return;
        }
        party.members.remove(hero);
        hero.party = null;
        List<Hero> rest = new ArrayList<Hero>(party.members);
        if (rest.size() == 1) {
            rest.get(0).party = null;
            party.members.clear();
        }
        for (Hero member : rest) {
            sendParty(member);
        }
        sendParty(hero);
    }

    // ---- the seven-field form, class skills and energy, crafting, the quest NPC's ferry, casts, the event hunt ----

    static final int SKILL_CLEAVE = 3;
    /** {skill id, kind, cooldown ms, class (-1 every class, else classId % 2), first level}. */
    static final int[][] SKILL_BOOK = {{SKILL_STRIKE, 2, 1000, -1, 1}, {SKILL_MEND, 4, 3000, -1, 1}, {SKILL_CLEAVE, 2, 2000, 1, 5}};
    static final String[] SKILL_NAMES = {"strike", "mend", "cleave"};
    public static final int ENERGY_STEP = 300;
    static final int SPEED_REQUEST = 7;
    static final int CRAFT = 6;
    public static final int EVENT_TOKEN = 350;
    /** The event maps and the monster hunted on each; it drops the event token. */
    static final int[][] EVENT_HUNTS = {{157, 199}, {158, 200}, {159, 198}};
    /** Stage 13's quest hunts on map 4 for even classes, on map 56 for odd ones; the quest NPC ferries there. */
    static final int[] STAGE_13_MAPS = {4, 56};

    /** Energy: 100 a level, and 10 more a level for each class number. */
    static int maxEnergy(Hero hero) {
        return hero.level * (100 + 10 * hero.classId);
    }

    static boolean knows(Hero hero, int skillId) {
        for (int[] skill : SKILL_BOOK) {
            if (skill[0] == skillId) {
                return (skill[3] < 0 || hero.classId % 2 == skill[3]) && hero.level >= skill[4];
            }
        }
        return false;
    }

    private boolean cleave(Session session, int skillId) {
        if (skillId != SKILL_CLEAVE) {
            return false;
        }
        List<Integer> targets = new ArrayList<Integer>();
        for (Monster monster : maps.get(Integer.valueOf(session.hero.map)).monsters) {
            targets.add(Integer.valueOf(monster.id));
        }
        attack(session, targets);
        return true;
    }

    /** The seven-field form: account name, password and five lines of profile. A new name (by the register
     *  rules) opens the account; a known one with its password updates the profile; then it logs in. */
    synchronized void loginForm(Session session, String[] fields) {
        Account account = accounts.get(fields[0]);
        if (account == null && fields[0].length() >= 5 && alphanumeric(fields[0]) && fields[1].length() > 0) {
            account = addAccount(fields[0], fields[1]);
        }
        if (account != null && account.password.equals(fields[1])) {
            account.profile = new String[fields.length - 2];
            System.arraycopy(fields, 2, account.profile, 0, account.profile.length);
        }
        login(session, fields[0], fields[1]);
    }

    /** Opens the crafting bench (command 6) on the bag items of one category. */
    synchronized void selectKind(Session session, int category) {
        if (session.hero != null) {
            session.hero.craftKind = category;
            command(session, CRAFT, 0);
        }
    }

    private static Item[] ofKind(Hero hero, int category) {
        List<Item> items = new ArrayList<Item>();
        for (Item item : hero.bag) {
            if (item != null && item.type.category == category) {
                items.add(item);
            }
        }
        return items.toArray(new Item[items.size()]);
    }

    /** The bench's parts window: the parts (bag uids) are used up and raise the item one tier; the window comes
     *  back empty, each of its slots cleared. */
    synchronized void upgrade(Session session, int uid, int[] parts) {
        Hero hero = session.hero;
        int slot = hero == null ? -1 : slotOf(hero, uid);
        if (slot < 0) {
            return;
        }
        int used = 0;
        for (int part : parts) {
            int at = part < 0 ? -1 : slotOf(hero, part);
            if (at >= 0 && at != slot) {
                hero.bag[at] = null;
                used++;
            }
        }
        if (used > 0) {
            hero.bag[slot].tier++;
        }
        sendInventory(hero);
        Message window = new Message(Protocol.EVENT).z(false).b(0);
        items(window, new Item[parts.length]);
        send(hero, window);
    }

    /** The quest NPC by the hero takes it to the map of its quest's hunt or visit. */
    synchronized void ferry(Session session, int npcDef, int zone) {
        Hero hero = session.hero;
        if (hero == null || hero.story == null || npcOfDef(hero, npcDef) == null) {
            return;
        }
        int[] step = hero.story[hero.storyStep];
        if (step[0] == KILL || step[0] == VISIT) {
            travel(session, step[1], zone);
        }
    }

    /** Request 7 pays for steps of the client's game speed with energy, ENERGY_STEP a step. */
    synchronized void spend(Session session, int type, int count, int steps) {
        Hero hero = session.hero;
        if (hero == null || type != SPEED_REQUEST) {
            return;
        }
        int cost = ENERGY_STEP * count * steps;
        if (cost <= 0 || hero.energy < cost) {
            notice(session, Protocol.NOTICE_ERROR, "energy " + hero.energy);
            return;
        }
        hero.energy -= cost;
        sendCharacter(hero);
    }

    /** A cast uses up the whole stack in the bag slot. */
    synchronized void cast(Session session, int uid) {
        Hero hero = session.hero;
        int slot = hero == null ? -1 : slotOf(hero, uid);
        if (slot >= 0) {
            use(hero, slot, hero.bag[slot].count);
        }
    }

    private int eventHunt(int mapId) {
        for (int[] hunt : EVENT_HUNTS) {
            if (hunt[0] == mapId) {
                monsterType(hunt[1]).loot = (short) EVENT_TOKEN;
                return hunt[1];
            }
        }
        return -1;
    }

    // ---- tower, team support, trade, roster, appraisal ----

    static final int TASK_BOARD = 1;
    static final int TASK_MAP = 1;
    static final int TOWER_MAP = 90;
    static final int TOWER_MONSTER = 1;
    public static final int TOWER_FLOORS = 2;
    static final int TOWER_GOAL = 1;
    static final int TOWER_ENTER = 0;
    static final int TOWER_FINISH = 2;
    static final int TOWER_CLIMB = 3;
    static final int SPECIAL_BAG = 26;
    public static final int SPECIAL_ITEM = 490;
    static final int TRADE_RANGE = 96;

    public static final class Trade {
        public final Hero[] sides = new Hero[2];
        public final Item[][] offers = new Item[][] {new Item[0], new Item[0]};
        public final boolean[] locked = new boolean[2];
        public final boolean[] confirmed = new boolean[2];
    }

    /** The tower desk (option 1 of the task desk, 25): enter a floor, climb into it, or finish it. */
    synchronized void tower(Session session, int desk, int option, int step) {
        Hero hero = session.hero;
        if (hero == null || desk != Protocol.TAKE_TASK || option != 1 || (maps.get(Integer.valueOf(hero.map)).flags & TASK_BOARD) == 0) {
            return;
        }
        if (step == TOWER_ENTER && hero.towerGoal == 0 && hero.towerLevel < TOWER_FLOORS) {
            hero.towerGoal = TOWER_GOAL;
            hero.towerProgress = 0;
            sendQuest(hero);
        } else if (step == TOWER_CLIMB && hero.towerGoal > 0 && hero.towerProgress < hero.towerGoal) {
            hero.towerArmed = true;
        } else if (step == TOWER_FINISH && hero.towerGoal > 0 && hero.towerProgress >= hero.towerGoal) {
            hero.towerGoal = 0;
            hero.towerLevel++;
            hero.gold += 20 * hero.towerLevel;
            sendInventory(hero);
            sendQuest(hero);
            if (hero.towerLevel >= TOWER_FLOORS) {
                send(hero, new Message(Protocol.CHAT).b(Protocol.CHANNEL_SYSTEM).t("").t("").t(""));
            }
        }
    }

    /** A kill on the tower floor counts for the floor; the last one sends the hero back to the desk. */
    private void climb(Hero hero, MapDef map, Monster monster) {
        if (hero.towerGoal == 0 || map.id != TOWER_MAP || monster.type.id != TOWER_MONSTER || hero.towerProgress >= hero.towerGoal) {
            return;
        }
        hero.towerProgress++;
        if (hero.towerProgress >= hero.towerGoal) {
            MapDef town = maps.get(Integer.valueOf(0));
            transfer(hero, town.id, hero.zone, town.spawnX, town.spawnY);
        }
        sendQuest(hero);
    }

    private Item[] carried(Hero hero) {
        List<Item> items = new ArrayList<Item>();
        for (Item item : hero.bag) {
            if (item != null) {
                items.add(item);
            }
        }
        return items.toArray(new Item[items.size()]);
    }

    synchronized void stance(Session session, int stance) {
        if (session.hero != null) {
            session.hero.stance = stance;
        }
    }

    private static boolean near(Hero a, Hero b, int range) {
        return a.map == b.map && Math.abs(a.x - b.x) <= range && Math.abs(a.y - b.y) <= range;
    }

    /** Readies the next skill for the party's leader, when the hero stands by it. */
    synchronized void prepare(Session session, int slot) {
        Hero hero = session.hero;
        if (hero == null || hero.party == null) {
            return;
        }
        Hero leader = hero.party.members.get(0);
        hero.castOn = leader != hero && near(hero, leader, ATTACK_RANGE) ? leader : null;
    }

    /** Mend on a fallen party member the hero stands by revives it; a skill readied for the leader buffs it. */
    private boolean support(Hero hero, int skillId) {
        Hero target = hero.selected;
        if (skillId == SKILL_MEND && target != null && target.hp <= 0 && target.party != null && target.party == hero.party
                && near(hero, target, ATTACK_RANGE)) {
            hero.selected = null;
            target.hp = target.maxHp / 2;
            broadcast(target.map, null, new Message(Protocol.UNIT_HP).i(target.id).i(target.hp).i(target.maxHp));
            sendCharacter(target);
            return true;
        }
        target = hero.castOn;
        if (skillId == SKILL_STRIKE && target != null && target.party == hero.party && near(hero, target, ATTACK_RANGE)) {
            hero.castOn = null;
            target.buffs++;
            return true;
        }
        return false;
    }

    /** Sets a hero's hp as a blow from outside the world would (a fallen ally for the tests). */
    public synchronized void setHp(Hero hero, int hp) {
        hero.hp = hp;
        broadcast(hero.map, null, new Message(Protocol.UNIT_HP).i(hero.id).i(hero.hp).i(hero.maxHp));
        sendCharacter(hero);
    }

    /** Puts items into a hero's bag as a reward would. */
    public synchronized void grant(Hero hero, int typeId, int count) {
        give(hero, itemType(typeId), count);
        sendInventory(hero);
    }

    synchronized void requestTrade(Session session, int heroId) {
        Hero hero = session.hero;
        Hero to = online(heroId);
        if (hero == null || to == null || to == hero || hero.trade != null || to.trade != null || !near(hero, to, TRADE_RANGE)) {
            return;
        }
        Trade trade = new Trade();
        trade.sides[0] = hero;
        trade.sides[1] = to;
        hero.trade = trade;
        to.trade = trade;
        sendTrade(trade, true);
    }

    private void sendTrade(Trade trade, boolean open) {
        for (int side = 0; side < 2; side++) {
            Message message = new Message(Protocol.EVENT).z(open).b(open && trade.locked[1 - side] ? 1 : 0);
            items(message, open ? trade.offers[1 - side] : new Item[0]);
            send(trade.sides[side], message);
        }
    }

    synchronized void offer(Session session, int[] uids) {
        Hero hero = session.hero;
        Trade trade = hero == null ? null : hero.trade;
        if (trade == null) {
            return;
        }
        int side = trade.sides[0] == hero ? 0 : 1;
        if (trade.confirmed[side]) {
            return;
        }
        List<Item> items = new ArrayList<Item>();
        for (int uid : uids) {
            int slot = uid < 0 ? -1 : slotOf(hero, uid);
            if (slot >= 0) {
                items.add(hero.bag[slot]);
            }
        }
        trade.offers[side] = items.toArray(new Item[items.size()]);
        trade.locked[side] = true;
        sendTrade(trade, true);
    }

    synchronized void confirmTrade(Session session) {
        Hero hero = session.hero;
        Trade trade = hero == null ? null : hero.trade;
        if (trade == null) {
            return;
        }
        int side = trade.sides[0] == hero ? 0 : 1;
        if (!trade.locked[side]) {
            return;
        }
        trade.confirmed[side] = true;
        if (!trade.confirmed[1 - side]) {
            return;
        }
        for (side = 0; side < 2; side++) {
            Hero from = trade.sides[side];
            for (Item item : trade.offers[side]) {
                int slot = slotOf(from, item.uid);
                if (slot >= 0 && give(trade.sides[1 - side], item.type, item.count)) {
                    from.bag[slot] = null;
                }
            }
        }
        for (side = 0; side < 2; side++) {
            trade.sides[side].trade = null;
            sendInventory(trade.sides[side]);
        }
        sendTrade(trade, false);
    }

    /** A roster value sent to a named player arrives as a private line from the sender. */
    synchronized void record(Session session, String name, String value) {
        Hero hero = session.hero;
        Hero to = hero(name);
        if (hero == null || to == null || to.session == null) {
            return;
        }
        send(to, new Message(Protocol.CHAT).b(Protocol.CHANNEL_PRIVATE).t(hero.name).t(hero.name).t(value));
    }

    /** The gate keeper (kind 13) values the item in a bag slot for a hero who stands by it. */
    synchronized void appraise(Session session, int slot, int itemIndex) {
        Hero hero = session.hero;
        Npc gate = hero == null ? null : npcOfKind(hero, 13);
        if (gate == null || Math.abs(gate.x - hero.x) > PICK_RANGE || Math.abs(gate.y - hero.y) > PICK_RANGE) {
            return;
        }
        Item item = slot >= 0 && slot < hero.bag.length ? hero.bag[slot] : null;
        hero.appraised++;
        notice(session, Protocol.NOTICE_INFO, item == null ? "empty" : item.type.name + " " + item.type.price / 2);
    }

    // ---- sending ----

    private static Message notice(byte style, int action, String text) {
        return new Message(Protocol.NOTICE).b(style).i(action).i(Protocol.ACTION_CLOSE).b(Protocol.DATA_INTEGER).i(0).t(text);
    }

    void notice(Session session, byte style, String text) {
        if (session != null) {
            session.send(notice(style, Protocol.ACTION_CLOSE, text).b(0));
        }
    }

    private static void send(Hero hero, Message message) {
        if (hero.session != null) {
            hero.session.send(message);
        }
    }

    private void broadcast(int mapId, Hero except, Message message) {
        for (Session session : sessions) {
            if (session.hero != null && session.hero != except && session.hero.map == mapId) {
                session.send(message);
            }
        }
    }
}
