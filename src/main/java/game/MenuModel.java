package game;

public final class MenuModel { 
    
    public static boolean enabled = false;
    private static MenuModel instance = null;
    
    public int selectedIndex;
    public SyncList tabs;
    public SyncList options;
    public static boolean showAlerts = false;
    public static boolean showHints;
    public static boolean showTutorial = false;
    
    static {
        new SyncList();
    }
    
    public MenuModel() {
        tabs = new SyncList();
        selectedIndex = 0;
        options = new SyncList();
        
        tabs.addElement(new TextLog(StringTable.tabAlpha[0], 0));
        tabs.addElement(new TextLog(StringTable.tabBeta[0], 1));
        tabs.addElement(new TextLog(StringTable.tabGamma[0], 3));
        tabs.addElement(new TextLog(StringTable.tabDelta[0], 4));
        
        TextLog tab;
        (tab = findTab(StringTable.tabGamma[0])).appendMessage(new StringBuilder("").append(StringTable.tabGamma[1]).toString());
        tab.appendMessage(new StringBuilder("").append(StringTable.tabGamma[2]).toString());
        tab.appendMessage(new StringBuilder("").append(StringTable.tabGamma[3]).toString());
        
        findTab(StringTable.tabBeta[0]).appendMessage(new StringBuilder("").append(StringTable.tabBeta[1]).toString());
        findTab(StringTable.tabDelta[0]).appendMessage(new StringBuilder("").append(StringTable.tabDelta[1]).toString());
        findTab(StringTable.tabAlpha[0]).appendMessage(new StringBuilder("").append(StringTable.tabAlpha[1]).toString());
    }

    public final void addOption(String option) {
    
        for (int i = 0; i < options.size(); i++) {
            if (((String) options.elementAt(i)).equals(option)) {
                return;
            }
        }
        
        options.addElement(option);
    }
    
    public final boolean hasOption(String str) {
    
        for (int i = 0; i < options.size(); i++) {
            if (((String) options.elementAt(i)).equals(str)) {
                return true;
            }
        }
        
        return false;
    }

    public final void setSelected(TextLog log) {
        selectedIndex = tabs.indexOf(log);
    }
    
    public final TextLog getSelected() {
        return (TextLog) tabs.elementAt(selectedIndex);
    }

    public final void selectNext() {
        selectedIndex++;
        if (selectedIndex > tabs.size() - 1) {
            selectedIndex = 0;
        }
    }

    public final TextLog addTab(String title) {
        
        TextLog log = new TextLog(title, 2);
        
        if (!MainCanvas.touchDevice) {
            log.appendMessage(""+StringTable.touchHint); //$NON-NLS-1$
        }
        
        tabs.addElement(log);
        return log;
    }

    public final void setSelectedIndex(int i) {
        selectedIndex = i;
    }

    public final void removeOption(String str) {
    
        for (int i = 0; i < options.size(); i++) {
            if (((String) options.elementAt(i)).equals(str)) {
                options.removeElementAt(i);
                return;
            }
        }
        
    }

    public final void selectPrevious() {
        selectedIndex--;
        if (selectedIndex < 0) {
            selectedIndex = tabs.size() - 1;
        }
    }

    public final void selectLast() {
        selectedIndex = tabs.size() - 1;
    }

    public static MenuModel getInstance() {
    
        if (instance == null) {
            instance = new MenuModel();
            return instance;
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    public final void addItem(String title, String name,
            String objId) {
        
        TextLog log; 
        
        if ((log = findTab(title)) == null) {
            log = addTab(title);
        }

        log.appendPrefixed(name, objId);
    }
    
    public final TextLog findTab(String title) {
    
        for (int i = 0; i < tabs.size(); i++) {
        
            TextLog log; 
            
            if ((log = (TextLog) tabs.elementAt(i)).title.equals(title)) {
                return log;
            }
        }
        
        return null;
    }
}
