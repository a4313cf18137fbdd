/*
 * Holds every user-interface text as static fields. The static initializer calls loadLanguage(0),
 * which records the language and resets each string to empty and each array to a new fixed-length
 * array filled the same way, so readers never meet null. format fills a template by replacing each
 * '#' with a value, or appends the value when the template has none.
 */
package game;

public final class StringTable {
    /**
     * Holds the argument of the latest loadLanguage call, which is 0 once the class is
     * initialized.
     */
    public static int language;

    public static String gameTitle;
    public static String okLabel;
    public static String okText;
    public static String yesLabel;
    public static String noLabel;
    public static String backLabel;
    public static String closeLabel;
    public static String closeText;
    public static String exitLabel;
    public static String menuLabel;
    public static String confirmLabel;
    public static String continueLabel;
    public static String deleteLabel;
    public static String dismissLabel;
    public static String settingsLabel;
    public static String registerLabel;
    public static String clearDataLabel;
    public static String enableOptionLabel;
    public static String disableOptionLabel;
    public static String toggleOnLabel;
    public static String toggleOffLabel;
    public static String nameLabel;
    public static String usernameLabel;
    public static String passwordLabel;
    public static String confirmPasswordLabel;
    public static String confirmPrefixLabel;
    public static String shortUsernameLabel;
    public static String shortPasswordLabel;
    public static String shortConfirmPrefixLabel;
    public static String acceptText;
    public static String cancelText;
    public static String confirmText;
    public static String submitText;
    public static String confirmQuestion;
    public static String defaultMessage;
    public static String stickyMessage;
    public static String touchHint;
    public static String className;
    public static String resultTitle;
    public static String connectingText;
    public static String registeringText;
    public static String requestingText;
    public static String settingSavedText;
    public static String soundPromptText;
    public static String exitPromptText;
    public static String inputPrompt;
    public static String inputConfirmText;
    public static String inputNoticeFormat;
    public static String emptyNameError;
    public static String invalidNameError;
    public static String shortNameError;
    public static String emptyPasswordError;
    public static String emptyConfirmError;
    public static String passwordMismatchError;
    public static String emptyInputText;
    public static String invalidAmountText;
    public static String invalidCountText;
    public static String invalidNumberText;
    public static String notNumberText;
    public static String confirmNumberText;
    public static String codePromptText;
    public static String codeTooShortText;
    public static String codeTooSmallText;
    public static String action88823Text;
    public static String action88824Text;
    public static String action88825Text;
    public static String action88826Text;
    public static String action88827Text;
    public static String action88828Text;
    public static String textWarning;
    public static String textPlay;
    public static String textQuickPlay;
    public static String textLogin;
    public static String textServer;
    public static String textSelect;
    public static String textConfirm;
    public static String textCancel;
    public static String minutesUnit;
    public static String hoursUnit;
    public static String daysUnit;
    public static String weeksUnit;
    public static String monthsUnit;

    /**
     * Array lengths are fixed in loadLanguage; for example, labels has 8 slots and selectRows has
     * 3, and indexing past them throws.
     */
    public static String[] labels;
    public static String[] rotatingMessages;
    public static String[] registerConfirmParts;
    public static String[] resultOptions;
    public static String[] tabAlpha;
    public static String[] tabBeta;
    public static String[] tabGamma;
    public static String[] tabDelta;
    public static String[] groupNames;
    /**
     * Two rows of four option names each.
     */
    public static String[][] optionNames;
    public static String[] selectRows;

    static {
        // Runs once when the class loads, so the fields hold values before any other class reads
        // them.
        loadLanguage(0);
    }

    /**
     * Each call builds new arrays, so code that kept a reference to an old array still sees the
     * old contents.
     */
    public static void loadLanguage(int lang) {
        language = lang;
        // Chained assignments set every listed field in one statement; a field left out of these
        // lines would keep its earlier value.
        gameTitle = okLabel = okText = yesLabel = noLabel = backLabel = "";
        closeLabel = closeText = exitLabel = menuLabel = confirmLabel = "";
        continueLabel = deleteLabel = dismissLabel = settingsLabel = "";
        registerLabel = clearDataLabel = enableOptionLabel = disableOptionLabel = "";
        toggleOnLabel = toggleOffLabel = nameLabel = usernameLabel = passwordLabel = "";
        confirmPasswordLabel = confirmPrefixLabel = shortUsernameLabel = "";
        shortPasswordLabel = shortConfirmPrefixLabel = "";
        acceptText = cancelText = confirmText = submitText = confirmQuestion = "";
        defaultMessage = stickyMessage = touchHint = className = resultTitle = "";
        connectingText = registeringText = requestingText = settingSavedText = "";
        soundPromptText = exitPromptText = inputPrompt = inputConfirmText = "";
        inputNoticeFormat = "";
        emptyNameError = invalidNameError = shortNameError = emptyPasswordError = "";
        emptyConfirmError = passwordMismatchError = emptyInputText = "";
        invalidAmountText = invalidCountText = invalidNumberText = notNumberText = "";
        confirmNumberText = codePromptText = codeTooShortText = codeTooSmallText = "";
        action88823Text = action88824Text = action88825Text = "";
        action88826Text = action88827Text = action88828Text = "";
        textWarning = textPlay = textQuickPlay = textLogin = textServer = "";
        textSelect = textConfirm = textCancel = "";
        minutesUnit = hoursUnit = daysUnit = weeksUnit = monthsUnit = "";
        labels = blank(8);
        rotatingMessages = blank(1);
        registerConfirmParts = blank(2);
        resultOptions = blank(2);
        tabAlpha = blank(2);
        tabBeta = blank(2);
        tabGamma = blank(4);
        tabDelta = blank(2);
        groupNames = blank(2);
        optionNames = new String[][]{blank(4), blank(4)};
        selectRows = blank(3);
    }

    /**
     * Fills every slot with an empty string instead of leaving it null; a count of 0 gives an
     * empty array, and a negative count throws NegativeArraySizeException.
     */
    private static String[] blank(int count) {
        String[] texts = new String[count];
        for (int i = 0; i < count; i++) {
            texts[i] = "";
        }
        return texts;
    }

    /**
     * Example: template "Lv #/#" with value "5" gives "Lv 5/5", while "Gold " with "10" has no '#'
     * and gives "Gold 10". A null template throws NullPointerException.
     */
    public static String format(String template, String value) {
        int mark = template.indexOf('#');
        if (mark < 0) {
            // Plain concatenation, so a null value becomes the text "null".
            return template + value;
        }
        StringBuffer out = new StringBuffer();
        int start = 0;
        while (mark >= 0) {
            // Copies the text between the previous marker and this one, then the value; adjacent
            // "##" copies nothing between them and inserts the value twice.
            out.append(template.substring(start, mark)).append(value);
            // Stepping past the '#' keeps the marker itself out of the output.
            start = mark + 1;
            mark = template.indexOf('#', start);
        }
        // Appends whatever follows the last '#', which may be nothing.
        out.append(template.substring(start));
        return out.toString();
    }
}
