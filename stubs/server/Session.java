// Stand-in for the game server, written from the client's code: one client connection. It sends the key
// first, then reads the requests as game/NetworkClient writes them and hands each to the world.
package server;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class Session implements Runnable {
    private final Socket socket;
    private final World world;
    private final Wire wire;
    World.Account account;
    World.Hero hero;
    private final int[] received = new int[256];

    Session(Socket socket, World world) throws IOException {
        this.socket = socket;
        this.world = world;
        this.wire = new Wire(socket.getInputStream(), socket.getOutputStream());
    }

    public void run() {
        try {
            byte[] key = new byte[8 + new Random().nextInt(9)];
            new Random().nextBytes(key);
            wire.sendKey(key);
            while (true) {
                byte[] payload = wire.read();
                synchronized (received) {
                    received[wire.command & 255]++;
                }
                handle(wire.command, new DataInputStream(new ByteArrayInputStream(payload)));
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            synchronized (world) {
                world.leaveWorld(this);
                world.sessions.remove(this);
            }
            close();
        }
    }

    /** How many requests with this command byte the client has sent on this connection. */
    public int received(byte command) {
        synchronized (received) {
            return received[command & 255];
        }
    }

    void send(Message message) {
        try {
            wire.write(message.command, message.payload());
        } catch (IOException e) {
            close();
        }
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    private void handle(byte command, DataInputStream in) throws IOException {
        switch (command) {
            case Protocol.LOGIN:
                world.login(this, in.readUTF(), in.readUTF());
                break;
            case Protocol.REGISTER:
                world.register(this, in.readUTF(), in.readUTF(), in.readUTF());
                break;
            case Protocol.SUBMIT_TEXT:
                world.lookup(this, in.readUTF());
                break;
            case Protocol.LOGIN_FORM:
                String[] fields = new String[7];
                for (int i = 0; i < fields.length; i++) {
                    fields[i] = in.readUTF();
                }
                world.loginForm(this, fields);
                break;
            case Protocol.START:
                world.create(this, in.readUTF(), in.readInt(), in.readInt());
                break;
            case Protocol.COMMAND:
                if (in.readInt() == Protocol.QUERY_STATUS) {
                    world.status(this);
                }
                break;
            case Protocol.REQUEST_IMAGE:
                send(new Message(Protocol.RESOURCE).b(0).s(in.readInt()).raw(BLANK_IMAGE));
                break;
            case Protocol.REQUEST:
                byte asked = in.readByte();
                send(new Message(Protocol.RESOURCE).b(asked == 0 ? 1 : 3).s(in.readShort()).raw(asked == 0 ? BLANK_IMAGE : BLANK_SPRITE));
                break;
            case Protocol.REQUEST_RESOURCE:
                resource(2, in.readShort());
                break;
            case Protocol.SEND_OPTION:
                world.option(this, -1, in.readInt());
                break;
            case Protocol.SEND_DIALOG_OPTION:
                byte npc = in.readByte();
                int option = in.readInt();
                world.option(this, npc, option);
                int extra = in.readInt();
                world.storyOption(this, npc, option, extra);
                world.tower(this, npc, option, extra);
                break;
            case Protocol.SEND_TYPED_TEXT:
                in.readShort();
                world.chat(this, in.readUTF(), in.readInt());
                break;
            case Protocol.SEND_SHOP_REQUEST:
                in.readByte();
                int object = in.readInt();
                int index = in.readInt();
                world.buy(this, index);
                world.serve(this, object, index, in.readInt());
                break;
            case Protocol.USE_SLOT:
            case Protocol.SEND_SLOT_COUNT:
                world.useBySlot(this, in.readInt(), in.readInt());
                break;
            case Protocol.SEND_PLAYER_ACTION:
                world.invite(this, in.readInt());
                break;
            case Protocol.SEND_PLAYER_ACCEPT:
                world.answerInvite(this, in.readInt(), true);
                break;
            case Protocol.SEND_PLAYER_DECLINE:
                world.answerInvite(this, in.readInt(), false);
                break;
            case Protocol.SEND_SEARCH:
                world.search(this, in.readUTF());
                break;
            case Protocol.SEND_CANCEL:
                if (hero != null) {
                    world.leaveParty(hero);
                    world.notice(this, Protocol.NOTICE_INFO, "left the party");
                }
                break;
            case Protocol.SEND_COMMAND:
                world.command(this, in.readByte(), in.readByte());
                break;
            case Protocol.SPAWN:
                world.travel(this, in.readInt(), in.readInt());
                break;
            case Protocol.SEND:
                world.useByUid(this, in.readInt(), 1);
                break;
            case Protocol.USE_BUFF:
                world.useBuff(this, in.readInt());
                break;
            case Protocol.SEND_TARGETS:
                List<Integer> targets = new ArrayList<Integer>();
                for (int list = 0; list < 2; list++) {
                    int count = in.readByte();
                    for (int i = 0; i < count; i++) {
                        targets.add(Integer.valueOf(in.readInt()));
                    }
                }
                world.attack(this, targets);
                break;
            case Protocol.SEND_ITEM:
                world.useByUid(this, in.readShort(), 1);
                break;
            case Protocol.DROP_ITEM:
                world.sell(this, in.readInt());
                break;
            case Protocol.USE_ITEM:
                int kind = in.readInt();
                int uid = in.readInt();
                if (uid == 0) {
                    world.skill(this, kind);
                } else {
                    world.useByUid(this, uid, in.readInt());
                }
                break;
            case Protocol.SEND_AMOUNT:
                world.pay(this, in.readInt());
                break;
            case Protocol.SEND_TEXT_PAIR:
                world.changeCredentials(this, in.readUTF(), in.readUTF(), in.readByte());
                break;
            case Protocol.SEND_CODE:
                world.checkCode(this, in.readInt());
                break;
            case Protocol.SEND_CODES:
                world.changeCode(this, in.readInt(), in.readInt());
                break;
            case Protocol.SEND_SELECTION:
                world.train(this, in.readInt());
                break;
            case Protocol.SEND_CHOICE:
                world.joinFaction(this, in.readInt());
                break;
            case Protocol.SEND_TEXT:
                world.proposeName(this, in.readUTF());
                break;
            case Protocol.SEND_NAME:
                world.rename(this, in.readUTF());
                break;
            case Protocol.SEND_TYPE:
                world.openBoard(this, in.readShort());
                break;
            case Protocol.SEND_TYPED_MESSAGE:
                short topic = in.readShort();
                world.post(this, topic, in.readUTF());
                break;
            case Protocol.SEND_REFRESH:
                world.listBoard(this);
                break;
            case Protocol.SEND_INDEX:
                world.openPost(this, in.readInt());
                break;
            case Protocol.SEND_TYPED_REPLY:
                short post = in.readShort();
                world.reply(this, post, in.readUTF());
                break;
            case Protocol.SEND_TEXT_WITH_ID:
                String letter = in.readUTF();
                world.write(this, letter, in.readInt());
                break;
            case Protocol.SEND_CONFIRM:
                world.befriend(this, in.readInt(), true);
                break;
            case Protocol.SEND_REJECT:
                world.befriend(this, in.readInt(), false);
                break;
            case Protocol.SEND_QUANTITY:
                world.buyCrystals(this, in.readInt());
                break;
            case Protocol.SEND_ITEMS:
                world.sellItems(this, uids(in));
                break;
            case Protocol.SUBMIT_ITEMS:
                world.forge(this, uids(in));
                break;
            case Protocol.SEND_NUMBER:
                world.deposit(this, in.readInt());
                break;
            case Protocol.SEND_NUMBER_CONFIRMED:
                world.withdraw(this, in.readInt());
                break;
            case Protocol.SUBMIT_TEXT_PAIR:
                world.bind(this, in.readUTF(), in.readUTF());
                break;
            case Protocol.SEND_ACTION:
                world.useByUid(this, in.readInt(), 1);
                break;
            case Protocol.REQUEST_BUFF:
                world.buyAgain(this, in.readInt());
                break;
            case Protocol.FLEE:
                world.talkNearby(this);
                break;
            case Protocol.INTERACT:
                world.talk(this, in.readInt());
                break;
            case Protocol.SELECT_TARGET:
                int target = in.readInt();
                world.talk(this, target);
                world.pick(this, target);
                break;
            case Protocol.REFRESH:
                world.refresh(this);
                break;
            case Protocol.SELECT:
                world.pick(this, in.readInt());
                break;
            case Protocol.MOVE_TO:
                world.move(this, in.readInt(), in.readInt());
                break;
            case Protocol.SEND_STANCE:
                world.stance(this, in.readInt());
                break;
            case Protocol.SWAP_ITEM:
                world.prepare(this, in.readInt());
                break;
            case Protocol.REQUEST_TRADE:
                world.requestTrade(this, in.readInt());
                break;
            case Protocol.REQUEST_BUFFS:
                in.readByte();
                int[] offered = new int[in.readByte()];
                for (int i = 0; i < offered.length; i++) {
                    offered[i] = in.readInt();
                }
                world.offer(this, offered);
                break;
            case Protocol.CONFIRM_BUFFS:
                world.confirmTrade(this);
                break;
            case Protocol.SEND_RECORD:
                world.record(this, in.readUTF(), in.readUTF());
                break;
            case Protocol.SEND_LOOKUP:
                world.appraise(this, in.readInt(), in.readInt());
                break;
            case Protocol.SELECT_KIND:
                world.selectKind(this, in.readInt());
                break;
            case Protocol.SEND_BUFFS:
                int item = in.readInt();
                int[] parts = new int[in.readByte()];
                for (int i = 0; i < parts.length; i++) {
                    parts[i] = in.readInt();
                }
                world.upgrade(this, item, parts);
                break;
            case Protocol.DISMISS_UNIT:
                world.attack(this, Collections.singletonList(Integer.valueOf(in.readInt())));
                break;
            case Protocol.SEND_MOVE:
                byte ferry = in.readByte();
                world.ferry(this, ferry, in.readInt());
                break;
            case Protocol.SEND_REQUEST:
                world.spend(this, in.readInt(), in.readInt(), in.readInt());
                break;
            case Protocol.SEND_CAST:
                world.cast(this, in.readInt());
                break;
            case Wire.KEY:
                send(new Message(Wire.KEY));
                break;
            default:
                break;
        }
    }

    /** The bag items a list names, by the short the client writes for each. */
    private static int[] uids(DataInputStream in) throws IOException {
        int[] uids = new int[in.readByte()];
        for (int i = 0; i < uids.length; i++) {
            uids[i] = in.readShort();
        }
        return uids;
    }

    /** No art exists here: an image request is answered with a blank, transparent 16x16 PNG made at start. */
    static final byte[] BLANK_IMAGE = blankImage();

    private static byte[] blankImage() {
        try {
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB), "png", png);
            return png.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    /** The layout of a one-frame animation over the whole blank image: one frame, one keyframe, a sequence of one. */
    static final byte[] BLANK_SPRITE = new Message(Protocol.RESOURCE).b(1).b(0).b(0).b(0).b(16).b(16).s(1).b(1).s(0).s(0).b(0)
            .s(1).s(0).payload();

    /** No art or data files exist here: a resource request is answered with what the client holds, nothing. */
    private void resource(int type, int id) {
        send(new Message(Protocol.RESOURCE).b(type).s(id));
    }
}
