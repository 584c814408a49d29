import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Skeleton. Superclass of GoalsScreen. */
public abstract class BaseScreen extends CanvasLayer {
    public BaseScreen() {
    }

    // ---- static shared (forced by GoalsScreen static methods) ----
    public static GameData game;
    public static MainCanvas canvas;
    public static Graphics buffer;

    // ---- state machine ----
    public int state;
    public int previousState;
    public int confirmState;

    // ---- widgets ----
    public Selector selector;
    public DataTable table;
    public int pickedRow;
    public static boolean[][] swapAllowed;
    public static int[] cellSizes;
    public static int[] cellOffsets;
    public Vector queuedItems;
    public static Object cachedResource;

    // ---- panel box set by setBox ----
    public int boxX;
    public int boxY;
    public int boxWidth;
    public int boxHeight;

    // ---- lifecycle (concrete: GoalsScreen calls super.initialize()/super.cleanup()) ----
    public void initialize() { }
    public void cleanup() { }
    public abstract void handleSelection();
    public abstract void onItemChanged(Widget item, int direction);
    public void saveSettings(java.io.DataOutputStream out) throws java.io.IOException { }

    public void setBox(int x, int y, int width, int height) { }

    public void createTable() { }
    public void fillSquadTable() { }
    public void releaseTable() { }
    public void releaseSelector() { }
    public void resetScene() { }
    public static void refreshBackground(boolean redraw) { }
    public void loadBackground(String name) { }
    public void initLayout() { }
    public void loadSkin(int id) { }
    public void releaseResources() { }
    public void restoreMatch() { }
    public void startMatch(int nextState) { }
    public void clearScreen(int height) { }
    public void drawSprite(int a, int id, int y, int c, int d) { }
    public void drawBadge(int x, int y, Graphics g, Object extra) { }
    public static void drawDivider(Graphics g, int x, int y, int width, int style) { }
    public void drawOverlay(Graphics g) { }

    // ---- resources / RMS ----
    public static void setDataDirectory(String dir) { }
    public static DataInputStream openRecord(String name) { return null; }
    public static boolean saveRecord(String name, byte[] data) { return false; }
    public static InputStream openResource(String name) { return null; }
    public static byte[] loadResource(String name) { return null; }
    public static void loadFonts(DataInputStream in) { }
}
