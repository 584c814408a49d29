import javax.microedition.lcdui.Image;

/** Skeleton. */
public class SoftKey extends Widget {
    public SoftKey(BaseScreen owner, int side, Image icon) { }

    public boolean enabled;

    public int poll() { return -1; }
    public void dispose() { }
}
