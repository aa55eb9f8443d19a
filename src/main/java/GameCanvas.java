/*
 * Runs the whole game on one full-screen MIDP canvas. A worker thread started at the end of
 * initialize loops over updateInput, updateMovement and update, then repaints and waits out the
 * per-frame delay, while paint draws whatever scene GameState.state names and also advances
 * several scenes itself. Menus, help, options, splash and loading screens sit beside the stage
 * scenes, where a tile map decoded from MapData drives two actors, enemy regions and items placed
 * from a 3x3 picker. Stage events come from a byte script interpreted by runScript, which switches
 * scenes directly or through scheduleState, whose target paint enters one or two frames later.
 * State is shared through static GameState fields and the static actors, enemies and placedItems
 * arrays, and image arrays are allocated by callers, filled by loaders and nulled again when a
 * scene is left.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.io.ConnectionNotFoundException;

/**
 * The canvas is both the screen and the body of gameThread. Key callbacks run on the platform's
 * event thread and only set bits in keyState and releasedKeys, while all scene logic and drawing
 * happen inside run's loop.
 */
public final class GameCanvas extends Canvas implements Runnable {
  /**
   * Owning MIDlet, used for application properties, platformRequest, the version string and exit.
   */
  public cMidlet midlet;
  /**
   * Painter instance that also serves as the resource reader: openResource, loadImage,
   * closeResource, readBytes and nextInt are all called on it, so it must exist before any image
   * or map load.
   */
  public Painter loader;
  /**
   * Record-store wrapper. saveGame, loadGame and hasSave use store "a" for settings (slot 0) and
   * store "b" for progress (slot 1).
   */
  public Board board;
  public SoundManager sound;
  public Thread gameThread;
  /**
   * True only while initialize is building the canvas. During that time both key callbacks throw
   * away input by zeroing both masks.
   */
  public boolean initializing;
  /**
   * Bitmask of keys currently down, built from keyToBit values; updateInput tests it and then
   * zeroes it every tick.
   */
  public int keyState;
  public int releasedKeys;
  /**
   * Read from the Default-Cheat property. When set, every path that starts a fresh game gives each
   * of the three itemCounts 99 instead of 1.
   */
  public boolean cheatEnabled;
  /**
   * Minimum milliseconds per frame, indexed by gameSpeed, so gameSpeed must stay in 0..2.
   */
  public long[] delays = {100L, 70L, 10L};
  /**
   * Written first in settings slot 0 and read back by loadGame(0); nothing else in this class
   * changes it.
   */
  public int counter;
  public int languageIndex;
  /**
   * Index into delays, not a rate, so it must stay 0, 1 or 2. Options and the pause menu cycle it,
   * and slot 0 saves it.
   */
  public int gameSpeed;
  public static String versionText;
  public boolean forceSfc;
  public boolean running;
  /**
   * The view is set to the whole screen in initialize, so viewWidth equals screenWidth and
   * viewHeight equals screenHeight.
   */
  public int viewWidth;
  public int viewHeight;
  public int screenWidth;
  public int screenHeight;

  /**
   * Top-left corner for full-screen fills. Because the view is the whole screen, centerX -
   * viewWidth/2 is 0, and offsetY is 0 likewise.
   */
  public int offsetX;
  public int offsetY;

  public int centerX;
  public int centerY;

  /**
   * Number of whole 16-pixel cells that fit across and down the play area; drawing, scrolling and
   * centring all work from these.
   */
  public int viewColumns;
  public int viewRows;

  /**
   * Selected main-menu row, 0 to 6, or 0 to 7 when moreGames adds an extra row.
   */
  public int menuCursor;
  /**
   * Which new-game dialog state 13 shows: 0 none, 1 no-save notice, 2 overwrite question, 3 start
   * question.
   */
  public int newGameDialog;
  /**
   * Set by hideNotify and cleared by showNotify. While it is true, run neither updates nor
   * repaints.
   */
  public boolean hidden;
  /**
   * From the More-Games property. It adds a menu row and makes menu entry 6 call platformRequest.
   */
  public boolean moreGames;
  public String moreUrl = null;

  /**
   * Two figures. Index 0 is always present once a stage starts, and index 1 takes part only while
   * its active field is 1. The arrays are static so static helpers such as placeObject and
   * moveActor can reach them.
   */
  public static Actor[] actors = new Actor[2];
    /**
     * Region and figure records read from the stage blob by setupStage. Only the first
     * GameState.enemyCount entries are used.
     */
    public static Enemy[] enemies = new Enemy[30];

    /**
     * Nine item types times nine slots each. A type below 0 marks a free slot, and types 1 to 9
     * name the item.
     */
    public static Item[] placedItems = new Item[81];

    /**
     * Snapshot of placedItems taken by backupState and copied back by initLevel when a stage is
     * retried.
     */
    public static Item[] itemsBackup = new Item[81];
    /**
     * The image arrays below are allocated by whoever needs them, filled by the load methods or
     * loadImages steps, and released only by nulling the reference.
     */
    public Image[] menuImages;
    public Image[] gameOverImages;
    public Image[] iconImages;
    public Image[] helpObjectImages;
    public Image[] itemImages;
    public Image[] tileImages;
    public Image[] objectImages;
    /**
     * 61 player frames from "player": two blocks of 27, one per actor, plus frames 54 to 57 that
     * drawEnemies uses for enemy kind 6.
     */
    public Image[] playerImages;
    /**
     * 43 frames from the "ui" resource, covering the cursor, panels, count digits, object
     * animations and the result titles per language.
     */
    public Image[] spriteImages;
    public Image[] commonImages;
    public Image[] choiceIcons;
    public Image[] effect2Images;
    public Image[] ghostImages;
    public Image[] upperNumImages;
    public Image[] newNumImages;
    public Image[] gradeImages;
    public Image[] effectImages;
    public Image[] titleImages;
    public Image[] barImages;
    public Image[] introImages;
    public Image[] introUiImages;
  /**
   * Full-screen mode is set and the canvas made current before initialize reads its size.
   */
  public GameCanvas(cMidlet gameMIDlet) {

		midlet = gameMIDlet;

        setFullScreenMode(true);
        Display.getDisplay(gameMIDlet).setCurrent(this);
        initialize();
    }
    /**
     * Builds everything in a fixed order: storage, screen geometry, properties, loader, sound and
     * text, then the object pools, saved settings and logo, and finally the thread. The pools must
     * exist before the thread starts, because paint and update index them without null checks.
     */
    private void initialize(){
    	
		board = new Board();
		running = true;
		initializing = true;
		screenWidth = viewWidth = getWidth();
		// Blocks for one second between reading the width and reading the height.
		pause(1000L);
		screenHeight = viewHeight = getHeight();
		centerX = screenWidth >> 1;
		centerY = screenHeight >> 1;
		offsetX = centerX - (viewWidth >> 1);
		offsetY = centerY - (viewHeight >> 1);
		// Worked example for a 240x320 screen: centerX 120, viewColumns 15, viewRows (320-15)/16 =
		// 19; the 15 pixels taken off match the bottom text line at screenHeight - 15.
		viewColumns = screenWidth / 16;
		viewRows = (screenHeight - 15) / 16;
		// Property values are read here, but loadGame(0) further down overwrites gameSpeed and
		// languageIndex whenever the settings store exists.
		loadAppProperties();
		// The loader must exist before loadLogo and before any findResource call.
		loader = new Painter(this);
		sound = new SoundManager();
		// The Text instance is not kept in a field; the rest of the class reaches Text only
		// through static calls.
		new Text(this);
		// Key input is accepted again from here on, before the pools below are filled.
		initializing = false;
		menuCursor = 0;
		newGameDialog = 0;
		for (int i = 0; i < actors.length; i++) {
			actors[i] = new Actor();
		}

		for (int i = 0; i < enemies.length; i++) {
			enemies[i] = new Enemy();
		}

		for (int i = 0; i < placedItems.length; i++) {
			placedItems[i] = new Item();
		}

		for (int i = 0; i < itemsBackup.length; i++) {
			itemsBackup[i] = new Item();
		}

		// Sets GameState.startCount to 10 before saved settings are loaded.
		GameState.startCount = 10;
		// The return value is ignored. A missing settings store leaves the property values in
		// place.
		loadGame(0);
		// The three splash logos must be loaded before the splash scene is painted.
		loadLogo();
		// Scene 3 is the splash. changeState also zeroes stateTimer.
		changeState(3);
		// The thread starts last, so the first tick sees every field set.
		gameThread = new Thread(this);
		gameThread.start();
    }
    /**
     * Reads the JAD or manifest properties. Every result except More-Url is dereferenced straight
     * away, so Default-Cheat, Max-FPS, Force-Language, More-Games and Force-SFC must all be
     * present.
     */
    private void loadAppProperties() {
		if (midlet.getAppProperty("Default-Cheat").equals("ON")) {
			cheatEnabled = true;
		} else {
			cheatEnabled = false;
		}

		// Max-FPS is parsed as the index into delays. For example, "1" gives at least 70 ms per
		// frame.
		gameSpeed = Integer.parseInt(midlet.getAppProperty("Max-FPS"));
		// Codes map to EN 0, DE 1, FR 2, IT 3, ES 4 and PT 5, the same order as the loading labels
		// in paint. Any other code leaves languageIndex at its default of 0.
		forceLanguage = midlet.getAppProperty("Force-Language");
		if (forceLanguage.compareTo("EN") == 0) {
			languageIndex = 0;
        } else if (forceLanguage.compareTo("FR") == 0) {
            languageIndex = 2;
        } else if (forceLanguage.compareTo("DE") == 0) {
            languageIndex = 1;
        } else if (forceLanguage.compareTo("ES") == 0) {
            languageIndex = 4;
        } else if (forceLanguage.compareTo("IT") == 0) {
            languageIndex = 3;
        } else if (forceLanguage.compareTo("PT") == 0) {
            languageIndex = 5;
        }
        if (midlet.getAppProperty("More-Games").equals("ON")) {
            moreGames = true;
        } else {
            moreGames = false;
        }
        // Passed to platformRequest by main-menu entry 6 when moreGames is set.
        moreUrl = midlet.getAppProperty("More-Url");
        if (midlet.getAppProperty("Force-SFC").equals("ON")) {
            forceSfc = true;
        } else {
            forceSfc = false;
        }
    }

    /**
     * Called by the platform on its event thread. It only ORs bits into the masks, which the game
     * thread reads and clears in updateInput.
     */
    public final void keyPressed(int keyCode) {
        if (initializing) {
            releasedKeys = 0;
            keyState = 0;
        } else {
            // keyState holds keys that are down and releasedKeys holds keys released since they were
            // last pressed. A press clears that key's release bit.
            keyState |= keyToBit(keyCode);
            releasedKeys &= ~keyToBit(keyCode);
        }
    }

    /**
     * Mirror of keyPressed: the release bit is set and the down bit cleared for the key.
     */
    public final void keyReleased(int keyCode) {
        if (initializing) {
            releasedKeys = 0;
            keyState = 0;
        } else {
            releasedKeys |= keyToBit(keyCode);
            keyState &= ~keyToBit(keyCode);
        }
    }


    // Maps a key code to its bit in the key state masks.
    private static int keyToBit(int keyCode) {
        int bit = 0;
        // Codes -1 to -7 get bits 8192 to 524288, doubling each step. Number keys 1 to 9 get 4 to
        // 1024, star gets 2048, pound 4096 and 0 gets 2. Any other code gives 0 and so changes
        // neither mask, and bit 1 is never produced. From updateInput's use, 8192 and 16384 move
        // cursors up and down, 32768 and 65536 left and right, 131072 and 262144 confirm, and
        // 524288 backs out.
        switch (keyCode) {
            case -1:
                bit = 8192;
                break;

            case -2:
                bit = 16384;
                break;

            case -3:
                bit = 32768;
                break;

            case -4:
                bit = 65536;
                break;

            case -5:
                bit = 131072;
                break;

            case -6:
                bit = 262144;
                break;

            case -7:
                bit = 524288;
                break;

            case KEY_NUM1:
                bit = 4;
                break;

            case KEY_NUM2:
                bit = 8;
                break;

            case KEY_NUM3:
                bit = 16;
                break;

            case KEY_NUM4:
                bit = 32;
                break;

            case KEY_NUM5:
                bit = 64;
                break;

            case KEY_NUM6:
                bit = 128;
                break;

            case KEY_NUM7:
                bit = 256;
                break;

            case KEY_NUM8:
                bit = 512;
                break;

            case KEY_NUM9:
                bit = 1024;
                break;

            case KEY_POUND:
                bit = 4096;
                break;

            case KEY_STAR:
                bit = 2048;
                break;

            case KEY_NUM0:
                bit = 2;
                break;
        }
        return bit;
    }
    /**
     * Raw Force-Language property value, kept only for the comparisons in loadAppProperties.
     */
    public static String forceLanguage = null;
    /**
     * Draws one frame for GameState.state. Several cases also move the scene on, such as splash
     * timing, loading steps and transitions, so scene logic is split between paint, updateInput
     * and update. Cases that break instead of return reach the end of the method, which does
     * nothing more.
     */
    public final void paint(Graphics g) {
		switch (GameState.state) {
		// State 0 is the transition scene used by scheduleState. subState 1 waits a frame for most
		// targets, and subState 0 draws the world and the cursor and then enters pendingState.
		case 0:
			switch (GameState.subState) {
			case 0:
				drawWorld(g, true);
				drawCursor(g);
				changeState(GameState.pendingState);
				return;
			case 1:
				// Targets 1, 14 and 2 are entered on this same paint. Any other target passes
				// through subState 0 first, and target 29 also restores the stage through
				// initLevel. For example, scheduleState(29) runs initLevel on one paint and enters
				// 29 on the next.
				if (GameState.pendingState != 1 && GameState.pendingState != 14 && GameState.pendingState != 2) {
					switch (GameState.pendingState) {
					case 29:
						initLevel();
						break;
					default:
						break;
					}
					GameState.subState = 0;
					break;
				}
				changeState(GameState.pendingState);
				return;
			default:
				break;
			}
			return;

		// Reached when code assigns 1 directly, as the back key in newGameDialog 3 does.
		// changeState(1) instead rebuilds a stage and runs its script.
		case 1:
			Painter.fillRect(g, offsetX, offsetY, screenWidth, screenHeight, 16777215);
			switch (languageIndex) {
			case 0:
				Text.drawString(g, centerX, screenHeight - 75, "LOADING", 0, 0);
				break;
			case 1:
				Text.drawString(g, centerX, screenHeight - 75, "LADEN", 0, 0);
				break;
			case 2:
				Text.drawString(g, centerX, screenHeight - 75, "CHARGEMENT", 0, 0);
				break;
			case 3:
				Text.drawString(g, centerX, screenHeight - 75, "CARICAMENTO", 0, 0);
				break;
			case 4:
				Text.drawString(g, centerX, screenHeight - 75, "CARGANDO", 0, 0);
				break;
			case 5:
				Text.drawString(g, centerX, screenHeight - 75, "CARREGANDO", 0, 0);
				break;
			default:
				break;
			}
			// The bar is 150 px. The white part grows 2 px per frame, and loadResources opens the
			// intro at step 74, when the white part is 148 px wide.
			Painter.fillRect(g, centerX - 75, screenHeight - 60 + 5, 150, 13, 255);
			Painter.fillRect(g, centerX - 75, screenHeight - 60 + 5, loadProgress * 2, 13, 16777215);
			loadResources(loadProgress);
			loadProgress++;
			return;

		// States 3 to 13 and 42 only draw here. Their keys are handled in updateInput under the
		// same numbers.
		case 3:
			drawSplash(g);
			return;
		case 4:
			drawLanguageSelect(g);
			return;
		case 5:
			drawSoundPrompt(g);
			return;
		case 6:
			drawTitlePage(g);
			return;
		case 7:
			drawMainMenu(g);
			return;
		case 8:
			drawOptionsScreen(g);
			return;
		case 9:
			drawHelpScreen(g);
			return;
            case 10:
            drawRecordsScreen(g);
            return;
            case 11:
                drawAboutScreen(g);
                return;
            case 12:
                drawExitConfirm(g);
               return;
            case 13:
                drawNewGamePrompt(g);
                return;
            // State 14 draws nothing. updateInput moves it on in the same tick if the stage script
            // left the scene there.
            case 14:
                return;
            // Title card for opcode 98: stateTimer starts at the script byte plus 10 and counts
            // down one per frame, and the script resumes once it reaches 0.
            case 15:
                switch (GameState.subState) {
                    case 0:
                    case 1:
                        drawTitleBox(g);
                        break;
                    default:
                        break;
                }
                GameState.stateTimer--;
                if (GameState.stateTimer <= 0) {

                    runScript(0);
                    return;
                }
                break;
            // Message scene set by opcode 16. Stage 56 shows no bottom bar or softkey labels,
            // matching updateInput, where the pound key does nothing at stage 56.
            case 16:
                drawTerrain(g);
                drawWorld(g, false);
                drawSpeakerPanel(g);
                drawMessage(g);
                if (GameState.stage != 56) {
                    drawBottomBar(g);
                    Text.selectFont(0);
                    Text.drawString(g, 5, screenHeight - 15, Text.getString(141, textData), 1, 0);
                    Text.drawString(g, screenWidth - 5, screenHeight - 15, Text.getString(142, textData), 2, 0);
                    return;
                }
                break;
            // Confirmation dialog. drawLabel picks the question from subState, and subState 6
            // hides the right-hand label.
            case 17:
                drawSpeakerPanel(g);
                drawLabel(g);
                drawBottomBar(g);
                Text.selectFont(0);
                Text.drawString(g, 5, screenHeight - 15, Text.getString(138, textData), 1, 0);
                if (GameState.subState != 6) {
                    Text.drawString(g, screenWidth - 5, screenHeight - 15, Text.getString(139, textData), 2, 0);
                    return;
                }
                break;

		case 18:
			drawWorld(g, true);
			if (GameState.stateTimer <= 8) {
				// Timer values 0-2, 3-5 and 6-8 pick sprites 32, 33 and 34. Values 9-12 show
				// sprite 35, and at 13 the state moves to 19.
				g.drawImage(spriteImages[32 + GameState.stateTimer / 3],
						screenWidth / 2 - spriteImages[32 + GameState.stateTimer / 3]
								.getWidth() / 2, screenHeight / 2
								- spriteImages[32 + GameState.stateTimer / 3]
										.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(spriteImages[35], screenWidth / 2
						- spriteImages[35].getWidth() / 2, screenHeight / 2
						- spriteImages[35].getHeight() / 2, Graphics.TOP | Graphics.LEFT);
			}

			drawTopBar(g);
			// changeState(18) zeroes stateTimer, so this sequence always takes 13 paints before
			// play scene 19.
			GameState.stateTimer++;
			if (GameState.stateTimer >= 13) {
				changeState(19);
				return;
			}
			break;

		// Play scenes redraw the terrain and then repaint any edge strip exposed since the last
		// recorded scroll position, in the direction it moved.
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
			drawTerrain(g);
			if (GameState.scrollX > GameState.lastScrollX) {
				drawMapEdge(g, 1, GameState.scrollX - GameState.lastScrollX);
			} else if (GameState.scrollX < GameState.lastScrollX) {
				drawMapEdge(g, 3, GameState.lastScrollX - GameState.scrollX);
			}
			if (GameState.scrollY > GameState.lastScrollY) {
				drawMapEdge(g, 2, GameState.scrollY - GameState.lastScrollY);
			} else if (GameState.scrollY < GameState.lastScrollY) {
				drawMapEdge(g, 0, GameState.lastScrollY - GameState.scrollY);
			}
			drawWorld(g, false);
			drawTopBar(g);
			// Only scene 19 shows the centred hint on the bottom bar.
			if (GameState.state == 19) {
				drawBottomBar(g);
				Text.selectFont(0);
				Text.drawString(g, centerX, screenHeight - 15, Text.getString(140, textData), 0, 0);
				return;
			}
			break;

            // stateTimer counts paints and stops at 10. The speaker panel and prompt appear when
            // it reaches 2, the same value at which updateInput starts accepting a retry.
            case 25:
                GameState.stateTimer++;
			if (GameState.stateTimer == 0) {
				drawWorld(g, false);
			} else if (GameState.stateTimer == 2) {
				drawSpeakerPanel(g);
				Text.selectFont(1);
				Text.prepareLines(62, 22, 60, 15, textData);
				Text.drawLines(g, 10, screenHeight - 45 - 15, 2, Text.currentPage, 1);
				drawBottomBar(g);
				Text.selectFont(0);
				Text.drawString(g, 5, screenHeight - 15 + 1, Text.getString(141, textData), 1, 0);
			}
			drawTopBar(g);
			if (GameState.stateTimer > 10) {
				GameState.stateTimer = 10;
				return;
			}
			break;
		// Results screen on black. At animStep 12 or later, drawFaceAnimation runs a second time
		// after drawResults.
		case 26:
			Painter.fillRect(g, offsetX, offsetY, screenWidth, screenHeight, 0);
			drawResults(g);
			if (GameState.animStep >= 12) {
				drawFaceAnimation(g);
				return;
			}
			break;

		case 28:
			drawGameOverScreen(g);
			return;

            // Placement scene: moves the cursor, animates tiles, centres the view on the cursor's
            // cell, redraws the map and HUD, and counts the timer down.
            case 29:
            moveCursor();
            animateTiles();

            centerView(GameState.cursorColumn * 16, GameState.cursorRow * 16);
            drawTerrain(g);

                if (GameState.scrollX > GameState.lastScrollX)
                    drawMapEdge(g, 1, GameState.scrollX - GameState.lastScrollX);
                else
                if (GameState.scrollX < GameState.lastScrollX)
                    drawMapEdge(g, 3, GameState.lastScrollX - GameState.scrollX);
                if (GameState.scrollY > GameState.lastScrollY)
                    drawMapEdge(g, 2, GameState.scrollY - GameState.lastScrollY);
                else
                if (GameState.scrollY < GameState.lastScrollY)
                    drawMapEdge(g, 0, GameState.lastScrollY - GameState.scrollY);
                // Recorded here because update() stores the scroll only for scenes 19 to 23.
                GameState.lastScrollX = GameState.scrollX;
                GameState.lastScrollY = GameState.scrollY;
                drawWorld(g, false);
                drawCursor(g);
                drawTopBar(g);
                drawBottomBar(g);
                updateTimer();
                Text.selectFont(0);
                // The pound-key hint and arrow show only below stage 58, the same limit handleKeys
                // uses before opening the prize wheel.
                if (GameState.stage < 58) {
                    drawDownArrow(g);
                    Text.drawString(g, screenWidth - 2, screenHeight - 15 + 1, Text.getString(144, textData), 2, 0);
                }
                Text.drawString(g, centerX, screenHeight - 15 + 1, Text.getString(143, textData), 0, 0);
                return;

            // Prize wheel (scene 30) drawn over the world. The timer keeps running.
            case 30:
                drawWorld(g, false);
                drawChoicePanel(g);
                updateTimer();
                drawTopBar(g);
                return;

            // Item picker (scene 31): the 3x3 grid and the description of the selected item.
            case 31:
                drawWorld(g, false);
                drawSidePanel(g);
                drawItemDescription(g);
                updateTimer();
                drawTopBar(g);
                return;

            case 32:
                drawEndingPage(g);
                return;

            case 33:
                drawIntroPage(g);
                return;

            // Pause menu over the terrain, entered from placement or when the canvas returns from
            // hiding.
            case 36:
                drawTerrain(g);
                drawTopBar(g);
                drawMenu(g);
                return;

		// Opcode 1 enters this state. It draws the scene once without the cursor and then queues
		// pendingState 2, which runs the script again on a later paint.
		case 40:
			drawTerrain(g);
			drawObjects(g);
			drawItems(g);
			drawEnemies(g);
			drawActors(g);
			drawViewMargins(g);
			GameState.state = 0;
			GameState.subState = 0;
			GameState.pendingState = 2;
			return;

            // Loading screen for stage images. Each paint runs one loadImages step, and step 15
            // schedules the next scene.
            case 41:
                drawLoading(g);
                break;
		case 42:
			drawMoreGamesScreen(g);
			return;

		default:
			break;
		}
	}
    
    /**
     * Per-tick logic for the moving scenes, called from run before each repaint. States 19, 20 and
     * 23 run the actor simulation, 21 is a script wait and 22 is a fade.
     */
    private void update() {
        switch (GameState.state) {
        case 19:
        case 20:
        case 23:
            updateActors();
            updateTileMarks();
            animateTiles();
            // The view follows the active actor before state transitions and region scripts run.
            centerView(actors[GameState.activeActor].x, actors[GameState.activeActor].y);
            updateActorStates();
            applyTileEffects();
            // Both actors are tested every tick. A region script may change the scene during the
            // loop.
            for (int i = 0; i < 2; i++)
            {
                checkRegion(i);
            }
            GameState.lastScrollX = GameState.scrollX;
            GameState.lastScrollY = GameState.scrollY;
            return;

        case 21:
            // stateTimer comes from opcode 97. Resuming once it drops below 0 takes the value plus
            // one ticks, so 5 resumes on the sixth tick.
            GameState.stateTimer--;
            if (GameState.stateTimer < 0)
                runScript(0);
            break;

        case 22:
            // The decrement runs before updateFadeOut, so an area of height 4 resumes the script
            // on the fifth tick, and height 0 resumes on the first.
            GameState.fadeTimer--;
            updateFadeOut();
            if (GameState.fadeTimer <= 0)
            {
                runScript(0);
            }
            GameState.lastScrollX = GameState.scrollX;
            GameState.lastScrollY = GameState.scrollY;
            return;

        default:
            break;
        }
    }

    // One step of the new-game loading screen (state 1); once the bar is full the intro story opens.
    private void loadResources(int step) {
        // Only a step of 74 or more acts, which is the 75th loading frame.
        if (step >= 74) {
            setScene(0);
        }
    }

    // Opcode 32 enters state 22 with stateTimer 0: the fade of its area then lasts one tick per
    // row of the area before the script goes on.
    private void updateFadeOut() {
        // The post-increment means only the first call after opcode 32 sees 0 and loads the area
        // height.
        if (GameState.stateTimer++ == 0) {
            GameState.fadeTimer = GameState.areaHeight;
        }
    }

    /**
     * Options row 0 to 2. The field is static, so the row stays selected between visits.
     */
    public static int selectedColumn = 0;
    /**
     * 0 shows the topic list, and 1 to 6 show a topic page.
     */
    public static int helpTopic = 0;
    /**
     * List row in topic 0, and sub-page 0 to 4 in topics 5 and 6.
     */
    public static int helpCursor = 0;

    /**
     * The three splash logos, nulled by releaseLogo once the splash ends.
     */
    public Image[] logoImages = new Image[3];
	/**
	 * Shared by two loaders: state 1 draws 2 px per step and finishes at step 74, and state 41
	 * draws 10 px per step up to step 15. Every path into them resets it to 0.
	 */
	public int loadProgress = 0;

/**
 * The one loaded text set, in the current language. Each load method replaces it, so a screen
 * needs the right set loaded before it draws text entries.
 */
public static byte[] textData = null;
	
    public final void run() {
        // The loop runs only while running is true. initialize sets it to true, and
        // clearing it ends the thread.
        while(running){
            // Update and paint run inside synchronized(this). The key callbacks are not
            // synchronized and may set bits at any moment.
            synchronized (this) {
                // While hidden is set, no update or repaint happens and the thread only yields.
                if(!hidden){
                    long currentTime = System.currentTimeMillis();
                                   // The frame deadline comes from delays, so gameSpeed 1 gives a
                                   // frame at least 70 ms long.
                                   long timeoutTime = currentTime + delays[gameSpeed];
                                   // Order within a tick: keys first, then scripted movement, then
                                   // scene logic, then drawing.
                                   updateInput();
                                   updateMovement();
                                   update();
                                   
                                   repaint(0, 0, screenWidth, screenHeight);
                                   // serviceRepaints waits for paint to finish, so state changes
                                   // made in paint take effect before the next tick.
                                   serviceRepaints();
                
                                   // Yields in a loop until the deadline. A frame that already
                                   // took longer than the delay does not wait at all.
                                   while (System.currentTimeMillis() < timeoutTime){
                                       Thread.yield();
                                   }
                } else {
                    Thread.yield();
                }
            }
        }
    }

   // Handles the pressed keys for the current screen state, then clears them.
   private void updateInput() {
      // Shared counter for the image and item loops in the cases below.
      int i = 0;
      // Each case tests keyState against masks built from keyToBit bits: 393216 is either confirm
      // bit (131072 or 262144), 524288 is back, 8192 and 16384 are up and down, 32768 and 65536
      // are left and right, and 32800, 65664 and 393280 add number keys 4, 6 and 5 to left, right
      // and confirm.
      switch(GameState.state) {
      case 4:
         // Language screen: confirm loads the menu text in the chosen language and moves to the
         // sound prompt, and left or right cycle languageIndex through 0 to 5.
         if ((this.keyState & 393216) != 0) {
            this.loadMenuData(this.languageIndex);
            GameState.state = 5;
         } else if ((this.keyState & 32800) != 0) {
            --this.languageIndex;
            if (this.languageIndex < 0) {
               this.languageIndex = 5;
            }
         } else if ((this.keyState & 65664) != 0) {
            ++this.languageIndex;
            if (this.languageIndex > 5) {
               this.languageIndex = 0;
            }
         }
         break;
      // Sound prompt: confirm switches sound on and the back bit switches it off. Both then load
      // the title images and show title page 6.
      case 5:
         if ((this.keyState & 393216) != 0) {
            GameState.soundOn = 1;
            this.freeTitleImages();
            // Fresh arrays are made only after freeTitleImages and before loadTitleImages. Both sound
            // choices take this path, and only the sound-on branch plays sound 0.
            this.titleImages = new Image[4];
            this.commonImages = new Image[4];
            this.loadTitleImages();
            GameState.state = 6;
            this.playSound(0, false);
         } else if ((this.keyState & 524288) != 0) {
            GameState.soundOn = 0;
            this.freeTitleImages();
            this.titleImages = new Image[4];
            this.commonImages = new Image[4];
            this.loadTitleImages();
            GameState.state = 6;
         }
         break;
      case 6:
         // The title page waits only for key 5 (bit 64), then swaps to menu images and stops the
         // title music.
         if ((this.keyState & 64) != 0) {
            this.freeTitleImages();
            this.releaseMenuImages();
            this.menuImages = new Image[11];
            this.loadMenuImages();
            GameState.state = 7;
            this.stopSound();
         }
         break;
      case 7:
         if ((this.keyState & 393216) != 0) {
            // menuCursor picks the main menu entry. The last index is 7 when moreGames and 6
            // otherwise, so entry 7 exists only while moreGames.
            switch (this.menuCursor) {
            case 0:
               // Slot 1 decides both entries. With a save, entry 0 continues and entry 1 asks
               // before overwriting (newGameDialog 2). Without one, entry 0 shows newGameDialog 1 and entry
               // 1 goes straight to newGameDialog 3.
               if (this.hasSave(1)) {
                  // Continue: loads progress from slot 1, resets the retry count and refills the
                  // clock. For example, a 3-minute stage gives timeLimit 180 s and 180000 ms.
                  // State 41 then loads images, and returnState 1 makes its last step start the
                  // saved stage.
                  this.loadGame(1);
                  GameState.retryCount = 0;
                  GameState.timeLimit = StageData.timeLimits[GameState.stage - 1] * 60;
                  GameState.timeLeftMillis = GameState.timeLimit * 1000;
                  GameState.returnState = 1;
                  this.loadProgress = 0;
                  GameState.returnState = 1;
                  GameState.state = 41;
               } else {
                  this.newGameDialog = 1;
                  GameState.state = 13;
               }
               break;
            case 1:
               if (this.hasSave(1)) {
                  this.newGameDialog = 2;
                  GameState.state = 13;
               } else {
                  this.newGameDialog = 3;
                  GameState.state = 13;
               }
               break;
            case 2:
               // Options screen; selectedColumn keeps its last value.
               GameState.state = 8;
               break;
            case 3:
               // Help starts on the topic list with row 0 selected and help text loaded into
               // textData.
               helpTopic = 0;
               helpCursor = 0;
               GameState.state = 9;
               this.loadHelpData(this.languageIndex);
               break;
            case 4:
               // Records screen: "newnum" digits are loaded for drawRightAlignedNumber, and
               // loadGame(1) fills stage and score for display. Without a progress store the
               // current values are shown.
               this.newNumImages = new Image[10];
               // Images are taken out of the loader before closeResource() is called on it; the help
               // topics below follow the same order.
               this.findResource("newnum");

               for(i = 0; i < 10; ++i) {
                  this.newNumImages[i] = this.loader.loadImage(i);
               }

               this.loader.closeResource();
               this.loadGame(1);
               GameState.state = 10;
               break;
            case 5:
               // The version string is read each time About opens and is drawn by drawAboutScreen.
               versionText = this.midlet.getAppProperty("MIDlet-Version");
               GameState.state = 11;
               this.loadAboutData(this.languageIndex);
               break;
            case 6:
               // With moreGames set, entry 6 passes moreUrl to platformRequest and then exits. If
               // the request throws, state 42 is shown instead and the application keeps running.
               if (this.moreGames) {
                  try {
                     this.midlet.platformRequest(this.moreUrl);
                     GameState.state = 42;
                  } catch (ConnectionNotFoundException ex) {
                     GameState.state = 42;
                     return;
                  } catch (Exception ex) {
                     GameState.state = 42;
                     return;
                  }

                  this.midlet.exit();
               } else {
                  GameState.state = 12;
               }
               break;
            case 7:
               GameState.state = 12;
            }
         } else if ((this.keyState & 8192) != 0) {
            // Up and down wrap at either end, over 0 to 7 with the extra row and 0 to 6 without
            // it.
            --this.menuCursor;
            if (this.menuCursor < 0) {
               if (this.moreGames) {
                  this.menuCursor = 7;
               } else {
                  this.menuCursor = 6;
               }
            }
         } else if ((this.keyState & 16384) != 0) {
            ++this.menuCursor;
            if (this.moreGames) {
               if (this.menuCursor > 7) {
                  this.menuCursor = 0;
               }
            } else if (this.menuCursor > 6) {
               this.menuCursor = 0;
            }
         }
         break;
      // In this state selectedColumn 0 is language, 1 is sound and 2 is gameSpeed, each cycled by bits
      // 32768 and 65536. Back saves to slot 0 before returning to the menu.
      case 8:
         // Back writes counter, gameSpeed and languageIndex to slot 0, then reloads the menu text
         // in a possibly new language.
         if ((this.keyState & 524288) != 0) {
            this.saveGame(0);
            this.loadMenuData(this.languageIndex);
            GameState.state = 7;
         } else if ((this.keyState & 8192) != 0) {
            --selectedColumn;
            if (selectedColumn < 0) {
               selectedColumn = 2;
            }
         } else if ((this.keyState & 16384) != 0) {
            ++selectedColumn;
            if (selectedColumn > 2) {
               selectedColumn = 0;
            }
         } else if ((this.keyState & 32768) != 0) {
            // Left steps the value down: the language wraps 5 to 0, sound toggles, and speed wraps
            // 0 to 2. Right steps the other way, and sound toggles on either key.
            if (selectedColumn == 0) {
               --this.languageIndex;
               if (this.languageIndex < 0) {
                  this.languageIndex = 5;
               }
            } else if (selectedColumn == 1) {
               if (GameState.soundOn == 0) {
                  GameState.soundOn = 1;
               } else {
                  GameState.soundOn = 0;
               }
            } else {
               --this.gameSpeed;
               if (this.gameSpeed < 0) {
                  this.gameSpeed = 2;
               }
            }
         } else if ((this.keyState & 65536) != 0) {
            if (selectedColumn == 0) {
               ++this.languageIndex;
               if (this.languageIndex > 5) {
                  this.languageIndex = 0;
               }
            } else if (selectedColumn == 1) {
               if (GameState.soundOn == 0) {
                  GameState.soundOn = 1;
               } else {
                  GameState.soundOn = 0;
               }
            } else {
               ++this.gameSpeed;
               if (this.gameSpeed > 2) {
                  this.gameSpeed = 0;
               }
            }
         }
         break;
      case 9:
         // Help screen: helpTopic 0 is the topic list with helpCursor 0..5, and helpTopics 1..6 each
         // show one topic.
         if ((this.keyState & 393216) != 0) {
            // Confirm on the list opens topic helpCursor + 1. Topics 5 and 6 also load their
            // pictures first.
            switch (helpTopic) {
            case 0:
               if (helpCursor == 0) {
                  Text.currentPage = 0;
                  helpTopic = 1;
               } else if (helpCursor == 1) {
                  helpTopic = 2;
               } else if (helpCursor == 2) {
                  Text.currentPage = 0;
                  helpTopic = 3;
               } else if (helpCursor == 3) {
                  Text.currentPage = 0;
                  helpTopic = 4;
               } else if (helpCursor == 4) {
                  // Topic 4 loads nine images from the "item" resource and topic 5 loads tile and
                  // object images. Both reset helpCursor to 0 because inside those topics it becomes
                  // the entry index, cycled over 0..4.
                  this.itemImages = new Image[9];
                  this.findResource("item");

                  for(i = 0; i < 9; ++i) {
                     this.itemImages[i] = this.loader.loadImage(i);
                  }

                  this.loader.closeResource();
                  Text.currentPage = 0;
                  helpTopic = 5;
                  helpCursor = 0;
               } else if (helpCursor == 5) {
                  // Topic 6 uses 12 icons picked from the "tile" sheet and 3 from the "object"
                  // sheet.
                  this.iconImages = new Image[12];
                  this.helpObjectImages = new Image[3];
                  this.loadTileImages();
                  this.loadObjectImages();
                  Text.currentPage = 0;
                  helpTopic = 6;
                  helpCursor = 0;
               }
            case 1:
            case 2:
            default:
               break;
            }
         } else if ((this.keyState & 524288) != 0) {
            // Back from a topic restores helpCursor to that topic's row in the list, so the list
            // cursor stays put, and frees whatever that topic loaded.
            switch (helpTopic) {
            // Help text replaced textData, so leaving the list reloads the menu text.
            case 0:
               GameState.state = 7;
               this.loadMenuData(this.languageIndex);
               break;
            case 1:
               helpTopic = 0;
               helpCursor = 0;
               break;
            case 2:
               helpTopic = 0;
               helpCursor = 1;
               break;
            case 3:
               helpTopic = 0;
               helpCursor = 2;
               break;
            case 4:
               Text.currentPage = 0;
               helpTopic = 0;
               helpCursor = 3;
               break;
            case 5:
               Text.currentPage = 0;
               helpTopic = 0;
               if (this.itemImages != null) {
                  this.itemImages = null;
               }

               helpCursor = 4;
               break;
            case 6:
               Text.currentPage = 0;
               helpTopic = 0;
               helpCursor = 5;
               this.releaseTileImages();
            }
         } else if ((this.keyState & 8192) != 0) {
            // Up and down move only the topic list cursor. Inside a topic they do nothing.
            switch (helpTopic) {
            case 0:
               --helpCursor;
               if (helpCursor < 0) {
                  helpCursor = 5;
               }
            default:
               break;
            }
         } else if ((this.keyState & 16384) != 0) {
            switch (helpTopic) {
            case 0:
               ++helpCursor;
               if (helpCursor > 5) {
                  helpCursor = 0;
               }
            default:
               break;
            }
         } else if ((this.keyState & 32768) != 0) {
            switch (helpTopic) {
            case 3:
            case 4:
               // Only text topics 3 and 4 page through Text, wrapping between 0 and lastPage.
               --Text.currentPage;
               if (Text.currentPage < 0) {
                  Text.currentPage = Text.lastPage;
               }
               break;
            case 5:
               --helpCursor;
               if (helpCursor < 0) {
                  helpCursor = 4;
               }
               break;
            case 6:
               --helpCursor;
               if (helpCursor < 0) {
                  helpCursor = 4;
               }
            }
         } else if ((this.keyState & 65536) != 0) {
            switch (helpTopic) {
            case 3:
            case 4:
               ++Text.currentPage;
               if (Text.currentPage > Text.lastPage) {
                  Text.currentPage = 0;
               }
               break;
            case 5:
               ++helpCursor;
               if (helpCursor > 4) {
                  helpCursor = 0;
               }
               break;
            case 6:
               ++helpCursor;
               if (helpCursor > 4) {
                  helpCursor = 0;
               }
            }
         }
         break;
      case 10:
         // Back from records frees the digit images loaded for that screen.
         if ((this.keyState & 524288) != 0) {
            if (this.newNumImages != null) {
               this.newNumImages = null;
            }

            GameState.state = 7;
         }
         break;
      case 11:
         if ((this.keyState & 524288) != 0) {
            GameState.state = 7;
            this.loadMenuData(this.languageIndex);
         }
         break;
      case 12:
         // Confirm writes the settings to slot 0 and exits; back returns to the menu.
         if ((this.keyState & 393216) != 0) {
            this.saveGame(0);
            this.midlet.exit();
         } else if ((this.keyState & 524288) != 0) {
            GameState.state = 7;
         }
         break;
      case 13:
         // newGameDialog picks the dialog: 1 only acknowledges, 2 asks once and then moves on to 3, and
         // 3 starts a new game at stage 1.
         if ((this.keyState & 393216) != 0) {
            switch (this.newGameDialog) {
            case 1:
               GameState.state = 7;
               this.newGameDialog = 0;
               break;
            case 2:
               GameState.state = 13;
               this.newGameDialog = 3;
               break;
            case 3:
               // Fresh game: stage 1 with its own time limit, one of each of the three itemCounts
               // (99 with the cheat), then state 41 with returnState 58. Loading step 15 then sets
               // stage 58 and schedules scene 14.
               GameState.stage = 1;
               GameState.timeLimit = StageData.timeLimits[GameState.stage - 1] * 60;
               GameState.timeLeftMillis = GameState.timeLimit * 1000;

               for(i = 0; i < 3; ++i) {
                  GameState.itemCounts[i] = 1;
               }

               if (this.cheatEnabled) {
                  for(i = 0; i < 3; ++i) {
                     GameState.itemCounts[i] = 99;
                  }
               }

               this.releaseMenuImages();
               this.loadProgress = 0;
               GameState.returnState = 58;
               GameState.state = 41;
            }
         } else if ((this.keyState & 524288) != 0 && this.newGameDialog != 1) {
            if (this.newGameDialog == 2) {
               GameState.state = 7;
               this.newGameDialog = 0;
            } else if (this.newGameDialog == 3) {
               this.loadProgress = 0;
               this.releaseMenuImages();
               GameState.state = 1;
            }
         }
         break;
      case 14:
         // gameMode 1 goes back to the menu. Otherwise the confirm dialog opens with subState 6.
         if (GameState.gameMode == 1) {
            this.scheduleState(7);
         } else {
            GameState.subState = 6;
            this.changeState(17);
         }
         break;
      case 16:
         // Pound skips messages. At stages 58 to 61 it leads to the menu or to confirm subState 8.
         // Below stage 58 it resumes the script over and over, skipping every message, until the
         // script enters placement scene 29.
         if ((this.keyState & 4096) != 0) {
            if (GameState.stage == 56) {
               return;
            }

            if (58 <= GameState.stage && GameState.stage < 62) {
               if (GameState.gameMode == 1) {
                  this.scheduleState(7);
               } else {
                  GameState.subState = 8;
                  this.changeState(17);
               }
            } else if (GameState.stage < 58) {
               while(GameState.state != 29) {
                  this.runScript(0);
               }
            }
         } else if ((this.keyState & 393280) != 0) {
            // Confirm or key 5 turns the page; on the last page it resumes the script and resets
            // the page for the next message.
            if (Text.currentPage < Text.lastPage) {
               ++Text.currentPage;
            } else {
               this.runScript(0);
               Text.currentPage = 0;
            }
         }
         break;
      case 17:
         // Left, right, 4 or 6 flip confirmChoice between 0 and 1.
         if ((this.keyState & 98464) != 0) {
            if (GameState.confirmChoice == 0) {
               GameState.confirmChoice = 1;
            } else {
               GameState.confirmChoice = 0;
            }
         } else if ((this.keyState & 524288) != 0) {
            // Back mostly returns to the scene that opened the dialog: subState 0 to placement 29,
            // 1 to play 19, 2 to scene 23. Other subStates carry out their own action.
            switch (GameState.subState) {
            case 0:
               GameState.state = 29;
               break;
            case 1:
               GameState.state = 19;
               break;
            case 2:
               GameState.state = 23;
               break;
            case 3:
               GameState.stage = 1;
               GameState.retryCount = 0;
               GameState.timeLimit = StageData.timeLimits[GameState.stage - 1] * 60;
               GameState.timeLeftMillis = GameState.timeLimit * 1000;

               for(i = 0; i < 3; ++i) {
                  GameState.itemCounts[i] = 1;
               }

               if (this.cheatEnabled) {
                  for(i = 0; i < 3; ++i) {
                     GameState.itemCounts[i] = 99;
                  }
               }

               this.saveGame(1);
               this.loadIntroData(this.languageIndex);
               GameState.subState = 0;
               Text.currentPage = 0;
               this.scheduleState(33);
               break;
            case 4:
               this.scheduleState(7);
               break;
            case 5:
            default:
               break;
            case 6:
               if (GameState.gameMode == 1) {
                  this.loadMenuData(this.languageIndex);
                  this.menuCursor = 0;
                  GameState.state = 7;
               } else {
                  this.setScene(0);
                  Text.currentPage = 0;
                  GameState.points += 3;
                  ++GameState.stage;
                  GameState.stage = 1;
                  GameState.subState = 0;
                  GameState.state = 33;
               }
               break;
            case 7:
               this.loadMenuData(this.languageIndex);
               this.releaseGameOverImages();
               this.menuImages = new Image[11];
               this.loadMenuImages();
               GameState.state = 7;
               break;
            case 8:
               GameState.state = 16;
               GameState.needsRedraw = 1;
               this.computeTotal();
            }
         } else if ((this.keyState & 393280) != 0) {
            // Confirm with choice 0 carries out the subState's action. Choice 1, handled further
            // down, mostly does what the back key does.
            if (GameState.confirmChoice == 0) {
               switch (GameState.subState) {
               case 0:
                  // From placement: scene 18 snapshots the layout and animates into play.
                  this.changeState(18);
                  break;
               case 1:
                  // From play: each retry is counted, and scheduleState(29) runs initLevel, which
                  // restores the snapshot taken on entering scene 18.
                  ++GameState.retryCount;
                  this.scheduleState(29);
                  break;
               case 2:
                  if (GameState.nextState == 7) {
                     this.scheduleState(7);
                  } else {
                     this.loadIntroData(this.languageIndex);
                     GameState.subState = 0;
                     Text.currentPage = 0;
                     this.scheduleState(33);
                  }
                  break;
               case 3:
                  GameState.stage = 1;
                  GameState.retryCount = 0;
                  GameState.timeLimit = StageData.timeLimits[GameState.stage - 1] * 60;
                  GameState.timeLeftMillis = GameState.timeLimit * 1000;

                  for(i = 0; i < 3; ++i) {
                     GameState.itemCounts[i] = 1;
                  }

                  if (this.cheatEnabled) {
                     for(i = 0; i < 3; ++i) {
                        GameState.itemCounts[i] = 99;
                     }
                  }

                  this.saveGame(1);
                  // Resets progress to stage 1, saves it, then sets stage 58 with gameMode 0 and
                  // the first stage's time limit, and queues scene 14, which sets stage 58 up.
                  GameState.gameMode = 0;
                  GameState.timeLimit = StageData.timeLimits[0] * 60;
                  GameState.timeLeftMillis = GameState.timeLimit * 1000;
                  GameState.stage = 58;
                  this.scheduleState(14);
                  break;
               case 4:
                  GameState.subState = 0;
                  GameState.nextState = 33;
                  this.changeState(17);
                  break;
               case 5:
                  this.scheduleState(7);
                  break;
               case 6:
                  // Adds 3 points and moves to the next stage. From stage 62 on, level images are
                  // freed and the intro scene opens with stage 1.
                  GameState.points += 3;
                  ++GameState.stage;
                  if (GameState.stage >= 62) {
                     this.releaseLevelImages();
                     GameState.subState = 0;
                     Text.currentPage = 0;
                     GameState.stage = 1;
                     this.setScene(0);
                     GameState.state = 33;
                  } else {
                     this.scheduleState(14);
                  }
                  break;
               case 7:
                  // Reached after results (finishResults sets subState 7): refills the clock for
                  // the current stage, plays sequence 1 looped, and scene 1 builds the stage.
                  GameState.timeLimit = StageData.timeLimits[GameState.stage - 1] * 60;
                  GameState.timeLeftMillis = GameState.timeLimit * 1000;
                  this.playSound(1, true);
                  this.scheduleState(1);
                  break;
               case 8:
                  if (GameState.gameMode == 1) {
                     this.scheduleState(7);
                  } else {
                     this.releaseLevelImages();
                     this.setScene(0);
                     GameState.points += 3;
                     ++GameState.stage;
                     Text.currentPage = 0;
                     GameState.stage = 1;
                     GameState.subState = 0;
                     GameState.state = 33;
                  }
               }
            } else if (GameState.confirmChoice == 1) {
               switch (GameState.subState) {
               case 0:
                  GameState.state = 29;
                  break;
               case 1:
                  GameState.state = 19;
                  break;
               case 2:
                  GameState.state = 23;
                  break;
               case 3:
                  GameState.stage = 1;
                  GameState.retryCount = 0;
                  GameState.timeLimit = StageData.timeLimits[GameState.stage - 1] * 60;
                  GameState.timeLeftMillis = GameState.timeLimit * 1000;

                  for(i = 0; i < 3; ++i) {
                     GameState.itemCounts[i] = 1;
                  }

                  if (this.cheatEnabled) {
                     for(i = 0; i < 3; ++i) {
                        GameState.itemCounts[i] = 99;
                     }
                  }

                  this.saveGame(1);
                  Text.currentPage = 0;
                  GameState.subState = 0;
                  this.scheduleState(33);
                  break;
               case 4:
                  this.scheduleState(7);
                  break;
               case 5:
                  this.scheduleState(7);
                  break;
               case 6:
                  if (GameState.gameMode == 1) {
                     this.scheduleState(7);
                  } else {
                     GameState.subState = 0;
                     GameState.nextState = 33;
                     GameState.points += 3;
                     ++GameState.stage;
                     this.setScene(0);
                     GameState.stage = 1;
                     this.scheduleState(GameState.nextState);
                  }
                  break;
               case 7:
                  this.loadMenuData(this.languageIndex);
                  this.releaseGameOverImages();
                  this.menuImages = new Image[11];
                  this.loadMenuImages();
                  this.scheduleState(7);
                  break;
               case 8:
                  GameState.state = 16;
                  GameState.needsRedraw = 1;
                  this.computeTotal();
               }
            }
         }
         break;
      case 19:
         // Key 0 opens the confirm dialog for play. Confirm or 5 swaps the controlled actor, but
         // only while actor 1 is active.
         if ((this.keyState & 2) != 0) {
            GameState.subState = 1;
            this.changeState(17);
         } else if ((this.keyState & 393280) != 0 && actors[1].active == 1) {
            if (GameState.activeActor == 0) {
               GameState.activeActor = 1;
            } else {
               GameState.activeActor = 0;
            }

            GameState.needsRedraw = 1;
         }
         break;
      case 23:
         // Same actor swap as scene 19. Back opens the confirm dialog with subState 2.
         if ((this.keyState & 393280) != 0) {
            if (actors[1].active == 1) {
               if (GameState.activeActor == 0) {
                  GameState.activeActor = 1;
               } else {
                  GameState.activeActor = 0;
               }

               GameState.needsRedraw = 1;
            }
         } else if ((this.keyState & 524288) != 0) {
            GameState.subState = 2;
            this.changeState(17);
         }
         break;
      case 25:
         // Retry is accepted only once stateTimer is at least 2, and each retry increments
         // retryCount.
         if ((this.keyState & 393280) != 0 && GameState.stateTimer >= 2) {
            ++GameState.retryCount;
            this.playSound(1, true);
            this.scheduleState(29);
         }
         break;
      case 26:
         if ((this.keyState & 393280) != 0) {
            // Below stage 56 the key does nothing until animStep reaches 11. From stage 56 on it
            // opens the ending at page 0.
            if (GameState.stage < 56) {
               if (GameState.animStep >= 11) {
                  this.finishResults();
               }
            } else {
               GameState.subState = 0;
               this.releaseIntroImages();
               this.introImages = new Image[4];
               this.introUiImages = new Image[2];
               this.loadIntroImages();
               GameState.endingPage = 0;
               GameState.state = 32;
            }
         }
         break;
      case 28:
         // Any confirm returns to the main menu, swapping game-over images for menu images and
         // reloading the menu text.
         if ((this.keyState & 393280) != 0) {
            this.releaseGameOverImages();
            this.loadMenuData(this.languageIndex);
            this.releaseMenuImages();
            this.menuImages = new Image[11];
            this.loadMenuImages();
            this.menuCursor = 0;
            GameState.state = 7;
         }
         break;
      case 29:
      case 30:
      case 31:
         // Placement, prize wheel and item picker share handleKeys.
         this.handleKeys();
         break;
      case 32:
         // Twelve ending pages (0 to 11), each paged through Text. endingPage rises only while it
         // is 11 or less, so it stops at 12, and the menu then opens.
         if ((this.keyState & 393280) != 0) {
            if (Text.currentPage < Text.lastPage) {
               ++Text.currentPage;
            } else {
               if (GameState.endingPage <= 11) {
                  ++GameState.endingPage;
               }

               Text.currentPage = 0;
            }

            if (GameState.endingPage >= 12) {
               this.releaseIntroImages();
               this.loadMenuData(this.languageIndex);
               this.releaseMenuImages();
               this.menuImages = new Image[11];
               this.loadMenuImages();
               GameState.state = 7;
            }
         }
         break;
      case 33:
         // Pound skips the rest of the intro: stage 1 with fresh item counts is saved to slot 1,
         // and state 41 loads the level images with returnState 1.
         if ((this.keyState & 4096) != 0) {
            this.stopSound();
            GameState.stage = 1;
            GameState.retryCount = 0;
            GameState.timeLimit = StageData.timeLimits[GameState.stage - 1] * 60;
            GameState.timeLeftMillis = GameState.timeLimit * 1000;

            for(i = 0; i < 3; ++i) {
               GameState.itemCounts[i] = 1;
            }

            if (this.cheatEnabled) {
               for(i = 0; i < 3; ++i) {
                  GameState.itemCounts[i] = 99;
               }
            }

            this.saveGame(1);
            this.releaseIntroImages();
            this.loadProgress = 0;
            GameState.returnState = 1;
            GameState.state = 41;
         } else if ((this.keyState & 393216) != 0) {
            switch (GameState.subState) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
               // subStates 0 to 14 are intro pages, each paged through Text before moving on
               // to the next.
               if (Text.currentPage < Text.lastPage) {
                  ++Text.currentPage;
               } else {
                  ++GameState.subState;
                  Text.currentPage = 0;
               }
               break;
            // Confirm on the last intro page does the same as pound.
            case 15:
               this.stopSound();
               GameState.stage = 1;
               GameState.retryCount = 0;
               GameState.timeLimit = StageData.timeLimits[GameState.stage - 1] * 60;
               GameState.timeLeftMillis = GameState.timeLimit * 1000;

               for(i = 0; i < 3; ++i) {
                  GameState.itemCounts[i] = 1;
               }

               if (this.cheatEnabled) {
                  for(i = 0; i < 3; ++i) {
                     GameState.itemCounts[i] = 99;
                  }
               }

               this.saveGame(1);
               this.releaseIntroImages();
               this.loadProgress = 0;
               GameState.returnState = 1;
               GameState.state = 41;
            }
         }
         break;
      case 36:
         // Up (or 2) and down (or 8) move the cursor over 5 rows on page 0 and 3 rows on page 1.
         // Other pages ignore them.
         if ((this.keyState & 8200) != 0) {
            switch (GameState.pauseMenuPage) {
            case 0:
               --GameState.pauseMenuCursor;
               if (GameState.pauseMenuCursor < 0) {
                  GameState.pauseMenuCursor = 4;
               }
               break;
            case 1:
               --GameState.pauseMenuCursor;
               if (GameState.pauseMenuCursor < 0) {
                  GameState.pauseMenuCursor = 2;
               }
            default:
               break;
            }
         } else if ((this.keyState & 16896) != 0) {
            switch (GameState.pauseMenuPage) {
            case 0:
               ++GameState.pauseMenuCursor;
               if (GameState.pauseMenuCursor > 4) {
                  GameState.pauseMenuCursor = 0;
               }
               break;
            case 1:
               ++GameState.pauseMenuCursor;
               if (GameState.pauseMenuCursor > 2) {
                  GameState.pauseMenuCursor = 0;
               }
            default:
               break;
            }
         } else if ((this.keyState & 32800) != 0) {
            // Left and right change option values only on page 1, with the same wrapping as the
            // options screen.
            if (GameState.pauseMenuPage == 1) {
               switch (GameState.pauseMenuCursor) {
               case 0:
                  --this.languageIndex;
                  if (this.languageIndex < 0) {
                     this.languageIndex = 5;
                  }
                  break;
               case 1:
                  if (GameState.soundOn == 0) {
                     GameState.soundOn = 1;
                  } else {
                     GameState.soundOn = 0;
                  }
                  break;
               case 2:
                  --this.gameSpeed;
                  if (this.gameSpeed < 0) {
                     this.gameSpeed = 2;
                  }
               }
            }
         } else if ((this.keyState & 65664) != 0) {
            if (GameState.pauseMenuPage == 1) {
               switch (GameState.pauseMenuCursor) {
               case 0:
                  ++this.languageIndex;
                  if (this.languageIndex > 5) {
                     this.languageIndex = 0;
                  }
                  break;
               case 1:
                  if (GameState.soundOn == 0) {
                     GameState.soundOn = 1;
                  } else {
                     GameState.soundOn = 0;
                  }
                  break;
               case 2:
                  ++this.gameSpeed;
                  if (this.gameSpeed > 2) {
                     this.gameSpeed = 0;
                  }
               }
            }
         } else if ((this.keyState & 524288) != 0) {
            // Back saves settings on page 1 and reloads the game text in the chosen language.
            // Every page then returns to page 0.
            if (GameState.pauseMenuPage == 1) {
               this.saveGame(0);
               this.loadGameData(this.languageIndex);
            }

            GameState.pauseMenuPage = 0;
         } else if ((this.keyState & 393216) != 0) {
            // Confirm on page 0: row 0 resumes and rows 1 to 4 open pages 1 to 4. On page 3
            // confirm quits to the menu, and on page 4 it exits the application.
            switch (GameState.pauseMenuPage) {
            case 0:
               switch (GameState.pauseMenuCursor) {
               case 0:
                  this.playSound(1, true);
                  // returnState 14 to 20 resumes that scene. Any other value, 29 included, goes to
                  // placement with the menu reset.
                  switch (GameState.returnState) {
                  case 14:
                  case 15:
                  case 16:
                  case 17:
                  case 18:
                  case 19:
                  case 20:
                     GameState.state = GameState.returnState;
                     break;
                  case 29:
                     GameState.state = 29;
                     GameState.pauseMenuPage = 0;
                     GameState.pauseMenuCursor = 0;
                     break;
                  default:
                     GameState.state = 29;
                     GameState.pauseMenuPage = 0;
                     GameState.pauseMenuCursor = 0;
                  }
                  break;
               case 1:
                  GameState.pauseMenuPage = 1;
                  GameState.pauseMenuCursor = 0;
                  break;
               case 2:
                  GameState.pauseMenuPage = 2;
                  GameState.pauseMenuCursor = 0;
                  break;
               case 3:
                  GameState.pauseMenuPage = 3;
                  GameState.pauseMenuCursor = 0;
                  break;
               case 4:
                  GameState.pauseMenuPage = 4;
                  GameState.pauseMenuCursor = 0;
               }
            case 1:
            case 2:
            default:
               break;
            case 3:
               this.releaseLevelImages();
               this.loadMenuData(this.languageIndex);
               this.releaseMenuImages();
               this.menuImages = new Image[11];
               this.loadMenuImages();
               GameState.state = 7;
               break;
            case 4:
               this.midlet.exit();
            }
         }
         break;
      case 42:
         // Key 5 returns from the more-games screen to the menu with row 6 selected.
         if ((this.keyState & 64) != 0) {
            this.menuCursor = 6;
            GameState.state = 7;
         }
      }

      // Clearing the keys, releasedKeys and lastKey after every pass means each press is acted on
      // once.
      this.keyState = 0;
      this.releasedKeys = 0;
      // moveCursor reads -1 as no held key and stops cursor movement.
      GameState.lastKey = -1;
   }

    /**
     * Key handling for the three placement scenes. Key groups are tested in priority order, and
     * the first matching group ends the method, so one action is taken per tick.
     */
    private void handleKeys() {
        switch (GameState.state) {
            case 29:
                // 0x40000 is bit 262144, one of the two confirm bits. In placement it opens the
                // pause menu.
                if ((keyState & 0x40000) != 0) {
                    // returnState keeps the play scene before switching to 36, and pauseMenuPage and pauseMenuCursor
                    // restart from 0.
                    GameState.returnState = GameState.state;
                    GameState.state = 36;
                    GameState.pauseMenuPage = 0;
                    GameState.pauseMenuCursor = 0;
                    stopSound();
                    return;
                }
                // Pound (0x1000) opens the prize wheel below stage 58, starting on choice 0.
                if ((keyState & 0x1000) != 0) {
                    if (GameState.stage < 58) {
                        GameState.state = 30;
                        GameState.prizeChoice = 0;
                        return;
                    }
                    break;
                }
                // 0x20000 is the other confirm bit. It removes the object on the cursor cell, or
                // opens the picker when the cell takes one.
                if ((keyState & 0x20000) != 0) {
                    // Row-major index of the cursor tile; with mapWidth 9, cursor (2,3) gives 2 +
                    // 3*9 = 29. Bit 0x100 of map[cell][1] marks an occupied tile, and its low 8
                    // bits are the object number passed to removeObject.
                    int cell = GameState.cursorColumn + GameState.cursorRow * GameState.mapWidth;
                    if ((GameState.map[cell][1] & 0x100) != 0) {
                        removeObject(GameState.map[cell][1] & 0xFF);
                        return;
                    }
                    // Only a canPlaceObject result of exactly 1 opens the slot picker in scene 31.
                    // Other nonzero results still let the number keys below place directly, and 0
                    // blocks both.
                    if (canPlaceObject(cell) == 1) {
                        changeState(31);
                        return;
                    }
                    break;
                }
                // Keys that select one of the nine item slots
                if ((keyState & 0x7fc) != 0) {
                    int cell = GameState.cursorColumn + GameState.cursorRow * GameState.mapWidth;
                    // An occupied cell, or one canPlaceObject refuses, ignores number keys
                    // entirely. When several are held, the lowest key wins, with 1 first.
                    if ((GameState.map[cell][1] & 0x100) == 0 && canPlaceObject(cell) != 0) {
                        if ((keyState & 4) != 0) {
                            GameState.selIndex = 0;
                        } else if ((keyState & 8) != 0) {
                            GameState.selIndex = 1;
                        } else if ((keyState & 0x10) != 0) {
                            GameState.selIndex = 2;
                        } else if ((keyState & 0x20) != 0) {
                            GameState.selIndex = 3;
                        } else if ((keyState & 0x40) != 0) {
                            GameState.selIndex = 4;
                        } else if ((keyState & 0x80) != 0) {
                            GameState.selIndex = 5;
                        } else if ((keyState & 0x100) != 0) {
                            GameState.selIndex = 6;
                        } else if ((keyState & 0x200) != 0) {
                            GameState.selIndex = 7;
                        } else if ((keyState & 0x400) != 0) {
                            GameState.selIndex = 8;
                        }
                        // Check if we have items left
                        if (GameState.counts[GameState.selIndex] > GameState.placedCounts[GameState.selIndex]) {
                            // Placement needs counts strictly above placedCounts. When they are equal,
                            // selIndex has still changed but nothing is placed.
                            placeObject();
                            return;
                        }
                        break;
                    }
                    return;
                }
                // Key 0 opens the confirm dialog with subState 0; confirming starts play through
                // scene 18.
                if ((keyState & 2) != 0) {
                    GameState.subState = 0;
                    changeState(17);
                    return;
                }
                // Cursor movement
                if ((keyState & 0x2000) != 0) {
                    GameState.movingFlag = 1;
                    GameState.moveDir = 2;
                    if (GameState.busyFlag == 0) {
                        GameState.busyFlag = 1;
                        return;
                    }
                    break;
                }
                if ((keyState & 0x10000) != 0) {
                    GameState.movingFlag = 1;
                    GameState.moveDir = 0;
                    if (GameState.busyFlag == 0) {
                        GameState.busyFlag = 1;
                        return;
                    }
                    break;
                }
                if ((keyState & 0x4000) != 0) {
                    GameState.movingFlag = 1;
                    GameState.moveDir = 3;
                    if (GameState.busyFlag == 0) {
                        GameState.busyFlag = 1;
                        return;
                    }
                    break;
                }
                if ((keyState & 0x8000) != 0) {
                    GameState.movingFlag = 1;
                    GameState.moveDir = 1;
                    if (GameState.busyFlag == 0) {
                        GameState.busyFlag = 1;
                        return;
                    }
                }
                break;
            case 30:
                // Back closes the wheel. phase 2, set after a layout restore, becomes 3.
                if ((keyState & 0x80000) != 0) {
                    GameState.state = 29;
                    if (GameState.phase == 2) {
                        GameState.phase = 3;
                        return;
                    }
                    break;
                }
                if ((keyState & 0x60040) != 0) {
                    // Only phase 0 accepts a choice. The other phases belong to the animation and
                    // its aftermath.
                    if (GameState.phase != 0) {
                        return;
                    }
                    // Each option costs one unit of its own itemCounts entry and does nothing when that
                    // entry is 0 or below.
                    switch (GameState.prizeChoice) {
                        // Choice 0 spends an item to jump straight to results. skipUsed 1 later
                        // bars the prize roulette.
                        case 0:
                            if (GameState.itemCounts[0] > 0) {
                                GameState.itemCounts[0]--; // Consume 1
                                changeState(26);
                                GameState.skipUsed = 1;
                                GameState.tally = 0;
                                GameState.animStep = 0;
                                GameState.phase = 1;
                                GameState.choiceFrame = 0;
                                return;
                            }
                            return;
                        case 1:
                            // Choice 1 spends an item to refill the clock to the full stage limit.
                            if (GameState.itemCounts[1] > 0) {
                                GameState.itemCounts[1]--; // Consume 1
                                // timeLeftSeconds ends equal to timeLimit; for example, 90 gives timeLeftMillis
                                // 90000 and timeLeftSeconds 90.
                                GameState.timeLeftMillis = GameState.timeLimit * 1000;
                                GameState.timeLeftSeconds = GameState.timeLeftMillis / 1000;
                                GameState.phase = 1;
                                GameState.choiceFrame = 0;
                                return;
                            }
                            return;
                        case 2:
                            if (GameState.itemCounts[2] > 0) {
                                GameState.itemCounts[2]--; // Consume 1
                                // backupState runs before the clearing, so initCounts and
                                // initPlacedCounts hold the counts as they were when the choice
                                // was made.
                                backupState();

                                // Reset counts and placedCounts to 0
                                for (int n = 0; n < 9; n++) {
                                    GameState.counts[n] = 0;
                                    GameState.placedCounts[n] = 0;
                                }

                                // Clear all placed objects
                                for (int n = 0; n < 81; n++) {
                                    // Every one of the 81 placedItems gets type -1 before the map and
                                    // stage items are loaded again.
                                    placedItems[n].type = -1;
                                }

                                // Restore initial counts/placedCounts
                                for (int n = 0; n < 9; n++) {
                                    GameState.counts[n] = GameState.initCounts[n];
                                    GameState.placedCounts[n] = GameState.initPlacedCounts[n];
                                }

                                // Reload map and items
                                decodeMap(StageData.stageIds[GameState.stage - 1]);
                                GameState.stageReady = 1;

                                // Item rows for earlier stages come first in StageData.itemTable.
                                // If stages 1 and 2 list 3 and 2 items, stage 3 starts at row 5.
                                // Each row holds column, row and type index.
                                int offset = sumCounts(GameState.stage - 1);
                                for (int n = 0; n < StageData.itemCounts[GameState.stage - 1]; n++) {
                                    addObject(StageData.itemTable[offset + n][0],
                                            StageData.itemTable[offset + n][1],
                                            StageData.itemTable[offset + n][2]);
                                }

                                // Scene 20 runs the play simulation. phase 2 changes how the wheel
                                // draws, and back then moves it to 3.
                                changeState(20);
                                GameState.phase = 2;
                                break;
                            }
                            return;
                        default:
                            break;
                    }
                    return;
                }
                if ((keyState & 0x8020) != 0) {
                    if (GameState.phase != 0) {
                        return;
                    }
                    // prizeChoice cycles through 0..2: up from 0 lands on 2, and down from 2 lands
                    // on 0.
                    GameState.prizeChoice--;
                    if (GameState.prizeChoice < 0) {
                        GameState.prizeChoice = 2;
                        return;
                    }
                    break;
                }
                if ((keyState & 0x10080) != 0) {
                    if (GameState.phase != 0) {
                        return;
                    }
                    GameState.prizeChoice++;
                    if (GameState.prizeChoice > 2) {
                        GameState.prizeChoice = 0;
                        return;
                    }
                }
                break;
            case 31:
                // Back closes the picker without placing anything.
                if ((keyState & 0x80000) != 0) {
                    GameState.state = 29;
                    return;
                }
                if ((keyState & 0x60000) != 0) {
                    // Confirm places the current selIndex and returns to scene 29 only when counts
                    // exceeds placedCounts; otherwise the picker stays open.
                    if (GameState.counts[GameState.selIndex] > GameState.placedCounts[GameState.selIndex]) {
                        placeObject();
                        GameState.state = 29;
                        return;
                    }
                    break;
                }
                if ((keyState & 0x7fc) != 0) {
                    if ((keyState & 4) != 0) {
                        GameState.selIndex = 0;
                    } else if ((keyState & 8) != 0) {
                        GameState.selIndex = 1;
                    } else if ((keyState & 0x10) != 0) {
                        GameState.selIndex = 2;
                    } else if ((keyState & 0x20) != 0) {
                        GameState.selIndex = 3;
                    } else if ((keyState & 0x40) != 0) {
                        GameState.selIndex = 4;
                    } else if ((keyState & 0x80) != 0) {
                        GameState.selIndex = 5;
                    } else if ((keyState & 0x100) != 0) {
                        GameState.selIndex = 6;
                    } else if ((keyState & 0x200) != 0) {
                        GameState.selIndex = 7;
                    } else if ((keyState & 0x400) != 0) {
                        GameState.selIndex = 8;
                    }
                    // Check if we have items left
                    if (GameState.counts[GameState.selIndex] > GameState.placedCounts[GameState.selIndex]) {
                        placeObject();
                        GameState.state = 29;
                        return;
                    }
                    break;
                }
                // Up subtracts 3 and wraps by 9, staying in the same grid column: 1 becomes -2 and
                // then 7. Down adds 3, so 7 becomes 1. Left and right step by one across row ends,
                // so 8 right gives 0 and 0 left gives 8.
                if ((keyState & 0x2000) != 0) {
                    GameState.selIndex -= 3;
                    if (GameState.selIndex < 0) {
                        GameState.selIndex += 9;
                        return;
                    }
                    break;
                }
                if ((keyState & 0x10000) != 0) {
                    GameState.selIndex++;
                    if (GameState.selIndex >= 9) {
                        GameState.selIndex -= 9;
                        return;
                    }
                    break;
                }
                if ((keyState & 0x4000) != 0) {
                    GameState.selIndex += 3;
                    if (GameState.selIndex >= 9) {
                        GameState.selIndex -= 9;
                        return;
                    }
                    break;
                }
                if ((keyState & 0x8000) != 0) {
                    GameState.selIndex--;
                    if (GameState.selIndex < 0) {
                        GameState.selIndex += 9;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sleeps for the given time; initialize uses it between reading the width and the height.
     */
    private static void pause(long delay) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            // Interruption only ends the sleep early
        }
    }

    /**
     * Whenever the canvas leaves the screen, sound stops and the current scene is kept in
     * returnState. hidden stays true until showNotify.
     */
    public final void hideNotify() {
        stopSound();
        GameState.returnState = GameState.state;
        hidden = true;
    }

    public final void showNotify() {
        hidden = false;
        // Scenes 14 through 20 and 29 do not resume directly: they go to scene 36 with pauseMenuPage and
        // pauseMenuCursor reset. All other scenes continue as they were.
        switch (GameState.state) {
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 29:
                GameState.state = 36;
                GameState.pauseMenuPage = 0;
                GameState.pauseMenuCursor = 0;
                break;
            default:
                break;
        }
    }

    private static void loadMenuData(int language) {
        // Each loader replaces textData, so only one text set is held at a time and drawing reads
        // whichever was loaded last. language picks the file; for example, 2 gives /data/menu_2.efm.
        textData = Text.readBytes("/data/menu_" + language + ".efm");
    }

    private static void loadAboutData(int language) {
        textData = Text.readBytes("/data/about_" + language + ".efm");
    }

    private static void loadGameData(int language) {
        textData = Text.readBytes("/data/game_" + language + ".efm");
    }

    private static void loadHelpData(int language) {
        textData = Text.readBytes("/data/help_" + language + ".efm");
    }

    private static void loadIntroData(int language) {
        textData = Text.readBytes("/data/intro_" + language + ".efm");
    }

    /**
     * Text entry 0 is the heading, entries 1 to 6 are the language names picked by languageIndex,
     * and entry 7 is the softkey label.
     */
    private void drawLanguageSelect(Graphics g) {
        // Draw the language screen background
        Painter.fillRect(g, offsetX, offsetY, screenWidth, screenHeight, 0xFFFFFF);
        // A cyan band 100 px tall with a black band 98 px tall starting one pixel lower, leaving a
        // 1-px line above and below.
        Painter.fillRect(g, 0, centerY - 50, screenWidth, 100, 0x14E5F2);
        Painter.fillRect(g, 0, centerY - 49, screenWidth, 98, 0x000000);

        Text.selectFont(0);
        Text.prepareLines(0, screenWidth, 30, 2, textData);
        Text.drawLines(g, centerX, centerY - 30, 10, 0, 0);

        Text.prepareLines(1 + languageIndex, screenWidth, 30, 2, textData);
        Text.drawLines(g, centerX, centerY, 10, 0, 0);

        // Arrow indicators
        Text.drawString(g, centerX - 40, centerY, "<<", 1, 0);
        Text.drawString(g, centerX + 42, centerY, ">>", 2, 0);

        // Bottom bar
        drawBottomBar(g);
        Text.prepareLines(7, screenWidth - 20, 30, 2, textData);
        Text.drawLines(g, 5, screenHeight - 15, 2, 0, 1);
    }

    /**
     * Entry 21 is the question, and entries 22 and 23 are the left and right softkey labels.
     */
    private void drawSoundPrompt(Graphics g) {
        Painter.fillRect(g, offsetX, offsetY, screenWidth, screenHeight, 0xFFFFFF);
        Painter.fillRect(g, 0, centerY - 50, screenWidth, 100, 0x14E5F2);

        Painter.fillRect(g, 0, centerY - 49, screenWidth, 98, 0x000000);

        Text.selectFont(0);
        Text.prepareLines(21, 20, 10, 2, textData);
        Text.drawLines(g, centerX, centerY - 30, 2, 0, 0);

        // Bottom bar
        drawBottomBar(g);
        Text.prepareLines(22, screenWidth - 20, 30, 2, textData);
        Text.drawLines(g, 5, screenHeight - 15, 2, 0, 1);

        Text.prepareLines(23, screenWidth - 20, 30, 2, textData);
        Text.drawLines(g, screenWidth - 5, screenHeight - 15, 2, 0, 2);
    }

    /**
     * Callers allocate titleImages[4] and commonImages[4] first; this only fills them. Each
     * resource is closed before the next is opened.
     */
    private void loadTitleImages() {
        findResource("title");
        for (int i = 0; i < 4; i++) {
            titleImages[i] = loader.loadImage(i);
        }
        loader.closeResource();

        findResource("common");
        for (int i = 0; i < 4; i++) {
            commonImages[i] = loader.loadImage(i);
        }
        loader.closeResource();
    }

    private void freeTitleImages() {
        if (titleImages != null) {
            titleImages = null;
        }
        if (commonImages != null) {
            commonImages = null;
        }
    }

    private void drawTitlePage(Graphics g) {
        // Draw 4 image strips at y=0,52,104,156
        drawSprite(g, 0, 0, titleImages[0]);
        drawSprite(g, 0, 52, titleImages[1]);
        drawSprite(g, 0, 104, titleImages[2]);
        drawSprite(g, 0, 156, titleImages[3]);

        Text.prepareLines(26, 20, 10, 2, textData);
        Text.drawLines(g, centerX, screenHeight - 30, 2, 0, 0);
    }

    /**
     * menuImages[1] to [4] are the four 52-px background strips. The highlight band for row r
     * starts at centerY - 60 + 18r, so row 2 on a 320-px screen starts at 136.
     */
    private void drawMainMenu(Graphics g) {
        drawSprite(g, 0, 0, menuImages[1]);
        drawSprite(g, 0, 52, menuImages[2]);
        drawSprite(g, 0, 104, menuImages[3]);
        drawSprite(g, 0, 156, menuImages[4]);

        Text.selectFont(0);

        // Highlight for the selected row
        g.setClip(0, (centerY - 60) + (menuCursor * 18), screenWidth, 15);
        g.setColor(0x1760CD);
        g.fillRect(0, (centerY - 60) + (menuCursor * 18), screenWidth, 15);

        // With moreGames set, entries 8..13 fill rows 0..5, entry 15 goes on row 6 and entry 14 on row
        // 7, giving eight rows. Otherwise entries 8..14 fill rows 0..6.
        if (moreGames) { // Has 6 items + extra
            for (int i = 0; i < 6; i++) {
                Text.prepareLines(8 + i, 20, 10, 2, textData);
                Text.drawLines(g, centerX, (centerY - 60) + i * 18, 2, 0, 0);
            }
            Text.prepareLines(15, 20, 10, 2, textData);
            Text.drawLines(g, centerX, (centerY - 60) + 108, 2, 0, 0);

            Text.prepareLines(14, 20, 10, 2, textData);
            Text.drawLines(g, centerX, (centerY - 60) + 126, 2, 0, 0);
        } else {
            for (int i = 0; i < 7; i++) { // 7 items
                Text.prepareLines(8 + i, 20, 10, 2, textData);
                Text.drawLines(g, centerX, (centerY - 60) + i * 18, 2, 0, 0);
            }
        }

        drawBottomBar(g);
        Text.prepareLines(7, screenWidth - 20, 30, 2, textData);
        Text.drawLines(g, 5, screenHeight - 15, 2, 0, 1);
    }

    /**
     * Rows sit 28 px apart, starting 30 px above centre: language, sound, then speed. The << and
     * >> markers follow selectedColumn.
     */
    private void drawOptionsScreen(Graphics g) {
        // gameSpeed is stored 0-based and shown 1-based.
        int shownSpeed = gameSpeed + 1;

        Painter.fillRect(g, offsetX, offsetY, screenWidth, screenHeight, 0xFFFFFF);

        drawSprite(g, 0, 0, menuImages[1]);
        drawSprite(g, 0, 52, menuImages[2]);
        drawSprite(g, 0, 104, menuImages[3]);
        drawSprite(g, 0, 156, menuImages[4]);
        Text.selectFont(0);

        Text.drawString(g, 10, 15, Text.getString(10, textData), 1, 0);
        // Highlight for the selected row
        g.setClip(0, (centerY - 30) + (selectedColumn * 28), screenWidth, 15);
        g.setColor(0x1760CD);
        g.fillRect(0, (centerY - 30) + (selectedColumn * 28), screenWidth, 15);

        Text.drawString(g, centerX - 72, centerY - 30, Text.getString(0, textData), 1, 0);
        Text.drawString(g, centerX + 42, centerY - 30, Text.getString(1 + languageIndex, textData), 1, 0);

        Text.drawString(g, centerX - 72, (centerY - 30) + 28, Text.getString(16, textData), 1, 0);
        if (GameState.soundOn == 1) {
            Text.drawString(g, centerX + 42, (centerY - 30) + 28, Text.getString(18, textData), 1, 0);
        } else {
            Text.drawString(g, centerX + 42, (centerY - 30) + 28, Text.getString(19, textData), 1, 0);
        }

        Text.drawString(g, centerX - 72, (centerY - 30) + 28 + 28, Text.getString(31, textData), 1, 0);
        Text.drawString(g, centerX + 40, (centerY - 30) + 28 + 28, " " + shownSpeed, 1, 0);

        Text.drawString(g, centerX + 18, (centerY - 30) + selectedColumn * 28, "<<", 1, 0);
        Text.drawString(g, centerX + 92, (centerY - 30) + selectedColumn * 28, ">>", 2, 0);

        // Bottom bar
        drawBottomBar(g);
        Text.drawString(g, screenWidth - 5, screenHeight - 15, Text.getString(28, textData), 2, 0);
    }

    private void drawHelpScreen(Graphics g) {
        Painter.fillRect(g, offsetX, offsetY, screenWidth, screenHeight, 0xFFFFFF);
        // helpTopic 0 is a list of six rows; each of pages 1 to 6 draws as its header the text
        // entry shown on list row helpTopic - 1 (entries 0, 2, 8, 10, 12 and 22).
        switch (helpTopic) {
            case 0:
                drawSprite(g, 0, 0, menuImages[1]);
                drawSprite(g, 0, 52, menuImages[2]);
                drawSprite(g, 0, 104, menuImages[3]);
                drawSprite(g, 0, 156, menuImages[4]);

                // Highlight for the selected entry
                g.setClip(0, (centerY - 45) + (helpCursor * 18), screenWidth, 15);
                g.setColor(0x1760CD);
                g.fillRect(0, (centerY - 45) + (helpCursor * 18), screenWidth, 15);

                Text.selectFont(0);
                Text.drawString(g, 10, 15, Text.getString(34, textData), 1, 0); // Header
                Text.drawString(g, screenWidth / 2, (centerY - 45), Text.getString(0, textData), 0, 0);
                Text.drawString(g, screenWidth / 2, (centerY - 27), Text.getString(2, textData), 0, 0);

                Text.drawString(g, screenWidth / 2, (centerY - 9), Text.getString(8, textData), 0, 0);
                Text.drawString(g, screenWidth / 2, (centerY + 9), Text.getString(10, textData), 0, 0);
                Text.drawString(g, screenWidth / 2, (centerY + 27), Text.getString(12, textData), 0, 0);
                Text.drawString(g, screenWidth / 2, (centerY + 45), Text.getString(22, textData), 0, 0);

                // Bottom bar
                drawBottomBar(g);
                Text.drawString(g, 5, screenHeight - 15, Text.getString(33, textData), 1, 0);
                Text.drawString(g, screenWidth - 5, screenHeight - 15, Text.getString(35, textData), 2, 0);
                break;
            case 1:
                drawBorder(g);
                Text.selectFont(0);
                // Page headers are placed relative to the height of menuImages[5], so menuImages
                // needs at least six entries.
                Text.drawString(g, 10, menuImages[5].getHeight() - 5, Text.getString(0, textData), 1, 0);

                Text.selectFont(1);
                Text.prepareLines(1, 25, 30, 1, textData);
                Text.drawLines(g, screenWidth / 2, 30, 2, 0, 0);

                // Bottom bar
                drawBottomBar(g);
                Text.selectFont(0);
                Text.drawString(g, screenWidth - 5, screenHeight - 15, Text.getString(35, textData), 2, 0);
                break;
            case 2:
                drawBorder(g);
                Text.selectFont(0);
                Text.drawString(g, 10, menuImages[5].getHeight() - 5, Text.getString(2, textData), 1, 0);

                Text.selectFont(1);
                for (int i = 0; i < 5; i++) {
                    // The five paragraphs (entries 3 to 7) sit 32 px apart, and the fifth is
                    // lifted 20 px.
                    Text.prepareLines(3 + i, 25, screenHeight, 3, textData);
                    if (i == 4) {
                        Text.drawLines(g, screenWidth / 2, 30 + (i * 32) - 20, 2, 0, 0);
                    } else {
                        Text.drawLines(g, screenWidth / 2, 30 + (i * 32), 2, 0, 0);
                    }
                }
                // Bottom bar
                drawBottomBar(g);
                Text.selectFont(0);
                Text.drawString(g, screenWidth - 5, screenHeight - 15, Text.getString(35, textData), 2, 0);
                break;
            case 3:
                drawBorder(g);
                Text.selectFont(0);
                Text.drawString(g, 10, menuImages[5].getHeight() - 5, Text.getString(8, textData), 1, 0);

                Text.selectFont(1);

                // Topics 3 and 4 are paged text. Left and right in updateInput change
                // Text.currentPage, and Text.lastPage comes from prepareLines.
                Text.prepareLines(9, 25, 210, 21, textData);
                Text.drawLines(g, 10, 35, 2, Text.currentPage, 1);

                // Bottom bar
                drawBottomBar(g);
                Text.selectFont(0);
                // currentPage and lastPage are zero-based and shown 1-based; for example, currentPage 0 with
                // lastPage 2 shows "1 / 3".
                Text.drawString(g, screenWidth / 2 - 30, screenHeight - 15, (Text.currentPage + 1) + " / " + (Text.lastPage + 1), 1, 0);
                Text.drawString(g, screenWidth - 5, screenHeight - 15, Text.getString(35, textData), 2, 0);
                break;
            case 4:
                drawBorder(g);
                Text.selectFont(0);
                Text.drawString(g, 10, menuImages[5].getHeight() - 5, Text.getString(10, textData), 1, 0);

                Text.selectFont(1);

                Text.prepareLines(11, 25, 210, 21, textData);
                Text.drawLines(g, 10, 35, 2, Text.currentPage, 1);

                // Bottom bar
                drawBottomBar(g);
                Text.selectFont(0);
                Text.drawString(g, screenWidth / 2, screenHeight - 15, (Text.currentPage + 1) + " / " + (Text.lastPage + 1), 0, 0);
                Text.drawString(g, screenWidth - 5, screenHeight - 15, Text.getString(35, textData), 2, 0);
                break;
            case 5:
                drawBorder(g);
                Text.selectFont(0);
                Text.drawString(g, 10, menuImages[5].getHeight() - 5, Text.getString(12, textData), 1, 0);

                Text.selectFont(1);
                // helpCursor selects one of five sub-pages (0..4), each with up to two pictures, and
                // the counter below is fixed at "/ 5". Sub-page 4 draws only one picture.
                switch (helpCursor) {
                    case 0:
                        g.drawImage(itemImages[0], 20, 30, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(13, 25, 70, 12, textData);
                        Text.drawLines(g, 15, 30 + itemImages[0].getHeight() + 5, 2, 0, 1);

                        g.drawImage(itemImages[1], 20, 90, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(14, 25, 70, 12, textData);
                        Text.drawLines(g, 15, 90 + itemImages[1].getHeight() + 5, 2, 0, 1);
                        break;
                    case 1:
                        g.drawImage(itemImages[2], 20, 30, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(15, 25, 70, 12, textData);
                        Text.drawLines(g, 15, 30 + itemImages[2].getHeight() + 5, 2, 0, 1);

                        g.drawImage(itemImages[3], 20, 90, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(16, 25, 70, 12, textData);
                        Text.drawLines(g, 15, 30 + itemImages[3].getHeight() + 60 + 5, 2, 0, 1);
                        break;
                    case 2:
                        g.drawImage(itemImages[4], 20, 30, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(17, 25, 70, 12, textData);
                        Text.drawLines(g, 15, 30 + itemImages[4].getHeight() + 5, 2, 0, 1);

                        g.drawImage(itemImages[5], 20, 90, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(18, 25, 70, 12, textData);
                        Text.drawLines(g, 15, 90 + itemImages[5].getHeight() + 5, 2, 0, 1);
                        break;
                    case 3:
                        g.drawImage(itemImages[6], 20, 30, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(19, 25, 70, 12, textData);
                        Text.drawLines(g, 15, 30 + itemImages[6].getHeight() + 5, 2, 0, 1);

                        g.drawImage(itemImages[7], 20, 90, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(20, 25, 70, 12, textData);
                        Text.drawLines(g, 15, 90 + itemImages[7].getHeight() + 5, 2, 0, 1);
                        break;
                    case 4:
                        g.drawImage(itemImages[8], 20, 30, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(21, 25, 70, 12, textData);
                        Text.drawLines(g, 15, 30 + itemImages[8].getHeight() + 5, 2, 0, 1);
                        break;
                    default:
                        break;
                }

                // Bottom bar
                drawBottomBar(g);
                Text.selectFont(0);
                Text.drawString(g, screenWidth / 2, screenHeight - 15, (helpCursor + 1) + " / " + 5, 0, 0);
                Text.drawString(g, screenWidth - 3, screenHeight - 15, Text.getString(35, textData), 2, 0);
                break;
            case 6:
                drawBorder(g);
                Text.selectFont(0);
                Text.drawString(g, 10, menuImages[5].getHeight() - 10, Text.getString(22, textData), 1, 0);

                Text.selectFont(1);
                // Topic 6 pairs tile icons and object images with text entries 23 to 32, two per
                // sub-page except where one picture covers the row.
                switch (helpCursor) {
                    case 0:
                        g.drawImage(iconImages[1], 20, 30, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(iconImages[5], 45, 28, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(23, 25, 50, 8, textData);
                        Text.drawLines(g, 15, 30 + iconImages[1].getHeight() + 2, 2, 0, 1);

                        g.drawImage(iconImages[2], 20, 90, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(helpObjectImages[2], 45, 95, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(24, 25, 50, 8, textData);
                        Text.drawLines(g, 15, 30 + iconImages[2].getHeight() + 60 + 2, 2, 0, 1);
                        break;
                    case 1:
                        g.drawImage(iconImages[10], 20, 39, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(iconImages[6], 45, 30, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(26, 25, 50, 8, textData);
                        Text.drawLines(g, 15, 30 + iconImages[6].getHeight() + 2, 2, 0, 1);

                        g.drawImage(helpObjectImages[0], 20, 95, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(iconImages[4], 45, 90, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(27, 25, 50, 8, textData);
                        Text.drawLines(g, 15, 30 + iconImages[4].getHeight() + 60 + 2, 2, 0, 1);
                        break;
                    case 2:
                        g.drawImage(helpObjectImages[1], 20, 30, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(iconImages[3], 35, 25, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(28, 25, 50, 8, textData);
                        Text.drawLines(g, 15, 30 + iconImages[3].getHeight() + 1, 2, 0, 1);

                        g.drawImage(iconImages[8], 20, 100, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(29, 25, 50, 8, textData);
                        Text.drawLines(g, 15, 30 + iconImages[8].getHeight() + 60 + 10, 2, 0, 1);
                        break;
                    case 3:
                        g.drawImage(iconImages[9], 20, 30, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(30, 25, 50, 8, textData);
                        Text.drawLines(g, 15, 30 + (iconImages[9].getHeight()) + 2, 2, 0, 1);

                        g.drawImage(iconImages[7], 20, 90, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(31, 25, 50, 8, textData);
                        Text.drawLines(g, 15, 30 + (iconImages[7].getHeight()) + 2 + 60, 2, 0, 1);
                        break;
                    case 4:
                        g.drawImage(iconImages[11], 20, 30, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(25, 25, 50, 8, textData);
                        Text.drawLines(g, 15, 30 + (iconImages[11].getHeight()) + 2, 2, 0, 1);

                        g.drawImage(iconImages[0], 20, 90, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(32, 25, 50, 8, textData);
                        Text.drawLines(g, 15, 30 + (iconImages[0].getHeight()) + 2 + 60, 2, 0, 1);
                        break;
                    default:
                        break;
                }

                // Bottom bar
                drawBottomBar(g);
                Text.selectFont(0);
                Text.drawString(g, screenWidth / 2 - 30, screenHeight - 15, (helpCursor + 1) + " / " + 5, 1, 0);
                Text.drawString(g, screenWidth - 5, screenHeight - 15, Text.getString(35, textData), 2, 0);
                break;
            default:
                break;
        }
    }

    private void drawRecordsScreen(Graphics g) {
        Painter.fillRect(g, this.offsetX, this.offsetY, this.screenWidth, this.screenHeight, 16777215);
        drawBorder(g);
        Text.selectFont(0);
        Text.drawString(g, 10, 25, Text.getString(12, textData), 1, 0);
        // Labels sit one eighth of centerY plus 30 down, with their numbers 20 px below; stage is
        // on the left and score on the right.
        Text.drawString(g, this.centerX - 70, (this.centerY >> 3) + 30, Text.getString(29, textData), 1, 0);
        drawRightAlignedNumber(g, this.centerX - 60, (this.centerY >> 3) + 50, GameState.stage, 2);
        Text.drawString(g, this.centerX + 10, (this.centerY >> 3) + 30, Text.getString(30, textData), 1, 0);
        drawRightAlignedNumber(g, this.centerX + 20, (this.centerY >> 3) + 50, GameState.score, 2);
        drawBottomBar(g);
        Text.prepareLines(28, this.screenWidth - 20, 30, 2, textData);
        Text.drawLines(g, this.screenWidth - 5, this.screenHeight - 15, 2, 0, 2);
    }

    private void drawAboutScreen(Graphics g) {
        Painter.fillRect(g, this.offsetX, this.offsetY, this.screenWidth, this.screenHeight, 16777215);
        drawBorder(g);
        Text.selectFont(1);
        // There are eight rows, 20 px apart, starting at one sixteenth of the screen height. Only
        // row 1 also shows the static versionText, placed 60 px to the right.
        for (int i = 0; i < 8; i++) {
            if (i == 1) {
                Text.prepareLines(i, 25, 14, 2, textData);
                Text.drawLines(g, this.screenWidth >> 2, (this.screenHeight >> 4) + (i * 20), 20, 0, 1);
                Text.drawString(g, (this.screenWidth >> 2) + 60, (this.screenHeight >> 4) + (i * 20), " " + versionText, 1, 0);
            } else {
                Text.prepareLines(i, 25, 14, 2, textData);
                Text.drawLines(g, this.screenWidth >> 2, (this.screenHeight >> 4) + (i * 20), 2, 0, 0);
            }
        }
        drawBottomBar(g);
        Text.selectFont(0);
        Text.prepareLines(8, this.screenWidth - 20, 30, 2, textData);
        Text.drawLines(g, this.screenWidth - 5, this.screenHeight - 15, 2, 0, 2);
    }

    private void drawBorder(Graphics g) {
        // Edge tiles step 8 px: 25 along the top and
        // bottom, 23 down each side. Corners 5 to 8 are drawn last, over the tile ends.
        for (int i = 0; i <= 24; i++) {
            g.drawImage(this.menuImages[9], this.menuImages[9].getWidth() + (i * 8), 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.menuImages[9], this.menuImages[9].getWidth() + (i * 8), (this.screenHeight - 15) - this.menuImages[9].getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 0; i <= 22; i++) {
            g.drawImage(this.menuImages[10], 0, this.menuImages[10].getHeight() + (i * 8), Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.menuImages[10], this.screenWidth - this.menuImages[10].getWidth(), this.menuImages[10].getHeight() + (i * 8), Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(this.menuImages[5], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.menuImages[6], this.screenWidth - this.menuImages[6].getWidth(), 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.menuImages[7], 0, (this.screenHeight - 15) - this.menuImages[7].getHeight(), Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.menuImages[8], this.screenWidth - this.menuImages[8].getWidth(), (this.screenHeight - 15) - this.menuImages[8].getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Same boxed dialog as the language screen: entry 24 is the question, and entries 22 and 23
     * are the softkey labels.
     */
    private void drawExitConfirm(Graphics g) {
        Painter.fillRect(g, this.offsetX, this.offsetY, this.screenWidth, this.screenHeight, 16777215);
        Painter.fillRect(g, 0, this.centerY - 50, this.screenWidth, 100, 1369586);
        Painter.fillRect(g, 0, (this.centerY - 50) + 1, this.screenWidth, 98, 0);
        Text.prepareLines(24, 20, 10, 2, textData);
        Text.drawLines(g, this.centerX, this.centerY - 20, 2, 0, 0);
        drawBottomBar(g);
        Text.prepareLines(22, this.screenWidth - 20, 30, 2, textData);
        Text.drawLines(g, 3, this.screenHeight - 15, 2, 0, 1);
        Text.prepareLines(23, this.screenWidth - 20, 30, 2, textData);
        Text.drawLines(g, this.screenWidth - 3, this.screenHeight - 15, 2, 0, 2);
    }

    /**
     * Fills the logo array allocated at its declaration with three images from "logo".
     */
    private void loadLogo() {
        findResource("logo");
        for (int i = 0; i < 3; i++) {
            this.logoImages[i] = this.loader.loadImage(i);
        }
        this.loader.closeResource();
    }

    private void drawSplash(Graphics g) {
        Painter.fillRect(g, this.offsetX, this.offsetY, this.screenWidth, this.screenHeight, 16777215);
        // When forceSfc is set, the splash shows logos 0 and 2, switches at step 20 and leaves
        // after step 40. Otherwise it shows logos 0, 1 and 2 at 20-step intervals and leaves after
        // step 60.
        if (this.forceSfc) {
            if (GameState.subState < 20) {
                g.drawImage(this.logoImages[0], (this.screenWidth / 2) - (this.logoImages[0].getWidth() / 2), (this.screenHeight / 2) - (this.logoImages[0].getHeight() / 2), Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(this.logoImages[2], (this.screenWidth / 2) - (this.logoImages[2].getWidth() / 2), (this.screenHeight / 2) - (this.logoImages[2].getHeight() / 2), Graphics.TOP | Graphics.LEFT);
            }
        } else if (GameState.subState < 20) {
            g.drawImage(this.logoImages[0], (this.screenWidth / 2) - (this.logoImages[0].getWidth() / 2), (this.screenHeight / 2) - (this.logoImages[0].getHeight() / 2), Graphics.TOP | Graphics.LEFT);
        } else if (GameState.subState < 40) {
            g.drawImage(this.logoImages[1], (this.screenWidth / 2) - (this.logoImages[1].getWidth() / 2), (this.screenHeight / 2) - (this.logoImages[1].getHeight() / 2), Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(this.logoImages[2], (this.screenWidth / 2) - (this.logoImages[2].getWidth() / 2), (this.screenHeight / 2) - (this.logoImages[2].getHeight() / 2), Graphics.TOP | Graphics.LEFT);
        }
        GameState.subState++;
        if (this.forceSfc) {
            if (GameState.subState > 40) {
                // A first run without a settings store saves default settings and shows the
                // language choice. With a store, the sound prompt opens directly. Both paths free
                // the logos and load the menu text.
                if (hasSave(0)) {
                    GameState.state = 5;
                } else {
                    saveGame(0);
                    GameState.state = 4;
                }
                GameState.subState = 0;
                releaseLogo();
                loadMenuData(this.languageIndex);
            }
        } else if (GameState.subState > 60) {
            if (hasSave(0)) {
                GameState.state = 5;
            } else {
                saveGame(0);
                GameState.state = 4;
            }
            GameState.subState = 0;
            releaseLogo();
            loadMenuData(this.languageIndex);
        }
    }

    private void releaseLogo() {
        if (this.logoImages != null) {
            this.logoImages = null;
        }
    }

    /**
     * Text entry s belongs to intro step s (GameState.subState 0 to 15), and the step advances in
     * updateInput when the last text page is passed.
     */
    private void drawIntroPage(Graphics g) {
        int bannerY = (this.introImages[0].getHeight() + this.introImages[3].getHeight()) - 30;
        // Text for the banner steps starts 7 px below the banner top. That top is the combined
        // height of intro images 0 and 3, minus 30.
        int textY = bannerY + 7;
        Painter.fillRect(g, this.offsetX, this.offsetY, this.screenWidth, this.screenHeight, 16777215);
        // Steps 0, 1, 2, 11 and 15 draw no banner; their text begins just under the top picture.
        if (GameState.subState != 4 && GameState.subState != 6 && GameState.subState != 8 && GameState.subState != 10 && GameState.subState != 14) {
            if (GameState.subState == 3 || GameState.subState == 5 || GameState.subState == 7 || GameState.subState == 9 || GameState.subState == 12 || GameState.subState == 13) {
                g.drawImage(this.introUiImages[0], this.centerX - (this.introUiImages[0].getWidth() / 2), (this.introImages[0].getHeight() + this.introImages[3].getHeight()) - 30, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            g.drawImage(this.introUiImages[0], this.centerX - (this.introUiImages[0].getWidth() / 2), (this.introImages[0].getHeight() + this.introImages[3].getHeight()) - 30, Graphics.TOP | Graphics.LEFT);
        }
        Text.selectFont(1);
        switch (GameState.subState) {
            case 0:
                g.drawImage(this.introImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                Text.prepareLines(0, 26, 70, 12, textData);
                Text.drawLines(g, 10, this.introImages[0].getHeight() + 10, 2, Text.currentPage, 0);
                break;
            case 1:
                g.drawImage(this.introImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
                Text.prepareLines(1, 26, 70, 12, textData);
                Text.drawLines(g, 10, this.introImages[1].getHeight() + 10, 2, Text.currentPage, 0);
                break;
            case 2:
                g.drawImage(this.introImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                Text.prepareLines(GameState.subState, 26, 70, 12, textData);
                Text.drawLines(g, 10, this.introImages[1].getHeight() + 10, 2, Text.currentPage, 0);
                break;
            case 3:
                g.drawImage(this.introImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                Text.prepareLines(GameState.subState, 26, 50, 12, textData);
                Text.drawLines(g, 10, textY, 2, Text.currentPage, 0);
                break;
            case 4:
                g.drawImage(this.introImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                Text.prepareLines(GameState.subState, 26, 50, 12, textData);
                Text.drawLines(g, 10, textY, 2, Text.currentPage, 0);
                break;
            case 5:
                g.drawImage(this.introImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                Text.prepareLines(GameState.subState, 26, 50, 12, textData);
                Text.drawLines(g, 10, textY, 2, Text.currentPage, 0);
                break;
            case 6:
                g.drawImage(this.introImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                Text.prepareLines(GameState.subState, 26, 50, 12, textData);
                Text.drawLines(g, 10, textY, 2, Text.currentPage, 0);
                break;
            case 7:
                g.drawImage(this.introImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                Text.prepareLines(GameState.subState, 26, 50, 12, textData);
                Text.drawLines(g, 10, textY, 2, Text.currentPage, 0);
                break;
            case 8:
                g.drawImage(this.introImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                Text.prepareLines(GameState.subState, 26, 50, 12, textData);
                Text.drawLines(g, 10, textY, 2, Text.currentPage, 0);
                break;
            case 9:
                g.drawImage(this.introImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                Text.prepareLines(GameState.subState, 26, 50, 12, textData);
                Text.drawLines(g, 10, textY, 2, Text.currentPage, 0);
                break;
            case 10:
                g.drawImage(this.introImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                Text.prepareLines(GameState.subState, 26, 50, 12, textData);
                Text.drawLines(g, 10, textY, 2, Text.currentPage, 0);
                break;
            case 11:
                g.drawImage(this.introImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                Text.prepareLines(GameState.subState, 26, this.screenHeight - 60, 12, textData);
                Text.drawLines(g, 10, this.introImages[1].getHeight() + 10, 2, Text.currentPage, 0);
                break;
            case 12:
                g.drawImage(this.introImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                Text.prepareLines(GameState.subState, 26, 50, 12, textData);
                Text.drawLines(g, 10, textY, 2, Text.currentPage, 0);
                break;
            case 13:
                g.drawImage(this.introImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                Text.prepareLines(GameState.subState, 26, 50, 12, textData);
                Text.drawLines(g, 10, textY, 2, Text.currentPage, 0);
                break;
            case 14:
                g.drawImage(this.introImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                Text.prepareLines(GameState.subState, 26, 50, 12, textData);
                Text.drawLines(g, 10, textY, 2, Text.currentPage, 0);
                break;
            case 15:
                g.drawImage(this.introImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                Text.prepareLines(GameState.subState, 26, this.screenHeight - 60, 12, textData);
                Text.drawLines(g, 10, this.introImages[0].getHeight() + 10, 2, Text.currentPage, 0);
                break;
        }
        // Same step grouping as the banner above, so this must change together with it. The
        // right-hand steps draw introImages[3] and a mirrored introUiImages[1] 40 px right of
        // centre; the left-hand steps draw introImages[2] and introUiImages[1] 40 px left of
        // centre.
        if (GameState.subState != 4 && GameState.subState != 6 && GameState.subState != 8 && GameState.subState != 10 && GameState.subState != 14) {
            if (GameState.subState == 3 || GameState.subState == 5 || GameState.subState == 7 || GameState.subState == 9 || GameState.subState == 12 || GameState.subState == 13) {
                g.drawImage(this.introImages[2], 10, this.introImages[0].getHeight() - 30, Graphics.TOP | Graphics.LEFT);
                drawSprite(g, this.centerX - 40, ((this.introImages[0].getHeight() + this.introImages[3].getHeight()) - 30) - 20, this.introUiImages[1]);
            }
        } else {
            g.drawImage(this.introImages[3], (this.screenWidth - this.introImages[2].getWidth()) - 10, this.introImages[0].getHeight() - 30, Graphics.TOP | Graphics.LEFT);
            drawMirroredImage(g, this.centerX + 40, ((this.introImages[0].getHeight() + this.introImages[3].getHeight()) - 30) - 20, this.introUiImages[1], 1, 0, 0);
        }
        drawBottomBar(g);
        Text.selectFont(0);
        Text.drawString(g, 3, (this.screenHeight - 15) + 1, Text.getString(16, textData), 1, 0);
        Text.drawString(g, this.screenWidth - 3, (this.screenHeight - 15) + 1, Text.getString(17, textData), 2, 0);
    }

    private void drawNewGamePrompt(Graphics g) {
        // The four 52 px panels stack at y 0, 52, 104 and 156. newGameDialog 1 adds a dialog with only
        // the left softkey, 2 and 3 add both softkeys, and any other value draws the panels alone.
        drawSprite(g, 0, 0, this.menuImages[1]);
        drawSprite(g, 0, 52, this.menuImages[2]);
        drawSprite(g, 0, 104, this.menuImages[3]);
        drawSprite(g, 0, 156, this.menuImages[4]);
        drawBottomBar(g);
        switch (this.newGameDialog) {
            case 1:
                Painter.fillRect(g, 0, this.centerY - 50, this.screenWidth, 100, 1369586);
                Painter.fillRect(g, 0, (this.centerY - 50) + 1, this.screenWidth, 98, 0);
                Text.prepareLines(17, 20, 10, 2, textData);
                Text.drawLines(g, this.centerX, this.centerY - 20, 2, 0, 0);
                Text.prepareLines(22, this.screenWidth - 20, 30, 2, textData);
                Text.drawLines(g, 5, this.screenHeight - 15, 2, 0, 1);
                return;
            case 2:
                Painter.fillRect(g, 0, this.centerY - 50, this.screenWidth, 100, 1369586);
                Painter.fillRect(g, 0, (this.centerY - 50) + 1, this.screenWidth, 98, 0);
                Text.prepareLines(20, 20, 10, 2, textData);
                Text.drawLines(g, this.centerX, this.centerY - 35, 2, 0, 0);
                Text.prepareLines(22, this.screenWidth - 20, 30, 2, textData);
                Text.drawLines(g, 5, this.screenHeight - 15, 2, 0, 1);
                Text.prepareLines(23, this.screenWidth - 20, 30, 2, textData);
                Text.drawLines(g, this.screenWidth - 5, this.screenHeight - 15, 2, 0, 2);
                return;
            case 3:
                Painter.fillRect(g, 0, this.centerY - 50, this.screenWidth, 100, 1369586);
                Painter.fillRect(g, 0, (this.centerY - 50) + 1, this.screenWidth, 98, 0);
                Text.prepareLines(27, 20, 10, 2, textData);
                Text.drawLines(g, this.centerX, this.centerY - 20, 2, 0, 0);
                Text.prepareLines(22, this.screenWidth - 20, 30, 2, textData);
                Text.drawLines(g, 5, this.screenHeight - 15, 2, 0, 1);
                Text.prepareLines(23, this.screenWidth - 20, 30, 2, textData);
                Text.drawLines(g, this.screenWidth - 5, this.screenHeight - 15, 2, 0, 2);
                return;
            default:
                return;
        }
    }

    /**
     * Scene switch into the intro or story pages. Intro text replaces textData, and both image
     * sets are released and reloaded, so nothing from before survives.
     */
    private void setScene(int type) {
        stopSound();
        releaseUpperImages();
        releaseIntroImages();
        loadIntroData(this.languageIndex);
        // Type 0 falls through into case 1, so it loads the upper bar images and the intro images.
        // Type 1 loads only the intro images. All types end on scene 33 with the step and text
        // page (Text.currentPage) reset.
        switch (type) {
            case 0:
                this.barImages = new Image[5];
                loadUpperImages();
            case 1:
                this.introImages = new Image[4];
                this.introUiImages = new Image[2];
                loadIntroImages();
                break;
            case 2:
                Text.currentPage = 0;
                GameState.subState = 0;
                GameState.state = 33;
                break;
        }
        GameState.subState = 0;
        Text.currentPage = 0;
        GameState.state = 33;
    }

    /**
     * Opens /img/<name>.mgd on the loader. The result is ignored by every caller here; each caller
     * loads entries by index and closes the resource.
     */
    private int findResource(String name) {
        return this.loader.openResource("/img/" + name + ".mgd");
    }

    /**
     * Nulls every array filled by loadImages steps 0 to 14 except commonImages, which stays for
     * the speaker portraits.
     */
    private void releaseLevelImages() {
        if (this.tileImages != null) {
            this.tileImages = null;
        }
        if (this.objectImages != null) {
            this.objectImages = null;
        }
        if (this.playerImages != null) {
            this.playerImages = null;
        }
        if (this.itemImages != null) {
            this.itemImages = null;
        }
        if (this.spriteImages != null) {
            this.spriteImages = null;
        }
        if (this.choiceIcons != null) {
            this.choiceIcons = null;
        }
        if (this.effect2Images != null) {
            this.effect2Images = null;
        }
        if (this.ghostImages != null) {
            this.ghostImages = null;
        }
        if (this.upperNumImages != null) {
            this.upperNumImages = null;
        }
        if (this.newNumImages != null) {
            this.newNumImages = null;
        }
        if (this.gradeImages != null) {
            this.gradeImages = null;
        }
        if (this.effectImages != null) {
            this.effectImages = null;
        }
        if (this.barImages != null) {
            this.barImages = null;
        }
    }

    /**
     * Callers allocate introImages[4] and introUiImages[2] first.
     */
    private void loadIntroImages() {
        findResource("intro");
        for (int i = 0; i < 4; i++) {
            this.introImages[i] = this.loader.loadImage(i);
        }
        this.loader.closeResource();
        findResource("ui");
        // Only ui entries 17 and 25 are loaded, into introUiImages slots 0 and 1.
        for (int i = 0; i < 58; i++) {
            if (i == 17) {
                this.introUiImages[0] = this.loader.loadImage(i);
            } else if (i == 25) {
                this.introUiImages[1] = this.loader.loadImage(i);
            }
        }
        this.loader.closeResource();
    }

    private void releaseIntroImages() {
        if (this.introImages != null) {
            this.introImages = null;
        }
        if (this.introUiImages != null) {
            this.introUiImages = null;
        }
    }

    private void loadUpperImages() {
        findResource("upperui");
        for (int i = 0; i < 5; i++) {
            this.barImages[i] = this.loader.loadImage(i);
        }
        this.loader.closeResource();
    }

    private void releaseUpperImages() {
        if (this.barImages != null) {
            this.barImages = null;
        }
    }

    /**
     * Like the other loaders, this fills an array it does not allocate. menuImages needs 11 slots
     * and must not have been nulled by releaseMenuImages.
     */
    private void loadMenuImages() {
        findResource("menu");
        for (int i = 0; i < 11; i++) {
            this.menuImages[i] = this.loader.loadImage(i);
        }
        this.loader.closeResource();
        System.gc();
    }

    private void releaseMenuImages() {
        if (this.menuImages != null) {
            this.menuImages = null;
        }
    }

    /**
     * gameOverImages must already be a two-slot array, as updateTimer makes it.
     */
    private void loadGameOverImages() {
        findResource("gameover");
        for (int i = 0; i < 2; i++) {
            this.gameOverImages[i] = this.loader.loadImage(i);
        }
        this.loader.closeResource();
        System.gc();
    }

    private void releaseGameOverImages() {
        if (this.gameOverImages != null) {
            this.gameOverImages = null;
        }
    }

    /**
     * Only 12 of the 109 "tile" entries are kept, in iconImages slots 0 to 11, for help topic 6.
     * iconImages must already hold 12 slots.
     */
    private void loadTileImages() {
        findResource("tile");
        for (int index = 0; index < 109; index++) {
            switch (index) {
                case 0:
                    this.iconImages[0] = this.loader.loadImage(index);
                    break;
                case 1:
                    this.iconImages[1] = this.loader.loadImage(index);
                    break;
                case 2:
                    this.iconImages[2] = this.loader.loadImage(index);
                    break;
                case 3:
                    this.iconImages[3] = this.loader.loadImage(index);
                    break;
                case 5:
                    this.iconImages[4] = this.loader.loadImage(index);
                    break;
                case 7:
                    this.iconImages[5] = this.loader.loadImage(index);
                    break;
                case 9:
                    this.iconImages[6] = this.loader.loadImage(index);
                    break;
                case 16:
                    this.iconImages[7] = this.loader.loadImage(index);
                    break;
                case 17:
                    this.iconImages[8] = this.loader.loadImage(index);
                    break;
                case 20:
                    this.iconImages[9] = this.loader.loadImage(index);
                    break;
                case 21:
                    this.iconImages[10] = this.loader.loadImage(index);
                    break;
                case 100:
                    this.iconImages[11] = this.loader.loadImage(index);
                    break;
            }
        }
        this.loader.closeResource();
        System.gc();
    }

    private void loadObjectImages() {
        findResource("object");
        // Object entries 1, 4 and 6 go into helpObjectImages slots 0, 1 and 2; the rest are skipped.
        for (int i = 0; i < 8; i++) {
            switch (i) {
                case 1:
                    this.helpObjectImages[0] = this.loader.loadImage(i);
                    break;
                case 4:
                    this.helpObjectImages[1] = this.loader.loadImage(i);
                    break;
                case 6:
                    this.helpObjectImages[2] = this.loader.loadImage(i);
                    break;
            }
        }
        this.loader.closeResource();
    }

    private void releaseTileImages() {
        if (this.iconImages != null) {
            this.iconImages = null;
        }
        if (this.helpObjectImages != null) {
            this.helpObjectImages = null;
        }
    }

    private void drawTile(Graphics g, int x, int y, int cellIndex, int tile) {
        // Both switches apply the same per-tile lift, so taller sprites stand on the cell: 6 px
        // for tile 0, 7 for tiles 1, 2, 97 and 98, 10 for tiles 3 to 10, 84 and 86, and 5 for tile
        // 75. Tile 96 also shifts 1 px left. Keep the case groups of the two branches the same.
        // tileImages must reach index 98.
        if (getTileBit7(cellIndex) != 0) {
            switch (tile) {
                case 0:
                    drawShiftedImage(g, x, y, this.tileImages[tile], 1, 0, 6);
                    return;
                case 1:
                case 2:
                case 97:
                case 98:
                    drawShiftedImage(g, x, y, this.tileImages[tile], 1, 0, 7);
                    return;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 84:
                case 86:
                    drawShiftedImage(g, x, y, this.tileImages[tile], 1, 0, 10);
                    return;
                case 75:
                    drawShiftedImage(g, x, y, this.tileImages[tile], 1, 0, 5);
                    return;
                case 96:
                    drawShiftedImage(g, x, y, this.tileImages[tile], 1, 1, 6);
                    return;
                default:
                    drawShiftedImage(g, x, y, this.tileImages[tile], 1, 0, 0);
                    return;
            }
        } else {
            switch (tile) {
                case 0:
                    g.drawImage(this.tileImages[tile], x, y - 6, Graphics.TOP | Graphics.LEFT);
                    return;
                case 1:
                case 2:
                case 97:
                case 98:
                    g.drawImage(this.tileImages[tile], x, y - 7, Graphics.TOP | Graphics.LEFT);
                    return;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 84:
                case 86:
                    g.drawImage(this.tileImages[tile], x, y - 10, Graphics.TOP | Graphics.LEFT);
                    return;
                case 75:
                    g.drawImage(this.tileImages[tile], x, y - 5, Graphics.TOP | Graphics.LEFT);
                    return;
                case 96:
                    g.drawImage(this.tileImages[tile], x - 1, y - 6, Graphics.TOP | Graphics.LEFT);
                    return;
                default:
                    g.drawImage(this.tileImages[tile], x, y, Graphics.TOP | Graphics.LEFT);
                    return;
            }
        }
    }

    private void initLevel() {
        // The stage number is 1-based here, so stage 1 reads stageIds[0]. setupStage must run
        // first: it zeroes the flags, counts/placedCounts, cell and marker state, and the copies below then
        // overwrite those zeroes with the stage's initial values.
        setupStage(StageData.stageIds[GameState.stage - 1]);
        decodeMap(StageData.stageIds[GameState.stage - 1]);
        // A nonzero resetFlag clears pending, the bonus that tallyBonus later counts into the
        // tally.
        if (GameState.resetFlag != 0) {
            GameState.pending = 0;
        }
        // The view is centred on actor 0, and the cursor then starts on actor 0's cell.
        centerView(actors[0].x, actors[0].y);
        // Pixel position to 16-pixel cell, so x 40 falls in cell 2.
        GameState.cursorColumn = actors[0].x / 16;
        GameState.cursorRow = actors[0].y / 16;
        // startX and startY are where actor state 9 puts a figure back at frame 6.
        GameState.startX = GameState.startPosX;
        GameState.startY = GameState.startPosY;
        GameState.cameraX = 0;
        GameState.cameraY = -1;
        for (int i = 0; i < 2; i++) {
            // This overwrites the active of 0 that setupStage just gave both actors.
            actors[i].active = GameState.savedActive[i];
            actors[i].direction = GameState.savedDirections[i];
            actors[i].facing = GameState.savedDirections[i];
        }
        actors[1].x = GameState.actorPos[0];
        actors[1].y = GameState.actorPos[1];
        GameState.markerX = GameState.savedMarkerX;
        GameState.markerY = GameState.savedMarkerY;
        for (int i = 0; i < 11; i++) {
            GameState.flags[i] = GameState.savedFlags[i];
        }
        // Every placedItems and itemsBackup element must already exist; this loop and setupStage only
        // assign fields and create no Item objects.
        for (int i = 0; i < 81; i++) {
            placedItems[i].type = itemsBackup[i].type;
            placedItems[i].cellX = itemsBackup[i].cellX;
            placedItems[i].cellY = itemsBackup[i].cellY;
        }
        for (int i = 0; i < 9; i++) {
            GameState.counts[i] = GameState.initCounts[i];
            GameState.placedCounts[i] = GameState.initPlacedCounts[i];
        }
        for (int i = 0; i < 900; i++) {
            GameState.map[i][1] = GameState.cellInit1[i];
            GameState.map[i][2] = GameState.cellInit2[i];
        }
    }

    /**
     * Reads row id of MapData.stageTable: column 1 kind, 2 blob index, 4 and 5 actor 0's cell, 6
     * and 7 the script start. The first blob byte is the enemy count, which must not exceed the 30
     * pooled enemies.
     */
    private void setupStage(int id) {
        int pos = 0;
        GameState.stageKind = MapData.stageTable[id][1];
        int blobIndex = MapData.stageTable[id][2];
        GameState.enemyCount = 255 & elementAt(MapData.stageBlobs[blobIndex], 0);
        // Each enemy record takes 8 bytes after the count byte
        for (int i = 0; i < GameState.enemyCount; i++) {
            // Record bytes pos+1 to pos+8 hold kind, one unread byte, cell column and row (scaled
            // to pixels), width and height in cells, and a little-endian script offset. For
            // example, low 52 and high 2 give 52 + 512 = 564.
            enemies[i].kind = 255 & elementAt(MapData.stageBlobs[blobIndex], pos + 1);
            enemies[i].x = (255 & elementAt(MapData.stageBlobs[blobIndex], pos + 3)) * 16;
            enemies[i].y = (255 & elementAt(MapData.stageBlobs[blobIndex], pos + 4)) * 16;
            enemies[i].width = 255 & elementAt(MapData.stageBlobs[blobIndex], pos + 5);
            enemies[i].height = 255 & elementAt(MapData.stageBlobs[blobIndex], pos + 6);
            int low = 255 & elementAt(MapData.stageBlobs[blobIndex], pos + 7);
            int high = 255 & elementAt(MapData.stageBlobs[blobIndex], pos + 8);
            enemies[i].scriptOffset = low + (high * 256);
            pos += 8;
        }
        actors[0].x = MapData.stageTable[id][4] * 16;
        actors[0].y = MapData.stageTable[id][5] * 16;
        // scriptPos is built little-endian from table columns 6 and 7, the same way as the enemy
        // script offset.
        GameState.scriptPos = MapData.stageTable[id][6] + (MapData.stageTable[id][7] * 256);
        for (int i = 0; i < 2; i++) {
            // Each actor starts inactive, in walking state 255, with fade and flags cleared.
            // Opcode 50 activates actors from the script.
            actors[i].active = 0;
            actors[i].state = 255;
            actors[i].fade = 0;
            actors[i].flags = 0;
        }
        for (int i = 0; i < 11; i++) {
            GameState.flags[i] = 0;
        }
        for (int i = 0; i < 9; i++) {
            GameState.counts[i] = 0;
            GameState.placedCounts[i] = 0;
        }
        for (int i = 0; i < 81; i++) {
            placedItems[i].type = -1;
        }
        // Marker -1 means no marker cell, which canPlaceObject checks.
        GameState.markerX = -1;
        GameState.markerY = -1;
        GameState.phase = 0;
        GameState.focusActor = -1;
        // Stages from 58 on get a fixed 600-second limit.
        if (GameState.stage < 58) {
            GameState.timeLimit = StageData.timeLimits[GameState.stage] * 60;
        } else {
            GameState.timeLimit = 600;
        }
    }

    /**
     * Fills MapData.mapBytes from entry mapIndex of /data/map.mgd; decodeMap calls it before
     * reading those bytes.
     */
    private void loadMap(int mapIndex) {
        this.loader.openResource("/data/map.mgd");
        parseMapData(mapIndex);
        this.loader.closeResource();
    }

    // Splits a comma-separated line of the map resource into integers
    private void parseMapData(int entry) {
        try {
            String fullText = new String(this.loader.readBytes(entry));
            // Every token holds at least one character, so the text length bounds the token count.
            // For example, "12,0,255" gives three tokens and tokenCount 2.
            String[] tokens = new String[fullText.length()];
            int tokenCount = 0;
            boolean inToken = false;
            for (int i = 0; i < fullText.length(); i++) {
                char c = fullText.charAt(i);
                if (c == ',') {
                    tokenCount++;
                    inToken = false;
                } else if (!inToken) {
                    tokens[tokenCount] = String.valueOf(c);
                    inToken = true;
                } else {
                    tokens[tokenCount] = tokens[tokenCount] + c;
                }
            }
            // The array is assigned before parsing. A parse failure is swallowed and leaves the
            // remaining entries at 0, and empty text leaves a single 0.
            MapData.mapBytes = new int[tokenCount + 1];
            for (int j = 0; j <= tokenCount; j++) {
                MapData.mapBytes[j] = Integer.parseInt(tokens[j]);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The resource stays open only while the one list is read. The parsed numbers end up in
     * MapData.script.
     */
    private void loadActions(int mapIndex) {
        loader.openResource("/data/action.mgd");
        parseIntList(mapIndex);
        loader.closeResource();
    }

    /**
     * Same comma parser as parseMapData, writing into MapData.script, which readByte walks.
     */
    private void parseIntList(int resId) {
        try {
            String list;
            String[] numbers = new String[ (list = new String(loader.readBytes(resId))).length()];

            int index = 0;
            boolean started = false;

            for (int i = 0; i < list.length(); i++) {

                char c;
                if ((c = list.charAt(i)) == ',') {
                    index ++;
                    started = false;
                }
                else if (!started) {
                    numbers[index] = String.valueOf(c);
                    started = true;
                }
                else {
                    numbers[index] = numbers[index] + c;
                }
            }

            // As with the map data, any failure leaves the later script entries at 0 without a
            // message.
            MapData.script = new int[index + 1];

            for (int i = 0; i <= index; i++) {
                MapData.script[i] = Integer.parseInt(numbers[i]);
            }
        }

        catch (Exception ex) {
        }
    }

    /**
     * Decodes MapData.mapBytes into slot 0 of each GameState.map cell. Layout: one byte giving
     * the code count, then that many 16-bit codes with the low byte first, then one tile byte per
     * cell in row order. A tile byte of 254 introduces a run.
     */
    private void decodeMap(int mapIndex) {

        int codes[] = new int[200];

        // mapSizes holds width and height pairs, so mapIndex 3 reads entries 6 and 7. Width times
        // height must be at most 900, the size of GameState.map.
        GameState.mapWidth = MapData.mapSizes[mapIndex * 2];
        GameState.mapHeight = MapData.mapSizes[mapIndex * 2 + 1];

        // This must run before mapBytes is read below. stage counts from 1, hence the - 1.
        loadMap(StageData.stageIds[GameState.stage - 1]);

        // All three layers of every cell are cleared: layer 0 tiles, layer 1 placed-object links,
        // and layer 2 animation words.
        for (int i = 0; i < 900; i++) {
            for (int j = 0; j < 3; j++) {
                GameState.map[i][j] = 0;
            }
        }

        int codeCount = MapData.mapBytes[0] & 0xff;

        for (int i = 0; i < codeCount; i++) {
            // Each code is two bytes, low first: 10 and 1 give 266. A tile byte's low 7 bits index
            // this table.
            codes[i] = (MapData.mapBytes[i * 2 + 1] & 0xff) + (MapData.mapBytes[i * 2 + 2] & 0xff) * 256;
        }

        // Tile bytes follow the count byte and 2 bytes per code, so 5 codes put the first tile
        // byte at position 11.
        int pos = codeCount * 2 + 1;

        for (int row = 0; row < GameState.mapHeight; row++) {
            for (int col = 0; col < GameState.mapWidth; col++) {
                int tile;
                if ((tile = MapData.mapBytes[pos++] & 0xff) == 254) {
                    // run-length entry: tile code followed by repeat count
                    int code = MapData.mapBytes[pos++] & 0xff;
                    int reps = MapData.mapBytes[pos++] & 0xff;

                    for (int k = 0; k < reps; k ++) {
                        int index = col + row * GameState.mapWidth;
                        GameState.map[index][0] = codes[code & 127];
                        if ((code & 128) != 0) {
                            GameState.map[index][0] |= 128;
                        }
                        // Bit 0 of the solid table sets flag 256, which getTileBit8 reads as a
                        // blocking cell.
                        if ((elementAt(MapData.solidTable, GameState.map[index][0] & 127) & 1) != 0) {
                            GameState.map[index][0] |= 256;
                        }
                        col ++;
                    }

                    col --;
                }

                else {

                    int index = col + row * GameState.mapWidth;
                    GameState.map[index][0] = codes[tile & 127];
                    if ((tile & 128) != 0) {
                        GameState.map[index][0] |= 128;
                    }

                    if ((elementAt(MapData.solidTable, GameState.map[index][0] & 127) & 1) != 0) {
                        GameState.map[index][0] |= 256;
                    }

                }

            }
        }

    }

    /**
     * Sets the pixel scroll so the look point sits about half a view from the left/top edge. The
     * result is clamped to 0 .. (map size - visible cells) * 16. For non-negative lookX the
     * expression equals lookX - (viewColumns / 2) * 16. For example, lookX 200 with viewColumns 10
     * gives 7 * 16 + 8 = 120.
     */
    private void centerView(int lookX, int lookY) {

        // A map no wider than the view stays at scrollX 0.
        if (GameState.mapWidth > viewColumns) {

            GameState.scrollX = (lookX / 16 - viewColumns / 2) * 16 + lookX % 16;

            if (GameState.scrollX >= 0) {
                if (GameState.scrollX > (GameState.mapWidth - viewColumns) * 16) {
                    GameState.scrollX = (GameState.mapWidth - viewColumns) * 16;
                }
            }

            else {
                GameState.scrollX = 0;
            }

        }

        else {
            GameState.scrollX = 0;
        }

        // The vertical limits use viewRows - 1 rows, so the vertical scroll range is one row
        // larger than viewRows would give.
        if (GameState.mapHeight > viewRows - 1) {

            GameState.scrollY = (lookY / 16 - viewRows / 2) * 16 + lookY % 16;

            if (GameState.scrollY >= 0) {
                if (GameState.scrollY > (GameState.mapHeight - (viewRows - 1)) * 16) {
                    GameState.scrollY = ( GameState.mapHeight - (viewRows - 1)) * 16;
                }
            }

            else {
                GameState.scrollY = 0;
            }

        }

        else {
            GameState.scrollY = 0;
        }

    }

    /**
     * Cell position plus the base offset, minus the scroll. The frame is drawn 1 px up and left,
     * and a second sprite below and to the left of the cell.
     */
    private void drawCursor(Graphics graphics) {

        int x = GameState.cursorColumn * 16 + GameState.baseX - GameState.scrollX;
        int y = GameState.cursorRow * 16 + GameState.baseY - GameState.scrollY;

        graphics.drawImage(spriteImages[0], x - 1, y - 1, Graphics.TOP | Graphics.LEFT);

        graphics.drawImage(spriteImages[1], x - 12, y + 17, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Layers are drawn back to front, and the margins come last to cover anything drawn outside
     * the map area.
     */
    private void drawWorld(Graphics graphics, boolean drawTiles) {

        if (drawTiles) {
            drawTerrain(graphics);
        }

        drawObjects(graphics);

        drawItems(graphics);

        drawEnemies(graphics);

        drawActors(graphics);

        drawViewMargins(graphics);

    }

    /**
     * Fills the background, then draws viewColumns + 1 columns by viewRows + 1 rows, so a partly
     * scrolled-in edge tile is also covered. For example, viewColumns 10 draws 11 columns. Drawing
     * stops at the map edge.
     */
    private void drawTerrain(Graphics graphics) {

        int cellIndex = 0;

        int i = 0;
        int j = 0;
        int drawX = 0;
        int drawY = 0;

        Painter.fillRect(graphics, this.offsetX, this.offsetY, this.screenWidth, this.screenHeight, 0);

        // Sub-tile scroll shifts the first row up. For example, scrollY 37 starts at row 2, drawn 5
        // px above baseY.
        drawY = - (GameState.scrollY % 16) + GameState.baseY;

        for (i = GameState.scrollY / 16; i <= GameState.scrollY / 16 + viewRows; i++) {

            // A row past the map's height ends the whole draw, not just the row.
            if (i >= GameState.mapHeight) {
                return;
            }

            drawX = - (GameState.scrollX % 16) + GameState.baseX;

            for (j = GameState.scrollX / 16; j <= GameState.scrollX / 16 + viewColumns; j++) {

                if (j < GameState.mapWidth) {
                    if (j >= 0 && i >= 0) {
                        // Only the low 7 bits select the tile graphic, so flags 128 and 256
                        // never affect drawing.
                        drawTile(graphics, drawX, drawY, (cellIndex = j + i * GameState.mapWidth), GameState.map[cellIndex][0] & 127);
                    }
                }

                else break;

                drawX += 16;
            }

            drawY += 16;
        }

    }

    /**
     * Draws objects stored in slot 2 of each cell: the low byte is the object type and bits 8-15
     * are the variant. Once the view has scrolled at least a tile, the scan starts one row and
     * column before the first visible one. Object images reach above and left of their cell, by up
     * to 34 px for type 7. Unlike terrain, the upper bounds here are exclusive.
     */
    private void drawObjects(Graphics graphics) {

        int i = 0;
        int j = 0;
        int drawX = 0;
        int drawY = 0;
        int variant = 0;

        if (GameState.scrollY < 16) {
            drawY = - (GameState.scrollY % 16) + GameState.baseY;
            j = GameState.scrollY / 16;
        }

        else {
            drawY = - (GameState.scrollY % 16) + GameState.baseY - 16;
            j = GameState.scrollY / 16 - 1;
        }

        for (; j < GameState.scrollY / 16 + viewRows; j++) {

            if (j >= GameState.mapHeight) {
                break;
            }

            if (GameState.scrollX < 16) {
                drawX = - (GameState.scrollX % 16) + GameState.baseX;
                i = GameState.scrollX / 16;
            }

            else {
                drawX = - (GameState.scrollX % 16) + GameState.baseX - 16;
                i = GameState.scrollX / 16 - 1;
            }

            for (; i < GameState.scrollX / 16 + viewColumns; i++) {

                if (i < GameState.mapWidth) {
                    if (i >= 0 && j >= 0) {
                        variant = GameState.map[i + j * GameState.mapWidth][2] >> 8 & 255;
                        // Types 1 to 4 use objectImages with variants 0 to 2, types 5 to 7 use
                        // spriteImages with variants 1 to 3 (variant 0 draws nothing), and type 8
                        // has two frames. animateTiles advances these variants.
                        switch (GameState.map[i + j * GameState.mapWidth][2] & 255) {
                            case 1:
                                switch (variant) {
                                    case 0:
                                        graphics.drawImage(objectImages[0], drawX, drawY - 30 + 16 - 1, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 1:
                                        graphics.drawImage(objectImages[1], drawX, drawY - 25 + 16 - 1, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 2:
                                        graphics.drawImage(objectImages[2], drawX, drawY - 29 + 16 - 1, Graphics.TOP | Graphics.LEFT);
                                        break;
                                }
                                break;
                            case 2:
                                switch (variant) {
                                    case 0:
                                        // On stages 25 and 26, mirrored type-2 objects are
                                        // anchored 7 px further right and 5 px lower.
                                        if (GameState.stage != 25 && GameState.stage != 26) {
                                            drawMirroredImage(graphics, drawX + 13, drawY + 13, objectImages[0], 1, 0, 30);
                                        }
                                        else {
                                            drawMirroredImage(graphics, drawX + 20, drawY + 18, objectImages[0], 1, 0, 30);
                                        }
                                        break;
                                    case 1:
                                        if (GameState.stage != 25 && GameState.stage != 26) {
                                            drawMirroredImage(graphics, drawX + 13, drawY + 13, objectImages[1], 1, 0, 25);
                                        }
                                        else {
                                            drawMirroredImage(graphics, drawX + 20, drawY + 18, objectImages[1], 1, 0, 25);
                                        }
                                        break;
                                    case 2:
                                        if (GameState.stage != 25 && GameState.stage != 26) {
                                            drawMirroredImage(graphics, drawX + 13, drawY + 13, objectImages[2], 1, 0, 29);
                                        }
                                        else {
                                            drawMirroredImage(graphics, drawX + 20, drawY + 18, objectImages[2], 1, 0, 29);
                                        }
                                        break;
                                }
                                break;
                            case 3:
                                switch (variant) {
                                    case 0:
                                        graphics.drawImage(objectImages[3 + variant], drawX, drawY - 16 + 16 - 1, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 1:
                                        graphics.drawImage(objectImages[3 + variant], drawX, drawY - 14 + 16 - 1, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 2:
                                        graphics.drawImage(objectImages[3 + variant], drawX, drawY - 16 + 16 - 1, Graphics.TOP | Graphics.LEFT);
                                        break;
                                }
                                break;
                            case 4:
                                switch (variant) {
                                    case 0:
                                        drawMirroredImage(graphics, drawX + 16 - 1, drawY + 16 - 1, objectImages[3 + variant], 1, 0, 16);
                                        break;
                                    case 1:
                                        drawMirroredImage(graphics, drawX + 16 - 1, drawY + 16 - 1, objectImages[3 + variant], 1, 0, 14);
                                        break;
                                    case 2:
                                        drawMirroredImage(graphics, drawX + 16 - 1, drawY + 16 - 1, objectImages[3 + variant], 1, 0, 16);
                                        break;
                                }
                                break;
                            case 5:
                                switch (variant) {
                                    case 1:
                                        graphics.drawImage(spriteImages[19 + variant - 1], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 2:
                                        graphics.drawImage(spriteImages[19 + variant - 1], drawX, drawY + 2, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 3:
                                        graphics.drawImage(spriteImages[19 + variant - 1], drawX, drawY + 7, Graphics.TOP | Graphics.LEFT);
                                        break;
                                }
                                break;
                            case 6:
                                switch (variant) {
                                    case 1:
                                        graphics.drawImage(spriteImages[22 + variant - 1], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 2:
                                        graphics.drawImage(spriteImages[22 + variant - 1], drawX - 6, drawY - 5, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 3:
                                        graphics.drawImage(spriteImages[22 + variant - 1], drawX - 3, drawY - 6, Graphics.TOP | Graphics.LEFT);
                                        break;
                                }
                                break;
                            case 7:
                                switch (variant) {
                                    case 1:
                                        graphics.drawImage(spriteImages[29 + variant - 1], drawX - 9, drawY - 7, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 2:
                                        graphics.drawImage(spriteImages[29 + variant - 1], drawX - 22, drawY, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 3:
                                        graphics.drawImage(spriteImages[29 + variant - 1], drawX - 34, drawY + 5, Graphics.TOP | Graphics.LEFT);
                                        break;
                                }
                                break;
                            case 8:
                                switch (variant) {
                                    case 0:
                                        graphics.drawImage(spriteImages[27 + variant], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 1:
                                        graphics.drawImage(spriteImages[27 + variant], drawX + 1, drawY + 1, Graphics.TOP | Graphics.LEFT);
                                        break;
                                }
                                break;
                        }
                    }
                }

                else break;

                drawX += 16;
            }

            drawY += 16;
        }

        // Types 9 and 10 are drawn over the whole map, in placement only. Their variant 0 or 1
        // shifts the sprite by 2 px, and animateTiles flips it every frame.
        if (GameState.state == 29) {
            for (j = 0; j < GameState.mapHeight; j++) {
                for (i = 0; i < GameState.mapWidth; i++) {
                    variant = GameState.map[i + j * GameState.mapWidth][2] >> 8 & 255;
                    switch (GameState.map[i + j * GameState.mapWidth][2] & 255) {
                        case 9:
                            drawX = i * 16 + GameState.baseX - GameState.scrollX;
                            drawY = j * 16 + GameState.baseY - GameState.scrollY;

                            graphics.drawImage(spriteImages[36], drawX + 15 + variant * 2, drawY, Graphics.TOP | Graphics.LEFT);

                            break;
                        case 10:
                            drawMirroredImage(graphics, i * 16 + GameState.baseX - GameState.scrollX + 40 - variant * 2, j * 16 + GameState.baseY - GameState.scrollY, spriteImages[36], 1, 0, 0);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Nothing is drawn in mode 1. A type below 0 marks an empty entry, and types 1 to 9 map to
     * itemImages[type - 1]. y is the cell's bottom pixel row (+15), so y - 23 + 8 = y - 15 puts
     * the image top on the cell top. Type 5 sits 2 px lower.
     */
    private void drawItems(Graphics graphics) {

        int x;
        int y;
        x = y = 0;

        if (GameState.mode == 1) {
            return;
        }

        for (int i = 0; i < 81; i++) {
            if (placedItems[i].type >= 0 && !isOutsideView(placedItems[i].cellX * 16, placedItems[i].cellY * 16)) {

                x = placedItems[i].cellX * 16 + GameState.baseX - GameState.scrollX;
                y = placedItems[i].cellY * 16 + GameState.baseY - GameState.scrollY + 16 - 1;

                switch (placedItems[i].type - 1) {
                    case 0:
                        graphics.drawImage(itemImages[placedItems[i].type - 1], x - 2, y - 23 + 8, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        graphics.drawImage(itemImages[placedItems[i].type - 1], x, y - 23 + 8, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        graphics.drawImage(itemImages[placedItems[i].type - 1], x - 1, y - 23 + 8, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 3:
                        graphics.drawImage(itemImages[placedItems[i].type - 1], x - 1, y - 23 + 8, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 4:
                        graphics.drawImage(itemImages[placedItems[i].type - 1], x - 1, y - 21 + 8, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 5:
                        graphics.drawImage(itemImages[placedItems[i].type - 1], x, y - 23 + 8, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 6:
                        graphics.drawImage(itemImages[placedItems[i].type - 1], x - 1, y - 23 + 8, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 7:
                        graphics.drawImage(itemImages[placedItems[i].type - 1], x - 1, y - 23 + 8, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 8:
                        graphics.drawImage(itemImages[placedItems[i].type - 1], x, y - 23 + 8, Graphics.TOP | Graphics.LEFT);
                        break;
                }
            }
        }

    }

    /**
     * Kind 255 marks a region with no figure. Regions are also the triggers that checkRegion
     * tests.
     */
    private void drawEnemies(Graphics graphics) {

        int x = 0;
        int y = 0;

        for (int i = 0; i < GameState.enemyCount; i++) {

            if (enemies[i].kind == 255 || isOutsideView(enemies[i].x, enemies[i].y)) {
                continue;
            }

            x = enemies[i].x - GameState.scrollX + GameState.baseX;
            y = enemies[i].y - GameState.scrollY + GameState.baseY + 16 - 1;

            switch (enemies[i].kind) {
                case 0:
                    drawSprite(graphics, x + 16, y - 16, objectImages[3]);
                    break;
                case 1:
                    drawMirroredImage(graphics, x - 1, y, objectImages[3], 1, 0, 16);
                    break;
                case 2:
                    drawSprite(graphics, x + 16, y - 16, objectImages[0]);
                    break;
                case 3:
                    drawMirroredImage(graphics, x - 1, y, objectImages[0], 1, 0, 16);
                    break;
                case 4:
                    drawSprite(graphics, x, y - 13, objectImages[6]);
                    break;
                case 5:
                    drawSprite(graphics, x, y - 18, objectImages[7]);
                    break;
                case 6:

                    // walkFrame 0 to 3 are drawn mirrored by facing, with the anchor shifted 15 px
                    // per facing unit. walkFrame 4 and above use one fixed image.
                    if (enemies[i].walkFrame < 4) {
                        int mirrorX = x + enemies[i].facing * 15;
                        switch (enemies[i].walkFrame) {
                            case 0:
                            case 2:
                                drawMirroredImage(graphics, mirrorX, y, playerImages[54], enemies[i].facing, -1, 19);
                                break;
                            case 1:
                                drawMirroredImage(graphics, mirrorX, y, playerImages[55], enemies[i].facing, 0, 19);
                                break;
                            case 3:
                                drawMirroredImage(graphics, mirrorX, y, playerImages[56], enemies[i].facing, 0, 19);
                                break;
                        }
                    }

                    else {
                        drawSprite(graphics, x, y, playerImages[57]);
                    }

                    break;
                case 7:
                    drawSprite(graphics, x - 4, y - 29, objectImages[8]);
                    break;
            }

        }
    }

    /**
     * Each of the two actors owns 27 consecutive playerImages, starting at i * 27. Actor 0 is
     * skipped in scene 26, and actors with active 0 are skipped.
     */
    private void drawActors(Graphics graphics) {

        int x;
        int y;
        int imageIndex;
        int mirrorX;
        int i;
        x = y = imageIndex = mirrorX = i = 0;

        for (i = 0; i < 2; i++) {

            if (i == 0 && GameState.state == 26) {
                continue;
            }

            if (actors[i].active == 0) {
                continue;
            }

            // Facing 1 anchors the mirrored draw 15 px right, on the cell's right pixel column, so
            // the flipped image covers the same cell.
            mirrorX = actors[i].x + actors[i].facing * 15 + GameState.baseX - GameState.scrollX;
            x = actors[i].x + GameState.baseX - GameState.scrollX;
            y = actors[i].y + 15 + GameState.baseY - GameState.scrollY;

            // In mode 1 the method returns after the first active actor, so only one ghost is
            // drawn.
            if (GameState.mode == 1) {
                drawMirroredImage(graphics, mirrorX, y, ghostImages[i * 27], actors[i].facing, 9, 23);
                return;
            }

            // Frame choice per state follows updateActors: 255 walks with frames 0 to 3, 0 falls
            // with frames 0 and 1, and the other states play their own short sequences.
            switch (actors[i].state) {

                case 0:
                    drawSprite(graphics, x - 2, y - 26, playerImages[21 + actors[i].frame + i * 27]);
                    break;

                case 1:
                    if (actors[i].frame == 0) {
                        drawMirroredImage(graphics, mirrorX, y, playerImages[26 + i * 27], actors[i].facing, 2, 12);
                    }
                    else {
                        drawMirroredImage(graphics, mirrorX, y, playerImages[20+ i * 27], actors[i].facing, 4, 9);
                    }

                    break;

                case 3:

                    switch (actors[i].frame) {

                        case 0:
                        case 4:

                            switch (imageIndex = i * 27) {
                                case 0:
                                    drawMirroredImage(graphics, mirrorX, y, playerImages[imageIndex], actors[i].facing, -3, 19);
                                    break;
                                default:
                                    drawMirroredImage(graphics, mirrorX, y, playerImages[imageIndex], actors[i].facing, -2, 9);
                                    break;
                            }

                            break;

                        case 1:
                            drawMirroredImage(graphics, mirrorX, y, playerImages[6 + i * 27], actors[i].facing, -2, 22);
                            break;

                        case 2:

                            switch (imageIndex = 7 + i * 27) {
                                case 7:
                                    drawMirroredImage(graphics, mirrorX, y, playerImages[7 + i * 27], actors[i].facing, -2, 24);
                                    break;
                                default:
                                    drawMirroredImage(graphics, mirrorX, y, playerImages[7 + i * 27], actors[i].facing, -2, 22);
                                    break;
                            }

                            break;

                        case 3:

                            switch (imageIndex = 7 + i * 27) {
                                case 7:
                                    drawMirroredImage(graphics, mirrorX, y, playerImages[7 + i * 27], actors[i].facing, -2, 24);
                                    break;
                                default:
                                    drawMirroredImage(graphics, mirrorX, y, playerImages[7 + i * 27], actors[i].facing, -2, 22);
                                    break;
                            }

                            break;

                    }

                    break;

                case 4:

                    if (actors[i].frame == 0) {
                        drawMirroredImage(graphics, mirrorX, y + 4, playerImages[i * 27 + 6], actors[i].facing, -2, 22);
                    }

                    else {
                        drawSprite(graphics, x, y - 12, playerImages[8 + actors[i].frame - 1 + i * 27]);
                    }

                    break;

                case 5:

                    // The value is 8 or 9 only for actor 0 with frame 0 or 1. Actor 1 always
                    // lands in the default case.
                    switch (imageIndex = 8 + actors[i].frame + i * 27) {
                        case 8:
                            drawSprite(graphics, x, y - 12, playerImages[8 + actors[i].frame + i * 27]);
                            break;

                        case 9:
                            drawSprite(graphics, x + 1, y - 15, playerImages[8 + actors[i].frame + i * 27]);
                            break;

                        default:
                            drawSprite(graphics, x, y - 16, playerImages[8 + actors[i].frame + i * 27]);
                            break;
                    }

                    break;

                case 6:
                    if (actors[i].frame == 0) {
                        drawMirroredImage(graphics, mirrorX, y, playerImages[i * 27 + 1], actors[i].facing, 0, 19);
                    }

                    else {
                        if (actors[i].frame == 1 || actors[i].frame == 5) {
                            drawSprite(graphics, x, y - 38, playerImages[i * 27 + 12]);
                        }

                        else {
                            drawSprite(graphics, x, y - 38, playerImages[11 + i * 27 + actors[i].frame - 2]);
                        }

                    }

                    break;

                case 7:

                    switch (actors[i].frame) {

                        case 0:
                            drawMirroredImage(graphics, mirrorX, y, playerImages[4 + i * 27], actors[i].facing, 0, 15);
                            break;

                        case 1:
                        case 3:
                            drawMirroredImage(graphics, mirrorX, y, playerImages[3 + i * 27], actors[i].facing, -3, 15);
                            break;
                        case 2:
                            drawMirroredImage(graphics, mirrorX, y, playerImages[5 + i * 27], actors[i].facing, 0, 15);
                            break;

                    }

                    break;

                case 8:

                    // With facing 0, mirrorX equals x, so these unmirrored draws are placed from
                    // the actor's own left edge.
                    if (actors[i].facing == 0) {

                        switch (actors[i].frame) {

                            case 0:
                                drawSprite(graphics, mirrorX + 1, y - 28, playerImages[14 + i * 27]);
                                break;

                            case 1:
                                drawSprite(graphics, mirrorX + 4, y - 18, playerImages[15 + i * 27]);
                                break;

                            case 2:
                                drawSprite(graphics, mirrorX + 5, y - 18, playerImages[16 + i * 27]);
                                break;

                        }

                    }

                    else {

                        switch (actors[i].frame) {

                            case 0:
                                drawMirroredImage(graphics, mirrorX, y, playerImages[14 + i * 27], 1, 0, 23);
                                break;

                            case 1:
                                drawMirroredImage(graphics, mirrorX - 3, y, playerImages[15 + i * 27], 1, -1, 17);
                                break;

                            case 2:
                                drawMirroredImage(graphics, mirrorX - 4, y, playerImages[16 + i * 27], 1, 0, 13);
                                break;

                        }

                    }

                    break;

                case 9:

                    if (actors[i].frame >= 6) {

                        switch (imageIndex = i * 27) {
                            case 0:
                                drawMirroredImage(graphics, mirrorX, y, playerImages[imageIndex], actors[i].facing, -2, 19);
                                break;
                            default:
                                drawMirroredImage(graphics, mirrorX, y, playerImages[imageIndex], actors[i].facing, -2, 19);
                                break;
                        }

                    }

                    break;

                case 10:

                    if (actors[i].frame <= 2) {
                        drawMirroredImage(graphics, mirrorX, y, playerImages[17 + actors[i].frame + i * 27], actors[i].facing, -1, 26);
                    }

                    else {

                        if (actors[i].frame == 3) {
                            drawMirroredImage(graphics, mirrorX, y, playerImages[i * 27 + 1], actors[i].facing, 0, 19);
                        }

                        else {
                            drawMirroredImage(graphics, mirrorX, y, playerImages[i * 27], actors[i].facing, -2, 19);
                        }

                    }

                    break;

                case 11:
                case 12:

                    if (actors[i].frame < 3) {
                        drawSprite(graphics, x - 3, y - 23, playerImages[23 + actors[i].frame + i * 27]);
                    }

                    else {
                        // From frame 3 on, the image is always mirrored with direction 1,
                        // whatever the facing, and anchored at the cell's right pixel (x + 15).
                        drawMirroredImage(graphics, x + 16 - 1, y, playerImages[24 + i * 27], 1, 1, 17);
                    }

                    break;

                case 255:

                    switch (actors[i].frame) {

                        case 0:
                        case 2:

                            switch (imageIndex = i * 27) {
                                case 0:
                                    drawMirroredImage(graphics, mirrorX, y, playerImages[imageIndex], actors[i].facing, -2, 19);
                                    break;
                                default:
                                    drawMirroredImage(graphics, mirrorX, y, playerImages[imageIndex], actors[i].facing, -2, 19);
                                    break;
                            }

                            break;

                        case 1:
                            drawMirroredImage(graphics, mirrorX, y, playerImages[i * 27 + 1], actors[i].facing, 0, 19);
                            break;

                        case 3:
                            drawMirroredImage(graphics, mirrorX, y, playerImages[i * 27 + 2], actors[i].facing, 0, 19);
                            break;

                    }

                    break;
            }

        }

    }

    /**
     * Black bands cover the area outside the map when baseX or baseY centre a small map. With both
     * at 0, nothing is drawn.
     */
    private void drawViewMargins(Graphics g) {
        if (GameState.baseX > 0) {
            Painter.fillRect(g, 0, 0, GameState.baseX - 1, screenHeight, 0);
            Painter.fillRect(g, screenWidth - GameState.baseX, 0, screenWidth, screenHeight, 0);
        }
        if (GameState.baseY > 0) {
            Painter.fillRect(g, 0, 0, screenWidth, GameState.baseY - 1, 0);
            if (screenHeight % 2 == 0) {}
            // The bottom band is taller than baseY by marginAdjust, so an odd leftover pixel row
            // is also covered.
            Painter.fillRect(g, 0, screenHeight - (GameState.baseY - GameState.marginAdjust), screenWidth, screenHeight, 0);
        }
    }

    private void drawLoading(Graphics g) {
        Painter.fillRect(g, 0, 0, screenWidth, screenHeight, 0);
        Text.selectFont(0);
        switch (languageIndex) {
            default:
                break;
            case 5:
                Text.drawString(g, centerX, screenHeight - 75, "CARREGANDO",
                        0, 0);
                break;
            case 3:
                Text.drawString(g, centerX, screenHeight - 75, "CARICAMENTO",
                        0, 0);
                break;
            case 1:
                Text.drawString(g, centerX, screenHeight - 75, "LADEN",
                        0, 0);
                break;
            case 0:
                Text.drawString(g, centerX, screenHeight - 75, "LOADING",
                        0, 0);
                break;
            case 4:
                Text.drawString(g, centerX, screenHeight - 75, "CARGANDO",
                        0, 0);
                break;
            case 2:
                Text.drawString(g, centerX, screenHeight - 75, "CHARGEMENT",
                        0, 0);
        }
        // The bar is 150 pixels wide and fills 10 pixels per load step. For example, loadProgress 7
        // draws 70 pixels. The bar is painted before loadImages runs, so it shows the steps
        // already finished.
        Painter.fillRect(g, centerX - 75, screenHeight - 60 + 5, 150, 13, 255);
        Painter.fillRect(g, centerX - 75, screenHeight - 60 + 5, loadProgress * 10, 13, 16777215);
        // Steps 0 to 15 run once each. At step 15 the bar is full at 150 px, and the next scene is
        // scheduled.
        loadImages(loadProgress);
        loadProgress++;
    }

    // Steps 0 and 1 leave the switch and load the tile sheet below it.
    private void loadImages(int step) {
        switch (step) {
            case 0:
                // Game text replaces the menu text here, before any stage screen draws messages.
                loadGameData(languageIndex);
                break;
            case 1:
                break;
            case 2:
                objectImages = new Image[9];
                findResource("object");
                for (int i = 0; i < 9; i++) {
                    objectImages[i] = loader.loadImage(i);
                }
                loader.closeResource();
                return;
            case 3:
                playerImages = new Image[61];
                findResource("player");
                for (int i = 0; i < 61; i++) {
                    playerImages[i] = loader.loadImage(i);
                }
                loader.closeResource();
                return;
            case 4:
                itemImages = new Image[9];
                findResource("item");
                for (int i = 0; i < 9; i++) {
                    itemImages[i] = loader.loadImage(i);
                }
                loader.closeResource();
                return;
            case 5:
                spriteImages = new Image[43];
                findResource("ui");
                for (int i = 0; i < 43; i++) {
                    spriteImages[i] = loader.loadImage(i);
                }
                loader.closeResource();
                return;
            case 6:
                commonImages = new Image[4];
                findResource("common");
                for (int i = 0; i < 4; i++) {
                    commonImages[i] = loader.loadImage(i);
                }
                loader.closeResource();
                return;
            case 7:
                choiceIcons = new Image[8];
                findResource("helpitem");
                for (int i = 0; i < 8; i++) {
                    choiceIcons[i] = loader.loadImage(i);
                }
                loader.closeResource();
                return;
            case 8:
                effect2Images = new Image[6];
                findResource("effect2");
                for (int i = 0; i < 6; i++) {
                    effect2Images[i] = loader.loadImage(i);
                }
                loader.closeResource();
                return;
            case 9:
                ghostImages = new Image[2];
                findResource("ghost");
                for (int i = 0; i < 2; i++) {
                    ghostImages[i] = loader.loadImage(i);
                }
                loader.closeResource();
                return;
            case 10:
                upperNumImages = new Image[10];
                findResource("uppernum");
                for (int i = 0; i < 10; i++) {
                    upperNumImages[i] = loader.loadImage(i);
                }
                loader.closeResource();
                return;
            case 11:
                newNumImages = new Image[10];
                findResource("newnum");
                for (int i = 0; i < 10; i++) {
                    newNumImages[i] = loader.loadImage(i);
                }
                loader.closeResource();
                return;
            case 12:
                gradeImages = new Image[5];
                findResource("grade");
                for (int i = 0; i < 5; i++) {
                    gradeImages[i] = loader.loadImage(i);
                }
                loader.closeResource();
                return;
            case 13:
                effectImages = new Image[4];
                findResource("effect");
                for (int i = 0; i < 4; i++) {
                    effectImages[i] = loader.loadImage(i);
                }
                loader.closeResource();
                return;
            case 14:
                barImages = new Image[5];
                findResource("upperui");
                for (int i = 0; i < 5; i++) {
                    barImages[i] = loader.loadImage(i);
                }
                loader.closeResource();
                System.gc();
                return;
            case 15:
                // returnState 1 starts the saved stage through scene 1, and 58 sets stage 58 and
                // goes through scene 14.
                switch (GameState.returnState) {
                    case 1:
                        scheduleState(1);
                        break;
                    case 58:
                        GameState.stage = 58;
                        scheduleState(14);
                        break;
                    default:
                        break;
                }
                // After playing the music, case 15 falls into the default return, so the tile
                // sheet is not loaded again.
                playSound(1, true);
            default:
                return;
        }
        // Reached only by steps 0 and 1. Step 1 loads the 109 tile images that drawTile indexes by
        // the tile word's low 7 bits.
        tileImages = new Image[109];
        findResource("tile");
        for (int i = 0; i < 109; i++) {
            tileImages[i] = loader.loadImage(i);
        }
        loader.closeResource();
    }

    /**
     * Sets the scene and zeroes stateTimer, then runs the entry action for the scenes that have
     * one. Entering 1 or 14 rebuilds the stage and runs its script, which normally moves the scene
     * on again before returning.
     */
    private void changeState(int newState) {
        GameState.state = newState;
        GameState.stateTimer = 0;
        switch (GameState.state) {
            case 0:
                return;
            case 1:
            case 14:
                // Order matters: setupStage resets the pools, decodeMap builds the map, and
                // loadActions loads the script before runScript reads it. resetView sets baseX and
                // baseY, which every draw adds.
                setupStage(StageData.stageIds[GameState.stage - 1]);
                decodeMap(StageData.stageIds[GameState.stage - 1]);
                loadActions(StageData.stageIds[GameState.stage - 1]);
                GameState.stepCount = 0;
                GameState.elapsed = 0;
                GameState.digCount = 0;
                resetView();
                centerView(actors[0].x, actors[0].y);
                GameState.lastScrollX = GameState.scrollX;
                GameState.lastScrollY = GameState.scrollY;
                runScript(0);
                return;
            case 2:
                runScript(0);
                return;
            case 16:
                computeTotal();
                return;
            case 17:
                // Only subState 4 sets clearFlag; every other dialog clears it.
                if (GameState.subState == 4) {
                    GameState.clearFlag = 1;
                } else {
                    GameState.clearFlag = 0;
                }
                // messageId is reset for every dialog except subState 8, whose confirm returns to
                // message scene 16.
                if (GameState.subState != 8) {
                    GameState.messageId = 0;
                    return;
                }
                break;
            case 18:
                // Entering play snapshots the layout, so a retry through scheduleState(29) and
                // initLevel restores exactly this point.
                backupState();
                GameState.needsRedraw = 1;
                return;
            case 19:
            case 20:
            case 23:
                GameState.needsRedraw = 1;
                GameState.lastScrollX = GameState.scrollX;
                GameState.lastScrollY = GameState.scrollY;
                return;
            case 24:
                // Advances to the next stage. Reaching 58 turns it into 99, which saveGame still
                // writes.
                GameState.stage++;
                if (GameState.stage == 58) {
                    GameState.stage = 99;
                }
                saveGame(1);
                scheduleState(1);
                return;
            case 25:
                GameState.messageId = 0;
                return;
            case 26:
                // subState takes a random value from loader.nextInt(0, 10). The stage advances
                // here, which is why the results screen shows stage - 1.
                GameState.subState = loader.nextInt(0, 10);
                GameState.needsRedraw = 1;
                GameState.stage++;
                if (GameState.stage == 58) {
                    GameState.stage = 99;
                    return;
                }
                break;
            case 29:
                // Placement starts with the cursor on actor 0's cell.
                GameState.cursorColumn = actors[0].x / 16;
                GameState.cursorRow = actors[0].y / 16;
                GameState.lastScrollX = GameState.scrollX;
                GameState.lastScrollY = GameState.scrollY;
                return;
            case 31:
                // The picker always opens on item 0.
                GameState.selIndex = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Queues a scene: state 0 with subState 1 lets paint enter pendingState one or two frames
     * later (see paint case 0).
     */
    private void scheduleState(int pendingState) {
        GameState.pendingState = pendingState;
        GameState.subState = 1;
        changeState(0);
    }

    private void backupState() {
        // Copies the state a retry restores: item slots, map layers 1 and 2 of all 900 cells, the
        // per-type placedCounts and counts, the flags, and both actors. Every itemsBackup entry must
        // already be allocated.
        for (int i = 0; i < 81; i++) {
            itemsBackup[i].type = placedItems[i].type;
            itemsBackup[i].cellX = placedItems[i].cellX;
            itemsBackup[i].cellY = placedItems[i].cellY;
        }
        for (int i = 0; i < 900; i++) {
            GameState.cellInit1[i] = GameState.map[i][1];
            GameState.cellInit2[i] = GameState.map[i][2];
        }
        for (int i = 0; i < 9; i++) {
            GameState.initCounts[i] = GameState.counts[i];
            GameState.initPlacedCounts[i] = GameState.placedCounts[i];
        }
        for (int i = 0; i < 11; i++) {
            GameState.savedFlags[i] = GameState.flags[i];
        }
        for (int i = 0; i < 2; i++) {
            GameState.savedActive[i] = actors[i].active;
            GameState.savedDirections[i] = actors[i].direction;
        }
        GameState.actorPos[0] = actors[1].x;
        GameState.actorPos[1] = actors[1].y;
        GameState.savedMarkerX = GameState.markerX;
        GameState.savedMarkerY = GameState.markerY;
        centerView(actors[0].x, actors[0].y);
    }

    /**
     * totalScore is baseScore plus the current speaker value.
     */
    private static void computeTotal() {
        GameState.totalScore = GameState.baseScore + GameState.speaker;
    }

    /**
     * Returns the next script value as 0 to 255 and advances scriptPos. There is no bounds check,
     * so scriptPos must stay inside MapData.script.
     */
    private static int readByte() {
        return MapData.script[GameState.scriptPos++] & 0xFF;
    }

    // Interprets stage script commands from the current script position.
    private void runScript(int actorIndex) {
        // One opcode per pass. Opcodes that continue chain into the next one, while those that
        // return hand control to a scene that later calls runScript(0) again. Unknown opcodes and
        // subcodes are skipped as single values.
        while (true) {
            switch (readByte()) {
                // Opcode 0 yields: state 0 with pendingState 2 resumes the script on a later
                // paint.
                case 0:
                    GameState.state = 0;
                    GameState.subState = 1;
                    GameState.pendingState = 2;
                    return;
                case 1:
                    // Opcode 1 draws one still frame through scene 40, which then resumes the
                    // script.
                    GameState.stateTimer = screenHeight / 60;
                    GameState.state = 40;
                    return;
                case 16:
                    // Opcode 16 shows a message: message id, one skipped value, then the speaker
                    // number.
                    GameState.messageId = readByte();
                    // One byte between the event id and the speaker is skipped.
                    GameState.scriptPos++;
                    GameState.speaker = readByte();
                    // needsRedraw stays 0 only if it was already 0 and the message scene is
                    // already showing. Otherwise it is set to 1.
                    if (GameState.needsRedraw == 0) {
                        if (GameState.state == 16) {
                            GameState.needsRedraw = 0;
                        } else {
                            GameState.needsRedraw = 1;
                        }
                    }
                    changeState(16);
                    return;
                case 32:
                    // Opcode 32 reads an area as column, row, width and height, then waits in fade
                    // scene 22.
                    GameState.areaX = readByte();
                    GameState.areaY = readByte();
                    GameState.areaWidth = readByte();
                    GameState.areaHeight = readByte();
                    GameState.stateTimer = 0;
                    GameState.state = 22;
                    GameState.needsRedraw = 1;
                    GameState.lastScrollX = GameState.scrollX;
                    GameState.lastScrollY = GameState.scrollY;
                    return;
                case 33:
                    {
                        int index;
                        // Opcode 33 sets an enemy's facing and walk frame from four values. An
                        // index of 255 consumes only that one value.
                        if ((index = readByte()) != 255) {
                            int direction = readByte();
                            int walkFrame = readByte();
                            GameState.scriptPos++;
                            enemies[index].facing = direction;
                            enemies[index].walkFrame = walkFrame;
                        }
                        continue;
                    }
                case 48:
                    {
                        int index;
                        // Opcode 48 places a figure on a cell. Index 255 moves actor 1, and any
                        // other index moves that enemy.
                        if ((index = readByte()) == 255) {
                            GameState.scriptPos++;
                            actors[1].x = readByte() * 16;
                            actors[1].y = readByte() * 16;
                            continue;
                        }
                        GameState.scriptPos++;
                        enemies[index].x = readByte() * 16;
                        enemies[index].y = readByte() * 16;
                        continue;
                    }
                case 50:
                    {
                        // Opcode 50 activates an actor in walking state 255, facing the given
                        // direction.
                        int index = readByte();
                        actors[index].active = 1;
                        actors[index].state = 255;
                        actors[index].direction = readByte();
                        actors[index].facing = actors[index].direction;
                        continue;
                    }
                case 97:
                    // Opcode 97 waits: update counts stateTimer down in scene 21. The two values
                    // after the count are skipped.
                    GameState.stateTimer = readByte();
                    GameState.state = 21;
                    GameState.scriptPos += 2;
                    return;
                case 98:
                    // Opcode 98 with subState 0 or 1 shows the title card for the next value plus
                    // 10 frames. Other subState values are set and the script continues.
                    GameState.subState = readByte();
                    switch (GameState.subState) {
                        case 0:
                        case 1:
                            GameState.stateTimer = readByte() + 10;
                            GameState.scriptPos++;
                            GameState.state = 15;
                            return;
                        default:
                            continue;
                    }
                case 112:
                    // Java evaluates arguments left to right, so the column is read before the
                    // row.
                    centerView(readByte() * 16, readByte() * 16);
                    GameState.needsRedraw = 1;
                    continue;
                case 128:
                    {
                        // Opcode 128 sets flag[index] to a value.
                        int index = readByte();
                        GameState.flags[index] = readByte();
                        continue;
                    }
                case 129:
                    // Opcode 129 jumps to a little-endian address when flag[index] equals the
                    // value. Otherwise it skips the address and stops the script if the next value
                    // is 255.
                    if (GameState.flags[readByte()] == readByte()) {
                        int low = readByte();
                        GameState.scriptPos = low + readByte() * 256;
                        continue;
                    }
                    GameState.scriptPos += 2;
                    if ((MapData.script[GameState.scriptPos] & 0xFF) == 255) {
                        GameState.scriptPos = -1;
                        return;
                    }
                    continue;
                case 162:
                    {
                        int index = readByte();
                        // Opcode 162 sets the allowance of item type index, which is 1-based, so
                        // index 1 writes counts[0].
                        GameState.counts[index - 1] = readByte();
                        continue;
                    }
                case 240:
                    {
                        // Opcode 240 takes a subcode. Most subcodes continue; 1, 3, 9, 10 and 12
                        // change the scene.
                        switch (readByte()) {
                            case 0:
                                {
                                    int value = readByte();
                                    int col = readByte();
                                    int row = readByte();
                                    // Subcode 0 writes a whole animation word into a cell.
                                    GameState.map[col + row * GameState.mapWidth][2] = value;
                                    continue;
                                }
                            case 1:
                                startGame();
                                return;
                            case 2:
                                {
                                    int value = readByte();
                                    int col = readByte();
                                    int row = readByte();
                                    // Subcode 2 stores the value in the top byte. When the cell
                                    // breaks, that byte becomes its replacement tile.
                                    GameState.map[col + row * GameState.mapWidth][2] = value << 24;
                                    continue;
                                }
                            case 3:
                                // Subcode 3 outside replay mode: actor 1 ends the script there,
                                // and for actor 0 any state other than 1 opens the results after
                                // skipping three values. In replay mode it opens the prize wheel
                                // instead.
                                if (GameState.replayMode == 0) {
                                    if (actorIndex == 1) {
                                        return;
                                    }
                                    GameState.scriptPos += 3;
                                    if (actors[actorIndex].state != 1) {
                                        changeState(26);
                                        GameState.skipUsed = 0;
                                        // From stage 58 on, the results start at phase 13
                                        // instead of 0.
                                        if (GameState.stage < 58) {
                                            GameState.tally = 0;
                                            GameState.animStep = 0;
                                            return;
                                        }
                                        GameState.tally = 0;
                                        GameState.animStep = 13;
                                        return;
                                    }
                                    continue;
                                }
                                if (actors[actorIndex].state != 1) {
                                    GameState.state = 30;
                                    moveCursor();
                                    GameState.replayMode = 0;
                                    GameState.subState = 0;
                                    return;
                                }
                                continue;
                            case 4:
                                {
                                    GameState.needsRedraw = 1;
                                    int tile = readByte();
                                    // Subcode 4 sets a tile: tile first, then column and row, read
                                    // left to right.
                                    setTileInfo(readByte() + readByte() * GameState.mapWidth, tile);
                                    continue;
                                }
                            case 5:
                                // Subcode 5 sets the marker cell, on which canPlaceObject refuses
                                // placement.
                                GameState.markerX = readByte() * 16;
                                GameState.markerY = readByte() * 16;
                                GameState.scriptPos++;
                                continue;
                            case 6:
                                {
                                    // Subcode 6 walks the actor to a target column: side 0 walks
                                    // right (state 11) and side 1 walks left (state 12).
                                    int side = readByte();
                                    int target = readByte();
                                    readByte();
                                    switch (side) {
                                        case 0:
                                            actors[actorIndex].targetX = target * 16;
                                            setFigureState(actorIndex, 11);
                                            continue;
                                        case 1:
                                            actors[actorIndex].targetX = target * 16;
                                            setFigureState(actorIndex, 12);
                                            continue;
                                        default:
                                            continue;
                                    }
                                }
                            case 7:
                                {
                                    // Subcode 7 aims the camera at a cell. needsRedraw is cleared
                                    // afterwards.
                                    int col = readByte();
                                    int row = readByte();
                                    GameState.cameraX = col * 16;
                                    GameState.cameraY = row * 16;
                                    GameState.scriptPos++;
                                    GameState.needsRedraw = 0;
                                    centerView(GameState.cameraX, GameState.cameraY);
                                    continue;
                                }
                            case 8:
                                {
                                    // Subcode 8 places item type 1 to 9 at a cell without checking
                                    // the allowance.
                                    int type = readByte();
                                    int col = readByte();
                                    int row = readByte();
                                    GameState.selIndex = type - 1;
                                    GameState.cursorColumn = col;
                                    GameState.cursorRow = row;
                                    int cell = GameState.cursorColumn + GameState.cursorRow * GameState.mapWidth;
                                    // An occupied cell is cleared first and its old item slot is
                                    // freed and uncounted, so the new object replaces the old one
                                    // instead of leaving a stray entry in placedItems.
                                    if ((GameState.map[cell][1] & 0x100) != 0) {
                                        removeObject(GameState.map[cell][1] & 0xFF);
                                    }
                                    placeObject();
                                    continue;
                                }
                            case 9:
                                GameState.scriptPos += 3;
                                changeState(23);
                                return;
                            case 10:
                                // Subcode 10 ends a stage: below 62 it opens confirm subState 6,
                                // except that stage 61 in gameMode 1 goes to the menu. From 62 on
                                // it queues scene 14.
                                if (GameState.stage < 62) {
                                    if (GameState.stage == 61 && GameState.gameMode == 1) {
                                        scheduleState(7);
                                        return;
                                    }
                                    GameState.subState = 6;
                                    changeState(17);
                                    return;
                                }
                                scheduleState(14);
                                return;
                            case 11:
                                GameState.scriptPos += 3;
                                continue;
                            case 12:
                                // Subcode 12 skips three values and enters scene 24, which
                                // advances and saves the stage.
                                GameState.scriptPos += 3;
                                changeState(24);
                                return;
                            default:
                                continue;
                        }
                    }
                case 255:
                    GameState.scriptPos = -1;
                    return;
                default:
                    continue;
            }
        }
    }

    private static void placeObject() {
        // If all nine slots of the type are taken, objectSlot keeps its previous value and that
        // slot is reused. Callers from the keys check counts first.
        for (int j = 0; j < 9; j++) {
            // Each object type owns nine consecutive slots in placedItems: type t uses slots t*9 to
            // t*9+8. Nine types times nine slots gives the 81 entries of placedItems and itemsBackup.
            if (placedItems[GameState.selIndex * 9 + j].type < 0) {
                GameState.objectSlot = GameState.selIndex * 9 + j;
                break;
            }
        }
        GameState.placedCounts[GameState.selIndex]++;
        placedItems[GameState.objectSlot].type = GameState.selIndex + 1;
        placedItems[GameState.objectSlot].cellX = GameState.cursorColumn;
        placedItems[GameState.objectSlot].cellY = GameState.cursorRow;
        int cell = GameState.cursorColumn + GameState.cursorRow * GameState.mapWidth;
        // The object layer stores 256 + slot, so bit 0x100 marks the cell as holding an object and
        // the low byte gives its slot in placedItems (0 to 80). For example, slot 20 is stored as 276.
        GameState.map[cell][1] = 256 + GameState.objectSlot;
    }

    private static void removeObject(int slot) {
        GameState.map[GameState.cursorColumn + GameState.cursorRow * GameState.mapWidth][1] = 0;
        // The type is recovered from the slot number, e.g. slot 20 / 9 = type 2. The map cell
        // cleared is the one at GameState.cursorColumn/cursorRow, so those must already point at this
        // object's cell.
        GameState.placedCounts[slot / 9]--;
        placedItems[slot].type = -1;
    }

    /**
     * Returns 1 only when a cell can take an item and 0 otherwise. It refuses actor cells, the
     * marker cell, each enemy region's top-left cell, solid cells, the bottom row, cells with
     * nothing solid below, tiles 0, 96 and 99 or more, and cells whose tile below is not 11 to 95.
     */
    private int canPlaceObject(int cell) {
        if (actors[1].active == 0) {
            if (getActorCell(0) == cell) {
                return 0;
            }
        } else if ((getActorCell(0) == cell) || (getActorCell(1) == cell)) {
            return 0;
        }
        if ((GameState.markerX > -1) && (GameState.markerY > -1) && (GameState.markerX / 16 + GameState.markerY / 16 * GameState.mapWidth == cell)) {
            return 0;
        }
        for (int j = 0; j < GameState.enemyCount; j++) {
            if (cell == getEnemyCell(j)) {
                return 0;
            }
        }
        if (getTileBit8(cell) != 0) {
            return 0;
        }
        if (cell + GameState.mapWidth >= GameState.mapWidth * GameState.mapHeight) {
            return 0;
        }
        if (getTileBit8(cell + GameState.mapWidth) == 0) {
            return 0;
        }
        if ((getTileLow7(cell) == 0) || (getTileLow7(cell) == 96) || (getTileLow7(cell) >= 99)) {
            return 0;
        }
        if ((getTileLow7(cell + GameState.mapWidth) > 10) && (getTileLow7(cell + GameState.mapWidth) < 96)) {
            return 1;
        }
        return 0;
    }

    private void setTileInfo(int cell, int tile) {
        // A negative tile picks the stage group's default. Stages 1 to 11 give 23, 12 to 16 give
        // 33, then each five stages add 2, reaching 49 for 52 to 57. Stages 61 to 65 have their
        // own values, and any other stage gets 45.
        if (tile < 0) {
            if ((GameState.stage >= 1) && (GameState.stage <= 11)) {
                tile = 23;
            } else if ((GameState.stage >= 12) && (GameState.stage <= 16)) {
                tile = 33;
            } else if ((GameState.stage >= 17) && (GameState.stage <= 21)) {
                tile = 33 + 2;
            } else if ((GameState.stage >= 22) && (GameState.stage <= 26)) {
                tile = 33 + 4;
            } else if ((GameState.stage >= 27) && (GameState.stage <= 31)) {
                tile = 33 + 6;
            } else if ((GameState.stage >= 32) && (GameState.stage <= 36)) {
                tile = 33 + 8;
            } else if ((GameState.stage >= 37) && (GameState.stage <= 41)) {
                tile = 33 + 10;
            } else if ((GameState.stage >= 42) && (GameState.stage <= 46)) {
                tile = 33 + 12;
            } else if ((GameState.stage >= 47) && (GameState.stage <= 51)) {
                tile = 33 + 14;
            } else if ((GameState.stage >= 52) && (GameState.stage <= 57)) {
                tile = 33 + 16;
            } else {
                switch (GameState.stage) {
                    case 61:
                    case 62:
                        tile = 33 + 12;
                        break;
                    case 63:
                    case 64:
                        tile = 33 + 8;
                        break;
                    case 65:
                        tile = 33 + 4;
                        break;
                    default:
                        tile = 33 + 12;
                }
            }
        }
        GameState.map[cell][0] = tile;

        // The solid flag is recomputed for the new tile, so a cell can stop or start blocking
        // movement.
        if ((elementAt(MapData.solidTable, tile) & 1) != 0) {

            GameState.map[cell][0] |= 0x100;
        }
    }

    /**
     * Starts an action on an actor when the surrounding cells allow it. Action 2 turns around, and
     * the others set the state of the same number with frame 0. A refused action leaves the actor
     * unchanged.
     */
    private void setFigureState(int actorIndex, int action) {
        switch (action) {
            case 2:
                toggleDirection(actorIndex);
                return;
            case 3:
                actors[actorIndex].state = 3;
                actors[actorIndex].frame = 0;
                return;
            case 4:
                // Action 4 needs a row above and either open space above or tile 17 there.
                if ((actors[actorIndex].y >= 16) && ((isOpen(actors[actorIndex].x, actors[actorIndex].y, 2) == 1) || (getTileLow7(getActorCell(actorIndex) - GameState.mapWidth) == 17))) {
                    actors[actorIndex].state = 4;
                    actors[actorIndex].frame = 0;
                    return;
                }
                break;
            case 5:
                // Actions 5 and 8 share the checks: not in the top row, not at a map edge while
                // facing out, open above and blocked ahead. Action 5 tests facing and action 8
                // tests direction.
                if ((actors[actorIndex].y != 0) && ((actors[actorIndex].x != 0) || (actors[actorIndex].direction != 1))) {
                    if ((actors[actorIndex].x == (GameState.mapWidth - 1) * 16) && (actors[actorIndex].direction == 0)) {
                        return;
                    }
                    if ((isOpen(actors[actorIndex].x, actors[actorIndex].y, 2) != 0) && (isOpen(actors[actorIndex].x, actors[actorIndex].y, actors[actorIndex].facing) == 0)) {
                        actors[actorIndex].state = 5;
                        actors[actorIndex].frame = 0;
                        return;
                    }
                }
                break;
            case 6:
                // Action 6 needs the way ahead open and the cell diagonally below and ahead
                // non-solid.
                if (isOpen(actors[actorIndex].x, actors[actorIndex].y, actors[actorIndex].direction) != 0) {
                    int cell = getActorCell(actorIndex);
                    if (actors[actorIndex].direction == 1) {
                        cell += GameState.mapWidth - 1;
                    } else if (actors[actorIndex].direction == 0) {
                        cell += GameState.mapWidth + 1;
                    }
                    if (getTileBit8(cell) == 0) {
                        actors[actorIndex].state = 6;
                        actors[actorIndex].frame = 0;
                        return;
                    }
                }
                break;
            case 8:
                if ((actors[actorIndex].y != 0) && ((actors[actorIndex].x != 0) || (actors[actorIndex].direction != 1))) {
                    if ((actors[actorIndex].x == (GameState.mapWidth - 1) * 16) && (actors[actorIndex].direction == 0)) {
                        return;
                    }
                    if ((isOpen(actors[actorIndex].x, actors[actorIndex].y, 2) != 0) && (isOpen(actors[actorIndex].x, actors[actorIndex].y, actors[actorIndex].direction) == 0)) {
                        actors[actorIndex].state = 8;
                        actors[actorIndex].frame = 0;
                        return;
                    }
                }
                break;
            case 9:
                actors[actorIndex].state = 9;
                actors[actorIndex].frame = 0;
                GameState.needsRedraw = 1;
                return;
            case 10:
                if (canStep(actors[actorIndex].x, actors[actorIndex].y, actors[actorIndex].direction) != 1) {
                    return;
                }
                actors[actorIndex].state = 10;
                actors[actorIndex].frame = 0;
                return;
            case 11:
                // Actions 11 and 12 walk right and left. A repeated request while already in that
                // state is ignored.
                if (actors[actorIndex].state == 11) {
                    return;
                }
                if (isOpen(actors[actorIndex].x, actors[actorIndex].y, 0) != 0) {
                    actors[actorIndex].state = 11;
                    actors[actorIndex].frame = 0;
                    actors[actorIndex].direction = 0;
                    actors[actorIndex].facing = 0;
                    return;
                }
                break;
            case 12:
                if (actors[actorIndex].state == 12) {
                    return;
                }
                if (isOpen(actors[actorIndex].x, actors[actorIndex].y, 1) != 0) {
                    actors[actorIndex].state = 12;
                    actors[actorIndex].frame = 0;
                    actors[actorIndex].direction = 1;
                    actors[actorIndex].facing = 1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns 1 only when the cell beside the actor in a horizontal direction holds tile 16. Map
     * edges and any other tile return 0.
     */
    private int canStep(int x, int y, int direction) {
        int cell = x / 16 + y / 16 * GameState.mapWidth;
        if ((direction == 1) && ((x == 0) || (getTileLow7(cell - 1) != 16))) {
            return 0;
        }
        if ((direction == 0) && ((x == (GameState.mapWidth - 1) * 16) || (getTileLow7(cell + 1) != 16))) {
            return 0;
        }
        return 1;
    }

    // Returns 1 when the neighbouring cell in the given direction (0 right, 1 left, 2 up, 3 down) is open.
    private int isOpen(int x, int y, int direction) {
        int cell = x / 16 + y / 16 * GameState.mapWidth;
        switch (direction) {
            case 0:
                if (x >= (GameState.mapWidth - 1) * 16) {
                    return 0;
                }
                // A position between cells is always open in that direction, since the figure is
                // mid-step.
                if (x % 16 != 0) {
                    return 1;
                }
                if (getTileBit8(cell + 1) == 0) {
                    return 1;
                }
                break;
            case 1:
                if (x == 0) {
                    return 0;
                }
                if (x % 16 != 0) {
                    return 1;
                }
                if (getTileBit8(cell - 1) == 0) {
                    return 1;
                }
                break;
            case 2:
                if (y == 0) {
                    return 0;
                }
                if (y % 16 != 0) {
                    return 1;
                }
                if (getTileBit8(cell - GameState.mapWidth) == 0) {
                    return 1;
                }
                break;
            case 3:
                if (y >= (GameState.mapHeight - 1) * 16) {
                    return 0;
                }
                if (y % 16 != 0) {
                    return 1;
                }
                if (getTileBit8(cell + GameState.mapWidth) == 0) {
                    return 1;
                }
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Flips between direction 0 and 1 and keeps facing equal to direction.
     */
    private static void toggleDirection(int actorIndex) {
        if (actors[actorIndex].direction == 0) {
            actors[actorIndex].direction = 1;
            actors[actorIndex].facing = 1;
            return;
        }
        actors[actorIndex].direction = 0;
        actors[actorIndex].facing = 0;
    }

    /**
     * Same slot rule as placeObject, with the cell given by the arguments instead of
     * GameState.cursorColumn/cursorRow.
     */
    private static void addObject(int column, int row, int typeIndex) {
        for (int i = 0; i < 9; i++) {
            if (placedItems[typeIndex * 9 + i].type < 0) {
                GameState.objectSlot = typeIndex * 9 + i;
                break;
            }
        }
        // As in placeObject, a type with no free slot reuses objectSlot's previous value.
        GameState.placedCounts[typeIndex]++;
        placedItems[GameState.objectSlot].type = typeIndex + 1;
        placedItems[GameState.objectSlot].cellX = column;
        placedItems[GameState.objectSlot].cellY = row;

        int cell = column + row * GameState.mapWidth;
        GameState.map[cell][1] = 256 + GameState.objectSlot;
    }

    /**
     * Skips the three values after subcode 1 and enters placement with the animation counters
     * reset.
     */
    private void startGame() {
        GameState.animFrame = 0;
        GameState.animTimer = 0;
        GameState.scriptPos += 3;
        changeState(29);
    }

    private void finishResults() {
        // Below stage 56 (already advanced by changeState(26)) the next stage's clock is set and
        // saved, and confirm subState 7 starts it. From 56 on, the ending pages open.
        if (GameState.stage < 56) {
            if (GameState.stage < 58) {
                // timeLimits is converted to seconds and then to milliseconds. A 3-minute stage
                // gives 180 and 180000.
                GameState.timeLimit = StageData.timeLimits[GameState.stage] * 60;
            } else {
                GameState.timeLimit = 600;
            }
            GameState.timeLeftMillis = GameState.timeLimit * 1000;
            GameState.timeElapsed = 0;
            saveGame(1);
            GameState.subState = 7;
            changeState(17);
            return;
        }
        GameState.subState = 0;
        releaseIntroImages();
        introImages = new Image[4];
        introUiImages = new Image[2];
        loadIntroImages();
        GameState.endingPage = 0;
        GameState.state = 32;
    }

    // Center the map on screen when it is smaller than the visible area.
    private void resetView() {

        if (GameState.mapWidth < viewColumns) {
            // For example, a 10-column map on a 240-px screen gives baseX (240 - 160) / 2 = 40.
            GameState.baseX = (screenWidth - GameState.mapWidth * 16) / 2;
        } else {
            GameState.baseX = (screenWidth - viewColumns * 16) / 2;
        }
        if (GameState.mapHeight < viewRows) {
            GameState.baseY = (screenHeight - GameState.mapHeight * 16) / 2;
        } else {
            GameState.baseY = (screenHeight - viewRows * 16) / 2;
        }
        // marginAdjust is added after centring, so it shifts the map down without affecting the centring
        // sum.
        GameState.baseY += GameState.marginAdjust;

    }

    /**
     * Scripted movement in 8-px steps, run every tick before update. Mode 1 moves actor 1 with the
     * camera, mode 2 moves the selected enemy and recentres, and mode 10 only pans the camera.
     */
    private void updateMovement() {
        switch (GameState.moveMode) {
            case 0:
                return;

            // Mode 1 moves the camera and actors[1] together, without calling centerView.
            case 1:
                switch (GameState.moveDirection) {
                    case 0: // right.
                        GameState.cameraX += 8;
                        actors[1].x += 8;
                        break;
                    case 1: // left.
                        GameState.cameraX -= 8;
                        actors[1].x -= 8;
                        break;
                    case 2: // up.
                        GameState.cameraY -= 8;
                        actors[1].y -= 8;
                        break;
                    case 3: // down.
                        GameState.cameraY += 8;
                        actors[1].y += 8;
                        break;
                    default:
                        break;
                }
                // frame runs 0, 1, 2, 3 and then back to 0.
                actors[1].frame++;
                if (actors[1].frame > 3) { // walk frame cycles 0 to 3.
                    actors[1].frame = 0;
                    return;
                }
                break;
            case 2:
                switch (GameState.moveDirection) {
                    case 0:
                        GameState.cameraX += 8;
                        enemies[GameState.movingEnemy].x += 8;
                        break;
                    case 1:
                        GameState.cameraX -= 8;
                        enemies[GameState.movingEnemy].x -= 8;
                        break;
                    case 2:
                        GameState.cameraY -= 8;
                        enemies[GameState.movingEnemy].y -= 8;
                        break;
                    case 3:
                        GameState.cameraY += 8;
                        enemies[GameState.movingEnemy].y += 8;
                        break;
                    default:
                        break;
                }
                if (enemies[GameState.movingEnemy].walkFrame < 4) {
                    enemies[GameState.movingEnemy].walkFrame++; // cycle 0 to 3.
                    if (enemies[GameState.movingEnemy].walkFrame > 3) {
                        enemies[GameState.movingEnemy].walkFrame = 0;
                    }
                }
                centerView(GameState.cameraX, GameState.cameraY);
                return;

            case 10:
                switch (GameState.moveDirection) {
                    case 0:
                        GameState.cameraX += 8;
                        break;
                    case 1:
                        GameState.cameraX -= 8;
                        break;
                    case 2:
                        GameState.cameraY -= 8;
                        break;
                    case 3: // down.
                        GameState.cameraY += 8;
                        break;
                    default:
                        break;
                }
                centerView(GameState.cameraX, GameState.cameraY);
                break;
            default:
                break;
        }

    }

    // 3x3 item grid with remaining counts and the selection cursor.
    private void drawSidePanel(Graphics g) {
        // The panel sits 80 px from the right edge. Grid cells are 24 px apart, starting 33 px
        // from the top.
        int x = screenWidth - 80;
        g.drawImage(spriteImages[12], x, 30, Graphics.TOP | Graphics.LEFT);
        g.drawImage(spriteImages[13], x, 33, Graphics.TOP | Graphics.LEFT);
        g.drawImage(spriteImages[14], x + 75, 33, Graphics.TOP | Graphics.LEFT);
        g.drawImage(spriteImages[15], x, 106, Graphics.TOP | Graphics.LEFT);
        for (int slot = 0; slot < 9; slot++) {
            g.drawImage(spriteImages[11], x + 3 + (slot % 3 * 24), 5 + (slot / 3 * 24) + 28, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(itemImages[0], (x + 8) - 3, 37, Graphics.TOP | Graphics.LEFT);
        g.drawImage(itemImages[1], (x + 41) - 8, 38, Graphics.TOP | Graphics.LEFT);
        g.drawImage(itemImages[2], (x + 73) - 16 - 2, 38, Graphics.TOP | Graphics.LEFT);
        g.drawImage(itemImages[3], (x + 9) - 1, 62, Graphics.TOP | Graphics.LEFT);
        g.drawImage(itemImages[4], (x + 41) - 8 - 1, 63, Graphics.TOP | Graphics.LEFT);
        g.drawImage(itemImages[5], (x + 74) - 16, 62, Graphics.TOP | Graphics.LEFT);
        g.drawImage(itemImages[6], (x + 9) - 1, 86, Graphics.TOP | Graphics.LEFT);
        g.drawImage(itemImages[7], (x + 42) - 8 - 2, 86, Graphics.TOP | Graphics.LEFT);
        g.drawImage(itemImages[8], (x + 73) - 14, 88, Graphics.TOP | Graphics.LEFT);
        for (int slot = 0; slot < 9; slot++) {
            // A slot with nothing left gets spriteImages[26]. Otherwise the image is spriteImages[1 +
            // remaining], so 3 remaining draws spriteImages[4]. remaining must stay within the range
            // of spriteImages that holds these images.
            if (GameState.counts[slot] - GameState.placedCounts[slot] == 0) {
                g.drawImage(spriteImages[26], (x + 20) + (slot % 3 * 24), 5 + (slot / 3 * 24) + 28, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(spriteImages[1 + GameState.counts[slot] - GameState.placedCounts[slot]], (x + 20) + (slot % 3 * 24), 5 + (slot / 3 * 24) + 28, Graphics.TOP | Graphics.LEFT);
            }
        }
        // The cursor uses the same grid maths, so selIndex must be 0..8 to land on a cell.
        g.drawImage(spriteImages[16], x + 3 + (GameState.selIndex % 3 * 24), (GameState.selIndex / 3 * 24) + 28 + 2 + 3, Graphics.TOP | Graphics.LEFT);
    }

    // Item description box, centered horizontally.
    private void drawItemDescription(Graphics g) {
        // On a 240-px screen the box starts at x 24, with text 60 px above the bottom bar.
        int x = ((screenWidth - 208) / 2) + 8;
        int y = (screenHeight - 45) - 15;
        int y2 = (screenHeight - 114) - 15 - 8;
        g.drawImage(spriteImages[18], x, y2 + 17, Graphics.TOP | Graphics.LEFT);
        g.drawImage(commonImages[0], x + 3, (y2 + 17) + 3, Graphics.TOP | Graphics.LEFT);
        g.drawImage(spriteImages[17], centerX - (spriteImages[17].getWidth() / 2), y2 + 66, Graphics.TOP | Graphics.LEFT);
        g.drawImage(spriteImages[25], x + 60, y2 + 46, Graphics.TOP | Graphics.LEFT);
        Text.selectFont(1);
        // Items 0..8 show text entries 63..71 in order. Any other selIndex shows no
        // description.
        switch (GameState.selIndex) {
            case 0:
                Text.prepareLines(63, 26, 60, 15, textData);
                Text.drawLines(g, x, y, 2, 0, 1);
                break;
            case 1:
                Text.prepareLines(64, 26, 60, 15, textData);
                Text.drawLines(g, x, y, 2, 0, 1);
                break;
            case 2:
                Text.prepareLines(65, 26, 60, 15, textData);
                Text.drawLines(g, x, y, 2, 0, 1);
                break;
            case 3:
                Text.prepareLines(66, 26, 60, 15, textData);
                Text.drawLines(g, x, y, 2, 0, 1);
                break;
            case 4:
                Text.prepareLines(67, 26, 60, 15, textData);
                Text.drawLines(g, x, y, 2, 0, 1);
                break;
            case 5:
                Text.prepareLines(68, 26, 60, 15, textData);
                Text.drawLines(g, x, y, 2, 0, 1);
                break;
            case 6:
                Text.prepareLines(69, 26, 60, 15, textData);
                Text.drawLines(g, x, y, 2, 0, 1);
                break;
            case 7:
                Text.prepareLines(70, 26, 60, 15, textData);
                Text.drawLines(g, x, y, 2, 0, 1);
                break;
            case 8:
                Text.prepareLines(71, 26, 60, 15, textData);
                Text.drawLines(g, x, y, 2, 0, 1);
                break;
            default:
                break;
        }
        drawBottomBar(g);
        Text.selectFont(0);
        Text.drawString(g, 5, screenHeight - 15, Text.getString(141, textData), 1, 0);
        Text.drawString(g, screenWidth - 5, screenHeight - 15, Text.getString(145, textData), 2, 0);
    }

    // Choice panel, centered horizontally.
    private void drawChoicePanel(Graphics g) {
        int x = ((screenWidth - 208) / 2) + 10;
        int y = (screenHeight - 55) - 15;
        int y2 = (screenHeight - 125) - 15;
        drawSelector(g, centerX - 82, 25, 0);
        g.drawImage(spriteImages[17], centerX - (spriteImages[17].getWidth() / 2), y2 + 66, Graphics.TOP | Graphics.LEFT);
        g.drawImage(spriteImages[25], x + 60, y2 + 46, Graphics.TOP | Graphics.LEFT);
        Text.selectFont(1);
        // Each choice shows two consecutive entries, 76 + 2c and 77 + 2c, the second one a line
        // height plus 2 pixels lower. Other values of prizeChoice draw no text.
        switch (GameState.prizeChoice) {
            case 0:
                Text.prepareLines(76, 28, 60, 15, textData);
                Text.drawLines(g, x, y, 2, 0, 1);
                Text.prepareLines(77, 28, 60, 15, textData);
                Text.drawLines(g, x, y + Text.lineHeight + 2, 2, 0, 1);
                return;
            case 1:
                Text.prepareLines(78, 28, 60, 15, textData);
                Text.drawLines(g, x, y, 2, 0, 1);
                Text.prepareLines(79, 28, 60, 15, textData);
                Text.drawLines(g, x, y + Text.lineHeight + 2, 2, 0, 1);
                return;
            case 2:
                Text.prepareLines(80, 28, 60, 15, textData);
                Text.drawLines(g, x, y, 2, 0, 1);
                Text.prepareLines(81, 28, 60, 15, textData);
                Text.drawLines(g, x, y + Text.lineHeight + 2, 2, 0, 1);
                return;
            default:
                return;
        }
    }

    // Selector strip of three icons around the current choice, centered.
    private void drawSelector(Graphics g, int x, int y, int wheelKind) {
        g.drawImage(spriteImages[17], centerX - (spriteImages[17].getWidth() / 2), y + 0, Graphics.TOP | Graphics.LEFT);
        if (wheelKind == 0) {
            g.drawImage(choiceIcons[5], x, y + 23, Graphics.TOP | Graphics.LEFT);
            g.drawImage(choiceIcons[6], x + 155, y + 23, Graphics.TOP | Graphics.LEFT);
        }
        // The middle marker is hidden only for the three-icon wheel in phase 3.
        if (wheelKind != 0 || GameState.phase != 3) {
            g.drawImage(choiceIcons[7], x + 54, y + 8, Graphics.TOP | Graphics.LEFT);
        }
        for (int pos = 0; pos < 3; pos++) {
            // The strip shows the entries before, at and after prizeChoice. The single +/- wrap
            // handles only one step out of range, so prizeChoice must already be 0..2 for the
            // three-icon wheel or 0..4 for the five-icon one. For example, prizeChoice 0 on the
            // three-icon wheel shows icons 2, 0, 1.
            int icon = GameState.prizeChoice - 1 + pos;
            if (wheelKind == 0) {
                if (icon < 0) {
                    icon += 3;
                }
                if (icon > 2) {
                    icon -= 3;
                }
            } else {
                if (icon < 0) {
                    icon += 5;
                }
                if (icon > 4) {
                    icon -= 5;
                }
            }
            if (wheelKind == 0) {
                switch (GameState.phase) {
                    case 0:
                        g.drawImage(choiceIcons[icon], x + 15 + (54 * pos), y + 14, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        if (pos == 1) {
                            g.drawImage(choiceIcons[icon], x + 15 + (54 * pos), y + 14, Graphics.TOP | Graphics.LEFT);
                            // choiceFrame advances on every paint, so the flash takes three frames
                            // and then moves phase to 2.
                            switch (GameState.choiceFrame) {
                                case 0:
                                    g.drawImage(effect2Images[0], (x + 79) - 5, y + 20, Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 1:
                                    g.drawImage(effect2Images[1], (x + 75) - 5, y + 16, Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 2:
                                    g.drawImage(effect2Images[2], (x + 71) - 5, y + 12, Graphics.TOP | Graphics.LEFT);
                                    break;
                            }
                            GameState.choiceFrame++;
                            if (GameState.choiceFrame > 2) {
                                GameState.phase = 2;
                            }
                        } else {
                            g.drawImage(effect2Images[3 + icon], (x + 71) - 5, y + 14, Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    case 2:
                        if (pos == 1) {
                            g.drawImage(choiceIcons[icon], x + 15 + (54 * pos), y + 18, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(effect2Images[3 + icon], x + 15 + (54 * pos), y + 18, Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    case 3:
                        g.drawImage(effect2Images[3 + icon], x + 15 + (54 * pos), y + 18, Graphics.TOP | Graphics.LEFT);
                        break;
                }
            } else if (GameState.animStep < 10) {
                g.drawImage(choiceIcons[icon], x + 15 + (54 * pos), y + 15, Graphics.TOP | Graphics.LEFT);
            } else {
                if (pos != 1) {
                    g.drawImage(choiceIcons[icon], x + 15 + (54 * pos), y + 15, Graphics.TOP | Graphics.LEFT);
                }
                if (pos == 1 && GameState.blinkFrame == 0 && GameState.animStep == 10) {
                    g.drawImage(choiceIcons[icon], x + 15 + (54 * pos), y + 15, Graphics.TOP | Graphics.LEFT);
                }
            }
            if (wheelKind == 0) {
                if (GameState.phase == 0) {
                    // Counts appear under all three icons in phase 0, under the middle one in
                    // phases 1 and 2, and not at all in phase 3.
                    drawRightAlignedNumber(g, ((x + 20) + (54 * pos)) + 19, (y + 20) + 15, GameState.itemCounts[icon], 1);
                } else if (pos == 1 && GameState.phase < 3) {
                    drawRightAlignedNumber(g, ((x + 20) + (54 * pos)) + 19, (y + 20) + 15, GameState.itemCounts[icon], 1);
                }
            }
        }
        drawBottomBar(g);
        Text.selectFont(0);
        if (wheelKind == 0) {
            // Soft-key labels follow phase: both in state 0, none while the animation plays,
            // and only the right one in states 2 and 3.
            switch (GameState.phase) {
                case 0:
                    Text.drawString(g, 5, screenHeight - 15, Text.getString(141, textData), 1, 0);
                    Text.drawString(g, screenWidth - 3, screenHeight - 15, Text.getString(145, textData), 2, 0);
                    return;
                case 1:
                    return;
                case 2:
                case 3:
                    Text.drawString(g, screenWidth - 3, screenHeight - 15, Text.getString(145, textData), 2, 0);
                    return;
                default:
                    return;
            }
        }
        Text.drawString(g, 3, screenHeight - 15, Text.getString(141, textData), 1, 0);
    }

    // Footer at the bottom of the screen.
    private void drawFooter(Graphics g) {
        drawBottomBar(g);
        Text.selectFont(0);
        Text.drawString(g, 5, screenHeight - 15, Text.getString(141, textData), 1, 0);
    }

    // Redraws the map edge exposed by a scroll: 0 top row, 1 right column, 2 bottom rows, 3 left column.
    private void drawMapEdge(Graphics g, int edge, int scrollDelta) {
        switch (edge) {
            // Java's % keeps the sign, so a negative scroll gives a negative remainder and col or
            // row can start below zero; the col >= 0 && row >= 0 check in each case skips those
            // cells instead of indexing outside map.
            case 0: {
                int x = (-(GameState.scrollX % 16)) + GameState.baseX;
                int y = (-(GameState.scrollY % 16)) + GameState.baseY;
                int row;
                if ((row = GameState.scrollY / 16) >= GameState.mapHeight) {
                    break;
                }
                for (int col = GameState.scrollX / 16; col < (GameState.scrollX / 16) + viewColumns && col < GameState.mapWidth; col++) {
                    if (col >= 0 && row >= 0) {
                        int tile = GameState.map[col + (row * GameState.mapWidth)][0] & 127;
                        drawTile(g, x, y, col + (row * GameState.mapWidth), tile);
                    }
                    x += 16;
                }
                break;
            }
            case 1: {
                int col;
                // With a partial scroll, the new column is one past the last full one. For
                // example, scrollX 40 on a 240-px screen gives column 2 + 15 = 17, and an aligned
                // scrollX of 32 gives 16.
                if (GameState.scrollX % 16 > 0) {
                    col = (GameState.scrollX / 16) + (screenWidth / 16);
                } else {
                    col = ((GameState.scrollX / 16) + (screenWidth / 16)) - 1;
                }
                int x = ((col * 16) + GameState.baseX) - GameState.scrollX;
                int y = (-(GameState.scrollY % 16)) + GameState.baseY;
                for (int row = GameState.scrollY / 16; row <= (GameState.scrollY / 16) + viewRows && row < GameState.mapHeight; row++) {
                    if (col >= 0 && row >= 0) {
                        int tile = GameState.map[col + (row * GameState.mapWidth)][0] & 127;
                        drawTile(g, x, y, col + (row * GameState.mapWidth), tile);
                    }
                    y += 16;
                }
                break;
            }
            case 2:
                // Two rows are repainted at the bottom, because the vertical scroll range uses
                // viewRows - 1.
                for (int pass = 0; pass < 2; pass++) {
                    int row;
                    if (GameState.scrollY % 16 > 0) {
                        row = (GameState.scrollY / 16) + viewRows - pass;
                    } else {
                        row = ((GameState.scrollY / 16) + viewRows) - 1 - pass;
                    }
                    if (row > GameState.mapHeight) {
                        break;
                    }
                    int x = (-(GameState.scrollX % 16)) + GameState.baseX;
                    int y = row * 16 + GameState.baseY - GameState.scrollY;
                    for (int col = GameState.scrollX / 16; col < (GameState.scrollX / 16) + viewColumns && col < GameState.mapWidth; col++) {
                        if (col >= 0 && row >= 0) {
                            int tile = GameState.map[col + (row * GameState.mapWidth)][0] & 127;
                            drawTile(g, x, y, col + (row * GameState.mapWidth), tile);
                        }
                        x += 16;
                    }
                }
                break;
            case 3: {
                int col = GameState.scrollX / 16;
                int x = (-(GameState.scrollX % 16)) + GameState.baseX;
                int y = (-(GameState.scrollY % 16)) + GameState.baseY;
                for (int row = GameState.scrollY / 16; row < (GameState.scrollY / 16) + viewRows && row < GameState.mapHeight; row++) {
                    if (col >= 0 && row >= 0) {
                        int tile = GameState.map[col + (row * GameState.mapWidth)][0] & 127;
                        drawTile(g, x, y, col + (row * GameState.mapWidth), tile);
                    }
                    y += 16;
                }
                break;
            }
            default:
                break;
        }
        drawViewMargins(g);
    }

    // Title box, centered vertically.
    private void drawTitleBox(Graphics g) {
        // subState 0 shows the stage number at field width 13, so a one-digit stage lands at x +
        // 128, and stage 20 draws 2 at x + 128 and 0 at x + 138. subState 1 shows stage - 57, so
        // stage 58 shows 1.
        int x = (screenWidth - 208) / 2;
        int y = centerY;
        Painter.fillRect(g, 0, centerY - 20, screenWidth, 70, 1369586);
        Painter.fillRect(g, 0, centerY - 19, screenWidth, 68, 0);
        switch (GameState.subState) {
            case 0:
                Text.selectFont(0);
                Text.prepareLines(146, 28, 60, 15, textData);
                Text.drawLines(g, x + 35, y, 2, 0, 1);
                if (GameState.stage < 10) {
                    drawRightAlignedNumber(g, x + 20, y, GameState.stage, 13);
                } else {
                    drawRightAlignedNumber(g, x + 20, y, GameState.stage / 10, 13);
                    drawRightAlignedNumber(g, x + 30, y, GameState.stage % 10, 13);
                }
                if (actors[1].active == 1) {
                    Text.drawString(g, x + 58, y + 25, Text.getString(148, textData), 0, 0);
                    return;
                } else {
                    Text.drawString(g, x + 58, y + 25, Text.getString(147, textData), 0, 0);
                    return;
                }
            case 1:
                Text.selectFont(0);
                Text.drawString(g, centerX, centerY, Text.getString(176, textData), 0, 0);
                drawRightAlignedNumber(g, centerX, centerY + 15, GameState.stage - 57, 2);
                return;
            default:
                return;
        }
    }

    // Speaker panel and portrait, centered.
    private void drawSpeakerPanel(Graphics g) {
        // Speaker 0 has the left portrait, commonImages[0]. Speaker 255 has none. Any other value
        // draws commonImages[speaker] mirrored on the right, so it must be 1 to 3.
        int x = (screenWidth - 208) / 2;
        int y = (screenHeight - 114) - 15;
        int y2 = y - 8;
        if (GameState.speaker == 0) {
            g.drawImage(spriteImages[18], x, y2 + 10, Graphics.TOP | Graphics.LEFT);
            g.drawImage(commonImages[0], x + 3, y2 + 13, Graphics.TOP | Graphics.LEFT);
        } else if (GameState.speaker != 255) {
            g.drawImage(spriteImages[18], x + 123, y2 + 10, Graphics.TOP | Graphics.LEFT);
            drawMirroredImage(g, x + 171, y2 + 13, commonImages[GameState.speaker], 1, 0, 0);
        }
        g.drawImage(spriteImages[17], x, y2 + 66, Graphics.TOP | Graphics.LEFT);
        if (GameState.speaker == 0) {
            drawSprite(g, x + 50, y2 + 46, spriteImages[25]);
        } else if (GameState.speaker != 255) {
            drawMirroredImage(g, x + 120, y2 + 46, spriteImages[25], 1, 0, 0);
        }
    }

    // Message text near the bottom of the screen.
    private void drawMessage(Graphics g) {
        // The first matching branch maps a script message id to a text entry. For example, 150
        // gives 58, 60 gives 141, 8 gives 85, 20 gives 92, 45 gives 103, 135 gives 115, and any
        // unlisted id such as 100 gives id - 79, here 21.
        int textY = (screenHeight - 50) - 15;
        Text.selectFont(1);
        if (GameState.messageId >= 145) {
            Text.prepareLines(GameState.messageId - 92, 22, 60, 15, textData);
            Text.drawLines(g, 10, textY, 2, Text.currentPage, 1);
        } else if (GameState.messageId > 52 && GameState.messageId < 79) {
            Text.prepareLines(GameState.messageId + 81, 22, 60, 15, textData);
            Text.drawLines(g, 10, textY, 2, Text.currentPage, 1);
        } else if (GameState.messageId >= 90 && GameState.messageId <= 97) {
            switch (GameState.messageId) {
                case 90:
                    Text.prepareLines(17, 26, 60, 15, textData);
                    Text.drawLines(g, 10, textY, 2, Text.currentPage, 1);
                    return;
                case 91:
                    Text.prepareLines(18, 26, 60, 15, textData);
                    Text.drawLines(g, 10, textY, 2, Text.currentPage, 1);
                    return;
                case 92:
                    Text.prepareLines(11, 26, 60, 15, textData);
                    Text.drawLines(g, 10, textY, 2, Text.currentPage, 1);
                    return;
                case 93:
                    Text.prepareLines(12, 26, 60, 15, textData);
                    Text.drawLines(g, 10, textY, 2, Text.currentPage, 1);
                    return;
                case 94:
                    Text.prepareLines(13, 26, 60, 15, textData);
                    Text.drawLines(g, 10, textY, 2, Text.currentPage, 1);
                    return;
                case 95:
                    Text.prepareLines(14, 26, 60, 15, textData);
                    Text.drawLines(g, 10, textY, 2, Text.currentPage, 1);
                    return;
                case 96:
                    Text.prepareLines(15, 26, 60, 15, textData);
                    Text.drawLines(g, 10, textY, 2, Text.currentPage, 1);
                    return;
                case 97:
                    Text.prepareLines(16, 26, 60, 15, textData);
                    Text.drawLines(g, 10, textY, 2, Text.currentPage, 1);
                    return;
                default:
                    return;
            }
        } else if (GameState.messageId >= 107 && GameState.messageId <= 111) {
            switch (GameState.messageId) {
                case 107:
                    Text.prepareLines(31, 26, 60, 15, textData);
                    Text.drawLines(g, 10, textY, 2, Text.currentPage, 1);
                    return;
                case 108:
                    Text.prepareLines(32, 26, 60, 15, textData);
                    Text.drawLines(g, 10, textY, 2, Text.currentPage, 1);
                    return;
                case 109:
                    Text.prepareLines(29, 26, 60, 15, textData);
                    Text.drawLines(g, 10, textY, 2, Text.currentPage, 1);
                    return;
                case 110:
                    Text.prepareLines(30, 26, 60, 15, textData);
                    Text.drawLines(g, 10, textY, 2, Text.currentPage, 1);
                    return;
                case 111:
                    Text.prepareLines(28, 26, 60, 15, textData);
                    Text.drawLines(g, 10, textY, 2, Text.currentPage, 1);
                    return;
                default:
                    return;
            }
        } else if (GameState.messageId >= 6 && GameState.messageId <= 13) {
            Text.prepareLines(GameState.messageId + 77, 26, 60, 15, textData);
            Text.drawLines(g, 10, textY, 2, Text.currentPage, 1);
        } else if (GameState.messageId >= 19 && GameState.messageId <= 25) {
            Text.prepareLines(GameState.messageId + 72, 26, 60, 15, textData);
            Text.drawLines(g, 10, textY, 2, Text.currentPage, 1);
        } else if (GameState.messageId >= 40 && GameState.messageId <= 52) {
            Text.prepareLines(GameState.messageId + 58, 26, 60, 15, textData);
            Text.drawLines(g, 10, textY, 2, Text.currentPage, 1);
        } else if (GameState.messageId >= 132 && GameState.messageId <= 143) {
            Text.prepareLines(GameState.messageId - 20, 26, 60, 15, textData);
            Text.drawLines(g, 10, textY, 2, Text.currentPage, 1);
        } else {
            Text.prepareLines(GameState.messageId - 79, 26, 60, 15, textData);
            Text.drawLines(g, 10, textY, 2, Text.currentPage, 1);
        }
    }

    // Label text near the bottom of the screen.
    private void drawLabel(Graphics g) {
        // subState picks the dialog text. subState 2 depends on nextState, so a return to the menu
        // (7) gets entry 72 and anything else gets entry 137.
        int y = (screenHeight - 50) - 15;
        Text.selectFont(1);
        switch (GameState.subState) {
            case 0:
                Text.prepareLines(60, 26, 60, 15, textData);
                Text.drawLines(g, 10, y, 2, Text.currentPage, 1);
                return;
            case 1:
                Text.prepareLines(82, 26, 60, 15, textData);
                Text.drawLines(g, 10, y, 2, Text.currentPage, 1);
                return;
            case 2:
                if (GameState.nextState == 7) {
                    Text.prepareLines(72, 26, 60, 15, textData);
                    Text.drawLines(g, 10, y, 2, Text.currentPage, 1);
                    return;
                }
                Text.prepareLines(137, 26, 60, 15, textData);
                Text.drawLines(g, 10, y, 2, Text.currentPage, 1);
                return;
            case 3:
                Text.prepareLines(134, 26, 60, 15, textData);
                Text.drawLines(g, 10, y, 2, Text.currentPage, 1);
                return;
            case 4:
                Text.prepareLines(136, 26, 60, 15, textData);
                Text.drawLines(g, 10, y, 2, Text.currentPage, 1);
                return;
            case 5:
                Text.prepareLines(135, 26, 60, 15, textData);
                Text.drawLines(g, 10, y, 2, Text.currentPage, 1);
                return;
            case 6:
                Text.prepareLines(19, 26, 60, 15, textData);
                Text.drawLines(g, 10, y, 2, Text.currentPage, 1);
                return;
            case 7:
                Text.prepareLines(75, 26, 60, 15, textData);
                Text.drawLines(g, 10, y, 2, Text.currentPage, 1);
                return;
            case 8:
                Text.prepareLines(61, 26, 60, 15, textData);
                Text.drawLines(g, 10, y, 2, Text.currentPage, 1);
                return;
            default:
                return;
        }
    }

    // Small downward-pointing triangle in the bottom-left corner.
    private void drawDownArrow(Graphics g) {
        // Five lines narrowing by 2 px each and stepping 1 px right form a 10-px triangle just
        // under the bar's top line.
        Painter.drawHLine(g, 5, screenHeight - 15 + 5, 10, 1369586);
        Painter.drawHLine(g, 6, screenHeight - 15 + 6, 8, 1369586);
        Painter.drawHLine(g, 7, screenHeight - 15 + 7, 6, 1369586);
        Painter.drawHLine(g, 8, screenHeight - 15 + 8, 4, 1369586);
        Painter.drawHLine(g, 9, screenHeight - 15 + 9, 2, 1369586);
    }



    // ---------------------------------------------------------------- update helpers

    /** Advances tile animation frames by one step across the whole grid. */
    private static void animateTiles() {
        int aniType = 0, aniFrame = 0;
        for (int row = 0; row < GameState.mapHeight; row++) {
            for (int col = 0; col < GameState.mapWidth; col++) {
                int pos = col + row * GameState.mapWidth;
                aniType = (GameState.map[pos][2] & 0xFF);
                aniFrame = ((GameState.map[pos][2] >> 8) & 0xFF);

                // Types 1 to 4 loop frames 0 to 2. Types 5 to 7 play frames 1 to 3 once and then
                // clear the word to 0. Type 8 alternates 0 and 1, and types 9 and 10 flip their
                // frame bit every call.
                switch (aniType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        aniFrame++;
                        if (aniFrame > 2) {
                            aniFrame = 0;
                        }
                        GameState.map[pos][2] = aniType + (aniFrame << 8);
                        break;
                    case 5:
                    case 6:
                    case 7:
                        aniFrame++;
                        if (aniFrame < 4) {
                            GameState.map[pos][2] = aniType + (aniFrame << 8);
                        } else {
                            GameState.map[pos][2] = 0;
                        }
                        break;
                    case 8:
                        aniFrame++;
                        if (aniFrame > 1) {
                            aniFrame = 0;
                        }
                        GameState.map[pos][2] = aniType + (aniFrame << 8);
                        break;
                    case 9:
                    case 10:
                        if (aniFrame == 0) {
                            GameState.map[pos][2] = aniType + 256;
                        } else {
                            GameState.map[pos][2] = aniType;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Per-tick figure movement. For every active figure, drives the current action state
     * forward, then lets an idle figure fall while nothing is below it.
     */
    private void updateActors() {
        for (int i = 0; i < 2; i++) {
            if (actors[i].active == 0) {
                continue;
            }

            switch (actors[i].state) {
                case 255:
                    // A walker starts falling only when aligned to a column with the cell below
                    // open. skipFall, set after states 5 and 8, skips that test once.
                    if (actors[i].skipFall == 0 && actors[i].x % 16 == 0
                            && isOpen(actors[i].x, actors[i].y, 3) != 0) {
                        actors[i].state = 0;
                        actors[i].frame = -1;
                        actors[i].fallCount = 0;
                    } else {
                        actors[i].skipFall = 0;
                        // A nonzero result from isOpen means the way is open, here and in the
                        // fall check below. The test reads direction, but the step goes in facing.
                        if (isOpen(actors[i].x, actors[i].y, actors[i].direction) != 0) {
                            moveActor(i, actors[i].facing);
                            actors[i].frame++;
                            if (actors[i].frame > 3) {
                                actors[i].frame = 0;
                            }
                            if (actors[i].x % 16 == 0 && actors[i].y % 16 == 0) {
                                // Walking onto a tile of 99 or more switches to state 1, which on
                                // the next tick stops sound and opens scene 25.
                                if (getTileLow7(getActorCell(i)) >= 99) {
                                    actors[i].frame = 0;
                                    actors[i].state = 1;
                                }
                            }
                        } else {
                            toggleDirection(i);
                        }
                    }
                    break;

                case 3:
                    actors[i].frame++;
                    if (isOpen(actors[i].x, actors[i].y, actors[i].direction) != 0) {
                        moveActor(i, actors[i].facing);
                    }
                    break;

                // The return ends this tick for both actors, so actor 1 is not updated.
                case 1:
                    stopSound();
                    actors[i].frame = 1;
                    changeState(25);
                    return;

                case 4:
                    // On frame 0 the figure moves up a whole cell if the way is open or tile 17 is
                    // overhead. Tiles 18 to 20 two rows up switch it to state 7.
                    if (actors[i].frame == 0) {
                        if (actors[i].y >= 16) {
                            int ci = getActorCell(i) - GameState.mapWidth;
                            if (isOpen(actors[i].x, actors[i].y, 2) == 0
                                    && getTileLow7(ci) != 17) {
                                actors[i].state = 0;
                                actors[i].frame = 0;
                                actors[i].fallCount = 0;
                            } else {
                                actors[i].y -= 16;
                                if (actors[i].y >= 16
                                        && getTileLow7(ci - GameState.mapWidth) >= 18
                                        && getTileLow7(ci - GameState.mapWidth) <= 20) {
                                    actors[i].state = 7;
                                    actors[i].frame = 0;
                                } else if (getTileLow7(ci + GameState.mapWidth) == 17) {
                                    actors[i].frame = 1;
                                }
                            }
                        } else {
                            actors[i].state = 0;
                            actors[i].frame = 0;
                            actors[i].fallCount = 0;
                        }
                    } else {
                        actors[i].frame++;
                    }
                    break;

                case 5:
                    if (actors[i].frame == 0) {
                        actors[i].y -= 16;
                    }
                    break;

                case 6:
                    // Frames 0 and 1 step forward and later frames step down, giving a hop over
                    // one cell.
                    if (actors[i].frame < 2) {
                        moveActor(i, actors[i].direction);
                    } else {
                        moveActor(i, 3);
                    }
                    break;

                case 10:
                    // Frame 1 breaks the neighbouring cell, and frames 3 and 4 step into it.
                    switch (actors[i].frame) {
                        case 1:
                            clearNeighbor(i);
                            break;
                        case 3:
                        case 4:
                            moveActor(i, actors[i].facing);
                            break;
                    }
                    break;

                case 7:
                    if (isOpen(actors[i].x, actors[i].y, actors[i].direction) == 0) {
                        toggleDirection(i);
                    } else {
                        moveActor(i, actors[i].facing);
                        actors[i].frame++;
                        if (actors[i].frame > 3) {
                            actors[i].frame = 0;
                        }
                    }
                    break;

                case 8:
                    if (actors[i].frame == 1 || actors[i].frame == 2) {
                        actors[i].y -= 8;
                    }
                    break;

                case 11:
                case 12:
                    moveActor(i, actors[i].facing);
                    break;
            }

            // Idle figure falls while the tile below is free
            if (actors[i].state == 0
                    && isOpen(actors[i].x, actors[i].y, 3) != 0) {
                moveActor(i, 3);
                actors[i].fallCount++;
                if (actors[i].y % 16 == 0
                        && isOpen(actors[i].x, actors[i].y, 3) == 0) {
                    if (getTileLow7(getActorCell(i)) < 99
                            && actors[i].fallCount < 10) {
                        actors[i].state = 255;
                        actors[i].frame = 0;
                    } else {
                        actors[i].state = 1;
                        actors[i].frame = 0;
                    }
                } else {
                    actors[i].frame++;
                    if (actors[i].frame > 1) {
                        actors[i].frame = 0;
                    }
                }
            }
        }
    }

    /**
     * Marks the crumbling tile a figure stands on, and breaks that tile once the figure
     * has moved off it.
     */
    private void updateTileMarks() {
        // A figure standing aligned above tile 16 marks that cell. Once the figure leaves, the
        // cell gets its replacement tile, with solidity recomputed, and animation 5 starts on it.
        for (int i = 0; i < 2; i++) {
            if (actors[i].active == 0) {
                continue;
            }

            if (actors[i].onCrumble == 1) {
                if (actors[i].crumbleX != actors[i].x
                        || actors[i].crumbleY != actors[i].y + 16) {
                    int ci = (actors[i].crumbleX / 16) + (actors[i].crumbleY / 16) * GameState.mapWidth;
                    GameState.needsRedraw = 1;
                    actors[i].onCrumble = 0;
                    actors[i].crumbleX = -1;
                    actors[i].crumbleY = -1;

                    // The stored top byte shifts down with sign, so a stored value of 128 or more
                    // also takes the stage default.
                    if ((GameState.map[ci][2] & 0xFF000000) != 0) {
                        setTileInfo(ci, GameState.map[ci][2] >> 24);
                    } else {
                        setTileInfo(ci, -1);
                    }

                    GameState.map[ci][2] = 5;
                }
            } else if (actors[i].x % 16 == 0 && actors[i].y % 16 == 0
                    && (actors[i].state != 3
                    || (actors[i].frame != 2 && actors[i].frame != 3))) {
                if (actors[i].y / 16 < GameState.mapHeight - 1
                        && getTileLow7(getActorCell(i) + GameState.mapWidth) == 16) {
                    actors[i].onCrumble = 1;
                    actors[i].crumbleX = actors[i].x;
                    actors[i].crumbleY = actors[i].y + 16;
                }
            }
        }
    }

    /** Transitions a figure out of longer-running action states once their animation completes. */
    private void updateActorStates() {
        // Ends timed action states once their frame count is reached, returning the figure to
        // walking (255), falling (0) or state 1 as the cells around it allow.
        for (int i = 0; i < 2; i++) {
            if (actors[i].active == 0) {
                continue;
            }

            switch (actors[i].state) {
                case 3:
                    if (actors[i].frame >= 4) {
                        actors[i].state = 255;
                        actors[i].frame = 0;
                    }
                    break;
                case 4:
                    if (actors[i].frame >= 3) {
                        actors[i].state = 255;
                        actors[i].frame = 0;
                    }
                    break;
                case 5:
                    actors[i].frame++;
                    if (actors[i].frame == 3) {
                        if (isOpen(actors[i].x, actors[i].y, actors[i].facing) != 0) {
                            actors[i].state = 255;
                            actors[i].skipFall = 1;
                        } else {
                            actors[i].state = 0;
                            actors[i].fallCount = 0;
                        }
                        actors[i].frame = 0;
                    }
                    break;
                case 6:
                    actors[i].frame++;
                    // From frame 2 a landing is checked every tick, and frames 2 to 5 repeat until
                    // the figure lands.
                    if (actors[i].frame >= 2) {
                        if (isOpen(actors[i].x, actors[i].y, 3) == 0) {
                            if (getTileLow7(getActorCell(i)) >= 99) {
                                actors[i].state = 1;
                                actors[i].frame = 0;
                            } else {
                                actors[i].state = 255;
                                actors[i].frame = 0;
                            }
                        }
                        if (actors[i].frame >= 6) {
                            actors[i].frame = 2;
                        }
                    }
                    break;
                case 9:
                    actors[i].frame++;
                    // At frame 6 the figure jumps to the stage start, animation 7 starts there,
                    // and from frame 7 it walks again.
                    if (actors[i].frame == 6) {
                        actors[i].x = GameState.startX;
                        actors[i].y = GameState.startY;
                        GameState.map[getActorCell(i)][2] = 7;
                        GameState.needsRedraw = 1;
                    } else if (actors[i].frame > 6) {
                        actors[i].state = 255;
                        actors[i].frame = 0;
                    }
                    break;
                case 7:
                    if (actors[i].x % 16 == 0) {
                        int ci = getActorCell(i);
                        if (((actors[i].facing == 1 && getTileLow7(ci - GameState.mapWidth) == 18)
                                || (actors[i].facing == 0 && getTileLow7(ci - GameState.mapWidth) == 20))
                                && isOpen(actors[i].x, actors[i].y, actors[i].facing) == 1) {
                            actors[i].state = 255;
                            actors[i].frame = 0;
                            actors[i].fallCount = 0;
                        }
                    }
                    break;
                case 8:
                    actors[i].frame++;
                    if (actors[i].frame >= 3) {
                        if (isOpen(actors[i].x, actors[i].y, 2) != 0
                                && isOpen(actors[i].x, actors[i].y, actors[i].direction) == 0) {
                            actors[i].frame = 0;
                        } else {
                            actors[i].skipFall = 1;
                            actors[i].state = 255;
                            actors[i].frame = 0;
                        }
                    }
                    break;
                case 10:
                    actors[i].frame++;
                    // Every 5 frames the action repeats while tile 16 is still ahead, and ends
                    // otherwise.
                    if (actors[i].frame >= 5) {
                        actors[i].frame = 0;
                        if (canStep(actors[i].x, actors[i].y, actors[i].facing) == 0) {
                            actors[i].state = 255;
                            actors[i].frame = 0;
                        }
                    }
                    break;
                case 11:
                case 12:
                    // Walking continues until the target column or a blocked cell is reached. The
                    // figure then falls if nothing is below it and walks otherwise.
                    if (isOpen(actors[i].x, actors[i].y, actors[i].facing) != 0
                            && actors[i].x != actors[i].targetX) {
                        actors[i].frame++;
                        if (actors[i].frame > 3) {
                            actors[i].frame = 0;
                        }
                    } else {
                        actors[i].frame = 0;
                        if (isOpen(actors[i].x, actors[i].y, 3) != 0) {
                            actors[i].state = 0;
                            actors[i].fallCount = 0;
                        } else {
                            actors[i].state = 255;
                        }
                    }
                    break;
            }
        }
    }

    /** Checks tile items under idle figures and applies their matching figure-state effect. */
    private void applyTileEffects() {
        for (int i = 0; i < 2; i++) {
            if (actors[i].active == 0) {
                continue;
            }
            // Items are only collected by idle or walking figures that sit exactly on a tile. Bit
            // 0x100 of map word 1 marks an item, and its low byte is the index into placedItems.
            if ((actors[i].state != 255 && actors[i].state != 0)
                    || actors[i].x % 16 != 0 || actors[i].y % 16 != 0
                    || actors[i].state == 3 || (GameState.map[getActorCell(i)][1] & 0x100) == 0) {
                continue;
            }

            int cellIndex = (GameState.map[getActorCell(i)][1] & 0xFF);

            // Item type to action: 1 gives 6, 2 gives 4, 3 gives 8, 4 gives 5, 5 gives 10, 6 gives
            // 3, 7 and 8 give 2 (turn), and 9 gives 9.
            switch (placedItems[cellIndex].type) {
                case 1:
                    setFigureState(i, 6);
                    break;
                case 2:
                    setFigureState(i, 4);
                    break;
                case 5:
                    setFigureState(i, 10);
                    break;
                case 8:
                    setFigureState(i, 2);
                    break;
                case 4:
                    setFigureState(i, 5);
                    break;
                case 3:
                    setFigureState(i, 8);
                    break;
                case 9:
                    setFigureState(i, 9);
                    break;
                case 7:
                    setFigureState(i, 2);
                    break;
                case 6:
                    setFigureState(i, 3);
                    break;
            }

            // Type 8 items stay on the map and can fire again. Every other item is used up: its
            // own cell, found from cellX and cellY, starts animation 6, and its marker and type are
            // cleared.
            if (placedItems[cellIndex].type != 8) {
                GameState.map[placedItems[cellIndex].cellX + placedItems[cellIndex].cellY * GameState.mapWidth][2] = 6;
                GameState.map[placedItems[cellIndex].cellX + placedItems[cellIndex].cellY * GameState.mapWidth][1] = 0;
                placedItems[cellIndex].type = -1;
            }
        }
    }

    /** Fires the current region's script if the figure is aligned on a tile boundary. */
    private void checkRegion(int idx) {
        int ri = 0;
        if (actors[idx].active == 0) {
            return;
        }

        if (actors[idx].x % 16 != 0 || actors[idx].y % 16 != 0
                || actors[idx].state == 3) {
            return;
        }

        // The first region containing the figure wins, with sizes in cells. For example, a region
        // at (32, 48) of width 2 and height 1 covers x 32 to 63 and y 48 to 63.
        for (ri = 0; ri < GameState.enemyCount; ri++) {
            if (actors[idx].y >= enemies[ri].y
                    && actors[idx].y < enemies[ri].y + (enemies[ri].height * 16)
                    && actors[idx].x >= enemies[ri].x
                    && actors[idx].x < enemies[ri].x + (enemies[ri].width * 16)) {
                GameState.scriptPos = enemies[ri].scriptOffset;
                runScript(idx);
                return;
            }
        }
    }

    /** Advances a figure one movement step: {@code 0}=right, {@code 1}=left, {@code 2}=up, {@code 3}=down. */
    private static void moveActor(int i, int dir) {
        // Two calls move a figure one whole 16-px cell.
        switch (dir) {
            case 0:
                actors[i].x += 8;
                break;
            case 1:
                actors[i].x -= 8;
                break;
            case 2:
                actors[i].y -= 8;
                break;
            case 3:
                actors[i].y += 8;
                break;
        }
    }

    /** Breaks the tile next to the figure in its facing direction. */
    private void clearNeighbor(int i) {
        // ci - 1 or ci + 1 must lie inside the map. State 10 reaches here only after canStep found
        // tile 16 there.
        int ci = getActorCell(i);
        if (actors[i].facing == 1) {
            if ((GameState.map[ci - 1][2] & 0xFF000000) != 0) {
                setTileInfo(ci - 1, GameState.map[ci - 1][2] >> 24);
            } else {
                setTileInfo(ci - 1, -1);
            }
            GameState.map[ci - 1][2] = 5;
        } else {
            if ((GameState.map[ci + 1][2] & 0xFF000000) != 0) {
                setTileInfo(ci + 1, GameState.map[ci + 1][2] >> 24);
            } else {
                setTileInfo(ci + 1, -1);
            }
            GameState.map[ci + 1][2] = 5;
        }
        GameState.needsRedraw = 1;
    }

    /** Steps the countdown timer; ends the round (Time Out) when it reaches zero. */
    private void updateTimer() {
        // Stages above 57 have no clock.
        if (GameState.stage <= 57) {
            // 100 ms per call, whatever the frame delay.
            GameState.timeLeftMillis -= 100;
            if (GameState.timeLeftMillis < 0) {
                GameState.timeLeftMillis = 0;
            }
            GameState.timeLeftSeconds = GameState.timeLeftMillis / 1000;
            if (GameState.timeLeftSeconds <= 0) {
                GameState.timeParts[1] = 0;
                GameState.timeParts[2] = 0;
                GameState.timeLeftSeconds = 0;
                releaseLevelImages();
                releaseGameOverImages();
                gameOverImages = new Image[2];
                loadGameOverImages();
                GameState.state = 28;
                // The clock is refilled to timeLimit seconds here, so the next round starts full.
                // retryCount and the save record this time-out.
                GameState.timeLeftMillis = GameState.timeLimit * 1000;
                GameState.retryCount++;
                saveGame(1);
            } else {
                // Minutes and seconds for the HUD: 95000 ms gives 1 and 35.
                GameState.timeParts[1] = (GameState.timeLeftMillis % 3600000) / 60000;
                GameState.timeParts[2] = (GameState.timeLeftMillis % 60000) / 1000;
            }
        }
    }

    // ------------------------------------------------------------ drawing primitives

    /**
     * Draws an image offset by {@code (shiftX, shiftY)} from {@code (x, y)}; when {@code flip}
     * is nonzero the image is drawn mirrored horizontally, one pixel column at a time.
     */
    private void drawShiftedImage(Graphics g, int x, int y, Image img, int flip,
            int shiftX, int shiftY) {
        int imgW = img.getWidth();
        int imgH = img.getHeight();
        if (flip != 0) {
            int startX = x - shiftX;
            int startY = y - shiftY;
            for (int i = 0; i < imgW; i++) {
                // Per column i, a 1-px clip at startX + i is combined with an image position of
                // startX - imgW + 1 + 2i, so image column imgW - 1 - i shows there and the picture
                // comes out reversed.
                g.setClip(startX + i, startY, 1, imgH);
                drawImageSafely(g, img, startX - imgW + 1 + i * 2, startY, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            g.drawImage(img, x - shiftX, y - shiftY, Graphics.TOP | Graphics.LEFT);
        }
        // The clip is reset to the full screen so that later draws are not cut.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    private void drawMirroredImage(Graphics g, int x, int y, Image img, int flip,
            int shiftX, int shiftY) {
        int imgW = img.getWidth();
        int imgH = img.getHeight();
        if (flip != 0) {
            // Unmirrored, the image spans x-shiftX to x-shiftX+imgW. Mirrored, it spans x+shiftX-imgW
            // to x+shiftX, the same span reflected about x.
            int startX = x - imgW + shiftX;
            int startY = y - shiftY;
            for (int i = 0; i < imgW; i++) {
                g.setClip(startX + i, startY, 1, imgH);
                drawImageSafely(g, img, startX - imgW + 1 + i * 2, startY, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            g.drawImage(img, x - shiftX, y - shiftY, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Any exception from drawImage is discarded, so that one column is skipped and the frame
     * carries on.
     */
    private static void drawImageSafely(Graphics g, Image img, int x,
            int y, int anchor) {
        try {
            g.drawImage(img, x, y, anchor);
        } catch (Exception ex) {
        }
    }

    /**
     * Digits come from upperNumImages at 8 px each, zero-padded to the field. For example, 7 with
     * 2 digits draws 0 at x and 7 at x + 8. A longer number such as 123 starts at x and runs past
     * the field.
     */
    private void drawNumber(Graphics g, int x, int y, int value,
            int digits) {
        int rest = value;
        int valueDigits = 0;
        // valueDigits counts the decimal digits of value, so 0 gives valueDigits = 0 and is drawn as all zeros.
        while (rest > 0) {
            rest /= 10;
            valueDigits++;
        }
        for (int i = 0; i < digits - valueDigits; i++) {
            drawSprite(g, x + 8 * i, y, upperNumImages[0]);
        }
        if (digits > valueDigits) {
            for (int i = digits - 1; i >= digits - valueDigits; i--) {
                drawSprite(g, x + 8 * i, y, upperNumImages[value % 10]);
                value /= 10;
            }
        } else {
            for (int i = valueDigits - 1; i >= 0; i--) {
                drawSprite(g, x + 8 * i, y, upperNumImages[value % 10]);
                value /= 10;
            }
        }
    }

    // ------------------------------------------------------------------------ drawing

    /** Game-over screen: two centered images and a soft-key label. */
    private void drawGameOverScreen(Graphics g) {
        Painter.fillRect(g, 0, 0, screenWidth, screenHeight, 0);

        drawSprite(g, centerX - gameOverImages[0].getWidth() / 2,
                centerY - gameOverImages[0].getHeight() / 2 - 60, gameOverImages[0]);

        drawSprite(g, centerX - gameOverImages[1].getWidth() / 2,
                centerY - gameOverImages[1].getHeight() / 2 + 20, gameOverImages[1]);
        Text.selectFont(0);
        Text.drawString(g, 5, screenHeight - 15, Text.getString(141, textData), 1, 0);
    }

    private void drawTopBar(Graphics g) {
        // Stages 56 to 61 have no top bar.
        if (56 <= GameState.stage && GameState.stage < 62) {
            return;
        }

        // 10-px tiles: 20 cover x 0 to 199, five more start at centerX + 88, and one sits at
        // centerX - 88 under the clock.
        for (int i = 0; i < 20; i++) {
            g.drawImage(barImages[0], i * 10, 0, Graphics.TOP | Graphics.LEFT);
        }

        for (int i = 0; i < 5; i++) {
            g.drawImage(barImages[0], centerX + 88 + i * 10, 0, Graphics.TOP | Graphics.LEFT);
        }

        g.drawImage(barImages[0], centerX - 88, 0, Graphics.TOP | Graphics.LEFT);

        g.drawImage(barImages[1], centerX, 0, Graphics.TOP | Graphics.LEFT);

        // The warning flag is set once when 10 seconds or fewer remain and is not cleared here.
        if (GameState.stage < 56 && GameState.timeParts[1] == 0 && GameState.timeParts[2] <= 10
                && GameState.timeWarning == 0) {
            GameState.timeWarning = 1;
        }

        Text.selectFont(0);
        Text.prepareLines(146, 22, 30, 1, textData);
        Text.drawLines(g, 1, 5, 10, 0, 1);
        // Stages from 61 are shown counted from 61.
        if (GameState.stage < 61) {
            drawRightAlignedNumber(g, 44, 6, GameState.stage, 2);
        } else {
            drawRightAlignedNumber(g, 44, 6, GameState.stage - 61, 2);
        }

        // The clock shows only below stage 58. From 62 an icon replaces it.
        if (GameState.stage < 58) {
            drawNumber(g, centerX - 17, 6, GameState.timeParts[1], 2);
            drawNumber(g, centerX + 2, 6, GameState.timeParts[2], 2);
        } else if (GameState.stage >= 62) {
            drawSprite(g, centerX - 16, 5, barImages[4]);
        }

        Text.selectFont(0);
        if (actors[1].active == 0) {
            Text.prepareLines(147, 22, 30, 1, textData);
            Text.drawLines(g, centerX + 37, 5, 10, 0, 1);
        } else {
            Text.prepareLines(148, 22, 30, 1, textData);
            Text.drawLines(g, centerX + 37, 5, 10, 0, 1);
        }
    }

    private void drawBottomBar(Graphics g) {
        // A 15-px black band with a 1-px line on its top and bottom rows.
        Painter.fillRect(g, 0, screenHeight - 15, screenWidth, 15, 0);
        Painter.drawHLine(g, 0, screenHeight - 15, screenWidth, 1369586);
        Painter.drawHLine(g, 0, screenHeight - 1, screenWidth, 1369586);
    }

    /**
     * Pause menu pages: 0 lists five entries (159 to 163) 20 px apart, 1 holds three options 30 px
     * apart, 2 shows five help lines (169 to 173), 3 is the quit question (168) and 4 the exit
     * question (167).
     */
    private void drawMenu(Graphics g) {
        int shownSpeed = gameSpeed + 1;

        Painter.fillRect(g, 0, screenHeight / 2 - 60, screenWidth, 130, 0);
        Painter.fillRect(g, 0, centerY - 59, screenWidth, 128, 9188498);

        Painter.fillRect(g, 0, centerY - 57, screenWidth, 124, 11646135);

        drawBottomBar(g);

        switch (GameState.pauseMenuPage) {
            case 0:
                g.setClip(0, centerY - 40 + GameState.pauseMenuCursor * 20, screenWidth, 16);
                g.setColor(1532109);

                g.fillRect(0, centerY - 40 + GameState.pauseMenuCursor * 20, screenWidth, 16);

                Text.selectFont(0);
                for (int i = 0; i < 5; i++) {
                    Text.prepareLines(159 + i, screenWidth - 20, 30, 2, textData);
                    Text.drawLines(g, centerX, centerY - 40 + i * 20, 2, 0, 0);
                }

                Text.prepareLines(158, screenWidth - 20, 30, 2, textData);
                Text.drawLines(g, 5, screenHeight - 15 + 1, 2, 0, 1);
                break;
            case 1:
                Text.selectFont(0);

                g.setClip(0, centerY - 30 + GameState.pauseMenuCursor * 30, screenWidth, 16);
                g.setColor(1532109);

                g.fillRect(0, centerY - 30 + GameState.pauseMenuCursor * 30, screenWidth, 16);

                Text.prepareLines(151, 22, 20, 2, textData);
                Text.drawLines(g, centerX - 80, centerY - 30, 10, 0, 1);
                Text.prepareLines(152 + languageIndex, 22, 10, 2, textData);
                Text.drawLines(g, centerX + 40, centerY - 30, 10, 0, 1);

                Text.prepareLines(164, 22, 10, 2, textData);
                Text.drawLines(g, centerX - 80, centerY, 10, 0, 1);
                if (GameState.soundOn == 1) {
                    Text.drawString(g, centerX + 40, centerY, Text.getString(165, textData), 1, 0);
                } else {
                    Text.drawString(g, centerX + 40, centerY, Text.getString(166, textData), 1, 0);
                }

                Text.drawString(g, centerX - 80, centerY + 30, Text.getString(177, textData), 1, 0);
                Text.drawString(g, centerX + 38, centerY + 30, " " + shownSpeed, 1, 0);

                Text.drawString(g, centerX + 10, centerY - 30 + GameState.pauseMenuCursor * 30, "<<", 1, 0);
                Text.drawString(g, centerX + 90, centerY - 30 + GameState.pauseMenuCursor * 30, ">>", 2, 0);

                Text.prepareLines(145, 28, 10, 2, textData);
                Text.drawLines(g, screenWidth - 5, screenHeight - 15 + 1, 2, 0, 2);
                break;
            case 2:
                for (int i = 0; i < 5; i++) {
                    Text.selectFont(1);
                    Text.prepareLines(169 + i, 22, 10, 2, textData);

                    if (i == 4) {
                        Text.drawLines(g, centerX, screenHeight / 2 - 50 + i * 23, 2, 0, 0);
                    } else if (i == 3) {
                        Text.drawLines(g, centerX, screenHeight / 2 - 50 + i * 27, 2, 0, 0);
                    } else {
                        Text.drawLines(g, centerX, screenHeight / 2 - 50 + i * 30, 2, 0, 0);
                    }
                }

                Text.selectFont(0);
                Text.prepareLines(145, screenWidth - 20, 30, 2, textData);
                Text.drawLines(g, screenWidth - 5, screenHeight - 15 + 1, 2, 0, 2);
                break;
            case 3:
                Text.selectFont(0);
                Text.prepareLines(168, 18, 10, 2, textData);
                Text.drawLines(g, centerX, screenHeight / 2 - 20, 2, 0, 0);

                Text.selectFont(0);
                Text.drawString(g, 5, screenHeight - 15 + 1, Text.getString(138, textData), 1, 0);
                Text.drawString(g, screenWidth - 5, screenHeight - 15 + 1, Text.getString(139, textData), 2, 0);
                break;
            case 4:
                Text.selectFont(0);
                Text.prepareLines(167, 20, 10, 3, textData);
                Text.drawLines(g, centerX, screenHeight / 2 - 20, 2, 0, 0);
                Text.drawString(g, 5, screenHeight - 15 + 1, Text.getString(138, textData), 1, 0);
                Text.drawString(g, screenWidth - 5, screenHeight - 15 + 1, Text.getString(139, textData), 2, 0);
                break;
        }
    }

    /**
     * Moves the map cursor one step in the current cursor direction, clamped to the map;
     * a locked cursor resets the cursor state instead.
     */
    private static void moveCursor() {
        // A movingFlag of 1 becomes 2 and the cursor still moves. Otherwise a lastKey of -1
        // resets the state and the cursor stays put.
        if (GameState.movingFlag == 1) {
            GameState.movingFlag = 2;
        } else if (GameState.lastKey == -1) {
            GameState.movingFlag = 0;
            return;
        }

        // Movement stops at the map edges without wrapping.
        switch (GameState.moveDir) {
            case 0:
                if (GameState.cursorColumn < GameState.mapWidth - 1) {
                    GameState.cursorColumn++;
                }
                break;
            case 1:
                if (GameState.cursorColumn > 0) {
                    GameState.cursorColumn--;
                }
                break;
            case 2:
                if (GameState.cursorRow > 0) {
                    GameState.cursorRow--;
                }
                break;
            case 3:
                if (GameState.cursorRow < GameState.mapHeight - 1) {
                    GameState.cursorRow++;
                }
                break;
        }
    }
	
	/**
	 * This sums the first `length` entries of StageData.itemCounts. A length larger than that array
	 * throws.
	 */
	private static int sumCounts(int length) {
		int total = 0;
		for (int i = 0; i < length; i++) {
			total += StageData.itemCounts[i];
		}
		return total;
	}

	/**
	 * Allows one tile of margin above and to the left, while the right and bottom limits use the
	 * full screen size from the scroll position.
	 */
	private boolean isOutsideView(int posX, int posY) {
		return posX < GameState.scrollX - 16 || posX > GameState.scrollX + screenWidth || posY < GameState.scrollY - 16 || posY > GameState.scrollY + screenHeight;
	}

	/**
	 * Bit 128 of the tile word, the mirrored-drawing flag from decodeMap.
	 */
	private static int getTileBit7(int index) {
		return GameState.map[index][0] & 0x80;
	}

	/**
	 * Bit 256, the solid flag that blocks movement and placement.
	 */
	private static int getTileBit8(int index) {
		return GameState.map[index][0] & 0x100;
	}

	/**
	 * The low 7 bits give the tile graphic, which movement rules also compare (16, 17, 18 to 20,
	 * 96, 99 and up).
	 */
	private static int getTileLow7(int index) {
		return GameState.map[index][0] & 0x7F;
	}

	/**
	 * Positions map to 16-pixel cells in row-major order. For example, x 40, y 35 and
	 * mapWidth 20 give 2 + 2*20 = 42.
	 */
	private static int getActorCell(int index) {
		return (actors[index].x / 16) + (actors[index].y / 16 * GameState.mapWidth);
	}

	/**
	 * Only a region's top-left cell, so canPlaceObject blocks just that one cell of a larger
	 * region.
	 */
	private static int getEnemyCell(int index) {
		return (enemies[index].x / 16) + (enemies[index].y / 16 * GameState.mapWidth);
	}

	private static int elementAt(int[] values, int index) {
		return values[index];
	}
	
	/**
	 * Grades the tally against maxScore * 10 and picks the roulette prize. For example, tally 450
	 * with maxScore 100 gives 45 percent and grade 3. A zero maximum is treated as 1 to avoid
	 * dividing by zero.
	 */
	private void calculatePrize() {
		int maxTotal = GameState.maxScore * 10;
		int percent = 0;
		if (maxTotal == 0) {
			maxTotal = 1;
		}
		if (GameState.tally > 0) {
			percent = GameState.tally * 100 / maxTotal;
		} else {
			GameState.grade = 0;
		}
		if (percent < 20) {
			GameState.grade = 0;
		} else if (percent < 30) {
			GameState.grade = 1;
		} else if (percent < 40) {
			GameState.grade = 2;
		} else if (percent < 50) {
			GameState.grade = 3;
		} else if (percent < 60) {
			GameState.grade = 4;
		} else if (percent < 65) {
			GameState.grade = 5;
		} else if (percent < 76) {
			GameState.grade = 6;
		} else if (percent < 80) {
			GameState.grade = 7;
		} else {
			GameState.grade = 8;
		}

		int roll;
		// Roll below 8 gives prize 0, below 18 gives 2, below 38 gives 3, below 68 gives 4, and
		// anything else gives 1.
		if ((roll = loader.nextInt(0, 100)) < 8) {
			GameState.prizeBase = 0;
		} else if (roll < 18) {
			GameState.prizeBase = 2;
		} else if (roll < 38) {
			GameState.prizeBase = 3;
		} else if (roll < 68) {
			GameState.prizeBase = 4;
		} else {
			GameState.prizeBase = 1;
		}

		// The roulette sets prizeChoice to phaseTick % 5 for stepLimit ticks, so tick 20 + k shows
		// k, and the spin stops on prizeBase itself.
		GameState.stepLimit = 20 + GameState.prizeBase;
	}

	/**
	 * Stages 58 to 98 are never saved, while 99 is. Slot 0 writes three ints and slot 1 six, in
	 * the order loadGame reads them.
	 */
	private void saveGame(int slot) {
		if (58 <= GameState.stage && GameState.stage < 62) {
			return;
		}

		if (58 < GameState.stage && GameState.stage < 99) {
			return;
		}

		if (slot == 0) {
			if (board.openStore("a", true)) {
				board.writeInt(counter);
				board.writeInt(gameSpeed);
				board.writeInt(languageIndex);
				board.closeStore();
			}
		} else if (slot == 1 && board.openStore("b", true)) {
			board.writeInt(GameState.stage);
			board.writeInt(GameState.score);
			board.writeInt(GameState.retryCount);
			board.writeInt(GameState.itemCounts[0]);
			board.writeInt(GameState.itemCounts[1]);
			board.writeInt(GameState.itemCounts[2]);
			board.closeStore();
		}
	}
	
	/**
	 * Returns true when the store opened. The values are read in the same order saveGame writes
	 * them.
	 */
	private boolean loadGame(int slot) {
		boolean loadOk = false;
		if (slot == 0) {
			if (board.openStore("a", false)) {
				counter = board.readInt();
				gameSpeed = board.readInt();
				languageIndex = board.readInt();
				loadOk = true;
				board.closeStore();
			}
		} else if (slot == 1 && board.openStore("b", false)) {
			GameState.stage = board.readInt();
			GameState.score = board.readInt();
			GameState.retryCount = board.readInt();
			GameState.itemCounts[0] = board.readInt();
			GameState.itemCounts[1] = board.readInt();
			GameState.itemCounts[2] = board.readInt();
			loadOk = true;
			board.closeStore();
		}
		return loadOk;
	}
	
	private boolean hasSave(int slot) {
		boolean exists = false;
		if (slot == 0) {
			if (board.openStore("a", false)) {
				exists = true;
				board.closeStore();
			}
		} else if (slot == 1 && board.openStore("b", false)) {
			exists = true;
			board.closeStore();
		}

		return exists;
	}
	
	private void playSound(int sequenceIndex, boolean loop) {
		if (GameState.soundOn > 0) {
			// Only play when sound is switched on
			sound.play(sequenceIndex, loop);
		}
	}

	private void stopSound() {
		sound.stop();
	}
	
	/**
	 * Shows text entry 26 centred on black until key 5 returns to the menu.
	 */
	private void drawMoreGamesScreen(Graphics graphics) {
		Painter.fillRect(graphics, 0, 0, screenWidth, screenHeight, 0);
		Text.selectFont(0);
		Text.prepareLines(26, 28, 30, 2, textData);
		Text.drawLines(graphics, centerX, centerY, 2, 0, 0);
	}

	private void drawResults(Graphics graphics) {
		Painter.fillRect(graphics, 0, 0, screenWidth, screenHeight, 0);
		Painter.fillRect(graphics, 0, centerY - 65, screenWidth, 90, 9188498);
		Painter.fillRect(graphics, 0, centerY - 63, screenWidth, 86, 0);
		drawSprite(graphics, centerX - spriteImages[37 + languageIndex].getWidth() / 2, 5, spriteImages[37 + languageIndex]);
		Text.selectFont(0);
		if (GameState.animStep < 13 && GameState.animStep > 0) {
			Text.drawString(graphics, 10, 73, Text.getString(174, textData), 1, 0);
			drawRightAlignedNumber(graphics, 40, 73, GameState.tally, 13);
			Text.drawString(graphics, 10, 103, Text.getString(175, textData), 1, 0);
			drawRightAlignedNumber(graphics, 40, 103, GameState.score, 13);
		}

		// drawResults runs once per frame, and each phase counts phaseTick up before moving to the
		// next phase with the tick reset to 0.
		switch (GameState.animStep) {
			// Step 0 pauses 4 ticks. Steps 1 and 4 slide counters using StageData.offsets for two
			// ticks. Steps 2 and 5 play the face effect on ticks 4 to 7.
			case 0:
				if (GameState.phaseTick < 4) {
					GameState.phaseTick++;
				} else {
					GameState.animStep = 1;
					GameState.phaseTick = 0;
				}
				break;
			case 1:
				drawGoldCounter(graphics, StageData.offsets[GameState.phaseTick]);
				if (GameState.phaseTick < 1) {
					GameState.phaseTick++;
				} else {
					GameState.animStep = 2;
					GameState.phaseTick = 0;
				}
				break;
			case 2:
				drawGoldCounter(graphics, 0);
				if (GameState.phaseTick < 8) {
					drawFaceAnimation(graphics);
					GameState.phaseTick++;
				} else {
					GameState.animStep = 3;
					GameState.phaseTick = 0;
				}
				break;
			case 3:
				drawGoldCounter(graphics, 0);
				// tallyBonus moves up to 20 units per frame into the tally at 10 each, so pending
				// 45 takes three frames (20, 20, 5) and adds 450.
				if (GameState.pending > 0) {
					tallyBonus();
				} else {
					GameState.animStep = 4;
					if (GameState.retryCount > 5) {
						;
					}
				}
				break;
			case 4:
				drawGoldCounter(graphics, -StageData.offsets[GameState.phaseTick]);
				drawRetryCounter(graphics, StageData.offsets[GameState.phaseTick]);
				if (GameState.phaseTick < 1) {
					GameState.phaseTick++;
				} else {
					GameState.animStep = 5;
					GameState.phaseTick = 0;
				}
				break;
			case 5:
				drawRetryCounter(graphics, 0);
				if (GameState.phaseTick < 8) {
					drawFaceAnimation(graphics);
					GameState.phaseTick++;
				} else {
					GameState.animStep = 6;
					GameState.phaseTick = 0;
				}
				break;
			case 6:
				drawRetryCounter(graphics, 0);
				// The retry count shown drops by one per frame until it reaches 0.
				if (GameState.retryCount > 0) {
					GameState.retryCount--;
					GameState.tally -= 0;
					if (GameState.tally < 0) {
						GameState.tally = 0;
						break;
					}
				} else {
					GameState.animStep = 7;
					GameState.retryCount = 0;
				}
				break;
			case 7:
				if (GameState.phaseTick < 4) {
					GameState.phaseTick++;
				} else {
					GameState.animStep = 8;
					GameState.phaseTick = 0;
					// After four more ticks, the tally joins the score, the grade and prize are
					// worked out, and animFrame gets a random value.
					GameState.score += GameState.tally;
					calculatePrize();
					switch (GameState.grade) {
						case 0:
						case 1:
						case 2:
							GameState.animFrame = loader.nextInt(0, 6);
							break;
						case 3:
						case 4:
						case 5:
							GameState.animFrame = loader.nextInt(0, 7);
							break;
						case 6:
						case 7:
						case 8:
							GameState.animFrame = loader.nextInt(0, 7);
					}
				}
				break;
			case 8:
				if (GameState.phaseTick < 10) {
					GameState.phaseTick++;
				} else {
					GameState.phaseTick = 0;
					// Only a run without the skip (skipUsed != 1) at the top grade of 8 goes to the
					// roulette in phase 9. Every other result skips to phase 12.
					if (GameState.skipUsed == 1 || GameState.grade < 8) {
						GameState.animStep = 12;
					} else {
						GameState.animStep = 9;
					}
				}

				drawGradeIcons(graphics);
				Text.drawString(graphics, 10, 50, Text.getString(146, textData), 1, 0);
				drawRightAlignedNumber(graphics, 40, 50, GameState.stage - 1, 13);
				break;
			case 9:
				if (GameState.phaseTick < GameState.stepLimit) {
					GameState.phaseTick++;
					GameState.prizeChoice = GameState.phaseTick % 5;
				} else {
					GameState.prizeChoice = GameState.prizeBase;
					if (GameState.prizeChoice < 3) {
						// Prizes 0 to 2 add one item, capped at 9. Prizes 3 and 4 add 1000 and
						// 2000 points.
						GameState.itemCounts[GameState.prizeChoice]++;
						if (GameState.itemCounts[GameState.prizeChoice] > 9) {
							GameState.itemCounts[GameState.prizeChoice] = 9;
						}
					} else {
						switch (GameState.prizeChoice) {
							case 3:
								GameState.score += 1000;
								break;
							case 4:
								GameState.score += 2000;
						}
					}

					GameState.animStep = 10;
					GameState.phaseTick = 0;
				}

				drawGradeIcons(graphics);
				Text.selectFont(0);
				Text.drawString(graphics, 10, 50, Text.getString(146, textData), 1, 0);
				drawRightAlignedNumber(graphics, 40, 50, GameState.stage - 1, 13);
				drawSelector(graphics, centerX - 82, 55, 1);
				break;
			case 10:
				drawGradeIcons(graphics);
				Text.selectFont(0);
				Text.drawString(graphics, 10, 50, Text.getString(146, textData), 1, 0);
				drawRightAlignedNumber(graphics, 40, 50, GameState.stage - 1, 13);
				drawSelector(graphics, centerX - 82, 55, 1);
				// A short hold of three ticks, after which step 11 waits for a key in updateInput.
				if (GameState.phaseTick < 2) {
					GameState.phaseTick++;
				} else {
					GameState.animStep = 11;
					GameState.phaseTick = 0;
				}
				break;
			case 11:
				drawGradeIcons(graphics);
				Text.selectFont(0);
				Text.drawString(graphics, 10, 50, Text.getString(146, textData), 1, 0);
				drawRightAlignedNumber(graphics, 40, 50, GameState.stage - 1, 13);
				drawSelector(graphics, centerX - 82, 55, 1);
				drawPrizeChoices(graphics, centerX, 50);
				break;
			case 12:
				Text.selectFont(0);
				Text.drawString(graphics, 10, 50, Text.getString(146, textData), 1, 0);
				drawRightAlignedNumber(graphics, 40, 50, GameState.stage - 1, 13);
				drawGradeIcons(graphics);
		}

	}

	private static void tallyBonus() {
	    // At most 20 units per call, stopping early when pending runs out.
	    for (int i = 0; i < 20; i++) {
	        if (GameState.pending <= 0) {
	            break;
	        }
	        GameState.pending -= 1;
	        GameState.tally += 10;
	    }
	}

	/**
	 * The label sits at y 52, and the number slides by the offset passed in.
	 */
	private void drawRetryCounter(Graphics graphics, int offset) {
		Text.drawString(graphics, 10, 52, Text.getString(149, textData), 1, 0);
		drawRightAlignedNumber(graphics, 40 + offset, 52, GameState.retryCount, 13);
	}

	private void drawGoldCounter(Graphics graphics, int offset) {
		Text.drawString(graphics, 10, 52, Text.getString(150, textData), 1, 0);
		drawRightAlignedNumber(graphics, 40 + offset, 52, GameState.pending, 13);
	}

	private void drawFaceAnimation(Graphics graphics) {
		// Only phaseTick 4 to 7 draw a frame; other ticks draw nothing.
		switch (GameState.phaseTick) {
			case 4:
				drawSprite(graphics, 107, 60, effectImages[0]);
				break;
			case 5:
				drawSprite(graphics, 109, 64, effectImages[1]);
				break;
			case 6:
				drawSprite(graphics, 99, 76, effectImages[2]);
				break;
			case 7:
				drawSprite(graphics, 89, 92, effectImages[3]);
		}

	}

	private void drawGradeIcons(Graphics graphics) {
		// Grades run in groups of three: 0 to 2 use large icon 2, 3 to 5 icon 1 and 6 to 8 icon 0.
		// Within a group the small icon is 4, none, then 3.
		switch (GameState.grade) {
			case 0:
				drawSprite(graphics, 155, 9, gradeImages[2]);
				drawSprite(graphics, 174, 15, gradeImages[4]);
				break;
			case 1:
				drawSprite(graphics, 155, 9, gradeImages[2]);
				break;
			case 2:
				drawSprite(graphics, 155, 9, gradeImages[2]);
				drawSprite(graphics, 174, 15, gradeImages[3]);
				break;
			case 3:
				drawSprite(graphics, 155, 9, gradeImages[1]);
				drawSprite(graphics, 174, 15, gradeImages[4]);
				break;
			case 4:
				drawSprite(graphics, 155, 9, gradeImages[1]);
				break;
			case 5:
				drawSprite(graphics, 155, 9, gradeImages[1]);
				drawSprite(graphics, 174, 15, gradeImages[3]);
				break;
			case 6:
				drawSprite(graphics, 155, 9, gradeImages[0]);
				drawSprite(graphics, 174, 15, gradeImages[4]);
				break;
			case 7:
				drawSprite(graphics, 155, 9, gradeImages[0]);
				break;
			case 8:
				drawSprite(graphics, 155, 9, gradeImages[0]);
				drawSprite(graphics, 174, 15, gradeImages[3]);
		}

	}

	private void drawPrizeChoices(Graphics graphics, int x, int y) {
		int startX = (screenWidth - 208) / 2;
		int textY = y + 75 + 20;

		Text.selectFont(0);
		// The winning icon sits above the heading (entry 73). Prizes 0 to 2 show their two
		// description entries, and 3 and 4 show entry 74 with the amount.
		drawSprite(graphics, x - 12, y + 21, choiceIcons[GameState.prizeChoice]);
		Text.drawString(graphics, x, textY - 11, Text.getString(73, textData), 0, 0);
		switch (GameState.prizeChoice) {
			case 0:
				Text.prepareLines(76, 26, 60, 15, textData);
				Text.drawLines(graphics, startX, textY, 2, 0, 1);
				Text.prepareLines(77, 26, 60, 15, textData);
				Text.drawLines(graphics, startX, textY + Text.lineHeight + 2, 2, 0, 1);
				break;
			case 1:
				Text.prepareLines(78, 26, 60, 15, textData);
				Text.drawLines(graphics, startX, textY, 2, 0, 1);
				Text.prepareLines(79, 18, 60, 15, textData);
				Text.drawLines(graphics, startX, textY + Text.lineHeight + 2, 2, 0, 1);
				break;
			case 2:
				Text.prepareLines(80, 26, 60, 15, textData);
				Text.drawLines(graphics, startX, textY, 2, 0, 1);
				Text.prepareLines(81, 26, 60, 15, textData);
				Text.drawLines(graphics, startX, textY + Text.lineHeight + 2, 2, 0, 1);
				break;
			case 3:
				Text.prepareLines(74, 26, 60, 15, textData);
				Text.drawLines(graphics, startX, textY, 2, 0, 1);
				Text.drawString(graphics, startX, textY + Text.lineHeight + 2, "1000", 1, 0);
				break;
			case 4:
				Text.prepareLines(74, 26, 60, 15, textData);
				Text.drawLines(graphics, startX, textY, 2, 0, 1);
				Text.drawString(graphics, startX, textY + Text.lineHeight + 2, "2000", 1, 0);
		}

	}

	/**
	 * Ending page n uses text entry 122 + n, so pages 0 to 11 read entries 122 to 133.
	 */
	private void drawEndingPage(Graphics graphics) {
		Painter.fillRect(graphics, offsetX, offsetY, screenWidth, screenHeight, 16777215);
		drawSprite(graphics, centerX - introImages[0].getWidth() / 2, screenHeight - introImages[0].getHeight() - 15, introImages[0]);
		Text.selectFont(1);
		Text.prepareLines(122 + GameState.endingPage, 26, screenHeight - 60, 12, textData);
		Text.drawLines(graphics, centerX, 10, 2, Text.currentPage, 0);
		drawBottomBar(graphics);
		Text.selectFont(0);
		Text.drawString(graphics, 3, screenHeight - 15, Text.getString(141, textData), 1, 0);
	}
	
	// Draws a number with digit images, right-aligned in a field of fieldDigits digits
	private void drawRightAlignedNumber(Graphics graphics, int x, int y, int value, int fieldDigits) {
		int pos;
		int remaining = value;
		int digits = 0;
		while (remaining > 0) {
			remaining /= 10;
			digits++;
		}

		// Zero has no digits by the count above, so it is drawn here as a single 0 in the
		// rightmost slot. Negative values draw nothing.
		if (value == 0) {
			drawSprite(graphics, x + 9 * (fieldDigits - 1), y, newNumImages[0]);
		}

		// Digits fill from the right edge of a field of `fieldDigits` 9-pixel slots. For example, 42
		// with fieldDigits 13 puts '2' at x+108 and '4' at x+99. When the number has at least `fieldDigits`
		// digits, it starts at x and runs past the field.
		if (fieldDigits > digits) {
			for (pos = fieldDigits - 1; pos >= fieldDigits - digits; pos--) {
				if (value % 10 == 0) {
					drawSprite(graphics, x + 9 * pos, y, newNumImages[0]);
				} else {
					drawSprite(graphics, x + 9 * pos, y, newNumImages[value % 10]);
				}

				value /= 10;
			}
		} else {
			for (pos = digits - 1; pos >= 0; pos--) {
				if (value % 10 == 0) {
					drawSprite(graphics, x + 9 * pos, y, newNumImages[0]);
				} else {
					drawSprite(graphics, x + 9 * pos, y, newNumImages[value % 10]);
				}

				value /= 10;
			}
		}

	}
	
	private void drawSprite(Graphics graphics, int x, int y, Image image) {
		// The clip is reset on every draw so that a clip left by earlier drawing cannot cut off
		// the sprite.
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
