import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import org.junit.Test;

/** The MIDlet starts to the full build's main menu, which moves with the keys. */
public class StartTest {
    /** Pixels of the menu text (white) in the middle of the screen. */
    static int textPixels(BufferedImage img) {
        int n = 0;
        for (int y = 50; y < 190; y++)
            for (int x = 12; x < 164; x++) {
                int p = img.getRGB(x, y);
                if ((p >> 16 & 0xFF) > 140 && (p >> 8 & 0xFF) > 140 && (p & 0xFF) > 140)
                    n++;
            }
        return n;
    }

    static BufferedImage shown() throws Exception {
        Emu.waitFor(new Emu.Check() { public boolean ok() { return BaseScreen.canvas.dirty; } });
        Thread.sleep(300);
        BufferedImage img = Emu.image();
        BufferedImage copy = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(img, 0, 0, null);
        return copy;
    }

    @Test
    public void startsToTheMainMenuWhichMovesWithTheKeys() throws Exception {
        Emu.start(null);
        BufferedImage menu = shown();
        assertTrue("menu labels drawn", textPixels(menu) > 150);
        // DOWN moves to League, which opens its menu; back on the main menu UP returns to Friendly.
        Emu.keys(3, Emu.DOWN, Emu.FIRE);
        Emu.keys(0, Emu.SOFT_LEFT);
        Emu.key(Emu.UP);
        // The full menu has no page entry: its first entry, Friendly, opens the game modes.
        Emu.keys(6, Emu.FIRE);
    }
}
