package unnamed;

public class StartScreen extends GameHud {
    static {
        new ObjectList();
    }

    @Override
    public final void release() {
        GameView2.initViews();
        TitleScreen.getInstance().show();
    }
}
