import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public Painter loader;
    public Board board;
    public int keyState;
    public boolean active;
    public int mode;
    public int languageIndex;
    public int level;
    public boolean loaded;
    public int counter;
    public int screenWidth;
    public int screenHeight;
    public int offsetX;
    public int offsetY;
    public int centerX;
    public int centerY;
    public int total;
    public int buttonCount;
    public boolean busy;
    public boolean dirty;
    public static Actor[] actors = new Actor[2];
    public static Item[] cells = new Item[81];
    public Image[] hudImages;
    public Image[] iconImages;
    public Image[] extraItems;
    public Image[] buttonImages;
    public Image[] commonImages;
    public Image[] bannerImages;
    public static byte[] fontData = null;
    public static int selectedColumn = 0;
    public static int animFrame = 0;
    public static int subIndex = 0;

    private void handleKeys() {
        int i = 0;
        switch (GameState.state) {
            case 29:
                // Checks run in this order and the first matching bit wins, so when several keys
                // are down the 0x40000 key takes priority over all the others.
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
                if ((keyState & 0x1000) != 0) {
                    // Scene 30 opens only for stages below 58; from stage 58 on this key does
                    // nothing.
                    if (GameState.stage < 58) {
                        GameState.state = 30;
                        GameState.prizeChoice = 0;
                        return;
                    }
                    break;
                }
                if ((keyState & 0x20000) != 0) {
                    // Row-major index of the cursor tile; with mapWidth 9, cursor (2,3) gives 2 +
                    // 3*9 = 29. Bit 0x100 of map[cell][1] marks an occupied tile, and its low 8
                    // bits are the object number passed to removeObject.
                    int cell = GameState.cursorColumn + GameState.cursorRow * GameState.mapWidth;
                    if ((GameState.map[cell][1] & 0x100) != 0) {
                        removeObject(GameState.map[cell][1] & 0xFF);
                        return;
                    }
                    // Only a checkMovable result of exactly 1 opens the slot picker in scene 31.
                    // Other nonzero results still let the number keys below place directly, and 0
                    // blocks both.
                    if (checkMovable(cell) == 1) {
                        changeState(31);
                        return;
                    }
                    break;
                }
                // Keys that select one of the nine item slots
                if ((keyState & 0x7fc) != 0) {
                    int cell = GameState.cursorColumn + GameState.cursorRow * GameState.mapWidth;
                    if ((GameState.map[cell][1] & 0x100) == 0 && checkMovable(cell) != 0) {
                        // The first set bit from 0x4 up to 0x400 wins, so a combined press picks
                        // the lowest slot. The mask 0x7fc is exactly these nine bits.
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
                        if (GameState.counts[GameState.selIndex] > GameState.limits[GameState.selIndex]) {
                            // Placement needs counts strictly above limits. When they are equal,
                            // selIndex has still changed but nothing is placed.
                            placeObject();
                            return;
                        }
                        break;
                    }
                    return;
                }
                if ((keyState & 2) != 0) {
                    GameState.subState = 0;
                    changeState(17);
                    return;
                }
                // Cursor movement
                if ((keyState & 0x2000) != 0) {
                    // The same four keys move the scene-31 slot cursor up (0x2000), right
                    // (0x10000), down (0x4000) and left (0x8000), which pairs moveDir 2, 0, 3 and
                    // 1 with those directions. Return and break both end handleKeys, since nothing
                    // follows the switch.
                    GameState.movingFlag = 1;
                    GameState.moveDir = 2;
                    // busyFlag is raised here and never cleared in this method, so a held key
                    // keeps updating movingFlag and moveDir while busyFlag stays 1.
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
                // Leaving the menu always returns to scene 29. A phase of 2, set by the restart
                // below, advances to 3 on the way out.
                if ((keyState & 0x80000) != 0) {
                    GameState.state = 29;
                    if (GameState.phase == 2) {
                        GameState.phase = 3;
                        return;
                    }
                    break;
                }
                // Besides 0x20000 and 0x40000, bit 0x40 (the selIndex 4 key) also confirms.
                // Likewise 0x20 and 0x80 (the selIndex 3 and 5 keys) move up and down below.
                if ((keyState & 0x60040) != 0) {
                    // While phase is nonzero the menu ignores both confirm and navigation, so only
                    // one option runs until phase is set back to 0 elsewhere.
                    if (GameState.phase != 0) {
                        return;
                    }
                    // Each option costs one unit of its own itemCounts entry and does nothing when that
                    // entry is 0 or below.
                    switch (GameState.prizeChoice) {
                        case 0:
                            if (GameState.itemCounts[0] > 0) {
                                GameState.itemCounts[0]--; // Consume 1
                                changeState(26);
                                GameState.soundPending = 1;
                                GameState.msgIndex = 0;
                                GameState.msgFrame = 0;
                                GameState.phase = 1;
                                GameState.choiceFrame = 0;
                                return;
                            }
                            return;
                        case 1:
                            if (GameState.itemCounts[1] > 0) {
                                GameState.itemCounts[1]--; // Consume 1
                                // timeLeftSeconds ends equal to timeLimit; for example, 90 gives timeLimitMillis
                                // 90000 and timeLeftSeconds 90.
                                GameState.timeLimitMillis = GameState.timeLimit * 1000;
                                GameState.timeLeftSeconds = GameState.timeLimitMillis / 1000;
                                GameState.phase = 1;
                                GameState.choiceFrame = 0;
                                return;
                            }
                            return;
                        case 2:
                            if (GameState.itemCounts[2] > 0) {
                                GameState.itemCounts[2]--; // Consume 1
                                // backupState runs before anything is cleared, so it sees the
                                // state from before the restart.
                                backupState();

                                // Reset counts and limits to 0
                                for (int n = 0; n < 9; n++) {
                                    GameState.counts[n] = 0;
                                    GameState.limits[n] = 0;
                                }

                                // Clear all placed objects
                                for (int n = 0; n < 81; n++) {
                                    // Every one of the 81 cells gets type -1 before the map and
                                    // stage items are loaded again.
                                    cells[n].type = -1;
                                }

                                // Restore initial counts/limits
                                for (int n = 0; n < 9; n++) {
                                    GameState.counts[n] = GameState.initCounts[n];
                                    GameState.limits[n] = GameState.initLimits[n];
                                }

                                // Reload map and items
                                loadMap2(StageData.stageIds[GameState.stage - 1]);
                                GameState.stageReady = 1;

                                // Item rows for all stages sit one after another in itemTable.
                                // offset is where this stage's rows begin, itemCounts gives how
                                // many follow, and each row is passed to addObject as three
                                // values.
                                int offset = sumCounts(GameState.stage - 1);
                                for (int n = 0; n < StageData.itemCounts[GameState.stage - 1]; n++) {
                                    addObject(StageData.itemTable[offset + n][0],
                                            StageData.itemTable[offset + n][1],
                                            StageData.itemTable[offset + n][2]);
                                }

                                changeState(20);
                                // Phase 2 keeps this menu locked; the back key then moves it to 3,
                                // which is still nonzero.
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
                if ((keyState & 0x80000) != 0) {
                    GameState.state = 29;
                    return;
                }
                if ((keyState & 0x60000) != 0) {
                    // Confirm places the current selIndex and returns to scene 29 only when counts
                    // exceeds limits; otherwise the picker stays open.
                    if (GameState.counts[GameState.selIndex] > GameState.limits[GameState.selIndex]) {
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
                    if (GameState.counts[GameState.selIndex] > GameState.limits[GameState.selIndex]) {
                        placeObject();
                        GameState.state = 29;
                        return;
                    }
                    break;
                }
                if ((keyState & 0x2000) != 0) {
                    // The ±3 steps treat the nine slots as a 3x3 grid in selIndex order. Up wraps
                    // to the same column on the bottom row, e.g. 1 - 3 = -2 becomes 7.
                    GameState.selIndex -= 3;
                    if (GameState.selIndex < 0) {
                        GameState.selIndex += 9;
                        return;
                    }
                    break;
                }
                if ((keyState & 0x10000) != 0) {
                    // Right steps through selIndex linearly, so 2 goes to 3 on the next row and 8
                    // wraps to 0.
                    GameState.selIndex++;
                    if (GameState.selIndex >= 9) {
                        GameState.selIndex -= 9;
                        return;
                    }
                    break;
                }
                if ((keyState & 0x4000) != 0) {
                    // Down wraps to the top of the same column, e.g. 7 + 3 = 10 becomes 1.
                    GameState.selIndex += 3;
                    if (GameState.selIndex >= 9) {
                        GameState.selIndex -= 9;
                        return;
                    }
                    break;
                }
                if ((keyState & 0x8000) != 0) {
                    // Left steps back linearly, and 0 wraps to 8.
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
     * An interrupt is swallowed, so callers cannot tell a shortened sleep from a full one.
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
     * returnState. busy stays true until showNotify.
     */
    public final void hideNotify() {
        stopSound();
        GameState.returnState = GameState.state;
        busy = true;
    }

    public final void showNotify() {
        busy = false;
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

    private static void loadMenuData(int n) {
        // Each loader replaces fontData, so only one text set is held at a time and drawing reads
        // whichever was loaded last. n picks the file; for example, 2 gives /data/menu_2.efm.
        fontData = Text.readBytes("/data/menu_" + n + ".efm");
    }

    private static void loadAboutData(int n) {
        fontData = Text.readBytes("/data/about_" + n + ".efm");
    }

    private static void loadGameData(int n) {
        fontData = Text.readBytes("/data/game_" + n + ".efm");
    }

    private static void loadHelpData(int n) {
        fontData = Text.readBytes("/data/help_" + n + ".efm");
    }

    private static void loadIntroData(int n) {
        fontData = Text.readBytes("/data/intro_" + n + ".efm");
    }

    private void drawOptionsScreen(Graphics g) {
        // Draw options screen background
        Painter.fillRect(g, offsetX, offsetY, screenWidth, screenHeight, 0xFFFFFF);
        // The 100-pixel band with the 98-pixel black fill one pixel lower leaves a one-pixel
        // coloured line above and below. With centerY 104, the band spans 54..153 and the black
        // spans 55..152.
        Painter.fillRect(g, 0, centerY - 50, screenWidth, 100, 0x14E5F2);
        Painter.fillRect(g, 0, centerY - 49, screenWidth, 98, 0x000000);

        Text.selectFont(0);
        Text.prepareLines(0, screenWidth, 30, 2, fontData);
        Text.drawLines(g, centerX, centerY - 30, 10, 0, 0);

        // Entries from index 1 on follow languageIndex, so entry 1 is shown for languageIndex 0.
        Text.prepareLines(1 + languageIndex, screenWidth, 30, 2, fontData);
        Text.drawLines(g, centerX, centerY, 10, 0, 0);

        // Arrow indicators
        Text.drawString(g, centerX - 40, centerY, "<<", 1, 0);
        Text.drawString(g, centerX + 42, centerY, ">>", 2, 0);

        // Bottom bar
        drawBottomBar(g);
        Text.prepareLines(7, screenWidth - 20, 30, 2, fontData);
        Text.drawLines(g, 5, screenHeight - 15, 2, 0, 1);
    }

    private void drawMenuScreen(Graphics g) {
        Painter.fillRect(g, offsetX, offsetY, screenWidth, screenHeight, 0xFFFFFF);
        Painter.fillRect(g, 0, centerY - 50, screenWidth, 100, 0x14E5F2);

        Painter.fillRect(g, 0, centerY - 49, screenWidth, 98, 0x000000);

        Text.selectFont(0);
        Text.prepareLines(21, 20, 10, 2, fontData);
        Text.drawLines(g, centerX, centerY - 30, 2, 0, 0);

        // Bottom bar
        drawBottomBar(g);
        Text.prepareLines(22, screenWidth - 20, 30, 2, fontData);
        Text.drawLines(g, 5, screenHeight - 15, 2, 0, 1);

        Text.prepareLines(23, screenWidth - 20, 30, 2, fontData);
        Text.drawLines(g, screenWidth - 5, screenHeight - 15, 2, 0, 2);
    }

    private void loadStageImages() {
        findResource("title");
        // Frames are copied out before release, and each group's resource is found first. Four
        // frames are read per group, so both target arrays must already hold at least four slots.
        for (int i = 0; i < 4; i++) {
            bannerImages[i] = loader.loadImage(i);
        }
        loader.closeResource();

        findResource("common");
        for (int i = 0; i < 4; i++) {
            commonImages[i] = loader.loadImage(i);
        }
        loader.closeResource();
    }

    private void freeStageImages() {
        if (bannerImages != null) {
            bannerImages = null;
        }
        if (commonImages != null) {
            commonImages = null;
        }
    }

    private void drawTitle2(Graphics g) {
        // Draw 4 image strips at y=0,52,104,156
        drawSprite(g, 0, 0, bannerImages[0]);
        drawSprite(g, 0, 52, bannerImages[1]);
        drawSprite(g, 0, 104, bannerImages[2]);
        drawSprite(g, 0, 156, bannerImages[3]);

        Text.prepareLines(26, 20, 10, 2, fontData);
        Text.drawLines(g, centerX, screenHeight - 30, 2, 0, 0);
    }

    private void drawLevelSelect(Graphics g) {
        drawSprite(g, 0, 0, hudImages[1]);
        drawSprite(g, 0, 52, hudImages[2]);
        drawSprite(g, 0, 104, hudImages[3]);
        drawSprite(g, 0, 156, hudImages[4]);

        Text.selectFont(0);

        // Highlight for the selected row
        g.setClip(0, (centerY - 60) + (buttonCount * 18), screenWidth, 15);
        g.setColor(0x1760CD);
        g.fillRect(0, (centerY - 60) + (buttonCount * 18), screenWidth, 15);

        // With dirty set, entries 8..13 fill rows 0..5, entry 15 goes on row 6 and entry 14 on row
        // 7, giving eight rows. Otherwise entries 8..14 fill rows 0..6.
        if (dirty) { // Has 6 items + extra
            for (int i = 0; i < 6; i++) {
                Text.prepareLines(8 + i, 20, 10, 2, fontData);
                Text.drawLines(g, centerX, (centerY - 60) + i * 18, 2, 0, 0);
            }
            Text.prepareLines(15, 20, 10, 2, fontData);
            Text.drawLines(g, centerX, (centerY - 60) + 108, 2, 0, 0);

            Text.prepareLines(14, 20, 10, 2, fontData);
            Text.drawLines(g, centerX, (centerY - 60) + 126, 2, 0, 0);
        } else {
            for (int i = 0; i < 7; i++) { // 7 items
                Text.prepareLines(8 + i, 20, 10, 2, fontData);
                Text.drawLines(g, centerX, (centerY - 60) + i * 18, 2, 0, 0);
            }
        }

        drawBottomBar(g);
        Text.prepareLines(7, screenWidth - 20, 30, 2, fontData);
        Text.drawLines(g, 5, screenHeight - 15, 2, 0, 1);
    }

    private void drawPagedList(Graphics g) {
        int i = 0;
        // level is stored 0-based and shown 1-based.
        int currentLevel = level + 1; // Current level

        Painter.fillRect(g, offsetX, offsetY, screenWidth, screenHeight, 0xFFFFFF);

        drawSprite(g, 0, 0, hudImages[1]);
        drawSprite(g, 0, 52, hudImages[2]);
        drawSprite(g, 0, 104, hudImages[3]);
        drawSprite(g, 0, 156, hudImages[4]);
        Text.selectFont(0);

        Text.drawString(g, 10, 15, Text.getString(10, fontData), 1, 0);
        // Highlight for the selected row
        g.setClip(0, (centerY - 30) + (selectedColumn * 28), screenWidth, 15);
        g.setColor(0x1760CD);
        g.fillRect(0, (centerY - 30) + (selectedColumn * 28), screenWidth, 15);

        Text.drawString(g, centerX - 72, centerY - 30, Text.getString(0, fontData), 1, 0);
        Text.drawString(g, centerX + 42, centerY - 30, Text.getString(1 + languageIndex, fontData), 1, 0);

        Text.drawString(g, centerX - 72, (centerY - 30) + 28, Text.getString(16, fontData), 1, 0);
        // Entry 18 is shown only when soundOn equals 1; any other value shows entry 19.
        if (GameState.soundOn == 1) {
            Text.drawString(g, centerX + 42, (centerY - 30) + 28, Text.getString(18, fontData), 1, 0);
        } else {
            Text.drawString(g, centerX + 42, (centerY - 30) + 28, Text.getString(19, fontData), 1, 0);
        }

        Text.drawString(g, centerX - 72, (centerY - 30) + 28 + 28, Text.getString(31, fontData), 1, 0);
        Text.drawString(g, centerX + 40, (centerY - 30) + 28 + 28, " " + currentLevel, 1, 0);

        Text.drawString(g, centerX + 18, (centerY - 30) + selectedColumn * 28, "<<", 1, 0);
        Text.drawString(g, centerX + 92, (centerY - 30) + selectedColumn * 28, ">>", 2, 0);

        // Bottom bar
        drawBottomBar(g);
        Text.drawString(g, screenWidth - 5, screenHeight - 15, Text.getString(28, fontData), 2, 0);
    }

    private void drawSubScreen(Graphics g) {
        Painter.fillRect(g, offsetX, offsetY, screenWidth, screenHeight, 0xFFFFFF);
        // animFrame 0 is a list of six rows; each of pages 1 to 6 draws as its header the text
        // entry shown on list row animFrame - 1 (entries 0, 2, 8, 10, 12 and 22).
        switch (animFrame) {
            case 0:
                drawSprite(g, 0, 0, hudImages[1]);
                drawSprite(g, 0, 52, hudImages[2]);
                drawSprite(g, 0, 104, hudImages[3]);
                drawSprite(g, 0, 156, hudImages[4]);

                // Highlight for the selected entry
                g.setClip(0, (centerY - 45) + (subIndex * 18), screenWidth, 15);
                g.setColor(0x1760CD);
                g.fillRect(0, (centerY - 45) + (subIndex * 18), screenWidth, 15);

                Text.selectFont(0);
                Text.drawString(g, 10, 15, Text.getString(34, fontData), 1, 0); // Header
                Text.drawString(g, screenWidth / 2, (centerY - 45), Text.getString(0, fontData), 0, 0);
                Text.drawString(g, screenWidth / 2, (centerY - 27), Text.getString(2, fontData), 0, 0);

                Text.drawString(g, screenWidth / 2, (centerY - 9), Text.getString(8, fontData), 0, 0);
                Text.drawString(g, screenWidth / 2, (centerY + 9), Text.getString(10, fontData), 0, 0);
                Text.drawString(g, screenWidth / 2, (centerY + 27), Text.getString(12, fontData), 0, 0);
                Text.drawString(g, screenWidth / 2, (centerY + 45), Text.getString(22, fontData), 0, 0);

                // Bottom bar
                drawBottomBar(g);
                Text.drawString(g, 5, screenHeight - 15, Text.getString(33, fontData), 1, 0);
                Text.drawString(g, screenWidth - 5, screenHeight - 15, Text.getString(35, fontData), 2, 0);
                break;
            case 1:
                drawBorder(g);
                Text.selectFont(0);
                // Page headers are placed relative to the height of hudImages[5], so hudImages
                // needs at least six entries.
                Text.drawString(g, 10, hudImages[5].getHeight() - 5, Text.getString(0, fontData), 1, 0);

                Text.selectFont(1);
                Text.prepareLines(1, 25, 30, 1, fontData);
                Text.drawLines(g, screenWidth / 2, 30, 2, 0, 0);

                // Bottom bar
                drawBottomBar(g);
                Text.selectFont(0);
                Text.drawString(g, screenWidth - 5, screenHeight - 15, Text.getString(35, fontData), 2, 0);
                break;
            case 2:
                drawBorder(g);
                Text.selectFont(0);
                Text.drawString(g, 10, hudImages[5].getHeight() - 5, Text.getString(2, fontData), 1, 0);

                Text.selectFont(1);
                for (int i = 0; i < 5; i++) {
                    Text.prepareLines(3 + i, 25, screenHeight, 3, fontData);
                    if (i == 4) {
                        // The fifth block is raised 20 pixels, so blocks sit at y 30, 62, 94, 126
                        // and then 138 instead of 158.
                        Text.drawLines(g, screenWidth / 2, 30 + (i * 32) - 20, 2, 0, 0);
                    } else {
                        Text.drawLines(g, screenWidth / 2, 30 + (i * 32), 2, 0, 0);
                    }
                }
                // Bottom bar
                drawBottomBar(g);
                Text.selectFont(0);
                Text.drawString(g, screenWidth - 5, screenHeight - 15, Text.getString(35, fontData), 2, 0);
                break;
            case 3:
                drawBorder(g);
                Text.selectFont(0);
                Text.drawString(g, 10, hudImages[5].getHeight() - 5, Text.getString(8, fontData), 1, 0);

                Text.selectFont(1);

                Text.prepareLines(9, 25, 210, 21, fontData);
                Text.drawLines(g, 10, 35, 2, Text.lines, 1);

                // Bottom bar
                drawBottomBar(g);
                Text.selectFont(0);
                // lines and lastPage are zero-based and shown 1-based; for example, lines 0 with
                // lastPage 2 shows "1 / 3".
                Text.drawString(g, screenWidth / 2 - 30, screenHeight - 15, (Text.lines + 1) + " / " + (Text.lastPage + 1), 1, 0);
                Text.drawString(g, screenWidth - 5, screenHeight - 15, Text.getString(35, fontData), 2, 0);
                break;
            case 4:
                drawBorder(g);
                Text.selectFont(0);
                Text.drawString(g, 10, hudImages[5].getHeight() - 5, Text.getString(10, fontData), 1, 0);

                Text.selectFont(1);

                Text.prepareLines(11, 25, 210, 21, fontData);
                Text.drawLines(g, 10, 35, 2, Text.lines, 1);

                // Bottom bar
                drawBottomBar(g);
                Text.selectFont(0);
                Text.drawString(g, screenWidth / 2, screenHeight - 15, (Text.lines + 1) + " / " + (Text.lastPage + 1), 0, 0);
                Text.drawString(g, screenWidth - 5, screenHeight - 15, Text.getString(35, fontData), 2, 0);
                break;
            case 5:
                drawBorder(g);
                Text.selectFont(0);
                Text.drawString(g, 10, hudImages[5].getHeight() - 5, Text.getString(12, fontData), 1, 0);

                Text.selectFont(1);
                // subIndex selects one of five sub-pages (0..4), each with up to two pictures, and
                // the counter below is fixed at "/ 5". Sub-page 4 draws only one picture.
                switch (subIndex) {
                    case 0:
                        g.drawImage(buttonImages[0], 20, 30, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(13, 25, 70, 12, fontData);
                        Text.drawLines(g, 15, 30 + buttonImages[0].getHeight() + 5, 2, 0, 1);

                        g.drawImage(buttonImages[1], 20, 90, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(14, 25, 70, 12, fontData);
                        Text.drawLines(g, 15, 90 + buttonImages[1].getHeight() + 5, 2, 0, 1);
                        break;
                    case 1:
                        g.drawImage(buttonImages[2], 20, 30, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(15, 25, 70, 12, fontData);
                        Text.drawLines(g, 15, 30 + buttonImages[2].getHeight() + 5, 2, 0, 1);

                        g.drawImage(buttonImages[3], 20, 90, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(16, 25, 70, 12, fontData);
                        // 30 + height + 60 + 5 equals 90 + height + 5, the same spacing as the
                        // first block, measured from the second image.
                        Text.drawLines(g, 15, 30 + buttonImages[3].getHeight() + 60 + 5, 2, 0, 1);
                        break;
                    case 2:
                        g.drawImage(buttonImages[4], 20, 30, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(17, 25, 70, 12, fontData);
                        Text.drawLines(g, 15, 30 + buttonImages[4].getHeight() + 5, 2, 0, 1);

                        g.drawImage(buttonImages[5], 20, 90, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(18, 25, 70, 12, fontData);
                        Text.drawLines(g, 15, 90 + buttonImages[5].getHeight() + 5, 2, 0, 1);
                        break;
                    case 3:
                        g.drawImage(buttonImages[6], 20, 30, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(19, 25, 70, 12, fontData);
                        Text.drawLines(g, 15, 30 + buttonImages[6].getHeight() + 5, 2, 0, 1);

                        g.drawImage(buttonImages[7], 20, 90, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(20, 25, 70, 12, fontData);
                        Text.drawLines(g, 15, 90 + buttonImages[7].getHeight() + 5, 2, 0, 1);
                        break;
                    case 4:
                        g.drawImage(buttonImages[8], 20, 30, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(21, 25, 70, 12, fontData);
                        Text.drawLines(g, 15, 30 + buttonImages[8].getHeight() + 5, 2, 0, 1);
                        break;
                    default:
                        break;
                }

                // Bottom bar
                drawBottomBar(g);
                Text.selectFont(0);
                Text.drawString(g, screenWidth / 2, screenHeight - 15, (subIndex + 1) + " / " + (5), 0, 0);
                Text.drawString(g, screenWidth - 3, screenHeight - 15, Text.getString(35, fontData), 2, 0);
                break;
            case 6:
                drawBorder(g);
                Text.selectFont(0);
                Text.drawString(g, 10, hudImages[5].getHeight() - 10, Text.getString(22, fontData), 1, 0);

                Text.selectFont(1);
                switch (subIndex) {
                    case 0:
                        g.drawImage(iconImages[1], 20, 30, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(iconImages[5], 45, 28, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(23, 25, 50, 8, fontData);
                        Text.drawLines(g, 15, 30 + iconImages[1].getHeight() + 2, 2, 0, 1);

                        g.drawImage(iconImages[2], 20, 90, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(extraItems[2], 45, 95, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(24, 25, 50, 8, fontData);
                        Text.drawLines(g, 15, 30 + iconImages[2].getHeight() + 60 + 2, 2, 0, 1);
                        break;
                    case 1:
                        g.drawImage(iconImages[10], 20, 39, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(iconImages[6], 45, 30, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(26, 25, 50, 8, fontData);
                        Text.drawLines(g, 15, 30 + iconImages[6].getHeight() + 2, 2, 0, 1);

                        g.drawImage(extraItems[0], 20, 95, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(iconImages[4], 45, 90, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(27, 25, 50, 8, fontData);
                        Text.drawLines(g, 15, 30 + iconImages[4].getHeight() + 60 + 2, 2, 0, 1);
                        break;
                    case 2:
                        g.drawImage(extraItems[1], 20, 30, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(iconImages[3], 35, 25, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(28, 25, 50, 8, fontData);
                        Text.drawLines(g, 15, 30 + iconImages[3].getHeight() + 1, 2, 0, 1);

                        g.drawImage(iconImages[8], 20, 100, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(29, 25, 50, 8, fontData);
                        Text.drawLines(g, 15, 30 + iconImages[8].getHeight() + 60 + 10, 2, 0, 1);
                        break;
                    case 3:
                        g.drawImage(iconImages[9], 20, 30, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(30, 25, 50, 8, fontData);
                        Text.drawLines(g, 15, 30 + (iconImages[9].getHeight()) + 2, 2, 0, 1);

                        g.drawImage(iconImages[7], 20, 90, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(31, 25, 50, 8, fontData);
                        Text.drawLines(g, 15, 30 + (iconImages[7].getHeight()) + 2 + 60, 2, 0, 1);
                        break;
                    case 4:
                        g.drawImage(iconImages[11], 20, 30, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(25, 25, 50, 8, fontData);
                        Text.drawLines(g, 15, 30 + (iconImages[11].getHeight()) + 2, 2, 0, 1);

                        g.drawImage(iconImages[0], 20, 90, Graphics.TOP | Graphics.LEFT);
                        Text.prepareLines(32, 25, 50, 8, fontData);
                        Text.drawLines(g, 15, 30 + (iconImages[0].getHeight()) + 2 + 60, 2, 0, 1);
                        break;
                    default:
                        break;
                }

                // Bottom bar
                drawBottomBar(g);
                Text.selectFont(0);
                Text.drawString(g, screenWidth / 2 - 30, screenHeight - 15, (subIndex + 1) + " / " + (5), 1, 0);
                Text.drawString(g, screenWidth - 5, screenHeight - 15, Text.getString(35, fontData), 2, 0);
                break;
            default:
                break;
        }
    }
}
