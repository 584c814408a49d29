/*
 * Draws the bottom of the screen each frame, plus short-lived overlays above it. The panel band
 * from y 176 to 207 holds five animated widgets: the score header, the active bar's marker, a
 * bouncing slider and two player rows. Below it is a one-line ticker from y 208 to 219, and there
 * is also a banner sprite that slides in from both sides and a centred title message. draw runs
 * the banner script, repaints the band only inside the clip gathered from the widgets, advances
 * the ticker motion and repaints its strip, then shows the title. Ticker text arrives through
 * queueFrame or queueFrames, and nextFrame and nextMove walk their tickerScripts rows as draw
 * finishes each motion. switchLayout chooses which widgets are shown.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class HudPanel extends GameBase {
    private Camera viewport;

    private GameState gameState;

    private Team teams[];
    private Scene sceneLayer;
    Image sideIcons[];
    boolean showLabel;
    private int labelX;
    private int labelY;
    byte labelSuffix[];
    /**
     * One score string per team, indexed as teams; draw puts them either side of the header's
     * centre.
     */
    byte scoreTexts[][] = new byte[2][];

    /**
     * Rebuilds both score strings from the team scores, but flags the header widget dirty only
     * while it is visible.
     */
    public final void refreshScores() {
        scoreTexts[0] = toText(teams[0].score.value + "");
        scoreTexts[1] = toText(teams[1].score.value + "");
        Widget widget;
        if ((widget = widgets[0]).visible)
            widget.dirty = true;
    }
    /**
     * Show motions indexed by a random variant, then the layout being entered, then the widget
     * within it. Layout 1 reads two entries and the other layouts read one. Layout 2 has no
     * widgets of its own, so its entry is null.
     */
    private static final int showMotions[][][] = {
        {
            {
                2, 0, 1
            }, {
                0, 1
            }, null, {
                2
            }, {
                3
            }
        }, {
            {
                3, 2, 2
            }, {
                3, 3
            }, null, {
                2
            }, {
                3
            }
        }, {
            {
                2, 3, 3
            }, {
                3, 1
            }, null, {
                2
            }, {
                3
            }
        }
    };
    /**
     * Hide motions for the layout being left, picked the same way as showMotions.
     */
    private static final int hideMotions[][][] = {
        {
            {
                2, 0, 1
            }, {
                0, 1
            }, null, {
                3
            }, {
                2
            }
        }, {
            {
                2, 3, 3
            }, {
                3, 3
            }, null, {
                3
            }, {
                2
            }
        }
    };
    // Banner scripts: 0 = slide in, 1 = hold, 2 = blink, 3 = slide out, anything else ends the script.
    private static short bannerScripts[][] = {
        {
                  0, 14, 1, 50, 3, 17, -1
        }, {
            3, 17, -1
        }, {
                  0, 14, 1, 10, 2, 64, 8, 1, 30, 3, 17, -1
        }
    };
    /**
     * Current banner opcode read from bannerScripts. It is -1 while no banner runs, a value that
     * draw's switch ignores.
     */
    private short scriptOp;
    private short scriptCode[];
    private int scriptPos;
    private int spriteId;
    private int spriteW;
    private int spriteH;
    private int repeatCount;
    private int tileHeight;
    /**
     * The left and right copies of the banner sprite move in opposite directions and meet at the
     * centred position while sliding in.
     */
    private int leftEdge;
    private int rightEdge;
    private int baseY;
    private int stepSize;
    /**
     * Deadline shared by the banner hold and blink steps and by showMessage, so setting it for one
     * also moves the other's deadline.
     */
    private int targetTick;
    private int period;
    private Widget widgets[];
    private int layoutIndex;
    /**
     * Set when any widget changed during the frame; cleared only after the panel band has been
     * repainted.
     */
    private boolean dirty;
    /**
     * Reset at the start of each panel pass and handed to every widget at construction. After the
     * widget calls it is trimmed to the band and used as the repaint clip.
     */
    private ClipRect clipBounds;
    private byte backgroundId;
    /**
     * One row per layout, listing the widgets polled for a finished hide while that layout is
     * current. No row lists a widget that its own layout shows.
     */
    private int widgetOrder[][] = {
        {
            1, 2, 3, 4
        }, {
            0, 3, 4
        }, {
            1, 2, 0, 3, 4
        }, {
            1, 2, 0
        }, {
            1, 2, 0
        }
    };
    private Image backBuffer;
    private int midX;
    private int markerWidth;
    /**
     * Goal entries for each side. goalTexts mirrors each list as an array and is rebuilt on every
     * addition.
     */
    private Vector goalLists[] = {
        new Vector(), new Vector()
    };
    byte goalTexts[][][] = new byte[2][][];
    /**
     * Bounces between 0 and sliderMax by sliderStep each frame while sliderActive, and sets where
     * the slider image splits.
     */
    float sliderValue;
    float progressPercent;
    private float sliderMax;
    private float sliderStep;
    private boolean sliderActive;
    private Image digitImages[];
    private int digitW;
    private int digitH;
    /**
     * Transforms for Graphics.drawRegion: row 0 draws its digit image unchanged and row 1 draws it
     * rotated by 180 degrees (Sprite.TRANS_ROT180).
     */
    private static int digitTransforms[] = {
        0, 3
    };
    private byte rowLabels[][] = {
        text(97), text(96)
    };
    private byte rowValues[][];

    /**
     * Records one score. For an own goal, the point goes to the opposing team and the entry is
     * filed on that side. Only the first ten scores per side get a list entry, because the test
     * runs before the increment. The score itself always rises.
     */
    public final void addGoal(MatchEvent event, boolean ownGoal) {
        Team side;
        int slot = (side = event.team).index;
        if (ownGoal) {
            slot ^= 1;
            side = side.opponent;
        }
        if (side.score.value < 10) {
            byte entry[] = goalText(event.player, gameState.clock, ownGoal);
            goalLists[slot].addElement(entry);
            // A fresh array sized to the list replaces the old one; for example, the third entry
            // gives length 3.
            goalTexts[slot] = new byte[goalLists[slot].size()][];
            goalLists[slot].copyInto(goalTexts[slot]);
        }
        side.score.value++;
        refreshScores();
    }

    public final void startSlider(float sliderMax, float sliderStep) {
        // Starts the bounce from 0. With a negative step, the first frame clamps the value to 0
        // and reverses the step.
        sliderValue = 0.0F;
        this.sliderMax = sliderMax;
        this.sliderStep = sliderStep;
        sliderActive = true;
    }

    public final void stopSlider() {
        sliderActive = false;
    }

    public final void updateFirstRow(MatchEvent event) {
        // Row text is the player's number, a space, then the name.
        rowValues[0] = joinText(toText(event.player.number + " "), event.player.name);
    }

    public final void updateSecondRow(MatchEvent event) {
        rowValues[1] = joinText(toText(event.player.number + " "), event.player.name);
    }

    public HudPanel(GameState gameState, Image sideIcons[]) {
        showLabel = false;
        labelX = 167;
        labelY = 2;
        // Layout 2 starts with background 52, the same background switchLayout loads when layout 2
        // is entered.
        widgets = new Widget[5];
        layoutIndex = 2;
        clipBounds = new ClipRect();
        backgroundId = 52;
        rowValues = new byte[2][];
        overlayDirty = false;
        overlayBounds = new ClipRect();
        singleFrame = new byte[1][];
        singleScript = new short[1];
        activeBar = null;
        this.sideIcons = sideIcons;
        this.gameState = gameState;
        sceneLayer = this.gameState.scene;
        viewport = this.gameState.camera;
        teams = this.gameState.teams;
        scriptOp = -1;
        // In mode 33 the constructor stops here, leaving widgets and buffers unset; draw and
        // startFrames test the same mode before using them.
        if (this.gameState.mode == 33)
            return;
        Image frame;
        int width = (frame = loadImage(53)).getWidth();
        int height = panelHeight;
        midX = width >> 1;
        TeamProfile leftProfile = teams[0].profile;
        TeamProfile rightProfile = teams[1].profile;
        Image image = loadImage(54);
        markerWidth = image.getWidth();
        RgbBuffer buffer;
        BufferGraphics bufferGraphics;
        (bufferGraphics = (buffer = RgbBuffer.create(width, height)).getGraphics()).drawImage(frame, 0, 3, 20);
        if (sideIcons[0] != null && sideIcons[1] != null) {
            bufferGraphics.drawImage(sideIcons[0], 1, 0, 20);
            bufferGraphics.drawImage(sideIcons[1], width - 1, 0, 24);
        }
        // The marker is centred at midX with anchor 17 (TOP|HCENTER). The team names are inset
        // from each side, left aligned with anchor 20 and right aligned with anchor 24.
        bufferGraphics.drawImage(image, midX, 3, 17);
        smallFont.drawTextToBuffer(leftProfile.name, 1 + textMargin + 1, 4, 20, false, bufferGraphics, 0);
        smallFont.drawTextToBuffer(rightProfile.name, width - 1 - textMargin - 1, 4, 24, false, bufferGraphics, 0);
        // The composed pixels become one image with alpha, so draw blits a single image for frame,
        // icons and names.
        backBuffer = Image.createRGBImage(buffer.pixels, buffer.width, buffer.height, true);
        releaseImages(53, 54);
        // Shift binds looser than minus, so this is (176 - width) / 2, which centres the panel on
        // the 176-pixel width; width 120 gives 28.
        int left = 176 - width >> 1;
        widgets[0] = new Widget(left, 176.0F, width, height, clipBounds, midX - (markerWidth >> 1), 4, markerWidth, 12);
        refreshScores();
        widgets[1] = new Widget(16.0F, 173.0F, 38.0F, 38.0F, clipBounds, 0, 0, 38, 38);
        widgets[2] = new Widget(73.0F, 181.0F, 83.0F, 21.0F, clipBounds, 0, 0, 83, 21);
        digitImages = (new Image[] {
            loadSprite(0, 0), loadSprite(0, 1)
        });
        digitW = digitImages[0].getWidth();
        digitH = digitImages[0].getHeight();
        // Each row is as tall as the taller of the digit image and the frame image, plus 2 pixels.
        int rowHeight = Math.max(digitH, loadImage(53).getHeight()) + 2;
        for (int row = 3; row <= 4; row++)
            widgets[row] = new Widget(left, 177.0F, width, rowHeight, clipBounds, 0, 0, width, rowHeight);

        // MAX_VALUE priority lets the first queued message through. moveType -1 means there is no
        // ticker motion yet.
        priority = Integer.MAX_VALUE;
        moveType = -1;
    }

    public final void draw(boolean fullRedraw) {
        // The minute and an apostrophe are right aligned at labelX, labelY. The suffix sits 6
        // pixels left of the clock text's left end.
        if (showLabel) {
            byte clockText[] = toText(gameState.clock + "'");
            largeFont.drawText(clockText, labelX, labelY, 24, false, graphics, 0);
            if (labelSuffix != null)
                smallFont.drawText(labelSuffix, (labelX - largeFont.stringWidth(clockText)) - 6, labelY + 2, 24, false, graphics, 0);
        }
        switch (scriptOp) {
        default:
            break;

        // Slide in: nextScriptOp made both copies' distance from the centre a multiple of
        // stepSize, so they land on it together. The whole sprite is then drawn once before the
        // next step.
        case 0:
            leftEdge += stepSize;
            rightEdge -= stepSize;
            if (leftEdge == rightEdge) {
                drawSprite();
                nextScriptOp();
                break;
            }
            drawTiles();
            break;

        // Slide out keeps the same directions, so the copies cross and leave. The step ends once
        // the left copy passes the right screen edge.
        case 3:
            leftEdge += stepSize;
            rightEdge -= stepSize;
            if (leftEdge > 176) {
                nextScriptOp();
                break;
            }
            drawTiles();
            break;

        case 1:
            drawSprite();
            if (targetTick <= tick)
                nextScriptOp();
            break;

        // Blink: the sprite shows when remaining / period is even. With period 8 it shows at
        // remaining 64 and at 48 to 55, and is hidden at 56 to 63. Past the deadline it is drawn
        // once and the script moves on.
        case 2:
            int remaining;
            if ((remaining = targetTick - tick) < 0) {
                drawSprite();
                nextScriptOp();
                break;
            }
            if ((remaining / period & 1) == 0)
                drawSprite();
            break;
        }
        // In mode 33 only the background is drawn, and only on full redraws; the ticker and title
        // below are skipped as well.
        if (gameState.mode == 33) {
            if (fullRedraw) {
                resetClip(graphics);
                graphics.drawImage(loadImage(backgroundId), 0, 176, 20);
            }
            return;
        }
        clipBounds.reset();
        for (int index = 0; index < 5; index++)
            dirty |= widgets[index].animate();

        int order[];
        // Widgets whose hide has finished release their images and get onHidden, walking the
        // layout's row from its end.
        for (int k = (order = widgetOrder[layoutIndex]).length - 1; k >= 0; k--) {
            int id = order[k];
            if (widgets[id].hidden) {
                switch (id) {
                case 1:
                    releaseImages(47, 48);
                    break;

                case 2:
                    releaseImages(49, 50);
                    break;

                case 3:
                case 4:
                    releaseImage(53);
                    break;
                }
                widgets[id].onHidden();
            }
        }

        dirty |= widgets[0].takeDirty();
        Widget barIconWidget = widgets[1];
        if (activeBar != null && activeBar.active) {
            barIconWidget.dirty = true;
            // Bar value as a percentage of its range: min 0, max 200 and value 50 give 25. This is
            // drawn as a marker offset of 0 to 28 pixels.
            progressPercent = (activeBar.value - activeBar.min) * 100.0F / (activeBar.max - activeBar.min);
        }
        dirty |= barIconWidget.takeDirty();
        Widget sliderIconWidget = widgets[2];
        if (sliderActive) {
            sliderIconWidget.dirty = true;
            // The value reflects at both ends: with max 100 and step 4 it goes 96, 100, then steps
            // by -4.
            sliderValue += sliderStep;
            if (sliderValue >= sliderMax) {
                sliderValue = sliderMax;
                sliderStep = -sliderStep;
            } else
            if (sliderValue <= 0.0F) {
                sliderValue = 0.0F;
                sliderStep = -sliderStep;
            }
        }
        dirty |= sliderIconWidget.takeDirty();
        // The clip is kept within the panel band, and a full redraw replaces it with the whole
        // band.
        clipBounds.intersect(0, 176, 176, 207);
        if (fullRedraw)
            clipBounds.set(0, 176, 176, 207);
        if (fullRedraw || dirty) {
            // The background is repainted under the clip first, then each visible widget. The clip
            // is re-applied for each widget because clipRect calls only narrow it.
            clipBounds.applyClip(graphics);
            graphics.drawImage(loadImage(backgroundId), 0, 176, 20);
            Widget headWidget;
            if ((headWidget = widgets[0]).visible) {
                int left = (int) headWidget.x;
                int top = (int) headWidget.y;
                clipBounds.applyClip(graphics);
                graphics.drawImage(backBuffer, left, top, 20);
                top += 4;
                // The left score is right aligned 3 pixels left of midX; the right score is left
                // aligned 4 pixels right of it.
                smallFont.drawText(scoreTexts[0], left + midX - 3, top, 24, true, graphics, 0);
                smallFont.drawText(scoreTexts[1], left + midX + 3 + 1, top, 20, true, graphics, 0);
            }
            if ((headWidget = widgets[1]).visible) {
                int left = (int) headWidget.x;
                int top = (int) headWidget.y;
                clipBounds.applyClip(graphics);
                graphics.drawImage(loadImage(47), left, top, 20);
                graphics.drawImage(loadImage(48), left + (int) (progressPercent * 0.28F), top + 14, 20);
            }
            if ((headWidget = widgets[2]).visible) {
                int left = (int) headWidget.x;
                int top = (int) headWidget.y;
                clipBounds.applyClip(graphics);
                graphics.drawImage(loadImage(50), left, top + 14, 20);
                // The first fill pixels show image 49 shifted 83 pixels left, and the rest show it
                // unshifted, so the split follows sliderValue; sliderValue 40 gives fill 33.
                int fill = (int) (sliderValue * 0.75F + 0.5F) + 3;
                graphics.clipRect(left, top, fill, 21);
                graphics.drawImage(loadImage(49), left - 83, top, 20);
                clipBounds.applyClip(graphics);
                graphics.clipRect(left + fill, top, 83 - fill, 21);
                graphics.drawImage(loadImage(49), left, top, 20);
            }
            for (int row = 0; row <= 1; row++) {
                Widget rowWidget;
                if ((rowWidget = widgets[row + 3]).visible) {
                    int rowX = (int) rowWidget.x;
                    // Row y is the widget's vertical centre. The frame, digit and label use it
                    // with anchor 6 (VCENTER|LEFT), and the value text is centred with anchor 3.
                    int rowY = (int) (rowWidget.y + rowWidget.height / 2.0F);
                    clipBounds.applyClip(graphics);
                    graphics.drawImage(loadImage(53), rowX, rowY, 6);
                    graphics.drawRegion(digitImages[row], 0, 0, digitW, digitH, digitTransforms[row], rowX + 10, rowY, 6);
                    rowY -= 2;
                    int labelLeft = rowX + digitW + 16;
                    smallFont.drawText(rowLabels[row], labelLeft, rowY, 6, true, graphics, 0);
                    smallFont.drawText(rowValues[row], (int) (rowWidget.x + rowWidget.width / 2.0F), rowY, 3, true, graphics, 0);
                }
            }
            dirty = false;
        }
        // A new motion set overlayDirty, so the whole ticker strip is repainted.
        if (overlayDirty)
            overlayBounds.set(1, 208, 175, 219);
        switch (moveType) {
        case 5:
            // The text slides left toward the centre. The dirty area spans the old and new
            // positions so the previous text is erased, and only the first change in a frame sets
            // it.
            if (tick > moveEnd) {
                nextMove();
                break;
            }
            textX += overlayStep;
            if (!overlayDirty) {
                overlayBounds.set(textX, textY, (textX - overlayStep) + textWidth, textY + 9);
                overlayDirty = true;
            }
            break;

        case 6:
            if (tick > moveEnd) {
                nextMove();
                break;
            }
            textX += overlayStep;
            if (!overlayDirty) {
                overlayBounds.set(textX - overlayStep, textY, textX + textWidth, textY + 9);
                overlayDirty = true;
            }
            break;

        // Hold: the text stays centred until moveEnd.
        case 0:
            if (tick >= moveEnd)
                nextMove();
            break;

        // Scrolls right from off the left edge until the text starts past x 175.
        case 1:
            if (textX > 175) {
                nextMove();
                break;
            }
            textX += overlayStep;
            if (!overlayDirty) {
                overlayBounds.set(textX - overlayStep, textY, textX + textWidth, textY + 9);
                overlayDirty = true;
            }
            break;

        case 2:
            if (textX + textWidth < 1) {
                nextMove();
                break;
            }
            textX += overlayStep;
            if (!overlayDirty) {
                overlayBounds.set(textX, textY, (textX - overlayStep) + textWidth, textY + 9);
                overlayDirty = true;
            }
            break;

        case 7:
            if (tick > moveEnd) {
                nextMove();
                break;
            }
            textY += overlayStep;
            if (!overlayDirty) {
                overlayBounds.set(textX, textY - overlayStep, textX + textWidth, textY + 9);
                overlayDirty = true;
            }
            break;

        case 8:
            if (tick > moveEnd) {
                nextMove();
                break;
            }
            textY += overlayStep;
            if (!overlayDirty) {
                overlayBounds.set(textX, textY, textX + textWidth, textY - overlayStep + 9);
                overlayDirty = true;
            }
            break;

        case 3:
            if (textY > 219) {
                nextMove();
                break;
            }
            textY += overlayStep;
            if (!overlayDirty) {
                overlayBounds.set(textX, textY - overlayStep, textX + textWidth, textY + 9);
                overlayDirty = true;
            }
            break;

        case 4:
            if (textY + 9 < 208) {
                nextMove();
                break;
            }
            textY += overlayStep;
            if (!overlayDirty) {
                overlayBounds.set(textX, textY, textX + textWidth, textY - overlayStep + 9);
                overlayDirty = true;
            }
            break;

        // Blink repaints only at phase changes, when remainingTicks is a multiple of blinkPeriod.
        case 9:
            int remainingTicks;
            if ((remainingTicks = moveEnd - tick) <= 0) {
                nextMove();
                break;
            }
            if (remainingTicks % blinkPeriod == 0 && !overlayDirty) {
                overlayBounds.set(textX, textY, textX + textWidth, textY + 9);
                overlayDirty = true;
            }
            break;
        }
        // A full redraw covers the strip plus one pixel above and below it; otherwise the dirty
        // area is clamped to that same area.
        if (fullRedraw)
            overlayBounds.set(0, 207, 176, 220);
        else
        if (overlayDirty)
            overlayBounds.intersect(0, 207, 176, 220);
        if (fullRedraw || overlayDirty) {
            overlayBounds.applyClip(graphics);
            graphics.drawImage(loadImage(backgroundId), 0, 176, 20);
            // Text is skipped during odd blink phases, the same phase test used above. clipRect
            // keeps the text inside the strip at 1, 208, 174 by 11.
            if ((moveType != 9 || ((moveEnd - tick) / blinkPeriod & 1) == 0) && currentFrame != null) {
                graphics.clipRect(1, 208, 174, 11);
                smallFont.drawText(currentFrame, textX, textY, 20, true, graphics, 0);
            }
            overlayDirty = false;
        }
        // Title text stays at the screen centre until targetTick, drawn with the whole screen open
        // whatever clip the panel or ticker left.
        if (titleText != null)
            if (tick < targetTick) {
                resetClip(graphics);
                titleFont.drawText(titleText, 88, 110, 3, false, graphics, 0);
                return;
            } else {
                titleText = null;
                return;
            }
    }
    private boolean overlayDirty;
    private ClipRect overlayBounds;
    /**
     * pendingFrames and frameScripts run in parallel: frame i is moved by ticker script
     * frameScripts[i].
     */
    private byte pendingFrames[][];
    private byte singleFrame[][];
    private byte currentFrame[];
    private short frameScripts[];
    /**
     * Ticker motion scripts, chosen by the value in the scripts array: an opcode and its
     * parameters, ending with -1. Row 1 holds centred for 30 ticks. Row 2 scrolls right to left at
     * 1 px per tick. Row 5 blinks for 64 ticks with period 8, scrolls down through the row, up
     * through it, settles from above and holds for 30 ticks.
     */
    private static short tickerScripts[][] = {
        {
            0, 80, -1
        }, {
            0, 30, -1
        }, {
            2, 1, -1
        }, {
            2, 2, -1
        }, {
            2, 3, -1
        }, {
                  9, 64, 8, 3, 
            1, 4, 1, 7, 
            1, 0, 30, -1
        }
    };
    private int frameIdx;
    private short singleScript[];
    /**
     * Lower numbers win. A request must carry a number no greater than the current one to start.
     */
    private int priority;
    private short moveType;
    private int nextFrameTick;
    private short moveScript[];
    private int scriptIdx;
    private int moveEnd;
    private int textX;
    private int textY;
    private int textWidth;
    private int overlayStep;
    private int blinkPeriod;
    private byte titleText[];
    BarEffect activeBar;
    private static short barSpecs[][] = {
        {
            600, 16
        }, {
            500, 13
        }, {
            430, 12
        }, {
            600, 13
        }
    };

    /**
     * The title text id shows centred; draw clears it once tick reaches targetTick.
     */
    public final void showMessage(int id, int delay) {
        titleText = text(id);
        targetTick = tick + delay;
    }

    /**
     * Loads sprite 44, centres it vertically in the scene view and runs banner script 2: slide in
     * at 14, hold 10, blink 64 with period 8, hold 30, slide out at 17. The sprite is cut into
     * strips of (spriteH + 4) / 8 pixels; height 60 gives 8.
     */
    public final void initIntro(int id) {
        spriteId = 44;
        Image image = loadImage(spriteId);
        spriteW = image.getWidth();
        spriteH = image.getHeight();
        baseY = Scene.viewHeight - spriteH >> 1;
        repeatCount = 4;
        tileHeight = (spriteH + 4) / 8;
        scriptCode = bannerScripts[2];
        scriptPos = 0;
        nextScriptOp();
    }

    public final void resetScript() {
        // Only a running banner that is not already sliding out is sent to script 1, which slides
        // out from the current edges. The title is cleared either way.
        if (scriptOp != -1 && scriptOp != 3) {
            scriptCode = bannerScripts[1];
            scriptPos = 0;
            nextScriptOp();
        }
        titleText = null;
    }

    private void drawSprite() {
        resetClip(graphics);
        graphics.drawImage(loadImage(spriteId), leftEdge, baseY, 20);
    }

    // Alternate horizontal strips of the sprite are drawn at the left and right positions.
    private void drawTiles() {
        Image image = loadImage(spriteId);
        int y = baseY;
        int h2 = tileHeight + tileHeight;
        int count = 0;
        while (count < repeatCount) {
            graphics.setClip(0, y, 176, tileHeight);
            graphics.drawImage(image, leftEdge, baseY, 20);
            count++;
            y += h2;
        }
        // The left copy takes strips 0, 2, 4 and 6 and the right copy takes strips 1, 3 and 5. The
        // final clip then gives the right copy everything from strip 7 down to y 220.
        y = baseY + tileHeight;
        int k = repeatCount - 1;
        while (k > 0) {
            graphics.setClip(0, y, 176, tileHeight);
            graphics.drawImage(image, rightEdge, baseY, 20);
            k--;
            y += h2;
        }
        graphics.setClip(0, y, 176, 220 - y);
        graphics.drawImage(image, rightEdge, baseY, 20);
    }

    private void nextScriptOp() {
        switch (scriptOp = scriptCode[scriptPos++]) {
        case 0:
            stepSize = scriptCode[scriptPos++];
            // travel is the centre-plus-width distance rounded up to a multiple of stepSize, so
            // the left copy starts fully off screen. With width 100 and step 14: centre 38, travel
            // 140, edges -102 and 178, and they meet at 38 after 10 frames.
            int center = 176 - spriteW >> 1;
            int travel = center + spriteW + stepSize - 1;
            travel = (travel / stepSize) * stepSize;
            leftEdge = center - travel;
            rightEdge = center + travel;
            break;

        case 1:
            targetTick = tick + scriptCode[scriptPos++];
            break;

        case 2:
            targetTick = tick + scriptCode[scriptPos++];
            period = scriptCode[scriptPos++];
            break;

        case 3:
            stepSize = scriptCode[scriptPos++];
            break;

        // Every banner script ends with -1, so scriptOp goes back to the idle value that draw and
        // resetScript test, and the sprite image is released.
        default:
            releaseImage(spriteId);
            scriptCode = null;
            System.gc();
            break;
        }
    }

    /**
     * Entry text is the name, a space, the minute and an apostrophe, plus label 34 for an own
     * goal.
     */
    public static byte[] goalText(Player player, int minute, boolean ownGoal) {
        StringBuffer buf;
        (buf = new StringBuffer()).append(toText(player.name));
        buf.append(" " + minute);
        buf.append("'");
        if (ownGoal)
            buf.append(toText(text(34)));
        return toText(buf.toString());
    }

    /**
     * Shows a single message with the ticker script numbered script. It is ignored while a message
     * with a lower priority number runs. The one-slot arrays are shared, so it replaces the
     * previous single message.
     */
    public final void queueFrame(byte frame[], int script, int priority) {
        if (this.priority >= priority) {
            this.priority = priority;
            singleFrame[0] = frame;
            singleScript[0] = (short)script;
            startFrames(singleFrame, singleScript);
        }
    }

    public final void queueFrames(byte frames[][], short scripts[], int priority) {
        if (this.priority >= priority) {
            this.priority = priority;
            startFrames(frames, scripts);
        }
    }

    public final void queueTimedFrame(byte frame[]) {
        // At least 15 ticks must pass since the last sequence started. The frame then uses ticker
        // script 1 at priority 20.
        if (tick >= nextFrameTick + 15)
            queueFrame(frame, 1, 20);
    }

    private void startFrames(byte frames[][], short scripts[]) {
        // Ignored in mode 33, where draw never runs the ticker.
        if (gameState.mode != 33) {
            pendingFrames = frames;
            frameScripts = scripts;
            frameIdx = 0;
            nextFrame();
            // nextFrameTick records when this sequence started, which queueTimedFrame uses for
            // spacing.
            nextFrameTick = tick;
        }
    }

    private void nextFrame() {
        // After the last frame the queue empties and priority returns to MAX_VALUE, so any message
        // may start.
        if (frameIdx < pendingFrames.length) {
            currentFrame = pendingFrames[frameIdx];
            textWidth = smallFont.stringWidth(currentFrame);
            // The frame's script number is an index into tickerScripts.
            moveScript = tickerScripts[frameScripts[frameIdx++]];
            scriptIdx = 0;
            nextMove();
        } else {
            pendingFrames = null;
            frameScripts = null;
            moveScript = null;
            priority = Integer.MAX_VALUE;
        }
    }

    // Reads the next motion of the ticker text from the current move script.
    private void nextMove() {
        switch (moveType = moveScript[scriptIdx++]) {
        case 5:
            // Starts near the right edge and slides left to the centre. The start is moved back by
            // whole steps, so textX lands exactly on the centre: width 76 and step 2 give centre
            // 50, moveEnd 62 and start x 174.
            textX = 176 - textWidth >> 1;
            textY = 209;
            overlayStep = -moveScript[scriptIdx++];
            moveEnd = (175 - textX) / -overlayStep;
            textX -= overlayStep * moveEnd;
            moveEnd += tick;
            break;

        case 6:
            textX = 176 - textWidth >> 1;
            textY = 209;
            overlayStep = moveScript[scriptIdx++];
            // Mirror image from the left: width 76 and step 2 give moveEnd 62 and start x -74,
            // ending centred at 50.
            moveEnd = (1 - textWidth - textX) / -overlayStep;
            textX -= overlayStep * moveEnd;
            moveEnd += tick;
            break;

        case 0:
            textX = 176 - textWidth >> 1;
            textY = 209;
            moveEnd = tick + moveScript[scriptIdx++] + 1;
            break;

        case 1:
            textX = 1 - textWidth;
            textY = 209;
            overlayStep = moveScript[scriptIdx++];
            break;

        case 2:
            textX = 175;
            textY = 209;
            overlayStep = -moveScript[scriptIdx++];
            break;

        case 7:
            textX = 176 - textWidth >> 1;
            textY = 209;
            overlayStep = moveScript[scriptIdx++];
            // Starts above the row and moves down to y 209. With step 1 it starts at 199 and takes
            // 10 ticks.
            moveEnd = (199 - textY) / -overlayStep;
            textY -= overlayStep * moveEnd;
            moveEnd += tick;
            break;

        case 8:
            textX = 176 - textWidth >> 1;
            textY = 209;
            overlayStep = -moveScript[scriptIdx++];
            // Starts below the row and moves up to y 209. With step 1 it starts at 219 and takes
            // 10 ticks.
            moveEnd = (219 - textY) / -overlayStep;
            textY -= overlayStep * moveEnd;
            moveEnd += tick;
            break;

        case 3:
            textX = 176 - textWidth >> 1;
            textY = 199;
            overlayStep = moveScript[scriptIdx++];
            break;

        case 4:
            textX = 176 - textWidth >> 1;
            textY = 228;
            overlayStep = -moveScript[scriptIdx++];
            break;

        case 9:
            textX = 176 - textWidth >> 1;
            textY = 209;
            moveEnd = tick + moveScript[scriptIdx++] + 1;
            blinkPeriod = moveScript[scriptIdx++];
            break;

        // The -1 that ends a script moves to the next frame. overlayDirty then forces the strip to
        // repaint.
        default:
            nextFrame();
            break;
        }
        overlayDirty = true;
    }

    public final void switchLayout(int layoutIndex) {
        if (this.layoutIndex != layoutIndex) {
            int previous = this.layoutIndex;
            // A random variant of hide motions is chosen for the layout being left; below, a
            // random variant of show motions is chosen for the one entered.
            int hideMotion[] = hideMotions[random(hideMotions.length)][previous];
            switch (previous) {
            case 0:
                widgets[0].hide(1, hideMotion[0]);
                break;

            case 1:
                widgets[1].hide(1, hideMotion[0]);
                widgets[2].hide(1, hideMotion[1]);
                break;

            case 2:
                // Layout 2 has no widgets of its own. Leaving it swaps background 52 for 51 and
                // entering it swaps back, and each change forces a full screen repaint.
                releaseImage(52);
                backgroundId = 51;
                loadImage(backgroundId);
                System.gc();
                screen.repaintAll = true;
                break;

            case 3:
                widgets[3].hide(1, hideMotion[0]);
                break;

            case 4:
                widgets[4].hide(1, hideMotion[0]);
                break;
            }
            int showMotion[] = showMotions[random(showMotions.length)][layoutIndex];
            switch (layoutIndex) {
            case 0:
                widgets[0].show(showMotion[0]);
                break;

            case 1:
                widgets[1].show(showMotion[0]);
                widgets[2].show(showMotion[1]);
                // The bar marker restarts at its midpoint each time layout 1 is shown.
                progressPercent = 50F;
                break;

            case 2:
                releaseImage(51);
                backgroundId = 52;
                loadImage(backgroundId);
                System.gc();
                screen.repaintAll = true;
                break;

            case 3:
                widgets[3].show(showMotion[0]);
                break;

            case 4:
                widgets[4].show(showMotion[0]);
                break;
            }
            this.layoutIndex = layoutIndex;
        }
    }

    public final void startBar(int barShape, float x, float y) {
        // The bar starts at the camera position and takes its two values from one barSpecs row. It
        // is added to both scene layer 0 and the scene, and endBar removes it from both.
        activeBar = new BarEffect(viewport.posX, viewport.posY, viewport.posZ, barSpecs[barShape][0], barSpecs[barShape][1], 6, -66048, -110592, 0xff000000, x, y);
        sceneLayer.layer(0).add(activeBar);
        sceneLayer.add(activeBar);
    }

    public final void endBar() {
        sceneLayer.layer(0).remove(activeBar);
        sceneLayer.remove(activeBar);
        activeBar = null;
    }
}
