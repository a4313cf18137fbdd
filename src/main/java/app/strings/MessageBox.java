package app.strings;

public final class MessageBox extends Dialog {
    private int boxHeight;
    public int closeTimer;
    private String[] lines;
    private int padding = 30;
    public boolean hasIcon;

    static {
        new SyncVector();
    }

    public MessageBox() {
        if (GameCanvas.screenWidth <= 176) {
            this.padding = 10;
        }
    }

    public final void show() {
        this.setContent(StringTable.messageText, null, null, null);
        GameCanvas.activeDialog = this;
    }

    @Override
    public final void renderScene(ScaledGraphics screen) {
        int top = GameCanvas.screenHeight - this.boxHeight - 38;
        PanelDraw.drawPanel(padding, top, GameCanvas.screenWidth - (padding << 1), this.boxHeight, screen);
        int textY = top + (this.boxHeight - this.lines.length * Fonts.fontSymbol.getLineHeight()) / 2 - 2;
        if (this.hasIcon) {
            GameCanvas.drawSpinner(GameCanvas.halfWidth, (textY += 8) - 12, screen, false);
        }

        for (int i = 0; i < this.lines.length; ++i) {
            Fonts.fontSymbol.drawString(screen, this.lines[i], GameCanvas.halfWidth, textY, 2);
            textY += Fonts.fontSymbol.getLineHeight();
        }
        super.renderScene(screen);
    }

    @Override
    public final void updateActors() {
        if (this.closeTimer > 0) {
            --this.closeTimer;
            if (this.closeTimer == 1) {
                GameCanvas.clearSelection();
                this.closeTimer = 0;
            }
        }
        super.updateActors();
    }

    public final void setContent(String text, Button leftButton, Button middleButton, Button rightButton) {
        this.lines = Fonts.fontSymbol.wrapTextToArray(text, GameCanvas.screenWidth - ((this.padding << 1) + 40));
        super.sideActor = leftButton;
        this.mainActor = middleButton;
        this.overlayActor = rightButton;
        if (middleButton != null) {
            this.mainActor.x = GameCanvas.screenWidth / 2 - 35;
            this.mainActor.y = GameCanvas.screenHeight - 26;
            if (leftButton != null) {
                super.sideActor.x = GameCanvas.screenWidth / 2 - 115;
                super.sideActor.y = GameCanvas.screenHeight - 26;
            }
            if (rightButton != null) {
                this.overlayActor.x = GameCanvas.screenWidth / 2 + 45;
                this.overlayActor.y = GameCanvas.screenHeight - 26;
            }
        } else {
            if (leftButton != null) {
                super.sideActor.x = GameCanvas.screenWidth / 2 - 80;
                super.sideActor.y = GameCanvas.screenHeight - 26;
            }
            if (rightButton != null) {
                this.overlayActor.x = GameCanvas.screenWidth / 2 + 10;
                this.overlayActor.y = GameCanvas.screenHeight - 26;
            }
        }
        this.hasIcon = false;
        this.boxHeight = 80;
        if (this.lines.length >= 5) {
            this.boxHeight = this.lines.length * Fonts.fontSymbol.getLineHeight() + 20;
        }
    }
}
