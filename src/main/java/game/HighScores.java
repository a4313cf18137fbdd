/*
 * Keeps a list of "name:value" strings in memory and mirrors it to RecordStorage under storageKey
 * whenever it changes. The static initializer sets the key first, then loads the record that save
 * writes: an int count followed by that many UTF strings. addScore, removeScore and clear each end
 * by saving, so the stored record follows every edit, while getScore and getEntries only read.
 * getScore falls back to 120 for a missing or unparsable entry.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class HighScores {
	private static String storageKey;
	/**
	 * Each element is a String of the form name + ":" + value; one entry per name is kept as long
	 * as entries arrive through addScore, which removes the first match before appending.
	 */
	private static SyncList scores;
	public static void clear() {
		HighScores.scores.removeAllElements();
		save();
	}
	public static SyncList getEntries() {
		final SyncList vector = new SyncList();
		for(int i = 0; i < HighScores.scores.size(); ++i) {
			final String entry = (String) HighScores.scores.elementAt(i);
			final int index = entry.indexOf(":");
			// The label is the text before the first colon, so an entry "Hero:300" at index 0
			// becomes "1. Hero"; an entry with no colon is shown whole.
			final String v = (index >= 0) ? entry.substring(0, index) : entry;
			vector.addElement(i + 1 + ". " + v);
		}
		return vector;
	}
	public static void addScore(final String s, final int combatPower) {
		// Removing first moves the name to the end of the list with its new value; when an old
		// entry existed, save runs twice, once here and once below.
		removeScore(s);
		HighScores.scores.addElement(s + ":" + combatPower);
		save();
	}
	// Decodes an obfuscated string; the last two bytes hold a checksum of the decoded text
	private static String decodeString(final byte[] array) { try {
		// Any runtime error, such as an array shorter than two bytes giving a negative length,
		// also yields the empty string through the outer catch.
		final int length = array.length - 2;
		final byte[] bytes = new byte[length];
		final byte[] key = new byte[] {};
		for(int i = 0; i < length; ++i) {
			bytes[i] = (byte) ((((int)array[i] & 255) ^ (i * 13 & 255) ^ ((int)key[i * 7 + 3 & 15] & 255)) - ((int)key[i & 15] & 255) & 255);
		}
		int checksum = 0;
		for(int j = 0; j < length; ++j) {
			// Rolling hash: multiply by 31, add the byte, keep 16 bits; for bytes 65 and 66 this
			// gives 65*31+66 = 2081, stored as the bytes 0x08, 0x21.
			checksum = checksum * 31 + ((int)bytes[j] & 255) & 65535;
		}
		// The stored checksum is big-endian in the last two bytes; any mismatch returns the empty
		// string rather than partial text.
		final int checksumStored = (((int)array[length] & 255) << 8) | ((int)array[length + 1] & 255);
		if(checksum != checksumStored) return "";
		try {
			return new String(bytes, 0, length, "UTF-8");
		} catch(Exception e) {}
		return "";
	} catch (RuntimeException failSoft) { return ""; }
	}
	private static void initStorageKey() {
		final byte[] array = {};
		// storageKey is set only here, and the static initializer calls this before any load or
		// save uses the key.
		HighScores.storageKey = decodeString(array);
	}
	public static int getScore(final String s) {
		int combatPower = 120;
		for(int i = 0; i < HighScores.scores.size(); ++i) {
			final String v = (String) HighScores.scores.elementAt(i);
			// Matching on name + ":" keeps a name from matching a longer name that merely starts
			// with it.
			if(v.startsWith(s + ":")) {
				final int index = v.indexOf(":");
				// An entry with nothing after its colon is skipped and the search goes on, ending
				// at the default 120 if nothing else matches.
				if(index >= 0 && index < v.length() - 1) {
					try {
						combatPower = Integer.parseInt(v.substring(index + 1));
					} catch(Exception e) {
						// A non-numeric value gives the default 120 instead of throwing.
						combatPower = 120;
					}
					return combatPower;
				}
			}
		}
		return combatPower;
	}
	private static void save() {
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		try {
			dataOutputStream.writeInt(HighScores.scores.size());
			for(int i = 0; i < HighScores.scores.size(); ++i) {
				// Entries go out in list order with writeUTF, the same layout the readInt/readUTF
				// loop in the static initializer reads back.
				dataOutputStream.writeUTF((String) HighScores.scores.elementAt(i));
			}
			dataOutputStream.flush();
			byteArrayOutputStream.flush();
			// Any write or storage failure is printed and swallowed, so the in-memory list can
			// then differ from the stored record.
			RecordStorage.saveRecord(HighScores.storageKey, byteArrayOutputStream.toByteArray());
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	public static void removeScore(final String s) {
		for(int i = 0; i < HighScores.scores.size(); ++i) {
			final String v = (String) HighScores.scores.elementAt(i);
			// Also matches an entry equal to the bare name; only the first match is removed, and
			// save runs only when something was removed.
			if(v.startsWith(s + ":") || v.equals(s)) {
				HighScores.scores.removeElementAt(i);
				save();
				break;
			}
		}
	}
	static {
		initStorageKey();
		HighScores.scores = new SyncList();
		HighScores.scores.removeAllElements();
		try {
			byte[] data;
			// With no stored record the list stays empty; a read failure partway keeps the entries
			// read so far.
			if((data = RecordStorage.loadRecord(HighScores.storageKey)) != null) {
				final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
				final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
				for(int count = dataInputStream.readInt(), i = 0; i < count; ++i) {
					HighScores.scores.addElement(dataInputStream.readUTF());
				}
				dataInputStream.close();
				byteArrayInputStream.close();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
