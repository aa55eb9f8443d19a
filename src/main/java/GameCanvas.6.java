import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen: loads resource sheets step by step, runs the stage script and keeps map, item and
 * actor state in the shared GameState.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public Painter loader;
    public cMidlet midlet;
    public int mode;
    public int menuIndex;
    public int languageIndex;
    public int menuCount;
    public static String statusText;
    public boolean paused;
    public boolean running;
    public int keyCode;
    public int keyRepeat;
    public int screenWidth;
    public int screenHeight;
    public int offsetX;
    public int offsetY;
    public int centerX;
    public int centerY;
    public int cellWidth;
    public int cellHeight;
    public int scrollX;
    public int scrollY;
    public boolean soundOn;
    public String errorMessage = null;
    public static Actor[] actors = new Actor[2];
    public static Enemy[] enemies = new Enemy[30];
    public static Item[] cells = new Item[81];
    public static Item[] itemsBackup = new Item[81];
    public Image[] titleImages;
    public Image[] menuImages;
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
    public Image[] barImages;
    public static String pendingMessage = null;
    public static int pendingValue = 0;
    public static int pendingCount = 0;
    public Image[] logoImages = new Image[3];
    public int loadProgress = 0;

    private void drawBorder2(Graphics paramGraphics) {
        if (GameState.baseX > 0) {
            Painter.fillRect(paramGraphics, 0, 0, GameState.baseX - 1, screenHeight, 0);
            Painter.fillRect(paramGraphics, screenWidth - GameState.baseX, 0, screenWidth, screenHeight, 0);
        }
        if (GameState.baseY > 0) {
            Painter.fillRect(paramGraphics, 0, 0, screenWidth, GameState.baseY - 1, 0);
            if (screenHeight % 2 == 0) {}
            // The bottom band is taller than baseY by marginAdjust, so an odd leftover pixel row
            // is also covered.
            Painter.fillRect(paramGraphics, 0, screenHeight - (GameState.baseY - GameState.marginAdjust), screenWidth, screenHeight, 0);
        }
    }

    private void drawLoading(Graphics paramGraphics1) {
        Painter.fillRect(paramGraphics1, 0, 0, screenWidth, screenHeight, 0);
        Text.selectFont(0);
        switch (languageIndex) {
            default:
                break;
            case 5:
                Text.drawString(paramGraphics1, centerX, screenHeight - 75, "CARREGANDO",
                        0, 0);
                break;
            case 3:
                Text.drawString(paramGraphics1, centerX, screenHeight - 75, "CARGANDO",
                        0, 0);
                break;
            case 1:
                Text.drawString(paramGraphics1, centerX, screenHeight - 75, "LADEN",
                        0, 0);
                break;
            case 0:
                Text.drawString(paramGraphics1, centerX, screenHeight - 75, "LOADING",
                        0, 0);
                break;
            case 4:
                Text.drawString(paramGraphics1, centerX, screenHeight - 75, "LOADING",
                        0, 0);
                break;
            case 2:
                Text.drawString(paramGraphics1, centerX, screenHeight - 75, "CHARGEMENT",
                        0, 0);
        }
        // The bar is 150 pixels wide and fills 10 pixels per load step. For example, loadProgress 7
        // draws 70 pixels. The bar is painted before loadImages runs, so it shows the steps
        // already finished.
        Painter.fillRect(paramGraphics1, centerX - 75, screenHeight - 60 + 5, 150, 13, 255);
        Painter.fillRect(paramGraphics1, centerX - 75, screenHeight - 60 + 5, loadProgress * 10, 13, 16777215);
        // Each frame performs one load step, so the loading screen can be redrawn between resource
        // sheets. Step 15 starts the stage.
        loadImages(loadProgress);
        loadProgress++;
    }

    // Steps 0 and 1 leave the switch and load the tile sheet below it.
    private void loadImages(int paramInt) {
        switch (paramInt) {
            case 0:
                loadGameData(languageIndex);
                break;
            case 1:
                break;
            case 2:
                cursorImages = new Image[9];
                findResource("object");
                for (int i = 0; i < 9; i++) {
                    cursorImages[i] = loader.loadImage(i);
                }
                loader.closeResource();
                return;
            case 3:
                headerImages = new Image[61];
                findResource("player");
                for (int i = 0; i < 61; i++) {
                    headerImages[i] = loader.loadImage(i);
                }
                loader.closeResource();
                return;
            case 4:
                buttonImages = new Image[9];
                findResource("item");
                for (int i = 0; i < 9; i++) {
                    buttonImages[i] = loader.loadImage(i);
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
                doorImages = new Image[2];
                findResource("ghost");
                for (int i = 0; i < 2; i++) {
                    doorImages[i] = loader.loadImage(i);
                }
                loader.closeResource();
                return;
            case 10:
                arrowImages = new Image[10];
                findResource("uppernum");
                for (int i = 0; i < 10; i++) {
                    arrowImages[i] = loader.loadImage(i);
                }
                loader.closeResource();
                return;
            case 11:
                boardImages = new Image[10];
                findResource("newnum");
                for (int i = 0; i < 10; i++) {
                    boardImages[i] = loader.loadImage(i);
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
                charImages = new Image[4];
                findResource("effect");
                for (int i = 0; i < 4; i++) {
                    charImages[i] = loader.loadImage(i);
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
                // All resource sheets are now loaded, so the garbage collector is asked to reclaim
                // the loader's temporary buffers before gameplay starts.
                System.gc();
                return;
            // Last load step: it either starts stage mode 1 or, for initial stage 58, sets the
            // stage and starts mode 14, then plays sound 1. It then falls through to the default
            // return.
            case 15:
                switch (GameState.returnState) {
                    case 1:
                        startStage(1);
                        break;
                    case 58:
                        GameState.stage = 58;
                        startStage(14);
                        break;
                    default:
                        break;
                }
                playSound(1, true);
            default:
                return;
        }
        digitImages = new Image[109];
        findResource("tile");
        for (int i = 0; i < 109; i++) {
            digitImages[i] = loader.loadImage(i);
        }
        loader.closeResource();
    }

    private void changeState(int paramInt) {
        GameState.state = paramInt;
        GameState.stateTimer = 0;
        switch (GameState.state) {
            case 0:
                return;
            case 1:
            case 14:
                // Order matters here. Stage setup, the map and the actions must be loaded before
                // the view is centred on actor 0. The camera is saved only after centring, and the
                // script runs last so it sees the fully built stage.
                setupStage(StageData.stageIds[GameState.stage - 1]);
                loadMap2(StageData.stageIds[GameState.stage - 1]);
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
                // clearFlag is 1 only when subState is 4. The event id is kept only when subState
                // is 8 and cleared for every other subState.
                if (GameState.subState == 4) {
                    GameState.clearFlag = 1;
                } else {
                    GameState.clearFlag = 0;
                }
                if (GameState.subState != 8) {
                    GameState.messageId = 0;
                    return;
                }
                break;
            case 18:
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
                GameState.stage++;
                // Stage 58 is skipped and numbering jumps to 99. The counter is incremented before
                // saveGame, so the save records the next stage.
                if (GameState.stage == 58) {
                    GameState.stage = 99;
                }
                saveGame(1);
                startStage(1);
                return;
            case 25:
                GameState.messageId = 0;
                return;
            case 26:
                GameState.subState = loader.nextInt(0, 10);
                GameState.needsRedraw = 1;
                GameState.stage++;
                // Here too stage 58 maps to 99. In that case the early return skips nothing
                // further, because the switch ends right after.
                if (GameState.stage == 58) {
                    GameState.stage = 99;
                    return;
                }
                break;
            case 29:
                // Pixel position to cell: 16 pixels per cell, so x 40 gives cell 2.
                GameState.cursorColumn = actors[0].x / 16;
                GameState.cursorRow = actors[0].y / 16;
                GameState.lastScrollX = GameState.scrollX;
                GameState.lastScrollY = GameState.scrollY;
                return;
            case 31:
                GameState.selIndex = 0;
                break;
            default:
                break;
        }
    }

    private void startStage(int paramInt) {
        // The next mode is applied from state 0 with subState 1.
        GameState.pendingState = paramInt;
        GameState.subState = 1;
        changeState(0);
    }

    private void backupState() {
        // Copies the state a retry restores: item slots, map layers 1 and 2 of all 900 cells, the
        // per-type limits and counts, the flags, and both actors. Every itemsBackup entry must
        // already be allocated.
        for (int i = 0; i < 81; i++) {
            itemsBackup[i].type = cells[i].type;
            itemsBackup[i].cellX = cells[i].cellX;
            itemsBackup[i].cellY = cells[i].cellY;
        }
        for (int i = 0; i < 900; i++) {
            GameState.cellInit1[i] = GameState.map[i][1];
            GameState.cellInit2[i] = GameState.map[i][2];
        }
        for (int i = 0; i < 9; i++) {
            GameState.initCounts[i] = GameState.counts[i];
            GameState.initLimits[i] = GameState.limits[i];
        }
        for (int i = 0; i < 11; i++) {
            GameState.savedFlags[i] = GameState.flags[i];
        }
        for (int i = 0; i < 2; i++) {
            GameState.actorKinds[i] = actors[i].active;
            GameState.actorParams[i] = actors[i].direction;
        }
        // Only actor 1's position is saved. Actor 0 is not saved here; it is only used to
        // re-centre the view.
        GameState.actorPos[0] = actors[1].x;
        GameState.actorPos[1] = actors[1].y;
        GameState.savedMarkerX = GameState.markerX;
        GameState.savedMarkerY = GameState.markerY;
        centerView(actors[0].x, actors[0].y);
    }

    private static void computeTotal() {
        GameState.totalScore = GameState.baseScore + GameState.bonusScore;
    }

    private static int readByte() {
        // The mask makes every script byte unsigned (0 to 255). Each call advances scriptPos, so
        // the order of readByte calls inside one expression or statement decides which operand
        // each byte fills.
        return MapData.script[GameState.scriptPos++] & 0xFF;
    }

    // Interprets stage script commands from the current script position.
    private void runScript(int paramInt) {
        int i = 0;
        int j = 0;
        int k = 0;
        while (true) {
            int opcode;
            switch (opcode = readByte()) {
                case 0:
                    GameState.state = 0;
                    GameState.subState = 1;
                    GameState.pendingState = 2;
                    return;
                case 1:
                    // Wait time scales with screen height: a 320-pixel-high screen gives 5 ticks.
                    GameState.stateTimer = screenHeight / 60;
                    GameState.state = 40;
                    return;
                case 16:
                    GameState.messageId = readByte();
                    // One byte between the event id and the bonus score is skipped.
                    GameState.scriptPos++;
                    GameState.bonusScore = readByte();
                    // A pending redraw request is never cleared here. A new one is raised only
                    // when not already in state 16.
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
                        // Index 255 means no enemy, and in that case the three parameter bytes are
                        // not consumed.
                        if ((index = readByte()) != 255) {
                            int direction = readByte();
                            int speed = readByte();
                            GameState.scriptPos++;
                            enemies[index].facing = direction;
                            enemies[index].walkFrame = speed;
                        }
                        continue;
                    }
                case 48:
                    {
                        int index;
                        // Index 255 addresses actors[1] instead of an enemy. Coordinates are given
                        // in cells and stored in pixels (cell * 16). One byte before the
                        // coordinates is skipped in both branches.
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
                        int index = readByte();
                        actors[index].active = 1;
                        actors[index].state = 255;
                        actors[index].direction = readByte();
                        actors[index].facing = actors[index].direction;
                        continue;
                    }
                case 97:
                    GameState.stateTimer = readByte();
                    GameState.state = 21;
                    GameState.scriptPos += 2;
                    return;
                case 98:
                    GameState.subState = readByte();
                    switch (GameState.subState) {
                        case 0:
                        case 1:
                            // Only subStates 0 and 1 read a duration, padded by 10 ticks. Other
                            // subState values read no further bytes.
                            GameState.stateTimer = readByte() + 10;
                            GameState.scriptPos++;
                            GameState.state = 15;
                            return;
                        default:
                            continue;
                    }
                case 112:
                    centerView(readByte() * 16, readByte() * 16);
                    GameState.needsRedraw = 1;
                    continue;
                case 128:
                    {
                        int index = readByte();
                        GameState.flags[index] = readByte();
                        continue;
                    }
                case 129:
                    if (GameState.flags[readByte()] == readByte()) {
                        int low = readByte();
                        // Jump targets are two bytes, low byte first. For example, low 16 and high
                        // 2 give script position 16 + 2 * 256 = 528.
                        GameState.scriptPos = low + readByte() * 256;
                        continue;
                    }
                    // When the flag test fails, the two address bytes are skipped. If the next
                    // byte is 255, the script is ended here rather than read again.
                    GameState.scriptPos += 2;
                    if ((MapData.script[GameState.scriptPos] & 0xFF) == 255) {
                        GameState.scriptPos = -1;
                        return;
                    }
                    continue;
                case 162:
                    {
                        int index = readByte();
                        int value = readByte();
                        GameState.counts[index - 1] = value;
                        continue;
                    }
                case 240:
                    {
                        int subOpcode;
                        switch (subOpcode = readByte()) {
                            case 0:
                                {
                                    int value = readByte();
                                    int col = readByte();
                                    int row = readByte();
                                    // Sub-op 0 writes the raw value into the event layer (layer
                                    // 2). Sub-op 2 stores the value shifted into the top byte of
                                    // the same layer.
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
                                    GameState.map[col + row * GameState.mapWidth][2] = value << 24;
                                    continue;
                                }
                            case 3:
                                // Outside replay mode, a call for actor 1 stops here without
                                // consuming the three bytes that follow. Actor 0 moves on to the
                                // clear state once its action is not 1.
                                if (GameState.replayMode == 0) {
                                    if (paramInt == 1) {
                                        return;
                                    }
                                    GameState.scriptPos += 3;
                                    if (actors[paramInt].state != 1) {
                                        changeState(26);
                                        GameState.clearTimer = 0;
                                        // From stage 58 on, the menu list starts at entry 13
                                        // instead of 0.
                                        if (GameState.stage < 58) {
                                            GameState.menuCursor = 0;
                                            GameState.animStep = 0;
                                            return;
                                        }
                                        GameState.menuCursor = 0;
                                        GameState.animStep = 13;
                                        return;
                                    }
                                    continue;
                                }
                                if (actors[paramInt].state != 1) {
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
                                    // Column then row are read after the tile id. The cell index
                                    // is column + row * mapWidth.
                                    setTileInfo(readByte() + readByte() * GameState.mapWidth, tile);
                                    continue;
                                }
                            case 5:
                                GameState.markerX = readByte() * 16;
                                GameState.markerY = readByte() * 16;
                                GameState.scriptPos++;
                                continue;
                            case 6:
                                {
                                    int side = readByte();
                                    int target = readByte();
                                    readByte();
                                    // Side 0 walks right to the target column (action 11), side 1
                                    // walks left (action 12). The third byte is read only to keep
                                    // the script position in step.
                                    switch (side) {
                                        case 0:
                                            actors[paramInt].targetX = target * 16;
                                            setFigureState(paramInt, 11);
                                            continue;
                                        case 1:
                                            actors[paramInt].targetX = target * 16;
                                            setFigureState(paramInt, 12);
                                            continue;
                                        default:
                                            continue;
                                    }
                                }
                            case 7:
                                {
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
                                    int type = readByte();
                                    int col = readByte();
                                    int row = readByte();
                                    GameState.selIndex = type - 1;
                                    GameState.cursorColumn = col;
                                    GameState.cursorRow = row;
                                    int cell = GameState.cursorColumn + GameState.cursorRow * GameState.mapWidth;
                                    // An occupied cell is cleared first and its old item slot is
                                    // freed, so the new object replaces the old one instead of
                                    // leaving a stray entry in cells.
                                    if ((GameState.map[cell][1] & 0x100) != 0) {
                                        int slot = GameState.map[cell][1] & 0xFF;
                                        GameState.map[GameState.cursorColumn + GameState.cursorRow * GameState.mapWidth][1] = 0;
                                        cells[slot].type = -1;
                                    }
                                    placeObject();
                                    continue;
                                }
                            case 9:
                                GameState.scriptPos += 3;
                                changeState(23);
                                return;
                            case 10:
                                // Stages below 62 go to the result screen with subState 6, except
                                // stage 61 with the bonus unlocked, which starts mode 7. Stage 62
                                // and above start mode 14.
                                if (GameState.stage < 62) {
                                    if (GameState.stage == 61 && GameState.gameMode == 1) {
                                        startStage(7);
                                        return;
                                    }
                                    GameState.subState = 6;
                                    changeState(17);
                                    return;
                                }
                                startStage(14);
                                return;
                            case 11:
                                GameState.scriptPos += 3;
                                continue;
                            case 12:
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
        int i = 0;
        for (int j = 0; j < 9; j++) {
            // Each object type owns nine consecutive slots in cells: type t uses slots t*9 to
            // t*9+8. Nine types times nine slots gives the 81 entries of cells and itemsBackup.
            if (cells[GameState.selIndex * 9 + j].type < 0) {
                GameState.objectSlot = GameState.selIndex * 9 + j;
                break;
            }
        }
        GameState.limits[GameState.selIndex]++;
        cells[GameState.objectSlot].type = GameState.selIndex + 1;
        cells[GameState.objectSlot].cellX = GameState.cursorColumn;
        cells[GameState.objectSlot].cellY = GameState.cursorRow;
        int cell = GameState.cursorColumn + GameState.cursorRow * GameState.mapWidth;
        // The object layer stores 256 + slot, so bit 0x100 marks the cell as holding an object and
        // the low byte gives its slot in cells (0 to 80). For example, slot 20 is stored as 276.
        GameState.map[cell][1] = 256 + GameState.objectSlot;
    }

    private static void removeObject(int paramInt) {
        GameState.map[GameState.cursorColumn + GameState.cursorRow * GameState.mapWidth][1] = 0;
        // The type is recovered from the slot number, e.g. slot 20 / 9 = type 2. The map cell
        // cleared is the one at GameState.cursorColumn/cursorRow, so those must already point at this
        // object's cell.
        GameState.limits[paramInt / 9]--;
        cells[paramInt].type = -1;
    }

    /**
     * Returns 1 only when the cell holds no actor, marker or effect, its bit 8 is clear, it is not
     * on the bottom row, and the cell below has bit 8 set. The cell's low 7 bits must not be 0, 96
     * or 99 and up, and the cell below must read 11 to 95.
     */
    private int checkMovable(int paramInt) {
        int i = 0;
        if (actors[1].active == 0) {
            if (getActorCell(0) == paramInt) {
                return 0;
            }
        } else if ((getActorCell(0) == paramInt) || (getActorCell(1) == paramInt)) {
            return 0;
        }
        if ((GameState.markerX > -1) && (GameState.markerY > -1) && (GameState.markerX / 16 + GameState.markerY / 16 * GameState.mapWidth == paramInt)) {
            return 0;
        }
        for (int j = 0; j < GameState.enemyCount; j++) {
            if (paramInt == getEffectCell(j)) {
                return 0;
            }
        }
        if (getTileBit8(paramInt) != 0) {
            return 0;
        }
        // The bottom row has no cell below it to test, so it is rejected before that cell is read.
        if (paramInt + GameState.mapWidth >= GameState.mapWidth * GameState.mapHeight) {
            return 0;
        }
        if (getTileBit8(paramInt + GameState.mapWidth) == 0) {
            return 0;
        }
        if ((getTileLow7(paramInt) == 0) || (getTileLow7(paramInt) == 96) || (getTileLow7(paramInt) >= 99)) {
            return 0;
        }
        if ((getTileLow7(paramInt + GameState.mapWidth) > 10) && (getTileLow7(paramInt + GameState.mapWidth) < 96)) {
            return 1;
        }
        return 0;
    }

    private void setTileInfo(int paramInt1, int paramInt2) {
        // A negative tile id picks a default tile from the stage range: 23 for stages 1 to 11,
        // then 33 plus 2 for every five stages. For example, stage 30 gives 39. Stages 61 to 65
        // reuse earlier values, and any other stage gets 45.
        if (paramInt2 < 0) {
            if ((GameState.stage >= 1) && (GameState.stage <= 11)) {
                paramInt2 = 23;
            } else if ((GameState.stage >= 12) && (GameState.stage <= 16)) {
                paramInt2 = 33;
            } else if ((GameState.stage >= 17) && (GameState.stage <= 21)) {
                paramInt2 = 33 + 2;
            } else if ((GameState.stage >= 22) && (GameState.stage <= 26)) {
                paramInt2 = 33 + 4;
            } else if ((GameState.stage >= 27) && (GameState.stage <= 31)) {
                paramInt2 = 33 + 6;
            } else if ((GameState.stage >= 32) && (GameState.stage <= 36)) {
                paramInt2 = 33 + 8;
            } else if ((GameState.stage >= 37) && (GameState.stage <= 41)) {
                paramInt2 = 33 + 10;
            } else if ((GameState.stage >= 42) && (GameState.stage <= 46)) {
                paramInt2 = 33 + 12;
            } else if ((GameState.stage >= 47) && (GameState.stage <= 51)) {
                paramInt2 = 33 + 14;
            } else if ((GameState.stage >= 52) && (GameState.stage <= 57)) {
                paramInt2 = 33 + 16;
            } else {
                switch (GameState.stage) {
                    case 61:
                    case 62:
                        paramInt2 = 33 + 12;
                        break;
                    case 63:
                    case 64:
                        paramInt2 = 33 + 8;
                        break;
                    case 65:
                        paramInt2 = 33 + 4;
                        break;
                    default:
                        paramInt2 = 33 + 12;
                }
            }
        }
        GameState.map[paramInt1][0] = paramInt2;

        // Tiles whose attribute byte has bit 1 set get flag 0x100 in layer 0, next to the tile id
        // in the low bits.
        if ((elementAt(MapData.solidTable, paramInt2) & 1) != 0) {

            GameState.map[paramInt1][0] |= 0x100;
        }
    }

    private void setFigureState(int paramInt1, int paramInt2) {
        int i = 0;
        switch (paramInt2) {
            case 2:
                toggleDirection(paramInt1);
                return;
            case 3:
                actors[paramInt1].state = 3;
                actors[paramInt1].frame = 0;
                return;
            case 4:
                // Action 4 needs at least one row above the actor, and either an open cell above
                // or a tile of kind 17 directly above.
                if ((actors[paramInt1].y >= 16) && ((isBlocked(actors[paramInt1].x, actors[paramInt1].y, 2) == 1) || (getTileLow7(getActorCell(paramInt1) - GameState.mapWidth) == 17))) {
                    actors[paramInt1].state = 4;
                    actors[paramInt1].frame = 0;
                    return;
                }
                break;
            case 5:
                // Actions 5 and 8 are refused on the top row and when facing out of the map at
                // either side. Action 5 tests the facing direction; action 8 tests the movement
                // direction.
                if ((actors[paramInt1].y != 0) && ((actors[paramInt1].x != 0) || (actors[paramInt1].direction != 1))) {
                    if ((actors[paramInt1].x == (GameState.mapWidth - 1) * 16) && (actors[paramInt1].direction == 0)) {
                        return;
                    }
                    if ((isBlocked(actors[paramInt1].x, actors[paramInt1].y, 2) != 0) && (isBlocked(actors[paramInt1].x, actors[paramInt1].y, actors[paramInt1].facing) == 0)) {
                        actors[paramInt1].state = 5;
                        actors[paramInt1].frame = 0;
                        return;
                    }
                }
                break;
            case 6:
                if (isBlocked(actors[paramInt1].x, actors[paramInt1].y, actors[paramInt1].direction) != 0) {
                    int cell = getActorCell(paramInt1);
                    // Moving left checks the cell below-left, moving right checks the cell
                    // below-right. Action 6 starts only when that cell's bit 8 is clear.
                    if (actors[paramInt1].direction == 1) {
                        cell += GameState.mapWidth - 1;
                    } else if (actors[paramInt1].direction == 0) {
                        cell += GameState.mapWidth + 1;
                    }
                    if (getTileBit8(cell) == 0) {
                        actors[paramInt1].state = 6;
                        actors[paramInt1].frame = 0;
                        return;
                    }
                }
                break;
            case 8:
                if ((actors[paramInt1].y != 0) && ((actors[paramInt1].x != 0) || (actors[paramInt1].direction != 1))) {
                    if ((actors[paramInt1].x == (GameState.mapWidth - 1) * 16) && (actors[paramInt1].direction == 0)) {
                        return;
                    }
                    if ((isBlocked(actors[paramInt1].x, actors[paramInt1].y, 2) != 0) && (isBlocked(actors[paramInt1].x, actors[paramInt1].y, actors[paramInt1].direction) == 0)) {
                        actors[paramInt1].state = 8;
                        actors[paramInt1].frame = 0;
                        return;
                    }
                }
                break;
            case 9:
                actors[paramInt1].state = 9;
                actors[paramInt1].frame = 0;
                GameState.needsRedraw = 1;
                return;
            case 10:
                if (canStep(actors[paramInt1].x, actors[paramInt1].y, actors[paramInt1].direction) != 1) {
                    return;
                }
                actors[paramInt1].state = 10;
                actors[paramInt1].frame = 0;
                return;
            case 11:
                // Re-requesting an action already running is ignored, so its animation frame is
                // not reset. Starting either action also turns the actor to face that way.
                if (actors[paramInt1].state == 11) {
                    return;
                }
                if (isBlocked(actors[paramInt1].x, actors[paramInt1].y, 0) != 0) {
                    actors[paramInt1].state = 11;
                    actors[paramInt1].frame = 0;
                    actors[paramInt1].direction = 0;
                    actors[paramInt1].facing = 0;
                    return;
                }
                break;
            case 12:
                if (actors[paramInt1].state == 12) {
                    return;
                }
                if (isBlocked(actors[paramInt1].x, actors[paramInt1].y, 1) != 0) {
                    actors[paramInt1].state = 12;
                    actors[paramInt1].frame = 0;
                    actors[paramInt1].direction = 1;
                    actors[paramInt1].facing = 1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns 1 only when the neighbour in the facing direction (0 right, 1 left) has low 7 bits
     * equal to 16 and the actor is not at that map edge.
     */
    private int canStep(int paramInt1, int paramInt2, int paramInt3) {
        int cell = paramInt1 / 16 + paramInt2 / 16 * GameState.mapWidth;
        if ((paramInt3 == 1) && ((paramInt1 == 0) || (getTileLow7(cell - 1) != 16))) {
            return 0;
        }
        if ((paramInt3 == 0) && ((paramInt1 == (GameState.mapWidth - 1) * 16) || (getTileLow7(cell + 1) != 16))) {
            return 0;
        }
        return 1;
    }

    // Returns 1 when the neighbouring cell in the given direction (0 right, 1 left, 2 up, 3 down) is open.
    private int isBlocked(int paramInt1, int paramInt2, int paramInt3) {
        int cell = paramInt1 / 16 + paramInt2 / 16 * GameState.mapWidth;
        switch (paramInt3) {
            case 0:
                if (paramInt1 >= (GameState.mapWidth - 1) * 16) {
                    return 0;
                }
                // A position between two cells counts as open, because movement already underway
                // must be allowed to finish. At the map edge the result is always 0.
                if (paramInt1 % 16 != 0) {
                    return 1;
                }
                if (getTileBit8(cell + 1) == 0) {
                    return 1;
                }
                break;
            case 1:
                if (paramInt1 == 0) {
                    return 0;
                }
                if (paramInt1 % 16 != 0) {
                    return 1;
                }
                if (getTileBit8(cell - 1) == 0) {
                    return 1;
                }
                break;
            case 2:
                if (paramInt2 == 0) {
                    return 0;
                }
                if (paramInt2 % 16 != 0) {
                    return 1;
                }
                if (getTileBit8(cell - GameState.mapWidth) == 0) {
                    return 1;
                }
                break;
            case 3:
                if (paramInt2 >= (GameState.mapHeight - 1) * 16) {
                    return 0;
                }
                if (paramInt2 % 16 != 0) {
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
     * Direction 0 becomes 1; any other value becomes 0. facing is kept equal to direction.
     */
    private static void toggleDirection(int paramInt) {
        if (actors[paramInt].direction == 0) {
            actors[paramInt].direction = 1;
            actors[paramInt].facing = 1;
            return;
        }
        actors[paramInt].direction = 0;
        actors[paramInt].facing = 0;
    }

    /**
     * Same slot rule as placeObject, with the cell given by the arguments instead of
     * GameState.cursorColumn/cursorRow.
     */
    private static void addObject(int paramInt1, int paramInt2, int paramInt3) {
        int m = 0;
        for (int i = 0; i < 9; i++) {
            if (cells[paramInt3 * 9 + i].type < 0) {
                GameState.objectSlot = paramInt3 * 9 + i;
                break;
            }
        }
        GameState.limits[paramInt3]++;
        cells[GameState.objectSlot].type = paramInt3 + 1;
        cells[GameState.objectSlot].cellX = paramInt1;
        cells[GameState.objectSlot].cellY = paramInt2;

        int cell = paramInt1 + paramInt2 * GameState.mapWidth;
        GameState.map[cell][1] = 256 + GameState.objectSlot;
    }

    private void startGame() {
        int[] arrayOfInt = {1, 2, 3, 4};
        GameState.animFrame = 0;
        GameState.animTimer = 0;
        // Skips the three operand bytes so that a later resumption starts at the next opcode.
        GameState.scriptPos += 3;
        changeState(29);
    }
}
