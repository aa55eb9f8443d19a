/*
 * Checks main menu entry 0 both ways: with no save it opens the new-game question (state 13,
 * newGameDialog 1), which fire closes; after a save it loads that save's stage, score and time
 * limit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import org.junit.Test;

public class ContinueTest {
  @Test
  public void continueWithoutASaveShowsAMessageAndWithOneLoadsItsStage() throws Exception {
    GameDriver.toMenu(Collections.singletonMap("Max-FPS", "2"));
    GameDriver.menu(0);
    assertTrue(GameDriver.waitState(13, 2000));
    assertEquals(1, GameDriver.get(GameDriver.canvas, "newGameDialog"));
    GameDriver.press(GameDriver.FIRE);
    assertTrue(GameDriver.waitState(7, 2000));
    // A save at stage 3 with score 40; stage is set back to 0 afterwards, so the 3 checked below
    // must come from the save.
    GameDriver.set("GameState", "stage", 3);
    GameDriver.set("GameState", "score", 40);
    GameDriver.call("saveGame", 1);
    GameDriver.set("GameState", "stage", 0);
    GameDriver.menu(0);
    assertTrue(GameDriver.waitState(41, 2000));
    assertTrue(GameDriver.waitState(16, 20000));
    assertEquals(3, GameDriver.gs("stage"));
    assertEquals(40, GameDriver.gs("score"));
    assertEquals(180, GameDriver.gs("timeLimit"));
  }
}
