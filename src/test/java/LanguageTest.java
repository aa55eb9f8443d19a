/*
 * Picks a language on the startup language screen and checks that the menu text and the raw
 * textData table switch to it. It then leaves the options screen and checks that loadGame(0)
 * restores the chosen index.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import org.junit.Test;

public class LanguageTest {
  @Test
  public void chosenLanguageSwitchesTheTablesAndIsKeptInTheSettingsSave() throws Exception {
    GameDriver.start(new HashMap<>());
    assertTrue(GameDriver.waitState(4, 15000));
    GameDriver.press(GameDriver.LEFT);
    // LEFT from the first language wraps to index 5, and three RIGHT presses then give 0, 1 and 2.
    assertEquals(5, GameDriver.get(GameDriver.canvas, "languageIndex"));
    GameDriver.press(GameDriver.RIGHT);
    GameDriver.press(GameDriver.RIGHT);
    GameDriver.press(GameDriver.RIGHT);
    GameDriver.press(GameDriver.FIRE);
    assertTrue(GameDriver.waitState(5, 2000));
    assertEquals("Français", GameDriver.text(3));
    // textData must hold the same bytes as data/menu_2.efm; the two are compared as UTF-8 strings.
    assertEquals(new String(menuTable(2), "UTF-8"), new String((byte[]) GameDriver.get("GameCanvas", "textData"), "UTF-8"));
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.press('5');
    assertTrue(GameDriver.waitState(7, 2000));
    GameDriver.menu(2);
    assertTrue(GameDriver.waitState(8, 2000));
    GameDriver.press(GameDriver.SOFT_RIGHT);
    assertTrue(GameDriver.waitState(7, 2000));
    // The index is reset to 0, so a 2 after loadGame(0) must come from the save.
    GameDriver.set(GameDriver.canvas, "languageIndex", 0);
    assertEquals(true, GameDriver.call("loadGame", 0));
    assertEquals(2, GameDriver.get(GameDriver.canvas, "languageIndex"));
  }

  private static byte[] menuTable(int n) throws Exception {
    // The path is resolved against the working directory, so the test must run from the project
    // root.
    return java.nio.file.Files.readAllBytes(new java.io.File("src/main/resources/data/menu_" + n + ".efm").toPath());
  }
}
