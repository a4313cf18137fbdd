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

    public static final class Account {
        public String name;
        public String password;
        public String email;
        public boolean guest;
        public Hero hero;
    }

    public static final class Item {
        public int uid;
        public ItemType type;
        public int count;
    }

    public static final class ItemType {
        public short id;
        public byte category;
        public String name;
        public int price;
        public int heal;
        public int mana;
        public boolean stackable;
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
        public int taskTarget = -1;
        public int taskProgress;
        public int taskGoal;
        public Party party;
        public Hero invitedBy;
        public Hero partner;
        public Session session;
        public Npc talkingTo;
        public boolean shopOpen;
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

        MapDef town = map(0, "town", 0, 20, 12, -1, 1);
        npc(town, 0, 6, 4);
        npc(town, 1, 9, 4);
        npc(town, 2, 12, 4);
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
        return null;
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
        session.send(new Message(Protocol.SKILL_DEFS).b(2).t("strike #").i(0).i(0).t("mend #").i(1).i(0));
    }

    void sendCharacter(Hero hero) {
        send(hero, new Message(Protocol.CHARACTER).i(hero.id).t(hero.name).i(hero.classId).b(hero.group).i(hero.level)
                .i(hero.hp).i(hero.maxHp).i(hero.mp).i(hero.maxMp).i(0).l(hero.xp).l(hero.level * 100L).i(hero.gold)
                .i(hero.questStage));
    }

    void sendInventory(Hero hero) {
        Message message = new Message(Protocol.INVENTORY).i(hero.gold);
        items(message, hero.bag);
        send(hero, message);
    }

    private static void items(Message message, Item[] items) {
        message.b(items.length);
        for (Item item : items) {
            if (item == null) {
                message.s(-1);
            } else {
                message.s(item.type.id).i(0).i(item.uid).i(item.count).i(item.type.price);
            }
        }
    }

    private void sendSkills(Hero hero) {
        send(hero, new Message(Protocol.SKILLS).b(2).s(1).t("strike").b(2).i(1000).s(0).s(2).t("mend").b(4).i(3000).s(1));
    }

    void sendQuest(Hero hero) {
        Message message = new Message(Protocol.QUEST).i(hero.questStage).b(-1).b(0).b(0).b(0);
        if (hero.taskTarget < 0) {
            message.b(0);
        } else {
            message.b(1).b(1).i(hero.taskProgress).i(hero.taskGoal);
        }
        send(hero, message);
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
        send(hero, new Message(Protocol.MAP).i(map.id).i(hero.zone).t(map.name).b(map.kind).s(0).i(map.width())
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
    }

    synchronized void travel(Session session, int mapId, int zone) {
        Hero hero = session.hero;
        if (hero == null) {
            return;
        }
        MapDef map = maps.get(Integer.valueOf(mapId));
        if (map == null) {
            notice(session, Protocol.NOTICE_ERROR, "no map " + mapId);
            return;
        }
        transfer(hero, map.id, Math.max(zone, 0), map.spawnX, map.spawnY);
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
        }
        sendCharacter(hero);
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
        count = Math.min(count, item.count);
        hero.hp = Math.min(hero.maxHp, hero.hp + item.type.heal * count);
        hero.mp = Math.min(hero.maxMp, hero.mp + item.type.mana * count);
        item.count -= count;
        if (item.count <= 0) {
            hero.bag[slot] = null;
        }
        sendCharacter(hero);
        sendInventory(hero);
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
        } else if (code == Protocol.TAKE_TASK) {
            takeTask(hero);
        }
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
            notice(session, Protocol.NOTICE_ERROR, "gold " + hero.gold + " < " + type.price);
            return;
        }
        if (!give(hero, type, 1)) {
            notice(session, Protocol.NOTICE_POPUP, "bag full");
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
            notice(hero.session, Protocol.NOTICE_INFO, "task done, stage " + hero.questStage);
        } else {
            notice(hero.session, Protocol.NOTICE_INFO, hero.taskProgress + "/" + hero.taskGoal);
        }
        sendQuest(hero);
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
