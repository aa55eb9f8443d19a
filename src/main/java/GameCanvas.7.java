import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public Board board;

    public int keyState;
    public int frameCount;
    public int counter;
    public boolean dpad;

    // Viewport geometry.
    public int screenWidth, screenHeight;
    public int offsetY;
    public int centerX, centerY;
    // Visible map size in tiles.
    public int cellWidth, cellHeight;

    public int buttonCount;
    public int counter2;
    public boolean busy;
    public boolean dirty;

    /**
     * actors has two slots, and the movement and title code read actors[1].
     */
    public static Actor actors[] = new Actor[2];
    public static Enemy enemies[] = new Enemy[30];

    // Image handles.
    public Image buttonImages[];
    public Image spriteImages[];
    public Image commonImages[];
    public Image choiceIcons[];
    public Image effect2Images[];
    public Image footerImages[];
    public Image bannerImages2[];

    public static String currentResource = null;

    public static byte[] fontData = null;

    public static int animFrame = 0;

    /**
     * Stages below 56 start play directly with a time limit. Later stages instead go to the intro
     * sequence.
     */
    private void setupStage() {
        if (GameState.stage < 56) {
            if (GameState.stage < 58) {
                // timeLimits is converted to seconds and then to milliseconds. A 3-minute stage
                // gives 180 and 180000.
                GameState.timeLimit = StageData.timeLimits[GameState.stage] * 60;
            } else {
                GameState.timeLimit = 600;
            }
            GameState.timeLimitMillis = GameState.timeLimit * 1000;
            GameState.timeElapsed = 0;
            // The game is saved after the timer is reset and before the state changes to 17, so
            // the saved state carries the fresh limit.
            saveGame(1);
            GameState.subState = 7;
            changeState(17);
            return;
        }
        GameState.subState = 0;
        // Intro images are released before the arrays are reallocated and loaded again, so two
        // sets are never held at once.
        releaseIntroImages();
        footerImages = new Image[4];
        bannerImages2 = new Image[2];
        loadIntroImages();
        GameState.endingPage = 0;
        GameState.state = 32;
    }

    // Center the map on screen when it is smaller than the visible area.
    private void resetView() {

        // Tiles are 16 pixels. A map narrower than the view is centred by its own width, otherwise
        // the view width is used. A screenWidth of 176 with an 8-tile map gives (176 - 128) / 2 =
        // 24.
        if (GameState.mapWidth < cellWidth) {
            GameState.baseX = (screenWidth - GameState.mapWidth * 16) / 2;
        } else {
            GameState.baseX = (screenWidth - cellWidth * 16) / 2;
        }
        if (GameState.mapHeight < cellHeight) {
            GameState.baseY = (screenHeight - GameState.mapHeight * 16) / 2;
        } else {
            GameState.baseY = (screenHeight - cellHeight * 16) / 2;
        }
        // marginAdjust is added after centring, so it shifts the map down without affecting the centring
        // sum.
        GameState.baseY += GameState.marginAdjust;

    }

    private void updateMovement() {
        // Each tick moves 8 pixels, half a 16-pixel tile. Direction 0 is right, 1 left, 2 up and 3
        // down, and any other value leaves positions unchanged.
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
            // Mode 2 moves the camera with the enemy at movingEnemy, which must be below 30 to
            // index enemies.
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
                // The frame advances only from 0..3. A walkFrame of 4 or more is left as it is.
                if (enemies[GameState.movingEnemy].walkFrame < 4) {
                    enemies[GameState.movingEnemy].walkFrame++; // cycle 0 to 3.
                    if (enemies[GameState.movingEnemy].walkFrame > 3) {
                        enemies[GameState.movingEnemy].walkFrame = 0;
                    }
                }
                centerView(GameState.cameraX, GameState.cameraY);
                return;

            // Mode 10 moves only the camera.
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
        int x = screenWidth - 80;
        int color = 0;
        int shadowColor = 0;
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so every coordinate here is the image's
        // top-left corner.
        g.drawImage(spriteImages[12], x, 30, 20);
        g.drawImage(spriteImages[13], x, 33, 20);
        g.drawImage(spriteImages[14], x + 75, 33, 20);
        g.drawImage(spriteImages[15], x, 106, 20);
        // Slots go left to right and then down, with slot % 3 as the column and slot / 3 as the
        // row on a 24-pixel pitch. Slot 5 is column 2, row 1, drawn at x + 51, y 57.
        for (int slot = 0; slot < 9; slot++) {
            g.drawImage(spriteImages[11], x + 3 + (slot % 3 * 24), 5 + (slot / 3 * 24) + 28, 20);
        }
        g.drawImage(buttonImages[0], (x + 8) - 3, 37, 20);
        g.drawImage(buttonImages[1], (x + 41) - 8, 38, 20);
        g.drawImage(buttonImages[2], (x + 73) - 16 - 2, 38, 20);
        g.drawImage(buttonImages[3], (x + 9) - 1, 62, 20);
        g.drawImage(buttonImages[4], (x + 41) - 8 - 1, 63, 20);
        g.drawImage(buttonImages[5], (x + 74) - 16, 62, 20);
        g.drawImage(buttonImages[6], (x + 9) - 1, 86, 20);
        g.drawImage(buttonImages[7], (x + 42) - 8 - 2, 86, 20);
        g.drawImage(buttonImages[8], (x + 73) - 14, 88, 20);
        for (int slot = 0; slot < 9; slot++) {
            // A slot with nothing left gets spriteImages[26]. Otherwise the image is spriteImages[1 +
            // remaining], so 3 remaining draws spriteImages[4]. remaining must stay within the range
            // of spriteImages that holds these images.
            if (GameState.counts[slot] - GameState.limits[slot] == 0) {
                g.drawImage(spriteImages[26], (x + 20) + (slot % 3 * 24), 5 + (slot / 3 * 24) + 28, 20);
            } else {
                g.drawImage(spriteImages[1 + GameState.counts[slot] - GameState.limits[slot]], (x + 20) + (slot % 3 * 24), 5 + (slot / 3 * 24) + 28, 20);
            }
        }
        // The cursor uses the same grid maths, so selIndex must be 0..8 to land on a cell.
        g.drawImage(spriteImages[16], x + 3 + (GameState.selIndex % 3 * 24), (GameState.selIndex / 3 * 24) + 28 + 2 + 3, 20);
    }

    // Dialog box 2, centered horizontally.
    private void drawDialog2(Graphics g) {
        int x = ((screenWidth - 208) / 2) + 8;
        int y = (screenHeight - 45) - 15;
        int y2 = (screenHeight - 114) - 15 - 8;
        g.drawImage(spriteImages[18], x, y2 + 17, 20);
        g.drawImage(commonImages[0], x + 3, (y2 + 17) + 3, 20);
        g.drawImage(spriteImages[17], centerX - (spriteImages[17].getWidth() / 2), y2 + 66, 20);
        g.drawImage(spriteImages[25], x + 60, y2 + 46, 20);
        Text.selectFont(1);
        // Items 0..8 show text entries 63..71 in order. Any other selIndex shows no
        // description.
        switch (GameState.selIndex) {
            case 0:
                Text.prepareLines(63, 26, 60, 15, fontData);
                Text.drawLines(g, x, y, 2, 0, 1);
                break;
            case 1:
                Text.prepareLines(64, 26, 60, 15, fontData);
                Text.drawLines(g, x, y, 2, 0, 1);
                break;
            case 2:
                Text.prepareLines(65, 26, 60, 15, fontData);
                Text.drawLines(g, x, y, 2, 0, 1);
                break;
            case 3:
                Text.prepareLines(66, 26, 60, 15, fontData);
                Text.drawLines(g, x, y, 2, 0, 1);
                break;
            case 4:
                Text.prepareLines(67, 26, 60, 15, fontData);
                Text.drawLines(g, x, y, 2, 0, 1);
                break;
            case 5:
                Text.prepareLines(68, 26, 60, 15, fontData);
                Text.drawLines(g, x, y, 2, 0, 1);
                break;
            case 6:
                Text.prepareLines(69, 26, 60, 15, fontData);
                Text.drawLines(g, x, y, 2, 0, 1);
                break;
            case 7:
                Text.prepareLines(70, 26, 60, 15, fontData);
                Text.drawLines(g, x, y, 2, 0, 1);
                break;
            case 8:
                Text.prepareLines(71, 26, 60, 15, fontData);
                Text.drawLines(g, x, y, 2, 0, 1);
                break;
            default:
                break;
        }
        drawBottomBar(g);
        // The font is switched back to 0 for the soft-key labels. Label 141 sits 5 pixels from the
        // left edge and label 145 sits 5 pixels from the right.
        Text.selectFont(0);
        Text.drawString(g, 5, screenHeight - 15, Text.getString(141, fontData), 1, 0);
        Text.drawString(g, screenWidth - 5, screenHeight - 15, Text.getString(145, fontData), 2, 0);
    }

    // Choice panel, centered horizontally.
    private void drawChoicePanel(Graphics g) {
        int x = ((screenWidth - 208) / 2) + 10;
        int y = (screenHeight - 55) - 15;
        int y2 = (screenHeight - 125) - 15;
        drawSelector(g, centerX - 82, 25, 0);
        g.drawImage(spriteImages[17], centerX - (spriteImages[17].getWidth() / 2), y2 + 66, 20);
        g.drawImage(spriteImages[25], x + 60, y2 + 46, 20);
        Text.selectFont(1);
        // Each choice shows two consecutive entries, 76 + 2c and 77 + 2c, the second one a line
        // height plus 2 pixels lower. Other values of prizeChoice draw no text.
        switch (GameState.prizeChoice) {
            case 0:
                Text.prepareLines(76, 28, 60, 15, fontData);
                Text.drawLines(g, x, y, 2, 0, 1);
                Text.prepareLines(77, 28, 60, 15, fontData);
                Text.drawLines(g, x, y + Text.lineHeight + 2, 2, 0, 1);
                return;
            case 1:
                Text.prepareLines(78, 28, 60, 15, fontData);
                Text.drawLines(g, x, y, 2, 0, 1);
                Text.prepareLines(79, 28, 60, 15, fontData);
                Text.drawLines(g, x, y + Text.lineHeight + 2, 2, 0, 1);
                return;
            case 2:
                Text.prepareLines(80, 28, 60, 15, fontData);
                Text.drawLines(g, x, y, 2, 0, 1);
                Text.prepareLines(81, 28, 60, 15, fontData);
                Text.drawLines(g, x, y + Text.lineHeight + 2, 2, 0, 1);
                return;
            default:
                return;
        }
    }

    // Selector strip of three icons around the current choice, centered.
    private void drawSelector(Graphics g, int x, int y, int i) {
        g.drawImage(spriteImages[17], centerX - (spriteImages[17].getWidth() / 2), y + 0, 20);
        if (i == 0) {
            g.drawImage(choiceIcons[5], x, y + 23, 20);
            g.drawImage(choiceIcons[6], x + 155, y + 23, 20);
        }
        // The middle marker is hidden only for the three-icon wheel in phase 3.
        if (i != 0 || GameState.phase != 3) {
            g.drawImage(choiceIcons[7], x + 54, y + 8, 20);
        }
        for (int alpha = 0; alpha < 3; alpha++) {
            // The strip shows the entries before, at and after prizeChoice. The single +/- wrap
            // handles only one step out of range, so prizeChoice must already be 0..2 for the
            // three-icon wheel or 0..4 for the five-icon one. For example, prizeChoice 0 on the
            // three-icon wheel shows icons 2, 0, 1.
            int icon = GameState.prizeChoice - 1 + alpha;
            if (i == 0) {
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
            if (i == 0) {
                switch (GameState.phase) {
                    case 0:
                        g.drawImage(choiceIcons[icon], x + 15 + (54 * alpha), y + 14, 20);
                        break;
                    case 1:
                        if (alpha == 1) {
                            g.drawImage(choiceIcons[icon], x + 15 + (54 * alpha), y + 14, 20);
                            switch (GameState.choiceFrame) {
                                case 0:
                                    g.drawImage(effect2Images[0], (x + 79) - 5, y + 20, 20);
                                    break;
                                case 1:
                                    g.drawImage(effect2Images[1], (x + 75) - 5, y + 16, 20);
                                    break;
                                case 2:
                                    g.drawImage(effect2Images[2], (x + 71) - 5, y + 12, 20);
                                    break;
                            }
                            // choiceFrame advances on every paint, so the pop animation runs at
                            // the repaint rate. After three frames (0, 1, 2) the state moves to 2.
                            // choiceFrame is not reset here.
                            GameState.choiceFrame++;
                            if (GameState.choiceFrame > 2) {
                                GameState.phase = 2;
                            }
                        } else {
                            // Side icons use their effect2Images variant, found at 3 + icon.
                            g.drawImage(effect2Images[3 + icon], (x + 71) - 5, y + 14, 20);
                        }
                        break;
                    case 2:
                        if (alpha == 1) {
                            g.drawImage(choiceIcons[icon], x + 15 + (54 * alpha), y + 18, 20);
                        } else {
                            g.drawImage(effect2Images[3 + icon], x + 15 + (54 * alpha), y + 18, 20);
                        }
                        break;
                    case 3:
                        g.drawImage(effect2Images[3 + icon], x + 15 + (54 * alpha), y + 18, 20);
                        break;
                }
            } else if (GameState.animStep < 10) {
                g.drawImage(choiceIcons[icon], x + 15 + (54 * alpha), y + 15, 20);
            } else {
                if (alpha != 1) {
                    g.drawImage(choiceIcons[icon], x + 15 + (54 * alpha), y + 15, 20);
                }
                if (alpha == 1 && GameState.blinkFrame == 0 && GameState.animStep == 10) {
                    g.drawImage(choiceIcons[icon], x + 15 + (54 * alpha), y + 15, 20);
                }
            }
            // In state 0 a value is drawn under all three icons. In states 1 and 2 it is drawn
            // under the centre one only, and in state 3 not at all.
            if (i == 0) {
                if (GameState.phase == 0) {
                    drawNumber2(g, ((x + 20) + (54 * alpha)) + 19, (y + 20) + 15, GameState.itemCounts[icon], 1);
                } else if (alpha == 1 && GameState.phase < 3) {
                    drawNumber2(g, ((x + 20) + (54 * alpha)) + 19, (y + 20) + 15, GameState.itemCounts[icon], 1);
                }
            }
        }
        drawBottomBar(g);
        Text.selectFont(0);
        if (i == 0) {
            // Soft-key labels follow phase: both in state 0, none while the animation plays,
            // and only the right one in states 2 and 3.
            switch (GameState.phase) {
                case 0:
                    Text.drawString(g, 5, screenHeight - 15, Text.getString(141, fontData), 1, 0);
                    Text.drawString(g, screenWidth - 3, screenHeight - 15, Text.getString(145, fontData), 2, 0);
                    return;
                case 1:
                    return;
                case 2:
                case 3:
                    Text.drawString(g, screenWidth - 3, screenHeight - 15, Text.getString(145, fontData), 2, 0);
                    return;
                default:
                    return;
            }
        }
        // Only the five-icon strip reaches this line, and it shows only the left label.
        Text.drawString(g, 3, screenHeight - 15, Text.getString(141, fontData), 1, 0);
    }

    // Footer at the bottom of the screen.
    private void drawFooter(Graphics g) {
        drawBottomBar(g);
        Text.selectFont(0);
        Text.drawString(g, 5, screenHeight - 15, Text.getString(141, fontData), 1, 0);
    }

    // Redraws the map edge exposed by a scroll: 0 top row, 1 right column, 2 bottom rows, 3 left column.
    private void drawMapLayer(Graphics g, int i, int layer) {
        int startCol = 0;
        int startRow = 0;
        int destx = 0;
        int desty = 0;
        int sourcex = 0;
        int sourcey = 0;
        switch (i) {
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
                for (int col = GameState.scrollX / 16; col < (GameState.scrollX / 16) + cellWidth && col < GameState.mapWidth; col++) {
                    if (col >= 0 && row >= 0) {
                        // Tiles are stored row-major as col + row * mapWidth, and only the low 7
                        // bits of the first byte pick the tile image.
                        int tile = GameState.map[col + (row * GameState.mapWidth)][0] & 127;
                        drawObject(g, x, y, col + (row * GameState.mapWidth), tile);
                    }
                    x += 16;
                }
                break;
            }
            case 1: {
                int col;
                // A partly scrolled column means one more column shows at the right edge. With
                // screenWidth 176 and scrollX 40 this gives col 2 + 11 = 13; with scrollX 32 it
                // gives 2 + 11 - 1 = 12.
                if (GameState.scrollX % 16 > 0) {
                    col = (GameState.scrollX / 16) + (screenWidth / 16);
                } else {
                    col = ((GameState.scrollX / 16) + (screenWidth / 16)) - 1;
                }
                int x = ((col * 16) + GameState.baseX) - GameState.scrollX;
                int y = (-(GameState.scrollY % 16)) + GameState.baseY;
                // The bound is <= rather than < so the extra row exposed by a partial vertical
                // scroll is also drawn.
                for (int row = GameState.scrollY / 16; row <= (GameState.scrollY / 16) + cellHeight && row < GameState.mapHeight; row++) {
                    if (col >= 0 && row >= 0) {
                        int tile = GameState.map[col + (row * GameState.mapWidth)][0] & 127;
                        drawObject(g, x, y, col + (row * GameState.mapWidth), tile);
                    }
                    y += 16;
                }
                break;
            }
            case 2:
                // The two passes redraw the last two visible rows, working upward from the lowest
                // one.
                for (int pass = 0; pass < 2; pass++) {
                    int row;
                    if (GameState.scrollY % 16 > 0) {
                        row = (GameState.scrollY / 16) + cellHeight - pass;
                    } else {
                        row = ((GameState.scrollY / 16) + cellHeight) - 1 - pass;
                    }
                    if (row > GameState.mapHeight) {
                        break;
                    }
                    int x = (-(GameState.scrollX % 16)) + GameState.baseX;
                    int y = row * 16 + GameState.baseY - GameState.scrollY;
                    for (int col = GameState.scrollX / 16; col < (GameState.scrollX / 16) + cellWidth && col < GameState.mapWidth; col++) {
                        if (col >= 0 && row >= 0) {
                            int tile = GameState.map[col + (row * GameState.mapWidth)][0] & 127;
                            drawObject(g, x, y, col + (row * GameState.mapWidth), tile);
                        }
                        x += 16;
                    }
                }
                break;
            case 3: {
                int col = GameState.scrollX / 16;
                int x = (-(GameState.scrollX % 16)) + GameState.baseX;
                int y = (-(GameState.scrollY % 16)) + GameState.baseY;
                for (int row = GameState.scrollY / 16; row < (GameState.scrollY / 16) + cellHeight && row < GameState.mapHeight; row++) {
                    if (col >= 0 && row >= 0) {
                        int tile = GameState.map[col + (row * GameState.mapWidth)][0] & 127;
                        drawObject(g, x, y, col + (row * GameState.mapWidth), tile);
                    }
                    y += 16;
                }
                break;
            }
            default:
                break;
        }
        // The border is drawn after the tiles, so it covers any tile drawn past the map edge.
        drawBorder2(g);
    }

    // Title box, centered vertically.
    private void drawTitleBox(Graphics g) {
        int x = (screenWidth - 208) / 2;
        int y = centerY;
        // The 70-pixel band is overdrawn by a 68-pixel black band one pixel lower, leaving a
        // 1-pixel line of the first colour above and below.
        Painter.fillRect(g, 0, centerY - 20, screenWidth, 70, 1369586);
        Painter.fillRect(g, 0, centerY - 19, screenWidth, 68, 0);
        switch (GameState.subState) {
            case 0:
                Text.selectFont(0);
                Text.prepareLines(146, 28, 60, 15, fontData);
                Text.drawLines(g, x + 35, y, 2, 0, 1);
                // Stages below 10 are drawn as one digit, otherwise as tens and units 10 pixels
                // apart.
                if (GameState.stage < 10) {
                    drawNumber2(g, x + 20, y, GameState.stage, 13);
                } else {
                    drawNumber2(g, x + 20, y, GameState.stage / 10, 13);
                    drawNumber2(g, x + 30, y, GameState.stage % 10, 13);
                }
                if (actors[1].active == 1) {
                    Text.drawString(g, x + 58, y + 25, Text.getString(148, fontData), 0, 0);
                    return;
                } else {
                    Text.drawString(g, x + 58, y + 25, Text.getString(147, fontData), 0, 0);
                    return;
                }
            case 1:
                Text.selectFont(0);
                Text.drawString(g, centerX, centerY, Text.getString(176, fontData), 0, 0);
                // Later stages are numbered from 1, so stage 58 shows as 1.
                drawNumber2(g, centerX, centerY + 15, GameState.stage - 57, 2);
                return;
            default:
                return;
        }
    }

    // Status bar and speaker portrait, centered.
    private void drawStatusBar(Graphics g) {
        int x = (screenWidth - 208) / 2;
        int y = (screenHeight - 114) - 15;
        int y2 = y - 8;
        // Speaker 0 appears on the left with commonImages[0]. 255 shows no portrait, and any other
        // speaker appears mirrored on the right using commonImages[speaker].
        if (GameState.speaker == 0) {
            g.drawImage(spriteImages[18], x, y2 + 10, 20);
            g.drawImage(commonImages[0], x + 3, y2 + 13, 20);
        } else if (GameState.speaker != 255) {
            g.drawImage(spriteImages[18], x + 123, y2 + 10, 20);
            drawMirroredImage(g, x + 171, y2 + 13, commonImages[GameState.speaker], 1, 0, 0);
        }
        g.drawImage(spriteImages[17], x, y2 + 66, 20);
        if (GameState.speaker == 0) {
            drawSprite(g, x + 50, y2 + 46, spriteImages[25]);
        } else if (GameState.speaker != 255) {
            drawMirroredImage(g, x + 120, y2 + 46, spriteImages[25], 1, 0, 0);
        }
    }

    // Message text near the bottom of the screen.
    private void drawMessage(Graphics g) {
        int fy = (screenHeight - 50) - 15;
        Text.selectFont(1);
        // The branches map message ids to text entries; the ranges do not overlap. For example,
        // 145 gives 53, 60 gives 141, 6 gives 83, 19 gives 91, 40 gives 98 and 132 gives 112. Ids
        // of 145 and above use width 22 instead of 26.
        if (GameState.messageId >= 145) {
            Text.prepareLines(GameState.messageId - 92, 22, 60, 15, fontData);
            Text.drawLines(g, 10, fy, 2, Text.lines, 1);
        } else if (GameState.messageId > 52 && GameState.messageId < 79) {
            Text.prepareLines(GameState.messageId + 81, 22, 60, 15, fontData);
            Text.drawLines(g, 10, fy, 2, Text.lines, 1);
        } else if (GameState.messageId >= 90 && GameState.messageId <= 97) {
            switch (GameState.messageId) {
                case 90:
                    Text.prepareLines(17, 26, 60, 15, fontData);
                    Text.drawLines(g, 10, fy, 2, Text.lines, 1);
                    return;
                case 91:
                    Text.prepareLines(18, 26, 60, 15, fontData);
                    Text.drawLines(g, 10, fy, 2, Text.lines, 1);
                    return;
                case 92:
                    Text.prepareLines(11, 26, 60, 15, fontData);
                    Text.drawLines(g, 10, fy, 2, Text.lines, 1);
                    return;
                case 93:
                    Text.prepareLines(12, 26, 60, 15, fontData);
                    Text.drawLines(g, 10, fy, 2, Text.lines, 1);
                    return;
                case 94:
                    Text.prepareLines(13, 26, 60, 15, fontData);
                    Text.drawLines(g, 10, fy, 2, Text.lines, 1);
                    return;
                case 95:
                    Text.prepareLines(14, 26, 60, 15, fontData);
                    Text.drawLines(g, 10, fy, 2, Text.lines, 1);
                    return;
                case 96:
                    Text.prepareLines(15, 26, 60, 15, fontData);
                    Text.drawLines(g, 10, fy, 2, Text.lines, 1);
                    return;
                case 97:
                    Text.prepareLines(16, 26, 60, 15, fontData);
                    Text.drawLines(g, 10, fy, 2, Text.lines, 1);
                    return;
                default:
                    return;
            }
        } else if (GameState.messageId >= 107 && GameState.messageId <= 111) {
            switch (GameState.messageId) {
                case 107:
                    Text.prepareLines(31, 26, 60, 15, fontData);
                    Text.drawLines(g, 10, fy, 2, Text.lines, 1);
                    return;
                case 108:
                    Text.prepareLines(32, 26, 60, 15, fontData);
                    Text.drawLines(g, 10, fy, 2, Text.lines, 1);
                    return;
                case 109:
                    Text.prepareLines(29, 26, 60, 15, fontData);
                    Text.drawLines(g, 10, fy, 2, Text.lines, 1);
                    return;
                case 110:
                    Text.prepareLines(30, 26, 60, 15, fontData);
                    Text.drawLines(g, 10, fy, 2, Text.lines, 1);
                    return;
                case 111:
                    Text.prepareLines(28, 26, 60, 15, fontData);
                    Text.drawLines(g, 10, fy, 2, Text.lines, 1);
                    return;
                default:
                    return;
            }
        } else if (GameState.messageId >= 6 && GameState.messageId <= 13) {
            Text.prepareLines(GameState.messageId + 77, 26, 60, 15, fontData);
            Text.drawLines(g, 10, fy, 2, Text.lines, 1);
        } else if (GameState.messageId >= 19 && GameState.messageId <= 25) {
            Text.prepareLines(GameState.messageId + 72, 26, 60, 15, fontData);
            Text.drawLines(g, 10, fy, 2, Text.lines, 1);
        } else if (GameState.messageId >= 40 && GameState.messageId <= 52) {
            Text.prepareLines(GameState.messageId + 58, 26, 60, 15, fontData);
            Text.drawLines(g, 10, fy, 2, Text.lines, 1);
        } else if (GameState.messageId >= 132 && GameState.messageId <= 143) {
            Text.prepareLines(GameState.messageId - 20, 26, 60, 15, fontData);
            Text.drawLines(g, 10, fy, 2, Text.lines, 1);
        } else {
            // Any id outside the listed ranges maps to id - 79, so 80 gives entry 1.
            Text.prepareLines(GameState.messageId - 79, 26, 60, 15, fontData);
            Text.drawLines(g, 10, fy, 2, Text.lines, 1);
        }
    }

    // Label text near the bottom of the screen.
    private void drawLabel(Graphics g) {
        int y = (screenHeight - 50) - 15;
        Text.selectFont(1);
        switch (GameState.subState) {
            case 0:
                Text.prepareLines(60, 26, 60, 15, fontData);
                Text.drawLines(g, 10, y, 2, Text.lines, 1);
                return;
            case 1:
                Text.prepareLines(82, 26, 60, 15, fontData);
                Text.drawLines(g, 10, y, 2, Text.lines, 1);
                return;
            case 2:
                // In subState 2, event type 7 gets its own text entry.
                if (GameState.nextState == 7) {
                    Text.prepareLines(72, 26, 60, 15, fontData);
                    Text.drawLines(g, 10, y, 2, Text.lines, 1);
                    return;
                }
                Text.prepareLines(137, 26, 60, 15, fontData);
                Text.drawLines(g, 10, y, 2, Text.lines, 1);
                return;
            case 3:
                Text.prepareLines(134, 26, 60, 15, fontData);
                Text.drawLines(g, 10, y, 2, Text.lines, 1);
                return;
            case 4:
                Text.prepareLines(136, 26, 60, 15, fontData);
                Text.drawLines(g, 10, y, 2, Text.lines, 1);
                return;
            case 5:
                Text.prepareLines(135, 26, 60, 15, fontData);
                Text.drawLines(g, 10, y, 2, Text.lines, 1);
                return;
            case 6:
                Text.prepareLines(19, 26, 60, 15, fontData);
                Text.drawLines(g, 10, y, 2, Text.lines, 1);
                return;
            case 7:
                Text.prepareLines(75, 26, 60, 15, fontData);
                Text.drawLines(g, 10, y, 2, Text.lines, 1);
                return;
            case 8:
                Text.prepareLines(61, 26, 60, 15, fontData);
                Text.drawLines(g, 10, y, 2, Text.lines, 1);
                return;
            default:
                return;
        }
    }

    // Small downward-pointing triangle in the bottom-left corner.
    private void drawVignette(Graphics g) {
        // Each line is 2 pixels shorter and starts 1 pixel further right, which builds a 5-row
        // triangle centred on x = 10.
        Painter.drawHLine(g, 5, screenHeight - 15 + 5, 10, 1369586);
        Painter.drawHLine(g, 6, screenHeight - 15 + 6, 8, 1369586);
        Painter.drawHLine(g, 7, screenHeight - 15 + 7, 6, 1369586);
        Painter.drawHLine(g, 8, screenHeight - 15 + 8, 4, 1369586);
        Painter.drawHLine(g, 9, screenHeight - 15 + 9, 2, 1369586);
    }

}
