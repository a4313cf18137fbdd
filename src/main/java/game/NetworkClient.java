package game;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class NetworkClient {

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

   private static final NetworkClient instance = new NetworkClient();

   public static NetworkClient getInstance() {
      return instance;
   }

   private void queue(PacketBuffer packet) {
      NetworkClient2.getInstance().queuePacket(packet);
   }

   private void queueEmpty(byte command) {
      this.queue(new PacketBuffer(command));
   }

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

   private static void writeBuffs(DataOutputStream out, Buff[] buffs) throws IOException {
      out.writeByte(buffs.length);
      for(int i = 0; i < buffs.length; ++i) {
         out.writeInt(buffs[i] == null ? -1 : buffs[i].level);
      }
   }

   private static void writeItems(DataOutputStream out, Item[] items) throws IOException {
      out.writeByte(items.length);
      for(int i = 0; i < items.length; ++i) {
         out.writeShort(items[i] == null ? -1 : items[i].level);
      }
   }

   private static void writeUnits(DataOutputStream out, Vector units) throws IOException {
      out.writeByte(units.size());
      for(int i = 0; i < units.size(); ++i) {
         out.writeInt(((Player)units.elementAt(i)).id);
      }
   }

   public final void connect() {
      NetworkClient2 client = NetworkClient2.getInstance();
      if(!client.connected && client.connectThread == null) {
         MainCanvas.updateTitle(0);
      }

   }

   public final void login(String user, String password, String tag) {
      this.connect();
      this.queueTexts(LOGIN, new String[]{user, password, tag});
   }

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

   public final void sendMove(int x, int y) {
      this.queueInts(MOVE_TO, new int[]{x, y});
   }

   public final void dispatch(PacketBuffer packet) {
   }
}
