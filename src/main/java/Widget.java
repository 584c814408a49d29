/** Skeleton. Used both as HudPanel slide widget and as GoalsScreen UI item base. */
public class Widget {
    public Widget() {
    }

    public Widget(float x, float y, float width, float height, ClipRect clip, int srcX, int srcY, int srcW, int srcH) {
    }

    public float x;
    public float y;
    public int width;
    public int height;
    public boolean visible;
    public boolean hidden;
    public boolean dirty;

    public boolean animate() { return false; }
    public void hide(int delay, int motion) { }
    public void show(int motion) { }
    public void onHidden() { }
    public boolean takeDirty() { return false; }
    public int poll() { return -1; }
    public void dispose() { }
    public void draw(javax.microedition.lcdui.Graphics g) { }
}
