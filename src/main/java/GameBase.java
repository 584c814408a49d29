import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Skeleton. Common base of HudPanel, SerializedRecord and (inferred) BaseScreen and Entity.
 * Holds the members those subclasses use unqualified. Static where a static caller forces it.
 */
public class GameBase {
    public GameBase() {
    }

    // ---- shared state -------------------------------------------------------------------
    /** Forced static: read as HudPanel.panelHeight from a subclass name. */
    public static int panelHeight;
    public static BitmapFont smallFont;
    public static BitmapFont largeFont;
    public static BitmapFont mediumFont;
    public static BitmapFont titleFont;
    public static int textMargin;
    public static Graphics graphics;
    public static int tick;
    public static CanvasLayer screen;

    // ---- text helpers (static forced for text, formatText, toText x2, buildLabel, toBytes) ----
    public static byte[] text(int id) { return null; }
    public static byte[] buildLabel(int id) { return null; }
    public static byte[] toText(String s) { return null; }
    public static String toText(byte[] b) { return null; }
    public static String asString(byte[] b) { return null; }
    public static byte[] toBytes(String s) { return null; }
    public static byte[] formatText(int id, byte[] arg) { return null; }
    public static byte[] choiceText(int id, int argId) { return null; }
    public static byte[] joinText(byte[] a, byte[] b) { return null; }
    public static byte[] concat(byte[] a, byte[] b) { return null; }
    public static byte[] helpText(int id) { return null; }
    public static byte[][] wrapText(byte[] text, BitmapFont font, int width) { return null; }
    public static byte[][] wrapTextId(int id, BitmapFont font, int width) { return null; }

    // ---- images ----
    public static Image loadImage(int id) { return null; }
    public static Image image(int id) { return null; }
    public static void loadImages(int first, int last) { }
    public static void releaseImage(int id) { }
    public static void releaseImages(int first, int last) { }
    public static Image loadSprite(int id, int variant) { return null; }
    public static Image fontImage(int font, int variant) { return null; }

    // ---- misc ----
    public static int random(int n) { return 0; }
    public static void resetClip(Graphics g) { }
    public static Object readArray(int a, int type, DataInputStream in) throws IOException { return null; }
}
