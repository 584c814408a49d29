import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The full-screen canvas and its frame loop (about 20 frames a second). In the menus it runs
 * layer 0; in a match it updates layers 3 and 4 and draws layers 1 to 4 in order.
 */
public class MainCanvas extends GameCanvas implements Runnable {
    /** 0 GoalsScreen, 1 Pitch, 2 Crowd, 3 Scene, 4 MatchEngine. */
    public CanvasLayer[] layers;
    /** The menu buffer is ready to be shown (false while a screen is loading). */
    public boolean dirty;
    public boolean inMatch;
    /** Raw code of the key this frame handles (the oldest one pressed and not yet handled), 0 if none. */
    public int key;
    /** Keys pressed and not yet handed to a frame, oldest first; each frame takes one. */
    private int[] pressedKeys = new int[8];
    private int firstKey;
    private int keyCount;
    /** Switch to make between frames: 1 into the match, 2 back to the menus. */
    private int pendingSwitch;
    private boolean running;

    public MainCanvas() {
        super(false);
        setFullScreenMode(true);
        layers = new CanvasLayer[] {
            new GoalsScreen(), new Pitch(), new Crowd(), new Scene(), new MatchEngine()
        };
    }

    /** Game action of the key pressed this frame (UP, DOWN, LEFT, RIGHT, FIRE), 0 if none. */
    public int action() {
        if (key == 0)
            return 0;
        try {
            return getGameAction(key);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** Called by BaseScreen.startMatch once the menus are cleaned up (their buffer is gone). */
    public void startMatch() {
        dirty = false;
        pendingSwitch = 1;
    }

    /** Called by the match at its end. */
    public void endMatch() {
        pendingSwitch = 2;
    }

    protected synchronized void keyPressed(int keyCode) {
        if (keyCount < pressedKeys.length)
            pressedKeys[(firstKey + keyCount++) % pressedKeys.length] = keyCode;
    }

    public void start() {
        running = true;
        new Thread(this).start();
    }

    public void stop() {
        running = false;
    }

    public void run() {
        Graphics g = getGraphics();
        GameBase.screen = layers[0];
        layers[0].initialize();
        while (running) {
            long frameStart = System.currentTimeMillis();
            synchronized (this) {
                key = 0;
                if (keyCount > 0) {
                    key = pressedKeys[firstKey];
                    firstKey = (firstKey + 1) % pressedKeys.length;
                    keyCount--;
                }
            }
            GameBase.tick++;
            GameBase.graphics = g;
            if (!inMatch) {
                layers[0].update();
                if (dirty)
                    layers[0].draw();
            } else {
                layers[3].update();
                layers[4].update();
                for (int i = 1; i <= 4; i++)
                    layers[i].draw();
            }
            key = 0;
            flushGraphics();
            if (pendingSwitch == 1) {
                pendingSwitch = 0;
                layers[4].initialize();
                inMatch = true;
                GameBase.screen = layers[4];
            } else if (pendingSwitch == 2) {
                pendingSwitch = 0;
                layers[4].cleanup();
                inMatch = false;
                GameBase.screen = layers[0];
                layers[0].initialize();
            }
            long rest = 50 - (System.currentTimeMillis() - frameStart);
            try {
                Thread.sleep(rest > 5 ? rest : 5);
            } catch (InterruptedException e) {
            }
        }
    }
}
