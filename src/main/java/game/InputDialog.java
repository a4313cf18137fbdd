/*
 * Single-field variant of the input overlay. The constructor lays out one text field near the
 * screen bottom. Either show method clears the field, wraps the message and installs the dialog as
 * the current overlay. Exceptions in the show methods are printed, not rethrown, so a failure can
 * leave the current overlay unchanged.
 */
package game;

public final class InputDialog extends BaseScreen{
	  public TextInput field;
	  private int padding = 40;
	  private String[] lines;

	  static {
		  new SyncList();
	  }

	  public InputDialog() {
		if (MainCanvas.screenWidth<=176)
			padding = 10;
		field = new TextInput();
		field.x = padding + 10;
		field.y = MainCanvas.screenHeight - GameScreen2.padding - 43;
		// The field spans the screen width minus padding + 10 on each side.
		field.boxWidth = MainCanvas.screenWidth - 2 * (padding + 10);
		field.boxHeight = GameScreen2.padding + 2;
		field.active = true;
		thirdButton = field.handler;
	  }
	  
	  public final void showMessage2(final String message, final Button cancel, final int inputType) {
		  try {
			  field.setText("");
			  field.setInputType(inputType);
			  lines = Sender.fontP.wrapLines(message, MainCanvas.screenWidth - (padding << 1));
			  firstButton = cancel;
			  // This variant offers only the cancel button, and clearing the third button also
			  // hides the field's own handler.
			  thirdButton = null;
				if (firstButton!=null) {
					firstButton.x = MainCanvas.screenWidth/2-35;
					firstButton.y = MainCanvas.screenHeight - 26;
				}
			  MainCanvas.currentOverlay = this;
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
	  }

	  @Override
	  public final void onKey(int keyCode) {
	  		field.handleKey(keyCode);
			super.onKey(keyCode);		
	  }

	  @Override
	  public final void updateButtons() {
	  		field.onUpdate();
		  super.updateButtons();
	  }

	  @Override
	  public final void render(ScaledGraphics g) {
			MainCanvas.viewport.drawMessage(g, padding,
					MainCanvas.screenHeight - 77 - GameScreen2.buttonHeight, MainCanvas.screenWidth - (padding << 1),
					69,
					lines, null);

			field.paintClipped(g);
			
			super.render(g);
		}

		public final void showMessage(final String message, final Button okButton, final int inputType) {
			try {
				field.setText("");
				field.setInputType(inputType);
				lines = Sender.fontP.wrapLines(message, MainCanvas.screenWidth - (padding << 1));
				// Adds an OK button with action code 8882 aimed at the canvas as the second
				// button, while the caller's button takes the first slot.
				this.secondButton = new Button(StringTable.okLabel, MainCanvas.getInstance(), 8882, null);
				this.firstButton = okButton;
				if (secondButton!=null) {
					secondButton.x = MainCanvas.screenWidth/2-160;
					secondButton.y = MainCanvas.screenHeight - 26;
				}
				if (firstButton!=null) {
					firstButton.x = MainCanvas.screenWidth/2-35;
					firstButton.y = MainCanvas.screenHeight - 26;
				}
				// The third button is still the field handler set in the constructor, unless
				// showMessage2 cleared it.
				if (thirdButton!=null) {
					thirdButton.x = MainCanvas.screenWidth/2+88;
					thirdButton.y = MainCanvas.screenHeight - 26;
				}
				MainCanvas.currentOverlay = this;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
