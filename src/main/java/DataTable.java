/*
 * Places its area from the owner's box (inset 6 at the sides, 24 at the top, 8 at the bottom) or
 * from setBounds, then splits that width among the columns in proportion. setData swaps in the
 * rows and resets the cursor, scroll and marks, but does not build the column widths. draw returns
 * early until layout has run after setData, so callers must run both, in that order. poll turns
 * the frame's action into cursor moves and a chosen row, and scrollTo keeps the cursor row inside
 * the visible window.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Scrolling table in the small font, inside the owner's current box unless setBounds placed it.
 * The column widths share the table's width in proportion; columns past them (a link) are not
 * shown. A row's style picks its background (6 plain; 8, 10, 12, 14 tinted), highlighted rows are
 * marked and the cursor row framed. UP and DOWN move the cursor, FIRE chooses its row.
 */
public class DataTable extends Widget {
    /**
     * Indexed by style / 2 - 3, so style 6 maps to 0 (no fill, -1), and 8, 10, 12 and 14 map to 1
     * to 4.
     */
    private static final int[] STYLE_COLORS = {
        -1, 0x1E5A28, 0x1E3C78, 0x8C6A14, 0x782020
    };
    public byte[][][] cells;
    public int rowCount;
    private byte[][] headers;
    private int[] widths;
    private int[] anchors;
    private int[] styles;
    private boolean[] marked;
    private int[] columnWidths;
    private int first;
    private int cursor;
    private boolean bounded;

    public DataTable(BaseScreen owner) {
        super(owner);
        cells = new byte[0][][];
        marked = new boolean[0];
        layout();
    }

    public void setData(byte[][][] data, byte[][] headers, int[] widths, int[] anchors, Object extra, int[] rowStyles) {
        cells = data;
        this.headers = headers;
        this.widths = widths;
        this.anchors = anchors;
        styles = rowStyles;
        // A new data set clears every highlight, and marked always has one flag per row.
        marked = new boolean[data.length];
        first = 0;
        cursor = 0;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        bounded = true;
    }

    /**
     * Before setData a header row is counted, as most tables have one.
     */
    private boolean hasHeader() {
        if (headers == null)
            return widths == null;
        for (int i = 0; i < headers.length; i++)
            if (headers[i] != null)
                return true;
        return false;
    }

    private static int rowHeight() {
        return TableUtil.rowHeight + TableUtil.sizes[1];
    }

    public void layout() {
        if (!bounded) {
            x = owner.boxX + 6;
            y = owner.boxY + 24;
            width = owner.boxWidth - 12;
            height = owner.boxHeight - 32;
        }
        // Rows that fit, minus the header row: with height 120 and a row height of 12 that is 10 -
        // 1 = 9.
        rowCount = height / rowHeight() - (hasHeader() ? 1 : 0);
        if (widths == null)
            return;
        int total = 0;
        for (int i = 0; i < widths.length; i++)
            total += widths[i];
        // Leaves 2 pixels at each side; drawRow starts at x + 2.
        int room = width - 4;
        columnWidths = new int[widths.length];
        int used = 0;
        for (int i = 0; i < widths.length; i++)
            used += columnWidths[i] = widths[i] * room / total;
        columnWidths[widths.length - 1] += room - used;
        // rowCount may have changed, so the scroll offset is clamped again.
        scrollTo(cursor);
    }

    public void scrollTo(int row) {
        if (row < first)
            first = row;
        if (row >= first + rowCount)
            first = row - rowCount + 1;
        // max comes last, so a table with fewer rows than rowCount scrolls to 0 rather than to a
        // negative row.
        first = Math.max(0, Math.min(first, cells.length - rowCount));
    }

    public void select(int row) {
        // Out-of-range rows are ignored, so UP on row 0 and DOWN on the last row do nothing and
        // never wrap.
        if (row >= 0 && row < cells.length) {
            cursor = row;
            scrollTo(row);
        }
    }

    private void mark(int row, boolean on) {
        if (row >= 0 && row < marked.length)
            marked[row] = on;
    }

    public void highlight(int row) {
        mark(row, true);
    }

    public void clearHighlight(int row) {
        mark(row, false);
    }

    /**
     * Only the cells move; styles and marked flags stay with their positions.
     */
    public void swapRows(int a, int b) {
        byte[][] row = cells[a];
        cells[a] = cells[b];
        cells[b] = row;
    }

    public int poll() {
        int a = action();
        if (a == Canvas.UP)
            select(cursor - 1);
        else if (a == Canvas.DOWN)
            select(cursor + 1);
        else if (a == Canvas.FIRE && cells.length > 0)
            return cursor;
        return -1;
    }

    private void drawRow(Graphics g, byte[][] row, int top) {
        BitmapFont font = GameBase.smallFont;
        int left = (int) x + 2;
        for (int c = 0; c < columnWidths.length && c < row.length; c++) {
            int w = columnWidths[c];
            if (row[c] != null) {
                // Keeps only the horizontal anchor bits, which pick the text x: the column centre,
                // its right edge less the inset, or its left edge plus the inset.
                int h = anchors[c] & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
                int inset = TableUtil.offsets[0];
                int tx = h == Graphics.HCENTER ? left + (w >> 1) : h == Graphics.RIGHT ? left + w - inset : left + inset;
                // Clips each cell so long text is cut at the column edge; draw restores the
                // caller's clip after each row.
                g.setClip(left, top, w, rowHeight());
                font.drawText(row[c], tx, top + TableUtil.offsets[1], Graphics.TOP | h, true, g, 0);
            }
            left += w;
        }
    }

    public void draw(Graphics g) {
        if (columnWidths == null)
            return;
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        int rh = rowHeight();
        int top = (int) y;
        int left = (int) x;
        if (hasHeader()) {
            g.setColor(0x102040);
            g.fillRect(left, top, width, rh);
            drawRow(g, headers, top);
            g.setClip(cx, cy, cw, ch);
            top += rh;
        }
        for (int r = first; r < cells.length && r < first + rowCount; r++) {
            int style = styles != null && r < styles.length ? styles[r] / 2 - 3 : 0;
            // A highlight overrides the row style's tint.
            int color = marked[r] ? 0x3C78B4 : style > 0 && style < STYLE_COLORS.length ? STYLE_COLORS[style] : -1;
            if (color != -1) {
                g.setColor(color);
                g.fillRect(left, top, width, rh);
            }
            drawRow(g, cells[r], top);
            g.setClip(cx, cy, cw, ch);
            // The frame is drawn after the clip is restored, so the last cell's clip does not cut
            // it.
            if (r == cursor) {
                g.setColor(0xFFFFFF);
                g.drawRect(left, top, width - 1, rh - 1);
            }
            top += rh;
        }
        if (cells.length > rowCount && rowCount > 0) {
            int track = rowCount * rh;
            int barTop = (int) y + (hasHeader() ? rh : 0);
            g.setColor(0xFFFFFF);
            // Thumb offset and size follow the window: 20 rows, rowCount 5 and a row height of 12
            // give a track of 60, a thumb of 15, and an offset of 30 when first is 10.
            g.fillRect(left + width + 1, barTop + track * first / cells.length, 2, Math.max(4, track * rowCount / cells.length));
        }
    }
}
