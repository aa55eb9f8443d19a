/*
 * Checks the game's end: scheduling state 14 at stage 57 reaches its message, clearing it moves
 * stage to 99, and each of the twelve ending pages (state 32) turns on fire before the main menu
 * returns.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import org.junit.Test;

public class EndingTest {
  @Test
  public void clearingTheLastStageShowsTheEndingPagesThenTheMenu() throws Exception {
    GameDriver.toPlacement(new HashMap<>());
    GameDriver.set("GameState", "stage", 57);
    GameDriver.call("scheduleState", 14);
    assertTrue(GameDriver.waitState(16, 5000));
    GameDriver.press(GameDriver.POUND);
    assertTrue(GameDriver.waitState(29, 5000));
    GameDriver.press('0');
    GameDriver.press(GameDriver.FIRE);
    assertTrue(GameDriver.waitState(26, 20000));
    assertEquals(99, GameDriver.gs("stage"));
    GameDriver.press(GameDriver.FIRE);
    assertTrue(GameDriver.waitState(32, 2000));
    for (int page = 0; page < 12; page++) {
      assertEquals(page, GameDriver.gs("endingPage"));
      // Fire is pressed again until endingPage moves on, as one press does not always turn the
      // page.
      while (GameDriver.gs("endingPage") == page && GameDriver.state() == 32) {
        GameDriver.press(GameDriver.FIRE);
      }
    }
    assertTrue(GameDriver.waitState(7, 2000));
  }
}
