import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Common base of the layers, HudPanel, SerializedRecord and the entities: the frame state, fonts,
 * text tables, the image cache, jar resources and RMS records.
 */
public class GameBase {
    public GameBase() {
    }

    /** Height of the HUD's score panel (widget 0 at the top of rows 176 to 207). */
    public static int panelHeight = 18;
    public static BitmapFont smallFont;
    public static BitmapFont largeFont;
    public static BitmapFont mediumFont;
    public static BitmapFont titleFont;
    public static int textMargin = 2;
    /** Screen Graphics of the frame being drawn. */
    public static Graphics graphics;
    public static int tick;
    /** The layer that runs now. */
    public static CanvasLayer screen;

    private static byte[][] texts;
    private static Image[] images = new Image[64];
    private static Image[][] fontImages;
    private static String dataDirectory = "/";
    private static Random randomizer = new Random();

    // ---- text ----

    /** Loads a text table: one string per line, the line number is the id. */
    public static void loadTexts(String resource) {
        texts = splitLines(readStream(GameBase.class.getResourceAsStream(resource)));
    }

    private static byte[][] splitLines(byte[] data) {
        Vector lines = new Vector();
        int start = 0;
        for (int i = 0; i <= data.length; i++) {
            if (i == data.length || data[i] == '\n') {
                int end = i;
                if (end > start && data[end - 1] == '\r')
                    end--;
                if (i < data.length || end > start) {
                    byte[] line = new byte[end - start];
                    System.arraycopy(data, start, line, 0, line.length);
                    lines.addElement(line);
                }
                start = i + 1;
            }
        }
        byte[][] result = new byte[lines.size()][];
        lines.copyInto(result);
        return result;
    }

    public static byte[] text(int id) {
        return texts[id];
    }

    public static byte[] toText(String s) {
        byte[] b = new byte[s.length()];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) s.charAt(i);
        return b;
    }

    public static String toText(byte[] b) {
        char[] c = new char[b.length];
        for (int i = 0; i < c.length; i++)
            c[i] = (char) (b[i] & 0xFF);
        return new String(c);
    }

    /** Text id with the argument put where the text has '%' (or after it when it has none). */
    public static byte[] formatText(int id, byte[] arg) {
        byte[] t = text(id);
        int mark = 0;
        while (mark < t.length && t[mark] != '%')
            mark++;
        if (mark == t.length)
            return joinText(t, arg);
        byte[] result = new byte[t.length - 1 + arg.length];
        System.arraycopy(t, 0, result, 0, mark);
        System.arraycopy(arg, 0, result, mark, arg.length);
        System.arraycopy(t, mark + 1, result, mark + arg.length, t.length - mark - 1);
        return result;
    }

    public static byte[] choiceText(int id, int argId) {
        return formatText(id, text(argId));
    }

    public static byte[] joinText(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /** Page n of the help text, one page a line of /help.txt. */
    public static byte[] helpText(int id) {
        return splitLines(readStream(GameBase.class.getResourceAsStream("/help.txt")))[id];
    }

    /** Breaks the text at spaces into lines no wider than width pixels. */
    public static byte[][] wrapText(byte[] text, BitmapFont font, int width) {
        Vector lines = new Vector();
        int lineStart = 0;
        int lastBreak = -1;
        for (int i = 0; i <= text.length; i++) {
            if (i == text.length || text[i] == ' ') {
                if (lastBreak > lineStart && font.stringWidth(slice(text, lineStart, i)) > width) {
                    lines.addElement(slice(text, lineStart, lastBreak));
                    lineStart = lastBreak + 1;
                }
                lastBreak = i;
            }
        }
        if (lineStart < text.length)
            lines.addElement(slice(text, lineStart, text.length));
        byte[][] result = new byte[lines.size()][];
        lines.copyInto(result);
        return result;
    }

    private static byte[] slice(byte[] text, int from, int to) {
        byte[] part = new byte[to - from];
        System.arraycopy(text, from, part, 0, part.length);
        return part;
    }

    public static byte[][] wrapTextId(int id, BitmapFont font, int width) {
        return wrapText(text(id), font, width);
    }

    // ---- images ----

    /** Image /img/&lt;id&gt;.png, kept in the cache until released. */
    public static Image loadImage(int id) {
        if (images[id] == null)
            images[id] = resourceImage("/img/" + id + ".png");
        return images[id];
    }

    /** The image resource at path; a missing one stops with its path. */
    static Image resourceImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            throw new RuntimeException(path + ": " + e);
        }
    }

    public static void loadImages(int first, int last) {
        for (int id = first; id <= last; id++)
            loadImage(id);
    }

    public static void releaseImage(int id) {
        images[id] = null;
    }

    public static void releaseImages(int first, int last) {
        for (int id = first; id <= last; id++)
            images[id] = null;
    }

    /** Frame of a small sprite sheet: /img/sprite&lt;sheet&gt;_&lt;frame&gt;.png (not cached). */
    public static Image loadSprite(int sheet, int frame) {
        return resourceImage("/img/sprite" + sheet + "_" + frame + ".png");
    }

    /** Glyph image of a font read by loadFonts: font 0 small, 1 medium; variant 0 or 1. */
    public static Image fontImage(int font, int variant) {
        return fontImages[font][variant];
    }

    /** Reads cfonts.bin: int font count, then per font an int image count and per image an int length and its PNG bytes. */
    public static void loadFonts(DataInputStream in) throws IOException {
        fontImages = new Image[in.readInt()][];
        for (int f = 0; f < fontImages.length; f++) {
            fontImages[f] = new Image[in.readInt()];
            for (int v = 0; v < fontImages[f].length; v++) {
                byte[] png = new byte[in.readInt()];
                in.readFully(png);
                fontImages[f][v] = Image.createImage(png, 0, png.length);
            }
        }
    }

    // ---- resources and records ----

    /** Makes openResource and loadResource read from /&lt;dir&gt;/; the career reads its teams from there. */
    public static void setDataDirectory(String dir) {
        dataDirectory = "/" + dir + "/";
        if (BaseScreen.game != null)
            BaseScreen.game.reset();
    }

    /** The resource in the data directory, or at the root when the directory has none of that name (the fonts). */
    public static InputStream openResource(String name) {
        InputStream in = GameBase.class.getResourceAsStream(dataDirectory + name);
        return in != null ? in : GameBase.class.getResourceAsStream("/" + name);
    }

    public static byte[] loadResource(String name) {
        return readStream(openResource(name));
    }

    static byte[] readStream(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int n;
            while ((n = in.read(chunk)) > 0)
                out.write(chunk, 0, n);
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /** Record 1 of the record store, or null when there is none. */
    public static DataInputStream openRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes the data as record 1 of the record store. */
    public static boolean saveRecord(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                if (store.getNumRecords() == 0)
                    store.addRecord(data, 0, data.length);
                else
                    store.setRecord(1, data, 0, data.length);
            } finally {
                store.closeRecordStore();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // ---- misc ----

    /** Random int 0..n-1. */
    public static int random(int n) {
        return (randomizer.nextInt() & 0x7fffffff) % n;
    }

    public static void resetClip(Graphics g) {
        g.setClip(0, 0, 176, 220);
    }

    /** Reads an int length, then that many shorts (type 1) or bytes (type 0). */
    public static Object readArray(int unused, int type, DataInputStream in) throws IOException {
        int length = in.readInt();
        if (type == 1) {
            short[] a = new short[length];
            for (int i = 0; i < length; i++)
                a[i] = in.readShort();
            return a;
        }
        byte[] a = new byte[length];
        in.readFully(a);
        return a;
    }
}
