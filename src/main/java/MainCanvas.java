/** Skeleton. Name invented: type of BaseScreen.canvas and GameBase.screen. */
public class MainCanvas extends javax.microedition.lcdui.game.GameCanvas {
    public MainCanvas() { super(false); }

    public boolean inMatch;
    public int key;
    public int action() { return 0; }
    public void startMatch() { }
    public void endMatch() { }
    public boolean dirty;
    public CanvasLayer[] layers;
}
