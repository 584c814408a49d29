/*
 * Runs the game's menus and match flow as a state machine keyed on the inherited state field.
 * changeState tears down the widgets of the state being left, reading back selector values where a
 * state edits settings, records previousState and then calls enterState to build the target
 * state's panels, menus, tables and soft keys. handleSelection polls those widgets and soft keys
 * and routes to the next state, while onItemChanged reacts at once to value changes. The friendly,
 * league and preview flows keep step counters and pass through the team picker, state 10, which
 * hands its choice back in pickedTeam by re-entering confirmState. Settings are read in the
 * constructor and written by saveSettings in one fixed order, and online results come from a
 * ResultsLoader thread through fields guarded by this object's lock.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

// Goals screen: main menu, league flow, match setup, online results table and settings
public final class GoalsScreen extends BaseScreen {

    /**
     * Guards the one-time setup in initialize (small font, game data, scene and pitch), so a later
     * initialize reloads only the assets that cleanup drops.
     */
    private boolean initialized = false;
    // Header panel showing the current section title
    private TextPanel infoPanel;
    /**
     * Soft keys are created by showLeftKey/showRightKey and set to null by the hide methods; a
     * poll result of 0 or more means the key was pressed.
     */
    private SoftKey leftKey;
    private SoftKey rightKey;
    // Description panel below the options selector
    private TextPanel descriptionPanel;
    /**
     * Widgets owned by the current state: updateItems polls each of them and clearItems disposes
     * each one. State 10's onItemChanged expects element 0 to be the team description panel.
     */
    private Vector screenItems = new Vector();
    /**
     * Wrap width of the settings description, set by layoutDescription and reused by onItemChanged
     * when the third settings row changes.
     */
    private int descriptionWidth;
    // Filled by the results loader thread
    Vector pendingRows = null;
    /**
     * Both flags are read and written under this object's lock; resetConnection clears them before
     * the next attempt.
     */
    boolean responseReceived = false;
    boolean connectionFailed = false;
    // The loader whose result is awaited; a loader given up on leaves the fields alone.
    ResultsLoader loader = null;
    /**
     * Read from the application property once, when the screen object is created.
     */
    String goalsServiceUrl = App.instance.getAppProperty("GoalsHttpServiceUrl");
    /**
     * The three arrays are built lazily by the first collectRows call. tableColumns holds, for
     * each shown column, the index of the source field, and the other two arrays have one entry
     * fewer, because the last column carries the link that state 4 opens.
     */
    private int[] columnWidths = null;
    private int[] tableColumns = null;
    private int[] columnAlignments = null;
    /**
     * Viewer for a chosen result link, closed and dropped by resetConnection.
     */
    private LinkViewer resultForm = null;
    /**
     * opponentIndex and opponent are always set together by selectOpponent; drawResultPanel and
     * buildTable read both.
     */
    private int opponentIndex;
    private Team opponent;
    /**
     * Persisted settings, in record order: soundSetting, volumeSetting, teamSetting, scoringMode,
     * tierIndex.
     */
    int soundSetting;
    /**
     * Index of the volume row, 0 to 9.
     */
    private int volumeSetting;
    private MenuList menuList;
    /**
     * Value of settings row 2; it is also passed to the match engine and picks the pre-match hint
     * page.
     */
    private int teamSetting;
    /**
     * Position to focus in the main menu. It is applied only when state 0 builds a new menu, and
     * it counts within the current build's item list.
     */
    private int menuChoice = 0;
    /**
     * In states 19 and 21, 0 shows the result and its options, and 1 leaves the result.
     */
    public int subState;
    public MatchStats homeTeam;
    public MatchStats awayTeam;
    /**
     * -1 is the lite intro panel, 0 picks the own team, 1 picks the opponent, 2 builds the match
     * menu and 3 only reactivates it.
     */
    private int friendlyStep;
    private int previewReturn;
    private int previewStep;
    private int optionsChoice;
    /**
     * Flow that the game mode menu (state 6) continues into: 0 friendly, 1 league, 2 preview.
     */
    private int afterMode;
    /**
     * Set in lite builds when a friendly starts, so the next state 1 panel shows message 40 once
     * instead of 62.
     */
    private boolean liteMatchPlayed = false;
    /**
     * Team chosen in state 10; -1 means the picker was left with the back key.
     */
    private int pickedTeam;
    private byte[] pickTitle;
    /**
     * Team disabled in the picker; -1 leaves all teams selectable.
     */
    private int excludedTeam;
    /**
     * 0 loads the league, 1 shows its intro, 2 builds the league menu, 3 only reactivates it and 4
     * shows the intro after loading a save.
     */
    private int leagueStep;
    private int leagueChoice;
    private League league;
    private int fixturesStep;
    /**
     * Round index used by the fixtures view, either the round list focus or the round being shown.
     */
    private int selectedRow;
    /**
     * State that the previous-results view (16), and its error message, return to.
     */
    private int resultsReturn;
    private int panelY;
    byte[] matchTitle;
    /**
     * When false, the skill row of the match settings is read-only and its value is not read back,
     * so the randomized skillLevel stays.
     */
    private boolean skillEditable;
    private int skillLevel;
    int scoringMode;
    private int tierIndex;
    /**
     * tierIndex selects one of these sizes for the engine; the default index 2 gives 7.
     */
    private static int[] tierSizes = {3, 5, 7, 10, 15};
    private int hintPage;
    /**
     * State that startMatch returns to after the match.
     */
    private int nextState;
    /**
     * 0 sets up a full match and 1 a preview; this also chooses the hint pages.
     */
    private int matchType;
    private byte[] statsTitle;
    /**
     * State 19 is entered again when returning from statistics or previous results, and this flag
     * keeps the result from being recorded and the round advanced a second time.
     */
    private boolean resultRecorded;
    private int resultFocus;
    private int seasonEndStep;
    private int seasonEndFocus;
    /**
     * Index into the leave dialog's option sets: 0 gives save, quit and stay, 1 gives save and
     * quit.
     */
    private int leaveDialog;
    private int returnState;
    private int alertWidth;
    private int alertHeight;
    private int alertMargin;
    private int alertPadding;
    private Object[] alertItems;
    private String managerServiceUrl = App.instance.getAppProperty("ManagerAppHttpServiceUrl");
    /**
     * Address opened by launchPlatformUrl; the main menu sets it before showing state 1.
     */
    private String platformUrl;

    // Picks a weighted random skill level (mostly 0)
    private void randomizeSkill() {
	// Of the 14 entries, nine are 0, two are 1, two are 2 and one is 3, so an even pick over them
	// gives 0 most often and 3 least.
	skillLevel = (new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 2, 2, 3})[random(14)];
    }

    // Load saved settings and apply the sound settings
    public GoalsScreen() {
	try {
		// Defaults used when there is no settings record, or for fields the read didn't reach.
		soundSetting = 0;
		volumeSetting = 5;
		teamSetting = 0;
		scoringMode = 0;
		tierIndex = 2;
		DataInputStream in = null;
		try {
			// The read order (soundSetting, volumeSetting, teamSetting, scoringMode, tierIndex) must
			// match saveSettings exactly. If the record is missing, or a read fails part way, the
			// fields not yet read keep the defaults set above.
			if((in = openRecord("de_en_es_fr_it_pt_ptbr_PF2011CFG")) != null) {
				soundSetting = in.readInt();
				volumeSetting = in.readInt();
				teamSetting = in.readInt();
				scoringMode = in.readInt();
				tierIndex = in.readInt();
			}
		} catch(Exception e) {
		} finally {
			if(in != null)
				in.close();
			// Runs in finally, so the stream is closed whether or not the read succeeded; a
			// failure in close itself goes to the outer catch.
			System.gc();
		}
		if(App.sound != null) {
			// soundSetting holds the value of settings row 0, the sound choice. A stored 1 while sound
			// is on toggles it off, so the saved choice is applied at start.
			if(soundSetting == 1 && App.sound.enabled)
				App.sound.toggle();
			// volumeSetting holds the index of the volume row ("1".."10"), so the volume is (index +
			// 1) * 10. The default index 5 gives 60, and index 9 gives 100.
			App.sound.setVolume((volumeSetting + 1) * 10);
		}
	} catch(Throwable thrown) {
		// Rethrows any failure, checked ones included, without a throws clause on the constructor.
		throw sneakyThrow(thrown);
	}
    }

    // Save all settings back to RMS
    public final void saveSettings(DataOutputStream out) throws IOException {
	// Writes five ints (20 bytes) in the same order the constructor reads them; changing the order
	// or the count breaks loading of existing records.
	out.writeInt(soundSetting);
	out.writeInt(volumeSetting);
	out.writeInt(teamSetting);
	out.writeInt(scoringMode);
	out.writeInt(tierIndex);
    }

    // Set up UI for the given state (widgets, panels, menus)
    private void enterState(int newState) {
	// state is assigned before any widget is built, because setMenu chooses its images from the
	// current state.
	System.gc();
	state = newState;
	stateSwitch:
	switch(state) {
	case 0:
		// Main menu
		resetScene();
		// Going back to the main menu resets the game, opponent and league, so every flow starts
		// fresh.
		game.reset();
		opponent = null;
		league = null;
		refreshBackground(true);
		// The menu is only built when none exists; menuChoice restores the focus to the entry last
		// used in this build's list.
		if(menuList == null) {
			if(Config.liteMode) {
				setMenu(new Object[] {
					text(35), text(37), text(38), text(1), text(56), "".getBytes(), "".getBytes()
				});
			} else if(Config.portalMode) {
				setMenu(new Object[] {
					text(35), text(36), text(0), text(42), text(52), text(1), text(56), "".getBytes(), "".getBytes()
				});
			} else {
				setMenu(new Object[] {
					text(35), text(0), text(42), text(52), text(1), text(56), "".getBytes(), "".getBytes()
				});
			}
			menuList.select(menuChoice);
		}
		menuList.activate();
		break;
	case 1:
		{
			drawTitledPanel(17, 66, 140, 110, null);
			BitmapFont font = largeFont;
			byte[][] text = wrapTextId(62, font, boxWidth);
			// In lite builds a played friendly swaps the intro text for message 40, and the flag
			// is cleared so this happens only once.
			if(Config.liteMode && liteMatchPlayed) {
				liteMatchPlayed = false;
				text = wrapTextId(40, font, boxWidth);
			}
			TextPanel panel = new TextPanel(this, -1, boxX, boxY, boxWidth, boxHeight, 17, new Object[] {
				font, text
			});
			panel.layout();
			addItem(panel);
			showRightKey();
			showLeftKey();
			break;
		}
	case 2:
		try {
			// Friendly match: choose own team, then the opponent, then the match menu
			switch(friendlyStep) {
			case -1:
				{
					// Lite-only intro step; the right key in handleSelection resets friendlyStep
					// to 0 and enters state 2 again.
					drawTitledPanel(17, 48, 140, 132, null);
					TextPanel panel = new TextPanel(this, 0, boxX, boxY, boxWidth, boxHeight, 17, new Object[] {
						smallFont, wrapTextId(39, smallFont, boxWidth)
					});
					panel.layout();
					addItem(panel);
					showRightKey();
					showLeftKey();
					if(menuList != null)
						menuList.setTitle(text(35));
					break stateSwitch;
				}
			// The step advances before team selection, because state 10 returns here through
			// confirmState and must resume at the next step.
			case 0:
				// This pass returns before the flag is set at the end of the method, so the picker
				// state that follows does the redraw.
				canvas.dirty = false;
				setDataDirectory("id");
				excludedTeam = -1;
				pickTitle = text(79);
				confirmState = state;
				friendlyStep++;
				changeState(10);
				return;
			case 1:
				// A cancelled pick, as the lite back key from the picker gives, ends the friendly
				// flow.
				if(pickedTeam == -1) {
					changeState(0);
					return;
				}
				friendlyStep++;
				excludedTeam = pickedTeam;
				// Loads the first pick as the player's team, with the player at home, and disables
				// that team for the opponent pick.
				loadTeam(pickedTeam);
				game.side = 0;
				pickTitle = text(80);
				confirmState = state;
				changeState(10);
				return;
			case 2:
				{
					if(pickedTeam == -1) {
						changeState(0);
						break;
					}
					// The second pick becomes the opponent.
					selectOpponent(pickedTeam);
					byte[] backLabel = text(0);
					if(Config.liteMode)
						backLabel = text(38);
					setMenu(new Object[] {
						backLabel, new Object[] {
							text(57), text(64), text(4)
						}, text(63), text(53)
					});
					showLeftKey();
					menuList.select(0);
					menuList.activate();
					// Step 3 lets the sub-screens opened from this menu (squad, badge, settings,
					// match) come back through previousState and only reactivate the menu.
					friendlyStep++;
					break stateSwitch;
				}
			case 3:
				menuList.activate();
				showLeftKey();
				break stateSwitch;
			default:
				break stateSwitch;
			}
			return;
		} catch(Exception e) {
			// An exception during the friendly setup ends this pass; the end of the method still
			// marks the canvas dirty.
			break;
		}
	case 3:
		// The league choice menu: handleSelection maps entry 0 to a new league through the mode
		// menu and entry 1 to continuing the saved one.
		if(menuList == null) {
			setMenu(new Object[] {
				text(42), text(43), text(44)
			});
			showLeftKey();
			menuList.select(0);
			menuList.activate();
		}
		break;
	case 4:
		{
			// Online results: start the loader, wait for the response, then show the table
			System.gc();
			Thread.yield();
			// Assigns the loader field before the thread starts, so the loader can tell whether it
			// is still the one being awaited.
			startLoader();
			// On timeout the rows and the loader are dropped under the lock, so a result that
			// arrives late is not kept.
			if(!waitForResponse(30000)) {
				synchronized(this) {
					pendingRows = null;
					loader = null;
				}
			}
			byte[][][] tableData = null;
			synchronized(this) {
				// Runs under the same lock the loader uses, so the rows are not changed while
				// collectRows converts them.
				if(pendingRows != null && pendingRows.size() > 0) {
					tableData = collectRows();
				} else {
					connectionFailed = true;
					Alert dlg = new Alert("Connection error", "Please try again later", null, AlertType.ERROR);
					// The user must dismiss the alert.
					dlg.setTimeout(Alert.FOREVER);
					Display.getDisplay(App.instance).setCurrent(dlg);
				}
			}
			System.gc();
			Thread.yield();
			// After a failure the flow goes back to the main menu, and resetConnection clears the
			// flags so the next visit starts clean.
			if(!connectionFailed) {
				drawTitledPanel(3, 28, 170, 169, toText("3D Goals"));
				if(tableData != null) {
					createTable();
					// The three null headers leave the columns without titles; the widths and
					// alignments come from collectRows.
					table.setData(tableData, new byte[][] {
						null, null, null
					}, columnWidths, columnAlignments, null, TableUtil.filled(6, tableData.length));
					// Leaves 5 px at each side, 32 px for the title above and 12 px below.
					table.setBounds(boxX + 5, boxY + 32, boxWidth - 10, boxHeight - 32 - 12);
					table.layout();
					table.scrollTo(0);
					table.select(0);
				}
				showLeftKey();
				// Sound is paused while the table shows and resumed when the back key leaves state
				// 4.
				if(App.sound != null)
					App.sound.pause();
				break;
			}
			changeState(0);
			resetConnection();
			break;
		}
	case 5:
		// The options menu is kept when present; optionsChoice restores the focus after returning
		// from a sub-screen.
		if(menuList == null) {
			setMenu(new Object[] {
				text(1), text(53), text(2), text(55)
			});
		}
		showLeftKey();
		menuList.select(optionsChoice);
		menuList.activate();
		break;
	case 6:
		// Game mode selection
		setMenu(new Object[] {
			text(45), text(50), text(49), text(46), text(47), text(48), text(51)
		});
		showLeftKey();
		menuList.select(0);
		menuList.activate();
		break;
	case 7:
		// Settings: sound, volume and the third option with its description
		drawTitledPanel(10, 33, 158, 167, text(53));
		selector = new Selector(this, new byte[][] {
			text(119), text(122), text(12)
		}, new byte[][][] {
			{
				text(120), text(121)
			}, {
				toText("1"), toText("2"), toText("3"), toText("4"), toText("5"), toText("6"), toText("7"), toText("8"), toText("9"), toText("10")
			}, {
				text(13), text(14)
			}
		}, loadImage(9), 50);
		// The selector is released in changeState only after its three values are read back.
		selector.style = 1;
		// Rows 0..2 map to soundSetting, volumeSetting and teamSetting, which are read back when
		// leaving state 7.
		selector.setValue(0, soundSetting);
		selector.setValue(1, volumeSetting);
		selector.setValue(2, teamSetting);
		// 88 is the middle of the 176-pixel width that drawResultPanel and the message box are
		// laid out in.
		selector.setPosition(88, boxY + 32, 17);
		selector.layout();
		addItem(selector);
		// Must come after selector.layout, because the panel and divider are placed below
		// selector.height.
		layoutDescription();
		addItem(descriptionPanel);
		showRightKey();
		break;
	case 8:
		showPanel(text(2), TextPanel.takeItems());
		showRightKey();
		break;
	case 9:
		TextPanel.addWrapped(helpText(0), 125);
		showPanel(text(55), TextPanel.takeItems());
		showRightKey();
		break;
	case 10:
		{
			// Team selection
			int teamCount = game.teamCount;
			// Lite builds offer only the first three teams.
			if(Config.liteMode)
				teamCount = 3;
			byte[][][] teamNames = new byte[1][teamCount][];
			for(int i = 0; i < teamCount; i++) {
				teamNames[0][i] = game.teams[i].name;
			}
			if(selector == null)
				selector = new Selector(this, -1, 0, new byte[][] {
					null
				}, teamNames, loadImage(9));
			selector.setPosition(88, 57, 17);
			// The team chosen in the previous step can't be picked again
			if(excludedTeam >= 0) {
				// The previous pick is disabled and the selector starts on the next team, wrapping
				// around. With 3 teams and excludedTeam 2 it starts on team 0.
				selector.rows[0].available[excludedTeam] = false;
				selector.setValue(0, (excludedTeam + 1) % teamCount);
			}
			selector.layout();
			showRightKey();
			if(menuList != null && friendlyStep != -1) {
				menuList.setTitle(pickTitle);
			}
			drawTitledPanel(15, 105, 144, 92, null);
			// The panel is inset 11 px on each side inside the box drawn above and starts with the
			// focused team's description; onItemChanged replaces it as the focus moves.
			TextPanel panel = new TextPanel(this, 0, boxX + 11, boxY + 14, boxWidth - 11 - 11, boxHeight - 14 - 14, 17, new Object[] {
				smallFont, wrapText(game.teams[selector.getValue(0)].description, smallFont, boxWidth - 11 - 11)
			});
			panel.layout();
			addItem(panel);
			showLeftKey();
			break;
		}
	case 11:
		// Squad table, rows can be swapped
		infoPanel.setItem(1, text(64));
		setTitle(game.club.name);
		// -1 means no row is marked for a swap yet.
		pickedRow = -1;
		createTable();
		fillSquadTable();
		table.layout();
		table.scrollTo(0);
		showRightKey();
		break;
	case 12:
		infoPanel.setItem(1, text(4));
		// The badge chooser and the preview badge share this y, which onItemChanged uses again
		// when redrawing.
		panelY = 124;
		loadImages(15, 16);
		showBadgeChooser(-1, 44, panelY, 0, 1);
		drawTitledPanel(44 - (selector.width >> 1) - 1, panelY - (selector.height >> 1) - 1, selector.width, selector.height, null);
		drawBadge(119, panelY, buffer, null);
		break;
	case 13:
		try {
			// League
			if(league != null && league.round == league.roundTotal) {
				// Season finished
				if(App.sound != null)
					App.sound.play(3, 1);
				// The summary always starts on its first page with the first option focused.
				seasonEndStep = 0;
				seasonEndFocus = 0;
				changeState(23);
				return;
			}
			switch(leagueStep) {
			case 0:
				{
					canvas.dirty = false;
					setDataDirectory("id");
					// Every case assigns an empty prefix, so the file name is id_league.bin in
					// each mode.
					String leaguePrefix = "";
					switch(Config.gameMode) {
					case 0:
						leaguePrefix = "";
						break;
					case 1:
						leaguePrefix = "";
						break;
					case 2:
						leaguePrefix = "";
						break;
					case 3:
						leaguePrefix = "";
						break;
					case 4:
						leaguePrefix = "";
						break;
					case 5:
						leaguePrefix = "";
						break;
					default:
						break;
					}
					String fileName = leaguePrefix + "id_league.bin";
					game.loadLeague(fileName, "de_en_es_fr_it_pt_ptbr_PF2011_1D_LEAGUE");
					league = (League) game.competition;
					// Moves to step 1 before opening the picker, since the picker returns by
					// entering this state again.
					leagueStep++;
					leagueChoice = 0;
					excludedTeam = -1;
					pickTitle = text(79);
					confirmState = state;
					changeState(10);
					return;
				}
			case 1:
				{
					if(pickedTeam == -1) {
						changeState(0);
						break;
					}
					closeMenu();
					loadTeam(pickedTeam);
					infoPanel.setItem(1, text(43));
					TextPanel.addLines(wrapText(joinText(formatText(82, league.name), game.club.name), smallFont, 125));
					TextPanel.lineBreak();
					TextPanel.addLines(wrapText(league.description, smallFont, 125));
					TextPanel.lineBreak();
					TextPanel.addLines(wrapText(formatText(83, objectiveText()), smallFont, 125));
					TextPanel.useFont(mediumFont);
					TextPanel.lineBreak();
					TextPanel.addObject(text(87));
					showPanel(text(81), TextPanel.takeItems());
					// League matches keep the skill row read-only, so this random value is the one
					// the first match uses.
					randomizeSkill();
					showRightKey();
					break stateSwitch;
				}
			case 2:
				setMenu(new Object[] {
					null, new Object[] {
						text(65), text(66), text(67), text(68)
					}, new Object[] {
						text(57), text(64), text(4), text(52)
					}, text(63), text(53), text(2)
				});
				// Finds the player's match, opponent and side for the current round and sets the
				// menu title from it.
				selectRound(league.round);
				// Restores the entry the player last used, such as the preview (7) or the match
				// (8).
				menuList.select(leagueChoice);
				menuList.activate();
				// Step 3 makes returns from sub-screens only reactivate this menu.
				leagueStep++;
				showLeftKey();
				break stateSwitch;
			case 3:
				menuList.activate();
				showLeftKey();
				break stateSwitch;
			case 4:
				{
					// Round info after loading a saved game
					leagueChoice = 0;
					// Resumed games show the round number as round + 1, so round 0 reads as 1.
					TextPanel.addLines(wrapText(joinText(joinText(formatText(89, league.name), toText((league.round + 1) + ". ")), game.club.name), smallFont, 125));
					TextPanel.lineBreak();
					TextPanel.addLines(wrapText(league.description, smallFont, 125));
					TextPanel.lineBreak();
					TextPanel.addLines(wrapText(formatText(83, objectiveText()), smallFont, 125));
					TextPanel.useFont(mediumFont);
					TextPanel.lineBreak();
					TextPanel.addObject(text(87));
					showPanel(text(88), TextPanel.takeItems());
					showRightKey();
					break stateSwitch;
				}
			default:
				break stateSwitch;
			}
			return;
		} catch(Exception e) {
			break;
		}
	case 14:
		// League fixtures: round list, then the matches of one round
		switch(fixturesStep) {
		// Step 0 lists all rounds, and step 1 shows the matches of selectedRow; handleSelection
		// switches between them by entering this state again.
		case 0:
			infoPanel.setItem(1, text(66));
			setTitle(text(112));
			createTable();
			table.setData(league.roundList(), new byte[][] {
				text(134), text(115)
			}, new int[] {
				2, 12
			}, new int[] {
				24, 17
			}, null, TableUtil.filled(6, league.roundTotal));
			table.layout();
			table.scrollTo(selectedRow);
			table.select(selectedRow);
			break;
		case 1:
			// Round indexes start at 0 and the title shows the round number from 1.
			drawTitledPanel(17, 49, 140, 132, roundText(selectedRow + 1));
			createTable();
			table.setData(league.roundFixtures(selectedRow), new byte[][] {
				text(113), text(114)
			}, new int[] {
				7, 7
			}, new int[] {
				24, 20
			}, null, TableUtil.filled(6, league.matchCount));
			table.layout();
			// Marks the player's match within that round.
			table.highlight(league.findMatch(selectedRow, (byte) game.playerTeam));
			break;
		default:
			break;
		}
		showLeftKey();
		break;
	case 15:
		{
			// League table
			infoPanel.setItem(1, text(67));
			setTitle(roundText(league.round + 1));
			int[] leagueWidths;
			// One value per table row, the same slot that other tables fill evenly with
			// TableUtil.filled; here the values are set in bands by position, with a separate band
			// for the last three teams.
			TableUtil.fillRange(leagueWidths = new int[game.teamCount], 12, 0, 1);
			TableUtil.fillRange(leagueWidths, 10, 1, 4);
			TableUtil.fillRange(leagueWidths, 8, 4, 6);
			TableUtil.fillRange(leagueWidths, 6, 6, game.teamCount - 3);
			TableUtil.fillRange(leagueWidths, 14, game.teamCount - 3, game.teamCount);
			createTable();
			table.setData(league.standingsTable(), new byte[][] {
				text(135), text(136), text(137), text(138), text(139), text(140), text(141), text(142), text(143)
			}, new int[] {
				2, 6, 2, 2, 2, 2, 2, 2, 2
			}, new int[] {
				24, 20, 24, 24, 24, 24, 24, 24, 24
			}, null, leagueWidths);
			table.layout();
			// Positions are 0-based; the player's row is both highlighted and focused.
			byte position = league.standings[game.playerTeam].position;
			table.highlight(position);
			table.select(position);
			showLeftKey();
			break;
		}
	case 16:
		// Results of the previous round
		if(league.round > 0) {
			// Results exist only after a round was played, so round 0 shows message 188 and
			// returns to resultsReturn.
			infoPanel.setItem(1, text(68));
			drawTitledPanel(17, 49, 140, 132, roundText(league.round));
			createTable();
			table.setData(league.previousResults(), new byte[][] {
				text(113), null, null, text(114)
			}, new int[] {
				6, 2, 2, 6
			}, new int[] {
				24, 24, 20, 20
			}, null, TableUtil.filled(6, league.matchCount));
			table.layout();
			table.highlight(league.findMatch(league.round - 1, (byte) game.playerTeam));
			showLeftKey();
			break;
		}
		showError(188, resultsReturn);
		break;
	case 17:
		// Match settings before kickoff
		drawResultPanel(matchTitle, -1, -1, 61);
		drawTitledPanel(17, 118, 140, 79, null);
		selector = new Selector(this, new byte[][] {
			text(124), text(15), text(123)
		}, new byte[][][] {
			{
				text(129), text(130), text(131), text(132), text(133)
			}, {
				text(16), text(18), text(17)
			}, {
				text(125), text(126), text(127), text(128)
			}
		}, loadImage(9), 66);
		selector.style = 1;
		centerWidget();
		selector.setValue(0, tierIndex);
		// Lite builds start on the one tier that onItemChanged lets through.
		if(Config.liteMode)
			selector.setValue(0, Config.liteTier);
		selector.setValue(1, scoringMode);
		selector.setValue(2, skillLevel);
		// The skill row is editable only for friendlies. changeState reads it back only when
		// skillEditable is set.
		selector.rows[2].editable = skillEditable;
		selector.layout();
		addItem(selector);
		showLeftKey();
		showRightKey();
		break;
	case 18:
		{
			// Hints shown before the match starts
			hintPage = 0;
			loadImage(17);
			byte helpPage;
			if(matchType == 0) {
				TextPanel.useFont(mediumFont);
				TextPanel.addLines(wrapText(choiceText(190, 13 + teamSetting), mediumFont, 125));
				TextPanel.lineBreak();
				// With teamSetting 1 the hints start at help page 4; previews always use page 3.
				helpPage = (byte) (3 + teamSetting);
			} else {
				helpPage = 3;
			}
			TextPanel.addWrapped(helpText(helpPage), 125);
			showPanel(text(189), TextPanel.takeItems());
			showRightKey();
			break;
		}
	case 19:
		// League match result
		switch(subState) {
		case 0:
			// round is advanced right after recording, so the title's roundText(league.round)
			// shows the round just played: recording round 0 makes round 1, shown as round 1.
			if(!resultRecorded) {
				league.recordResult(homeTeam, awayTeam);
				league.round++;
				resultRecorded = true;
				randomizeSkill();
			}
			drawResultPanel(joinText(joinText(text(69), toText(" ")), roundText(league.round)), homeTeam.goals, awayTeam.goals, 66);
			drawTitledPanel(17, 125, 140, 66, null);
			selector = new Selector(this, new byte[][] {
				text(117), text(116)
			}, loadImage(9), 55, -4);
			// Restores the option focused when the state was last left, which changeState saves in
			// resultFocus.
			selector.focus = resultFocus;
			selector.applyFocus();
			centerWidget();
			selector.layout();
			addItem(selector);
			showRightKey();
			break;
		case 1:
			// leaveDialog 1 selects the two-option dialog, save or quit, with no option to stay.
			leaveDialog = 1;
			changeState(24);
			return;
		default:
			break;
		}
		break;
	case 20:
		{
			// Match statistics
			infoPanel.setItem(1, text(117));
			setTitle(statsTitle);
			createTable();
			// The table's current row count is used as the least number of rows to build.
			byte[][][] statsRows = buildTable(table.rowCount);
			table.setData(statsRows, new byte[][] {
				null, text(113), text(114)
			}, new int[] {
				9, 8, 8
			}, new int[] {
				20, 17, 17
			}, null, TableUtil.filled(6, statsRows.length));
			table.layout();
			table.highlight(0);
			showLeftKey();
			break;
		}
	case 21:
		// Friendly match result
		switch(subState) {
		case 0:
			drawResultPanel(text(69), homeTeam.goals, awayTeam.goals, 66);
			drawTitledPanel(17, 125, 140, 66, null);
			selector = new Selector(this, new byte[][] {
				text(117), text(118)
			}, loadImage(9), 40, -4);
			centerWidget();
			selector.layout();
			addItem(selector);
			showRightKey();
			break;
		case 1:
			changeState(0);
			return;
		default:
			break;
		}
		break;
	case 23:
		// End of season summary
		infoPanel.setItem(1, text(90));
		switch(seasonEndStep) {
		case 0:
			{
				// position and objective are both 0-based, so an objective of 2 is met by
				// finishing third (position 2), while the text shows position + 1.
				byte position = league.standings[game.playerTeam].position;
				TextPanel.addLines(wrapText(joinText(formatText(91, objectiveText()), toText("" + (position + 1))), smallFont, 125));
				TextPanel.lineBreak();
				TextPanel.addLines(wrapText(text(92), smallFont, 125));
				TextPanel.lineBreak();
				TextPanel.useFont(mediumFont);
				TextPanel.addLines(wrapText(text(95), mediumFont, 125));
				if(position <= game.club.objective) {
					showPanel(text(93), TextPanel.takeItems());
					break;
				}
				showPanel(text(94), TextPanel.takeItems());
				break;
			}
		case 1:
			drawTitledPanel(26, 66, 123, 99, text(1));
			selector = new Selector(this, new byte[][] {
				text(67), text(96)
			}, loadImage(9), 55, -4);
			selector.style = 1;
			selector.setPosition(88, boxY + 32, 17);
			selector.focus = seasonEndFocus;
			selector.layout();
			addItem(selector);
			break;
		default:
			break;
		}
		showRightKey();
		break;
	case 24:
		{
			// Leaving the league: save / quit / stay dialog
			BitmapFont font = smallFont;
			byte[][][] leagueOptions = {
				{
					text(20), text(21), text(22)
				}, {
					text(20), text(21)
				}
			};
			byte[][] leaveText = wrapTextId(19, font, 112);
			// The height fits the wrapped text, one option image height per option and fixed
			// margins of 11, 13 and 13; half of it is taken from 117 to center the box.
			int titleHeight = font.measure(leaveText) + leagueOptions[leaveDialog].length * loadImage(9).getHeight() + 11 + 13 + 13;
			drawTitledPanel(22, 117 - (titleHeight >> 1), 132, titleHeight, null);
			addItem(new TextPanel(this, -1, boxX + 10, boxY + 13, boxWidth - 10 - 10, boxHeight - 13 - 13, 17, new Object[] {
				font, leaveText
			}));
			// The option list is chosen by leaveDialog, so the stay option appears only for dialog
			// 0.
			selector = new Selector(this, -1, 0, leagueOptions[leaveDialog], loadImage(9));
			selector.style = 1;
			selector.setPosition(88, boxY + boxHeight - selector.height - 13, 17);
			selector.layout();
			addItem(selector);
			break;
		}
	case 25:
		// Squad statistics of the season
		infoPanel.setItem(1, text(96));
		setTitle(game.club.name);
		createTable();
		table.setData(league.squadStats(), new byte[][] {
			text(135), text(23), text(24), text(71), text(25)
		}, new int[] {
			2, 2, 6, 3, 2
		}, new int[] {
			24, 24, 20, 24, 20
		}, null, TableUtil.filled(6, game.squadSize));
		table.layout();
		table.highlight(0);
		showLeftKey();
		break;
	case 31:
		{
			// Message box
			drawTitledPanel(176 - alertWidth >> 1, 220 - alertHeight >> 1, alertWidth, alertHeight, null);
			// Fills the box set up just above, inset by the margin at the sides and the padding
			// above and below.
			TextPanel alertPanel = new TextPanel(this, -1, boxX + alertMargin, boxY + alertPadding, boxWidth - alertMargin - alertMargin, boxHeight - alertPadding - alertPadding, 17, alertItems);
			alertPanel.layout();
			addItem(alertPanel);
			showRightKey();
			break;
		}
	case 32:
		try {
			// Team preview: choose a team, then show the hints and start
			switch(previewStep) {
			case 0:
				// Step 1 is also entered straight from the league menu with pickedTeam set in
				// advance, which skips the picker.
				canvas.dirty = false;
				setDataDirectory("id");
				previewStep++;
				excludedTeam = -1;
				pickTitle = text(79);
				confirmState = state;
				changeState(10);
				return;
			case 1:
				if(pickedTeam == -1) {
					// A cancelled pick returns to the state that opened the preview.
					changeState(previewReturn);
					return;
				}
				closeMenu();
				infoPanel.setItem(1, text(52));
				loadTeam(pickedTeam);
				game.side = 0;
				randomizeSkill();
				// The preview match returns to previewReturn, which is 0 from the main menu and 13
				// from the league.
				nextState = previewReturn;
				matchType = 1;
				changeState(18);
				break;
			default:
				break stateSwitch;
			}
			return;
		} catch(Exception e) {
			break;
		}
	default:
		break;
	}
	canvas.dirty = true;
	System.gc();
    }

    // Route menu selections and soft keys to state transitions
    public final void handleSelection() {
	// Each branch polls the widgets of the current state; a poll result of 0 or more means an item
	// was chosen or a key pressed.
	System.gc();
	switch(state) {
	case 0:
		{
			// Main menu; the item list differs per build, so map it to one index set
			int currentMenuItem;
			int menuItem = currentMenuItem = menuList.poll();
			if(!Config.liteMode && currentMenuItem != -1) {
				menuItem = currentMenuItem + 1;
			} else if(Config.liteMode && currentMenuItem != -1) {
				switch(currentMenuItem) {
				case 2:
					menuItem = 4;
					break;
				case 3:
					menuItem = 5;
					break;
				case 4:
					menuItem = 6;
					break;
				case 5:
					menuItem = 7;
					break;
				default:
					break;
				}
			}
			// Portal builds keep the raw index and the normal build adds one, so in the normal
			// build entry 1 becomes 2 and opens the league menu. In the lite build entry 2 becomes
			// 4 and opens the options, and entry 3 becomes 5 and exits.
			if(!Config.liteMode) {
				if(!Config.portalMode && currentMenuItem != -1)
					menuItem = currentMenuItem + 1;
				else
					menuItem = currentMenuItem;
			}
			switch(menuItem) {
			case 0:
				if(Config.portalMode)
					platformUrl = Config.portalUrl;
				if(Config.liteMode)
					platformUrl = Config.liteUrl;
				menuChoice = 0;
				changeState(1);
				if(menuList != null) {
					menuList.setTitle(text(35));
				}
				return;
			case 1:
				{
					menuChoice = 0;
					// menuChoice is the entry's position in the build's own list, hence the
					// per-build values.
					if(Config.liteMode)
						menuChoice = 1;
					if(Config.portalMode)
						menuChoice = 1;
					// Non-lite builds choose a game mode first, and afterMode 0 sends the mode
					// menu on to the friendly flow.
					boolean hasSelection = !Config.liteMode;
					if(hasSelection) {
						closeMenu();
						afterMode = 0;
						changeState(6);
						return;
					}
					// The lite build skips the mode menu, and step -1 shows its intro panel
					// first.
					Config.gameMode = 1;
					friendlyStep = 0;
					if(Config.liteMode)
						friendlyStep = -1;
					changeState(2);
					return;
				}
			case 2:
				closeMenu();
				menuChoice = 1;
				if(Config.liteMode)
					menuChoice = 2;
				if(Config.portalMode)
					menuChoice = 2;
				changeState(3);
				return;
			case 3:
				menuChoice = 2;
				if(Config.liteMode)
					menuChoice = 3;
				if(Config.portalMode)
					menuChoice = 3;
				closeMenu();
				afterMode = 2;
				changeState(6);
				return;
			case 4:
				closeMenu();
				menuChoice = 3;
				if(Config.liteMode)
					menuChoice = 2;
				if(Config.portalMode)
					menuChoice = 4;
				optionsChoice = 0;
				changeState(5);
				return;
			case 5:
				App.instance.exit();
				return;
			case 6:
				menuChoice = 5;
				if(Config.liteMode)
					menuChoice = 6;
				if(Config.portalMode)
					menuChoice = 6;
				platformUrl = managerServiceUrl;
				changeState(1);
				return;
			case 7:
				menuChoice = 6;
				if(Config.liteMode)
					menuChoice = 5;
				if(Config.portalMode)
					menuChoice = 7;
				closeMenu();
				changeState(4);
				return;
			case 8:
				leagueStep = 0;
				closeMenu();
				changeState(13);
				return;
			case 9:
				// Load the saved league
				try {
					DataInputStream in;
					if((in = openRecord("de_en_es_fr_it_pt_ptbr_PF2011GAM")) != null) {
						setDataDirectory("id");
						game.load(in);
						league = (League) game.competition;
						in.close();
						System.gc();
						drawClubBadge();
						leagueStep = 4;
						closeMenu();
						changeState(13);
						return;
					}
				} catch(Exception e) {
				}
				// Reached when there is no saved record or the load failed; message 210 returns to
				// this state.
				showError(210, state);
				return;
			case 11:
				changeState(7);
				return;
			case 12:
				TextPanel.addWrapped(helpText(1), 125);
				changeState(8);
				return;
			case 13:
				changeState(9);
				return;
			default:
				return;
			}
		}
	case 1:
		// The right key opens platformUrl and then quits the application.
		if(rightKey.poll() >= 0) {
			launchPlatformUrl();
			return;
		}
		if(leftKey.poll() >= 0) {
			changeState(0);
			return;
		}
		break;
	case 2:
		// The lite intro: the left key goes back, and the right key clears the panel and restarts
		// the friendly at the team pick.
		if(Config.liteMode && friendlyStep == -1) {
			updateItems();
			if(leftKey.poll() >= 0) {
				changeState(previousState);
				return;
			}
			if(rightKey.poll() >= 0) {
				clearItems(true);
				hideRightKey();
				friendlyStep = 0;
				changeState(2);
				return;
			}
			break;
		}
		switch(menuList.poll()) {
		case 1:
			changeState(11);
			return;
		case 2:
			changeState(12);
			return;
		case 3:
			// Start the friendly match
			closeMenu();
			// The menu is closed here, so step 2 makes the next entry into state 2 build it again.
			friendlyStep = 2;
			matchTitle = text(0);
			skillEditable = true;
			skillLevel = 0;
			nextState = 21;
			// The match settings' right key continues to confirmState, so settings are followed by
			// the hints and then the match.
			confirmState = 18;
			matchType = 0;
			// In lite builds the match returns to the info panel, which then shows the
			// played-match text and opens liteUrl.
			if(Config.liteMode) {
				liteMatchPlayed = true;
				platformUrl = Config.liteUrl;
				nextState = 1;
			}
			changeState(17);
			return;
		case 4:
			changeState(7);
			return;
		default:
			// The back key is ignored while the menu is still animating.
			if(leftKey.poll() >= 0 && menuList != null && !menuList.isAnimating()) {
				closeMenu();
				changeState(0);
				return;
			}
			break;
		}
		break;
	case 3:
		switch(menuList.poll()) {
		case 0:
			hideLeftKey();
			closeMenu();
			afterMode = 1;
			changeState(6);
			return;
		case 1:
			hideLeftKey();
			closeMenu();
			// Continue the saved league
			try {
				DataInputStream in;
				if((in = openRecord("de_en_es_fr_it_pt_ptbr_PF2011GAM")) != null) {
					// A saved league record starts with the game mode int written by the save
					// dialog, so it is read before game.load reads the rest.
					Config.gameMode = in.readInt();
					setDataDirectory("id");
					game.load(in);
					league = (League) game.competition;
					in.close();
					System.gc();
					drawClubBadge();
					leagueStep = 4;
					closeMenu();
					changeState(13);
					return;
				}
			} catch(Exception e) {
			}
			// Reached when there is no saved league or loading it failed.
			showError(210, state);
			return;
		default:
			if(leftKey.poll() >= 0 && !menuList.isAnimating()) {
				hideLeftKey();
				closeMenu();
				changeState(0);
				return;
			}
			break;
		}
		break;
	case 4:
		{
			// Stays -1 when no table was built, as after a connection failure.
			int resultRow = -1;
			if(table != null)
				resultRow = table.poll();
			if(resultRow >= 0) {
				// Open the link stored in the last column of the chosen row
				System.gc();
				Thread.yield();
				try {
					Thread.sleep(150L);
				} catch(Exception e) {
				}
				// The last column of each row carries the link; the bytes are turned back into a
				// String with the default encoding.
				String urlString = new String(table.cells[resultRow][tableColumns.length - 1]);
				try {
					// The viewer is given the current screen, presumably to return to when closed.
					resultForm = new LinkViewer(App.instance, Display.getDisplay(App.instance).getCurrent(), urlString, LinkViewer.resolve(urlString));
					resultForm.start();
					Display.getDisplay(App.instance).setCurrent(resultForm);
					return;
				} catch(Exception e) {
					synchronized(this) {
						Alert dlg = new Alert("Connection error", "Please try again later", null, AlertType.ERROR);
						dlg.setTimeout(Alert.FOREVER);
						Display.getDisplay(App.instance).setCurrent(dlg);
					}
					return;
				}
			}
			// Teardown before leaving: the table and items are freed, the flow returns to the
			// menu, the connection state is cleared and the sound resumes.
			if(leftKey.poll() >= 0) {
				hideLeftKey();
				if(table != null) {
					releaseTable();
				}
				clearItems(true);
				changeState(0);
				resetConnection();
				if(App.sound != null) {
					App.sound.resume();
					return;
				}
			}
			break;
		}
	case 5:
		switch(menuList.poll()) {
		case 0:
			optionsChoice = 0;
			hideLeftKey();
			changeState(7);
			return;
		case 1:
			optionsChoice = 1;
			hideLeftKey();
			TextPanel.addWrapped(helpText(1), 125);
			changeState(8);
			return;
		case 2:
			optionsChoice = 2;
			hideLeftKey();
			changeState(9);
			return;
		default:
			if(leftKey.poll() >= 0 && !menuList.isAnimating()) {
				hideLeftKey();
				closeMenu();
				changeState(0);
				return;
			}
			break;
		}
		break;
	case 6:
		{
			// Game mode chosen; items 4 and 5 are listed in swapped order
			int gameModeChoice;
			// Any other choice uses the menu index as the game mode, so index 2 gives mode 2.
			if((gameModeChoice = menuList.poll()) != -1) {
				switch(gameModeChoice) {
				case 4:
					Config.gameMode = 5;
					break;
				case 5:
					Config.gameMode = 4;
					break;
				default:
					Config.gameMode = gameModeChoice;
					break;
				}
				hideLeftKey();
				switch(afterMode) {
				case 0:
					friendlyStep = 0;
					changeState(2);
					return;
				case 1:
					leagueStep = 0;
					changeState(13);
					return;
				case 2:
					previewStep = 0;
					previewReturn = 0;
					changeState(32);
					break;
				default:
					break;
				}
				return;
			}
			// Back returns to the main menu for the friendly and preview flows and to the league
			// choice menu (3) for the league flow.
			if(leftKey.poll() >= 0 && !menuList.isAnimating()) {
				hideLeftKey();
				closeMenu();
				switch(afterMode) {
				case 0:
				case 2:
					changeState(0);
					break;
				case 1:
					changeState(3);
					return;
				default:
					break;
				}
			}
			return;
		}
	case 7:
		// Leaving through changeState reads the three selector values back into the settings
		// fields.
		updateItems();
		if(rightKey.poll() >= 0) {
			changeState(previousState);
			return;
		}
		break;
	case 8:
		updateItems();
		if(rightKey.poll() >= 0) {
			changeState(previousState);
			return;
		}
		break;
	case 9:
		updateItems();
		if(rightKey.poll() >= 0) {
			changeState(previousState);
			return;
		}
		break;
	case 10:
		{
			updateItems();
			selector.poll();
			if(rightKey.poll() >= 0) {
				// confirmState routes back to the state that asked for a team. That state reads
				// pickedTeam, and -1 means cancelled.
				pickedTeam = selector.getValue(0);
				changeState(confirmState);
				return;
			}
			if(leftKey.poll() >= 0) {
				// Cancelling tells the waiting flow step through pickedTeam -1.
				pickedTeam = -1;
				boolean showMainMenu = !Config.liteMode;
				// From the friendly, league or preview flows, non-lite builds discard the partly
				// set up game and go back to the game mode menu instead of that flow.
				if(showMainMenu && (previousState == 2 || previousState == 13 || previousState == 32)) {
					// Back to the game mode selection
					closeMenu();
					resetScene();
					opponent = null;
					league = null;
					game.reset();
					System.gc();
					Thread.yield();
					changeState(6);
					return;
				}
				changeState(previousState);
				return;
			}
			break;
		}
	case 11:
		{
			// First pick marks a row, second pick swaps the two players if their roles allow it
			int row;
			if((row = table.poll()) >= 0) {
				if(pickedRow >= 0) {
					// Roles of the marked and chosen players index the swapAllowed table; when it
					// forbids the pair, nothing changes and the first row stays marked.
					if(swapAllowed[game.club.player(pickedRow).role][game.club.player(row).role]) {
						// When the table permits it and the same row is chosen twice, the mark is
						// cleared without a swap.
						if(pickedRow != row) {
							game.club.swapPlayers(pickedRow, row);
							table.swapRows(pickedRow, row);
							table.scrollTo(row);
						}
						table.clearHighlight(pickedRow);
						pickedRow = -1;
					}
				} else {
					pickedRow = row;
					table.highlight(pickedRow);
				}
			}
			if(rightKey.poll() >= 0) {
				changeState(previousState);
				return;
			}
			break;
		}
	case 12:
		if(selector.poll() >= 0) {
			changeState(previousState);
			return;
		}
		break;
	case 13:
		if(menuList != null) {
			// League menu
			switch(menuList.poll()) {
			// Fixtures open on the current round.
			case 1:
				fixturesStep = 0;
				selectedRow = league.round;
				changeState(14);
				return;
			case 2:
				changeState(15);
				return;
			case 3:
				// The previous-results view returns here.
				resultsReturn = state;
				changeState(16);
				return;
			case 5:
				changeState(11);
				return;
			case 6:
				changeState(12);
				return;
			case 7:
				// The player's own team is preset below, so the preview skips the picker.
				leagueChoice = 7;
				closeMenu();
				leagueStep = 2;
				previewStep = 1;
				// The player's own team is passed in as the pick so the preview skips team
				// selection. previewReturn brings it back to the league menu.
				pickedTeam = game.playerTeam;
				previewReturn = state;
				changeState(32);
				return;
			case 8:
				leagueChoice = 8;
				closeMenu();
				leagueStep = 2;
				// The match settings title is the header's current title, the round text set by
				// selectRound.
				matchTitle = (byte[]) infoPanel.items[1];
				nextState = 19;
				confirmState = 18;
				// Cleared so that the result of this match is recorded once in state 19.
				resultRecorded = false;
				resultFocus = 0;
				matchType = 0;
				skillEditable = false;
				changeState(17);
				return;
			case 9:
				changeState(7);
				return;
			case 10:
				TextPanel.addWrapped(helpText(2), 125);
				changeState(8);
				return;
			default:
				break;
			}
		}
		// The intro panels wait for the right key, then step 2 builds the league menu by entering
		// this state again.
		if(leagueStep == 1 || leagueStep == 4) {
			updateItems();
			if(rightKey.poll() >= 0) {
				leagueStep = 2;
				changeState(state);
				return;
			}
		}
		// The focus is kept in leagueChoice so the menu reopens on the same entry if the player
		// stays.
		if(leftKey != null && leftKey.poll() >= 0 && !menuList.isAnimating()) {
			leagueChoice = menuList.getFocus();
			closeMenu();
			leagueStep = 2;
			hideLeftKey();
			// leaveDialog 0 selects the three-option dialog, which includes returning to the league.
			leaveDialog = 0;
			changeState(24);
			return;
		}
		break;
	case 14:
		switch(fixturesStep) {
		case 0:
			{
				int round;
				// Choosing a round opens its fixtures; back in step 1 returns to the list.
				if((round = table.poll()) >= 0) {
					selectedRow = round;
					fixturesStep++;
					changeState(state);
					return;
				}
				if(leftKey.poll() >= 0) {
					changeState(13);
					return;
				}
				break;
			}
		case 1:
			table.poll();
			if(leftKey.poll() >= 0) {
				fixturesStep--;
				changeState(state);
				return;
			}
			break;
		default:
			break;
		}
		return;
	case 15:
		table.poll();
		if(leftKey.poll() >= 0) {
			changeState(previousState);
			return;
		}
		break;
	case 16:
		if(table != null) {
			table.poll();
		}
		// Returns to the league menu or to the match result, whichever opened this view.
		if(leftKey.poll() >= 0) {
			changeState(resultsReturn);
			return;
		}
		break;
	case 17:
		updateItems();
		if(leftKey.poll() >= 0) {
			liteMatchPlayed = false;
			changeState(previousState);
			return;
		}
		if(rightKey.poll() >= 0) {
			// In lite builds the key stays disabled until the allowed tier is selected.
			if(Config.liteMode && !rightKey.enabled) {
				return;
			}
			changeState(confirmState);
			return;
		}
		break;
	case 18:
		updateItems();
		if(rightKey.poll() >= 0) {
			// First press shows the second hint page, the next one starts the match
			if(hintPage == 0) {
				hintPage++;
				releaseImage(17);
				clearItems(true);
				loadImage(18);
				TextPanel.addWrapped(helpText(5), 125);
				showPanel(text(189), TextPanel.takeItems());
				return;
			}
			// Layer 4 of the canvas holds the match engine.
			MatchEngine engine = (MatchEngine) canvas.layers[4];
			if(game.side == 0) {
				switch(matchType) {
				case 0:
					// The player plays home here: own team first, with sides 0 and 1, and
					// tierSizes turns the tier index into a size, so index 2 gives 7.
					engine.setupMatch(game.playerTeam, opponentIndex, 0, 1, teamSetting, tierSizes[tierIndex], scoringMode, skillLevel);
					break;
				case 1:
					engine.setupPreview(game.playerTeam, scoringMode, skillLevel);
					break;
				default:
					break;
				}
			} else {
				// With the player away, the teams and sides are swapped.
				engine.setupMatch(opponentIndex, game.playerTeam, 1, 0, teamSetting, tierSizes[tierIndex], scoringMode, skillLevel);
			}
			// nextState is where the match returns: 21 for friendlies, 19 for league matches,
			// previewReturn for previews.
			startMatch(nextState);
			return;
		}
		break;
	case 19:
		switch(selector.poll()) {
		case 0:
			statsTitle = text(10);
			changeState(20);
			return;
		case 1:
			// Previous results return to this result, and resultRecorded keeps it from being
			// counted again.
			resultsReturn = state;
			changeState(16);
			return;
		default:
			// The right key goes back to the league menu, which switches to the season summary
			// once the last round is played.
			if(rightKey.poll() >= 0) {
				changeState(13);
				return;
			}
			break;
		}
		break;
	case 20:
		table.poll();
		if(leftKey.poll() >= 0) {
			changeState(previousState);
			return;
		}
		break;
	case 21:
		switch(selector.poll()) {
		case 0:
			statsTitle = text(10);
			changeState(20);
			return;
		case 1:
			// Rematch
			infoPanel.setItem(1, text(0));
			// A rematch goes through the hints again and returns to this result screen.
			nextState = 21;
			changeState(18);
			return;
		default:
			if(rightKey.poll() >= 0) {
				changeState(0);
				return;
			}
			break;
		}
		break;
	case 23:
		// Page 0 is the season verdict and page 1 offers standings or squad statistics, which
		// return here through previousState.
		switch(seasonEndStep) {
		case 0:
			updateItems();
			if(rightKey.poll() >= 0) {
				seasonEndStep++;
				changeState(state);
				return;
			}
			break;
		case 1:
			{
				int option;
				if((option = selector.poll()) >= 0) {
					seasonEndFocus = selector.focus;
					switch(option) {
					case 0:
						changeState(15);
						return;
					case 1:
						changeState(25);
						return;
					default:
						break;
					}
				}
				if(rightKey.poll() >= 0) {
					changeState(0);
					return;
				}
				break;
			}
		default:
			break;
		}
		return;
	case 24:
		switch(selector.poll()) {
		case 0:
			{
				// Save the league and return to the main menu
				boolean success = false;
				// The record holds the game mode followed by the game data, the order the continue
				// path reads.
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				try {
					out.writeInt(Config.gameMode);
					game.save(out);
					success = saveRecord("de_en_es_fr_it_pt_ptbr_PF2011GAM", bytes.toByteArray());
				} catch(Exception e) {
				} finally {
					try {
						bytes.close();
					} catch(Exception e) {
					}
					try {
						out.close();
					} catch(Exception e) {
					}
					System.gc();
				}
				// Message 211 returns to the main menu.
				if(!success) {
					showError(211, 0);
					return;
				}
				break;
			}
		// Quitting without saving goes to the main menu below.
		case 1:
			break;
		// Stay exists only in the three-option dialog and returns to the league menu.
		case 2:
			changeState(13);
			return;
		default:
			return;
		}
		changeState(0);
		return;
	case 25:
		table.poll();
		if(leftKey.poll() >= 0) {
			changeState(previousState);
			return;
		}
		break;
	case 31:
		// The message box returns to the state passed to showError.
		if(rightKey.poll() >= 0) {
			changeState(returnState);
			return;
		}
		break;
	default:
		break;
	}
    }

    // Leave the current state (read back settings, free widgets), then enter the target
    private void changeState(int target) {
	// Cleanup depends on the state being left; values shown in selectors are read back before
	// releaseSelector frees them.
	System.gc();
	switch(state) {
	case 1:
		clearItems(true);
		hideRightKey();
		hideLeftKey();
		break;
	// Falls into the state 2 cleanup so the key state matches in both.
	case 10:
		releaseSelector();
		hideRightKey();
		clearItems(true);
		// falls through
	case 2:
		if(Config.liteMode) {
			clearItems(true);
			hideRightKey();
			hideLeftKey();
		} else {
			hideLeftKey();
		}
		break;
	case 7:
		// These become the values that saveSettings writes.
		soundSetting = selector.getValue(0);
		volumeSetting = selector.getValue(1);
		teamSetting = selector.getValue(2);
		descriptionPanel = null;
		releaseSelector();
		// falls through
	case 8:
	case 9:
		clearItems(true);
		hideRightKey();
		break;
	case 11:
		releaseTable();
		clearItems(true);
		hideRightKey();
		break;
	case 12:
		releaseImages(15, 16);
		releaseSelector();
		refreshBackground(true);
		drawClubBadge();
		break;
	case 13:
		clearItems(true);
		hideRightKey();
		hideLeftKey();
		releaseSelector();
		break;
	case 20:
		statsTitle = null;
		// falls through
	case 14:
	case 15:
	case 16:
	case 25:
		releaseTable();
		clearItems(true);
		hideLeftKey();
		break;
	case 17:
		// The tier and scoring choices are kept for the next match.
		tierIndex = selector.getValue(0);
		scoringMode = selector.getValue(1);
		// skillLevel is read back only for friendlies; league matches keep the randomized value.
		if(skillEditable)
			skillLevel = selector.getValue(2);
		clearItems(true);
		hideLeftKey();
		hideRightKey();
		break;
	case 18:
		releaseImages(17, 18);
		clearItems(true);
		hideRightKey();
		break;
	case 19:
		// Restored when state 19 is entered again after statistics or previous results.
		if(selector != null)
			resultFocus = selector.focus;
		releaseSelector();
		clearItems(true);
		hideRightKey();
		break;
	case 21:
	case 23:
		hideRightKey();
		// falls through
	case 24:
		releaseSelector();
		clearItems(true);
		break;
	case 31:
		clearItems(true);
		hideRightKey();
		alertItems = null;
		break;
	default:
		break;
	}
	System.gc();
	// previousState is set after teardown and before entering, so the target sees the state being
	// left; changeState(state) makes previousState equal to the state itself.
	previousState = state;
	enterState(target);
    }

    // React to a value change of a widget on the current screen
    public final void onItemChanged(Widget item, int direction) {
	// Called when a widget's value changes on the current screen.
	switch(state) {
	case 7:
		{
			int value = selector.getValue(selector.focus);
			switch(selector.focus) {
			case 0:
				// The sound toggle and volume changes are applied only when direction is 1; the
				// description panel is blanked for these rows.
				if(direction == 1 && App.sound != null)
					App.sound.toggle();
				if(descriptionPanel != null) {
					descriptionPanel.setItem(0, null);
					return;
				}
				break;
			case 1:
				if(direction == 1 && App.sound != null)
					App.sound.setVolume((value + 1) * 10);
				if(descriptionPanel != null) {
					descriptionPanel.setItem(0, null);
					return;
				}
				break;
			case 2:
				{
					// The description follows the selected value of the third row, so each value
					// has its own text.
					byte[] description = choiceText(value + 199, 201);
					descriptionPanel.setItem(0, wrapText(description, smallFont, descriptionWidth));
					descriptionPanel.refresh();
					canvas.dirty = true;
					break;
				}
			default:
				break;
			}
			return;
		}
	case 10:
		{
			// Show the description of the highlighted team
			TextPanel panel = (TextPanel) screenItems.elementAt(0);
			panel.setItem(1, wrapText(game.teams[selector.getValue(0)].description, smallFont, panel.width));
			panel.refresh();
			canvas.dirty = true;
			return;
		}
	case 12:
		// The focused entry of the badge chooser becomes the club's badge and is drawn again at
		// once.
		game.club.badge = (byte) ((Selector) item).focus;
		drawBadge(119, panelY, buffer, null);
		break;
	case 17:
		// Lite builds allow only Config.liteTier, so any other tier disables the start key.
		if(Config.liteMode && selector != null) {
			switch(selector.focus) {
			case 0:
				// Only the allowed tier lets the match start
				if(selector.rows != null && selector.rows[selector.focus].value == Config.liteTier) {
					canvas.dirty = true;
					rightKey.enabled = true;
					return;
				}
				canvas.dirty = true;
				rightKey.enabled = false;
				break;
			default:
				break;
			}
			return;
		}
		break;
	default:
		break;
	}
    }

    /**
     * Makes the given team the player's and redraws its badge in the header.
     */
    private static void loadTeam(int index) {
	game.selectTeam(index);
	drawClubBadge();
    }

    // Set the opponent team
    private void selectOpponent(int index) {
	// Keeps the index and the Team object consistent for the result panel and statistics.
	opponentIndex = index;
	opponent = game.teams[opponentIndex];
    }

    // Redraw the badge of the player's team
    private static void drawClubBadge() {
	BadgeSprites badges;
	// Does nothing without game data, a player team or loaded badge sprites; the badge is drawn at
	// three times its size.
	if(game != null && game.playerTeam >= 0 && (badges = (BadgeSprites) Assets.sprites[4]) != null) {
		badges.drawScaled(3.0F, 3.0F, game.playerTeam, 0, buffer);
		canvas.dirty = true;
	}
    }

    // Text for the club's season objective
    private static byte[] objectiveText() {
	byte objective;
	byte[] label;
	// 0 uses message 84, other objectives below three quarters of the team count are shown as a
	// position, and the rest use message 86. With 20 teams the limit is 20 / 4 * 3 = 15, so
	// objective 4 shows 5.
	if((objective = game.club.objective) == 0) {
		label = text(84);
	} else if(objective < game.teamCount / 4 * 3) {
		label = formatText(85, toText("" + (objective + 1)));
	} else {
		label = text(86);
	}
	return label;
    }

    // Draw both team badges and names, with the score when given
    private void drawResultPanel(byte[] title, int homeGoals, int awayGoals, int centerY) {
	if(title != null) {
		infoPanel.setItem(1, title);
	}
	clearScreen(220);
	BadgeSprites badges;
	// Sprite width and height are halved to center badges on their x positions and around centerY.
	int halfWidth = (badges = (BadgeSprites) Assets.sprites[4]).width >> 1;
	int halfHeight = badges.height >> 1;
	int top = centerY - (badges.heights[opponentIndex] >> 1) - halfHeight - 3;
	// The height reduces to centerY + halfHeight - top + font height - 2, enough to cover badges
	// and names.
	drawTitledPanel(0, top + 6, 176, centerY + halfHeight + halfHeight + 7 - halfHeight - 3 - top + largeFont.getHeight() - 6, null);
	int leftX;
	int rightX;
	// Without a score the badges sit at 44 and 132 with a long divider; with one they sit at 41
	// and 134 and the goals are drawn at 77 and 98.
	if(homeGoals == -1) {
		leftX = 44;
		rightX = 132;
		drawDivider(buffer, 70, centerY, 35, 1);
	} else {
		leftX = 41;
		rightX = 134;
		drawDivider(buffer, 85, centerY, 5, 1);
		largeFont.drawText(toText("" + homeGoals), 77, centerY, 3, false, buffer, 0);
		largeFont.drawText(toText("" + awayGoals), 98, centerY, 3, false, buffer, 0);
	}
	// When the player plays away, the badges and names swap sides, so the home team is always on
	// the left, matching the goal order.
	if(game.side != 0) {
		int swap = leftX;
		leftX = rightX;
		rightX = swap;
	}
	// The club's badge in the header again, over the panel that reaches under it.
	drawClubBadge();
	int badgeY = centerY - (halfHeight + 3);
	badges.draw(leftX - halfWidth, badgeY, game.playerTeam, 0, buffer);
	badges.draw(rightX - halfWidth, badgeY, opponentIndex, 0, buffer);
	int nameY = badgeY + (halfHeight + halfHeight + 7);
	largeFont.drawText(game.club.name, leftX, nameY, 17, false, buffer, 0);
	largeFont.drawText(opponent.name, rightX, nameY, 17, false, buffer, 0);
    }

    // Make the given round current: find the player's match, the opponent and the home/away side
    private void selectRound(int round) {
	// Scans the round's fixtures for the club's team id in the home (0) or away (1) slot and takes
	// the other slot as the opponent.
	league.round = round;
	for(int i = 0; i < league.matchCount; i++) {
		if(league.game.teams[league.fixtures[round][i][0]].id == league.game.club.id) {
			league.playerMatch = i;
			league.opponent = league.fixtures[round][i][1];
			break;
		}
		if(league.game.teams[league.fixtures[round][i][1]].id == league.game.club.id) {
			league.playerMatch = i;
			league.opponent = league.fixtures[round][i][0];
			break;
		}
	}
	selectOpponent(league.opponent);
	byte team = (byte) game.playerTeam;
	int match = league.findMatch(league.round, team);
	// Side 0 means the player is at home in this round's fixture.
	game.side = league.fixtures[league.round][match][0] == team ? 0 : 1;
	menuList.setTitle(formatText(6, toText("" + (league.round + 1))));
    }

    private static byte[] roundText(int round) {
	// Formats message 6 with the number as given; callers pass 1-based rounds.
	return formatText(6, toText("" + round));
    }

    // Show a message box and go back to the given state afterwards
    private void showError(int messageId, int returnTo) {
	byte[] message = text(messageId);
	// The box is centered within 176 by 220: (176 - 132) >> 1 = 22 across and (220 - 85) >> 1 = 67
	// down, since the shift binds after the subtraction. The text is wrapped to 132 - 10 - 10 =
	// 112 px.
	alertWidth = 132;
	alertHeight = 85;
	alertMargin = 10;
	alertPadding = 11;
	alertItems = new Object[] {
		mediumFont, wrapText(message, mediumFont, alertWidth - alertMargin - alertMargin)
	};
	returnState = returnTo;
	changeState(31);
    }

    /**
     * Any open menu and selector are disposed first; the main menu gets two extra images, the
     * listed flow states one set and all others a third.
     */
    private void setMenu(Object[] items) {
	closeMenu();
	releaseSelector();
	switch(state) {
	case 0:
		menuList = new MenuList(this, items, loadImage(10), loadImage(12), loadImage(13), infoPanel);
		return;
	case 2:
	case 3:
	case 4:
	case 5:
	case 6:
	case 13:
		menuList = new MenuList(this, items, loadImage(10), infoPanel);
		return;
	default:
		menuList = new MenuList(this, items, loadImage(9), infoPanel);
		return;
	}
    }

    /**
     * Safe to call with no menu open.
     */
    private void closeMenu() {
	if(menuList != null) {
		menuList.dispose();
		menuList = null;
	}
	System.gc();
	Thread.yield();
    }

    // Description panel and divider below the settings selector
    private void layoutDescription() {
	// For the settings box of width 158 the text is 132 wide, and the divider starts at 25% (39
	// px) and spans 50% (79 px).
	descriptionWidth = boxWidth - 26;
	descriptionPanel = new TextPanel(this, 0, boxX + 13, boxY + 32 + selector.height + 11, descriptionWidth, boxHeight - 32 - selector.height - 22, 17, new Object[] {
		null
	});
	drawDivider(buffer, boxX + boxWidth * 25 / 100, boxY + 32 + selector.height + 5, boxWidth * 50 / 100, 1);
    }

    private void centerWidget() {
	// Centers the selector both ways inside the current box.
	selector.setPosition(boxX + (boxWidth >> 1), boxY + (boxHeight >> 1), 3);
    }

    private void drawTitledPanel(int x, int y, int width, int height, byte[] title) {
	// setBox updates boxX, boxY, boxWidth and boxHeight, which the widgets placed after this call
	// are positioned from.
	super.setBox(x, y, width, height);
	PanelPainter.paint(x, y, width, height, title, width * 80 / 100, -1207955448, 536875016, buffer);
    }

    private void setTitle(byte[] title) {
	// Every titled screen uses the same large box.
	drawTitledPanel(12, 33, 151, 165, title);
    }

    private TextPanel showPanel(byte[] title, Object[] items) {
	setTitle(title);
	// Text panel inset 13 px at each side, starting 37 px below the box top to clear the title.
	TextPanel panel = new TextPanel(this, 1, boxX + 13, boxY + 21 + 16, boxWidth - 13 - 13, boxHeight - 21 - 16 - 16, 17, items);
	addItem(panel);
	return panel;
    }

    private void addItem(Widget item) {
	screenItems.addElement(item);
    }

    /**
     * With redraw set, the background and the club badge are painted again over the freed area.
     */
    private void clearItems(boolean redraw) {
	int size = screenItems.size();
	for(int i = 0; i < size; i++) {
		((Widget) screenItems.elementAt(i)).dispose();
	}
	screenItems.removeAllElements();
	if(redraw) {
		refreshBackground(true);
		drawClubBadge();
	}
    }

    private void updateItems() {
	int size = screenItems.size();
	for(int i = 0; i < size; i++) {
		((Widget) screenItems.elementAt(i)).poll();
	}
    }

    private void showLeftKey() {
	// Each call creates a new key, so the old one should be hidden first.
	leftKey = new SoftKey(this, 0, loadImage(6));
    }

    private void hideLeftKey() {
	if(leftKey != null) {
		leftKey.dispose();
		leftKey = null;
	}
    }

    private void showRightKey() {
	rightKey = new SoftKey(this, 1, loadImage(7));
    }

    private void hideRightKey() {
	if(rightKey != null) {
		rightKey.dispose();
		rightKey = null;
	}
    }

    // Match statistics table: team names, score, goal events, then the stat rows
    private byte[][][] buildTable(int minRows) {
	int eventRows;
	// Events are triples, so the event rows are the larger side's event count divided by 3, at
	// most 50. Rows 0 and 1 hold names and goals and the nine stat rows follow the events, giving
	// eventRows + 11: with 2 home goals and 1 away goal, eventRows is 2 and there are 13 rows.
	int rowTotal = (eventRows = Math.min(Math.max(homeTeam.events.size(), awayTeam.events.size()) / 3, 50)) + 11;
	byte[][][] rows = new byte[Math.max(rowTotal, minRows)][3][];
	MatchStats[] stats = {
		homeTeam, awayTeam
	};
	Team[] teams = {
		game.club, opponent
	};
	// Column 1 always shows the home side, which is the opponent when the player plays away.
	if(game.side != 0) {
		teams = new Team[] {
			opponent, game.club
		};
	}
	rows[0][0] = text(136);
	rows[1][0] = text(71);
	int row;
	rows[row = eventRows + 2][0] = text(72);
	rows[row++][0] = text(72);
	rows[row++][0] = text(73);
	rows[row++][0] = text(70);
	rows[row++][0] = text(77);
	rows[row++][0] = text(74);
	rows[row++][0] = text(78);
	rows[row++][0] = text(75);
	rows[row++][0] = text(76);
	rows[row][0] = text(8);
	for(int side = 0; side <= 1; side++) {
		int column = side + 1;
		Team team = teams[side];
		MatchStats stat = stats[side];
		rows[0][column] = team.name;
		rows[1][column] = toText("" + stat.goals);
		// Events are stored as triples: player, minute, own goal
		Vector events = stat.events;
		int index = 0;
		int eventRow = 2;
		while(index < events.size()) {
			int player = (Integer) events.elementAt(index++);
			int minute = (Integer) events.elementAt(index++);
			boolean ownGoal = (Boolean) events.elementAt(index++);
			Team scorerTeam = team;
			if(ownGoal) {
				// An own goal is listed under the side it counted for, while the player belongs to
				// the other team, hence side ^ 1.
				scorerTeam = teams[side ^ 1];
			}
			rows[eventRow++][column] = HudPanel.goalText(scorerTeam.player(player), minute, ownGoal);
		}
		int statRow = eventRows + 2;
		rows[statRow++][column] = toText(stat.possession + "%");
		rows[statRow++][column] = toText("" + stat.shots);
		rows[statRow++][column] = toText("" + stat.shotsOnTarget);
		rows[statRow++][column] = toText("" + stat.corners);
		rows[statRow++][column] = toText("" + stat.fouls);
		rows[statRow++][column] = toText("" + stat.offsides);
		rows[statRow++][column] = toText("" + stat.yellowCards);
		rows[statRow++][column] = toText("" + stat.redCards);
		rows[statRow][column] = toText("" + stat.saves);
	}
	return rows;
    }

    // Load fonts, images and the header panel
    public final void initialize() {
	try {
		System.gc();
		super.initialize();
		canvas.dirty = false;
		DataInputStream in;
		loadFonts(in = new DataInputStream(openResource("cfonts.bin")));
		in.close();
		System.gc();
		mediumFont = new BitmapFont(new Image[] {
			fontImage(1, 1), fontImage(1, 0)
		}, '!', loadResource("mfont.bin"), 12, 5.83F);
		// Medium and large fonts are created on each call because cleanup drops them, while the
		// rest is set up once.
		if(!initialized) {
			smallFont = new BitmapFont(new Image[] {
				fontImage(0, 1), fontImage(0, 0)
			}, '!', loadResource("sfont.bin"), 9, 4.74F);
			game = new GameData();
			Effects.init(64);
			Crowd.load();
			Camera.setMode(1);
			Scene.reset();
			Pitch.load();
			canvas.layers[3].setPhase(0);
			initialized = true;
		}
		loadBackground("bg");
		refreshBackground(false);
		// States that resume after a match restore its data before the state is rebuilt.
		switch(state) {
		case 13:
		case 19:
		case 21:
			restoreMatch();
			break;
		default:
			break;
		}
		drawClubBadge();
		largeFont = new BitmapFont(new Image[] {
			loadImage(3), loadImage(4)
		}, '!', loadResource("lfont.bin"), 12, 6.5F);
		initLayout();
		loadImages(5, 14);
		// Table rows are sized from the small font's height.
		TableUtil.configure(smallFont.getHeight(), smallFont.getHeight(), cellSizes, cellOffsets);
		loadSkin(1);
		Image infoIcon = loadImage(11);
		infoPanel = new TextPanel(this, 0, 49, 17, 123, largeFont.getHeight(), 20, new Object[] {
			largeFont, text(35), infoIcon
		});
		if(infoPanel == null)
			infoPanel = new TextPanel(this, -1, 49, 17, 123, largeFont.getHeight(), 20, new Object[] {
				largeFont, text(35)
			});
		Scene.reset();
		// Enters the current state directly, with none of changeState's teardown.
		enterState(state);
		if(App.sound != null) {
			App.sound.stop();
			App.sound.play(1, 0);
		}
	} catch(Throwable thrown) {
		throw sneakyThrow(thrown);
	}
    }

    // Column indexes of the online results table, from the app property
    private static int[] parseTableColumns() {
	try {
		// Expects comma-separated field indexes, such as "0, 3, 5" giving {0, 3, 5}; tokens are
		// trimmed. A missing property or a token that isn't a number raises an exception, and the
		// method returns null.
		String colConfig = App.instance.getAppProperty("GoalsHttpServiceTableColumns");
		int start = 0;
		Vector numList = new Vector();
		int commaIdx;
		do {
			if((commaIdx = colConfig.indexOf(",", start)) >= 0) {
				String token = colConfig.substring(start, commaIdx).trim();
				numList.addElement(new Integer(Integer.parseInt(token)));
				start = commaIdx + 1;
			} else {
				String token = colConfig.substring(start, colConfig.length()).trim();
				numList.addElement(new Integer(Integer.parseInt(token)));
			}
		} while(commaIdx >= 0);
		int[] cols = new int[numList.size()];
		for(int c = 0; c < numList.size(); c++) {
			cols[c] = ((Integer) numList.elementAt(c)).intValue();
		}
		return cols;
	} catch(Exception e) {
		return null;
	}
    }

    // Launch background loader to fetch table data
    private void startLoader() {
	// The field is set before the thread starts, so the loader can compare itself with it.
	new Thread(loader = new ResultsLoader(this)).start();
    }

    // Poll every 100 ms until the loader reports a response or about 31 seconds pass
    private boolean waitForResponse(int timeoutMs) {
	long startTime = System.currentTimeMillis() + 1000L;
	while(System.currentTimeMillis() - startTime <= 30000) {
		try {
			Thread.sleep(100L);
		} catch(Exception e) {
		}
		// responseReceived is read under the lock on each 100 ms poll; the loop leaves as soon as
		// it is set.
		synchronized(this) {
			if(!responseReceived)
				continue;
		}
		break;
	}
	return responseReceived;
    }

    // Split the response into rows (newline) of fields (semicolon)
    public static Vector parseRows(StringBuffer rawData) {
	// Fields end at ';' and rows at a newline. For "x1;y1\nx2;y2" the result is [[x1, y1], [x2,
	// y2]]. Parsing stops at a newline that no later ';' follows, so a final line without any ';'
	// gives no row.
	String response = rawData.toString();
	int rowStart = 0;
	int fieldEnd = 0;
	int rowIndex = 0;
	Vector result;
	(result = new Vector()).addElement(new Vector());
	if(response.length() < 10)
		return null;
	try {
		while(fieldEnd != response.length()) {
			int semicolonPos = response.indexOf(';', rowStart);
			if((response.indexOf('\n', rowStart) >= semicolonPos || response.indexOf('\n', rowStart) < 0) && semicolonPos >= 0) {
				fieldEnd = response.indexOf(';', rowStart);
				String field = response.substring(rowStart, fieldEnd).trim();
				((Vector) result.elementAt(rowIndex)).addElement(field);
				rowStart = fieldEnd + 1;
				continue;
			}
			if((fieldEnd = response.indexOf('\n', rowStart)) < 0)
				fieldEnd = response.length();
			String field = response.substring(rowStart, fieldEnd).trim();
			((Vector) result.elementAt(rowIndex)).addElement(field);
			int next;
			if((next = fieldEnd + 1) >= response.length() || response.indexOf(';', next) <= 0)
				return result;
			result.addElement(new Vector());
			rowIndex++;
			rowStart = fieldEnd + 1;
		}
		return result;
	} catch(Exception e) {
		return null;
	}
    }

    // Convert pendingRows into byte[][][] for the table and widen columns to fit
    private byte[][][] collectRows() {
	// Called under the lock; each displayed cell is taken from the source field that tableColumns
	// names.
	byte[][][] rows = null;
	try {
		if(tableColumns == null) {
			tableColumns = parseTableColumns();
			columnWidths = new int[tableColumns.length - 1];
			for(int i = 0; i < columnWidths.length; i++) {
				columnWidths[i] = 1;
			}
			columnAlignments = new int[tableColumns.length - 1];
			for(int i = 0; i < columnAlignments.length - 1; i++) {
				columnAlignments[i] = 17;
			}
			// Last column right-aligned
			columnAlignments[columnAlignments.length - 1] = 20;
		}
		int columnCount = tableColumns.length;
		rows = new byte[pendingRows.size()][columnCount][];
		for(int i = 0; i < pendingRows.size(); i++) {
			Vector srcRow = (Vector) pendingRows.elementAt(i);
			for(int c = 0; c < tableColumns.length; c++) {
				rows[i][c] = toText((String) srcRow.elementAt(tableColumns[c]));
				int widthHint;
				// The width hint is half the text length, plus one when that is 2 or less: 6
				// characters give 3, and 4 characters also give 3. Each column keeps its largest
				// hint; the link column has no width entry.
				if((widthHint = ((String) srcRow.elementAt(tableColumns[c])).length() >> 1) <= 2)
					widthHint++;
				if(c < columnWidths.length && widthHint > columnWidths[c])
					columnWidths[c] = widthHint;
			}
		}
		// The converted rows are removed and the reference dropped, so the same response is never
		// shown twice.
		while(pendingRows.size() > 0) {
			pendingRows.removeElementAt(0);
		}
		pendingRows = null;
	} catch(Exception e) {
		// A row with fewer fields than the columns gives no table, and the rows are dropped.
		rows = null;
		pendingRows = null;
	}
	return rows;
    }

    // Clear loading state and free connection resources
    private void resetConnection() {
	// Also closes any open link viewer, so the results screen can be entered again from a clean
	// state.
	pendingRows = null;
	responseReceived = false;
	connectionFailed = false;
	if(resultForm != null) {
		resultForm.close();
		resultForm = null;
	}
	System.gc();
	Thread.yield();
    }

    public final void cleanup() {
	// Frees the header, menu, table, selector, screen items, soft keys, fonts and images; items
	// are disposed without redrawing, since the screen is going away.
	if(App.sound != null) {
		App.sound.stop();
	}
	super.cleanup();
	queuedItems.removeAllElements();
	if(infoPanel != null) {
		infoPanel.dispose();
		infoPanel = null;
	}
	closeMenu();
	releaseTable();
	homeTeam = null;
	awayTeam = null;
	releaseSelector();
	clearItems(false);
	hideLeftKey();
	hideRightKey();
	descriptionPanel = null;
	alertItems = null;
	pickTitle = null;
	mediumFont = null;
	largeFont = null;
	cachedResource = null;
	releaseResources();
	releaseImages(4, 18);
	TableUtil.cache = null;
	System.gc();
	System.gc();
    }

    // Open the platform URL, then quit
    private void launchPlatformUrl() {
	try {
		// With no address set the application just exits; an exception from the request or the
		// exit is caught and ignored.
		if(platformUrl != null) {
			App.instance.platformRequest(platformUrl);
		}
		App.instance.exit();
	} catch(Exception e) {
	}
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	// The cast to T is unchecked and erased, so the original Throwable is thrown unchanged; the
	// return type only lets callers write throw, and the method never returns.
	throw (T) thrown;
    }
}
