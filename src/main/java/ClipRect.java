/*
 * Axis-aligned rectangle kept as four edges, used to gather areas to repaint and turn them into a
 * clip. include widens it to a union and intersect narrows it to an overlap. applyClip passes
 * left, top, width and height to setClip.
 */
import javax.microedition.lcdui.Graphics;

public final class ClipRect {

    public ClipRect() {
    }

    public ClipRect(int left, int top, int right, int bottom) {
        set(left, top, right, bottom);
    }

    public final void set(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public final void reset() {
        // Inverted edges mark an empty rectangle, so the first include takes its argument exactly:
        // after reset, include(10, 20, 30, 40) leaves 10, 20, 30, 40.
        left = Integer.MAX_VALUE;
        top = Integer.MAX_VALUE;
        right = Integer.MIN_VALUE;
        bottom = Integer.MIN_VALUE;
    }

    public final void include(int left, int top, int right, int bottom) {
        if (left < this.left)
            this.left = left;
        if (top < this.top)
            this.top = top;
        if (right > this.right)
            this.right = right;
        if (bottom > this.bottom)
            this.bottom = bottom;
    }

    public final void intersect(int left, int top, int right, int bottom) {
        if (left > this.left)
            this.left = left;
        if (top > this.top)
            this.top = top;
        if (right < this.right)
            this.right = right;
        if (bottom < this.bottom)
            this.bottom = bottom;
    }

    /**
     * Narrows this rectangle to its overlap with bounds.
     */
    public final void intersect(ClipRect bounds) {
        intersect(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    public final void applyClip(Graphics g) {
        // Right and bottom act as exclusive edges: the edges 0, 176, 176, 207 give a clip 176 wide
        // and 31 high.
        g.setClip(left, top, right - left, bottom - top);
    }

    public int left;
    public int top;
    public int right;
    public int bottom;
}
