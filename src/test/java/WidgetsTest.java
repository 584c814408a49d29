import static org.junit.Assert.*;

import org.junit.Test;

/** Rules of the menu widgets and the strip panels that the flows rest on. */
public class WidgetsTest {
    @Test
    public void opponentPickSkipsTheOwnTeamAndLeagueMenuKeepsItsFocusThroughTheLeaveDialog() throws Exception {
        GoalsScreen s = Emu.start(null);
        Emu.keys(6, Emu.FIRE);
        Emu.keys(10, Emu.FIRE);
        Emu.keys(10, Emu.SOFT_RIGHT);                // team 0 is ours, the opponent starts at 1
        int last = BaseScreen.game.teamCount - 1;
        Emu.key(Emu.LEFT);
        assertEquals(last, s.selector.getValue(0));
        Emu.key(Emu.RIGHT);
        assertEquals(1, s.selector.getValue(0));
        Emu.key(Emu.LEFT);
        Emu.keys(2, Emu.SOFT_RIGHT);
        assertSame(BaseScreen.game.teams[last], Emu.field(Emu.screen(), "opponent"));
        Emu.keys(0, Emu.SOFT_LEFT);

        // League menu {Season {..3}, Team {..3}, Kick off, Settings, Help}: Kick off is number 8.
        Emu.keys(3, Emu.DOWN, Emu.FIRE);
        Emu.keys(6, Emu.FIRE);
        Emu.keys(10, Emu.FIRE);
        Emu.keys(13, Emu.SOFT_RIGHT);
        Emu.keys(13, Emu.SOFT_RIGHT);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.DOWN);
        Emu.keys(24, Emu.SOFT_LEFT);
        Emu.keys(13, Emu.DOWN, Emu.DOWN, Emu.FIRE); // Stay
        Emu.keys(17, Emu.FIRE);
    }

    @Test
    public void stripPanelSlidesInAndOutOverTheSharedClip() {
        ClipRect clip = new ClipRect();
        Widget panel = new Widget(16, 173, 38, 38, clip, 4, 5, 10, 12);
        assertFalse(panel.visible);
        panel.show(0);                           // in from the left
        clip.reset();
        assertTrue(panel.animate());
        assertEquals(-38, clip.left);
        int frames = 0;
        while (panel.animate())
            frames++;
        assertTrue(frames < 20);
        assertEquals(16, (int) panel.x);
        assertTrue(panel.visible);

        panel.dirty = true;
        clip.reset();
        assertTrue(panel.takeDirty());
        assertEquals(20, clip.left);
        assertEquals(190, clip.bottom);
        assertFalse(panel.takeDirty());

        panel.hide(1, 2);                        // out below the strip after one frame
        assertFalse(panel.animate());
        assertTrue(panel.animate());
        assertFalse(panel.hidden);
        while (panel.animate())
            ;
        assertFalse(panel.visible);
        assertTrue(panel.hidden);
        panel.onHidden();
        assertFalse(panel.hidden);
        clip.reset();
        panel.show(3);                           // in from above comes back to its place
        while (panel.animate())
            ;
        assertEquals(173, (int) panel.y);
        assertEquals(176 - 38, clip.top);        // it starts just above row 176
    }
}
