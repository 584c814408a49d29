import static org.junit.Assert.*;

import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** A league started, played, saved, continued after a restart and finished. */
public class LeagueTest {
    static League league() {
        return (League) BaseScreen.game.competition;
    }

    /** From the league menu (focus on Kick off) through the match (FIRE for each shot) to its result, then on to state next; the club's and the other side's statistics. */
    static MatchStats[] playRound(int next) throws Exception {
        Emu.keys(17, Emu.FIRE);
        Emu.keys(18, Emu.SOFT_RIGHT);
        Emu.key(Emu.SOFT_RIGHT);
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitFor(new Emu.Check() { public boolean ok() { return BaseScreen.canvas.inMatch; } });
        while (BaseScreen.canvas.inMatch)
            Emu.key(Emu.FIRE);
        Emu.waitFor(new Emu.Check() { public boolean ok() { return Emu.screen().state >= 19; } });
        if (Emu.screen().state == 20)   // a last FIRE chose the statistics
            Emu.keys(19, Emu.SOFT_LEFT);
        GoalsScreen s = Emu.screen();
        boolean home = BaseScreen.game.side == 0;
        MatchStats[] sides = { home ? s.homeTeam : s.awayTeam, home ? s.awayTeam : s.homeTeam };
        Emu.keys(next, Emu.SOFT_RIGHT);
        return sides;
    }

    /** Adds the club's goals of a match by shirt number, own goals left out. */
    static void count(MatchStats club, int[] goals) {
        for (int i = 0; i < club.events.size(); i += 3)
            if (!((Boolean) club.events.elementAt(i + 2)).booleanValue())
                goals[BaseScreen.game.club.player(((Integer) club.events.elementAt(i)).intValue()).number]++;
    }

    static byte[] cell(int row, int column) {
        return Emu.screen().table.cells[row][column];
    }

    static String text(byte[] b) {
        return new String(b);
    }

    @Test
    public void leaguePlayedSavedContinuedAndFinished() throws Exception {
        String home = Files.createTempDirectory("goals").toString();
        GoalsScreen s = Emu.start(home);
        Emu.keys(3, Emu.DOWN, Emu.FIRE);
        // Continue with no saved league: message 210, back to the league menu
        Emu.keys(31, Emu.DOWN, Emu.FIRE);
        byte[] line = ((byte[][]) ((Object[]) Emu.field(s, "alertItems"))[1])[0];
        assertTrue(text(GameBase.text(210)).startsWith(text(line)));
        Emu.keys(3, Emu.SOFT_RIGHT);
        Emu.keys(6, Emu.FIRE);
        Emu.keys(10, Emu.FIRE);
        Emu.keys(13, Emu.SOFT_RIGHT);
        Emu.keys(13, Emu.SOFT_RIGHT);
        GameData game = BaseScreen.game;
        League league = league();
        assertEquals(38, league.roundTotal);
        assertEquals(10, league.matchCount);
        // Double round robin: each team plays once a round, and hosts every other team once
        int[][] hosted = new int[20][20];
        for (int r = 0; r < 38; r++) {
            boolean[] plays = new boolean[20];
            for (int m = 0; m < 10; m++) {
                for (int side = 0; side < 2; side++) {
                    assertFalse(plays[league.fixtures[r][m][side]]);
                    plays[league.fixtures[r][m][side]] = true;
                }
                hosted[league.fixtures[r][m][0]][league.fixtures[r][m][1]]++;
            }
        }
        for (int a = 0; a < 20; a++)
            for (int b = 0; b < 20; b++)
                assertEquals(a == b ? 0 : 1, hosted[a][b]);

        Emu.key(Emu.DOWN);
        Emu.key(Emu.DOWN);
        int first = league.opponent;
        Emu.keys(17, Emu.FIRE, Emu.LEFT, Emu.LEFT);      // 3 chances a match
        Emu.keys(13, Emu.SOFT_LEFT);                    // back on Kick off
        MatchStats[] one = playRound(13);
        int second = league.opponent;
        MatchStats[] two = playRound(13);
        assertEquals(2, league.round);
        Team club = game.club;
        int[] goals = new int[100];
        count(one[0], goals);
        count(two[0], goals);
        for (int k = 0; k < club.players.length; k++) {
            assertEquals(goals[club.player(k).number], club.player(k).goals);
            assertEquals(k < 11 ? 2 : 0, club.player(k).played);
        }

        // Table: the club's line; the lines in order of points, goal difference, goals scored;
        // the points add up to 3 a won match and 2 a drawn one
        Emu.keys(15, Emu.UP, Emu.UP, Emu.FIRE, Emu.DOWN, Emu.FIRE);
        int row = league.standings[0].position;
        assertEquals(club.name, cell(row, 1));
        int won = 0, drawn = 0;
        for (int r = 0; r < 2; r++) {
            MatchStats[] m = r == 0 ? one : two;
            won += m[0].goals > m[1].goals ? 1 : 0;
            drawn += m[0].goals == m[1].goals ? 1 : 0;
        }
        assertEquals("2 " + won + " " + drawn + " " + (2 - won - drawn) + " " + (one[0].goals + two[0].goals) + " "
            + (one[1].goals + two[1].goals) + " " + (3 * won + drawn), text(cell(row, 2)) + " " + text(cell(row, 3)) + " "
            + text(cell(row, 4)) + " " + text(cell(row, 5)) + " " + text(cell(row, 6)) + " " + text(cell(row, 7)) + " " + text(cell(row, 8)));
        int points = 0, draws = 0, last = Integer.MAX_VALUE;
        for (int t = 0; t < 20; t++) {
            int scored = Integer.parseInt(text(cell(t, 6))), pts = Integer.parseInt(text(cell(t, 8)));
            int rank = pts * 10000 + (scored - Integer.parseInt(text(cell(t, 7))) + 50) * 100 + scored;
            assertTrue(rank <= last);
            last = rank;
            points += pts;
            draws += Integer.parseInt(text(cell(t, 4)));
            assertEquals(t + 1, Integer.parseInt(text(cell(t, 0))));
        }
        assertEquals(20 * 3 - draws / 2, points);
        byte[][][] table = league.standingsTable();

        // Previous results: round 2 with the club's match
        Emu.keys(13, Emu.SOFT_LEFT);
        Emu.keys(16, Emu.DOWN, Emu.FIRE);
        int match = league.findMatch(1, (byte) 0);
        boolean home0 = league.fixtures[1][match][0] == 0;
        assertArrayEquals(game.teams[second].name, cell(match, home0 ? 3 : 0));
        assertEquals(two[home0 ? 0 : 1].goals + " " + two[home0 ? 1 : 0].goals, text(cell(match, 1)) + " " + text(cell(match, 2)));
        // Fixtures: the round list shows the first round's opponent and the club's score
        Emu.keys(13, Emu.SOFT_LEFT);
        Emu.keys(14, Emu.UP, Emu.UP, Emu.FIRE);
        assertEquals(text(game.teams[first].name) + " " + one[0].goals + "-" + one[1].goals, text(cell(0, 1)));

        // Squad order and badge changed, then an abandoned match leads to the save / quit dialog;
        // save, then restart and continue at the same round with the same table, squad and badge
        Emu.keys(13, Emu.SOFT_LEFT, Emu.SOFT_LEFT, Emu.DOWN);
        Emu.keys(11, Emu.FIRE, Emu.FIRE);
        Player defender = club.player(2);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        Emu.keys(13, Emu.SOFT_RIGHT);
        Emu.keys(12, Emu.DOWN, Emu.FIRE);
        Emu.keys(13, Emu.DOWN, Emu.FIRE);
        assertEquals(1, club.badge);
        Emu.keys(17, Emu.SOFT_LEFT, Emu.DOWN, Emu.FIRE);
        Emu.keys(18, Emu.SOFT_RIGHT);
        Emu.key(Emu.SOFT_RIGHT);
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitFor(new Emu.Check() { public boolean ok() { return BaseScreen.canvas.inMatch; } });
        Thread.sleep(1000);
        Emu.keys(24, Emu.SOFT_LEFT);
        Emu.keys(0, Emu.FIRE);
        Emu.keys(0, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.FIRE);    // League -> Exit
        Emu.waitFor(new Emu.Check() { public boolean ok() { return !(MIDletBridge.getCurrentMIDlet() instanceof App); } });
        s = Emu.start(home);
        Emu.keys(3, Emu.DOWN, Emu.FIRE);
        Emu.keys(13, Emu.DOWN, Emu.FIRE);
        league = league();
        assertEquals(2, league.round);
        assertEquals(text(GameBase.formatText(89, league.name)) + "3. " + text(BaseScreen.game.club.name), Emu.panelText(0, 0));
        assertEquals(goals[club.player(9).number], BaseScreen.game.club.player(9).goals);
        assertArrayEquals(defender.name, BaseScreen.game.club.player(1).name);
        assertEquals(1, BaseScreen.game.club.badge);
        byte[][][] again = league.standingsTable();
        for (int t = 0; t < 20; t++)
            for (int c = 0; c < 9; c++)
                assertArrayEquals(table[t][c], again[t][c]);

        // The last round played ends the season (the rounds before it are recorded while the
        // round info shows, so the league menu is built for the last one)
        while (league.round < 37) {
            MatchStats none = new MatchStats();
            none.events = new Vector();
            league.recordResult(none, none);
            league.round++;
        }
        Emu.keys(13, Emu.SOFT_RIGHT);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.DOWN);
        MatchStats[] ending = playRound(23);
        assertEquals(38, league.round);
        // Squad statistics of the season: the top scorer first, the starters played every round
        count(ending[0], goals);
        int top = 0;
        for (int k = 0; k < goals.length; k++)
            top = Math.max(top, goals[k]);
        Emu.keys(23, Emu.SOFT_RIGHT);
        Emu.keys(25, Emu.DOWN, Emu.FIRE);
        assertEquals(top + " 38", text(cell(0, 3)) + " " + text(cell(0, 4)));
    }
}
