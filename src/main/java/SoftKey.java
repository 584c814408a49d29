import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Icon of a soft key in a bottom corner: side 0 the left key (code -6), 1 the right key (-7).
 */
public class SoftKey extends Widget {
    public boolean enabled = true;
    private int code;
    private Image icon;

    public SoftKey(BaseScreen owner, int side, Image icon) {
        super(owner);
        this.icon = icon;
        code = side == 0 ? -6 : -7;
        width = icon.getWidth();
        height = icon.getHeight();
        x = side == 0 ? 1 : 175 - width;
        y = 219 - height;
    }

    /**
     * 0 when the key was pressed this frame and the key is enabled, else -1.
     */
    public int poll() {
        return enabled && key() == code ? 0 : -1;
    }

    public void draw(Graphics g) {
        if (enabled)
            g.drawImage(icon, (int) x, (int) y, Graphics.TOP | Graphics.LEFT);
    }
}
