/*
 * Command handler for a native TextBox. An OK command copies the box's text into the linked
 * TextInput, and any command then puts TextInput.screenHolder back on the display.
 */
package game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import lib.Display;
import lib.TextBox;

public final class InputListener implements CommandListener {
    private TextInput input;
    private TextBox box;

    public InputListener(TextInput input, TextBox box) {
        this.input = input;
        this.box = box;
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        // Commands of any other type leave the TextInput unchanged, discarding the edit.
        if (command.getCommandType() == Command.OK) {
            this.input.setText(this.box.getString());
        }
        // Runs for every command, so cancelling also returns to the game screen.
        Display.getDisplay(TextInput.midlet).setCurrent(TextInput.screenHolder);
    }
}
