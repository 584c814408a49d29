import javax.microedition.lcdui.Image;

/** Skeleton. */
public class MenuList extends Widget {
    public MenuList(BaseScreen owner, Object[] items, Image icon, Image icon2, Image icon3, TextPanel header) { }
    public MenuList(BaseScreen owner, Object[] items, Image icon, TextPanel header) { }

    public void select(int index) { }
    public void activate() { }
    public void setTitle(byte[] title) { }
    public int poll() { return -1; }
    public boolean isAnimating() { return false; }
    public int getFocus() { return 0; }
    public void dispose() { }
}
