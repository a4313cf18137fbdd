/*
 * Shows an overlay with a wrapped message above two labelled text fields and up to three buttons.
 * setLabels must run before show, because it sets the field geometry and the padding that show
 * uses to wrap the message. The focus value picks which field receives keys, is drawn active and
 * supplies the third button. Focus changes on key indices 2 and 8 or on a tap inside a field box.
 */
package game;

public final class CodeInput extends BaseScreen implements Listener {
  private int labelWidth;
  public TextInput fieldA;
  public TextInput fieldB;
  private int focus;
  private int padding;
  private String[] lines;
  private int lineCount;

  static {
    new SyncList();
  }

  public CodeInput() {
    new Button("", 1000, null);
    fieldA = new TextInput();
    fieldB = new TextInput();
  }

  public final void setLabels(final String labelA, final String labelB) {
		// The label column is as wide as the wider label, so both fields start at the same x.
		labelWidth = Sender.fontP.measureWidth(labelA)>Sender.fontP.measureWidth(labelB)?Sender.fontP.measureWidth(labelA):Sender.fontP.measureWidth(labelB);
		padding = 40;
		focus = 0;
		// Screens 176 pixels wide or less use 10 pixels of padding instead of 40.
		if (MainCanvas.screenWidth<=176)
			padding = 10;
		
		fieldA.x = padding + labelWidth + 10;
		fieldA.y = MainCanvas.screenHeight - 2 * GameScreen2.padding - 50;
		fieldA.boxWidth = MainCanvas.screenWidth - 2 * padding - labelWidth - 20;
		fieldA.boxHeight = GameScreen2.padding + 2;
		fieldA.active = true;
		fieldA.title = labelA;
		
		fieldB.x = padding + labelWidth + 10;
		fieldB.y = MainCanvas.screenHeight - GameScreen2.padding - 43;
		fieldB.boxWidth = MainCanvas.screenWidth - 2 * padding - labelWidth - 20;
		fieldB.boxHeight = GameScreen2.padding + 2;
		fieldB.title = labelB;
		thirdButton = fieldA.handler;
	}

  @Override
  public final void handleAction(int code, Object data) {
  }

  @Override
  public final void render(ScaledGraphics g) {
		// The message panel grows by 13 pixels per wrapped line and sits above the two fields.
		MainCanvas.viewport.drawMessage(g, padding,
				MainCanvas.screenHeight - 85 - GameScreen2.buttonHeight - lineCount * 13, MainCanvas.screenWidth - (padding << 1),
				80+lineCount*13,
				lines, null);

		Sender.fontP.drawText(g, fieldA.title + ": ", fieldA.x - labelWidth-5, fieldA.y + 5, 0);
		fieldA.paintClipped(g);
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		Sender.fontP.drawText(g, fieldB.title + ": ", fieldB.x - labelWidth-5, fieldB.y + 5, 0);
		fieldB.paintClipped(g);
		
		super.render(g);
	}

  @Override
  public final void onKey(int keyCode) {
		if (focus == 0){
			fieldA.handleKey(keyCode);
		}
		else
			fieldB.handleKey(keyCode);;
		super.onKey(keyCode);		
	}

  @Override
  public final void updateButtons() {
	  if (MainCanvas.keyPressed[2])
			focus = 0;
		if (MainCanvas.keyPressed[8])
			focus = 1;
		// A tap on a field sets focus only after this block, so the switch takes effect on the
		// next update.
		if (focus==0){
			fieldA.active = true;
			fieldB.active = false;
			thirdButton = fieldA.handler;
			fieldA.onUpdate();
		}
		else{
			fieldA.active = false;
			fieldB.active = true;
			thirdButton = fieldB.handler;
			fieldB.onUpdate();
		}
		if (MainCanvas.touchDevice) {
			if (MainCanvas.releasePending && MainCanvas.tapPending) {
				if (MainCanvas.isPointerInArea(fieldA.x, fieldA.y, fieldA.boxWidth, fieldA.boxHeight)) {
					focus = 0;
				}
				if (MainCanvas.isPointerInArea(fieldB.x, fieldB.y, fieldB.boxWidth, fieldB.boxHeight)) {
					focus = 1;
				}
			}
		}
		if (secondButton != null) {
			// Buttons sit 26 pixels above the bottom, at fixed offsets from the center: -160 for
			// the second, -35 for the first and +88 for the third.
			secondButton.x = MainCanvas.screenWidth/2-160;
			secondButton.y = MainCanvas.screenHeight - 26;
		}
		if (firstButton!=null) {
			firstButton.x = MainCanvas.screenWidth/2-35;
			firstButton.y = MainCanvas.screenHeight - 26;
		}
		if (thirdButton != null) {
			thirdButton.x = MainCanvas.screenWidth/2+88;
			thirdButton.y = MainCanvas.screenHeight - 26;
		}
	  super.updateButtons();
  }

	public final void show(String message, Button ok, Button cancel, int fieldAType, int fieldBType) {
		fieldA.setText("");
		fieldA.setInputType(fieldAType);
		fieldB.setText("");
		fieldB.setInputType(fieldBType);
		lines = Sender.fontP.wrapLines(message, MainCanvas.screenWidth-padding*3);
		// lineCount comes from a second wrap pass at the same width, and render uses it to size
		// the panel.
		lineCount = Sender.fontP.wrap(message, MainCanvas.screenWidth-padding*3).size();
		// ok fills the second button slot and cancel fills the first.
		secondButton = ok;
		firstButton = cancel;
		MainCanvas.currentOverlay = this;
	}
}
