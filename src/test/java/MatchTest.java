import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** A friendly of three chances played with the keys, its statistics, a rematch, abandoning it, and the preview. */
public class MatchTest {
    static final int INTRO = 0, POWER = 4, AIM = 5, SHOT = 6, AFTER = 7;

    static int phase(MatchEngine m) throws Exception {
        return (Integer) Emu.field(m, "phase");
    }

    static void press(int code) {
        Emu.access().keyPressed(code);
        Emu.access().keyReleased(code);
    }

    /** Waits until a frame has run (the canvas reads a key once a frame, 50 ms apart). */
    static void nextFrame() throws Exception {
        int tick = GameBase.tick;
        while (GameBase.tick == tick)
            Thread.sleep(1);
        Thread.sleep(20);
    }

    /**
     * Plays until the match ends: FIRE skips the intro; on the user's chances the bar is stopped
     * at 487.5 of 600 and the slider at 88 of 100, a shot inside the post that a keeper cannot
     * reach even on the right side. Returns the minute of the user's first goal, or -1.
     */
    static int play(MatchEngine m, int userSide) throws Exception {
        int goalMinute = -1;
        int last = -1;
        while (BaseScreen.canvas.inMatch) {
            nextFrame();
            int phase = phase(m);
            HudPanel hud = (HudPanel) Emu.field(m, "hud");
            if (phase == INTRO && last != INTRO)
                press(Emu.FIRE);
            // The bar moves before the match reads the key; the slider moves after.
            if (phase == POWER && hud.activeBar.value + hud.activeBar.step == 487.5F
                    || phase == AIM && hud.sliderValue == 88F)
                press(Emu.FIRE);
            if (phase == AFTER && last == SHOT && (Integer) Emu.field(m, "attacker") == userSide) {
                assertEquals(1, Emu.field(m, "outcome"));
                GameState state = (GameState) Emu.field(m, "state");
                if (goalMinute < 0)
                    goalMinute = state.clock;
                assertArrayEquals(GameBase.toText("" + state.teams[userSide].score.value), hud.scoreTexts[userSide]);
                assertTrue(hud.showLabel);
            }
            last = phase;
        }
        return goalMinute;
    }

    @Test
    public void friendlyPlayedToTheEndThenRematchAbandoned() throws Exception {
        GoalsScreen s = Emu.start(null);
        Emu.keys(6, Emu.FIRE);
        Emu.keys(10, Emu.FIRE);
        Emu.keys(10, Emu.SOFT_RIGHT);
        Emu.keys(2, Emu.SOFT_RIGHT);
        Emu.keys(17, Emu.DOWN, Emu.FIRE);
        Emu.key(Emu.LEFT);
        Emu.key(Emu.LEFT);
        assertEquals(0, s.selector.getValue(0));       // 3 chances
        Emu.keys(18, Emu.SOFT_RIGHT);
        MatchEngine m = (MatchEngine) BaseScreen.canvas.layers[4];
        int minute = -1;
        for (int match = 0; match < 4 && minute < 0; match++) {
            if (match > 0)
                Emu.keys(18, Emu.DOWN, Emu.FIRE);       // Rematch
            Emu.key(Emu.SOFT_RIGHT);
            Emu.key(Emu.SOFT_RIGHT);
            Emu.waitFor(new Emu.Check() { public boolean ok() { return BaseScreen.canvas.inMatch; } });
            assertEquals(0, ((GameState) Emu.field(m, "state")).clock);
            minute = play(m, 0);
            Emu.keys(21);
            assertEquals(0, s.subState);
            assertEquals(90, ((GameState) Emu.field(m, "state")).clock);
            assertEquals(100, s.homeTeam.possession + s.awayTeam.possession);
        }
        assertTrue("the user scored in one of four matches", minute > 0);
        assertTrue(s.homeTeam.goals > 0);
        assertTrue(s.homeTeam.shotsOnTarget > 0);

        // The statistics table lists the scorer with the minute
        Emu.keys(20, Emu.FIRE);
        Player scorer = BaseScreen.game.club.player((Integer) s.homeTeam.events.elementAt(0));
        byte[] entry = s.table.cells[2][1];
        assertEquals(GameBase.toText(scorer.name) + " " + s.homeTeam.events.elementAt(1) + "'", GameBase.toText(entry).trim());
        assertTrue(GameBase.toText(entry).indexOf(" " + minute + "'") > 0);

        // A rematch starts from 0-0; the left soft key abandons it to the main menu
        Emu.keys(21, Emu.SOFT_LEFT);
        Emu.keys(18, Emu.DOWN, Emu.FIRE);
        Emu.key(Emu.SOFT_RIGHT);
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitFor(new Emu.Check() { public boolean ok() { return BaseScreen.canvas.inMatch; } });
        GameState fresh = (GameState) Emu.field(m, "state");
        assertEquals(0, fresh.teams[0].score.value + fresh.teams[1].score.value);
        Emu.key(Emu.SOFT_LEFT);
        Emu.keys(0);
        assertEquals(1, s.subState);

        // A title shown while the panel and the ticker repaint is drawn at the screen's centre
        // (the frames stopped, the HUD drawn once into a black image).
        BaseScreen.canvas.stop();
        Thread.sleep(200);
        Image shot = Image.createImage(176, 220);
        GameBase.graphics = shot.getGraphics();
        GameBase.graphics.setColor(0);
        GameBase.graphics.fillRect(0, 0, 176, 220);
        HudPanel hud = new HudPanel(fresh, new Image[2]);
        hud.showMessage(0, 30);
        hud.draw(true);
        int[] row = new int[176];
        shot.getRGB(row, 0, 176, 0, 110, 176, 1);
        int lit = 0;
        for (int p : row)
            lit += (p & 0xffffff) != 0 ? 1 : 0;
        assertTrue(lit > 0);
    }

    @Test
    public void previewTakesPracticeShotsThenReturns() throws Exception {
        GoalsScreen s = Emu.start(null);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.DOWN);
        Emu.keys(6, Emu.FIRE);
        Emu.keys(10, Emu.FIRE);
        Emu.keys(18, Emu.SOFT_RIGHT);
        Emu.key(Emu.SOFT_RIGHT);
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitFor(new Emu.Check() { public boolean ok() { return BaseScreen.canvas.inMatch; } });
        MatchEngine m = (MatchEngine) BaseScreen.canvas.layers[4];
        assertEquals(33, ((GameState) Emu.field(m, "state")).mode);
        int shots = 0, last = -1;
        while (BaseScreen.canvas.inMatch) {
            nextFrame();
            int phase = phase(m);
            if (phase == INTRO && last != INTRO || phase == POWER && (Integer) Emu.field(m, "phaseTick") == 10)
                press(Emu.FIRE);
            if (phase == SHOT && last != SHOT)
                shots++;
            last = phase;
        }
        assertEquals(5, shots);
        Emu.keys(0);
        assertNull(s.homeTeam);
    }
}
