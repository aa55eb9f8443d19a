import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that owns the game loop, input bit masks and per-state drawing; paint and update both
 * dispatch on GameState.state.
 */
public final class GameCanvas extends Canvas implements Runnable {
  public cMidlet midlet;
  public Painter loader;
  public Board board;
  public SoundManager sound;
  public Thread gameThread;
  public boolean initializing;
  public int keyState;
  public int frameCount;
  public boolean cheatEnabled;
  /**
   * Minimum milliseconds per frame, indexed by level, so level must stay in 0..2.
   */
  public long[] delays = {100L, 70L, 10L};
  public int counter;
  public int languageIndex;
  public int level;
  public static String statusText;
  public boolean needsRedraw;
  public boolean paused;
  public int viewWidth;
  public int viewHeight;
  public int screenWidth;
  public int screenHeight;

  public int offsetX;
  public int offsetY;

  public int centerX;
  public int centerY;

  public int cellWidth;
  public int cellHeight;

  public int buttonCount;
  public int counter2;
  public boolean busy;
  public boolean dirty;
  public String errorMessage = null;

  public static Actor[] actors = new Actor[2];
    public static Enemy[] enemies = new Enemy[30];

    public static Item[] cells = new Item[81];

    public static Item[] itemsBackup = new Item[81];
    public Image[] hudImages;
    public Image[] backgroundImages;
    public Image[] iconImages;
    public Image[] extraItems;
    public Image[] buttonImages;
    public Image[] digitImages;
    public Image[] cursorImages;
    public Image[] headerImages;
    public Image[] spriteImages;
    public Image[] commonImages;
    public Image[] choiceIcons;
    public Image[] effect2Images;
    public Image[] doorImages;
    public Image[] arrowImages;
    public Image[] boardImages;
    public Image[] gradeImages;
    public Image[] charImages;
    public Image[] bannerImages;
    public Image[] barImages;
    public Image[] footerImages;
    public Image[] bannerImages2;
  public GameCanvas(cMidlet gameMIDlet) {

		midlet = gameMIDlet;

        setFullScreenMode(true);
        Display display = Display.getDisplay(gameMIDlet);
        display.setCurrent(this);
        initialize();
    }
    private void initialize(){
    	
		board = new Board();
		paused = true;
		initializing = true;
		screenWidth = viewWidth = getWidth();
		pause(1000L);
		screenHeight = viewHeight = getHeight();
		centerX = screenWidth >> 1;
		centerY = screenHeight >> 1;
		// viewWidth equals screenWidth here, so both offsets come out as 0 whether the size is
		// even or odd.
		offsetX = centerX - (viewWidth >> 1);
		offsetY = centerY - (viewHeight >> 1);
		// Worked example for a 240x320 screen: centerX 120, cellWidth 15, cellHeight (320-15)/16 =
		// 19; the 15 pixels taken off match the bottom text line at screenHeight - 15.
		cellWidth = screenWidth / 16;
		cellHeight = (screenHeight - 15) / 16;
		loadAppProperties();
		loader = new Painter(this);
		sound = new SoundManager();
		new Text(this);
		initializing = false;
		buttonCount = 0;
		counter2 = 0;
		// These loop bounds must match the array sizes declared above: 2, 30 and 81.
		for (int i = 0; i < 2; i++) {
			actors[i] = new Actor();
		}

		for (int i = 0; i < 30; i++) {
			enemies[i] = new Enemy();
		}

		for (int i = 0; i < 81; i++) {
			cells[i] = new Item();
		}

		for (int i = 0; i < 81; i++) {
			itemsBackup[i] = new Item();
		}

		GameState.startCount = 10;
		loadGame(0);
		loadLogo();
		changeState(3);
		gameThread = new Thread(this);
		gameThread.start();
    }
    private void loadAppProperties() {
		// Every property read here must be present in the descriptor; getAppProperty returns null
		// for a missing key and the call on it then throws.
		if (midlet.getAppProperty("Default-Cheat").equals("ON")) {
			cheatEnabled = true;
		} else {
			cheatEnabled = false;
		}

		// The Max-FPS value is used as an index into delays rather than as a rate, so it must
		// parse to 0, 1 or 2 or run will throw.
		level = Integer.parseInt(midlet.getAppProperty("Max-FPS"));
		currentResource = midlet.getAppProperty("Force-Language");
		// The indices do not follow the order of the checks: EN 0, DE 1, FR 2, IT 3, ES 4, PT 5.
		// Any other code leaves languageIndex unchanged.
		if (currentResource.compareTo("EN") == 0) {
			languageIndex = 0;
        } else if (currentResource.compareTo("FR") == 0) {
            languageIndex = 2;
        } else if (currentResource.compareTo("DE") == 0) {
            languageIndex = 1;
        } else if (currentResource.compareTo("ES") == 0) {
            languageIndex = 4;
        } else if (currentResource.compareTo("IT") == 0) {
            languageIndex = 3;
        } else if (currentResource.compareTo("PT") == 0) {
            languageIndex = 5;
        }
        if (midlet.getAppProperty("More-Games").equals("ON")) {
            dirty = true;
        } else {
            dirty = false;
        }
        errorMessage = midlet.getAppProperty("More-Url");
        if (midlet.getAppProperty("Force-SFC").equals("ON")) {
            needsRedraw = true;
        } else {
            needsRedraw = false;
        }
    }

    public final void keyPressed(int i) {
        // While initializing, every key event clears both masks, so input from the loading phase
        // is dropped.
        if (initializing) {
            frameCount = 0;
            keyState = 0;
        } else {
            // keyState holds keys that are down and frameCount holds keys released since they were
            // last pressed. A press clears that key's release bit.
            keyState |= keyToBit(i);
            frameCount &= ~keyToBit(i);
        }
    }

    public final void keyReleased(int i) {
        if (initializing) {
            frameCount = 0;
            keyState = 0;
        } else {
            frameCount |= keyToBit(i);
            keyState &= ~keyToBit(i);
        }
    }


    // Maps a key code to its bit in the key state masks.
    private static int keyToBit(int i) {
        // Unlisted key codes map to 0, which leaves both masks unchanged. Bit 1 is never produced.
        int j = 0;
        switch (i) {
            case -1:
                j = 8192;
                break;

            case -2:
                j = 16384;
                break;

            case -3:
                j = 32768;
                break;

            case -4:
                j = 65536;
                break;

            case -5:
                j = 131072;
                break;

            case -6:
                j = 262144;
                break;

            case -7:
                j = 524288;
                break;

            case 49: // '1'
                j = 4;
                break;

            case 50: // '2'
                j = 8;
                break;

            case 51: // '3'
                j = 16;
                break;

            case 52: // '4'
                j = 32;
                break;

            case 53: // '5'
                j = 64;
                break;

            case 54: // '6'
                j = 128;
                break;

            case 55: // '7'
                j = 256;
                break;

            case 56: // '8'
                j = 512;
                break;

            case 57: // '9'
                j = 1024;
                break;

            case 35: // '#'
                j = 4096;
                break;

            case 42: // '*'
                j = 2048;
                break;

            case 48: // '0'
                j = 2;
                break;
        }
        return j;
    }
    public static String currentResource = null;
    public final void paint(Graphics g) {
		switch (GameState.state) {
		case 0:
			switch (GameState.subState) {
			case 0:
				drawWorld(g, true);
				drawCursor(g);
				// Draws one frame of the world, then switches to the pending state on the next
				// call.
				changeState(GameState.pendingState);
				return;
			case 1:
				// For pending states 1, 14 and 2 the switch happens at once. Any other state falls
				// back to subState 0, which draws a frame before switching, and state 29 first
				// gets its map view prepared.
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
				Text.drawString(g, centerX, screenHeight - 75, "CARGANDO", 0, 0);
				break;
			case 4:
				Text.drawString(g, centerX, screenHeight - 75, "LOADING", 0, 0);
				break;
			case 5:
				Text.drawString(g, centerX, screenHeight - 75, "CARREGANDO", 0, 0);
				break;
			default:
				break;
			}
			Painter.fillRect(g, centerX - 75, screenHeight - 60 + 5, 150, 13, 255);
			// The bar is 150 pixels wide and grows by 2 per step, so it is full after 75 loading
			// steps. Each paint loads one step, then advances the counter.
			Painter.fillRect(g, centerX - 75, screenHeight - 60 + 5, loadProgress * 2, 13, 16777215);
			loadResources(loadProgress);
			loadProgress++;
			return;

		case 3:
			drawSplash(g);
			return;
		case 4:
			drawOptionsScreen(g);
			return;
		case 5:
			drawMenuScreen(g);
			return;
		case 6:
			drawTitle2(g);
			return;
		case 7:
			drawLevelSelect(g);
			return;
		case 8:
			drawPagedList(g);
			return;
		case 9:
			drawSubScreen(g);
			return;
            case 10:
            drawHud(g);
            return;
            case 11:
                drawOptionMenu(g);
                return;
            case 12:
                drawDialog(g);
               return;
            case 13:
                drawSelectPanel(g);
                return;
            case 14:
                return;
            case 15:
                switch (GameState.subState) {
                    case 0:
                    case 1:
                        drawTitleBox(g);
                        break;
                    default:
                        break;
                }
                // Counts down once per paint and runs script 0 once it reaches 0 or below.
                GameState.stateTimer--;
                if (GameState.stateTimer <= 0) {

                    runScript(0);
                    return;
                }
                break;
            case 16:
                drawTerrain(g);
                drawWorld(g, false);
                drawStatusBar(g);
                drawMessage(g);
                if (GameState.stage != 56) {
                    drawBottomBar(g);
                    Text.selectFont(0);
                    Text.drawString(g, 5, screenHeight - 15, Text.getString(141, fontData), 1, 0);
                    Text.drawString(g, screenWidth - 5, screenHeight - 15, Text.getString(142, fontData), 2, 0);
                    return;
                }
                break;
            case 17:
                drawStatusBar(g);
                drawLabel(g);
                drawBottomBar(g);
                Text.selectFont(0);
                Text.drawString(g, 5, screenHeight - 15, Text.getString(138, fontData), 1, 0);
                if (GameState.subState != 6) {
                    Text.drawString(g, screenWidth - 5, screenHeight - 15, Text.getString(139, fontData), 2, 0);
                    return;
                }
                break;

		case 18:
			drawWorld(g, true);
			if (GameState.stateTimer <= 8) {
				// Timer values 0-2, 3-5 and 6-8 pick sprites 32, 33 and 34. Values 9-12 show
				// sprite 35, and at 13 the state moves to 19. Anchor 20 is TOP|LEFT.
				g.drawImage(spriteImages[32 + GameState.stateTimer / 3],
						screenWidth / 2 - spriteImages[32 + GameState.stateTimer / 3]
								.getWidth() / 2, screenHeight / 2
								- spriteImages[32 + GameState.stateTimer / 3]
										.getHeight() / 2, 20);
			} else {
				g.drawImage(spriteImages[35], screenWidth / 2
						- spriteImages[35].getWidth() / 2, screenHeight / 2
						- spriteImages[35].getHeight() / 2, 20);
			}

			drawTopBar(g);
			GameState.stateTimer++;
			if (GameState.stateTimer >= 13) {
				changeState(19);
				return;
			}
			break;

		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
			drawTerrain(g);
			// Each axis draws at most one edge strip, sized by how far the scroll moved since the
			// last frame.
			if (GameState.scrollX > GameState.lastScrollX) {
				drawMapLayer(g, 1, GameState.scrollX - GameState.lastScrollX);
			} else if (GameState.scrollX < GameState.lastScrollX) {
				drawMapLayer(g, 3, GameState.lastScrollX - GameState.scrollX);
			}
			if (GameState.scrollY > GameState.lastScrollY) {
				drawMapLayer(g, 2, GameState.scrollY - GameState.lastScrollY);
			} else if (GameState.scrollY < GameState.lastScrollY) {
				drawMapLayer(g, 0, GameState.lastScrollY - GameState.scrollY);
			}
			drawWorld(g, false);
			drawTopBar(g);
			if (GameState.state == 19) {
				drawBottomBar(g);
				Text.selectFont(0);
				Text.drawString(g, centerX, screenHeight - 15, Text.getString(140, fontData), 0, 0);
				return;
			}
			break;

            case 25:
                // The timer is incremented before the checks, so the == 0 branch runs only if it
                // entered at -1. It is capped at 10 so the text branch at 2 runs only once.
                GameState.stateTimer++;
			if (GameState.stateTimer == 0) {
				drawWorld(g, false);
			} else if (GameState.stateTimer == 2) {
				drawStatusBar(g);
				Text.selectFont(1);
				Text.prepareLines(62, 22, 60, 15, fontData);
				Text.drawLines(g, 10, screenHeight - 45 - 15, 2, Text.lines, 1);
				drawBottomBar(g);
				Text.selectFont(0);
				Text.drawString(g, 5, screenHeight - 15 + 1, Text.getString(141, fontData), 1, 0);
			}
			drawTopBar(g);
			if (GameState.stateTimer > 10) {
				GameState.stateTimer = 10;
				return;
			}
			break;
		case 26:
			Painter.fillRect(g, offsetX, offsetY, screenWidth, screenHeight, 0);
			drawStage(g);
			if (GameState.animStep >= 12) {
				drawFaceAnimation(g);
				return;
			}
			break;

		case 28:
			drawTitleScreen(g);
			return;

            case 29:
            moveCursor();
            animateTiles();

            centerView(GameState.cursorColumn * 16, GameState.cursorRow * 16);
            drawTerrain(g);

                if (GameState.scrollX > GameState.lastScrollX)
                    drawMapLayer(g, 1, GameState.scrollX - GameState.lastScrollX);
                else
                if (GameState.scrollX < GameState.lastScrollX)
                    drawMapLayer(g, 3, GameState.lastScrollX - GameState.scrollX);
                if (GameState.scrollY > GameState.lastScrollY)
                    drawMapLayer(g, 2, GameState.scrollY - GameState.lastScrollY);
                else
                if (GameState.scrollY < GameState.lastScrollY)
                    drawMapLayer(g, 0, GameState.lastScrollY - GameState.scrollY);
                // In state 29 the scroll baseline is stored here, after the strips are drawn. In
                // the states handled by update it is stored there.
                GameState.lastScrollX = GameState.scrollX;
                GameState.lastScrollY = GameState.scrollY;
                drawWorld(g, false);
                drawCursor(g);
                drawTopBar(g);
                drawBottomBar(g);
                updateTimer();
                Text.selectFont(0);
                if (GameState.stage < 58) {
                    drawVignette(g);
                    Text.drawString(g, screenWidth - 2, screenHeight - 15 + 1, Text.getString(144, fontData), 2, 0);
                }
                Text.drawString(g, centerX, screenHeight - 15 + 1, Text.getString(143, fontData), 0, 0);
                return;

            case 30:
                drawWorld(g, false);
                drawChoicePanel(g);
                updateTimer();
                drawTopBar(g);
                return;

            case 31:
                drawWorld(g, false);
                drawSidePanel(g);
                drawDialog2(g);
                updateTimer();
                drawTopBar(g);
                return;

            case 32:
                drawResultScreen(g);
                return;

            case 33:
                drawMessageBox(g);
                return;

            case 36:
                drawTerrain(g);
                drawTopBar(g);
                drawMenu(g);
                return;

		case 40:
			drawTerrain(g);
			drawObjects(g);
			drawItems(g);
			drawEnemies(g);
			drawActors(g);
			drawBorder2(g);
			// Draws the full scene once, then goes through state 0 so the next paint moves to
			// state 2.
			GameState.state = 0;
			GameState.subState = 0;
			GameState.pendingState = 2;
			return;

            case 41:
                drawLoading(g);
                break;
		case 42:
			drawTitle(g);
			return;

		default:
			break;
		}
	}
    
    private void update() {
        switch (GameState.state) {
        case 19:
        case 20:
        case 23:
            updateActors();
            updateTileMarks();
            animateTiles();
            centerView(actors[GameState.activeActor].x, actors[GameState.activeActor].y);
            updateActorStates();
            applyTileEffects();
            for (int i = 0; i < 2; i++)
            {
                checkRegion(i);
            }
            GameState.lastScrollX = GameState.scrollX;
            GameState.lastScrollY = GameState.scrollY;
            return;

        case 21:
            GameState.stateTimer--;
            // Uses < 0, so this state waits one tick longer than the <= 0 checks elsewhere.
            if (GameState.stateTimer < 0)
                runScript(0);
            break;

        case 22:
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

    public static int selectedColumn = 0;
    public static int animFrame = 0;
    public static int subIndex = 0;

    public Image[] logoImages = new Image[3];
	public int loadProgress = 0;

public static byte[] fontData = null;
	
    public final void run() {
        // The loop keeps running only while paused is true. initialize sets it to true, and
        // clearing it ends the thread.
        while(paused){
            // The monitor stays held for the whole frame, including update, the repaint flush and
            // the wait. Code that synchronizes on this canvas blocks until the frame ends.
            synchronized (this) {
                // While busy is set, no update or repaint happens and the thread only yields.
                if(!busy){
                    long currentTime = System.currentTimeMillis();
                                   long timeoutTime = currentTime + delays[level];
                                   updateInput();
                                   updateMovement();
                                   update();
                                   
                                   // serviceRepaints makes paint finish before the wait starts, so
                                   // the frame time covers update plus drawing.
                                   repaint(0, 0, screenWidth, screenHeight);
                                   serviceRepaints();
                
                                   // Spins with yield until the frame's delay has passed since it
                                   // started. A frame that already took longer goes straight to
                                   // the next one.
                                   while (System.currentTimeMillis() < timeoutTime){
                                       Thread.yield();
                                   }
                } else {
                    Thread.yield();
                }
            }
        }
    }
}
