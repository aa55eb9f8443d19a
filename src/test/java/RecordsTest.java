/*
 * Saves stage 7 with score 123 in slot 1 and clears both values. It checks that the records screen
 * (menu 4) reads them back, and that SOFT_RIGHT returns to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import org.junit.Test;

public class RecordsTest {
  @Test
  public void recordsShowTheSavedStageAndCoins() throws Exception {
    GameDriver.toMenu(new HashMap<>());
    GameDriver.set("GameState", "stage", 7);
    GameDriver.set("GameState", "score", 123);
    GameDriver.call("saveGame", 1);
    // Both fields are zeroed, so the values seen in state 10 must come from the save.
    GameDriver.set("GameState", "stage", 0);
    GameDriver.set("GameState", "score", 0);
    GameDriver.menu(4);
    assertTrue(GameDriver.waitState(10, 2000));
    assertEquals(7, GameDriver.gs("stage"));
    assertEquals(123, GameDriver.gs("score"));
    GameDriver.press(GameDriver.SOFT_RIGHT);
    assertTrue(GameDriver.waitState(7, 2000));
  }
}
