/*
 * Checks pound's help menu at placement (state 30): prizeChoice wraps over three entries, fire on
 * entry 0 restarts this stage's results and goes on to stage 2, and entry 1 works once there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import org.junit.Test;

public class HelpMenuTest {
  @Test
  public void poundOpensTheThreeHelpsSkipShowsTheResultsAndTimeRefillsTheClock() throws Exception {
    GameDriver.toPlacement(new HashMap<>());
    // The last phase, where an earlier stage's results ended.
    GameDriver.set("GameState", "animStep", 12);
    GameDriver.press(GameDriver.POUND);
    assertTrue(GameDriver.waitState(30, 2000));
    // Left from choice 0 wraps to 2, and right from 2 wraps back to 0.
    GameDriver.press(GameDriver.LEFT);
    assertEquals(2, GameDriver.gs("prizeChoice"));
    GameDriver.press(GameDriver.RIGHT);
    assertEquals(0, GameDriver.gs("prizeChoice"));
    // Skip: the results of this stage, from their first phase.
    GameDriver.press(GameDriver.FIRE);
    int[] stock = GameDriver.ints("itemCounts");
    assertEquals(0, stock[0]);
    assertEquals(26, GameDriver.state());
    // animStep first drops below the 12 set above, showing the results restarted, then climbs to
    // 11, where fire is taken.
    assertTrue(GameDriver.waitFor(() -> GameDriver.gs("animStep") < 12, 2000));
    assertTrue(GameDriver.waitFor(() -> GameDriver.gs("animStep") >= 11, 30000));
    GameDriver.press(GameDriver.FIRE);
    assertTrue(GameDriver.waitState(17, 5000));
    GameDriver.press(GameDriver.FIRE);
    assertTrue(GameDriver.waitState(16, 20000));
    assertEquals(2, GameDriver.gs("stage"));
    GameDriver.press(GameDriver.POUND);
    assertTrue(GameDriver.waitState(29, 5000));
    // Time refills the clock.
    GameDriver.set("GameState", "timeLeftMillis", 5000);
    GameDriver.press(GameDriver.POUND);
    assertTrue(GameDriver.waitState(30, 2000));
    GameDriver.press(GameDriver.RIGHT);
    GameDriver.press(GameDriver.FIRE);
    assertEquals(0, stock[1]);
    // 170000 ms is close to the 180000 ms of a 3-minute limit, so the clock went from 5 s back to
    // nearly full.
    assertTrue(GameDriver.gs("timeLeftMillis") > 170000);
    // One help a stage: the wheel stays locked after use.
    GameDriver.press(GameDriver.RIGHT);
    GameDriver.press(GameDriver.FIRE);
    // Right leaves prizeChoice at 1 and fire takes nothing, so stock[2] keeps its 1.
    assertEquals(1, GameDriver.gs("prizeChoice"));
    assertEquals(1, stock[2]);
    GameDriver.press(GameDriver.SOFT_RIGHT);
    assertTrue(GameDriver.waitState(29, 2000));
  }
}
