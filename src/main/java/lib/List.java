/*
 * Subclasses the MIDP List, passing title and list type through.
 */
package lib;

public class List extends javax.microedition.lcdui.List {
    public List(String title, int listType) {
        super(title, listType);
    }
}
