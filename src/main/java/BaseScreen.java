import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The menu screens' base: state, widgets, the 176 x 220 menu buffer and the panel box. */
public abstract class BaseScreen extends CanvasLayer {
    public BaseScreen() {
    }

    // ---- shared by the screens ----
    public static GameData game;
    public static MainCanvas canvas;
    public static Graphics buffer;
    /** The 176 x 220 menu image whose Graphics is buffer. */
    public static Image bufferImage;
    private static Image background;

    // ---- state machine ----
    public int state;
    public int previousState;
    public int confirmState;

    // ---- widgets ----
    public Selector selector;
    public DataTable table;
    public int pickedRow;
    /** swapAllowed[role][role]: a keeper (role 0) swaps only with a keeper. */
    public static boolean[][] swapAllowed = {
        {true, false, false, false}, {false, true, true, true}, {false, true, true, true}, {false, true, true, true}
    };
    public static int[] cellSizes;
    public static int[] cellOffsets;
    /** Widgets drawn over the buffer, in order; widgets built with this owner add themselves. */
    public Vector queuedItems = new Vector();
    public static Object cachedResource;

    // ---- panel box set by setBox ----
    public int boxX;
    public int boxY;
    public int boxWidth;
    public int boxHeight;

    // ---- lifecycle ----
    public void initialize() {
        loadTexts("/menu.txt");
        if (bufferImage == null) {
            bufferImage = Image.createImage(176, 220);
            buffer = bufferImage.getGraphics();
        }
    }

    public void cleanup() {
        background = null;
    }

    public void update() {
        handleSelection();
    }

    public void draw() {
        resetClip(graphics);
        graphics.drawImage(bufferImage, 0, 0, 20);
        for (int i = 0; i < queuedItems.size(); i++) {
            ((Widget) queuedItems.elementAt(i)).draw(graphics);
            resetClip(graphics);
        }
    }

    public abstract void handleSelection();
    public abstract void onItemChanged(Widget item, int direction);
    /** Writes the settings that App.exit keeps in the CFG record. */
    public abstract void saveSettings(java.io.DataOutputStream out) throws java.io.IOException;

    public void setBox(int x, int y, int width, int height) {
        boxX = x;
        boxY = y;
        boxWidth = width;
        boxHeight = height;
    }

    /** A table inside the current box, below its title row. */
    public void createTable() {
        table = new DataTable(this);
    }
    /** The club's squad: number and name; the bench (after the first eleven) on tinted rows. */
    public void fillSquadTable() {
        byte[][][] rows = new byte[game.squadSize][][];
        for (int k = 0; k < rows.length; k++) {
            Player player = game.club.player(k);
            rows[k] = new byte[][] {
                toText("" + player.number), player.name
            };
        }
        int[] styles = TableUtil.filled(6, rows.length);
        TableUtil.fillRange(styles, 8, 11, rows.length);
        table.setData(rows, new byte[][] {
            text(23), text(24)
        }, new int[] {
            2, 10
        }, new int[] {
            24, 20
        }, null, styles);
    }
    public void releaseTable() {
        if (table != null) {
            table.dispose();
            table = null;
        }
    }

    public void releaseSelector() {
        if (selector != null) {
            selector.dispose();
            selector = null;
        }
    }

    public void resetScene() {
        Scene.reset();
    }

    /** Draws the background into the buffer; redraw asks the canvas to show it. */
    public static void refreshBackground(boolean redraw) {
        buffer.drawImage(background, 0, 0, 20);
        if (redraw)
            canvas.dirty = true;
    }

    public void loadBackground(String name) {
        background = resourceImage("/img/" + name + ".png");
    }

    /** Layout values that follow from the fonts: the title font and the table cells. */
    public void initLayout() {
        titleFont = largeFont;
        // Table cells: pixels per width unit and row gap; text inset left and top.
        cellSizes = new int[] {8, 2};
        cellOffsets = new int[] {2, 1};
    }

    /** Skin 0 plain, 1 gold: the colour of panel titles. */
    public void loadSkin(int id) {
        PanelPainter.titleColor = id == 1 ? 0xFFD040 : 0xFFFFFF;
    }

    /** Frees the menu buffer and the badge sheet (the match needs the memory). */
    public void releaseResources() {
        bufferImage = null;
        buffer = null;
        if (Assets.sprites != null)
            Assets.sprites[4] = null;
    }
    /** Reloads the badge sheet that cleanup released for the match. */
    public void restoreMatch() {
        Assets.sprites[4] = new BadgeSprites();
    }

    /** Leaves the menus for the match; they come back in state next when it ends. */
    public void startMatch(int next) {
        state = next;
        cleanup();
        // cleanup dropped the menu buffer: the canvas must not draw layer 0 again.
        canvas.dirty = false;
        canvas.startMatch();
    }
    /** Draws the background over the buffer's rows above height. */
    public void clearScreen(int height) {
        buffer.setClip(0, 0, 176, height);
        refreshBackground(false);
        resetClip(buffer);
    }

    /** Builds the badge chooser: one entry per badge of the sheet, centred on x, y, focused on the club's badge. */
    public void showBadgeChooser(int id, int x, int y, int flags, int style) {
        byte[][] items = new byte[game.teamCount][];
        for (int i = 0; i < items.length; i++)
            items[i] = toText("" + (i + 1));
        selector = new Selector(this, id, flags, items, loadImage(9));
        selector.style = style;
        selector.focus = game.club.badge;
        selector.layout();
        selector.setPosition(x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    /** Draws the club's badge centred on x, y, between the chooser's up and down arrows (images 15, 16). */
    public void drawBadge(int x, int y, Graphics g, Object extra) {
        BadgeSprites badges = (BadgeSprites) Assets.sprites[4];
        int top = y - (badges.height >> 1);
        badges.draw(x - (badges.width >> 1), top, game.playerTeam, 0, g);
        g.drawImage(loadImage(15), x, top - 2, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawImage(loadImage(16), x, top + badges.height + 2, Graphics.TOP | Graphics.HCENTER);
        canvas.dirty = true;
    }
    public static void drawDivider(Graphics g, int x, int y, int width, int height) {
        g.setColor(0xC0C8C0);
        g.fillRect(x, y, width, height);
    }
}
