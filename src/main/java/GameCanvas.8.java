import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// This file is an excerpt of the GameCanvas class. It holds the drawing of the top and bottom bars,
// the menus and the title screen, and the per-frame updates of actors, tiles and the timer.
// Members declared in other parts of the class and used here:
//   private void stopSound()
//   private void changeState(int)
//   private void runScript(int)
//   private void loadGameOverImages()
//   private void releaseGameOverImages()
//   private void releaseLevelImages()
//   private void saveGame(int)
//   private static void toggleDirection(int)
//   private void setFigureState(int, int)
//   private void setTileInfo(int, int)
//   private int isBlocked(int, int, int)
//   int canStep(int, int, int)
//   private static int getActorCell(int)
//   private static int getTileLow7(int)
//   drawSprite(Graphics, int, int, Image)
//   private void drawNumber2(Graphics, int, int, int, int)
public final class GameCanvas extends Canvas implements Runnable {

    public cMidlet midlet;
    public long[] delays = {100L, 70L, 10L};
    public int counter;
    public int languageIndex;
    public int level;
    public boolean paused;
    public int pressedKey;
    public int heldKey;
    public int screenWidth;
    public int screenHeight;
    public int offsetX;
    public int offsetY;
    public int centerX;
    public int centerY;
    public int scrollX;
    public int scrollY;
    public boolean initialized;
    public String errorMessage = null;
    /**
     * There are exactly two figures. Every per-figure loop here runs i over 0 and 1.
     */
    public static Actor[] actors = new Actor[2];
    public static Enemy[] enemies = new Enemy[30];
    public static Item[] cells = new Item[81];
    public static Item[] itemsBackup = new Item[81];
    public Image[] tileImages;
    public Image[] backgroundImages;
    public Image[] spriteImages;
    public Image[] arrowImages;
    public Image[] barImages;
    public static byte[] fontData = null;

    // ---------------------------------------------------------------- update helpers

    /** Advances tile animation frames by one step across the whole grid. */
    private static void animateTiles() {
        int aniType = 0, aniFrame = 0;
        for (int row = 0; row < GameState.mapHeight; row++) {
            for (int col = 0; col < GameState.mapWidth; col++) {
                int pos = col + row * GameState.mapWidth;
                // Each map word packs the animation type in bits 0–7 and its frame in bits 8–15.
                // For example, type 3 at frame 2 is stored as 3 + (2 << 8) = 515.
                aniType = (GameState.map[pos][2] & 0xFF);
                aniFrame = ((GameState.map[pos][2] >> 8) & 0xFF);

                switch (aniType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        aniFrame++;
                        if (aniFrame > 2) {
                            aniFrame = 0;
                        }
                        // Rewriting the whole word keeps only these two bytes. Anything held above
                        // bit 15 is dropped, including the top byte that updateTileMarks and
                        // clearNeighbor read.
                        GameState.map[pos][2] = aniType + (aniFrame << 8);
                        break;
                    case 5:
                    case 6:
                    case 7:
                        aniFrame++;
                        if (aniFrame < 4) {
                            // Types 5–7 play once: frames 1–3, then the word is cleared to 0. The
                            // breaking, pickup and respawn code starts them by storing the bare
                            // type, which is frame 0.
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
                        // Types 9 and 10 flip between frame 0 and frame 1 every tick. Adding 256
                        // is the same as a frame of 1.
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
        int spawnedIdx = 0, keyIdx = 0;
        for (int i = 0; i < 2; i++) {
            if (actors[i].active == 0) {
                continue;
            }

            switch (actors[i].state) {
                case 255:
                    // Walking only drops to idle on a whole-tile column with open space below,
                    // unless skipFall is set. Either way skipFall is cleared after this one tick,
                    // so the idle fall check in this same pass starts the drop.
                    if (actors[i].skipFall == 0 && actors[i].x % 16 == 0
                            && isBlocked(actors[i].x, actors[i].y, 3) != 0) {
                        actors[i].state = 0;
                        actors[i].frame = -1;
                        actors[i].fallCount = 0;
                    } else {
                        actors[i].skipFall = 0;
                        // A nonzero result from isBlocked means the way is open, here and in the
                        // fall check below. The test reads direction, but the step goes in facing.
                        if (isBlocked(actors[i].x, actors[i].y, actors[i].direction) != 0) {
                            moveActor(i, actors[i].facing);
                            actors[i].frame++;
                            if (actors[i].frame > 3) {
                                actors[i].frame = 0;
                            }
                            if (actors[i].x % 16 == 0 && actors[i].y % 16 == 0) {
                                // Low-7 tile values of 99 and above end the figure's run (state 1)
                                // when it stands on them. The same test appears after a fall and
                                // in state 6.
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
                    if (isBlocked(actors[i].x, actors[i].y, actors[i].direction) != 0) {
                        moveActor(i, actors[i].facing);
                    }
                    break;

                case 1:
                    stopSound();
                    actors[i].frame = 1;
                    changeState(25);
                    // This returns, not breaks, so the second figure and the fall check are
                    // skipped for this tick once a figure reaches state 1.
                    return;

                case 4:
                    if (actors[i].frame == 0) {
                        if (actors[i].y >= 16) {
                            // This is the cell one row above the figure. The y >= 16 guard keeps
                            // it, and the two-rows-up read below, inside the map.
                            int ci = getActorCell(i) - GameState.mapWidth;
                            if (isBlocked(actors[i].x, actors[i].y, 2) == 0
                                    && getTileLow7(ci) != 17) {
                                actors[i].state = 0;
                                actors[i].frame = 0;
                                actors[i].fallCount = 0;
                            } else {
                                // Climbing moves a whole tile at once, unlike the 8-pixel steps of
                                // moveActor. Frames 1–2 then only count up until updateActorStates
                                // ends the climb at frame 3.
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
                    // Frames 0–1 move sideways and later frames drop. updateActorStates loops
                    // frames 2–5 until the figure lands.
                    if (actors[i].frame < 2) {
                        moveActor(i, actors[i].direction);
                    } else {
                        moveActor(i, 3);
                    }
                    break;

                case 10:
                    switch (actors[i].frame) {
                        case 1:
                            // A dig takes five frames (see updateActorStates): frame 1 breaks the
                            // tile ahead, then frames 3 and 4 move two half-steps, one full tile,
                            // into the gap.
                            clearNeighbor(i);
                            break;
                        case 3:
                        case 4:
                            moveActor(i, actors[i].facing);
                            break;
                    }
                    break;

                case 7:
                    if (isBlocked(actors[i].x, actors[i].y, actors[i].direction) == 0) {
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
                        // Frames 1 and 2 each lift 8 pixels, one tile in total.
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
                    && isBlocked(actors[i].x, actors[i].y, 3) != 0) {
                moveActor(i, 3);
                actors[i].fallCount++;
                // fallCount counts 8-pixel steps, so a landing after 10 or more steps (five tiles)
                // ends the run, as does landing on a tile of 99 or above. A shorter fall resumes
                // walking.
                if (actors[i].y % 16 == 0
                        && isBlocked(actors[i].x, actors[i].y, 3) == 0) {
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
        int tileIdx = 0, ai = 0;
        for (int i = 0; i < 2; i++) {
            if (actors[i].active == 0) {
                continue;
            }

            if (actors[i].onCrumble == 1) {
                // The crumbling tile is only broken once the figure is no longer standing directly
                // on it, that is, when its position differs from crumbleX and crumbleY - 16.
                if (actors[i].crumbleX != actors[i].x
                        || actors[i].crumbleY != actors[i].y + 16) {
                    // Example: a mark at (32, 64) on a 20-wide map gives cell 2 + 4 * 20 = 82.
                    int ci = (actors[i].crumbleX / 16) + (actors[i].crumbleY / 16) * GameState.mapWidth;
                    GameState.needsRedraw = 1;
                    actors[i].onCrumble = 0;
                    actors[i].crumbleX = -1;
                    actors[i].crumbleY = -1;

                    // A nonzero top byte is passed on to setTileInfo, otherwise -1. The word is
                    // then reset to type 5, frame 0, to start the one-shot break animation.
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
                // The row check keeps the cell below inside the map. Low-7 value 16 is the
                // crumbling tile.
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
        int spawnedIdx = 0;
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
                        if (isBlocked(actors[i].x, actors[i].y, actors[i].facing) != 0) {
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
                    if (actors[i].frame >= 2) {
                        if (isBlocked(actors[i].x, actors[i].y, 3) == 0) {
                            if (getTileLow7(getActorCell(i)) >= 99) {
                                actors[i].state = 1;
                                actors[i].frame = 0;
                            } else {
                                actors[i].state = 255;
                                actors[i].frame = 0;
                            }
                        }
                        // The frame wraps from 6 back to 2, so frames 2–5 repeat for as long as
                        // the figure keeps falling.
                        if (actors[i].frame >= 6) {
                            actors[i].frame = 2;
                        }
                    }
                    break;
                case 9:
                    actors[i].frame++;
                    if (actors[i].frame == 6) {
                        // At frame 6 the figure is moved to the start point, and a one-shot type 7
                        // animation starts there. At frame 7 it walks again.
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
                                && isBlocked(actors[i].x, actors[i].y, actors[i].facing) == 1) {
                            actors[i].state = 255;
                            actors[i].frame = 0;
                            actors[i].fallCount = 0;
                        }
                    }
                    break;
                case 8:
                    actors[i].frame++;
                    if (actors[i].frame >= 3) {
                        if (isBlocked(actors[i].x, actors[i].y, 2) != 0
                                && isBlocked(actors[i].x, actors[i].y, actors[i].direction) == 0) {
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
                    if (actors[i].frame >= 5) {
                        actors[i].frame = 0;
                        // After each five-frame dig cycle, digging continues only while canStep
                        // allows another step ahead.
                        if (canStep(actors[i].x, actors[i].y, actors[i].facing) == 0) {
                            actors[i].state = 255;
                            actors[i].frame = 0;
                        }
                    }
                    break;
                case 11:
                case 12:
                    if (isBlocked(actors[i].x, actors[i].y, actors[i].facing) != 0
                            && actors[i].x != actors[i].targetX) {
                        actors[i].frame++;
                        if (actors[i].frame > 3) {
                            actors[i].frame = 0;
                        }
                    } else {
                        actors[i].frame = 0;
                        // Open space below gives idle (state 0), so the fall check in updateActors
                        // takes over on the next tick. Otherwise the figure walks.
                        if (isBlocked(actors[i].x, actors[i].y, 3) != 0) {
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
        int spawnedIdx = 0;
        for (int i = 0; i < 2; i++) {
            if (actors[i].active == 0) {
                continue;
            }
            // Items are only collected by idle or walking figures that sit exactly on a tile. Bit
            // 0x100 of map word 1 marks an item, and its low byte is the index into cells.
            if ((actors[i].state != 255 && actors[i].state != 0)
                    || actors[i].x % 16 != 0 || actors[i].y % 16 != 0
                    || actors[i].state == 3 || (GameState.map[getActorCell(i)][1] & 0x100) == 0) {
                continue;
            }

            int cellIndex = (GameState.map[getActorCell(i)][1] & 0xFF);

            switch (cells[cellIndex].type) {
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
            if (cells[cellIndex].type != 8) {
                GameState.map[cells[cellIndex].cellX + cells[cellIndex].cellY * GameState.mapWidth][2] = 6;
                GameState.map[cells[cellIndex].cellX + cells[cellIndex].cellY * GameState.mapWidth][1] = 0;
                cells[cellIndex].type = -1;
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

        // Each enemies entry is used as a rectangle of width by height tiles, from its x and y in
        // pixels. The first rectangle holding the figure wins, and only that rectangle's script
        // runs.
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
        // Each step is 8 pixels, half of a 16-pixel tile. A figure is on a tile boundary only
        // every second step, which is what the % 16 tests check.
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
        if (GameState.stage <= 57) {
            // Each call takes off 100 ms, clamped at 0, and the timer only runs for stages up to
            // 57.
            GameState.timeLimitMillis -= 100;
            if (GameState.timeLimitMillis < 0) {
                GameState.timeLimitMillis = 0;
            }
            GameState.timeLeftSeconds = GameState.timeLimitMillis / 1000;
            if (GameState.timeLeftSeconds <= 0) {
                GameState.timeParts[1] = 0;
                GameState.timeParts[2] = 0;
                GameState.timeLeftSeconds = 0;
                // The level and game-over images are released before the new game-over images are
                // loaded, so the old and new sets are not held together.
                releaseLevelImages();
                releaseGameOverImages();
                backgroundImages = new Image[2];
                loadGameOverImages();
                GameState.state = 28;
                // The clock is refilled to timeLimit seconds here, so the next round starts full.
                // retryCount and the save record this time-out.
                GameState.timeLimitMillis = GameState.timeLimit * 1000;
                GameState.retryCount++;
                saveGame(1);
            } else {
                // Example: 125000 ms left gives 2 minutes and 5 seconds, shown as 02:05.
                GameState.timeParts[1] = (GameState.timeLimitMillis % 3600000) / 60000;
                GameState.timeParts[2] = (GameState.timeLimitMillis % 60000) / 1000;
            }
        }
    }

    // ------------------------------------------------------------ drawing primitives

    /**
     * Draws an image offset by {@code (width, height)} from {@code (x, y)}; when {@code flip}
     * is nonzero the image is drawn mirrored horizontally, one pixel column at a time.
     */
    private void drawRepeatedImage(Graphics g, int x, int y, Image img, int flip,
            int width, int height) {
        int imgW = img.getWidth();
        int imgH = img.getHeight();
        if (flip != 0) {
            int startX = x - width;
            int startY = y - height;
            // Each pass clips to one pixel column and shifts the image so that image column
            // imgW-1-i lands at startX+i, which mirrors the image. For example, with imgW 4,
            // column 3 is drawn at startX and column 0 at startX+3.
            for (int i = 0; i < imgW; i++) {
                g.setClip(startX + i, startY, 1, imgH);
                // A failing column draw is ignored so the rest of the image and the frame still
                // draw.
                drawImageSafely(g, img, startX - imgW + 1 + i * 2, startY, 20);
            }
        } else {
            // Anchor 20 is TOP | LEFT.
            g.drawImage(img, x - width, y - height, 20);
        }
        // The clip is set back to the full screen because the loop leaves it one pixel wide.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    private void drawMirroredImage(Graphics g, int x, int y, Image img, int flip,
            int width, int height) {
        int imgW = img.getWidth();
        int imgH = img.getHeight();
        if (flip != 0) {
            // Unmirrored, the image spans x-width to x-width+imgW. Mirrored, it spans x+width-imgW
            // to x+width, the same span reflected about x.
            int startX = x - imgW + width;
            int startY = y - height;
            for (int i = 0; i < imgW; i++) {
                g.setClip(startX + i, startY, 1, imgH);
                drawImageSafely(g, img, startX - imgW + 1 + i * 2, startY, 20);
            }
        } else {
            g.drawImage(img, x - width, y - height, 20);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    private static void drawImageSafely(Graphics g, Image img, int x,
            int y, int anchor) {
        try {
            g.drawImage(img, x, y, anchor);
        } catch (Exception ex) {
        }
    }

    private void drawNumber(Graphics g, int x, int y, int value,
            int digits) {
        int rest = value;
        int n = 0;
        // n counts the decimal digits of value, so 0 gives n = 0 and is drawn as all zeros.
        while (rest > 0) {
            rest /= 10;
            n++;
        }
        // Missing leading digits are filled with zeros, so 7 with 2 digits draws "07". A value
        // with more digits than asked for draws all of them, extending to the right.
        for (int i = 0; i < digits - n; i++) {
            drawSprite(g, x + 8 * i, y, arrowImages[0]);
        }
        if (digits > n) {
            for (int i = digits - 1; i >= digits - n; i--) {
                drawSprite(g, x + 8 * i, y, arrowImages[value % 10]);
                value /= 10;
            }
        } else {
            for (int i = n - 1; i >= 0; i--) {
                drawSprite(g, x + 8 * i, y, arrowImages[value % 10]);
                value /= 10;
            }
        }
    }

    // ------------------------------------------------------------------------ drawing

    /** Title screen: two centered images and a soft-key label. */
    private void drawTitleScreen(Graphics g) {
        Painter.fillRect(g, 0, 0, screenWidth, screenHeight, 0);

        drawSprite(g, centerX - backgroundImages[0].getWidth() / 2,
                centerY - backgroundImages[0].getHeight() / 2 - 60, backgroundImages[0]);

        drawSprite(g, centerX - backgroundImages[1].getWidth() / 2,
                centerY - backgroundImages[1].getHeight() / 2 + 20, backgroundImages[1]);
        Text.selectFont(0);
        Text.drawString(g, 5, screenHeight - 15, Text.getString(141, fontData), 1, 0);
    }

    private void drawTopBar(Graphics g) {
        // The top bar is hidden for stages 56 through 61.
        if (56 <= GameState.stage && GameState.stage < 62) {
            return;
        }

        for (int i = 0; i < 20; i++) {
            g.drawImage(barImages[0], i * 10, 0, 20);
        }

        for (int i = 0; i < 5; i++) {
            g.drawImage(barImages[0], centerX + 88 + i * 10, 0, 20);
        }

        g.drawImage(barImages[0], centerX - 88, 0, 20);

        g.drawImage(barImages[1], centerX, 0, 20);

        if (GameState.stage < 56 && GameState.timeParts[1] == 0 && GameState.timeParts[2] <= 10
                && GameState.timeWarning != 0) {
            GameState.timeWarning = 1;
        }

        Text.selectFont(0);
        Text.prepareLines(146, 22, 30, 1, fontData);
        Text.drawLines(g, 1, 5, 10, 0, 1);
        if (GameState.stage < 61) {
            drawNumber2(g, 44, 6, GameState.stage, 2);
        } else {
            // From stage 61 on, the number shown counts again from 0 (stage - 61). From stage 62
            // an icon takes the place of the clock.
            drawNumber2(g, 44, 6, GameState.stage - 61, 2);
        }

        if (GameState.stage < 58) {
            drawNumber(g, centerX - 17, 6, GameState.timeParts[1], 2);
            drawNumber(g, centerX + 2, 6, GameState.timeParts[2], 2);
        } else if (GameState.stage >= 62) {
            drawSprite(g, centerX - 16, 5, barImages[4]);
        }

        Text.selectFont(0);
        // The label switches on whether the second figure is active.
        if (actors[1].active == 0) {
            Text.prepareLines(147, 22, 30, 1, fontData);
            Text.drawLines(g, centerX + 37, 5, 10, 0, 1);
        } else {
            Text.prepareLines(148, 22, 30, 1, fontData);
            Text.drawLines(g, centerX + 37, 5, 10, 0, 1);
        }
    }

    private void drawBottomBar(Graphics g) {
        // The bar is 15 pixels high, matching the soft-key labels drawn at screenHeight - 15 + 1.
        Painter.fillRect(g, 0, screenHeight - 15, screenWidth, screenHeight - (screenHeight - 15), 0);
        Painter.drawHLine(g, 0, screenHeight - 15, screenWidth, 1369586);
        Painter.drawHLine(g, 0, screenHeight - 1, screenWidth, 1369586);
    }

    private void drawMenu(Graphics g) {
        int orderLabel = 0;
        // Shown one-based.
        int nextLevel = level + 1;

        Painter.fillRect(g, 0, screenHeight / 2 - 60, screenWidth, 130, 0);
        Painter.fillRect(g, 0, centerY - 59, screenWidth, 128, 9188498);

        Painter.fillRect(g, 0, centerY - 57, screenWidth, 124, 11646135);

        drawBottomBar(g);

        switch (GameState.pauseMenuPage) {
            case 0:
                // The highlight row uses the same 20-pixel pitch as the five item rows drawn below
                // it. Page 1 uses a 30-pixel pitch.
                g.setClip(0, centerY - 40 + GameState.pauseMenuCursor * 20, screenWidth, 16);
                g.setColor(1532109);

                g.fillRect(0, centerY - 40 + GameState.pauseMenuCursor * 20, screenWidth, 16);

                Text.selectFont(0);
                for (int i = 0; i < 5; i++) {
                    Text.prepareLines(159 + i, screenWidth - 20, 30, 2, fontData);
                    Text.drawLines(g, centerX, centerY - 40 + i * 20, 2, 0, 0);
                }

                Text.prepareLines(158, screenWidth - 20, 30, 2, fontData);
                Text.drawLines(g, 5, screenHeight - 15 + 1, 2, 0, 1);
                break;
            case 1:
                Text.selectFont(0);

                g.setClip(0, centerY - 30 + GameState.pauseMenuCursor * 30, screenWidth, 16);
                g.setColor(1532109);

                g.fillRect(0, centerY - 30 + GameState.pauseMenuCursor * 30, screenWidth, 16);

                Text.prepareLines(151, 22, 20, 2, fontData);
                Text.drawLines(g, centerX - 80, centerY - 30, 10, 0, 1);
                Text.prepareLines(152 + languageIndex, 22, 10, 2, fontData);
                Text.drawLines(g, centerX + 40, centerY - 30, 10, 0, 1);

                Text.prepareLines(164, 22, 10, 2, fontData);
                Text.drawLines(g, centerX - 80, centerY, 10, 0, 1);
                if (GameState.soundOn == 1) {
                    Text.drawString(g, centerX + 40, centerY, Text.getString(165, fontData), 1, 0);
                } else {
                    Text.drawString(g, centerX + 40, centerY, Text.getString(166, fontData), 1, 0);
                }

                Text.drawString(g, centerX - 80, centerY + 30, Text.getString(177, fontData), 1, 0);
                Text.drawString(g, centerX + 38, centerY + 30, new StringBuffer(" ").append(nextLevel).toString(), 1, 0);

                Text.drawString(g, centerX + 10, centerY - 30 + GameState.pauseMenuCursor * 30, "<<", 1, 0);
                Text.drawString(g, centerX + 90, centerY - 30 + GameState.pauseMenuCursor * 30, ">>", 2, 0);

                Text.prepareLines(145, 28, 10, 2, fontData);
                Text.drawLines(g, screenWidth - 5, screenHeight - 15 + 1, 2, 0, 2);
                break;
            case 2:
                for (int i = 0; i < 5; i++) {
                    Text.selectFont(1);
                    Text.prepareLines(169 + i, 22, 10, 2, fontData);

                    // The last two rows use tighter pitches, 27 and 23, so the rows sit at -50,
                    // -20, 10, 31 and 42 from the middle.
                    if (i == 4) {
                        Text.drawLines(g, centerX, screenHeight / 2 - 50 + i * 23, 2, 0, 0);
                    } else if (i == 3) {
                        Text.drawLines(g, centerX, screenHeight / 2 - 50 + i * 27, 2, 0, 0);
                    } else {
                        Text.drawLines(g, centerX, screenHeight / 2 - 50 + i * 30, 2, 0, 0);
                    }
                }

                Text.selectFont(0);
                Text.prepareLines(145, screenWidth - 20, 30, 2, fontData);
                Text.drawLines(g, screenWidth - 5, screenHeight - 15 + 1, 2, 0, 2);
                break;
            case 3:
                Text.selectFont(0);
                Text.prepareLines(168, 18, 10, 2, fontData);
                Text.drawLines(g, centerX, screenHeight / 2 - 20, 2, 0, 0);

                Text.selectFont(0);
                Text.drawString(g, 5, screenHeight - 15 + 1, Text.getString(138, fontData), 1, 0);
                Text.drawString(g, screenWidth - 5, screenHeight - 15 + 1, Text.getString(139, fontData), 2, 0);
                break;
            case 4:
                Text.selectFont(0);
                Text.prepareLines(167, 20, 10, 3, fontData);
                Text.drawLines(g, centerX, screenHeight / 2 - 20, 2, 0, 0);
                Text.drawString(g, 5, screenHeight - 15 + 1, Text.getString(138, fontData), 1, 0);
                Text.drawString(g, screenWidth - 5, screenHeight - 15 + 1, Text.getString(139, fontData), 2, 0);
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

        switch (GameState.moveDir) {
            case 0:
                // The cursor is clamped to columns 0..mapWidth-1 and rows 0..mapHeight-1.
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
}
