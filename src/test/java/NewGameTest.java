/*
 * Saves a game at stage 5 so that New game first asks about overwriting. The test backs out once,
 * then confirms twice to reach the tutorial at stage 58. It runs the tutorial to placement and
 * starts the walk, then checks that the end question leads to the story at stage 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import org.junit.Test;

public class NewGameTest {
  @Test
  public void overwriteQuestionThenTutorialQuestionLeadsToTheTutorial() throws Exception {
    GameDriver.toMenu(Collections.singletonMap("Max-FPS", "2"));
    // A save at stage 5 makes the new-game dialog open as form 2.
    GameDriver.set("GameState", "stage", 5);
    GameDriver.call("saveGame", 1);
    GameDriver.menu(1);
    assertTrue(GameDriver.waitState(13, 2000));
    assertEquals(2, GameDriver.get(GameDriver.canvas, "newGameDialog"));
    GameDriver.press(GameDriver.SOFT_RIGHT);
    assertTrue(GameDriver.waitState(7, 2000));
    GameDriver.menu(1);
    assertTrue(GameDriver.waitState(13, 2000));
    GameDriver.press(GameDriver.FIRE);
    // Confirming form 2 moves to form 3, and confirming form 3 loads stage 58.
    assertEquals(3, GameDriver.get(GameDriver.canvas, "newGameDialog"));
    GameDriver.press(GameDriver.FIRE);
    assertTrue(GameDriver.waitState(16, 20000));
    assertEquals(58, GameDriver.gs("stage"));
    assertEquals(1, GameDriver.ints("itemCounts")[0]);
    // The lesson's walk to the goal ends it; back at its question goes on to the intro story.
    while (GameDriver.state() == 16) {
      GameDriver.press(GameDriver.FIRE);
    }
    assertTrue(GameDriver.waitState(29, 2000));
    // '0' and then FIRE at placement start the walk, and the test waits up to 20 s for subState 6
    // of state 17.
    GameDriver.press('0');
    GameDriver.press(GameDriver.FIRE);
    assertTrue(GameDriver.waitFor(() -> GameDriver.state() == 17 && GameDriver.gs("subState") == 6, 20000));
    GameDriver.press(GameDriver.SOFT_RIGHT);
    assertTrue(GameDriver.waitState(33, 2000));
    assertEquals(1, GameDriver.gs("stage"));
    // The returned pixels are unused; the call only has to paint the story screen without
    // throwing.
    GameDriver.paint();
  }
}
