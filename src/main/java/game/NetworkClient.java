/*
 * Encodes game commands into PacketBuffer packets and decodes server packets into shared game
 * state. Each outgoing method builds a packet tagged with one of the positive command codes,
 * writes its arguments with DataOutputStream in order, and hands it to NetworkClient2's queue; the
 * login, form-login, register and submitText paths call connect first. Incoming packets reach
 * dispatch, which switches on the negative type codes, updates static state on Game, Player,
 * Config, MainCanvas and the registries, and wakes waiting threads through Pacer or GameHelper.
 * The read or write order inside each method is the packet layout, so every read must mirror what
 * the server sends.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class NetworkClient {

   /**
    * Positive codes tag packets built by the send methods below; each is passed to the
    * PacketBuffer constructor as the packet type.
    */
   public static final byte KEY = 0;
   public static final byte LOGIN = 1;
   public static final byte REGISTER = 2;
   public static final byte SUBMIT_TEXT = 3;
   public static final byte LOGIN_FORM = 4;
   public static final byte START = 5;
   public static final byte COMMAND = 6;
   public static final byte REQUEST_IMAGE = 10;
   public static final byte REQUEST = 11;
   public static final byte REQUEST_RESOURCE = 12;
   public static final byte SEND_SELECTION = 20;
   public static final byte SEND_NAME = 21;
   public static final byte SEND_CHOICE = 22;
   public static final byte SEND_OPTION = 23;
   public static final byte SEND_INDEX = 24;
   public static final byte SEND_REFRESH = 25;
   public static final byte SEND_TYPE = 26;
   public static final byte SEND_NUMBER = 27;
   public static final byte SEND_NUMBER_CONFIRMED = 28;
   public static final byte SEND_TYPED_MESSAGE = 29;
   public static final byte SEND_TYPED_REPLY = 30;
   public static final byte SEND_TEXT = 31;
   public static final byte SEND_TEXT_WITH_ID = 32;
   public static final byte SEND_TYPED_TEXT = 33;
   public static final byte SEND_SHOP_REQUEST = 40;
   public static final byte SEND_QUANTITY = 41;
   public static final byte SEND_SLOT_COUNT = 42;
   public static final byte USE_SLOT = 43;
   public static final byte SEND_ITEMS = 44;
   public static final byte SUBMIT_ITEMS = 45;
   public static final byte SEND_AMOUNT = 46;
   public static final byte SEND_PLAYER_ACTION = 50;
   public static final byte SEND_PLAYER_ACCEPT = 51;
   public static final byte SEND_PLAYER_DECLINE = 52;
   public static final byte SEND_CONFIRM = 53;
   public static final byte SEND_REJECT = 54;
   public static final byte SEND_SEARCH = 55;
   public static final byte SEND_CANCEL = 56;
   public static final byte SEND_TEXT_PAIR = 60;
   public static final byte SUBMIT_TEXT_PAIR = 61;
   public static final byte SEND_CODE = 62;
   public static final byte SEND_CODES = 63;
   public static final byte SEND_DIALOG_OPTION = 70;
   public static final byte SEND_COMMAND = 71;
   public static final byte SPAWN = 72;
   public static final byte SEND = 73;
   public static final byte USE_BUFF = 74;
   public static final byte SELECT_KIND = 75;
   public static final byte SEND_BUFFS = 76;
   public static final byte DISMISS_UNIT = 77;
   public static final byte SEND_TARGETS = 78;
   public static final byte SEND_MOVE = 79;
   public static final byte SEND_REQUEST = 80;
   public static final byte SEND_STANCE = 81;
   public static final byte SEND_ACTION = 82;
   public static final byte REQUEST_BUFF = 83;
   public static final byte SEND_CAST = 84;
   public static final byte SEND_ITEM = 85;
   public static final byte DROP_ITEM = 86;
   public static final byte USE_ITEM = 87;
   public static final byte INTERACT = 88;
   public static final byte SWAP_ITEM = 89;
   public static final byte REFRESH = 90;
   public static final byte REQUEST_BUFFS = 91;
   public static final byte CONFIRM_BUFFS = 92;
   public static final byte SELECT = 93;
   public static final byte SEND_LOOKUP = 94;
   public static final byte SELECT_TARGET = 95;
   public static final byte FLEE = 96;
   public static final byte REQUEST_TRADE = 97;
   public static final byte SEND_RECORD = 98;
   public static final byte MOVE_TO = 99;
   public static final byte SUB_COMMAND = 100;
   /**
    * Negative codes are the packet types dispatch recognises; a type not listed in its switch is
    * ignored.
    */
   public static final byte LOGIN_RESULT = -1;
   public static final byte REGISTER_RESULT = -2;
   public static final byte NOTICE = -3;
   public static final byte CHAT = -4;
   public static final byte CHARACTER = -5;
   public static final byte MAP = -6;
   public static final byte POSITION = -7;
   public static final byte UNIT = -8;
   public static final byte UNIT_HP = -9;
   public static final byte UNIT_REMOVE = -10;
   public static final byte NPC = -11;
   public static final byte NPC_DEFS = -12;
   public static final byte DROP = -13;
   public static final byte DROP_REMOVE = -14;
   public static final byte ITEM_DEFS = -15;
   public static final byte MONSTER_DEFS = -16;
   public static final byte SKILL_DEFS = -17;
   public static final byte INVENTORY = -18;
   public static final byte SKILLS = -19;
   public static final byte QUEST = -20;
   public static final byte CONTAINER = -21;
   public static final byte PARTY = -22;
   public static final byte EVENT = -23;
   public static final byte COUNTDOWN = -24;
   public static final byte TABLES = -25;
   public static final byte ANIMATION = -26;
   public static final byte RESOURCE = -31;
   /**
    * Unit kinds stored into side and entity kind; these are a separate value space from the
    * command codes, so UNIT_NPC sharing a value with LOGIN has no bearing on either.
    */
   public static final byte UNIT_NPC = 1;
   public static final byte UNIT_MONSTER = 2;
   /**
    * Channel numbers tested in onChat against the channel byte of a chat packet.
    */
   public static final byte CHANNEL_PRIVATE = 2;
   public static final byte CHANNEL_SYSTEM = 3;

   /**
    * Eagerly created single instance, returned by getInstance.
    */
   private static final NetworkClient instance = new NetworkClient();

   public static NetworkClient getInstance() {
      return instance;
   }

   /**
    * Every builder ends here; this class never writes to a socket itself, it only passes finished
    * packets to NetworkClient2.queuePacket.
    */
   private void queue(PacketBuffer packet) {
      NetworkClient2.getInstance().queuePacket(packet);
   }

   /**
    * The body is empty; only the command code is sent.
    */
   private void queueEmpty(byte command) {
      this.queue(new PacketBuffer(command));
   }

   /**
    * Writes each value as a 4-byte big-endian int in array order, so {3, 2} gives 8 body bytes. An
    * IOException is only printed, and the packet is still queued with whatever was written before
    * it.
    */
   private void queueInts(byte command, int[] values) {
      PacketBuffer packet = new PacketBuffer(command);
      try {
         for(int i = 0; i < values.length; ++i) {
            packet.getOutput().writeInt(values[i]);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.queue(packet);
   }

   /**
    * Each string goes out via writeUTF as a 2-byte length then modified UTF-8. A string over 65535
    * encoded bytes throws UTFDataFormatException, which is printed; the remaining strings are
    * skipped but the packet is still queued.
    */
   private void queueTexts(byte command, String[] texts) {
      PacketBuffer packet = new PacketBuffer(command);
      try {
         for(int i = 0; i < texts.length; ++i) {
            packet.getOutput().writeUTF(texts[i]);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.queue(packet);
   }

   /**
    * Count as one byte, then one int per slot with -1 for an empty slot. writeByte keeps only the
    * low 8 bits, so 300 buffs would announce 44 while still writing 300 ints.
    */
   private static void writeBuffs(DataOutputStream out, Buff[] buffs) throws IOException {
      out.writeByte(buffs.length);
      for(int i = 0; i < buffs.length; ++i) {
         out.writeInt(buffs[i] == null ? -1 : buffs[i].level);
      }
   }

   /**
    * Same layout as writeBuffs, but each level is a 2-byte short, so levels outside the short
    * range lose their high bits; a null item is written as -1.
    */
   private static void writeItems(DataOutputStream out, Item[] items) throws IOException {
      out.writeByte(items.length);
      for(int i = 0; i < items.length; ++i) {
         out.writeShort(items[i] == null ? -1 : items[i].level);
      }
   }

   /**
    * Count byte, then each unit id as an int. Elements that are not Entity are cast to Player, so
    * any other type throws ClassCastException, which is not caught here.
    */
   private static void writeUnits(DataOutputStream out, Vector units) throws IOException {
      out.writeByte(units.size());
      for(int i = 0; i < units.size(); ++i) {
         Object unit = units.elementAt(i);
         out.writeInt(unit instanceof Entity ? ((Entity)unit).id : ((Player)unit).id);
      }
   }

   /**
    * Only resets the title to state 0 when there is neither a live connection nor a connect
    * thread; it opens no connection itself.
    */
   public final void connect() {
      NetworkClient2 client = NetworkClient2.getInstance();
      if(!client.connected && client.connectThread == null) {
         MainCanvas.updateTitle(0);
      }

   }

   /**
    * Body is the three strings in the order user, password, tag.
    */
   public final void login(String user, String password, String tag) {
      this.connect();
      this.queueTexts(LOGIN, new String[]{user, password, tag});
   }

   /**
    * Seven strings in parameter order a through g, tagged LOGIN_FORM instead of LOGIN.
    */
   public final void login(String a, String b, String c, String d, String e, String f, String g) {
      this.connect();
      this.queueTexts(LOGIN_FORM, new String[]{a, b, c, d, e, f, g});
   }

   public final void register(String name, String password, String email) {
      this.connect();
      this.queueTexts(REGISTER, new String[]{name, password, email});
   }

   public final void submitText(String text) {
      this.connect();
      this.queueTexts(SUBMIT_TEXT, new String[]{text});
   }

   /**
    * Unlike the login paths this does not call connect first; body is the name as UTF, then group
    * and classId as ints.
    */
   public final void start(String name, int group, int classId) {
      PacketBuffer packet = new PacketBuffer(START);
      try {
         packet.getOutput().writeUTF(name);
         packet.getOutput().writeInt(group);
         packet.getOutput().writeInt(classId);
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.queue(packet);
   }

   public final void command(int id) {
      this.queueInts(COMMAND, new int[]{id});
   }

   public final void requestImage(int id) {
      this.queueInts(REQUEST_IMAGE, new int[]{id});
   }

   /**
    * One type byte then a 2-byte id, 3 body bytes in all.
    */
   public final void request(byte type, short id) {
      PacketBuffer packet = new PacketBuffer(REQUEST);
      try {
         packet.getOutput().writeByte(type);
         packet.getOutput().writeShort(id);
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.queue(packet);
   }

   public final void requestResource(short id) {
      // Body is just the 2-byte id.
      PacketBuffer packet = new PacketBuffer(REQUEST_RESOURCE);
      try {
         packet.getOutput().writeShort(id);
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.queue(packet);
   }

   public final void sendSelection(int selection) {
      this.queueInts(SEND_SELECTION, new int[]{selection});
   }

   public final void sendName(String name) {
      this.queueTexts(SEND_NAME, new String[]{name});
   }

   public final void sendChoice(int choice) {
      this.queueInts(SEND_CHOICE, new int[]{choice});
   }

   public final void sendOption(int option) {
      this.queueInts(SEND_OPTION, new int[]{option});
   }

   public final void sendIndex(int index) {
      this.queueInts(SEND_INDEX, new int[]{index});
   }

   public final void sendRefresh() {
      this.queueEmpty(SEND_REFRESH);
   }

   /**
    * A null text makes sendShortText write only the short, so this body is 2 bytes.
    */
   public final void sendType(short type) {
      this.sendShortText(SEND_TYPE, type, null);
   }

   public final void sendNumber(int number) {
      this.queueInts(SEND_NUMBER, new int[]{number});
   }

   public final void sendNumberConfirmed(int number) {
      this.queueInts(SEND_NUMBER_CONFIRMED, new int[]{number});
   }

   public final void sendTypedMessage(short type, String text) {
      this.sendShortText(SEND_TYPED_MESSAGE, type, text);
   }

   public final void sendTypedReply(short code, String text) {
      this.sendShortText(SEND_TYPED_REPLY, code, text);
   }

   /**
    * Shared by sendType, sendTypedMessage and sendTypedReply; the text follows the short only when
    * it is non-null.
    */
   private void sendShortText(byte command, short value, String text) {
      PacketBuffer packet = new PacketBuffer(command);
      try {
         packet.getOutput().writeShort(value);
         if(text != null) {
            packet.getOutput().writeUTF(text);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.queue(packet);
   }

   public final void sendText(String text) {
      this.queueTexts(SEND_TEXT, new String[]{text});
   }

   /**
    * Text comes first, then the id as an int.
    */
   public final void sendTextWithId(String text, int id) {
      PacketBuffer packet = new PacketBuffer(SEND_TEXT_WITH_ID);
      try {
         packet.getOutput().writeUTF(text);
         packet.getOutput().writeInt(id);
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.queue(packet);
   }

   /**
    * Layout is short type, UTF text, then the channel int.
    */
   public final void sendTypedText(short type, String text, int channel) {
      PacketBuffer packet = new PacketBuffer(SEND_TYPED_TEXT);
      try {
         packet.getOutput().writeShort(type);
         packet.getOutput().writeUTF(text);
         packet.getOutput().writeInt(channel);
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.queue(packet);
   }

   /**
    * One mode byte followed by three ints, 13 body bytes.
    */
   public final void sendShopRequest(byte mode, int npcId, int index, int subIndex) {
      PacketBuffer packet = new PacketBuffer(SEND_SHOP_REQUEST);
      try {
         packet.getOutput().writeByte(mode);
         packet.getOutput().writeInt(npcId);
         packet.getOutput().writeInt(index);
         packet.getOutput().writeInt(subIndex);
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.queue(packet);
   }

   public final void sendQuantity(int quantity) {
      this.queueInts(SEND_QUANTITY, new int[]{quantity});
   }

   /**
    * Two ints, slot then count.
    */
   public final void sendSlotCount(int slot, int count) {
      this.queueInts(SEND_SLOT_COUNT, new int[]{slot, count});
   }

   public final void useSlot(int slot, int count) {
      this.queueInts(USE_SLOT, new int[]{slot, count});
   }

   public final void sendItems(Item[] items) {
      this.sendItemList(SEND_ITEMS, items);
   }

   public final void submitItems(Item[] items) {
      this.sendItemList(SUBMIT_ITEMS, items);
   }

   /**
    * Shared by sendItems and submitItems; only the command code differs.
    */
   private void sendItemList(byte command, Item[] items) {
      PacketBuffer packet = new PacketBuffer(command);
      try {
         writeItems(packet.getOutput(), items);
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.queue(packet);
   }

   public final void sendAmount(int amount) {
      this.queueInts(SEND_AMOUNT, new int[]{amount});
   }

   public final void sendPlayerAction(int playerId) {
      this.queueInts(SEND_PLAYER_ACTION, new int[]{playerId});
   }

   public final void sendPlayerAccept(int playerId) {
      this.queueInts(SEND_PLAYER_ACCEPT, new int[]{playerId});
   }

   public final void sendPlayerDecline(int playerId) {
      this.queueInts(SEND_PLAYER_DECLINE, new int[]{playerId});
   }

   public final void sendConfirm(int id) {
      this.queueInts(SEND_CONFIRM, new int[]{id});
   }

   public final void sendReject(int id) {
      this.queueInts(SEND_REJECT, new int[]{id});
   }

   public final void sendSearch(String name) {
      this.queueTexts(SEND_SEARCH, new String[]{name});
   }

   public final void sendCancel() {
      this.queueEmpty(SEND_CANCEL);
   }

   public final void sendTextPair(String first, String second, byte mode) {
      PacketBuffer packet = new PacketBuffer(SEND_TEXT_PAIR);
      try {
         packet.getOutput().writeUTF(first);
         packet.getOutput().writeUTF(second);
         packet.getOutput().writeByte(mode);
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.queue(packet);
   }

   public final void submitTextPair(String first, String second) {
      this.queueTexts(SUBMIT_TEXT_PAIR, new String[]{first, second});
   }

   public final void sendCode(int code) {
      this.queueInts(SEND_CODE, new int[]{code});
   }

   public final void sendCodes(int oldCode, int newCode) {
      this.queueInts(SEND_CODES, new int[]{oldCode, newCode});
   }

   /**
    * This overload sends SEND_DIALOG_OPTION, not SEND_OPTION; the body is a byte then two ints.
    */
   public final void sendOption(byte npc, int option, int extra) {
      PacketBuffer packet = new PacketBuffer(SEND_DIALOG_OPTION);
      try {
         packet.getOutput().writeByte(npc);
         packet.getOutput().writeInt(option);
         packet.getOutput().writeInt(extra);
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.queue(packet);
   }

   /**
    * Three single bytes; the first is a sub-command carried inside the SEND_COMMAND packet.
    */
   public final void sendCommand(byte command, byte arg1, byte arg2) {
      PacketBuffer packet = new PacketBuffer(SEND_COMMAND);
      try {
         packet.getOutput().writeByte(command);
         packet.getOutput().writeByte(arg1);
         packet.getOutput().writeByte(arg2);
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.queue(packet);
   }

   /**
    * Three ints in parameter order.
    */
   public final void spawn(int command, int arg1, int arg2) {
      this.queueInts(SPAWN, new int[]{command, arg1, arg2});
   }

   public final void send(int itemId) {
      this.queueInts(SEND, new int[]{itemId});
   }

   public final void useBuff(int level) {
      this.queueInts(USE_BUFF, new int[]{level});
   }

   public final void selectKind(int kind) {
      this.queueInts(SELECT_KIND, new int[]{kind});
   }

   /**
    * Target level, or -1 when target is null, then the parts via writeBuffs, then the confirm flag
    * as one boolean byte.
    */
   public final void sendBuffs(Buff target, Buff[] parts, boolean confirm) {
      PacketBuffer packet = new PacketBuffer(SEND_BUFFS);
      try {
         packet.getOutput().writeInt(target == null ? -1 : target.level);
         writeBuffs(packet.getOutput(), parts);
         packet.getOutput().writeBoolean(confirm);
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.queue(packet);
   }

   public final void dismissUnit(int id) {
      this.queueInts(DISMISS_UNIT, new int[]{id});
   }

   /**
    * Two unit lists back to back, each starting with its own count byte, then the mode int.
    */
   public final void sendTargets(Vector first, Vector second, int mode) {
      PacketBuffer packet = new PacketBuffer(SEND_TARGETS);
      try {
         writeUnits(packet.getOutput(), first);
         writeUnits(packet.getOutput(), second);
         packet.getOutput().writeInt(mode);
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.queue(packet);
   }

   /**
    * Sends SEND_MOVE; the two-int overload further down sends MOVE_TO instead.
    */
   public final void sendMove(byte move, int arg) {
      PacketBuffer packet = new PacketBuffer(SEND_MOVE);
      try {
         packet.getOutput().writeByte(move);
         packet.getOutput().writeInt(arg);
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.queue(packet);
   }

   public final void sendRequest(int type, int arg1, int arg2) {
      this.queueInts(SEND_REQUEST, new int[]{type, arg1, arg2});
   }

   public final void sendStance(int stance) {
      this.queueInts(SEND_STANCE, new int[]{stance});
   }

   public final void sendAction(int actionId) {
      this.queueInts(SEND_ACTION, new int[]{actionId});
   }

   public final void requestBuff(int level) {
      this.queueInts(REQUEST_BUFF, new int[]{level});
   }

   public final void sendCast(int level) {
      this.queueInts(SEND_CAST, new int[]{level});
   }

   public final void sendItem(short itemId) {
      PacketBuffer packet = new PacketBuffer(SEND_ITEM);
      try {
         packet.getOutput().writeShort(itemId);
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.queue(packet);
   }

   public final void dropItem(int level) {
      this.queueInts(DROP_ITEM, new int[]{level});
   }

   public final void useItem(int kind, int level, int count) {
      this.queueInts(USE_ITEM, new int[]{kind, level, count});
   }

   public final void interact(int entityId) {
      this.queueInts(INTERACT, new int[]{entityId});
   }

   public final void swapItem(int slot) {
      this.queueInts(SWAP_ITEM, new int[]{slot});
   }

   public final void refresh() {
      this.queueEmpty(REFRESH);
   }

   /**
    * The mode byte precedes the buff list.
    */
   public final void requestBuffs(byte mode, Buff[] buffs) {
      PacketBuffer packet = new PacketBuffer(REQUEST_BUFFS);
      try {
         packet.getOutput().writeByte(mode);
         writeBuffs(packet.getOutput(), buffs);
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.queue(packet);
   }

   public final void confirmBuffs() {
      this.queueEmpty(CONFIRM_BUFFS);
   }

   public final void select(int moverId) {
      this.queueInts(SELECT, new int[]{moverId});
   }

   public final void sendLookup(int slotId, int lookupId) {
      this.queueInts(SEND_LOOKUP, new int[]{slotId, lookupId});
   }

   public final void selectTarget(int targetId) {
      this.queueInts(SELECT_TARGET, new int[]{targetId});
   }

   public final void flee() {
      this.queueEmpty(FLEE);
   }

   public final void requestTrade(int playerId) {
      this.queueInts(REQUEST_TRADE, new int[]{playerId});
   }

   public final void sendRecord(String name, String value) {
      this.queueTexts(SEND_RECORD, new String[]{name, value});
   }

   /**
    * Overload picked by argument types: two ints go out as MOVE_TO, while a byte and an int go out
    * as SEND_MOVE.
    */
   public final void sendMove(int x, int y) {
      this.queueInts(MOVE_TO, new int[]{x, y});
   }

   /**
    * Routes one received packet by its type. Each handler reads fields in the server's order. An
    * IOException, such as from a truncated packet, is printed, and any state the handler had
    * already assigned stays in place.
    */
   public final void dispatch(PacketBuffer packet) {
      DataInputStream in = packet.getInput();
      try {
         switch(packet.type) {
         case LOGIN_RESULT:
            this.onLogin(in);
            break;
         case REGISTER_RESULT:
            this.onRegister(in);
            break;
         case NOTICE:
            this.onNotice(in);
            break;
         case CHAT:
            this.onChat(in);
            break;
         case CHARACTER:
            this.onCharacter(in);
            break;
         case MAP:
            this.onMap(in);
            break;
         case POSITION:
            this.onPosition(in);
            break;
         case UNIT:
            this.onUnit(in);
            break;
         case UNIT_HP:
            this.onUnitHp(in);
            break;
         case UNIT_REMOVE:
            this.onUnitRemove(in.readInt());
            break;
         case NPC:
            this.onNpc(in);
            break;
         case NPC_DEFS:
            this.onNpcDefs(in);
            break;
         case DROP:
            // Arguments are evaluated left to right, so the fields are read as int (narrowed to
            // short), short, int, int.
            Game.movers.addElement(new Mover((short)in.readInt(), in.readShort(), in.readInt(), in.readInt()));
            break;
         case DROP_REMOVE:
            this.onDropRemove(in.readInt());
            break;
         case ITEM_DEFS:
            this.onItemDefs(in);
            break;
         case MONSTER_DEFS:
            this.onMonsterDefs(in);
            break;
         case SKILL_DEFS:
            this.onSkillDefs(in);
            break;
         case INVENTORY:
            // The balance is read before the item list; swapping the two lines would misread the
            // packet.
            Player.getLocalPlayer().balance = in.readInt();
            Player.getLocalPlayer().inventory = readItems(in);
            // Wakes a thread held in Pacer's three-second wait once the inventory has been
            // replaced.
            Pacer.wakeThreeSecondWait();
            break;
         case SKILLS:
            this.onSkills(in);
            break;
         case QUEST:
            this.onQuest(in);
            break;
         case CONTAINER:
            this.onContainer(in);
            break;
         case PARTY:
            this.onParty(in);
            break;
         case EVENT:
            // Read order is the active flag, the status byte, then the item list.
            Game.eventActive = in.readBoolean();
            Game.getInstance().status = in.readByte();
            Game.pendingBuffs = readItems(in);
            break;
         case COUNTDOWN:
            // The arrival time is stamped together with the second count read next.
            MainCanvas.lastCountdownMillis = System.currentTimeMillis();
            MainCanvas.countdownSeconds = in.readInt();
            break;
         case TABLES:
            // DataLoader receives the whole packet rather than the stream and does its own
            // reading.
            DataLoader.loadAll(packet);
            break;
         case ANIMATION:
            // Reads short, int, int, byte, short, int in argument order.
            Animation.spawn(in.readShort(), in.readInt(), in.readInt(), in.readByte(), in.readShort(), in.readInt());
            break;
         case RESOURCE:
            this.onResource(in);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Reads the whole reply before acting. The character loop overwrites Player.playerId and the
    * local name on each pass, so with count 3 only the third entry remains. Status 0 marks the
    * session logged in, saves the credentials, clears the selection and opens SelectScreen when no
    * characters came back. Any other status shows the message, and a positive wait also starts the
    * countdown. GameHelper waiters are woken in both cases.
    */
   private void onLogin(DataInputStream in) throws IOException {
      byte status = in.readByte();
      String message = in.readUTF();
      int waitSeconds = in.readInt();
      String account = in.readUTF();
      String password = in.readUTF();
      int count = in.readByte();
      for(int i = 0; i < count; ++i) {
         Player.playerId = in.readInt();
         Player.getLocalPlayer().name = in.readUTF();
      }

      if(status == 0) {
         NetworkClient2.getInstance().loggedIn = true;
         ServerSelectScreen.saveAccount(account, password);
         MainCanvas.clearSelection();
         if(count == 0) {
            SelectScreen.getInstance().show();
         }
      } else {
         if(waitSeconds > 0) {
            MainCanvas.lastCountdownMillis = System.currentTimeMillis();
            MainCanvas.countdownSeconds = waitSeconds;
         }

         MainCanvas.showError(message);
      }

      GameHelper.wakeWaiters();
   }

   /**
    * On status 0 the returned account and password are kept in ServerSelectScreen.pendingServer
    * and nextName before the notice is shown; on any other status only the error text is shown.
    */
   private void onRegister(DataInputStream in) throws IOException {
      byte status = in.readByte();
      String message = in.readUTF();
      String account = in.readUTF();
      String password = in.readUTF();
      if(status == 0) {
         ServerSelectScreen.pendingServer = account;
         ServerSelectScreen.nextName = password;
         MainCanvas.showNotice(message, 8884, null);
      } else {
         MainCanvas.showError(message);
      }

   }

   /**
    * The six header fields and any extra data from noticeData are read before the style switch,
    * because styles 4, 9 and 10 then read further fields that follow them in the stream.
    */
   private void onNotice(DataInputStream in) throws IOException {
      byte style = in.readByte();
      int action = in.readInt();
      int cancel = in.readInt();
      byte dataKind = in.readByte();
      int arg = in.readInt();
      String text = in.readUTF();
      Object data = noticeData(dataKind, arg, in);
      // The style picks the presentation; an unknown style shows nothing but still reaches the
      // Pacer wake below.
      switch(style) {
      case 0:
         MainCanvas.showInfo(text);
         break;
      case 1:
         MainCanvas.showError(text);
         break;
      case 2:
         MainCanvas.showNotice(text, action, data);
         break;
      case 3:
         // The same data object goes with both the accept and the cancel path; only the action
         // codes differ.
         MainCanvas.showChoiceDialog(text, action, data, cancel, data);
         break;
      case 4:
         // Style 4 treats arg as a mover id; when findMover finds none, the selection becomes
         // null.
         Player.getLocalPlayer().selectedMover = findMover(arg);
         SyncList items = new SyncList();
         int count = in.readByte();
         for(int i = 0; i < count; ++i) {
            // With dataKind 0 each button carries its own index as an Integer, so the third button
            // gets 2; otherwise every button shares the decoded data.
            items.addElement(new Button(in.readUTF(), MainCanvas.instance, action, dataKind == 0 ? new Integer(i) : data));
         }

         MainCanvas.shopPanel.setItems(items);
         break;
      case 5:
         MainCanvas.textDialog.showMessage(text, new Button(StringTable.okLabel, MainCanvas.instance, action, data), 0);
         break;
      case 6:
         MainCanvas.showTimedMessage(text);
         break;
      case 7:
         MessagePopup.show(text, 20, Sender.fontC);
         break;
      case 8:
         MessageTicker.enqueue(text);
         break;
      case 9:
         // The three strings are read left to right during argument evaluation, and arg is
         // narrowed to a short.
         MainCanvas.instance.showChoice(in.readUTF(), in.readUTF(), (short)arg, in.readUTF(), text);
         break;
      case 10:
         MainCanvas.codeInput.setLabels(in.readUTF(), in.readUTF());
         // The labels are read first, and the two trailing bytes are read after both buttons are
         // built; the cancel button carries the cancel action code and no data.
         MainCanvas.codeInput.show(text, new Button(StringTable.okLabel, MainCanvas.instance, action, data), new Button(StringTable.cancelText, MainCanvas.instance, cancel, null), in.readByte(), in.readByte());
         break;
      case 11:
         MainMenu.instance.show();
      }

      Pacer.wakeIfPending();
   }

   /**
    * Turns the notice's arg into the object attached to its buttons. Kind 1 resolves a player,
    * preferring the local one. Kinds 2 and 3 rewrap arg as a Short or a decimal string. Kinds 4 to
    * 6 read more from the stream. Kind 0 and any unknown kind give an Integer of arg.
    */
   private static Object noticeData(byte kind, int arg, DataInputStream in) throws IOException {
      switch(kind) {
      case 1:
         return arg == Player.getLocalPlayer().id ? Player.getLocalPlayer() : Game.findPlayer(arg);
      case 2:
         return new Short((short)arg);
      case 3:
         return String.valueOf(arg);
      case 4:
         return in.readUTF();
      case 5:
         // The count is a signed byte, so at most 127 strings; a negative count throws
         // NegativeArraySizeException, which dispatch does not catch.
         String[] texts = new String[in.readByte()];
         for(int i = 0; i < texts.length; ++i) {
            texts[i] = in.readUTF();
         }

         return texts;
      case 6:
         Item[] items = new Item[in.readByte()];
         for(int i = 0; i < items.length; ++i) {
            // Field order is short, byte, UTF, short; the empty string and empty arrays fill
            // constructor slots the notice does not carry.
            items[i] = new Item(in.readShort(), in.readByte(), "", in.readUTF(), new String[0], new short[0], in.readShort());
         }

         return items;
      default:
         return new Integer(arg);
      }
   }

   /**
    * Private messages go to MenuModel.addItem under the named tab. Other channels are appended to
    * the first tab whose state equals the channel number and are dropped when none matches.
    * System-channel text is also handed to LevelTask.parseLevel whether or not a tab took it.
    */
   private void onChat(DataInputStream in) throws IOException {
      byte channel = in.readByte();
      String tab = in.readUTF();
      String from = in.readUTF();
      String text = in.readUTF();
      MenuModel menu = MenuModel.getInstance();
      if(channel == CHANNEL_PRIVATE) {
         menu.addItem(tab, from, text);
         return;
      }

      for(int i = 0; i < menu.tabs.size(); ++i) {
         TextLog log = (TextLog)menu.tabs.elementAt(i);
         if(log.state == channel) {
            log.appendPrefixed(from, text);
            break;
         }
      }

      if(channel == CHANNEL_SYSTEM) {
         LevelTask.parseLevel(text);
      }

   }

   /**
    * Fills the local player in wire order; the id is also copied into the static Player.playerId.
    */
   private void onCharacter(DataInputStream in) throws IOException {
      Player self = Player.getLocalPlayer();
      self.id = Player.playerId = in.readInt();
      self.name = in.readUTF();
      self.typeId = in.readInt();
      self.side = in.readByte();
      self.stage = in.readInt();
      self.hp = in.readInt();
      self.maxHp = in.readInt();
      self.mp = in.readInt();
      self.maxMp = in.readInt();
      self.energy = in.readInt();
      self.currentXp = in.readLong();
      self.totalXp = in.readLong();
      self.balance = in.readInt();
      self.questStage = in.readInt();
      // Grows stageXp so that index stage exists: with length 5 and stage 7, a new array of 8 is
      // made, indexes 0 to 4 are copied and 5 to 7 start at 0.
      if(Game.stageXp.length <= self.stage) {
         long[] caps = new long[self.stage + 1];
         System.arraycopy(Game.stageXp, 0, caps, 0, Game.stageXp.length);
         Game.stageXp = caps;
      }

      // Records the reported total XP for the current stage, overwriting any earlier value at that
      // index.
      Game.stageXp[self.stage] = self.totalXp;
   }

   /**
    * Reuses the cached LevelData for this id or registers a new one in Config.maps, then
    * overwrites its fields from the packet.
    */
   private void onMap(DataInputStream in) throws IOException {
      int mapId = in.readInt();
      LevelData map = Config.tileAt(mapId);
      if(map == null) {
         map = new LevelData();
         Config.maps.put(new Integer(mapId), map);
      }

      Config.currentZone = in.readInt();
      map.name = Config.mapName = in.readUTF();
      map.kind = in.readByte();
      map.flags = in.readShort();
      Config.maxX = in.readInt();
      int x = in.readInt();
      int y = in.readInt();
      map.count = in.readShort();
      // The tile buffer holds count times a second short read here, so 40 and 30 give 1200 bytes;
      // readFully throws EOFException if fewer bytes remain.
      map.tiles[0] = new byte[map.count * in.readShort()];
      in.readFully(map.tiles[0]);
      // Entities and effects are cleared before the local player is placed, so units from the old
      // map do not carry over. Then the selection is cleared, the Game view is closed, and both
      // Pacer and GameHelper waiters are woken.
      Config.currentMap = mapId;
      Game.clearEntities();
      Game.clearEffects();
      Player self = Player.getLocalPlayer();
      self.zone = map;
      self.place(x, y);
      MainCanvas.clearSelection();
      Game.getInstance().close();
      Pacer.wakeTwoSecondWait();
      GameHelper.wakeWaiters();
   }

   /**
    * Moves the player object and its Entity mirror; either may be absent, and each is updated on
    * its own. Pacer's short wait is woken even when neither matched.
    */
   private void onPosition(DataInputStream in) throws IOException {
      int id = in.readInt();
      int x = in.readInt();
      int y = in.readInt();
      Player unit = id == Player.getLocalPlayer().id ? Player.getLocalPlayer() : Game.findPlayer(id);
      if(unit != null) {
         unit.place(x, y);
      }

      Entity entity = findEntity(id);
      if(entity != null) {
         entity.posX = x;
         entity.posY = y;
      }

      Pacer.wakeShortWait();
   }

   /**
    * Creates the Player on first sight, otherwise updates it in place. kind becomes side, and
    * mirror then syncs the Entity copy before allies are relinked.
    */
   private void onUnit(DataInputStream in) throws IOException {
      int id = in.readInt();
      byte kind = in.readByte();
      byte rank = in.readByte();
      short typeId = in.readShort();
      Player unit = Game.findPlayer(id);
      if(unit == null) {
         unit = new Player();
         unit.id = id;
         Game.players.addElement(unit);
      }

      unit.side = kind;
      unit.typeId = typeId;
      unit.name = in.readUTF();
      // x then y, read in argument order.
      unit.place(in.readInt(), in.readInt());
      unit.stage = in.readInt();
      unit.hp = in.readInt();
      unit.maxHp = in.readInt();
      mirror(unit, kind, rank);
      Ally.relinkAll();
   }

   /**
    * Keeps the entity list in step with a Player. A missing entity is created with the id narrowed
    * to short; level, hp, maxHp and position are then copied. An empty name does not replace an
    * existing entity name.
    */
   private static void mirror(Player unit, byte kind, byte rank) {
      Entity entity = findEntity(unit.id);
      if(entity == null) {
         // kind and rank are applied only when the entity is created; later calls leave them as
         // they were.
         entity = new Entity((short)unit.id, false, false, false, false, false, (short)unit.typeId, unit.stage, unit.hp, unit.maxHp, rank, (short)unit.posX, (short)unit.posY, (byte)0, kind, false, false);
         Game.entities.addElement(entity);
      }

      if(unit.name.length() > 0) {
         entity.name = unit.name;
      }

      entity.level = unit.stage;
      entity.hp = unit.hp;
      entity.maxHp = unit.maxHp;
      entity.posX = unit.posX;
      entity.posY = unit.posY;
   }

   /**
    * Linear scan that compares ids after narrowing to short, so 65537 matches an entity with id 1.
    * Null entries are skipped, and null is returned when nothing matches.
    */
   private static Entity findEntity(int id) {
      for(int i = 0; i < Game.entities.size(); ++i) {
         Entity entity = (Entity)Game.entities.elementAt(i);
         if(entity != null && entity.id == (short)id) {
            return entity;
         }
      }

      return null;
   }

   /**
    * Uses the same short-narrowed comparison as findEntity and returns the first match or null.
    */
   private static Mover findMover(int id) {
      for(int i = 0; i < Game.movers.size(); ++i) {
         Mover mover = (Mover)Game.movers.elementAt(i);
         if(mover.id == (short)id) {
            return mover;
         }
      }

      return null;
   }

   /**
    * Updates hp and maxHp on both the player object and its entity; an unknown id changes nothing.
    */
   private void onUnitHp(DataInputStream in) throws IOException {
      int id = in.readInt();
      int hp = in.readInt();
      int maxHp = in.readInt();
      Player unit = id == Player.getLocalPlayer().id ? Player.getLocalPlayer() : Game.findPlayer(id);
      if(unit != null) {
         unit.hp = hp;
         unit.maxHp = maxHp;
      }

      Entity entity = findEntity(id);
      if(entity != null) {
         entity.hp = hp;
         entity.maxHp = maxHp;
      }

   }

   /**
    * Drops the unit from players, routes and entities and clears any target pointing at it, so no
    * list keeps the removed object. The entity removal and Ally unlink run even when no Player
    * matched.
    */
   private void onUnitRemove(int id) {
      Player unit = Game.findPlayer(id);
      if(unit != null) {
         Game.players.removeElement(unit);
         Game.routes.removeElement(unit);
         if(Game.target == unit) {
            Game.target = null;
            Game.selectedUnit = -1;
         }

         if(Player.getLocalPlayer().target == unit) {
            Player.getLocalPlayer().target = null;
         }
      }

      Game.entities.removeElement(findEntity(id));
      Ally.unlinkEntity(id);
   }

   /**
    * Wire order is id int, typeId short, defIndex byte, then two ints read in the Route
    * constructor's argument order. The name comes from the route's frame label, and hp and maxHp
    * are fixed at 1.
    */
   private void onNpc(DataInputStream in) throws IOException {
      int id = in.readInt();
      short typeId = in.readShort();
      byte defIndex = in.readByte();
      Route route = new Route(id, typeId, in.readInt(), in.readInt(), defIndex);
      route.id = id;
      route.name = route.frame.label;
      route.side = UNIT_NPC;
      route.hp = route.maxHp = 1;
      // Removing first means a resent NPC replaces its old record instead of appearing twice in
      // routes, players and entities.
      this.onUnitRemove(id);
      Game.routes.addElement(route);
      Game.players.addElement(route);
      // The route sits in both routes and players and is mirrored as a UNIT_NPC entity with rank
      // 0.
      mirror(route, UNIT_NPC, (byte)0);
   }

   /**
    * Reads a byte count of definitions, each holding a nested string table sized by two byte
    * counts. Route.frameDefs is replaced only after everything is read, so a failed read keeps the
    * previous definitions.
    */
   private void onNpcDefs(DataInputStream in) throws IOException {
      SpriteDef[] defs = new SpriteDef[in.readByte()];
      for(int i = 0; i < defs.length; ++i) {
         defs[i] = new SpriteDef();
         defs[i].kind = in.readByte();
         defs[i].label = in.readUTF();
         defs[i].targetId = in.readInt();
         defs[i].partIndex1 = in.readByte();
         defs[i].partIndex2 = in.readByte();
         defs[i].partIndex3 = in.readByte();
         defs[i].rows = new String[in.readByte()][];
         for(int j = 0; j < defs[i].rows.length; ++j) {
            defs[i].rows[j] = new String[in.readByte()];
            for(int k = 0; k < defs[i].rows[j].length; ++k) {
               defs[i].rows[j][k] = in.readUTF();
            }
         }
      }

      Route.frameDefs = defs;
   }

   /**
    * Walks backwards so removeElementAt does not shift an unvisited mover into the current index;
    * every matching mover is flagged done and removed, not just the first.
    */
   private void onDropRemove(int id) {
      for(int i = Game.movers.size() - 1; i >= 0; --i) {
         Mover mover = (Mover)Game.movers.elementAt(i);
         if(mover.id == (short)id) {
            mover.done = true;
            Game.movers.removeElementAt(i);
         }
      }

   }

   /**
    * The count is a short. Each definition's nine fields are read in constructor order and
    * registered one at a time, so a failure midway leaves the earlier definitions registered.
    */
   private void onItemDefs(DataInputStream in) throws IOException {
      int count = in.readShort();
      for(int i = 0; i < count; ++i) {
         ItemRegistry.register(new ItemInfo(in.readShort(), in.readByte(), in.readByte(), in.readUTF(), in.readUTF(), in.readByte(), in.readShort(), in.readShort(), in.readBoolean()));
      }

   }

   /**
    * Builds a template array indexed by typeId, growing it to typeId + 1 when needed: ids 3 then 1
    * give length 4 after the first and no growth for the second. Unused indexes stay null.
    * shopItems is emptied first and gets one entry per definition, with flags holding the typeId.
    * Entity.templates is replaced only after the loop.
    */
   private void onMonsterDefs(DataInputStream in) throws IOException {
      int count = in.readShort();
      Entity[] templates = new Entity[0];
      MenuController.shopItems.removeAllElements();
      for(int i = 0; i < count; ++i) {
         short typeId = in.readShort();
         String name = in.readUTF();
         int level = in.readInt();
         int maxHp = in.readInt();
         if(typeId >= templates.length) {
            Entity[] grown = new Entity[typeId + 1];
            System.arraycopy(templates, 0, grown, 0, templates.length);
            templates = grown;
         }

         templates[typeId] = new Entity((short)-1, false, false, false, false, false, typeId, level, maxHp, maxHp, 0, (short)0, (short)0, (byte)0, UNIT_MONSTER, false, false);
         templates[typeId].name = name;
         ShopItem target = new ShopItem();
         target.name = name;
         target.flags = typeId;
         MenuController.shopItems.addElement(target);
      }

      Entity.templates = templates;
   }

   /**
    * Game.skillDefs is replaced only once the whole array has been read.
    */
   private void onSkillDefs(DataInputStream in) throws IOException {
      SkillDef[] defs = new SkillDef[in.readByte()];
      for(int i = 0; i < defs.length; ++i) {
         defs[i] = new SkillDef();
         defs[i].name = in.readUTF();
         defs[i].category = in.readInt();
         defs[i].kind = in.readInt();
      }

      Game.skillDefs = defs;
   }

   /**
    * The count is masked with 255, so it reads as 0 to 255. A negative item id leaves that slot
    * null and reads no further fields for it. Otherwise the buff is filled field by field and slot
    * records its array index.
    */
   private static Buff[] readItems(DataInputStream in) throws IOException {
      Buff[] items = new Buff[in.readByte() & 255];
      for(int i = 0; i < items.length; ++i) {
         short itemId = in.readShort();
         if(itemId >= 0) {
            items[i] = new Buff();
            items[i].info = ItemRegistry.get(itemId);
            items[i].kind = in.readInt();
            items[i].level = in.readInt();
            items[i].speed = in.readInt();
            items[i].cost = in.readInt();
            items[i].tier = in.readByte();
            items[i].upgraded = in.readBoolean();
            int effects = in.readByte();
            // The effects list is only created when the count is positive, so a buff with no
            // effects keeps whatever its default is.
            if(effects > 0) {
               items[i].effects = new SyncList();
            }

            for(int j = 0; j < effects; ++j) {
               // Each effect is an unsigned byte followed by an int.
               items[i].effects.addElement(new SkillEntry(in.readUnsignedByte(), in.readInt()));
            }

            items[i].slot = i;
         }
      }

      return items;
   }

   /**
    * Clears the local cooldown list and rebuilds it. slotIds keeps each skill id at the same index
    * as its cooldown, and every cooldown is also put into CooldownRegistry.
    */
   private void onSkills(DataInputStream in) throws IOException {
      SyncList cooldowns = Player.getLocalPlayer().cooldowns;
      cooldowns.removeAllElements();
      int[] slotIds = new int[in.readByte()];
      for(int i = 0; i < slotIds.length; ++i) {
         Cooldown skill = new Cooldown();
         skill.id = in.readShort();
         skill.layout = new Layout();
         skill.layout.name = in.readUTF();
         skill.layout.flags = in.readByte();
         skill.durationMs = in.readInt();
         skill.layout.rows = in.readShort();
         skill.layout.slotIndex = i;
         slotIds[i] = skill.id;
         cooldowns.addElement(skill);
         CooldownRegistry.put(skill);
      }

      Game.slotIds = slotIds;
   }

   /**
    * All quest fields are read even when kind is negative, which keeps the stream aligned; in that
    * case the local player's quest is set to null.
    */
   private void onQuest(DataInputStream in) throws IOException {
      Player self = Player.getLocalPlayer();
      self.questStage = in.readInt();
      byte kind = in.readByte();
      Quest quest = new Quest();
      quest.kind = kind;
      quest.index = in.readByte();
      quest.step = in.readByte();
      quest.steps = new int[in.readByte()];
      for(int i = 0; i < quest.steps.length; ++i) {
         quest.steps[i] = in.readInt();
      }

      self.quest = kind < 0 ? null : quest;
      SyncList log = new SyncList();
      int count = in.readByte();
      for(int i = 0; i < count; ++i) {
         byte layer = in.readByte();
         // Reuses the existing record for this layer if Player.findSlot has one, otherwise creates
         // a blank one, and then overwrites its offsets and frame size.
         Animation2 record = Player.findSlot(layer);
         if(record == null) {
            record = new Animation2(layer, 0, 0, "", "", 0, 0);
         }

         record.offsetX = in.readInt();
         record.offsetY = in.readInt();
         record.frameWidth = in.readInt();
         record.frameHeight = in.readInt();
         log.addElement(record);
      }

      // questLog becomes a fresh list, so records absent from this packet drop out.
      self.questLog = log;

      Game.targetMap = in.readByte();
      Game.targetNpc = in.readByte();
      // Three trailing bytes follow the records in this order.
      self.cmd.kind = in.readByte();

      // Both the pending and the two-second Pacer waits are released once the quest state is in
      // place.
      Pacer.wakeIfPending();
      Pacer.wakeTwoSecondWait();
   }

   /**
    * An empty list is passed to onMessage as null and also clears Game.items; a non-empty list is
    * passed through as is.
    */
   private void onContainer(DataInputStream in) throws IOException {
      int code = in.readInt();
      Buff[] items = readItems(in);
      Game.getInstance().onMessage(code, items.length > 0 ? items : null);
      if(items.length == 0) {
         Game.items = null;
      }

      Pacer.wakeIfPending();
   }

   /**
    * The ally list is cleared and rebuilt; each entry is an int, a byte, a UTF string and a
    * boolean.
    */
   private void onParty(DataInputStream in) throws IOException {
      Game.allies.removeAllElements();
      int count = in.readByte();
      for(int i = 0; i < count; ++i) {
         Game.allies.addElement(new Ally(in.readInt(), in.readByte(), in.readUTF(), in.readBoolean()));
      }

   }

   /**
    * The payload is every byte in.available() reports after the type and id. Type 0 stores the
    * image and, when non-empty, a bitmap. Type 1 stores an animation image only when non-empty.
    * Type 3 loads a sprite. Any other type fills an existing bigCache entry keyed by the decimal
    * id and is dropped when no entry exists.
    */
   private void onResource(DataInputStream in) throws IOException {
      byte type = in.readByte();
      short id = in.readShort();
      byte[] data = new byte[in.available()];
      in.readFully(data);
      if(type == 0) {
         ImageLoader.storeImage(id, data);
         if(data.length > 0) {
            SpriteCache.storeBitmap(id, data);
         }
      } else if(type == 1) {
         if(data.length > 0) {
            Animation.storeImage(id, data);
         }
      } else if(type == 3) {
         Animation.loadSprite(id, data);
      } else {
         CacheEntry entry = (CacheEntry)ImageLoader.bigCache.get(String.valueOf(id));
         if(entry != null) {
            entry.data = data;
         }
      }

   }
}
