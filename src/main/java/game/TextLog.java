/*
 * Keeps a titled log with an integer state, whose lines grow in append order; appendPrefixed
 * stores "prefix: text" as one line.
 */
package game;

import java.util.Vector;

public final class TextLog {
    public String title;
    public int state;
    public Vector lines;

    public TextLog(String title, int state) {
        this.title = title;
        this.state = state;
        this.lines = new Vector();
    }

    public final void appendMessage(String text) {
        this.lines.addElement(text);
    }

    public final void appendPrefixed(String prefix, String text) {
        appendMessage(prefix + ": " + text);
    }
}
