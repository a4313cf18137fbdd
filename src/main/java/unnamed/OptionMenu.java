/*
 * Lazily created singleton that holds a list of ChatLog menu items with a current index, plus a
 * separate list of unique option strings. The constructor adds four fixed items named by element 0
 * of the StringTable3 label arrays and appends their further lines. addItem and updateItem add
 * more items with type code 2. next and previous wrap the index around the item list. reset drops
 * the singleton so the next getInstance builds a new one.
 */
package unnamed;

public final class OptionMenu
{
    private static OptionMenu instance;
    public Bootstrap options;
    public Bootstrap items;
    public int index;
    public static boolean soundOn;
    public static boolean musicOn;
    public static boolean hintsOn;
    public static boolean enabled;

    public OptionMenu()
    {
        items = new Bootstrap();
        index = 0;
        options = new Bootstrap();
        // Type codes 0, 1, 3 and 4 go to the fixed items; code 2 is left for items added by
        // addItem.
        items.addElement(new ChatLog(StringTable3.soundLabels[0], 0));
        items.addElement(new ChatLog(StringTable3.musicLabels[0], 1));
        items.addElement(new ChatLog(StringTable3.hintLabels[0], 3));
        items.addElement(new ChatLog(StringTable3.speedLabels[0], 4));
        // findItem matches by name, so each lookup below reaches the first item whose name equals
        // that label.
        ChatLog chat = findItem(StringTable3.hintLabels[0]);
        chat.appendText(new StringBuilder("").append(StringTable3.hintLabels[1]).toString());
        chat.appendText(new StringBuilder("").append(StringTable3.hintLabels[2]).toString());
        chat.appendText(new StringBuilder("").append(StringTable3.hintLabels[3]).toString());
        findItem(StringTable3.musicLabels[0]).appendText(new StringBuilder("").append(StringTable3.musicLabels[1]).toString());
        findItem(StringTable3.speedLabels[0]).appendText(new StringBuilder("").append(StringTable3.speedLabels[1]).toString());
        findItem(StringTable3.soundLabels[0]).appendText(new StringBuilder("").append(StringTable3.soundLabels[1]).toString());
    }

    public final void addOption(String option)
    {
        // Skips strings already present (compared with equals), which keeps the options list free
        // of duplicates.
        for (int i = 0; i < options.size(); i++)
        {
            if (((String)options.elementAt(i)).equals(option))
            {
                return;
            }
        }
        options.addElement(option);
    }

    public final boolean hasOption(String option)
    {
        for (int i = 0; i < options.size(); i++)
        {
            if (((String)options.elementAt(i)).equals(option))
            {
                return true;
            }
        }
        return false;
    }

    public final void setCurrent(ChatLog item)
    {
        index = items.indexOf(item);
    }

    public final ChatLog getCurrent()
    {
        // index must lie within the item list. setCurrent with an item not in the list, or
        // selectLast on an empty list, leaves it outside that range.
        return (ChatLog)items.elementAt(index);
    }

    public final void next()
    {
        index++;
        // Wraps forward. For example, with 4 items, index 3 becomes 4, which is past the last
        // index 3, so it becomes 0.
        if (index > items.size() - 1)
        {
            index = 0;
        }
    }

    public final ChatLog addItem(String text)
    {
        ChatLog item = new ChatLog(text, 2);
        // The select hint line is added only when pointer input is off.
        if (!GameView2.pointerEnabled)
        {
            item.appendText(new StringBuilder("").append(StringTable3.selectHint).toString());
        }
        items.addElement(item);
        return item;
    }

    public final void setIndex(int idx)
    {
        index = idx;
    }

    public final void removeOption(String option)
    {
        // Removes only the first match. Because addOption refuses duplicates, there is at most one
        // match.
        for (int i = 0; i < options.size(); i++)
        {
            if (((String)options.elementAt(i)).equals(option))
            {
                options.removeElementAt(i);
                return;
            }
        }
    }

    public final void previous()
    {
        index--;
        // Wraps backward. For example, index 0 becomes -1 and then items.size()-1, which is 3 with
        // 4 items.
        if (index < 0)
        {
            index = items.size() - 1;
        }
    }

    public final void selectLast()
    {
        index = items.size() - 1;
    }

    public static OptionMenu getInstance()
    {
        if (instance == null)
        {
            // Built on first use; later calls return the same instance until reset clears it.
            return instance = new OptionMenu();
        }
        return instance;
    }

    public static void reset()
    {
        instance = null;
    }

    public final void updateItem(String selector, String prefix, String value)
    {
        ChatLog item;
        if ((item = findItem(selector)) == null)
        {
            // A missing item is created through addItem, so a new item may get the select hint
            // line before the prefixed value.
            item = addItem(selector);
        }
        item.appendPrefixed(prefix, value);
    }

    public final ChatLog findItem(String name)
    {
        // Returns the first item whose name equals the argument, or null when none does.
        for (int i = 0; i < items.size(); i++)
        {
            ChatLog item;
            if ((item = (ChatLog)items.elementAt(i)).name.equals(name))
            {
                return item;
            }
        }
        return null;
    }

    static
    {
        new Bootstrap();
    }
}
