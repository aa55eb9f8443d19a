import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that loads stage map data into GameState and draws the world in layers: terrain, objects,
 * items, enemies and companions, then the border.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public Painter loader;
    public boolean cheatEnabled;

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

    public int cellWidth;

    public int cellHeight;

    public static Actor[] actors = new Actor[2];

    public static Enemy[] enemies = new Enemy[30];

    public static Item[] cells = new Item[81];

    public Image[] buttonImages;

    public Image[] cursorImages;

    public Image[] headerImages;

    public Image[] spriteImages;

    public Image[] doorImages;

    /**
     * The resource stays open only while the one list is read. The parsed numbers end up in
     * MapData.script.
     */
    private void loadActions(int stringId) {
        loader.openResource("/data/action.mgd");
        parseIntList(stringId);
        loader.closeResource();
    }

    /**
     * Splits the bytes of one resource entry, read as text, on commas and parses each piece as an
     * int. Any exception is dropped here, so callers get no error signal.
     */
    private void parseIntList(int resId) {
        try {
            String list;
            // The pieces array is sized by character count, which no list can exceed. For example,
            // "1,2" has 3 characters and 2 entries.
            String[] numbers = new String[ (list = new String(loader.readBytes(resId))).length()];

            int index = 0;
            boolean started = false;

            for (int i = 0; i < list.length(); i++) {

                char c;
                // Each comma closes the current entry and starts the next, so after the loop index
                // is the entry count minus one. For example, "12,5" gives index 1.
                if ((c = list.charAt(i)) == ',') {
                    index ++;
                    started = false;
                }
                else if (!started) {
                    numbers[index] = new StringBuffer().append(c).toString();
                    started = true;
                }
                else {
                    String num = numbers[index];
                    numbers[index] = new StringBuffer(String.valueOf(num)).append(c).toString();
                }
            }

            MapData.script = new int[index];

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
    private void loadMap2(int mapIndex) {

        // Table entries beyond codeCount stay 0.
        int codes[] = new int[200];

        // mapSizes holds width/height pairs. For example, mapIndex 3 reads entries 6 and 7.
        GameState.mapWidth = MapData.mapSizes[mapIndex * 2];
        GameState.mapHeight = MapData.mapSizes[mapIndex * 2 + 1];

        // This must run before mapBytes is read below. stage counts from 1, hence the - 1.
        loadMap(StageData.stageIds[GameState.stage - 1]);

        // Clears all three slots of all 900 cells, not only this map's width * height. Cells
        // outside a smaller new map therefore keep no data from a larger previous one.
        for (int i = 0; i < 900; i++) {
            for (int j = 0; j < 3; j++) {
                GameState.map[i][j] = 0;
            }
        }

        int codeCount = MapData.mapBytes[0] & 0xff;

        for (int i = 0; i < codeCount; i++) {
            // Low byte first: bytes 52 and 18 give 52 + 18 * 256 = 4660.
            codes[i] = (MapData.mapBytes[i * 2 + 1] & 0xff) + (MapData.mapBytes[i * 2 + 2] & 0xff) * 256;
        }

        // Tile bytes start after the count byte and two bytes per code. For example, 5 codes put
        // the first tile byte at 11.
        int pos = codeCount * 2 + 1;

        for (int row = 0; row < GameState.mapHeight; row++) {
            for (int col = 0; col < GameState.mapWidth; col++) {
                int tile;
                // 254 is taken as a run marker, so a literal tile byte of 254 never reaches the
                // code table.
                if ((tile = MapData.mapBytes[pos++] & 0xff) == 254) {
                    // run-length entry: tile code followed by repeat count
                    int code = MapData.mapBytes[pos++] & 0xff;
                    int reps = MapData.mapBytes[pos++] & 0xff;

                    // Each repetition fills the next column, and col is advanced inside the loop.
                    for (int k = 0; k < reps; k ++) {
                        int index = col + row * GameState.mapWidth;
                        // The low 7 bits of the byte pick the code, and bit 7 is carried over as
                        // flag 128. For example, byte 133 stores codes[5] | 128.
                        GameState.map[index][0] = codes[code & 127];
                        if ((code & 128) != 0) {
                            GameState.map[index][0] |= 128;
                        }
                        // The solid lookup uses the low 7 bits of the stored code, not the raw
                        // byte. Bit 0 of that table entry sets flag 256.
                        if ((elementAt(MapData.solidTable, GameState.map[index][0] & 127) & 1) != 0) {
                            GameState.map[index][0] |= 256;
                        }
                        col ++;
                    }

                    // The run loop leaves col one past the last filled cell, and the outer loop
                    // increments col again, so step back one.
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
     * expression equals lookX - (cellWidth / 2) * 16. For example, lookX 200 with cellWidth 10
     * gives 7 * 16 + 8 = 120.
     */
    private void centerView(int lookX, int lookY) {

        // A map no wider than the view never scrolls horizontally.
        if (GameState.mapWidth > cellWidth) {

            GameState.scrollX = (lookX / 16 - cellWidth / 2) * 16 + lookX % 16;

            if (GameState.scrollX >= 0) {
                if (GameState.scrollX > (GameState.mapWidth - cellWidth) * 16) {
                    GameState.scrollX = (GameState.mapWidth - cellWidth) * 16;
                }
            }

            else {
                GameState.scrollX = 0;
            }

        }

        else {
            GameState.scrollX = 0;
        }

        // The vertical limits use cellHeight - 1 rows, so the vertical scroll range is one row
        // larger than cellHeight would give.
        if (GameState.mapHeight > cellHeight - 1) {

            GameState.scrollY = (lookY / 16 - cellHeight / 2) * 16 + lookY % 16;

            if (GameState.scrollY >= 0) {
                if (GameState.scrollY > (GameState.mapHeight - (cellHeight - 1)) * 16) {
                    GameState.scrollY = ( GameState.mapHeight - (cellHeight - 1)) * 16;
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
     * Converts the marker cell to the screen as cell * 16 + base - view. The second image sits 12
     * px left of and 17 px below the cell's top-left corner.
     */
    private void drawCursor(Graphics graphics) {

        int x = GameState.cursorColumn * 16 + GameState.baseX - GameState.scrollX;
        int y = GameState.cursorRow * 16 + GameState.baseY - GameState.scrollY;

        graphics.drawImage(spriteImages[0], x - 1, y - 1, Graphics.TOP | Graphics.LEFT);

        graphics.drawImage(spriteImages[1], x - 12, y + 17, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Layers are drawn in this order, so later ones cover earlier ones. With drawTiles false, the
     * background and terrain are not repainted this frame.
     */
    private void drawWorld(Graphics graphics, boolean drawTiles) {

        if (drawTiles) {
            drawTerrain(graphics);
        }

        drawObjects(graphics);

        drawItems(graphics);

        drawEnemies(graphics);

        drawActors(graphics);

        drawBorder2(graphics);

    }

    /**
     * Fills the background, then draws cellWidth + 1 columns by cellHeight + 1 rows, so a partly
     * scrolled-in edge tile is also covered. For example, cellWidth 10 draws 11 columns. Drawing
     * stops at the map edge.
     */
    private void drawTerrain(Graphics graphics) {

        int color = 0;

        int i = color;
        int j = color;
        int offsetX = color;
        int offsetY = color;

        Painter.fillRect(graphics, this.offsetX, this.offsetY, this.screenWidth, this.screenHeight, 0);

        // Sub-tile scroll shifts the first row up. For example, scrollY 37 starts at row 2, drawn 5
        // px above baseY.
        offsetY = - (GameState.scrollY % 16) + GameState.baseY;

        for (i = GameState.scrollY / 16; i <= GameState.scrollY / 16 + cellHeight; i++) {

            if (i >= GameState.mapHeight) {
                return;
            }

            offsetX = - (GameState.scrollX % 16) + GameState.baseX;

            for (j = GameState.scrollX / 16; j <= GameState.scrollX / 16 + cellWidth; j++) {

                if (j < GameState.mapWidth) {
                    if (j >= 0 && i >= 0) {
                        // color is reused as the cell index. Only the low 7 bits select the tile
                        // graphic, so flags 128 and 256 never affect drawing.
                        drawObject(graphics, offsetX, offsetY, (color = j + i * GameState.mapWidth), GameState.map[color][0] & 127);
                    }
                }

                else break;

                offsetX += 16;
            }

            offsetY += 16;
        }

    }

    /**
     * Draws objects stored in slot 2 of each cell: the low byte is the object type and bits 8-15
     * are the variant m. Once the view has scrolled at least a tile, the scan starts one row and
     * column before the first visible one. Object images reach above and left of their cell, by up
     * to 34 px for type 7. Unlike terrain, the upper bounds here are exclusive.
     */
    private void drawObjects(Graphics graphics) {

        int i = 0;
        int j = 0;
        int offsetX = 0;
        int offsetY = 0;
        int m = 0;

        // Below 16 px of scroll the row before would be -1, so the scan starts at the first row.
        if (GameState.scrollY < 16) {
            offsetY = - (GameState.scrollY % 16) + GameState.baseY;
            j = GameState.scrollY / 16;
        }

        else {
            offsetY = - (GameState.scrollY % 16) + GameState.baseY - 16;
            j = GameState.scrollY / 16 - 1;
        }

        for (; j < GameState.scrollY / 16 + cellHeight; j++) {

            if (j >= GameState.mapHeight) {
                break;
            }

            if (GameState.scrollX < 16) {
                offsetX = - (GameState.scrollX % 16) + GameState.baseX;
                i = GameState.scrollX / 16;
            }

            else {
                offsetX = - (GameState.scrollX % 16) + GameState.baseX - 16;
                i = GameState.scrollX / 16 - 1;
            }

            for (; i < GameState.scrollX / 16 + cellWidth; i++) {

                if (i < GameState.mapWidth) {
                    if (i >= 0 && j >= 0) {
                        m = GameState.map[i + j * GameState.mapWidth][2] >> 8 & 255;
                        switch (GameState.map[i + j * GameState.mapWidth][2] & 255) {
                            case 1:
                                switch (m) {
                                    case 0:
                                        graphics.drawImage(cursorImages[0], offsetX, offsetY - 30 + 16 - 1, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 1:
                                        graphics.drawImage(cursorImages[1], offsetX, offsetY - 25 + 16 - 1, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 2:
                                        graphics.drawImage(cursorImages[2], offsetX, offsetY - 29 + 16 - 1, Graphics.TOP | Graphics.LEFT);
                                        break;
                                }
                                break;
                            case 2:
                                switch (m) {
                                    case 0:
                                        // Stages 25 and 26 anchor mirrored type-2 objects at
                                        // +20,+18 instead of +13,+13.
                                        if (GameState.stage != 25 && GameState.stage != 26) {
                                            drawMirroredImage(graphics, offsetX + 13, offsetY + 13, cursorImages[0], 1, 0, 30);
                                        }
                                        else {
                                            drawMirroredImage(graphics, offsetX + 20, offsetY + 18, cursorImages[0], 1, 0, 30);
                                        }
                                        break;
                                    case 1:
                                        if (GameState.stage != 25 && GameState.stage != 26) {
                                            drawMirroredImage(graphics, offsetX + 13, offsetY + 13, cursorImages[1], 1, 0, 25);
                                        }
                                        else {
                                            drawMirroredImage(graphics, offsetX + 20, offsetY + 18, cursorImages[1], 1, 0, 25);
                                        }
                                        break;
                                    case 2:
                                        if (GameState.stage != 25 && GameState.stage != 26) {
                                            drawMirroredImage(graphics, offsetX + 13, offsetY + 13, cursorImages[2], 1, 0, 29);
                                        }
                                        else {
                                            drawMirroredImage(graphics, offsetX + 20, offsetY + 18, cursorImages[2], 1, 0, 29);
                                        }
                                        break;
                                }
                                break;
                            case 3:
                                switch (m) {
                                    case 0:
                                        graphics.drawImage(cursorImages[3 + m], offsetX, offsetY - 16 + 16 - 1, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 1:
                                        graphics.drawImage(cursorImages[3 + m], offsetX, offsetY - 14 + 16 - 1, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 2:
                                        graphics.drawImage(cursorImages[3 + m], offsetX, offsetY - 16 + 16 - 1, Graphics.TOP | Graphics.LEFT);
                                        break;
                                }
                                break;
                            case 4:
                                switch (m) {
                                    case 0:
                                        drawMirroredImage(graphics, offsetX + 16 - 1, offsetY + 16 - 1, cursorImages[3 + m], 1, 0, 16);
                                        break;
                                    case 1:
                                        drawMirroredImage(graphics, offsetX + 16 - 1, offsetY + 16 - 1, cursorImages[3 + m], 1, 0, 14);
                                        break;
                                    case 2:
                                        drawMirroredImage(graphics, offsetX + 16 - 1, offsetY + 16 - 1, cursorImages[3 + m], 1, 0, 16);
                                        break;
                                }
                                break;
                            // Types 5 to 7 use variants 1 to 3 and draw nothing for variant 0.
                            // Type 8 uses variants 0 and 1 only.
                            case 5:
                                switch (m) {
                                    case 1:
                                        graphics.drawImage(spriteImages[19 + m - 1], offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 2:
                                        graphics.drawImage(spriteImages[19 + m - 1], offsetX, offsetY + 2, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 3:
                                        graphics.drawImage(spriteImages[19 + m - 1], offsetX, offsetY + 7, Graphics.TOP | Graphics.LEFT);
                                        break;
                                }
                                break;
                            case 6:
                                switch (m) {
                                    case 1:
                                        graphics.drawImage(spriteImages[22 + m - 1], offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 2:
                                        graphics.drawImage(spriteImages[22 + m - 1], offsetX - 6, offsetY - 5, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 3:
                                        graphics.drawImage(spriteImages[22 + m - 1], offsetX - 3, offsetY - 6, Graphics.TOP | Graphics.LEFT);
                                        break;
                                }
                                break;
                            case 7:
                                switch (m) {
                                    case 1:
                                        graphics.drawImage(spriteImages[29 + m - 1], offsetX - 9, offsetY - 7, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 2:
                                        graphics.drawImage(spriteImages[29 + m - 1], offsetX - 22, offsetY, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 3:
                                        graphics.drawImage(spriteImages[29 + m - 1], offsetX - 34, offsetY + 5, Graphics.TOP | Graphics.LEFT);
                                        break;
                                }
                                break;
                            case 8:
                                switch (m) {
                                    case 0:
                                        graphics.drawImage(spriteImages[27 + m], offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 1:
                                        graphics.drawImage(spriteImages[27 + m], offsetX + 1, offsetY + 1, Graphics.TOP | Graphics.LEFT);
                                        break;
                                }
                                break;
                        }
                    }
                }

                else break;

                offsetX += 16;
            }

            offsetY += 16;
        }

        // Scene 29 makes a second pass over the whole map without culling. Types 9 and 10 share
        // spriteImages[36], shifted 2 px per variant step in opposite directions; type 10 is
        // mirrored.
        if (GameState.state == 29) {
            for (j = 0; j < GameState.mapHeight; j++) {
                for (i = 0; i < GameState.mapWidth; i++) {
                    m = GameState.map[i + j * GameState.mapWidth][2] >> 8 & 255;
                    switch (GameState.map[i + j * GameState.mapWidth][2] & 255) {
                        case 9:
                            offsetX = i * 16 + GameState.baseX - GameState.scrollX;
                            offsetY = j * 16 + GameState.baseY - GameState.scrollY;

                            graphics.drawImage(spriteImages[36], offsetX + 15 + m * 2, offsetY, Graphics.TOP | Graphics.LEFT);

                            break;
                        case 10:
                            drawMirroredImage(graphics, i * 16 + GameState.baseX - GameState.scrollX + 40 - m * 2, j * 16 + GameState.baseY - GameState.scrollY, spriteImages[36], 1, 0, 0);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Nothing is drawn in mode 1. A type below 0 marks an empty entry, and types 1 to 9 map to
     * buttonImages[type - 1]. y is the cell's bottom pixel row (+15), so y - 23 + 8 = y - 15 puts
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
            // The visibility test takes pixel coordinates, hence cell * 16.
            if (cells[i].type >= 0 && !isOutsideView(cells[i].cellX * 16, cells[i].cellY * 16)) {

                x = cells[i].cellX * 16 + GameState.baseX - GameState.scrollX;
                y = cells[i].cellY * 16 + GameState.baseY - GameState.scrollY + 16 - 1;

                switch (cells[i].type - 1) {
                    case 0:
                        graphics.drawImage(buttonImages[cells[i].type - 1], x - 2, y - 23 + 8, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        graphics.drawImage(buttonImages[cells[i].type - 1], x, y - 23 + 8, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        graphics.drawImage(buttonImages[cells[i].type - 1], x - 1, y - 23 + 8, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 3:
                        graphics.drawImage(buttonImages[cells[i].type - 1], x - 1, y - 23 + 8, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 4:
                        graphics.drawImage(buttonImages[cells[i].type - 1], x - 1, y - 21 + 8, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 5:
                        graphics.drawImage(buttonImages[cells[i].type - 1], x, y - 23 + 8, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 6:
                        graphics.drawImage(buttonImages[cells[i].type - 1], x - 1, y - 23 + 8, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 7:
                        graphics.drawImage(buttonImages[cells[i].type - 1], x - 1, y - 23 + 8, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 8:
                        graphics.drawImage(buttonImages[cells[i].type - 1], x, y - 23 + 8, Graphics.TOP | Graphics.LEFT);
                        break;
                }
            }
        }

    }

    /**
     * Only the first enemyCount entries are considered. Kind 255 marks an unused slot, and y is
     * the bottom pixel row of the enemy's cell.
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
                    drawSprite(graphics, x + 16, y - 16, cursorImages[3]);
                    break;
                case 1:
                    drawMirroredImage(graphics, x - 1, y, cursorImages[3], 1, 0, 16);
                    break;
                case 2:
                    drawSprite(graphics, x + 16, y - 16, cursorImages[0]);
                    break;
                case 3:
                    drawMirroredImage(graphics, x - 1, y, cursorImages[0], 1, 0, 16);
                    break;
                case 4:
                    drawSprite(graphics, x, y - 13, cursorImages[6]);
                    break;
                case 5:
                    drawSprite(graphics, x, y - 18, cursorImages[7]);
                    break;
                case 6:

                    // walkFrame 0 to 3 are drawn mirrored by facing, with the anchor shifted 15 px
                    // per facing unit. walkFrame 4 and above use one fixed image.
                    if (enemies[i].walkFrame < 4) {
                        int offsetX = x + enemies[i].facing * 15;
                        switch (enemies[i].walkFrame) {
                            case 0:
                            case 2:
                                drawMirroredImage(graphics, offsetX, y, headerImages[54], enemies[i].facing, -1, 19);
                                break;
                            case 1:
                                drawMirroredImage(graphics, offsetX, y, headerImages[55], enemies[i].facing, 0, 19);
                                break;
                            case 3:
                                drawMirroredImage(graphics, offsetX, y, headerImages[56], enemies[i].facing, 0, 19);
                                break;
                        }
                    }

                    else {
                        drawSprite(graphics, x, y, headerImages[57]);
                    }

                    break;
                case 7:
                    drawSprite(graphics, x - 4, y - 29, cursorImages[8]);
                    break;
            }

        }
    }

    /**
     * Each of the two actors owns 27 consecutive headerImages, starting at i * 27. Actor 0 is
     * skipped in scene 26, and actors with active 0 are skipped.
     */
    private void drawActors(Graphics graphics) {

        int x;
        int y;
        int offsetX;
        int offsetY;
        int i;
        x = y = offsetX = offsetY = i = 0;

        for (i = 0; i < 2; i++) {

            if (i == 0 && GameState.state == 26) {
                continue;
            }

            if (actors[i].active == 0) {
                continue;
            }

            // offsetY holds the x position used for mirrored drawing
            offsetY = actors[i].x + actors[i].facing * 15 + GameState.baseX - GameState.scrollX;
            // y is the bottom pixel row of the actor's cell.
            x = actors[i].x + GameState.baseX - GameState.scrollX;
            y = actors[i].y + 15 + GameState.baseY - GameState.scrollY;

            if (GameState.mode == 1) {
                drawMirroredImage(graphics, offsetY, y, doorImages[i * 27], actors[i].facing, 9, 23);
                // return ends the whole method, so in mode 1 only the first drawn actor appears.
                return;
            }

            switch (actors[i].state) {

                case 0:
                    drawSprite(graphics, x - 2, y - 26, headerImages[21 + actors[i].frame + i * 27]);
                    break;

                case 1:
                    if (actors[i].frame == 0) {
                        drawMirroredImage(graphics, offsetY, y, headerImages[26 + i * 27], actors[i].facing, 2, 12);
                    }
                    else {
                        drawMirroredImage(graphics, offsetY, y, headerImages[20+ i * 27], actors[i].facing, 4, 9);
                    }

                    break;

                case 3:

                    switch (actors[i].frame) {

                        case 0:
                        case 4:

                            // Switches on the image base: 0 means actor 0, and the default covers
                            // actor 1 with a different offset.
                            switch (offsetX = i * 27) {
                                case 0:
                                    drawMirroredImage(graphics, offsetY, y, headerImages[offsetX], actors[i].facing, -3, 19);
                                    break;
                                default:
                                    drawMirroredImage(graphics, offsetY, y, headerImages[offsetX], actors[i].facing, -2, 9);
                                    break;
                            }

                            break;

                        case 1:
                            drawMirroredImage(graphics, offsetY, y, headerImages[6 + i * 27], actors[i].facing, -2, 22);
                            break;

                        case 2:

                            // Only actor 0 gives 7 here, so actor 1 always takes the default
                            // offset.
                            switch (offsetX = 7 + i * 27) {
                                case 7:
                                    drawMirroredImage(graphics, offsetY, y, headerImages[7 + i * 27], actors[i].facing, -2, 24);
                                    break;
                                default:
                                    drawMirroredImage(graphics, offsetY, y, headerImages[7 + i * 27], actors[i].facing, -2, 22);
                                    break;
                            }

                            break;

                        case 3:

                            switch (offsetX = 7 + i * 27) {
                                case 7:
                                    drawMirroredImage(graphics, offsetY, y, headerImages[7 + i * 27], actors[i].facing, -2, 24);
                                    break;
                                default:
                                    drawMirroredImage(graphics, offsetY, y, headerImages[7 + i * 27], actors[i].facing, -2, 22);
                                    break;
                            }

                            break;

                    }

                    break;

                case 4:

                    if (actors[i].frame == 0) {
                        drawMirroredImage(graphics, offsetY, y + 4, headerImages[i * 27 + 6], actors[i].facing, -2, 22);
                    }

                    else {
                        drawSprite(graphics, x, y - 12, headerImages[8 + actors[i].frame - 1 + i * 27]);
                    }

                    break;

                case 5:

                    // The value is 8 or 9 only for actor 0 with frame 0 or 1. Actor 1 always
                    // lands in the default case.
                    switch (offsetX = 8 + actors[i].frame + i * 27) {
                        case 8:
                            drawSprite(graphics, x, y - 12, headerImages[8 + actors[i].frame + i * 27]);
                            break;

                        case 9:
                            drawSprite(graphics, x + 1, y - 15, headerImages[8 + actors[i].frame + i * 27]);
                            break;

                        default:
                            drawSprite(graphics, x, y - 16, headerImages[8 + actors[i].frame + i * 27]);
                            break;
                    }

                    break;

                case 6:
                    if (actors[i].frame == 0) {
                        drawMirroredImage(graphics, offsetY, y, headerImages[i * 27 + 1], actors[i].facing, 0, 19);
                    }

                    else {
                        if (actors[i].frame == 1 || actors[i].frame == 5) {
                            drawSprite(graphics, x, y - 38, headerImages[i * 27 + 12]);
                        }

                        else {
                            drawSprite(graphics, x, y - 38, headerImages[11 + i * 27 + actors[i].frame - 2]);
                        }

                    }

                    break;

                case 7:

                    switch (actors[i].frame) {

                        case 0:
                            drawMirroredImage(graphics, offsetY, y, headerImages[4 + i * 27], actors[i].facing, 0, 15);
                            break;

                        case 1:
                        case 3:
                            drawMirroredImage(graphics, offsetY, y, headerImages[3 + i * 27], actors[i].facing, -3, 15);
                            break;
                        case 2:
                            drawMirroredImage(graphics, offsetY, y, headerImages[5 + i * 27], actors[i].facing, 0, 15);
                            break;

                    }

                    break;

                case 8:

                    // With facing 0, offsetY equals x, so these unmirrored draws are placed from
                    // the actor's own left edge.
                    if (actors[i].facing == 0) {

                        switch (actors[i].frame) {

                            case 0:
                                drawSprite(graphics, offsetY + 1, y - 28, headerImages[14 + i * 27]);
                                break;

                            case 1:
                                drawSprite(graphics, offsetY + 4, y - 18, headerImages[15 + i * 27]);
                                break;

                            case 2:
                                drawSprite(graphics, offsetY + 5, y - 18, headerImages[16 + i * 27]);
                                break;

                        }

                    }

                    else {

                        switch (actors[i].frame) {

                            case 0:
                                drawMirroredImage(graphics, offsetY, y, headerImages[14 + i * 27], 1, 0, 23);
                                break;

                            case 1:
                                drawMirroredImage(graphics, offsetY - 3, y, headerImages[15 + i * 27], 1, -1, 17);
                                break;

                            case 2:
                                drawMirroredImage(graphics, offsetY - 4, y, headerImages[16 + i * 27], 1, 0, 13);
                                break;

                        }

                    }

                    break;

                case 9:

                    if (actors[i].frame >= 6) {

                        switch (offsetX = i * 27) {
                            case 0:
                                drawMirroredImage(graphics, offsetY, y, headerImages[offsetX], actors[i].facing, -2, 19);
                                break;
                            default:
                                drawMirroredImage(graphics, offsetY, y, headerImages[offsetX], actors[i].facing, -2, 19);
                                break;
                        }

                    }

                    break;

                case 10:

                    if (actors[i].frame <= 2) {
                        drawMirroredImage(graphics, offsetY, y, headerImages[17 + actors[i].frame + i * 27], actors[i].facing, -1, 26);
                    }

                    else {

                        if (actors[i].frame == 3) {
                            drawMirroredImage(graphics, offsetY, y, headerImages[i * 27 + 1], actors[i].facing, 0, 19);
                        }

                        else {
                            drawMirroredImage(graphics, offsetY, y, headerImages[i * 27], actors[i].facing, -2, 19);
                        }

                    }

                    break;

                case 11:
                case 12:

                    if (actors[i].frame < 3) {
                        drawSprite(graphics, x - 3, y - 23, headerImages[23 + actors[i].frame + i * 27]);
                    }

                    else {
                        // From frame 3 on, the image is always mirrored with direction 1,
                        // whatever the facing, and anchored at the cell's right pixel (x + 15).
                        drawMirroredImage(graphics, x + 16 - 1, y, headerImages[24 + i * 27], 1, 1, 17);
                    }

                    break;

                case 255:

                    switch (actors[i].frame) {

                        case 0:
                        case 2:

                            switch (offsetX = i * 27) {
                                case 0:
                                    drawMirroredImage(graphics, offsetY, y, headerImages[offsetX], actors[i].facing, -2, 19);
                                    break;
                                default:
                                    drawMirroredImage(graphics, offsetY, y, headerImages[offsetX], actors[i].facing, -2, 19);
                                    break;
                            }

                            break;

                        case 1:
                            drawMirroredImage(graphics, offsetY, y, headerImages[i * 27 + 1], actors[i].facing, 0, 19);
                            break;

                        case 3:
                            drawMirroredImage(graphics, offsetY, y, headerImages[i * 27 + 2], actors[i].facing, 0, 19);
                            break;

                    }

                    break;
            }

        }

    }
}
