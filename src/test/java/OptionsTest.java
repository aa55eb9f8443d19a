/*
 * Changes the language, sound and speed rows of the options screen and then leaves it. It checks
 * that the menu shows the German text and that loadGame(0) restores the changed language and
 * speed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import org.junit.Test;

public class OptionsTest {
  @Test
  public void languageSoundAndSpeedChangeAndAreSavedOnBack() throws Exception {
    GameDriver.toMenu(new HashMap<>());
    GameDriver.menu(2);
    assertTrue(GameDriver.waitState(8, 2000));
    // RIGHT on row 0 takes the language from 0 to 1, and RIGHT on row 1 turns sound on.
    GameDriver.press(GameDriver.RIGHT);
    assertEquals(1, GameDriver.get(GameDriver.canvas, "languageIndex"));
    GameDriver.press(GameDriver.DOWN);
    GameDriver.press(GameDriver.RIGHT);
    assertEquals(1, GameDriver.gs("soundOn"));
    GameDriver.press(GameDriver.DOWN);
    GameDriver.press(GameDriver.LEFT);
    assertEquals(2, GameDriver.get(GameDriver.canvas, "gameSpeed"));
    GameDriver.press(GameDriver.DOWN);
    // On the fourth row selectedColumn stays 0.
    assertEquals(0, GameDriver.get("GameCanvas", "selectedColumn"));
    GameDriver.press(GameDriver.SOFT_RIGHT);
    assertTrue(GameDriver.waitState(7, 2000));
    assertEquals("Sprache", GameDriver.text(0));
    // Both fields are overwritten first, so the values read after loadGame(0) must come from the
    // save written on back.
    GameDriver.set(GameDriver.canvas, "languageIndex", 0);
    GameDriver.set(GameDriver.canvas, "gameSpeed", 0);
    GameDriver.call("loadGame", 0);
    assertEquals(1, GameDriver.get(GameDriver.canvas, "languageIndex"));
    assertEquals(2, GameDriver.get(GameDriver.canvas, "gameSpeed"));
  }
}
