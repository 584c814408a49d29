import static org.junit.Assert.*;

import org.junit.Test;

/** The lite build: an intro, three teams, and only its own match length starts a match. */
public class LiteTest {
    @Test
    public void liteOffersThreeTeamsAndOnlyItsTier() throws Exception {
        GoalsScreen s = Emu.start(null, "--propertiesjad", "src/test/resources/lite.jad");
        Emu.keys(2, Emu.DOWN, Emu.FIRE);
        Emu.keys(10, Emu.SOFT_RIGHT);
        assertEquals(3, s.selector.rows[0].available.length);
        Emu.key(Emu.SOFT_RIGHT);
        Emu.keys(2, Emu.SOFT_RIGHT);
        Emu.keys(17, Emu.DOWN, Emu.FIRE);
        assertEquals(1, s.selector.getValue(0));
        Emu.key(Emu.RIGHT);
        Emu.keys(17, Emu.SOFT_RIGHT);
        Emu.keys(18, Emu.LEFT, Emu.SOFT_RIGHT);
        // Two hint pages, then the match; leaving it shows the page of the full game (text 40).
        Emu.key(Emu.SOFT_RIGHT);
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitFor(new Emu.Check() { public boolean ok() { return BaseScreen.canvas.inMatch; } });
        Emu.key(Emu.SOFT_LEFT);
        Emu.waitFor(new Emu.Check() { public boolean ok() { return !BaseScreen.canvas.inMatch; } });
        Emu.keys(1);
        java.awt.image.BufferedImage afterMatch = StartTest.shown();
        assertTrue("lite page drawn", StartTest.textPixels(afterMatch) > 300);
        // The menu's "Get the full game" shows the other text; its right key opens the page and quits.
        Emu.keys(0, Emu.SOFT_LEFT);
        Emu.keys(1, Emu.UP, Emu.FIRE);
        java.awt.image.BufferedImage fromMenu = StartTest.shown();
        assertFalse("another text", java.util.Arrays.equals(afterMatch.getRGB(0, 60, 176, 120, null, 0, 176), fromMenu.getRGB(0, 60, 176, 120, null, 0, 176)));
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitFor(new Emu.Check() { public boolean ok() { return !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof App); } });
        assertTrue(Emu.platformRequests.contains("http://127.0.0.1:8765/full.html"));
    }
}
