package app.strings;

public class LauncherScreen extends HudScreen {
    static {
        new SyncVector();
    }

    @Override
    public final void onDestroy() {
        GameCanvas.initWorld();
        TitleScreen.getInstance().activate();
    }
}
