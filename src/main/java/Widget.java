import javax.microedition.lcdui.Graphics;

/**
 * Base of the menu widgets and the sliding panels of the match strip. A menu widget built with an
 * owner joins owner.queuedItems, which the screen draws each frame, and leaves it in dispose().
 * A strip panel (the nine-argument constructor) slides in and out of rows 176 to 207 and grows
 * the shared clip rectangle over the area it moved across.
 */
public class Widget {
    public float x;
    public float y;
    public int width;
    public int height;
    public boolean visible;
    /**
     * Set once a hide has finished; onHidden() clears it after the owner freed the images.
     */
    public boolean hidden;
    public boolean dirty;
    protected BaseScreen owner;

    private ClipRect clip;
    private int homeX;
    private int homeY;
    private int subX;
    private int subY;
    private int subW;
    private int subH;
    private float targetX;
    private float targetY;
    /**
     * 0 at rest, 1 sliding in, 2 sliding out.
     */
    private int motion;
    private int delay;

    protected Widget(BaseScreen owner) {
        this.owner = owner;
        visible = true;
        owner.queuedItems.addElement(this);
    }

    public Widget(float x, float y, float width, float height, ClipRect clip, int srcX, int srcY, int srcW, int srcH) {
        this.x = homeX = (int) x;
        this.y = homeY = (int) y;
        this.width = (int) width;
        this.height = (int) height;
        this.clip = clip;
        subX = srcX;
        subY = srcY;
        subW = srcW;
        subH = srcH;
    }

    /**
     * Motion codes, the same for show and hide: 0 the left edge of the screen, 1 the right edge,
     * 2 below the strip, 3 above it.
     */
    private void setOutside(int code) {
        targetX = homeX;
        targetY = homeY;
        switch (code) {
        case 0:
            targetX = -width;
            break;
        case 1:
            targetX = 176;
            break;
        case 2:
            targetY = 208;
            break;
        default:
            targetY = 176 - height;
            break;
        }
    }

    public void show(int code) {
        if (!visible) {
            setOutside(code);
            x = targetX;
            y = targetY;
        }
        visible = true;
        hidden = false;
        targetX = homeX;
        targetY = homeY;
        motion = 1;
        delay = 0;
    }

    /**
     * Slides out after delay frames.
     */
    public void hide(int delay, int code) {
        if (visible) {
            setOutside(code);
            motion = 2;
            this.delay = delay;
        }
    }

    public void onHidden() {
        hidden = false;
    }

    private static float step(float from, float to) {
        float d = (to - from) / 3.0F;
        if (d > -2.0F && d < 2.0F)
            d = to > from ? 2.0F : -2.0F;
        return (d > 0 ? from + d >= to : from + d <= to) ? to : from + d;
    }

    /**
     * Moves one frame, covering the old and new area in the clip. Returns whether it moved.
     */
    public boolean animate() {
        if (motion == 0)
            return false;
        if (delay > 0) {
            delay--;
            return false;
        }
        clip.include((int) x, (int) y, (int) x + width, (int) y + height);
        x = x == targetX ? x : step(x, targetX);
        y = y == targetY ? y : step(y, targetY);
        clip.include((int) x, (int) y, (int) x + width, (int) y + height);
        if (x == targetX && y == targetY) {
            if (motion == 2) {
                visible = false;
                hidden = true;
                x = homeX;
                y = homeY;
            }
            motion = 0;
        }
        return true;
    }

    /**
     * Returns and clears dirty; a visible dirty widget adds its sub-rectangle to the clip.
     */
    public boolean takeDirty() {
        boolean was = dirty;
        if (dirty && visible)
            clip.include((int) x + subX, (int) y + subY, (int) x + subX + subW, (int) y + subY + subH);
        dirty = false;
        return was;
    }

    /**
     * The chosen index this frame, -1 when none.
     */
    public int poll() {
        return -1;
    }

    public void dispose() {
        visible = false;
        if (owner != null)
            owner.queuedItems.removeElement(this);
    }

    public void draw(Graphics g) {
    }

    protected static int key() {
        return BaseScreen.canvas.key;
    }

    protected static int action() {
        return BaseScreen.canvas.action();
    }
}
