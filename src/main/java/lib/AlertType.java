/*
 * Subclasses the MIDP AlertType with only a protected no-argument constructor.
 */
package lib;

public class AlertType extends javax.microedition.lcdui.AlertType {
    protected AlertType() {
    }
}
