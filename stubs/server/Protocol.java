// Stand-in for the game server, written from the client's code: the command bytes of game/NetworkClient
// (requests the client sends, payload = the method's arguments in order) and of the messages its
// dispatcher reads.
package server;

public final class Protocol {
    // requests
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
    public static final byte SEND_INDEX = 24;
    public static final byte SEND_REFRESH = 25;
    public static final byte SEND_TYPE = 26;
    public static final byte SEND_NUMBER = 27;
    public static final byte SEND_NUMBER_CONFIRMED = 28;
    public static final byte SEND_TYPED_MESSAGE = 29;
    public static final byte SEND_TYPED_REPLY = 30;
    public static final byte SEND_TEXT = 31;
    public static final byte SEND_TEXT_WITH_ID = 32;
    public static final byte SEND_OPTION = 23;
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
    public static final byte SEND_CAST = 84;
    public static final byte SEND_ACTION = 82;
    public static final byte REQUEST_BUFF = 83;
    public static final byte SEND_ITEM = 85;
    public static final byte DROP_ITEM = 86;
    public static final byte USE_ITEM = 87;
    public static final byte INTERACT = 88;
    public static final byte REFRESH = 90;
    public static final byte SELECT = 93;
    public static final byte SELECT_TARGET = 95;
    public static final byte FLEE = 96;
    public static final byte MOVE_TO = 99;
    public static final byte SEND_STANCE = 81;
    public static final byte SWAP_ITEM = 89;
    public static final byte REQUEST_BUFFS = 91;
    public static final byte CONFIRM_BUFFS = 92;
    public static final byte SEND_LOOKUP = 94;
    public static final byte REQUEST_TRADE = 97;
    public static final byte SEND_RECORD = 98;

    // messages to the client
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
    public static final byte ANIMATION = -26;
    public static final byte RESOURCE = -31;
    public static final byte STATUS = 100;

    // values inside messages
    public static final byte UNIT_PLAYER = 0;
    public static final byte UNIT_MONSTER = 2;
    public static final byte CHANNEL_MAP = 0;
    public static final byte CHANNEL_PARTY = 1;
    public static final byte CHANNEL_PRIVATE = 2;
    public static final byte CHANNEL_SYSTEM = 3;
    public static final byte NOTICE_INFO = 0;
    public static final byte NOTICE_ERROR = 1;
    public static final byte NOTICE_NOTE = 2;
    public static final byte NOTICE_CHOICE = 3;
    public static final byte NOTICE_MENU = 4;
    public static final byte NOTICE_PROMPT = 5;
    public static final byte NOTICE_POPUP = 7;
    public static final byte NOTICE_PAYMENT = 9;
    public static final byte NOTICE_FORM = 10;
    public static final byte NOTICE_PROFILE = 11;
    public static final byte STATUS_TIMED = 2;
    public static final byte KIND_BAG = 3;
    public static final byte DATA_INTEGER = 0;
    public static final byte DATA_PLAYER = 1;
    public static final byte DATA_SHORT = 2;
    public static final byte DATA_TEXT = 3;
    public static final byte DATA_WORD = 4;
    public static final byte DATA_WORDS = 5;
    public static final byte DATA_ITEMS = 6;
    public static final byte INPUT_TEXT = 0;
    public static final byte INPUT_NUMBER = 1;
    public static final byte INPUT_PASSWORD = 2;

    // the client's MainCanvas action codes a dialog's buttons use
    public static final int ACTION_CLOSE = 8882;
    public static final int ACTION_OPTION = 8890;
    public static final int ACTION_BUY = 88817;
    public static final int ACTION_AMOUNT = 88833;
    public static final int ACTION_SLOT_COUNT = 88835;
    public static final int ACTION_ACCEPT_PLAYER = 88840;
    public static final int ACTION_DECLINE_PLAYER = 88841;
    public static final int ACTION_SELECTION = 8887;
    public static final int ACTION_CHOICE = 8888;
    public static final int ACTION_NAME = 8889;
    public static final int ACTION_AGAIN = 8891;
    public static final int ACTION_INDEX = 88810;
    public static final int ACTION_REFRESH = 88811;
    public static final int ACTION_ITEMS = 88813;
    public static final int ACTION_SUBMIT_ITEMS = 88814;
    public static final int ACTION_RELOAD = 88815;
    public static final int ACTION_REGISTER = 88816;
    public static final int ACTION_TYPED_MESSAGE = 88818;
    public static final int ACTION_TYPED_REPLY = 888181;
    public static final int ACTION_TYPE = 88819;
    public static final int ACTION_SERVICE = 88820;
    public static final int ACTION_SERVICE_NOW = 88822;
    public static final int ACTION_INTRO = 88823;
    public static final int ACTION_RULES = 88824;
    public static final int ACTION_REWARDS = 88825;
    public static final int ACTION_EVENTS = 88826;
    public static final int ACTION_TEXT_WITH_ID = 88829;
    public static final int ACTION_CONFIRM = 88830;
    public static final int ACTION_REJECT = 88831;
    public static final int ACTION_SEARCH = 88832;
    public static final int ACTION_QUANTITY = 88834;
    public static final int ACTION_CODE = 88836;
    public static final int ACTION_NUMBER = 88837;
    public static final int ACTION_CODES = 88838;
    public static final int ACTION_CONFIRM_NUMBER = 88839;
    public static final int ACTION_LEAVE = 88842;
    public static final int ACTION_TEXT = 88843;
    public static final int ACTION_PASSWORD = 1608;
    public static final int ACTION_EMAIL = 16081;

    // the client's Game.startAction / Commands codes
    public static final int QUERY_STATUS = 1;
    public static final int OPEN_SHOP = 4;
    public static final int TAKE_TASK = 25;

    private Protocol() {
    }
}
