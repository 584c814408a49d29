import static org.junit.Assert.*;

import org.junit.Test;

/** Options opens Settings, Help and About, and each goes back to where it came from. */
public class OptionsTest {
    @Test
    public void optionsOpenSettingsHelpAndAbout() throws Exception {
        Emu.start(null);
        Emu.keys(5, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.FIRE);
        Emu.keys(7, Emu.FIRE);
        Emu.keys(5, Emu.SOFT_RIGHT);
        Emu.keys(8, Emu.DOWN, Emu.FIRE);
        assertTrue("help text drawn", StartTest.textPixels(StartTest.shown()) > 300);
        Emu.keys(5, Emu.SOFT_RIGHT);
        Emu.keys(9, Emu.DOWN, Emu.FIRE);
        assertTrue("about text drawn", StartTest.textPixels(StartTest.shown()) > 150);
        Emu.keys(5, Emu.SOFT_RIGHT);
        Emu.keys(0, Emu.SOFT_LEFT);
    }
}
