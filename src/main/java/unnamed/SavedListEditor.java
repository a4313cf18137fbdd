package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import lib.Display;
import lib.Form;
import lib.List;

public final class SavedListEditor implements CommandListener {

	private Command clearCommand;

	private Command addItemCommand;

	private Command deleteCommand;

	private Command confirmCommand;

	private Command backCommand;
	
	private Image icon;

	private static Vector items;

	private static SavedListEditor instance;

	private Form inputForm;

	private List itemList;

	private Form emptyForm;

	private TextField inputField;

	private static String storeName;

	private static String charsetName;

	private static String listTitle;

	private static String inputTitle;

		private static String inputLabel;

	private static String clearLabel;

	private static String addLabel;

	private static String deleteLabel;

	private static String backLabel;

		private static String savedNotice;

	private static String defaultData;

	private static String iconPath;

	static {
		initStrings();
		items = new Vector();
		instance = new SavedListEditor();
		new ObjectList(); 	}

	public SavedListEditor() {
		SavedListEditor.loadItems();
		this.clearCommand = new Command(clearLabel, 7, 1);
		this.addItemCommand = new Command(addLabel, 1, 1);
		this.deleteCommand = new Command(deleteLabel, 1, 2);
		this.confirmCommand = new Command("", 4, 1);
		this.backCommand = new Command(backLabel, 7, 1);
	}

	@Override
	public final void commandAction(Command command, Displayable displayable) {
		if (command == clearCommand) {
			deleteStore(storeName);
			if (items.size() <= 0) {
				SavedListEditor.saveToStore(1, "");
			} else {
				StringBuffer storeBuffer = new StringBuffer();
				for (int i = 0; i < items.size(); i++) {
					String itemName = (String) items.elementAt(i);
										storeBuffer.append(itemName.replace('-', '\u0001') + "-");
				}

				SavedListEditor.saveToStore(1, storeBuffer.toString());
			}

			Display.getDisplay(GameMidlet.instance).setCurrent(MainCanvas.instance);
			GameBot.sendChat(savedNotice);
		}

		if (command == addItemCommand) {
			this.inputForm = new Form(inputTitle);
			this.inputForm.append(this.inputField = new TextField(inputLabel,
					null, 5000, 0));
			this.inputForm.addCommand(this.confirmCommand);
			this.inputForm.addCommand(this.backCommand);
			this.inputForm.setCommandListener(this);
			Display.getDisplay(GameMidlet.instance).setCurrent(this.inputForm);
		}
		if (command == deleteCommand) {
			int selectedIndex = this.itemList.getSelectedIndex();
			if (selectedIndex < 0) {
				return;
			}
			String itemName = this.itemList.getString(selectedIndex);
			this.itemList.delete(selectedIndex);
			for (int i = 0; i < items.size(); i++) {
				String storedItem = (String) items.elementAt(i);
				if (itemName.equals(storedItem)) {
					items.removeElementAt(i);
					return;
				}
			}

			return;
		}

		if (command == backCommand)
			showItems();
		
		if (command == confirmCommand) {
			String inputText;
			if (!(inputText = this.inputField.getString()).equals("")) {
				items.addElement(inputText);
			}
			showItems();			
		}
	}

	public final void showItems() {
		if (items.size() <= 0) {
			this.emptyForm = new Form(listTitle);
			this.emptyForm.addCommand(this.clearCommand);
			this.emptyForm.addCommand(this.addItemCommand);
			this.emptyForm.setCommandListener(this);
			Display.getDisplay(GameMidlet.instance).setCurrent(this.emptyForm);
			return;
		}
		try {
			this.icon = Image.createImage(iconPath);
		} catch (Exception e) {
		}
		this.itemList = new List(listTitle, 3);

		for (int i = 0; i < items.size(); i++) {
			String itemName = (String) items.elementAt(i);
			this.itemList.append(itemName, this.icon);

		}

		this.itemList.addCommand(this.clearCommand);
		this.itemList.addCommand(this.addItemCommand);
		this.itemList.addCommand(this.deleteCommand);
		this.itemList.setCommandListener(this);
		Display.getDisplay(GameMidlet.instance).setCurrent(this.itemList);
	}

	public static SavedListEditor getInstance() {
		if (instance == null) {
			instance = new SavedListEditor();
		}

		return instance;
	}

	public static boolean containsItem(String itemName) {
		return items.contains(ImageDecoder.decode(itemName));
	}

	private static void deleteStore(String storeName) {
		try {
			lib.RecordStore.aeleteRecordStore(storeName);
		} catch (Exception e) {
			return;
		}
	}

	private static void initStrings() {
		{
			byte[] encoded1 = new byte[] {};
			clearLabel = decodeString(encoded1);
			byte[] encoded2 = new byte[] {};
			addLabel = decodeString(encoded2);
			byte[] encoded4 = new byte[] {};
			deleteLabel = decodeString(encoded4);
			byte[] encoded5 = new byte[] { 0, 88, -25, -14, 31, -74, 116, };
			backLabel = decodeString(encoded5);
			byte[] encoded6 = new byte[] {};
			listTitle = decodeString(encoded6);
			byte[] encoded9 = new byte[] {};
			iconPath = decodeString(encoded9);
			byte[] encoded10 = new byte[] {};
			storeName = decodeString(encoded10);
			byte[] encoded12 = new byte[] {};
			savedNotice = decodeString(encoded12);
			byte[] encoded13 = new byte[] {};
			inputTitle = decodeString(encoded13);
			byte[] encoded15 = new byte[] {};
			inputLabel = decodeString(encoded15);
			byte[] encoded16 = new byte[] {};
			defaultData = decodeString(encoded16);
			byte[] encoded17 = new byte[] {};
			charsetName = decodeString(encoded17);
		}
	}

	private static void saveToStore(int index, String text) {
		try {
			RecordStore store = lib.RecordStore.apenRecordStore(
					SavedListEditor.storeName, true);
			int recordCount = store.getNumRecords();
			if (recordCount <= 0) {
				byte[] emptyData = new byte[0];
				for (int i = 0; i < 1 - recordCount; i++) {
					store.addRecord(emptyData, 0, 0);
				}
			}
			byte[] textData = text.getBytes(charsetName);
			store.setRecord(index, textData, 0, textData.length);
			store.closeRecordStore();
		} catch (Exception e) {
			return;
		}
	}

	private static String readStore(int index, String defaultValue) {
		try {
			RecordStore store = lib.RecordStore.apenRecordStore(
					SavedListEditor.storeName, false);
			byte[] recordData = store.getRecord(1);
			store.closeRecordStore();
			return new String(recordData, charsetName);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	// Items are kept in a single record, joined by "-";
	// a '-' inside an entry is stored as '\u0001'
	private static void loadItems() {
		String loadedData;
		if (!(loadedData = readStore(1, defaultData)).equals(defaultData)) {
			String delimiter = "-";
			Vector itemVector = new Vector();
			String delimiter2 = delimiter;
			if (!loadedData.endsWith(delimiter)) {
				loadedData = loadedData + delimiter;
			}

			int startPosition = 0;
			int delimiterPosition = loadedData.indexOf(delimiter);
			while (delimiterPosition != -1) {
				String item = loadedData.substring(startPosition,
						delimiterPosition).replace('\u0001', '-');
				itemVector.addElement(item);
				startPosition = delimiterPosition + delimiter2.length();
				delimiterPosition = loadedData.indexOf(delimiter2,
						startPosition);
			}

			String[] itemArray = new String[itemVector.size()];
			itemVector.copyInto(itemArray);
			for (int i = 0; i < itemArray.length; i++) {
				items.addElement(itemArray[i]);
			}
		}
	}

	// Decodes an obfuscated string; the last two bytes are a checksum
	private static String decodeString(byte[] encodedBytes) {
		int length = encodedBytes.length - 2;
		byte[] decodedBytes = new byte[length];
		byte[] mixedPermutation = new byte[] {};
		for (int i = 0; i < length; i++) {
			int xor1 = (i * 13 ^ encodedBytes[i] & 255) & 255;
			decodedBytes[i] = (byte) ((xor1 ^ mixedPermutation[i * 7 + 3 & 15] & 255) - (mixedPermutation[i & 15] & 255) & 255);
		}

		int mixer = 0;
		for (int i = 0; i < length; i++) {
			mixer = mixer * 31 + (decodedBytes[i] & 255) & '\uffff';
		}

		int checksum = (encodedBytes[length] & 255) << 8 | encodedBytes[length + 1]
				& 255;
		if (mixer != checksum) {
			return "";
		} else {
			try {
				return new String(decodedBytes, 0, length, "UTF-8");
			} catch (Exception e) {
				return "";
			}
		}
	}
}
