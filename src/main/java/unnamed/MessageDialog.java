package unnamed;

public final class MessageDialog extends BaseScreen {
    private int textHeight;
    public boolean showIcon;
	
    private String[] lines;
    public int timer;
    private int margin = 30;

    static {
        new ObjectList();
    }

    public MessageDialog() {
        if(GameView2.screenWidth <= 176) {
            this.margin = 10;
        }
    }

    public final void show() {
        this.setContent(StringTable3.dialogText, null, null, null);
        GameView2.popup = this;
    }

    @Override
    public final void paint(ScaledGraphics graphics) {
        int y = GameView2.screenHeight - this.textHeight - 38;
        Panels.drawPanel(this.margin, y, GameView2.screenWidth - (this.margin << 1), this.textHeight, graphics);
        y += (this.textHeight - (FontMetrics.font.getLineHeight() * this.lines.length)) / 2 - 2;
        if(this.showIcon) {
            y += 0x8;
            GameView2.drawCursor(GameView2.centerX, y - 0xc, graphics, false);
        }

        for(int i = 0; i < this.lines.length; ++i) {
            FontMetrics.font.drawText(graphics, this.lines[i], GameView2.centerX, y, 2);
            y += FontMetrics.font.getLineHeight();
        }

        super.paint(graphics);
    }

    @Override
    public final void updateButtons() {
        if(this.timer > 0) {
            --this.timer;
            if(this.timer == 1) {
                GameView2.clearInputFields();
                this.timer = 0;
            }
        }

        super.updateButtons();
    }
    
    public final void setContent(String text, MenuItem rightSoftKey, MenuItem fireKey, MenuItem leftSoftKey) {
        this.lines = FontMetrics.font.wrapText(text, GameView2.screenWidth - ((this.margin << 1) + 0x28));
        super.rightSoftKey = rightSoftKey;
        this.fireKey = fireKey;
        this.leftSoftKey = leftSoftKey;
        if(fireKey != null) {
            this.fireKey.x = (GameView2.screenWidth / 2) - 0x23;
            this.fireKey.y = GameView2.screenHeight - 0x1a;
            if(rightSoftKey != null) {
                super.rightSoftKey.x = (GameView2.screenWidth / 2) - 0x73;
                super.rightSoftKey.y = GameView2.screenHeight - 0x1a;
            }

            if(leftSoftKey != null) {
                this.leftSoftKey.x = (GameView2.screenWidth / 2) + 0x2d;
                this.leftSoftKey.y = GameView2.screenHeight - 0x1a;
            }
        } else {
            if(rightSoftKey != null) {
                super.rightSoftKey.x = (GameView2.screenWidth / 2) - 0x50;
                super.rightSoftKey.y = GameView2.screenHeight - 0x1a;
            }

            if(leftSoftKey != null) {
                this.leftSoftKey.x = (GameView2.screenWidth / 2) + 10;
                this.leftSoftKey.y = GameView2.screenHeight - 0x1a;
            }
        }

        this.showIcon = false;
        this.textHeight = 80;
        if(this.lines.length >= 5) {
            this.textHeight = this.lines.length * FontMetrics.font.getLineHeight() + 20;
        }
    }
}
