package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.Form;
import lib.List;
import lib.RecordStore;

public final class WordListScreen
    implements CommandListener
{

    private TextField nameInput;

    private static String notifyText;

    private static String deleteLabel;

    private List wordList;

    private static Vector words;

    private static WordListScreen instance;

    private static String newLabel;

    private Image icon;

    private static String backLabel;

    private static String storeName;

    private static String charset;

    private static String playLabel;

    private static String listTitle;

    private Form emptyForm;

    private static String inputLabel;

    private static String defaultWords;

    private Command deleteCommand;

    private static String iconPath;

    private Command saveCommand;

    private Form addForm;

    private static String emptyText;

    private Command newCommand;

    private Command backCommand;

    private Command playCommand;

    private static String addTitle;

    static 
    {
        initStrings();
        words = new Vector();
        instance = new WordListScreen();
        new ObjectList();
    }

    public WordListScreen()
    {
        loadWords();
        playCommand = new Command(playLabel, 7, 1);
        newCommand = new Command(newLabel, 1, 1);
        deleteCommand = new Command(deleteLabel, 1, 2);
        saveCommand = new Command("", 4, 1);
        backCommand = new Command(backLabel, 7, 1);
    }

    public static boolean isWord(String word)
    {
        String encoded = ImageDecoder.encode(word);
        return words.contains(encoded);
    }

    private static void loadWords()
    {
        String stored = readStore(1, defaultWords);
        if (!stored.equals(defaultWords))
        {
            Vector result = new Vector();
            String separator = "-";
            String content = stored;
            String sep = separator;
            if (!content.endsWith(sep))
            {
                content += sep;
            }
            int startIndex = 0;
            int endIndex = content.indexOf(sep);
            for (; endIndex != -1; endIndex = content.indexOf(sep, startIndex))
            {
                result.addElement(content.substring(startIndex, endIndex).replace('\u0001', '-'));
                startIndex = endIndex + sep.length();
            }

            String parts[] = new String[result.size()];
            result.copyInto(parts);
            for (int i = 0; i < parts.length; i++)
            {
                words.addElement(parts[i]);
            }

        }
    }

    private static String decodeString(byte raw[])
    {
        int len = raw.length - 2;
        byte decoded[] = new byte[len];
        byte dk[] = {};
        for (int i = 0; i < len; i++)
        {
            int r0 = (raw[i] & 0xff) ^ (i * 13 & 0xff) ^ (dk[(i * 7 + 3) & 0xf] & 0xff);
            int r1 = r0 - (dk[i & 0xf] & 0xff);
            decoded[i] = (byte)(r1 & 0xff);
        }

        int sum = 0;
        for (int i = 0; i < len; i++)
        {
            sum = sum * 31 + (decoded[i] & 0xff);
            sum &= 0xffff;
        }

        int expected = ((raw[len] & 0xff) << 8) | (raw[len + 1] & 0xff);
        if (sum != expected)
        {
            return "";
        }
        try
        {
            return new String(decoded, 0, len, "UTF-8");
        }
        catch (Exception e)
        {
            return "";
        }
    }

    private static void deleteStore(String name)
    {
        try
        {
            RecordStore.aeleteRecordStore(name);
        }
        catch (Exception _ex)
        {
            return;
        }
    }

    public final void showWords()
    {
        if (words.size() <= 0)
        {
            emptyForm = new Form(listTitle);
            emptyForm.append(emptyText);
            emptyForm.addCommand(playCommand);
            emptyForm.addCommand(newCommand);
            emptyForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.midlet).setCurrent(emptyForm);
            return;
        }
        try
        {
            icon = Image.createImage(iconPath);
        }
        catch (Exception _ex) { }
        wordList = new List(listTitle, 3);
        for (int i = 0; i < words.size(); i++)
        {
            String word = (String)words.elementAt(i);
            wordList.append(word, icon);
        }

        wordList.addCommand(playCommand);
        wordList.addCommand(newCommand);
        wordList.addCommand(deleteCommand);
        wordList.setCommandListener(this);
        Display.getDisplay(GameMidlet.midlet).setCurrent(wordList);
    }

    private static void initStrings()
    {
        playLabel = decodeString(new byte[] {});
        newLabel = decodeString(new byte[] {});
        deleteLabel = decodeString(new byte[] {});
        backLabel = decodeString(new byte[] {});
        listTitle = decodeString(new byte[] {});
        emptyText = decodeString(new byte[] {});
        iconPath = decodeString(new byte[] {});
        storeName = decodeString(new byte[] {});
        notifyText = decodeString(new byte[] {});
        addTitle = decodeString(new byte[] {});
        inputLabel = decodeString(new byte[] {});
        defaultWords = decodeString(new byte[] {});
        charset = decodeString(new byte[] {});
    }

    @Override
    public final void commandAction(Command c, Displayable d)
    {
        if (c == playCommand)
        {
            deleteStore(storeName);
            if (words.size() <= 0)
            {
                writeStore(1, "");
            } else
            {
                StringBuffer b = new StringBuffer();
                for (int i = 0; i < words.size(); i++)
                {
                    String word = (String)words.elementAt(i);
                    b.append(word.replace('-', '\u0001') + "-");
                }

                writeStore(1, b.toString());
            }
            Display.getDisplay(GameMidlet.midlet).setCurrent(MainCanvas.instance);
            GameBot.sendChat(notifyText);
        }
        if (c == newCommand)
        {
            addForm = new Form(addTitle);
            nameInput = new TextField(inputLabel, null, 5000, 0);
            addForm.append(nameInput);
            addForm.addCommand(saveCommand);
            addForm.addCommand(backCommand);
            addForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.midlet).setCurrent(addForm);
        }
        if (c == deleteCommand)
        {
            int index = wordList.getSelectedIndex();
            if (index < 0)
            {
                return;
            }
            String del = wordList.getString(index);
            wordList.delete(index);
            for (int i = 0; i < words.size(); i++)
            {
                if (del.equals((String)words.elementAt(i)))
                {
                    words.removeElementAt(i);
                    return;
                }
            }

        } else
        if (c == backCommand)
        {
            showWords();
        }
        if (c == saveCommand)
        {
            String entry = nameInput.getString();
            if (!entry.equals(""))
            {
                words.addElement(entry);
            }
            showWords();
        }
    }

    public static WordListScreen getInstance()
    {
        if (instance == null)
        {
            instance = new WordListScreen();
        }
        return instance;
    }

    private static String readStore(int index, String defaultValue)
    {
        try
        {
            javax.microedition.rms.RecordStore store = RecordStore.apenRecordStore(storeName, false);
            byte bytes[] = store.getRecord(1);
            store.closeRecordStore();
            return new String(bytes, charset);
        }
        catch (Exception _ex)
        {
            return defaultValue;
        }
    }

    private static void writeStore(int index, String value)
    {
        try
        {
            javax.microedition.rms.RecordStore store = RecordStore.apenRecordStore(storeName, true);
            int existing = store.getNumRecords();
            if (existing <= 0)
            {
                byte empty[] = new byte[0];
                for (int j = 0; j < 1 - existing; j++)
                {
                    store.addRecord(empty, 0, 0);
                }

            }
            byte data[] = value.getBytes(charset);
            store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        }
        catch (Exception _ex) { }
    }
}
