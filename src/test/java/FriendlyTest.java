import static org.junit.Assert.*;

import org.junit.Test;

/** A friendly set up from the main menu to the second hint page. */
public class FriendlyTest {
    static int pixel(int x, int y) {
        return Emu.image().getRGB(x, y) & 0xFFFFFF;
    }

    @Test
    public void friendlyUpToTheSecondHintPage() throws Exception {
        GoalsScreen s = Emu.start(null);
        Emu.keys(6, Emu.FIRE);                      // Friendly -> game mode
        GameData game = BaseScreen.game;
        Emu.keys(10, Emu.FIRE);                     // own team
        Emu.keys(6, Emu.SOFT_LEFT);                 // cancelled: back to the game mode menu
        Emu.keys(10, Emu.FIRE);
        Emu.keys(10, Emu.RIGHT, Emu.SOFT_RIGHT);    // team 1, then the opponent
        assertEquals(1, game.playerTeam);
        assertFalse(s.selector.rows[0].available[1]);
        assertEquals(2, s.selector.getValue(0));
        assertEquals(GameBase.toText(game.teams[2].description), Emu.panelText(0, 1));
        Emu.keys(2, Emu.SOFT_RIGHT);
        assertEquals(2, Emu.field(Emu.screen(), "opponentIndex"));

        // Squad: two outfield players swap, a keeper and a forward do not
        Team club = game.club;
        Player defender = club.player(1), forward = club.player(9), keeper = club.player(0);
        Emu.keys(11, Emu.FIRE, Emu.FIRE);           // Team -> Squad
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        for (int i = 0; i < 8; i++)
            Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        assertSame(forward, club.player(1));
        assertSame(defender, club.player(9));
        assertArrayEquals(forward.name, s.table.cells[1][1]);
        for (int i = 0; i < 9; i++)
            Emu.key(Emu.UP);
        Emu.key(Emu.FIRE);                          // keeper, then the player at 9
        for (int i = 0; i < 9; i++)
            Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        assertSame(keeper, club.player(0));
        assertSame(defender, club.player(9));
        Emu.keys(2, Emu.SOFT_RIGHT);

        // Badge: the chooser's badge shows beside it and in the header
        Emu.keys(12, Emu.DOWN, Emu.FIRE);
        int before = pixel(119, 124);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.DOWN);
        assertEquals(3, club.badge);
        assertNotEquals(before, pixel(119, 124));
        int shown = pixel(119, 124);
        Emu.keys(2, Emu.FIRE);
        assertEquals(shown, pixel(19, 20));

        // Match settings keep chances and scoring when left and opened again (skill starts at 0
        // for each friendly kickoff)
        Emu.keys(17, Emu.SOFT_LEFT, Emu.DOWN, Emu.FIRE);
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.RIGHT);
        int tier = s.selector.getValue(0), scoring = s.selector.getValue(1);
        Emu.keys(2, Emu.SOFT_LEFT);
        Emu.keys(17, Emu.DOWN, Emu.FIRE);
        assertEquals(tier, s.selector.getValue(0));
        assertEquals(scoring, s.selector.getValue(1));
        Emu.keys(18, Emu.SOFT_RIGHT);
        Emu.key(Emu.SOFT_RIGHT);
        assertEquals(18, s.state);
        assertEquals(1, Emu.field(Emu.screen(), "hintPage"));
    }
}
