/*
 * Starts the MIDlet twice on one temporary home directory, so whatever the first run stores is
 * read by the second. The first run raises the volume, changes the team setting and saves them,
 * then exits through the main menu. The second run opens Settings again and reads both values
 * back.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit ends the MIDlet and keeps the changed settings for the next start. */
public class SettingsTest {
    static void exitFromMainMenu() throws Exception {
        Emu.keys(0, Emu.SOFT_LEFT);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        Emu.waitFor(new Emu.Check() { public boolean ok() { return !(MIDletBridge.getCurrentMIDlet() instanceof App); } });
    }

    @Test
    public void volumeAndTeamSettingSurviveExitAndRestart() throws Exception {
        // A new directory keeps settings from earlier runs out of the check.
        String home = Files.createTempDirectory("goals").toString();
        GoalsScreen s = Emu.start(home);
        Emu.keys(5, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.FIRE);
        Emu.keys(7, Emu.FIRE);
        // Volume 6 -> 8 (index 7), team setting -> the second option.
        Emu.keys(7, Emu.DOWN, Emu.RIGHT, Emu.RIGHT, Emu.DOWN, Emu.RIGHT);
        Emu.keys(5, Emu.SOFT_RIGHT);
        exitFromMainMenu();

        s = Emu.start(home);
        Emu.keys(5, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.FIRE);
        Emu.keys(7, Emu.FIRE);
        assertEquals(7, s.selector.getValue(1));
        assertEquals(1, s.selector.getValue(2));
    }
}
