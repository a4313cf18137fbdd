/*
 * Handles packets by a leading message byte: 0 rebuilds a player's five equipment slots, 1 sets or
 * clears the effect object above a player, and 2 creates or updates an entry in
 * GameState.timedEntries. Other codes are ignored. Exceptions are caught inside each case and
 * again around the switch, so a short or malformed packet keeps whatever was applied before the
 * read failed.
 */
package unnamed;

public final class PacketReader2 {
   static {
      new ObjectList();
   }

   public final void handleMessage(Packet packet) {
      try {
         switch(packet.input().readByte()) {
         case 0:
            try {
               int playerId = packet.input().readInt();
               Player player;
               // The local player is matched first and anyone else is looked up; an unknown id
               // gives null and the rest of the message is left unread.
               if(Player.local().id == playerId) {
                  player = Player.local();
               } else {
                  player = GameState.findPlayer(playerId);
               }

               if(player != null) {
                  // A fresh five-slot array replaces the old one before reading, so slots the
                  // packet marks empty end up null.
                  player.equipment = new GameItem[5];

                  for(int i = 0; i < player.equipment.length; ++i) {
                     short typeId;
                     // A negative type id marks an empty slot with no more bytes; otherwise the
                     // slot carries a tier byte, a remaining-ms long, a byte, an effect count,
                     // then that many unsigned-byte/int pairs.
                     if((typeId = packet.input().readShort()) >= 0) {
                        player.equipment[i] = new GameItem();
                        // maxValue holds the slot index 0 to 4.
                        player.equipment[i].maxValue = i;
                        player.equipment[i].type = 51;
                        player.equipment[i].definition = UnitTypeRegistry.get(typeId);
                        player.equipment[i].tier = packet.input().readByte();
                        player.equipment[i].remainingMs = packet.input().readLong();
                        player.equipment[i].minValue = packet.input().readByte();
                        byte effectCount = packet.input().readByte();
                        player.equipment[i].effects = new ObjectList();

                        for(int j = 0; j < effectCount; ++j) {
                           player.equipment[i].effects.addElement(new AbilityLevel(packet.input().readUnsignedByte(), packet.input().readInt()));
                        }
                     }
                  }
               }
            } catch (Exception e) {
               ;
            }
            break;
         case 1:
            try {
               int playerId = packet.input().readInt();
               Player player;
               if(Player.local().id == playerId) {
                  player = Player.local();
               } else {
                  player = GameState.findPlayer(playerId);
               }

               if(player != null) {
                  short effectId = packet.input().readShort();
                  short flag = (short)packet.input().readByte();
                  // A positive id puts the effect at the player's x and 40 pixels above, e.g. a
                  // player at (100, 200) gives (100, 160); zero or negative removes it.
                  if(effectId > 0) {
                     short x = (short)player.posX;
                     short y = (short)(player.posY - 40);
                     player.effect = new GameObject((short)-1, false, false, false, false, false, effectId, 1, 0, 0, 0, x, (short)y, (byte)4, (byte)0, flag != 0, false);
                     player.effect.mode = 5;
                  } else {
                     player.effect = null;
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
            break;
         case 2:
            try {
               // Wire order is a short id, a UTF name, int seconds, a short variant and a flag
               // byte.
               short entryId = packet.input().readShort();
               String name = packet.input().readUTF();
               int seconds = packet.input().readInt();
               short variant = packet.input().readShort();
               byte flag = packet.input().readByte();
               // Negative seconds leave the list unchanged.
               if(seconds >= 0) {
                  TimedEntry entry = null;

                  for(int i = 0; i < GameState.timedEntries.size(); ++i) {
                     TimedEntry candidate;
                     // Entries are matched by imageId, null elements are skipped, and the first
                     // match is reused.
                     if((candidate = (TimedEntry)GameState.timedEntries.elementAt(i)) != null && candidate.imageId == entryId) {
                        entry = candidate;
                        break;
                     }
                  }

                  if(entry == null) {
                     entry = new TimedEntry(entryId, variant, seconds, name, flag);
                     GameState.timedEntries.addElement(entry);
                  }

                  if(entry != null) {
                     entry.label = name;
                     entry.variant = variant;
                     // The end time is now plus seconds in milliseconds, computed as a long, e.g.
                     // 90 seconds gives now + 90000. It and the label and variant are written even
                     // on a new entry.
                     entry.endTime = System.currentTimeMillis() + (long)seconds * 1000L;
                     // -2 marks the entry as expired
                     if(flag == -2) {
                        // Any other flag leaves expired as it was, so an update never clears it.
                        entry.expired = true;
                     }
                  }
               }
            } catch (Exception e) {
               ;
            }
            break;
         default:
            break;
         }
      } catch (Exception e) {
         ;
      }

   }
}
