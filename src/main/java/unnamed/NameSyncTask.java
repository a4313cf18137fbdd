/*
 * Walks the roster's names and, for each player present, sets the name's record in the option
 * menu, sends it and travels to that player. A name with no matching player gets a chat notice
 * instead. The loop checks GameBot.running before each name, so clearing it aborts with
 * abortMessage; a full pass posts doneMessage and clears the flag itself.
 */
package unnamed;

// Sends each listed name's record to that player when the player is found.
public class NameSyncTask implements Runnable {
	private static String abortMessage;
	private static String prefixText;
	private static String suffixText;
	private static String doneMessage;

	static {
		initStringsJ();
	}

	private static void initStringsJ() {
		abortMessage = decodeStrJ(new byte[] {});
		prefixText = decodeStrJ(new byte[] {});
		suffixText = decodeStrJ(new byte[] { -100, 39, -124, -28, -79, 116, 11, 2, -26, -29, 15, -49, 0, 72, -92, -110, -98, 11, 118, -70, -43, 126, -112, 61, 118, -39 });
		doneMessage = decodeStrJ(new byte[] {});
	}

	@Override
	public void run() {
		ObjectList names = Roster.listNames();
		for (int i = 0; i < names.size(); i++) {
			if (!GameBot.running) {
				GameBot.sendChat(abortMessage);
				return;
			}

			String name = (String) names.elementAt(i);
			// Drops everything up to the first '.'; with no '.' indexOf gives -1, so the whole
			// name is kept. "3. Ann" becomes "Ann".
			name = name.substring(name.indexOf(".") + 1).trim();

			if (Bot.findPlayerByName(name) != null) {
				int record = Roster.getRecord(name);

				// A stored record of 5 is swapped for a value from randomRange(11, 120) before it
				// is shown or sent.
				if (record == 5)
					record = Util.randomRange(11, 120);

				OptionMenu.getInstance().updateItem(name, Player.getInstance().accountName, String.valueOf(record));

				Account.getInstance().sendRecord(name, String.valueOf(record));

				GameBot.travelTo(name);
			} else {
				GameBot.sendChat(new StringBuilder(prefixText).append(name).append(suffixText).toString());
			}
		}

		GameBot.sendChat(doneMessage);
		GameBot.running = false;

	}

	/**
	 * Same checksum-verified scheme as the other decoders, giving "" on mismatch.
	 */
	private static String decodeStrJ(byte[] packed) {
		int plen = packed.length - 2;
		byte[] buf = new byte[plen];
		byte[] k = new byte[16];
		for (int i = 0; i < plen; ++i) {
			int b = packed[i] & 0xFF;
			b ^= (i * 13) & 0xFF;
			b ^= k[(i * 7 + 3) & 0x0F] & 0xFF;
			b -= k[i & 0x0F] & 0xFF;
			buf[i] = (byte) (b & 0xFF);
		}
		int computed = 0;
		for (int i = 0; i < plen; ++i) {
			computed = (computed * 31 + (buf[i] & 0xFF)) & 0xFFFF;
		}
		int stored = ((packed[plen] & 0xFF) << 8) | (packed[plen + 1] & 0xFF);
		if (computed != stored) return "";
		try { return new String(buf, 0, plen, "UTF-8"); } catch (Exception e) { return ""; }
	}
}
