/*
 * Saves stage 2 and schedules state 14 so that the stage loads with its two figures. It skips the
 * message, starts the run, checks that the first figure walks right and switches to the second
 * with FIRE. It then waits for state 26 before checking one map cell.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import org.junit.Test;

public class RunTest {
  @Test
  public void figuresWalkCrumbleTheFloorSwitchViewAndReachTheGoalRegion() throws Exception {
    GameDriver.toPlacement(new HashMap<>());
    // Stage 2 has two figures: continue from a save of it.
    GameDriver.set("GameState", "stage", 2);
    GameDriver.call("saveGame", 1);
    GameDriver.call("scheduleState", 14);
    assertTrue(GameDriver.waitState(16, 5000));
    // Its message is spoken by the second figure, shown on the right.
    assertEquals(1, GameDriver.gs("speaker"));
    GameDriver.press(GameDriver.POUND);
    assertTrue(GameDriver.waitState(29, 5000));
    int startX = (Integer) GameDriver.get(GameDriver.actor(0), "x");
    GameDriver.press('0');
    assertTrue(GameDriver.waitState(17, 2000));
    GameDriver.press(GameDriver.FIRE);
    assertTrue(GameDriver.waitState(19, 5000));
    // The first figure must move more than 16 units right of where it stood at placement.
    assertTrue(GameDriver.waitFor(() -> (Integer) GameDriver.get(GameDriver.actor(0), "x") > startX + 16, 5000));
    GameDriver.press(GameDriver.FIRE);
    // FIRE during the run makes figure 1 the active one.
    assertEquals(1, GameDriver.gs("activeActor"));
    assertTrue(GameDriver.waitState(26, 20000));
    int[][] map = (int[][]) GameDriver.get("GameState", "map");
    // Cell (8, 5) sits at index 8 + 5 * 16, and the low seven bits of its first value must be 23.
    assertEquals(23, map[8 + 5 * 16][0] & 127);
  }
}
