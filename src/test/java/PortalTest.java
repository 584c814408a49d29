import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The portal build's extra first entry opens its page; the right key asks to open the URL and quits. */
public class PortalTest {
    @Test
    public void portalEntryOpensItsPageThenTheUrlAndQuits() throws Exception {
        Emu.start(null, "--propertiesjad", "src/test/resources/portal.jad");
        Emu.keys(1, Emu.FIRE);
        Emu.keys(0, Emu.SOFT_LEFT);
        Emu.keys(1, Emu.FIRE);
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitFor(new Emu.Check() { public boolean ok() { return !(MIDletBridge.getCurrentMIDlet() instanceof App); } });
        assertTrue(Emu.platformRequests.contains("http://127.0.0.1:8765/portal.html"));
    }
}
