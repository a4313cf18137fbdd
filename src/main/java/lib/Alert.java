/*
 * Subclasses the MIDP Alert, handing title, text, image and type straight to its constructor.
 */
package lib;

import javax.microedition.lcdui.Image;

public class Alert extends javax.microedition.lcdui.Alert {
    public Alert(String title, String alertText, Image alertImage, javax.microedition.lcdui.AlertType alertType) {
        super(title, alertText, alertImage, alertType);
    }
}
