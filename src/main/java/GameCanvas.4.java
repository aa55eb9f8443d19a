import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen. The static actors (2), enemies (30), cells (81) and itemsBackup (81) arrays are
 * shared by all instances. itemsBackup supplies the values initLevel copies back into cells.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public Painter loader;
    public Board board;
    public int keyState;
    public int frameCount;
    public boolean cheatEnabled;
    public long delays[] = {100, 70, 10};
    public int counter;
    public int languageIndex;
    public int level;
    public static String statusText;
    public boolean needsRedraw;
    public boolean paused;
    public int frame;
    public int cameraX;
    public int screenWidth;
    public int screenHeight;
    public int offsetX;
    public int offsetY;
    public int centerX;
    public int centerY;
    public int counter2;
    public boolean busy;
    public String errorMessage = null;
    public static Actor actors[] = new Actor[2];
    public static Enemy enemies[] = new Enemy[30];
    public static Item cells[] = new Item[81];
    public static Item itemsBackup[] = new Item[81];
    public Image hudImages[];
    public Image backgroundImages[];
    public Image iconImages[];
    public Image extraItems[];
    public Image buttonImages[];
    public Image digitImages[];
    public Image cursorImages[];
    public Image headerImages[];
    public Image spriteImages[];
    public Image choiceIcons[];
    public Image effect2Images[];
    public Image doorImages[];
    public Image arrowImages[];
    public Image boardImages[];
    public Image gradeImages[];
    public Image charImages[];
    public Image barImages[];
    public Image footerImages[];
    public Image bannerImages2[];
    public static String currentResource = null;
    public static byte[] fontData = null;
    public static int animFrame = 0;
    public Image logoImages[] = new Image[3];

    private void drawHud(Graphics g) {
        Painter.fillRect(g, this.offsetX, this.offsetY, this.screenWidth, this.screenHeight, 16777215);
        drawBorder(g);
        Text.selectFont(0);
        Text.drawString(g, 10, 25, Text.getString(12, fontData), 1, 0);
        // Labels sit one eighth of centerY plus 30 down, with their numbers 20 px below; stage is
        // on the left and score on the right.
        Text.drawString(g, this.centerX - 70, (this.centerY >> 3) + 30, Text.getString(29, fontData), 1, 0);
        drawNumber2(g, this.centerX - 60, (this.centerY >> 3) + 50, GameState.stage, 2);
        Text.drawString(g, this.centerX + 10, (this.centerY >> 3) + 30, Text.getString(30, fontData), 1, 0);
        drawNumber2(g, this.centerX + 20, (this.centerY >> 3) + 50, GameState.score, 2);
        drawBottomBar(g);
        Text.prepareLines(28, this.screenWidth - 20, 30, 2, fontData);
        Text.drawLines(g, this.screenWidth - 5, this.screenHeight - 15, 2, 0, 2);
    }

    private void drawOptionMenu(Graphics g) {
        Painter.fillRect(g, this.offsetX, this.offsetY, this.screenWidth, this.screenHeight, 16777215);
        drawBorder(g);
        Text.selectFont(1);
        // There are eight rows, 20 px apart, starting at one sixteenth of the screen height. Only
        // row 1 also shows the static statusText, placed 60 px to the right.
        for (int i = 0; i < 8; i++) {
            if (i == 1) {
                Text.prepareLines(i, 25, 14, 2, fontData);
                Text.drawLines(g, this.screenWidth >> 2, (this.screenHeight >> 4) + (i * 20), 20, 0, 1);
                Text.drawString(g, (this.screenWidth >> 2) + 60, (this.screenHeight >> 4) + (i * 20), new StringBuffer(" ").append(statusText).toString(), 1, 0);
            } else {
                Text.prepareLines(i, 25, 14, 2, fontData);
                Text.drawLines(g, this.screenWidth >> 2, (this.screenHeight >> 4) + (i * 20), 2, 0, 0);
            }
        }
        drawBottomBar(g);
        Text.selectFont(0);
        Text.prepareLines(8, this.screenWidth - 20, 30, 2, fontData);
        Text.drawLines(g, this.screenWidth - 5, this.screenHeight - 15, 2, 0, 2);
    }

    private void drawBorder(Graphics g) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT. Edge tiles step 8 px: 25 along the top and
        // bottom, 23 down each side. Corners 5 to 8 are drawn last, over the tile ends.
        for (int i = 0; i <= 24; i++) {
            g.drawImage(this.hudImages[9], this.hudImages[9].getWidth() + (i * 8), 0, 20);
            // The bottom edge sits above the 15 px strip kept for the softkey labels.
            g.drawImage(this.hudImages[9], this.hudImages[9].getWidth() + (i * 8), (this.screenHeight - 15) - this.hudImages[9].getHeight(), 20);
        }
        for (int i2 = 0; i2 <= 22; i2++) {
            g.drawImage(this.hudImages[10], 0, this.hudImages[10].getHeight() + (i2 * 8), 20);
            g.drawImage(this.hudImages[10], this.screenWidth - this.hudImages[10].getWidth(), this.hudImages[10].getHeight() + (i2 * 8), 20);
        }
        g.drawImage(this.hudImages[5], 0, 0, 20);
        g.drawImage(this.hudImages[6], this.screenWidth - this.hudImages[6].getWidth(), 0, 20);
        g.drawImage(this.hudImages[7], 0, (this.screenHeight - 15) - this.hudImages[7].getHeight(), 20);
        g.drawImage(this.hudImages[8], this.screenWidth - this.hudImages[8].getWidth(), (this.screenHeight - 15) - this.hudImages[8].getHeight(), 20);
    }

    private void drawDialog(Graphics g) {
        Painter.fillRect(g, this.offsetX, this.offsetY, this.screenWidth, this.screenHeight, 16777215);
        Painter.fillRect(g, 0, this.centerY - 50, this.screenWidth, 100, 1369586);
        // Filling 1 px lower and 2 px shorter inside the 100 px band leaves a 1 px line of the
        // first fill at its top and bottom.
        Painter.fillRect(g, 0, (this.centerY - 50) + 1, this.screenWidth, 98, 0);
        Text.prepareLines(24, 20, 10, 2, fontData);
        Text.drawLines(g, this.centerX, this.centerY - 20, 2, 0, 0);
        drawBottomBar(g);
        Text.prepareLines(22, this.screenWidth - 20, 30, 2, fontData);
        Text.drawLines(g, 3, this.screenHeight - 15, 2, 0, 1);
        Text.prepareLines(23, this.screenWidth - 20, 30, 2, fontData);
        Text.drawLines(g, this.screenWidth - 3, this.screenHeight - 15, 2, 0, 2);
    }

    private void loadLogo() {
        findResource("logo");
        for (int i = 0; i < 3; i++) {
            this.logoImages[i] = this.loader.loadImage(i);
        }
        this.loader.closeResource();
    }

    private void drawSplash(Graphics g) {
        Painter.fillRect(g, this.offsetX, this.offsetY, this.screenWidth, this.screenHeight, 16777215);
        // When needsRedraw is set, the splash shows logos 0 and 2, switches at step 20 and leaves
        // after step 40. Otherwise it shows logos 0, 1 and 2 at 20-step intervals and leaves after
        // step 60.
        if (this.needsRedraw) {
            if (GameState.subState < 20) {
                g.drawImage(this.logoImages[0], (this.screenWidth / 2) - (this.logoImages[0].getWidth() / 2), (this.screenHeight / 2) - (this.logoImages[0].getHeight() / 2), 20);
            } else {
                g.drawImage(this.logoImages[2], (this.screenWidth / 2) - (this.logoImages[2].getWidth() / 2), (this.screenHeight / 2) - (this.logoImages[2].getHeight() / 2), 20);
            }
        } else if (GameState.subState < 20) {
            g.drawImage(this.logoImages[0], (this.screenWidth / 2) - (this.logoImages[0].getWidth() / 2), (this.screenHeight / 2) - (this.logoImages[0].getHeight() / 2), 20);
        } else if (GameState.subState < 40) {
            g.drawImage(this.logoImages[1], (this.screenWidth / 2) - (this.logoImages[1].getWidth() / 2), (this.screenHeight / 2) - (this.logoImages[1].getHeight() / 2), 20);
        } else {
            g.drawImage(this.logoImages[2], (this.screenWidth / 2) - (this.logoImages[2].getWidth() / 2), (this.screenHeight / 2) - (this.logoImages[2].getHeight() / 2), 20);
        }
        GameState.subState++;
        if (this.needsRedraw) {
            if (GameState.subState > 40) {
                // If slot 0 holds no save, one is written first and the game goes to scene 4; an
                // existing save goes to scene 5.
                if (hasSave(0)) {
                    GameState.state = 5;
                } else {
                    saveGame(0);
                    GameState.state = 4;
                }
                GameState.subState = 0;
                // After this, logoImages itself is null, so loadLogo cannot run again unless the
                // array is allocated anew.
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

    private void drawMessageBox(Graphics g) {
        int bannerY = (this.footerImages[0].getHeight() + this.footerImages[3].getHeight()) - 30;
        // Text for the banner steps starts 7 px below the banner top. That top is the combined
        // height of footer images 0 and 3, minus 30.
        int textY = bannerY + 7;
        Painter.fillRect(g, this.offsetX, this.offsetY, this.screenWidth, this.screenHeight, 16777215);
        // Steps 4, 6, 8, 10 and 14 use the right-hand layout, and steps 3, 5, 7, 9, 12 and 13 use
        // the left-hand one. The other steps draw no banner. The banner goes down before the text,
        // and the portrait at the end goes on top of it.
        if (GameState.subState != 4 && GameState.subState != 6 && GameState.subState != 8 && GameState.subState != 10 && GameState.subState != 14) {
            if (GameState.subState == 3 || GameState.subState == 5 || GameState.subState == 7 || GameState.subState == 9 || GameState.subState == 12 || GameState.subState == 13) {
                g.drawImage(this.bannerImages2[0], this.centerX - (this.bannerImages2[0].getWidth() / 2), (this.footerImages[0].getHeight() + this.footerImages[3].getHeight()) - 30, 20);
            }
        } else {
            g.drawImage(this.bannerImages2[0], this.centerX - (this.bannerImages2[0].getWidth() / 2), (this.footerImages[0].getHeight() + this.footerImages[3].getHeight()) - 30, 20);
        }
        Text.selectFont(1);
        switch (GameState.subState) {
            case 0:
                g.drawImage(this.footerImages[0], 0, 0, 20);
                Text.prepareLines(0, 26, 70, 12, fontData);
                Text.drawLines(g, 10, this.footerImages[0].getHeight() + 10, 2, Text.lines, 0);
                break;
            case 1:
                g.drawImage(this.footerImages[1], 0, 0, 20);
                Text.prepareLines(1, 26, 70, 12, fontData);
                Text.drawLines(g, 10, this.footerImages[1].getHeight() + 10, 2, Text.lines, 0);
                break;
            case 2:
                g.drawImage(this.footerImages[0], 0, 0, 20);
                Text.prepareLines(GameState.subState, 26, 70, 12, fontData);
                Text.drawLines(g, 10, this.footerImages[1].getHeight() + 10, 2, Text.lines, 0);
                break;
            case 3:
                g.drawImage(this.footerImages[0], 0, 0, 20);
                Text.prepareLines(GameState.subState, 26, 50, 12, fontData);
                Text.drawLines(g, 10, textY, 2, Text.lines, 0);
                break;
            case 4:
                g.drawImage(this.footerImages[0], 0, 0, 20);
                Text.prepareLines(GameState.subState, 26, 50, 12, fontData);
                Text.drawLines(g, 10, textY, 2, Text.lines, 0);
                break;
            case 5:
                g.drawImage(this.footerImages[0], 0, 0, 20);
                Text.prepareLines(GameState.subState, 26, 50, 12, fontData);
                Text.drawLines(g, 10, textY, 2, Text.lines, 0);
                break;
            case 6:
                g.drawImage(this.footerImages[0], 0, 0, 20);
                Text.prepareLines(GameState.subState, 26, 50, 12, fontData);
                Text.drawLines(g, 10, textY, 2, Text.lines, 0);
                break;
            case 7:
                g.drawImage(this.footerImages[0], 0, 0, 20);
                Text.prepareLines(GameState.subState, 26, 50, 12, fontData);
                Text.drawLines(g, 10, textY, 2, Text.lines, 0);
                break;
            case 8:
                g.drawImage(this.footerImages[0], 0, 0, 20);
                Text.prepareLines(GameState.subState, 26, 50, 12, fontData);
                Text.drawLines(g, 10, textY, 2, Text.lines, 0);
                break;
            case 9:
                g.drawImage(this.footerImages[0], 0, 0, 20);
                Text.prepareLines(GameState.subState, 26, 50, 12, fontData);
                Text.drawLines(g, 10, textY, 2, Text.lines, 0);
                break;
            case 10:
                g.drawImage(this.footerImages[0], 0, 0, 20);
                Text.prepareLines(GameState.subState, 26, 50, 12, fontData);
                Text.drawLines(g, 10, textY, 2, Text.lines, 0);
                break;
            case 11:
                g.drawImage(this.footerImages[0], 0, 0, 20);
                // Steps 11 and 15 place their glyph from the bottom edge, 60 px above it, rather
                // than at a fixed y.
                Text.prepareLines(GameState.subState, 26, this.screenHeight - 60, 12, fontData);
                Text.drawLines(g, 10, this.footerImages[1].getHeight() + 10, 2, Text.lines, 0);
                break;
            case 12:
                g.drawImage(this.footerImages[0], 0, 0, 20);
                Text.prepareLines(GameState.subState, 26, 50, 12, fontData);
                Text.drawLines(g, 10, textY, 2, Text.lines, 0);
                break;
            case 13:
                g.drawImage(this.footerImages[0], 0, 0, 20);
                Text.prepareLines(GameState.subState, 26, 50, 12, fontData);
                Text.drawLines(g, 10, textY, 2, Text.lines, 0);
                break;
            case 14:
                g.drawImage(this.footerImages[0], 0, 0, 20);
                Text.prepareLines(GameState.subState, 26, 50, 12, fontData);
                Text.drawLines(g, 10, textY, 2, Text.lines, 0);
                break;
            case 15:
                g.drawImage(this.footerImages[0], 0, 0, 20);
                Text.prepareLines(GameState.subState, 26, this.screenHeight - 60, 12, fontData);
                Text.drawLines(g, 10, this.footerImages[0].getHeight() + 10, 2, Text.lines, 0);
                break;
        }
        // Same step grouping as the banner above, so this must change together with it. The
        // right-hand steps draw footerImages[3] and a mirrored bannerImages2[1] 40 px right of
        // centre; the left-hand steps draw footerImages[2] and bannerImages2[1] 40 px left of
        // centre.
        if (GameState.subState != 4 && GameState.subState != 6 && GameState.subState != 8 && GameState.subState != 10 && GameState.subState != 14) {
            if (GameState.subState == 3 || GameState.subState == 5 || GameState.subState == 7 || GameState.subState == 9 || GameState.subState == 12 || GameState.subState == 13) {
                g.drawImage(this.footerImages[2], 10, this.footerImages[0].getHeight() - 30, 20);
                drawSprite(g, this.centerX - 40, ((this.footerImages[0].getHeight() + this.footerImages[3].getHeight()) - 30) - 20, this.bannerImages2[1]);
            }
        } else {
            g.drawImage(this.footerImages[3], (this.screenWidth - this.footerImages[2].getWidth()) - 10, this.footerImages[0].getHeight() - 30, 20);
            drawMirroredImage(g, this.centerX + 40, ((this.footerImages[0].getHeight() + this.footerImages[3].getHeight()) - 30) - 20, this.bannerImages2[1], 1, 0, 0);
        }
        drawBottomBar(g);
        Text.selectFont(0);
        Text.drawString(g, 3, (this.screenHeight - 15) + 1, Text.getString(16, fontData), 1, 0);
        Text.drawString(g, this.screenWidth - 3, (this.screenHeight - 15) + 1, Text.getString(17, fontData), 2, 0);
    }

    private void drawSelectPanel(Graphics g) {
        // The four 52 px panels stack at y 0, 52, 104 and 156. counter2 1 adds a dialog with only
        // the left softkey, 2 and 3 add both softkeys, and any other value draws the panels alone.
        drawSprite(g, 0, 0, this.hudImages[1]);
        drawSprite(g, 0, 52, this.hudImages[2]);
        drawSprite(g, 0, 104, this.hudImages[3]);
        drawSprite(g, 0, 156, this.hudImages[4]);
        drawBottomBar(g);
        switch (this.counter2) {
            case 1:
                Painter.fillRect(g, 0, this.centerY - 50, this.screenWidth, 100, 1369586);
                Painter.fillRect(g, 0, (this.centerY - 50) + 1, this.screenWidth, 98, 0);
                Text.prepareLines(17, 20, 10, 2, fontData);
                Text.drawLines(g, this.centerX, this.centerY - 20, 2, 0, 0);
                Text.prepareLines(22, this.screenWidth - 20, 30, 2, fontData);
                Text.drawLines(g, 5, this.screenHeight - 15, 2, 0, 1);
                return;
            case 2:
                Painter.fillRect(g, 0, this.centerY - 50, this.screenWidth, 100, 1369586);
                Painter.fillRect(g, 0, (this.centerY - 50) + 1, this.screenWidth, 98, 0);
                Text.prepareLines(20, 20, 10, 2, fontData);
                Text.drawLines(g, this.centerX, this.centerY - 35, 2, 0, 0);
                Text.prepareLines(22, this.screenWidth - 20, 30, 2, fontData);
                Text.drawLines(g, 5, this.screenHeight - 15, 2, 0, 1);
                Text.prepareLines(23, this.screenWidth - 20, 30, 2, fontData);
                Text.drawLines(g, this.screenWidth - 5, this.screenHeight - 15, 2, 0, 2);
                return;
            case 3:
                Painter.fillRect(g, 0, this.centerY - 50, this.screenWidth, 100, 1369586);
                Painter.fillRect(g, 0, (this.centerY - 50) + 1, this.screenWidth, 98, 0);
                Text.prepareLines(27, 20, 10, 2, fontData);
                Text.drawLines(g, this.centerX, this.centerY - 20, 2, 0, 0);
                Text.prepareLines(22, this.screenWidth - 20, 30, 2, fontData);
                Text.drawLines(g, 5, this.screenHeight - 15, 2, 0, 1);
                Text.prepareLines(23, this.screenWidth - 20, 30, 2, fontData);
                Text.drawLines(g, this.screenWidth - 5, this.screenHeight - 15, 2, 0, 2);
                return;
            default:
                return;
        }
    }

    private void setScene(int type) {
        // Sound stops and the old intro and upper sets are released before any new array is
        // allocated, so the old and new images never sit in memory together.
        stopSound();
        releaseUpperImages();
        releaseIntroImages();
        loadIntroData(this.languageIndex);
        // Type 0 falls through into case 1, so it loads the upper bar images and the intro images.
        // Type 1 loads only the intro images. All types end on scene 33 with the step and text
        // page (Text.lines) reset.
        switch (type) {
            case 0:
                this.barImages = new Image[5];
                loadUpperImages();
            case 1:
                this.footerImages = new Image[4];
                this.bannerImages2 = new Image[2];
                loadIntroImages();
                break;
            case 2:
                Text.lines = 0;
                GameState.subState = 0;
                GameState.state = 33;
                break;
        }
        GameState.subState = 0;
        Text.lines = 0;
        GameState.state = 33;
    }

    private int findResource(String name) {
        int flag = 0;
        // The name becomes an image path such as "/img/logo.mgd". Callers ignore the returned
        // value.
        return this.loader.openResource(new StringBuffer("/img/").append(name).append(".mgd").toString());
    }

    private void releaseLevelImages() {
        if (this.digitImages != null) {
            this.digitImages = null;
        }
        if (this.cursorImages != null) {
            this.cursorImages = null;
        }
        if (this.headerImages != null) {
            this.headerImages = null;
        }
        if (this.buttonImages != null) {
            this.buttonImages = null;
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
        if (this.doorImages != null) {
            this.doorImages = null;
        }
        if (this.arrowImages != null) {
            this.arrowImages = null;
        }
        if (this.boardImages != null) {
            this.boardImages = null;
        }
        if (this.gradeImages != null) {
            this.gradeImages = null;
        }
        if (this.charImages != null) {
            this.charImages = null;
        }
        if (this.barImages != null) {
            this.barImages = null;
        }
    }

    private void loadIntroImages() {
        findResource("intro");
        for (int i = 0; i < 4; i++) {
            this.footerImages[i] = this.loader.loadImage(i);
        }
        this.loader.closeResource();
        findResource("ui");
        // Only ui entries 17 and 25 are loaded, into bannerImages2 slots 0 and 1.
        for (int i2 = 0; i2 < 58; i2++) {
            if (i2 == 17) {
                this.bannerImages2[0] = this.loader.loadImage(i2);
            } else if (i2 == 25) {
                this.bannerImages2[1] = this.loader.loadImage(i2);
            }
        }
        this.loader.closeResource();
    }

    private void releaseIntroImages() {
        if (this.footerImages != null) {
            this.footerImages = null;
        }
        if (this.bannerImages2 != null) {
            this.bannerImages2 = null;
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
     * Like the other loaders, this fills an array it does not allocate. hudImages needs 11 slots
     * and must not have been nulled by releaseMenuImages.
     */
    private void loadMenuImages() {
        findResource("menu");
        for (int i = 0; i < 11; i++) {
            this.hudImages[i] = this.loader.loadImage(i);
        }
        this.loader.closeResource();
        // The gc call after a bulk load is only a hint to reclaim the buffers of the closed
        // resource.
        System.gc();
    }

    private void releaseMenuImages() {
        if (this.hudImages != null) {
            this.hudImages = null;
        }
    }

    private void loadGameOverImages() {
        findResource("gameover");
        for (int i = 0; i < 2; i++) {
            this.backgroundImages[i] = this.loader.loadImage(i);
        }
        this.loader.closeResource();
        System.gc();
    }

    private void releaseGameOverImages() {
        if (this.backgroundImages != null) {
            this.backgroundImages = null;
        }
    }

    private void loadTileImages() {
        findResource("tile");
        // The tile resource is sparse. Entries 0-3, 5, 7, 9, 16, 17, 20, 21 and 100 are packed
        // into iconImages slots 0 to 11, so that array needs at least 12 slots.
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
        // Object entries 1, 4 and 6 go into extraItems slots 0, 1 and 2; the rest are skipped.
        for (int i = 0; i < 8; i++) {
            switch (i) {
                case 1:
                    this.extraItems[0] = this.loader.loadImage(i);
                    break;
                case 4:
                    this.extraItems[1] = this.loader.loadImage(i);
                    break;
                case 6:
                    this.extraItems[2] = this.loader.loadImage(i);
                    break;
            }
        }
        this.loader.closeResource();
    }

    private void releaseTileImages() {
        if (this.iconImages != null) {
            this.iconImages = null;
        }
        if (this.extraItems != null) {
            this.extraItems = null;
        }
    }

    private void drawObject(Graphics g, int x, int y, int tile, int type) {
        // Both switches apply the same per-type lift, so taller sprites stand on the cell: 6 px
        // for type 0, 7 for types 1, 2, 97 and 98, 10 for types 3 to 10, 84 and 86, and 5 for type
        // 75. Type 96 also shifts 1 px left. Keep the case groups of the two branches the same.
        // digitImages must reach index 98.
        if (getTileBit7(tile) != 0) {
            switch (type) {
                case 0:
                    drawRepeatedImage(g, x, y, this.digitImages[type], 1, 5, 13);
                    return;
                case 1:
                case 2:
                case 97:
                case 98:
                    drawRepeatedImage(g, x, y, this.digitImages[type], 1, 0, 7);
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
                    drawRepeatedImage(g, x, y, this.digitImages[type], 1, 0, 10);
                    return;
                case 75:
                    drawRepeatedImage(g, x, y, this.digitImages[type], 1, 0, 5);
                    return;
                case 96:
                    drawRepeatedImage(g, x, y, this.digitImages[type], 1, 1, 6);
                    return;
                default:
                    drawRepeatedImage(g, x, y, this.digitImages[type], 1, 0, 0);
                    return;
            }
        } else {
            switch (type) {
                case 0:
                    g.drawImage(this.digitImages[type], x, y - 6, 20);
                    return;
                case 1:
                case 2:
                case 97:
                case 98:
                    g.drawImage(this.digitImages[type], x, y - 7, 20);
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
                    g.drawImage(this.digitImages[type], x, y - 10, 20);
                    return;
                case 75:
                    g.drawImage(this.digitImages[type], x, y - 5, 20);
                    return;
                case 96:
                    g.drawImage(this.digitImages[type], x - 1, y - 6, 20);
                    return;
                default:
                    g.drawImage(this.digitImages[type], x, y, 20);
                    return;
            }
        }
    }

    private void initLevel() {
        // The stage number is 1-based here, so stage 1 reads stageIds[0]. setupStage must run
        // first: it zeroes the flags, counts/limits, cell and marker state, and the copies below then
        // overwrite those zeroes with the stage's initial values.
        setupStage(StageData.stageIds[GameState.stage - 1]);
        loadMap2(StageData.stageIds[GameState.stage - 1]);
        if (GameState.resetFlag != 0) {
            GameState.pending = 0;
        }
        centerView(actors[0].x, actors[0].y);
        // Pixel position to 16-pixel cell, so x 40 falls in cell 2.
        GameState.cursorColumn = actors[0].x / 16;
        GameState.cursorRow = actors[0].y / 16;
        GameState.startX = GameState.startPosX;
        GameState.startY = GameState.startPosY;
        GameState.cameraX = 0;
        GameState.cameraY = -1;
        for (int i = 0; i < 2; i++) {
            // This overwrites the active of 0 that setupStage just gave both actors.
            actors[i].active = GameState.actorKinds[i];
            actors[i].direction = GameState.actorParams[i];
            actors[i].facing = GameState.actorParams[i];
        }
        actors[1].x = GameState.actorPos[0];
        actors[1].y = GameState.actorPos[1];
        GameState.markerX = GameState.savedMarkerX;
        GameState.markerY = GameState.savedMarkerY;
        for (int i2 = 0; i2 < 11; i2++) {
            GameState.flags[i2] = GameState.savedFlags[i2];
        }
        // Every cells and itemsBackup element must already exist; this loop and setupStage only
        // assign fields and create no Item objects.
        for (int i3 = 0; i3 < 81; i3++) {
            cells[i3].type = itemsBackup[i3].type;
            cells[i3].cellX = itemsBackup[i3].cellX;
            cells[i3].cellY = itemsBackup[i3].cellY;
        }
        for (int i4 = 0; i4 < 9; i4++) {
            GameState.counts[i4] = GameState.initCounts[i4];
            GameState.limits[i4] = GameState.initLimits[i4];
        }
        for (int i5 = 0; i5 < 900; i5++) {
            GameState.map[i5][1] = GameState.cellInit1[i5];
            GameState.map[i5][2] = GameState.cellInit2[i5];
        }
    }

    private void setupStage(int id) {
        int pos = 0;
        int cursor = 0;
        GameState.stageKind = MapData.stageTable[id][1];
        int idx = MapData.stageTable[id][2];
        GameState.enemyCount = 255 & elementAt(MapData.stageBlobs[idx], 0);
        // Each enemy record takes 8 bytes after the count byte
        for (int i = 0; i < GameState.enemyCount; i++) {
            enemies[i].kind = 255 & elementAt(MapData.stageBlobs[idx], pos + 1);
            // Masking with 255 turns a stored byte into 0..255 (a raw -56 becomes 200).
            // Multiplying by 16 turns a tile coordinate into pixels, so tile 3 becomes x 48.
            enemies[i].x = (255 & elementAt(MapData.stageBlobs[idx], pos + 3)) * 16;
            enemies[i].y = (255 & elementAt(MapData.stageBlobs[idx], pos + 4)) * 16;
            enemies[i].width = 255 & elementAt(MapData.stageBlobs[idx], pos + 5);
            enemies[i].height = 255 & elementAt(MapData.stageBlobs[idx], pos + 6);
            int low = 255 & elementAt(MapData.stageBlobs[idx], pos + 7);
            int high = 255 & elementAt(MapData.stageBlobs[idx], pos + 8);
            // The script offset is little-endian: low 0x34 and high 0x12 give 0x1234, or 4660.
            enemies[i].scriptOffset = low + (high * 256);
            pos += 8;
        }
        actors[0].x = MapData.stageTable[id][4] * 16;
        actors[0].y = MapData.stageTable[id][5] * 16;
        // scriptPos is built little-endian from table columns 6 and 7, the same way as the enemy
        // script offset.
        GameState.scriptPos = MapData.stageTable[id][6] + (MapData.stageTable[id][7] * 256);
        for (int i2 = 0; i2 < 2; i2++) {
            actors[i2].active = 0;
            actors[i2].state = 255;
            actors[i2].fade = 0;
            actors[i2].flags = 0;
        }
        for (int i3 = 0; i3 < 11; i3++) {
            GameState.flags[i3] = 0;
        }
        for (int i4 = 0; i4 < 9; i4++) {
            GameState.counts[i4] = 0;
            GameState.limits[i4] = 0;
        }
        for (int i5 = 0; i5 < 81; i5++) {
            cells[i5].type = -1;
        }
        GameState.markerX = -1;
        GameState.markerY = -1;
        GameState.phase = 0;
        GameState.focusActor = -1;
        // Stages below 58 take their limit from the table times 60 (an entry of 3 gives 180).
        // Every later stage gets a fixed 600.
        if (GameState.stage < 58) {
            GameState.timeLimit = StageData.timeLimits[GameState.stage] * 60;
        } else {
            GameState.timeLimit = 600;
        }
    }

    private void loadMap(int lineIndex) {
        // The resource is closed after parsing even on failure, because parseMapData catches all
        // exceptions.
        this.loader.openResource("/data/map.mgd");
        parseMapData(lineIndex);
        this.loader.closeResource();
    }

    // Splits a comma-separated line of the map resource into integers
    private void parseMapData(int lineIndex) {
        try {
            byte[] rawData = this.loader.readBytes(lineIndex);
            String fullText = new String(rawData);
            // The text length bounds the number of tokens, since each token holds at least one
            // character.
            String[] tokens = new String[fullText.length()];
            int tokenCount = 0;
            boolean inToken = false;
            // A comma closes the current token and the next character starts a new one. For
            // "12,5,7" this leaves tokens "12", "5" and "7" with tokenCount 2, so tokenCount
            // equals the number of commas and the last token sits at tokens[tokenCount].
            for (int i = 0; i < fullText.length(); i++) {
                char c = fullText.charAt(i);
                if (c == ',') {
                    tokenCount++;
                    inToken = false;
                } else if (!inToken) {
                    tokens[tokenCount] = new StringBuffer().append(c).toString();
                    inToken = true;
                } else {
                    tokens[tokenCount] = new StringBuffer().append(tokens[tokenCount]).append(c).toString();
                }
            }
            MapData.mapBytes = new int[tokenCount];
            for (int j = 0; j <= tokenCount; j++) {
                MapData.mapBytes[j] = Integer.parseInt(tokens[j]);
            }
        } catch (Exception e) {
        }
    }
}
