/*
 * Runs a scripted quest one tick at a time. step() first checks whether questStage has reached 9;
 * if so it sends a chat message and clears BotController.currentState. Otherwise it either talks
 * to the report NPC or hands off to performStep, which picks one action from the pair of
 * questStage and quest.step. Movement uses the inherited travelTo and seek, dialogue uses
 * Game.chooseOption and NetworkClient.sendOption, and most actions end with
 * Pacer.blockFor2sNotify. Three strings are decoded once at class load and shared by all
 * instances.
 */
package game;

public class ActionTask extends Behavior {

	/**
	 * Text compared with the first cell of each of the NPC's option rows in stages 0 and 8, to
	 * find which row index to choose.
	 */
	private static String itemName;
	/**
	 * Chat text sent on the tick where isFinished first holds.
	 */
	private static String stopMessage;
	/**
	 * Returned by toString, so it is the text this behavior shows as its name.
	 */
	private static String labelText;

	public ActionTask() {
		super.reset();
	}

	/**
	 * performStep only acts for stages 0 through 8, so stage 9 is the first value with no scripted
	 * action, and the run stops there.
	 */
	public boolean isFinished(Player state) {
		return state.questStage >= 9;
	}

	@Override
	protected void step() {
		// The finish check runs before isDone. At stage 9 or above the controller is stopped by
		// nulling currentState, and abort is never reached.
		final Player state = Player.getLocalPlayer();
		if (isFinished(state)) {
			BotController.sendChat(stopMessage);
			BotController.currentState = null;
			return;
		}
		// The map and NPC to report to are read again on each tick, so they follow whatever Game
		// currently points at.
		final byte level = Game.getTargetMap();
		final byte activeRole = Game.getTargetNpc();
		if (isDone(state)) {
			abort(false);
		} else {
			// Two cases share one exchange: having no quest, and (below) being on the quest's last
			// step. Each walks to the report map and, once there, chooses option 0 and sends
			// option 0 to the NPC, then resets zoneId to -1.
			if (state.quest == null) {
				if (Config.currentMap != level) {
					travelTo(level, -2, -1, -1);
				} else {
					Game.chooseOption(activeRole, 0, 0);
					NetworkClient.getInstance().sendOption(activeRole, 0, -1);
					Pacer.blockFor2sNotify();
					zoneId = -1;
				}
			} else {
				// steps.length - 1 is the last step index. For example, with 4 steps, step 3 takes
				// this branch and steps 0 to 2 go to performStep.
				if (state.quest.step >= state.quest.steps.length - 1) {
					if (Config.currentMap != level) {
						travelTo(level, -2, -1, -1);
					} else {
						Game.chooseOption(activeRole, 0, 0);
						NetworkClient.getInstance().sendOption(activeRole, 0, -1);
						Pacer.blockFor2sNotify();
						zoneId = -1;
					}
				} else {

					performStep(state, level, activeRole);
				}
			}
		}
	}

	/**
	 * Each call does one action for the current stage and step, then returns. The next tick reads
	 * the state again, so the script only moves on once quest.step changes. Any stage or step not
	 * listed does nothing. Steps tied to a map call travelTo first and act only on a later tick,
	 * once Config.currentMap matches.
	 */
	public void performStep(Player state, int level, byte activeRole) {
		switch (state.questStage) {
		case 0: {
			// Chooses the first row whose first cell equals itemName. If no row matches, nothing
			// is sent and the tick ends without waiting.
			final SpriteDef def = Route.frameDefs[activeRole];
			for (int i = 0; i < def.rows.length; ++i) {
				if (def.rows[i][0].equals(itemName)) {
					Game.chooseOption(activeRole, i, 0);
					Pacer.blockFor2sNotify();
					return;
				}
			}
			break;
		}
		case 1: {
			// Every step sends one option index to the same NPC. Only step 0 opens the dialogue
			// first with chooseOption.
			if (state.quest.step == 0) {
				Game.chooseOption(activeRole, 0, 0);
				NetworkClient.getInstance().sendOption(activeRole, 1, -1);
				Pacer.blockFor2sNotify();
			} else if (state.quest.step == 1) {
				NetworkClient.getInstance().sendOption(activeRole, 0, -1);
				Pacer.blockFor2sNotify();
			} else if (state.quest.step == 2) {
				NetworkClient.getInstance().sendOption(activeRole, 1, -1);
				Pacer.blockFor2sNotify();
			} else if (state.quest.step == 3) {
				NetworkClient.getInstance().sendOption(activeRole, 2, -1);
				Pacer.blockFor2sNotify();
			} else if (state.quest.step == 4) {
				NetworkClient.getInstance().sendOption(activeRole, 0, -1);
				Pacer.blockFor2sNotify();
			}
			break;
		}
		case 2: {
			if (state.quest.step == 0) {
				// Sends the level of the first inventory entry whose typeId is 194. If there is no
				// such entry, the tick still waits the 2 s.
				for (int i = 0; i < state.inventory.length; ++i) {
					final Buff buff;
					if ((buff = state.inventory[i]) != null
							&& buff.info.typeId == 194) {
						NetworkClient.getInstance()
								.useBuff(buff.level);
						break;
					}
				}
				Pacer.blockFor2sNotify();
			} else if (state.quest.step == 1) {
				// On the right map, setAction(-1) is called and then seek with a target index. Off
				// the map, the tick only travels, and the next tick retries.
				if (Config.currentMap == 22) {
					setAction(-1);
					seek(0, 1);
				} else {
					travelTo(22, -1, -1, -1);
				}
			}
			break;
		}
		case 3: {
			if (state.quest.step == 0) {
				// Waits 2 s, opens option 0 of NPC 4, then sends command 9 with the arguments 0
				// and 3.
				GameHelper.sleepFor(2000L);
				Game.chooseOption((byte) 4, (byte) 0, (byte) 0);
				NetworkClient.getInstance().sendCommand((byte) 9, (byte) 0, (byte) 3);
				Pacer.blockFor2sNotify();
			} else if (state.quest.step == 1) {
				for (int i = 0; i < state.inventory.length; ++i) {
					final Buff buff;
					if ((buff = state.inventory[i]) != null
							&& buff.info.typeId == 23) {
						NetworkClient.getInstance()
								.useBuff(buff.level);
						break;
					}
				}
				Pacer.blockFor2sNotify();
			} else if (state.quest.step == 2) {
				if (Config.currentMap == 23) {
					setAction(-1);
					seek(1, 1);
				} else {
					travelTo(23, -1, -1, -1);
				}
			} else if (state.quest.step == 3) {
				if (Config.currentMap == 23) {
					setAction(-1);
					seek(2, 1);
				} else {
					travelTo(23, -1, -1, -1);
				}
			}
			break;
		}
		case 4: {
			if (state.quest.step == 0) {
				if (Config.currentMap == 21) {
					setAction(-1);
					seek(-1, 1);
				} else {
					travelTo(21, -1, -1, -1);
				}
			} else if (state.quest.step == 1) {
				if (Config.currentMap == 21) {
					// Steps 1 and 2 pass a non-negative value to setAction before seeking, where
					// the other hunt steps pass -1.
					setAction(209);
					seek(3, 1);
				} else {
					travelTo(21, -1, -1, -1);
				}
			} else if (state.quest.step == 2) {
				if (Config.currentMap == 23) {
					setAction(210);
					seek(4, 1);
				} else {
					travelTo(23, -1, -1, -1);
				}
			}
			break;
		}
		case 5: {
			if (state.quest.step == 0) {
				if (Config.currentMap == 20) {
					setAction(-1);
					seek(3, 1);
				} else {
					travelTo(20, -1, -1, -1);
				}
			} else if (state.quest.step == 1) {
				if (Config.currentMap == 20) {
					setAction(211);
					seek(54, 1);
				} else {
					travelTo(20, -1, -1, -1);
				}
			}
			break;
		}
		case 6: {
			if (state.quest.step == 0) {
				if (Config.currentMap == 26) {
					setAction(-1);
					seek(-1, 1);
				} else {
					travelTo(26, -1, -1, -1);
				}
			} else if (state.quest.step == 1) {
				// Steps 1 to 3 travel with -2 and sleep 500 ms without checking the current map,
				// so travelTo is called again on every tick of these steps.
				travelTo(2, -2, -1, -1);
				GameHelper.sleepFor(500L);
			} else if (state.quest.step == 2) {
				travelTo(71, -2, -1, -1);
				GameHelper.sleepFor(500L);
			} else if (state.quest.step == 3) {
				travelTo(26, -2, -1, -1);
				GameHelper.sleepFor(500L);
			}
			break;
		}
		case 7: {
			if (state.quest.step == 0) {
				if (Config.currentMap == 71) {
					setAction(-1);
					seek(-1, 1);
				} else {
					travelTo(71, -1, -1, -1);
				}
			} else if (state.quest.step == 1) {
				// Step 1 travels and opens the dialogue in the same tick. Steps 2 to 15 then each
				// send one option index.
				travelTo(level, -2, -1, -1);
				Game.chooseOption(activeRole, 0, 0);
				NetworkClient.getInstance().sendOption(activeRole, 1, -1);
				Pacer.blockFor2sNotify();
			} else if (state.quest.step == 2) {
				NetworkClient.getInstance().sendOption(activeRole, 0, -1);
				Pacer.blockFor2sNotify();
			} else if (state.quest.step == 3) {
				NetworkClient.getInstance().sendOption(activeRole, 1, -1);
				Pacer.blockFor2sNotify();
			} else if (state.quest.step == 4) {
				NetworkClient.getInstance().sendOption(activeRole, 1, -1);
				Pacer.blockFor2sNotify();
			} else if (state.quest.step == 5) {
				NetworkClient.getInstance().sendOption(activeRole, 2, -1);
				Pacer.blockFor2sNotify();
			} else if (state.quest.step == 6) {
				Game.chooseOption(activeRole, 0, 0);
				NetworkClient.getInstance().sendOption(activeRole, 2, -1);
				Pacer.blockFor2sNotify();
			} else if (state.quest.step == 7) {
				NetworkClient.getInstance().sendOption(activeRole, 0, -1);
				Pacer.blockFor2sNotify();
			} else if (state.quest.step == 8) {
				NetworkClient.getInstance().sendOption(activeRole, 2, -1);
				Pacer.blockFor2sNotify();
			} else if (state.quest.step == 9) {
				NetworkClient.getInstance().sendOption(activeRole, 2, -1);
				Pacer.blockFor2sNotify();
			} else if (state.quest.step == 10) {
				NetworkClient.getInstance().sendOption(activeRole, 1, -1);
				Pacer.blockFor2sNotify();
			} else if (state.quest.step == 11) {
				Game.chooseOption(activeRole, 0, 0);
				NetworkClient.getInstance().sendOption(activeRole, 0, -1);
				Pacer.blockFor2sNotify();
			} else if (state.quest.step == 12) {
				NetworkClient.getInstance().sendOption(activeRole, 1, -1);
				Pacer.blockFor2sNotify();
			} else if (state.quest.step == 13) {
				NetworkClient.getInstance().sendOption(activeRole, 2, -1);
				Pacer.blockFor2sNotify();
			} else if (state.quest.step == 14) {
				NetworkClient.getInstance().sendOption(activeRole, 2, -1);
				Pacer.blockFor2sNotify();
			} else if (state.quest.step == 15) {
				NetworkClient.getInstance().sendOption(activeRole, 1, -1);
				Pacer.blockFor2sNotify();
			}
			break;
		}
		case 8: {
			if (state.quest.step == 0) {
				if (Config.currentMap == 26) {
					setAction(-1);
					seek(-1, 1);
				} else {
					travelTo(26, -1, -1, -1);
				}
			}
			else {
				// Every step other than 0 travels to the report map and opens the NPC with
				// openNpc. It then chooses the row labelled itemName and sleeps one more second
				// after the usual wait.
				travelTo(level, -2, -1, -1);
				Game.openNpc(activeRole);
				final SpriteDef def = Route.frameDefs[activeRole];
				for (int i = 0; i < def.rows.length; ++i) {
					if (def.rows[i][0].equals(itemName)) {
						Game.chooseOption(activeRole, i, 0);
						Pacer.blockFor2sNotify();
						GameHelper.sleepFor(1000L);
						return;
					}
				}
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public String toString() {
		return labelText;
	}
	
	/**
	 * Each output byte comes from the input byte at the same index, XORed with (i*13) and a key
	 * byte, minus a second key byte, masked to 8 bits. The result must match a 16-bit checksum
	 * stored big-endian in the last two input bytes. The checksum is chk = chk*31 + byte, kept mod
	 * 65536; decoded bytes 1 then 2 give 1, then 33. A mismatch, an encoding error or any runtime
	 * exception gives an empty string.
	 */
	private static String decodeString(byte[] raw) { try {
		final int realLen = raw.length - 2;
		final byte[] decoded = new byte[realLen];
		final byte[] key = {};
		for (int i = 0; i < realLen; i++) {
			decoded[i] = (byte) ((((raw[i] & 0xFF) ^ ((i * 13) & 0xFF)
					^ (key[((i * 7) + 3) & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF))
					& 0xFF);
		}
		// verify checksum
		int chk = 0;
		for (int i = 0; i < realLen; i++) {
			chk = (chk * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
		}
		if (chk != (((raw[realLen] & 0xFF) << 8) | (raw[realLen + 1] & 0xFF))) {
			return "";
		}
		try {
			return new String(decoded, 0, realLen, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	} catch (RuntimeException failSoft) { return ""; }
	}

	static {
		// Decoded once, at class load, before any instance exists.
		itemName = decodeString(new byte[] {});
		stopMessage = decodeString(new byte[] {});
		labelText = decodeString(new byte[] {});
		new SyncList();
	}
}
