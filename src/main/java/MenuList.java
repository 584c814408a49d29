import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu of entries under the header panel. items[0] is the title shown in the header (null keeps
 * the header's text); every other entry is a label (byte[]) or a submenu (Object[] whose first
 * element is its label). Entries are numbered depth-first, submenu labels included, so in
 * {title, {a, b, c}, d} a is 0, b 1, c 2 and d 3. FIRE on a submenu opens it, LEFT or the left
 * soft key goes back up; FIRE on a leaf closes the menu until activate() shows it again. Empty
 * labels of the top level show the extra icons instead of text.
 */
public class MenuList extends Widget {
    private static final int FRAMES = 4;
    private Image icon;
    private Image[] extraIcons;
    private TextPanel header;
    private byte[] title;
    private Object[][] levels = new Object[4][];
    private int[] bases = new int[4];
    private int[] focuses = new int[4];
    private int depth;
    private int focus;
    private boolean active;
    /**
     * Frames left of the slide; positive slides in, negative slides out.
     */
    private int slide;

    public MenuList(BaseScreen owner, Object[] items, Image icon, Image icon2, Image icon3, TextPanel header) {
        super(owner);
        this.icon = icon;
        extraIcons = new Image[] {
            icon2, icon3
        };
        this.header = header;
        levels[0] = items;
        visible = false;
        setTitle((byte[]) items[0]);
    }

    public MenuList(BaseScreen owner, Object[] items, Image icon, TextPanel header) {
        this(owner, items, icon, null, null, header);
    }

    private static int size(Object entry) {
        if (!(entry instanceof Object[]))
            return 1;
        Object[] sub = (Object[]) entry;
        int n = 1;
        for (int i = 1; i < sub.length; i++)
            n += size(sub[i]);
        return n;
    }

    private int number(int index) {
        int n = bases[depth];
        for (int i = 0; i < index; i++)
            n += size(levels[depth][i + 1]);
        return n;
    }

    private void enter(Object[] sub, int base) {
        focuses[depth++] = focus;
        levels[depth] = sub;
        bases[depth] = base;
        focus = 0;
    }

    /**
     * Focuses the entry with this number, opening the submenus that hold it.
     */
    public void select(int index) {
        depth = 0;
        focus = 0;
        int n = 0;
        for (int i = 1; i < levels[depth].length; i++) {
            Object entry = levels[depth][i];
            if (n == index) {
                focus = i - 1;
                return;
            }
            if (index < n + size(entry)) {
                // Inside this submenu: open it and walk its entries, numbered from n + 1.
                focus = i - 1;
                enter((Object[]) entry, ++n);
                i = 0;
                continue;
            }
            n += size(entry);
        }
    }

    public int getFocus() {
        return number(focus);
    }

    public void activate() {
        active = true;
        visible = true;
        slide = FRAMES;
        if (title != null)
            header.setItem(1, title);
    }

    public void setTitle(byte[] title) {
        this.title = title;
        if (title != null)
            header.setItem(1, title);
    }

    public boolean isAnimating() {
        return slide != 0;
    }

    public int poll() {
        if (!active)
            return -1;
        int count = levels[depth].length - 1;
        int a = action();
        if (depth > 0 && (key() == -6 || a == Canvas.LEFT)) {
            focus = focuses[--depth];
            slide = FRAMES;
        } else if (a == Canvas.UP) {
            focus = (focus + count - 1) % count;
        } else if (a == Canvas.DOWN) {
            focus = (focus + 1) % count;
        } else if (a == Canvas.FIRE) {
            int chosen = number(focus);
            Object entry = levels[depth][focus + 1];
            if (entry instanceof Object[]) {
                enter((Object[]) entry, chosen + 1);
                slide = FRAMES;
            } else {
                active = false;
                slide = -FRAMES;
            }
            return chosen;
        }
        return -1;
    }

    public void draw(Graphics g) {
        if (!visible)
            return;
        BitmapFont font = GameBase.mediumFont;
        Object[] level = levels[depth];
        int count = level.length - 1;
        int rowHeight = Math.max(font.getHeight(), icon.getHeight()) + 4;
        int top = 118 - (count * rowHeight >> 1);
        int shift = slide > 0 ? slide * 44 : slide < 0 ? -(FRAMES + slide) * 44 : 0;
        int extra = 0;
        for (int i = 0; i < count; i++) {
            Object entry = level[i + 1];
            byte[] label = (byte[]) (entry instanceof Object[] ? ((Object[]) entry)[0] : entry);
            int mid = top + i * rowHeight + (rowHeight >> 1);
            int left = 88 + shift;
            if (label.length == 0 && depth == 0 && extra < 2 && extraIcons[extra] != null) {
                Image image = extraIcons[extra++];
                g.drawImage(image, left, mid, Graphics.VCENTER | Graphics.HCENTER);
                left -= image.getWidth() >> 1;
            } else {
                font.drawText(label, left, mid - (font.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER, false, g, 0);
                left -= font.stringWidth(label) >> 1;
            }
            if (i == focus)
                g.drawImage(icon, left - 4, mid, Graphics.VCENTER | Graphics.RIGHT);
        }
        if (slide > 0)
            slide--;
        else if (slide < 0 && ++slide == 0)
            visible = false;
    }
}
