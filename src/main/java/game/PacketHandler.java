/*
 * Dispatches one incoming packet on its leading opcode byte. Opcode 1 sets or clears a player's
 * summon, 2 creates or refreshes a timed status in Game.timedStatuses, and 0 replaces a player's
 * five buff slots. Each case reads its fields in a fixed order from the packet's input. Other
 * opcodes are ignored and every exception is swallowed, so a short packet can leave a case half
 * applied.
 */
package game;

public final class PacketHandler {
    static {
        new SyncList();
    }
    public final void handlePacket(final PacketBuffer packetBuffer) {
        try {
    	switch (packetBuffer.getInput().readByte()) {
            case 1: {
                final PacketBuffer buffer = packetBuffer;
                try {
                    final int playerId;
                    Player player;
                    // The local player is matched by id first and other ids are looked up. An
                    // unknown id means nothing further is read from the packet.
                    if ((playerId = buffer.getInput().readInt()) == Player.getLocalPlayer().id) {
                        player = Player.getLocalPlayer();
                    }
                    else {
                        player = Game.findPlayer(playerId);
                    }
                    if (player != null) {
                        final short summonId = buffer.getInput().readShort();
                        // The flag byte is read even when the summon is cleared, which keeps the
                        // field order fixed.
                        final short flag = (short)buffer.getInput().readByte();
                        // A positive summon id creates a new entity 40 pixels above the player
                        // with lifetime 5. A zero or negative id removes the summon.
                        if (summonId > 0) {
                            final short x = (short)player.posX;
                            final short y = (short)(player.posY - 40);
                            (player.summon = new Entity((short)(-1), false, false, false, false, false, summonId, 1, 0, 0, 0, x, y, (byte)4, (byte)0, flag != 0, false)).lifetime = 5;
                        }
                        else {
                            player.summon = null;
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 2: {
                try {
                    final short statusId = packetBuffer.getInput().readShort();
                    final String text = packetBuffer.getInput().readUTF();
                    final int seconds = packetBuffer.getInput().readInt();
                    final short slot = packetBuffer.getInput().readShort();
                    final byte state = packetBuffer.getInput().readByte();
                    // A negative duration drops the update after all five fields have been read.
                    if (seconds >= 0) {
                        TimedStatus timedStatus = null;
                        // Statuses are matched by itemId, and the first match is updated in place,
                        // so repeated packets do not add duplicates.
                        for (int i = 0; i < Game.timedStatuses.size(); ++i) {
                            final TimedStatus candidate;
                            if ((candidate = (TimedStatus)Game.timedStatuses.elementAt(i)) != null && candidate.itemId == statusId) {
                                timedStatus = candidate;
                                break;
                            }
                        }
                        if (timedStatus == null) {
                            timedStatus = new TimedStatus(statusId, slot, seconds, text, state);
                            Game.timedStatuses.addElement(timedStatus);
                        }
                        if (timedStatus != null) {
                            timedStatus.text = text;
                            timedStatus.slot = slot;
                            // The multiply is done in long so large second counts cannot overflow
                            // int. For example, 90 seconds gives a deadline 90000 ms from now.
                            timedStatus.deadline = System.currentTimeMillis() + seconds * 1000L;
                            // State -2 marks the status expired. Other states leave an existing
                            // expired flag unchanged, because this code never clears it.
                            if (state == -2) {
                                timedStatus.expired = true;
                            }
                        }
                    }
                }
                catch (Exception ex2) {}
                break;
            }
            case 0: {
                final PacketBuffer buffer = packetBuffer;
                try {
                    final int playerId;
                    Player player;
                    if ((playerId = buffer.getInput().readInt()) == Player.getLocalPlayer().id) {
                        player = Player.getLocalPlayer();
                    }
                    else {
                        player = Game.findPlayer(playerId);
                    }
                    if (player != null) {
                        // The buff array is replaced whole, so any slot the packet marks empty
                        // becomes null.
                        player.buffs = new Buff[5];
                        for (int j = 0; j < player.buffs.length; ++j) {
                            final short itemId;
                            // A negative item id marks an empty slot, and no further bytes are
                            // read for it. Otherwise the packet carries level, time, row, an
                            // effect count, and that many pairs of an unsigned byte and an int.
                            if ((itemId = buffer.getInput().readShort()) >= 0) {
                                player.buffs[j] = new Buff();
                                player.buffs[j].slot = j;
                                player.buffs[j].kind = 51;
                                player.buffs[j].info = ItemRegistry.get(itemId);
                                player.buffs[j].level = buffer.getInput().readByte();
                                player.buffs[j].timeMillis = buffer.getInput().readLong();
                                player.buffs[j].row = buffer.getInput().readByte();
                                final byte effectCount = buffer.getInput().readByte();
                                player.buffs[j].effects = new SyncList();
                                // The effect count is a signed byte, so a value above 127 reads as
                                // negative and adds no effects.
                                for (int k = 0; k < effectCount; ++k) {
                                    player.buffs[j].effects.addElement(new SkillEntry(buffer.getInput().readUnsignedByte(), buffer.getInput().readInt()));
                                }
                            }
                        }
                    }
                }
                catch (Exception ex3) {}
                break;
            }
        }
        }
        catch (Exception ex) {}
    }
}
