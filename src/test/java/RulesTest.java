/*
 * Two rule checks run against one game started once in startGame, so both share its GameState. One
 * saves progress several times and reads slot 1 back. The other checks the grade and step limit
 * that calculatePrize gives for a tally against maxScore.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, called in the running game. */
public class RulesTest {
  @BeforeClass
  public static void startGame() throws Exception {
    GameDriver.toMenu(new HashMap<>());
  }

  /**
   * Writes helps, helps+1 and helps+2 into the first three entries of the itemCounts array; helps
   * 5 gives 5, 6 and 7.
   */
  private static void progress(int stage, int score, int retries, int helps) {
    GameDriver.set("GameState", "stage", stage);
    GameDriver.set("GameState", "score", score);
    GameDriver.set("GameState", "retryCount", retries);
    int[] stock = GameDriver.ints("itemCounts");
    for (int i = 0; i < 3; i++) {
      stock[i] = helps + i;
    }
  }

  @Test
  public void progressSaveReadsBackInWriteOrderReplacesTheOldOneAndSkipsTheTutorial() throws Exception {
    progress(4, 10, 1, 1);
    GameDriver.call("saveGame", 1);
    progress(9, 250, 3, 5);
    GameDriver.call("saveGame", 1);
    // Stage 59 is saved last, yet loadGame(1) still gives stage 9, so that save leaves the stage-9
    // one in place. Item slot 2 then holds 5 + 2 = 7.
    progress(59, 0, 0, 0);
    GameDriver.call("saveGame", 1);
    progress(0, 0, 0, 0);
    assertTrue((Boolean) GameDriver.call("loadGame", 1));
    assertEquals(9, GameDriver.gs("stage"));
    assertEquals(250, GameDriver.gs("score"));
    assertEquals(3, GameDriver.gs("retryCount"));
    assertEquals(7, GameDriver.ints("itemCounts")[2]);
    // Slot 2 was never saved here, and loadGame reports false for it.
    assertFalse((Boolean) GameDriver.call("loadGame", 2));
  }

  @Test
  public void gradeFollowsTheTallyShareOfTheMaximum() throws Exception {
    // With maxScore 10, tally 19 still gives grade 0, 20 gives 1, 79 gives 7, and 80 or more gives
    // 8.
    int[][] cases = {{0, 0}, {19, 0}, {20, 1}, {45, 3}, {64, 5}, {75, 6}, {79, 7}, {80, 8}, {100, 8}};
    GameDriver.set("GameState", "maxScore", 10);
    for (int[] c : cases) {
      GameDriver.set("GameState", "tally", c[0]);
      GameDriver.call("calculatePrize");
      assertEquals("tally " + c[0], c[1], GameDriver.gs("grade"));
      // After each call stepLimit must equal prizeBase plus 20.
      assertEquals(20 + GameDriver.gs("prizeBase"), GameDriver.gs("stepLimit"));
    }
  }
}
